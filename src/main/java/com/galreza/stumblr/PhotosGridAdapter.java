/*
 * Binds MobilePhoto items to grid or list cells and starts thumbnail loading for them. getView
 * reuses a recycled view when given one, shows the photo's current thumbnail, and queues a
 * GetPhotoJob on Session.thumbnailFetcher when the photo is not yet queued or its thumbnail is
 * missing or recycled. Caption, author and timestamp views are filled only where the layout has
 * them. The large flag is copied into each new job, so changing it affects only later queued jobs.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.GetPhotoJob;
import com.galreza.stumblr.util.Days;

import java.util.ArrayList;
import java.util.Locale;

public class PhotosGridAdapter extends ArrayAdapter<MobilePhoto> {
    private LayoutInflater layoutInflator;
    private int viewId;
    private Resources resources;
    private Callback<GetPhotoJob> callback;
    private BasicActivity activity;
    private boolean large;

    public PhotosGridAdapter(BasicActivity context, Callback<GetPhotoJob> callback, int viewId, ArrayList<MobilePhoto> items) {
        super(context, viewId, items);
        this.viewId = viewId;
        layoutInflator = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.callback = callback;
        this.activity = context;
    }

    /**
     * Created with the adapter, so it posts to the thread that built it; every job gets this
     * handler.
     */
    private Handler handler = new Handler();

    public int getViewId() {
        return viewId;
    }

    public Callback<GetPhotoJob> getCallback() {
        return callback;
    }

    public boolean isLarge() {
        return large;
    }

    public void setLarge(boolean large) {
        this.large = large;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null)
            v = layoutInflator.inflate(viewId, null);

        MobilePhoto photo = getItem(position);
        if (photo != null) {
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            icon.setImageDrawable(new AstrientBitmapDrawable(photo.getThumbnail()));
            // Replaces any tag left by a recycled view's earlier photo with this photo's original
            // URL.
            icon.setTag(photo.getOriginalUrl());

            // A missing or recycled thumbnail forces a new job even for a photo already queued.
            // The flag is set before queuing so repeated getView calls for the same photo do not
            // queue duplicates.
            if (!photo.isAlreadyQueued() || photo.getThumbnail() == null || photo.getThumbnail().isRecycled()) {
                photo.setAlreadyQueued(true);
                GetPhotoJob job = new GetPhotoJob(activity, icon, photo, handler, callback);
                job.setLarge(large);
                Session.thumbnailFetcher.execute(job);
            }

            if (!Strings.isNull(photo.getCaption())) {
                TextView description = (TextView) v.findViewById(R.id.description);
                if (description != null) {
                    description.setText(photo.getCaption());
                }
            } else if (v.findViewById(R.id.description) != null) {
                ((TextView) v.findViewById(R.id.description)).setText(null);
            }

            TextView author = (TextView) v.findViewById(R.id.author);

            if (author != null && photo.getPost() != null) {
                author.setText(photo.getPost().getBlog_name());
            }

            TextView timestamp = (TextView) v.findViewById(R.id.timestamp);
            if (timestamp != null && photo.getPost() != null) {
                // The post timestamp is in seconds; multiplying by the long 1000L gives
                // milliseconds without int overflow, since 1,400,000,000 times 1000 exceeds the
                // int range.
                timestamp.setText(Days.getDaysString(resources, photo.getPost().getTimestamp() * 1000L, Locale.getDefault()));
            }
        }

        return v;
    }
}
