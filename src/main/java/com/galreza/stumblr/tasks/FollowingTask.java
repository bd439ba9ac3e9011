/*
 * Loads one page of follower blog names for a blog on a background thread and hands them to the
 * ViewBlog activity. doInBackground fetches only when the showrelated setting is on. It first
 * checks the network cache under a per-blog, per-page key; on a miss it fetches, shuffles and
 * slices the names, then caches the wrapped MobileBlog list. Any throwable is returned instead of
 * thrown, so onPostExecute either passes the list to addResults or logs the error.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.galreza.stumblr.ViewBlog;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FollowingTask extends AsyncTask<Void, Void, Throwable> {

	private MobileBlog mobileBlog;
    private ViewBlog activity;
    private List<MobileBlog> blogs;
    private int pageNumber;
    private int pageSize;
    
    public FollowingTask(ViewBlog activity, MobileBlog mobileBlog, int pageNumber, int pageSize) {
        this.mobileBlog = mobileBlog;
        this.activity = activity;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }
    
    @Override
    protected Throwable doInBackground(Void... arg0) {
        try {
            // With the setting off, blogs stays null and null is returned, so addResults is still
            // called, with a null list.
            boolean show = Session.getSettings(activity).getBoolean("showrelated", false);
            if (show) {
                String key = "blogs." + this.mobileBlog.getName() + "." + pageNumber;
                blogs = (List<MobileBlog>) CacheHelper.NETWORK.get(key);
                if (blogs == null) {
                    blogs = new LinkedList<MobileBlog>();
                
                	
                	List<String> blogNames = JTumblr.instance.getFollowersSlow(mobileBlog, 0, 15);
                	Collections.shuffle(blogNames);
                	// Clamping keeps subList in range: with 12 names, pageNumber 2 and pageSize 5,
                	// from is 10 and the slice holds names 10 and 11. A page past the end gives an
                	// empty list.
                	int from = Math.min(pageNumber*pageSize, blogNames.size());
                	blogNames = blogNames.subList(from, Math.min(from+pageSize, blogNames.size()));
                	for (String blogName : blogNames) {
                		Blog blog = new Blog();
                		blog.setName(blogName.replaceAll(".tumblr.com", "").replaceAll("tumblr.com", ""));
                		blogs.add(new MobileBlog(blog));
                	}
                	
                	CacheHelper.NETWORK.put(key, blogs);
                }
            }
            
            return null;
        }
        catch (OutOfMemoryError e) {
           System.gc();
           return e;
        }
        catch (Throwable t) {
            return t;
        }
    }
    
    @Override
    protected void onPreExecute() {
        
    }
    
    @Override
    protected void onPostExecute(Throwable t) {
        if (t == null) {
            this.activity.addResults(this, blogs);
        }
        else {
            Log.e("following", "post", t);
        }
    }

}
