/*
 * Blurs a bitmap cheaply: it is shrunk to a quarter of each side, blurred in place with three
 * horizontal-then-vertical box-blur passes over its packed ARGB ints, then scaled back up. boxBlur
 * averages every channel over a window of up to 13 pixels along a row or column.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapTools {

    private static final int SCALE = 4;
    private static final int RADIUS = 6;

    /**
     * Blurred copy of the bitmap: shrunk by SCALE, three box-blur passes (close to a gaussian),
     * scaled back to the original size.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Math.max keeps each side at least 1, so a 3-pixel-wide bitmap (3 / 4 = 0) becomes 1 wide
        // and the arrays never have zero size.
        int width = Math.max(1, bitmap.getWidth() / SCALE);
        int height = Math.max(1, bitmap.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        // Rows go from pixels into tmp, then columns from tmp back into pixels, so after every
        // pass the result is in pixels again.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, width, height, true);
            boxBlur(tmp, pixels, width, height, false);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    // One horizontal or vertical pass of a box blur of RADIUS over ARGB pixels, from src into dst.
    private static void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends: at i = 0 it covers k = 0..6, so n = 7
                // and edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = horizontal ? src[line * width + k] : src[k * width + line];
                    // The unsigned shift keeps alpha values of 128 and above from sign-extending
                    // into a negative sum.
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                dst[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
