/*
 * Encodes text as a QR bitmap with ZXing and can paint a drawable over its center. QRCodeWriter's
 * matrix is copied pixel by pixel into a black-and-white int array. That array becomes a bitmap,
 * which is then copied as a mutable bitmap so a Canvas can draw on it. Any exception along the way
 * is printed and yields null.
 */
package com.pritatix.network.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code with an icon in its middle.
 */
public class QRCodeGenerator {

    /**
     * Returns a size x size bitmap, or null when the content cannot be encoded.
     */
    public static Bitmap generateQRCodeWithIcon(String content, Drawable icon, int size, int iconSize) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // High error correction keeps the code readable under the icon.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A one-module quiet zone keeps the code large within the fixed size while still
            // leaving a border for scanners.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // A bitmap built from a pixel array is immutable, and drawing the icon through a
            // Canvas needs a mutable one, hence the copy.
            Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            if (icon != null) {
                // Centers the icon: with size 400 and iconSize 80, left is 160, so the bounds run
                // from 160 to 240 on both axes.
                int left = (size - iconSize) / 2;
                icon.setBounds(left, left, left + iconSize, left + iconSize);
                icon.draw(new Canvas(bitmap));
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
