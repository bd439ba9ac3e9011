/*
 * Fills grid cells with each MobileBlog's avatar and title. On the first bind of a blog, a
 * GetAvatarJob is queued on Session.photoThumbnailFetcher and the blog is flagged as queued. Later
 * binds only show the thumbnail already stored on the blog, if there is one.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.GetAvatarJob;

import java.util.ArrayList;

public class TodayGridAdapter extends ArrayAdapter<MobileBlog> {
    private LayoutInflater layoutInflator;
    /**
     * This handler is passed to every GetAvatarJob this adapter creates.
     */
    private Handler handler = new Handler();

    public TodayGridAdapter(Context context, int textViewResourceId, ArrayList<MobileBlog> blogs) {
        super(context, textViewResourceId, blogs);
        layoutInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * generatest the view for each item
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = layoutInflator.inflate(R.layout.todaythumbnail, null);
        }
        MobileBlog mb = getItem(position);
        if (mb != null) {
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            // Clearing the image first keeps a recycled cell from showing another blog's avatar
            // while this one has no thumbnail.
            icon.setImageBitmap(null);

            // The flag lives on the MobileBlog itself and is set before the job runs, so repeated
            // binds of the same blog never queue a second fetch.
            if (!mb.isAlreadyQueued()) {
                mb.setAlreadyQueued(true);
                GetAvatarJob job = new GetAvatarJob(getContext(), icon, mb, handler);
                Session.photoThumbnailFetcher.execute(job);
            } else {
                // Once a fetch is queued but the thumbnail is still null, the cell stays blank
                // until a later bind finds it.
                if (mb.getThumbnail() != null) {
                    icon.setImageDrawable(new AstrientBitmapDrawable(mb.getThumbnail()));
                }
            }
            TextView titleTextView = (TextView) v.findViewById(R.id.titleLine);
            if (titleTextView != null) {
                titleTextView.setText(mb.getTitle());
            }

        }
        return v;
    }
}
