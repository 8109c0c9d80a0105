/*
 * Wraps the image layout as a pager; initViews looks up its one ImageView and setImage fills it.
 */
package com.sollelia.jifengqiang.ui.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.base.BasePager;

public class ImageViewPager extends BasePager {

    private ImageView imageView;

    public ImageViewPager(Context context) {
        // Uses the same layout as the home share dialog and looks up the same image id.
        super(context, R.layout.layout_image_view);
    }

    @Override
    protected void initViews() {
        imageView = viewHelper.getView(R.id.pager_image_view_id);
    }


    /**
     * imageView is assigned in initViews. Calling this before then throws NullPointerException.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

}
