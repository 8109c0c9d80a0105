/*
 * Opens a share popup for a title, description, link URL and image URL. Each share overload builds
 * the popup through createSharePopup, applies its own extra settings (a listener, or a share mode
 * and tag) and only then calls show, so those settings are in place before the popup appears.
 * createSharePopup is public and returns the popup unshown, so callers can configure it further
 * and show it themselves.
 */
package com.sollelia.jifengqiang.util;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.sollelia.jifengqiang.ui.widget.SharePopupWindow;

public class ShareUtils {
    public static void share(Activity activity, String title, String description, String url, String imageUrl){
        SharePopupWindow popupWindow = createSharePopup(activity,title,description,url,imageUrl);
        popupWindow.show();
    }
    public static void share(Activity activity,String title, String description, String url, String imageUrl,UMShareListener listener){
        SharePopupWindow popupWindow = createSharePopup(activity, title, description, url, imageUrl);
        popupWindow.setListener(listener);
        popupWindow.show();
    }

    public static void share(Activity activity,String title, String description, String url, String imageUrl, int shareMode, String tag) {
        SharePopupWindow popupWindow = createSharePopup(activity, title, description, url, imageUrl);
        popupWindow.setShareMode( shareMode);
        popupWindow.setTag(tag);
        popupWindow.show();
    }

    public static SharePopupWindow createSharePopup(Activity activity, String title, String description, String url, String imageUrl){
        SharePopupWindow popupWindow = new SharePopupWindow(activity);
        popupWindow.setTitle(title);
        popupWindow.setDescription(description);
        popupWindow.setUrl(url);
        popupWindow.setImageUrl(imageUrl);

        return popupWindow;
    }

}
