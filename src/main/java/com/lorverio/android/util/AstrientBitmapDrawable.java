package com.lorverio.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/** A BitmapDrawable that draws nothing once its bitmap is recycled (the app recycles shown bitmaps). */
public class AstrientBitmapDrawable extends BitmapDrawable {

    @SuppressWarnings("deprecation")
    public AstrientBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
