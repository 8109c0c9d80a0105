/*
 * Turns text into a black-on-white QR code Bitmap sized to an ImageView: ZXing's QRCodeWriter
 * encodes it into a BitMatrix with UTF-8 text and a one-module margin, and each matrix cell
 * becomes one ARGB pixel.
 */
package com.sollelia.jifengqiang.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成（ZXing core）
 */
public class ZxingUtil {

    /**
     * 按目标ImageView的宽高生成二维码；内容为空或编码失败时返回null
     */
    public static Bitmap createQrCode(String content, ImageView imageView) {
        // Before layout getWidth is 0, so the measured size is used instead.
        int width = imageView.getWidth() > 0 ? imageView.getWidth() : imageView.getMeasuredWidth();
        int height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getMeasuredHeight();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix's own size is used because the writer can return a matrix larger than asked
        // when the requested size is too small for the code.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major: pixel (x, y) sits at y * w + x, the layout setPixels expects with
                // stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
