/*
 * Touches views, so it has to run on the UI thread: it wraps the bitmap in an
 * AstrientBitmapDrawable on the image view, then refreshes the adapter if one is given, or else
 * invalidates the view.
 */
package com.galreza.stumblr.view.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorverio.android.util.AstrientBitmapDrawable;

/** Like util.SetImage for views outside a BasicActivity: sets the bitmap, then refreshes the adapter or view. */
public class SetImageV implements Runnable {

    private final View view;
    private final ArrayAdapter<?> adapter;
    private final ImageView imageView;
    private final Bitmap bitmap;

    public SetImageV(View view, ArrayAdapter<?> adapter, ImageView imageView, Bitmap bitmap) {
        this.view = view;
        this.adapter = adapter;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        imageView.setImageDrawable(new AstrientBitmapDrawable(bitmap));
        // The adapter comes first: with both given, only notifyDataSetChanged runs, and with
        // neither only the image is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else if (view != null) {
            view.invalidate();
        }
    }
}
