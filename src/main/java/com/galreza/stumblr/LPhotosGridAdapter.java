/*
 * Turns a list of MobilePhoto entries into row views, reusing recycled views. Each row gets a
 * thumbnail loaded through a LoadImageJob, plus caption, blog name and a relative day string when
 * the layout has those views. Fields with no data are cleared, so recycled rows do not keep
 * another entry's text.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.util.Days;

import java.util.ArrayList;
import java.util.Locale;

public class LPhotosGridAdapter extends ArrayAdapter<MobilePhoto> {
    private LayoutInflater layoutInflator;
    private int viewId;
    private boolean large;
    private Resources resources;
    /**
     * Passed to every LoadImageJob so the owner hears when a thumbnail load completes.
     */
    private Callback<LoadImageJob> callback;
    /**
     * Width and height are handed to each LoadImageJob as the target size.
     */
    private int width;
    private int height;
    private BasicActivity activity;


    public LPhotosGridAdapter(BasicActivity context, Callback<LoadImageJob> callback, int viewId, int width, int height, ArrayList<MobilePhoto> media) {
        super(context, viewId, media);
        this.viewId = viewId;
        this.layoutInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = context.getResources();
        this.callback = callback;
        this.height = height;
        this.width = width;
        this.activity = context;
    }



    public boolean isLarge() {
        return large;
    }


    public void setLarge(boolean large) {
        this.large = large;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflated without a parent, so the layout root's own layout params are not applied.
        if (view == null) {
            view = layoutInflator.inflate(viewId, null);
        }
        MobilePhoto entry = getItem(position);
        if (entry != null) {
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The icon's tag holds the URL last loaded into it; a recycled view already showing
            // this entry's URL gets no new job.
            if (!((entry.getThumbnailUrl().equals(icon.getTag())) && (icon.getTag() != null))){
                LoadImageJob loadImage = new LoadImageJob(this, activity, icon, entry.getThumbnailUrl(), callback, width, height, true);
                // The job is queued on Session.photoThumbnailFetcher only when setFromCache
                // returns true.
                if (loadImage.setFromCache()){
                    Session.photoThumbnailFetcher.execute(loadImage);
                }
                
            }
            // The caption is set when present and otherwise cleared, but only if the layout has a
            // description view.
            if (!Strings.isNull(entry.getCaption())) {
                TextView description = (TextView) view.findViewById(R.id.description);
                if (description != null) {
                    description.setText(entry.getCaption());
                }
            } else if (view.findViewById(R.id.description) != null) {
                ((TextView) view.findViewById(R.id.description)).setText(null);
            }

            TextView author = (TextView) view.findViewById(R.id.author);
            // Entries without a post get an empty author, so a recycled row loses the previous
            // blog name.
            if (author != null && entry.getPost() != null) {
                author.setText(entry.getPost().getBlog_name());
            } else if (author != null) {
                author.setText(null);
            }

            TextView timestamp = (TextView) view.findViewById(R.id.timestamp);
            if (timestamp != null && entry.getPost() != null) {
                // The 1000L literal keeps the product long; e.g. 1400000000 times 1000 is 1.4e12,
                // beyond int range.
                timestamp.setText(Days.getDaysString(resources, entry.getPost().getTimestamp() * 1000L, Locale.getDefault()));
            } else if (timestamp != null) {
                timestamp.setText(null);
            }
        }
        return view;
    }
}
