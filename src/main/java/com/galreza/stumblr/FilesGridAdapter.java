/*
 * Shows local files as grid thumbnails. Each cell's image is loaded by a LoadFileJob built from
 * the file's URI, the cell width and height given to the constructor, and the callback passed in.
 * A job is only queued on Session.photoThumbnailFetcher when its setFromCache() returns true.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadFileJob;
import com.galreza.stumblr.tasks.LoadImageJob;

import java.io.File;
import java.util.ArrayList;

public class FilesGridAdapter extends ArrayAdapter<File> {
    private int width;
    private int height;
    private int viewId;
    private BasicActivity activity;
    private LayoutInflater layoutInflator;
    private Callback<LoadImageJob> callback;

    public FilesGridAdapter(BasicActivity activity,
    	Callback<LoadImageJob> callback,
    	int viewId, int width, int height, ArrayList<File> files) {
    	super(activity, viewId, files);
    	this.viewId = viewId;
    	layoutInflator = (LayoutInflater) getContext()
    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.callback = callback;
    	this.height = height;
    	this.width = width;
    	this.activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	if (view == null) {
    		view = layoutInflator.inflate(viewId, null);
    	}
    	
    	File photo = getItem(position);
    	String url = Uri.fromFile(photo).toString();
    	
    	ImageView imageView = (ImageView) view.findViewById(R.id.icon);
    	// A view whose tag already equals this URL is left as it is, so no new job is made for it.
    	if (!url.equals(imageView.getTag()) || imageView.getTag() == null) {
	    	LoadFileJob photoLoader = new LoadFileJob(this, activity,
	    			imageView, url, callback, width, height, true);
	    	if (photoLoader.setFromCache()) {
	    		Session.photoThumbnailFetcher.execute(photoLoader);
	    	} 
    	}
    	
    	return view;
    }
}
