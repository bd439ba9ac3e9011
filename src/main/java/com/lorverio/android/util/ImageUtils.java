package com.lorverio.android.util;

import android.graphics.Bitmap;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A posterized copy of the bitmap: its colours cut down to the given number of bits per pixel,
     * shared out among red, green and blue (8 gives 3-3-2, 256 colours). Alpha is kept.
     */
    public static Bitmap decreaseColorDepth(Bitmap src, int bits) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] levels = { (1 << ((bits + 2) / 3)) - 1, (1 << ((bits + 1) / 3)) - 1, (1 << (bits / 3)) - 1 };
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], out = p & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int shift = 16 - 8 * c, v = (p >> shift) & 0xff, n = Math.max(levels[c], 1);
                out |= (Math.round(v * n / 255f) * 255 / n) << shift;
            }
            pixels[i] = out;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
