/*
 * Binds comment records into list rows, each showing an avatar, an optional flag image, the
 * commenter's name, the comment text, a relative day string and a full date. getView reuses a
 * recycled row when one is given, shows any cached bitmap at once and queues a LoadImageJob on the
 * shared fetcher only on a cache miss. Each ImageView's tag holds the URL it was last bound to, so
 * a recycled row that already shows that URL is not reloaded.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Dates;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.JTumblr;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.util.Days;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentsAdapter extends ArrayAdapter<ObjectCommentRecord> {
    private int width;
    private int height;
    private int viewId;
    private BasicActivity activity;
    private LayoutInflater layoutInflator;
    private Callback<LoadImageJob> callback;
    private Resources resources;
    /**
     * Reused for every row by calling setTime before formatting, instead of allocating a new Date
     * on each bind.
     */
    private Date date = new Date();

    public CommentsAdapter(BasicActivity activity,
    	Callback<LoadImageJob> callback,
    	int viewId, int width, int height, ArrayList<ObjectCommentRecord> comments) {
    	// ArrayAdapter keeps the comments list, and getItem reads rows from it.
    	super(activity, viewId, comments);
    	this.callback = callback;
    	this.height = height;
    	this.width = width;
    	this.viewId = viewId;
    	this.activity = activity;
    	this.resources = activity.getResources();
    	layoutInflator = (LayoutInflater) getContext()
    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = convertView;
    	
    	if (view == null) {
    		view = layoutInflator.inflate(viewId, null);
    	}
    	
    	ObjectCommentRecord post = getItem(position);
    	if (post != null) {
    		ImageView imageView;
    		String url;
    		
    		// Load the avatar
    		imageView = (ImageView) view.findViewById(R.id.icon);
    		// When this yields no URL, the launcher icon is shown instead.
    		url = JTumblr.instance.getBlogAvatarURL(post.getName(), JTumblr.AvatarSize.LARGE);
    		if (Strings.isNull(url)) {
    			imageView.setImageResource(R.drawable.ic_launcher);    			
    		} else if (!url.equals(imageView.getTag()) || imageView.getTag() == null) {
    		    LoadImageJob photoLoader = new LoadImageJob(this, activity,
	    			imageView, url, callback, width, height, true);
    			Bitmap b = photoLoader.getFromCache();
    			// The cached bitmap, which may be null, is set at once. The fetch below runs only
    			// when it is null.
    			imageView.setImageDrawable(new AstrientBitmapDrawable(b));
    			imageView.setTag(url);
    			if (b == null) {
    				Session.photoThumbnailFetcher.execute(photoLoader);
    			}
    		}
    		
    		// Load the flag
    		imageView = (ImageView) view.findViewById(R.id.flag);
    		// The flag and text views are each null-checked, so layouts without them still bind.
    		if (imageView != null) {
    			// The whole URL, email part included, is lowercased. Width and height of 0 are
    			// passed here instead of the avatar's dimensions.
    			url = ("http://www.flaghost.example/images/flags/"
					+ post.getEmailAddress() + ".gif").toLowerCase();
    			if (!url.equals(imageView.getTag()) || imageView.getTag() == null) {
    		    	LoadImageJob photoLoader = new LoadImageJob(this, activity,
    		    			imageView, url, callback, 0, 0, true);
    				Bitmap b = photoLoader.getFromCache();
    		    	imageView.setImageDrawable(new AstrientBitmapDrawable(b));
    		    	imageView.setTag(url);
    		    	if (b == null) {
    		    		Session.photoThumbnailFetcher.execute(photoLoader);    	    			
    		    	}
    			}
    		}
    		
    		TextView textView = (TextView) view.findViewById(R.id.titleLine);
    		if (textView != null) {
	    		textView.setText(post.getName());
    		}
    		
    		textView = (TextView) view.findViewById(R.id.description);
    		if (textView != null) {
    			textView.setText(post.getComment());
    		}

    		textView = (TextView) view.findViewById(R.id.timestamp);
    		if (textView != null) {
    			textView.setText(Days.getDaysString(resources, post.getCreated(), Locale.getDefault()));
    		}
    		
    		textView = (TextView) view.findViewById(R.id.date);
    		if (textView != null) {
    			// setTime takes milliseconds, so the same created value feeds both the relative
    			// and absolute text.
    			date.setTime(post.getCreated());
    			textView.setText(Dates.format(date, "EEEEEE MMM dd, yyyy HH:mm"));
    		}
    	}
    	// If getItem returns null, the row is returned unchanged, so a recycled view keeps its
    	// earlier contents.
    	return view;
    }
}
