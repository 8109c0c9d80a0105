/*
 * Turns views and Base64 text into bitmaps and writes bitmaps to the shared pictures folder.
 * captureView and decodeBase64Bitmap produce bitmaps. saveBitmapToGallery takes either result and
 * returns false on a null bitmap, so a failed decode can be passed straight in.
 */
package com.sollelia.jifengqiang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图、Base64图片解码、保存到相册
 */
public class BitmapUtils {

    /**
     * 把View画成Bitmap；ScrollView取其全部内容的高度
     */
    public static Bitmap captureView(View view) {
        int height = view.getHeight();
        if (view instanceof ScrollView) {
            // A ScrollView's own height covers only the visible part; summing its children gives
            // the full scrolled content.
            height = 0;
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                height += group.getChildAt(i).getHeight();
            }
        }
        // A width or height of 0, as before layout, makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painting white first keeps transparent areas from turning black when saved as JPEG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 解码Base64图片，可带"data:image/png;base64,"前缀；解不出时返回null
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        String data = base64;
        int comma = data.indexOf("base64,");
        // Everything up to and including base64, is dropped, such as a data:image/png;base64,
        // prefix; text without it is decoded whole.
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not an image, so null covers both
            // kinds of failure.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以JPEG保存到公共图片目录，并通知媒体库扫描
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // The current time in milliseconds names the file, so saves made in different milliseconds
        // don't overwrite each other.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The media scanner is told only after a full write, so galleries list the new file.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return true;
    }
}
