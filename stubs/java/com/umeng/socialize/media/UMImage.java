// Stand-in for Umeng share (com.umeng.socialize.media.UMImage), which no registry serves.
// An image to share: a drawable resource or an image URL, with an optional smaller thumb.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {
    private final Context context;
    private final int resourceId;
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resourceId = 0;
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Where a client app reads the image: the resource's android.resource URI, or the image URL. */
    public Uri toUri() {
        return url != null ? Uri.parse(url) : Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + resourceId);
    }
}
