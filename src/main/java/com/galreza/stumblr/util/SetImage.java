/*
 * Runnable that shows a bitmap in an image view and then announces the change; because it touches
 * a view, it must be run on the UI thread.
 */
package com.galreza.stumblr.util;

import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.galreza.stumblr.BasicActivity;

public class SetImage implements Runnable
{
    Bitmap bitmap;
    ArrayAdapter adapter;
    ImageView imageView;
    BasicActivity activity;

    public SetImage(BasicActivity activity, ArrayAdapter adapter, ImageView imageView, Bitmap bitmap)
    {
        this.activity  = activity;
        this.bitmap    = bitmap;
        this.imageView = imageView;
        this.adapter   = adapter;
    }

    public void run()
    {
        imageView.setImageDrawable(new AstrientBitmapDrawable(bitmap));
        // The adapter is notified in preference to the activity; with neither, only the image
        // changes.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        else if (activity != null)
        {
            activity.dataChanged(this);
        }
    }
}
