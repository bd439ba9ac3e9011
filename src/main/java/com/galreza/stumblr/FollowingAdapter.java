/*
 * Fills a list of blogs with each blog's title and tiny avatar, using the row layout id given to
 * the constructor. Avatars are loaded by LoadImageJobs that carry a SimpleLoadImageCallback the
 * adapter creates itself. A job is only queued on Session.photoThumbnailFetcher when its
 * setFromCache() returns true.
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

import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.SimpleLoadImageCallback;

import java.util.ArrayList;

public class FollowingAdapter extends ArrayAdapter<MobileBlog> {
    private BasicActivity context;
    private LayoutInflater layoutInflator;
    private int viewId;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * adapter must be created on a thread that has a looper.
     */
    Callback<LoadImageJob> callback = new SimpleLoadImageCallback(new Handler());
    
    public FollowingAdapter(BasicActivity context, int viewId, ArrayList<MobileBlog> blogs) {
    	super(context, viewId, blogs);
    	this.viewId = viewId;
    	this.context = context;
    	layoutInflator = (LayoutInflater) getContext()
    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	if (view == null) {
    		view = layoutInflator.inflate(viewId, null);
    	}
    	
    	MobileBlog post = getItem(position);
    	if (post != null) {
    		ImageView imageView;
    		TextView textView;
    		
    		// Render the text parts
    		{
	    		imageView = (ImageView) view.findViewById(R.id.icon);
	        	imageView.setImageBitmap(null);
	
	        	textView = (TextView) view.findViewById(R.id.title);
		        // The title view is null-checked here, so a row layout without it still renders.
		        if (textView != null) {
		            textView.setText(post.getTitle());
		        }
    		}
    		
    		{
		    	imageView = (ImageView) view.findViewById(R.id.icon);
		    	imageView.setImageBitmap(null);
		    	// Tagging the view with the avatar URL marks which avatar this recycled row now
		    	// wants.
		    	imageView.setTag(post.getTinyAvatarUrl());
		    	LoadImageJob photoLoader = new LoadImageJob(this, context,
		    			imageView, post.getTinyAvatarUrl(), callback, 0, 0, false);
		    	if (photoLoader.setFromCache()) {
		    		Session.photoThumbnailFetcher.execute(photoLoader);
		    	} 
    		}
    		
    	}
    	return view;
    }
}
