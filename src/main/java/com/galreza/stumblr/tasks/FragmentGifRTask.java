/*
 * Loads a photo post's notes if they are missing, then turns up to 12 randomly chosen noting blogs
 * into results for the GIF preview fragment. doInBackground stores the notes on the post, and
 * onPostExecute reads them back from the same post on the UI thread. The notes are the state the
 * two steps share.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Note;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.GIFPreviewFragment;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FragmentGifRTask extends AsyncTask<Void,Void,Void> {
    
	private MobilePhoto mobilePhoto;
    private GIFPreviewFragment fragment;
    
    public FragmentGifRTask(GIFPreviewFragment fragment, MobilePhoto mobilePhoto) {
        this.mobilePhoto = mobilePhoto;
        this.fragment = fragment;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
    	try {
    		Post post = this.mobilePhoto.getPost();
    		// The post is fetched only when its notes are absent but the note count says some
    		// exist. It is requested again by blog name and id, and only its notes are copied
    		// over.
    		if (post != null && post.getNotes() == null  && post.getNote_count() > 0) {
    			Post nPost = JTumblr.instance.getPost(post.getBlog_name(), post.getId());
    			post.setNotes(nPost.getNotes());
    		}
    	}
    	catch (Throwable t) {
    		// Failures are only logged. If the notes are still null, onPostExecute adds no
    		// results.
    		Log.e(getClass().getName(), t.getMessage(), t);
    	}
		
    	return null;
    }
    
    @Override
    protected void onPreExecute() {
    	fragment.setBackgroundActivity(true);        
    }
    
    @Override
    protected void onPostExecute(Void unused) {
    	fragment.setBackgroundActivity(false);
    	try {
	    	Post post = this.mobilePhoto.getPost();
	    	if (post != null && post.getNotes() != null) {
	    		List<MobileBlog> blogs = new LinkedList<MobileBlog>();
		    	for (Note note : post.getNotes()) {
		    		// Each note gives a blog holding only its name, so one blog with several notes
		    		// appears several times.
		    		Blog blog = new Blog();
		    		blog.setName(note.getBlog_name());
		    		blogs.add(new MobileBlog(blog));
		    	}
		    	// Shuffling before cutting makes the kept blogs a random sample. For example, 30
		    	// notes yield 12 of those 30 blogs in random order.
		    	Collections.shuffle(blogs);
		    	if (blogs.size() > 12) {
		    		blogs = blogs.subList(0, 12);
		    	}
		    	fragment.addResults(this, blogs);
	    	}
    	}
		catch (Throwable t) {
    		Log.e(getClass().getName(), t.getMessage(), t);
    	}
    }

}
