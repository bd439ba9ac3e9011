/*
 * Fills a list of blogs using the row layout id given to the constructor. Each row shows the
 * blog's title and a tiny avatar, whose load is queued on Session.photoThumbnailFetcher as a
 * LoadImageJob carrying the callback passed in.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadImageJob;

import java.util.ArrayList;

public class FollowAdapter extends ArrayAdapter<MobileBlog> {
    private int viewId;
    private BasicActivity activity;
    private LayoutInflater layoutInflator;
    private Callback<LoadImageJob> callback;

    public FollowAdapter(BasicActivity activity,
    	Callback<LoadImageJob> callback,
    	int viewId, ArrayList<MobileBlog> blogs) {
    	super(activity, viewId, blogs);
    	this.viewId = viewId;
    	this.callback = callback;
    	this.activity = activity;
    	layoutInflator = (LayoutInflater) getContext()
    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	// Inflates only when there is no recycled row to reuse; passing null as the parent
    	// inflates the layout without attaching it to the list.
    	if (view == null) {
    		view = layoutInflator.inflate(viewId, null);
    	}
    	
    	MobileBlog post = getItem(position);
    	// A null entry in the list leaves the row as it was, still showing its old avatar and
    	// title.
    	if (post != null) {
    		ImageView imageView;
    		
    		// Load the avatar
    		imageView = (ImageView) view.findViewById(R.id.icon);
    		// Clearing the bitmap keeps a recycled row from showing another blog's avatar while
    		// the new load is pending.
    		imageView.setImageBitmap(null);
    		imageView.setTag(post.getTinyAvatarUrl());
    		LoadImageJob photoLoader = new LoadImageJob(this, activity,
	    			imageView, post.getTinyAvatarUrl(), callback, 0, 0, true);
    		Session.photoThumbnailFetcher.execute(photoLoader);
    		TextView title = (TextView) view.findViewById(R.id.title);
    		title.setText(post.getTitle());
    		
    	}
    	return view;
    }
}
