/*
 * Loads images into ImageViews through Glide, choosing how the picture is shaped before display:
 * plain or animated GIF, circle-cropped, rounded, blurred or rotated, or stretched to the view's
 * width with a matching height. Each load method builds one Glide request from a Context or from
 * either kind of Fragment, attaches at most one BitmapTransformation, and hands the result to the
 * view. The nested transformation classes do the pixel work when Glide calls transform on a
 * decoded bitmap. GlideUtils has no instance fields, so the shared singleton holds no state and
 * the load methods can be called in any order.
 */
package com.sollelia.jifengqiang.util;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideUtils {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static GlideUtils instance = null;

    /**
     * Compared with equals in loadImage; a non-null tag that matches neither this nor LOAD_GIF_TAG
     * starts no request at all, leaving the view untouched.
     */
    public static String LOAD_BITMAP_TAG = "GLIDEUTILS_GLIDE_LOAD_BITMAP";
    public static String LOAD_GIF_TAG = "GLIDEUTILS_GLIDE_LOAD_GIF";

    /**
     * Builds the instance on the first call, checking for null a second time inside the lock so
     * threads that passed the first check together do not each create one.
     */
    public static GlideUtils getInstance() {
        if (instance == null) {
            synchronized (GlideUtils.class) {
                if (instance == null) {
                    instance = new GlideUtils();
                }
            }
        }
        return instance;
    }

    /**
     * @param context
     * @param url
     * @param view
     * @param loadTag 加载类别，二选一（LOAD_BITMAP_TAG，LOAD_GIF_TAG），为null时按LOAD_BITMAP_TAG加载
     */
    public void loadImage(Context context, String url, ImageView view, int placeholder, int error, String loadTag) {

        // Null counts as the bitmap tag. The GIF branch below sets no placeholder or error image,
        // so those two arguments only take effect here.
        if (loadTag == null || loadTag.equals(LOAD_BITMAP_TAG)) {
            Glide.with(context).load(url).placeholder(placeholder).error(error).crossFade().into(view);
        } else if (loadTag.equals(LOAD_GIF_TAG)) {
            Glide.with(context).load(url).asGif().crossFade().into(view);
        }
    }

    /**
     * @param fragment
     * @param url
     * @param view
     * @param loadTag  加载类别，二选一（LOAD_BITMAP_TAG，LOAD_GIF_TAG），为null时按LOAD_BITMAP_TAG加载
     */
    public void loadImage(Fragment fragment, String url, ImageView view, int placeholder, int error, String loadTag) {

        // Same as the Context version, but Glide.with(fragment) ties the request to this
        // fragment's lifecycle, so Glide pauses and clears it along with the fragment.
        if (loadTag == null || loadTag.equals(LOAD_BITMAP_TAG)) {
            Glide.with(fragment).load(url).placeholder(placeholder).error(error).crossFade().into(view);
        } else if (loadTag.equals(LOAD_GIF_TAG)) {
            Glide.with(fragment).load(url).asGif().crossFade().into(view);
        }
    }

    /**
     * @param fragment
     * @param url
     * @param view
     * @param loadTag  加载类别，二选一（LOAD_BITMAP_TAG，LOAD_GIF_TAG），为null时按LOAD_BITMAP_TAG加载
     */
    public void loadImage(android.support.v4.app.Fragment fragment, String url, ImageView view, int placeholder, int error, String loadTag) {

        // Support-library counterpart of the method above; only the type of the lifecycle owner
        // differs.
        if (loadTag == null || loadTag.equals(LOAD_BITMAP_TAG)) {
            Glide.with(fragment).load(url).placeholder(placeholder).error(error).crossFade().into(view);
        } else if (loadTag.equals(LOAD_GIF_TAG)) {
            Glide.with(fragment).load(url).asGif().crossFade().into(view);
        }
    }

    /**
     * 圆形
     *
     * @param context
     * @param url
     * @param view
     */
    public void loadCircleImage(Context context, String url, ImageView view) {
        // GlideCircleTransform crops to the centered square and draws it as a circle.
        Glide.with(context).load(url).bitmapTransform(new GlideCircleTransform(context)).into(view);
    }

    /**
     * 圆形
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadCircleImage(Fragment fragment, String url, ImageView view) {
        // The fragment's activity is the Context the transformation is built with.
        Glide.with(fragment).load(url).bitmapTransform(new GlideCircleTransform(fragment.getActivity())).into(view);
    }

    /**
     * 圆形
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadCircleImage(android.support.v4.app.Fragment fragment, String url, ImageView view) {
        Glide.with(fragment).load(url).bitmapTransform(new GlideCircleTransform(fragment.getActivity())).into(view);
    }

    /**
     * @param context
     * @param url
     * @param view
     * @param radius  设置为负数，使用默认圆角半径
     */
    public void loadRoundImage(Context context, String url, ImageView view, int radius) {
        // A negative radius picks the 4 dp default and zero gives square corners. Any other value
        // is in dp, e.g. 6 on a density 2.0 screen rounds the corners with 12 px.
        if (radius < 0)
            Glide.with(context).load(url).bitmapTransform(new GlideRoundTransform(context)).into(view);
        else
            Glide.with(context).load(url).bitmapTransform(new GlideRoundTransform(context, radius)).into(view);
    }

    /**
     * @param context
     * @param resId
     * @param view
     * @param radius  设置为负数，使用默认圆角半径
     */
    public void loadRoundImage(Context context, int resId, ImageView view, int radius) {
        // Same as the URL version, but loads a drawable resource id.
        if (radius < 0)
            Glide.with(context).load(resId).bitmapTransform(new GlideRoundTransform(context)).into(view);
        else
            Glide.with(context).load(resId).bitmapTransform(new GlideRoundTransform(context, radius)).into(view);
    }

    /**
     * @param fragment
     * @param url
     * @param view
     * @param radius   设置为负数，使用默认圆角半径
     */
    public void loadRoundImage(Fragment fragment, String url, ImageView view, int radius) {
        if (radius < 0)
            Glide.with(fragment).load(url).bitmapTransform(new GlideRoundTransform(fragment.getActivity())).into(view);
        else
            Glide.with(fragment).load(url).bitmapTransform(new GlideRoundTransform(fragment.getActivity(), radius)).into(view);
    }

    /**
     * @param fragment
     * @param url
     * @param view
     * @param radius   设置为负数，使用默认圆角半径
     */
    public void loadRoundImage(android.support.v4.app.Fragment fragment, String url, ImageView view, int radius) {
        if (radius < 0)
            Glide.with(fragment).load(url).bitmapTransform(new GlideRoundTransform(fragment.getActivity())).into(view);
        else
            Glide.with(fragment).load(url).bitmapTransform(new GlideRoundTransform(fragment.getActivity(), radius)).into(view);
    }

    /**
     * 模糊
     *
     * @param context
     * @param url
     * @param view
     */
    public void loadBlurImage(Context context, String url, ImageView view) {
        // Every call builds a new BlurTransformation, and with it a new RenderScript context.
        Glide.with(context).load(url).bitmapTransform(new BlurTransformation(context)).into(view);
    }

    /**
     * 模糊
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadBlurImage(Fragment fragment, String url, ImageView view) {
        Glide.with(fragment).load(url).bitmapTransform(new BlurTransformation(fragment.getActivity())).into(view);
    }

    /**
     * 模糊
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadBlurImage(android.support.v4.app.Fragment fragment, String url, ImageView view) {
        Glide.with(fragment).load(url).bitmapTransform(new BlurTransformation(fragment.getActivity())).into(view);
    }

    /**
     * 旋转
     *
     * @param context
     * @param url
     * @param view
     */
    public void loadRotateImage(Context context, String url, ImageView view, Float angle) {
        // angle is unboxed when it is passed to the float constructor, so it must not be null.
        Glide.with(context).load(url).bitmapTransform(new RotateTransformation(context, angle)).into(view);
    }

    /**
     * 旋转
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadRotateImage(Fragment fragment, String url, ImageView view, Float angle) {
        Glide.with(fragment).load(url).bitmapTransform(new RotateTransformation(fragment.getActivity(), angle)).into(view);
    }

    /**
     * 旋转
     *
     * @param fragment
     * @param url
     * @param view
     */
    public void loadRotateImage(android.support.v4.app.Fragment fragment, String url, ImageView view, Float angle) {
        Glide.with(fragment).load(url).bitmapTransform(new RotateTransformation(fragment.getActivity(), angle)).into(view);
    }

    /**
     * Shows a drawable resource stretched to the view's current inner width, and sets the view's
     * height so the image keeps its aspect ratio; the same error id serves as both placeholder and
     * error image.
     */
    public void loadImageAutoHeight(Context context, int resId, final int error, final android.widget.ImageView imageView) {
        // SOURCE keeps the original data in the disk cache, not the resized result.
        Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its own failure handling and show the
                // error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (null != imageView) {
                    // FIT_XY makes the drawable fill the resized view exactly, and with the height
                    // computed below the stretch keeps the image's proportions.
                    if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    // Width left for the image, e.g. a 1080 px view with 20 px padding on each
                    // side gives 1040. If the view has not been laid out, getWidth is 0 and the
                    // height becomes just the vertical padding.
                    int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                    // Example: a 520 x 300 image shown at 1040 px scales by 2.0, so vh is 600 plus
                    // the top and bottom padding.
                    float scale = (float) vw / (float) resource.getIntrinsicWidth();
                    int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                    params.height = vh;
                    imageView.setLayoutParams(params);
                }
                // False so Glide still sets the drawable into the view after the height change.
                return false;
            }
        }).placeholder(error).error(error).into(imageView);
    }


    /**
     * 圆角
     */
    public static class GlideRoundTransform extends BitmapTransformation {

        /**
         * Corner radius in pixels, fixed at construction.
         */
        private float radius = 0f;

        public GlideRoundTransform(Context context) {
            // Defaults to a 4 dp radius.
            this(context, 4);
        }

        public GlideRoundTransform(Context context, int dp) {
            super(context);
            // Converts dp to px with the system display density, not the passed context's, e.g. 4
            // dp at density 3.0 gives 12 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored, so the output keeps the source's size.
            return roundCorners(pool, toTransform);
        }

        private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Reuses a pooled ARGB_8888 bitmap of the source's size when the pool has one, and
            // otherwise allocates a new one.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Filling the rounded rectangle through a shader of the source copies the source's
            // pixels only inside the rounded shape, leaving the corners undrawn.
            paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The pixel radius is part of the id, so Glide caches results for different radii
            // separately, e.g. 12 px gives the class name followed by 12.
            return getClass().getName() + Math.round(radius);
        }
    }

    /**
     * 模糊
     */
    public class BlurTransformation extends BitmapTransformation {

        /**
         * RenderScript context created once per transformation and reused by each transform call.
         */
        private RenderScript renderScript;

        /**
         * As an inner class, an instance can only be made through a GlideUtils object; the load
         * methods supply their own instance for this.
         */
        public BlurTransformation(Context context) {
            super(context);
            //初始化RenderScript
            renderScript = RenderScript.create(context);
        }

        /**
         * Copies the bitmap into a mutable ARGB_8888 one and runs the blur intrinsic with a fixed
         * radius of 10, from an input allocation into an output of the same type. It then copies
         * the output back over the copy; the pool and the requested output size are not used.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            //创建需要返回的Bitmap
            Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
            // 将图片做为预渲染的输入
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
            //创建一个相同尺寸的输出内存分配
            Allocation output = Allocation.createTyped(renderScript, input.getType());

            //创建核心ScriptIntrinsicBlur
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            //设置输入分配到核心处理
            scriptIntrinsicBlur.setInput(input);
            //设置运行的模糊半径
            scriptIntrinsicBlur.setRadius(10);
            //执行核心计算
            scriptIntrinsicBlur.forEach(output);
            //将结果拷贝到blurredBitmap
            output.copyTo(blurredBitmap);
            // The allocations and the script are released after each blur, while the RenderScript
            // context in the field stays for later calls.
            input.destroy();
            output.destroy();
            scriptIntrinsicBlur.destroy();
            // The mutable copy now holds the blurred pixels at the source's size.
            return blurredBitmap;
        }

        @Override
        public String getId() {
            // A constant id, since every instance blurs with the same radius, so all blur results
            // share one cache key.
            return "blur";
        }
    }

    /**
     * 旋转
     */
    public class RotateTransformation extends BitmapTransformation {
        /**
         * Angle in degrees; Matrix.postRotate turns positive values clockwise on screen.
         */
        private float degrees = 0f;

        public RotateTransformation(Context context, float degrees) {
            super(context);
            this.degrees = degrees;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();

            // Rotating about the origin works because createBitmap fits the output to the rotated
            // bounds, e.g. a 100 x 100 bitmap at 45 degrees comes out about 141 px square with
            // transparent corners.
            matrix.postRotate(degrees);

            // The last argument turns on filtering, which smooths the pixels when the angle is not
            // a multiple of 90.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public String getId() {
            // The angle is part of the id, so each rotation is cached separately, e.g. 90f gives
            // rotate90.0.
            return "rotate" + degrees;
        }
    }

    /**
     * 圆形
     */
    public static class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            if (source == null) return null;

            // Side of the largest centered square, e.g. a 300 x 200 source gives size 200 with x =
            // 50 and y = 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

            // The circle is drawn into an ARGB_4444 bitmap, which uses half the bytes per pixel of
            // ARGB_8888 at the cost of colour depth.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_4444);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            // The radius and both center coordinates are half the side, so the circle touches all
            // four edges of the square.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id is just the class name, since the crop takes no parameters.
            return getClass().getName();
        }
    }


}
