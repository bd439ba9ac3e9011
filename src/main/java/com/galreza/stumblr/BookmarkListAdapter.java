/*
 * Fills list rows with blogs. Each row shows the blog's title and name and a tiny avatar, which is
 * loaded by a LoadImageJob queued on Session.photoThumbnailFetcher with the callback passed to the
 * constructor.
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

public final class BookmarkListAdapter extends ArrayAdapter<MobileBlog> {
    private Callback<LoadImageJob> callback;
    private LayoutInflater layoutInflator = (LayoutInflater) getContext()
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private BasicActivity activity;

    public BookmarkListAdapter(BasicActivity activity,
	    Callback<LoadImageJob> callback) {
	super(activity, R.layout.bookmarkrow);
	this.callback = callback;
	this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View view = convertView;

	// Reuses the recycled row when one is given, so a row is inflated only when the list has none
	// to spare.
	if (view == null) {
	    view = layoutInflator.inflate(R.layout.bookmarkrow, null);
	}

	MobileBlog post = getItem(position);
	if (post != null) {
	    ImageView imageView = (ImageView) view.findViewById(R.id.icon);
	    // A recycled row still holds the previous blog's avatar, so the bitmap is cleared and the
	    // tag set to this blog's avatar URL before the new load is queued.
	    imageView.setImageBitmap(null);
	    imageView.setTag(post.getTinyAvatarUrl());
	    LoadImageJob photoLoader = new LoadImageJob(this,
		    this.activity, imageView, post.getTinyAvatarUrl(),
		    callback, 0, 0, true);
	    Session.photoThumbnailFetcher.execute(photoLoader);

	    TextView textView = (TextView) view.findViewById(R.id.title);
	    textView.setText(post.getTitle());
	    textView = (TextView) view.findViewById(R.id.name);
	    textView.setText(post.getName());

	}
	return view;
    }

}
