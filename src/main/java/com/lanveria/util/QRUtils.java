/*
 * Renders text as a black-and-white QR code bitmap through ZXing's QRCodeWriter, using a lazily
 * created singleton. createQr is createBitmap at the default size.
 */
package com.lanveria.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRUtils {
    /** 宽高为0时的默认边长 */
    private static final int DEFAULT_SIZE = 300;
    private static QRUtils instance;

    public static synchronized QRUtils getInstance() {
        if (instance == null) {
            instance = new QRUtils();
        }
        return instance;
    }

    public Bitmap createQr(String content) {
        return createBitmap(content, 0, 0);
    }

    /**
     * width 或 height 为0时用默认边长。内容为空或编码失败返回 null
     */
    public Bitmap createBitmap(String content, int width, int height) {
        if (content == null || content.length() == 0) {
            return null;
        }
        // Each side falls back to 300 on its own when it is not positive, so (0, 500) gives a 300
        // by 500 bitmap.
        width = width <= 0 ? DEFAULT_SIZE : width;
        height = height <= 0 ? DEFAULT_SIZE : height;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII content encode, and a margin of 1 module keeps the quiet zone thin.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix has exactly the requested size, so each cell maps to the pixel at index
            // y*width+x. For example, in a 300-wide image, cell (5, 2) lands at 605.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
