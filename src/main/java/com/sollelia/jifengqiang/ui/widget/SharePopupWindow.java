/*
 * Builds a bottom share panel as a Dialog. The constructor inflates the share layout, wires the
 * four platform buttons and cancel to this listener, and pins the window to the bottom at full
 * display width. show requests a set of permissions before opening the panel, or closes it if it
 * is already open. A platform tap checks that the client app is installed and calls shareTo, which
 * hands the stored url, title, description and thumbnail to the Umeng share API. Share callbacks
 * toggle the host's loading dialog and go to the caller's listener if one is set, else to a toast.
 * The context is cast to Activity throughout and to BaseActivity in the callbacks.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.base.BaseActivity;
import com.sollelia.jifengqiang.ui.helper.PermissionsHelper;
import com.sollelia.jifengqiang.util.UIUtils;

public class SharePopupWindow implements View.OnClickListener {

    private Context context;
    /**
     * The link, title, description and thumbnail source for the card. shareTo reads them when a
     * platform is tapped, so they must be set before that.
     */
    private String url, title, description, imageUrl;
    private String platformLabel;
    /**
     * The caller's share callbacks. When null, callback shows toasts instead.
     */
    private UMShareListener listener;
    private int shareMode;
    private String tag;
    private DefaultDialog dialog;
    /**
     * Set by setImageUrl or created lazily by getThumbImage.
     */
    private UMImage thumbImage;
    private View contentView;
    private Dialog shareDialog;
    private LayoutInflater inflater;
    /**
     * show asks for these four permissions every time the panel is about to open.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public SharePopupWindow(Context mContext){
        context=mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.common_share_layout,null);
        contentView.findViewById(R.id.share_wechat).setOnClickListener(this);
        contentView.findViewById(R.id.share_wechatm).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qq_zone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
        shareDialog = new Dialog(context, R.style.DialogShare);
        // Width matches the parent and height wraps, so the panel spans the window.
        shareDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //获取对话框当前的参数值
        Window win = shareDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        // Clearing decor padding together with the display-width setting below lets the panel
        // reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(R.style.AnimBottomAlpha);
        WindowManager.LayoutParams lp = win.getAttributes();
        // Display width in pixels, read through the Activity's window manager.
        lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        win.setAttributes(lp);
        shareDialog.setCancelable(true);
        // Back and taps outside the panel both close it.
        shareDialog.setCanceledOnTouchOutside(true);

    }

    public void show() {
        System.out.println("HeHe   showShare");
        // Acts as a toggle: an open panel is closed instead of shown again.
        if (shareDialog != null) {
            if (!shareDialog.isShowing()){
                // The panel opens only from onGranted, posted to the UI thread; on denial a toast
                // is shown and the panel stays closed.
                PermissionsHelper permissionsHelper = new PermissionsHelper((Activity)context);
                // 使用自定义权限
                permissionsHelper.requestPermissions(permissions).subscribe(new PermissionsHelper.PermissionListener() {
                    @Override
                    public void onGranted() {
                        UIUtils.runOnUiThread(() -> shareDialog.show());
                    }

                    @Override
                    public void onDenied() {
                        UIUtils.showToast("应用权限被拒绝");
                    }
                });
            }
            else {
                UIUtils.runOnUiThread(() -> shareDialog.dismiss());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancel:
                if (shareDialog.isShowing()) {
                    // Both calls are posted to the UI thread.
                    UIUtils.runOnUiThread(()->shareDialog.dismiss());
                    UIUtils.runOnUiThread(()->shareDialog.cancel());
                    Log.i("mytag", "105===");
                }
                break;
            case R.id.share_wechat:
                platformLabel = "微信";
                // If the client is missing, only a toast is shown and the panel stays open; the
                // same holds for the other three buttons.
                if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN)) {
                    shareTo(SHARE_MEDIA.WEIXIN);
                } else {
                    UIUtils.showToast("未安装微信客户端");
                }
                break;
            case R.id.share_wechatm:
                platformLabel = "微信朋友圈";
                if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    UIUtils.showToast("未安装微信客户端");
                }
                break;
            case R.id.share_qq:
                platformLabel = "QQ";
                if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QQ)) {
                    shareTo(SHARE_MEDIA.QQ);
                } else {
                    UIUtils.showToast("未检测到QQ或者您的QQ版本过低");
                }
                break;
            case R.id.share_qq_zone:
                platformLabel = "QQ空间";
                if (UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QZONE)) {
                    shareTo(SHARE_MEDIA.QZONE);
                } else {
                    UIUtils.showToast("未检测到QQ或者您的QQ版本过低");
                }
                break;
        }
    }

    public void shareTo(SHARE_MEDIA platform) {
        // Shares plain text with title, description and URL on separate lines. None of the four
        // buttons passes SMS.
        if (platform == SHARE_MEDIA.SMS) {
            new ShareAction((Activity) context).setPlatform(platform).setCallback(callback).withText(getTitle() + "\n" + getDescription() + "\n" + getUrl()).share();
        } else {
            // Concatenating with "" turns a null field into the text "null" rather than passing
            // null to UMWeb.
            UMWeb web = new UMWeb("" + getUrl());
            web.setTitle("" + getTitle());
            web.setThumb(getThumbImage());
            web.setDescription("" + getDescription());
            new ShareAction((Activity) context).setPlatform(platform).setCallback(callback).withMedia(web).share();
        }
            // The panel is closed right after the share starts, without waiting for a result.
            UIUtils.runOnUiThread(()->shareDialog.dismiss());
    }

    public UMImage getThumbImage() {
        // With no image URL set, the app logo is used; otherwise the image built in setImageUrl is
        // returned.
        if (TextUtils.isEmpty(imageUrl) || thumbImage == null) {
            thumbImage = new UMImage(context, R.mipmap.app_logo);
        }
        return thumbImage;
    }

    /**
     * Each callback first updates the host's loading dialog: onStart shows it and the other three
     * hide it.
     */
    private UMShareListener callback = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ((BaseActivity)context).dismissLoadingDialog();
            // A caller's listener replaces the default toast rather than adding to it.
            if (listener != null) {
                listener.onResult(share_media);
            } else {
                UIUtils.showToast("分享成功");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ((BaseActivity)context).dismissLoadingDialog();
            if (listener != null) {
                listener.onError(share_media, throwable);
            } else {
                UIUtils.showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ((BaseActivity)context).dismissLoadingDialog();
            if (listener != null) {
                listener.onCancel(share_media);
            } else {
                UIUtils.showToast("分享取消");
            }
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            ((BaseActivity)context).showLoadingDialog();
            if (listener != null) {
                listener.onStart(share_media);
            }
        }
    };

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        // Only replaces the field; the dialog keeps the view installed in the constructor.
        this.contentView = contentView;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // A non-empty URL builds a remote thumbnail with a local drawable as its own thumb. An
        // empty or null URL leaves the old thumbnail in the field, but getThumbImage then swaps in
        // the logo because imageUrl is empty.
        if (!TextUtils.isEmpty(imageUrl)) {
            thumbImage = new UMImage(context, imageUrl);
            thumbImage.setThumb(new UMImage(context, R.drawable.ic_launcher_background));
        }
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShareMode() {
        return shareMode;
    }

    public void setShareMode(int shareMode) {
        // Only stored and returned here.
        this.shareMode = shareMode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public UMShareListener getListener() {
        return listener;
    }

    public void setListener(UMShareListener listener) {
        // Takes effect for shares started after this call, since callback reads the field on each
        // event.
        this.listener = listener;
    }
}
