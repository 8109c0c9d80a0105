// Stand-in for Umeng share (com.umeng.socialize.ShareAction), which no registry serves.
// Collects what to share and where; share() hands it to the platform's client app (for SMS the
// default messaging app) with an ACTION_SEND intent and reports through the callback: onStart, then
// on the main thread onResult once handed on, or onError when the client is not installed or can't
// be started. No network.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        if (callback == null) return;
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        listener.onStart(target);
        final boolean installed = UMShareAPI.isInstalled(activity, target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(target, new IllegalStateException(target + " client is not installed"));
                    return;
                }
                try {
                    activity.startActivity(intent());
                    listener.onResult(target);
                } catch (ActivityNotFoundException e) {
                    listener.onError(target, e);
                }
            }
        });
    }

    /** The text, or the web card's title, description and link with its thumb as the stream. */
    private Intent intent() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        String client = platform.getClientPackage();
        intent.setPackage(client != null ? client : Telephony.Sms.getDefaultSmsPackage(activity));
        if (web == null) return intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, web.getTitle() + "\n" + web.getDescription() + "\n" + web.getUrl());
        if (web.getThumb() != null) intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, web.getThumb().toUri());
        return intent;
    }
}
