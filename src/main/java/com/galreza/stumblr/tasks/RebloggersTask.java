/*
 * Builds, off the UI thread, a list of at most 20 randomly chosen blogs that reblogged a photo,
 * caches it under the photo's preview URL and hands it to the photo screen. doInBackground fills
 * the blogs field or returns the exception it caught, and onPostExecute delivers the list only
 * when no exception came back.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.galreza.stumblr.ViewPhoto;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RebloggersTask extends AsyncTask<Void, Void, Exception> {
    private List<MobileBlog> blogs;
    private MobilePhoto mobilePhoto;
    private ViewPhoto activity;

    public RebloggersTask(final ViewPhoto activity, final MobilePhoto mobilePhoto, final int pageNumber) {
        this.mobilePhoto = mobilePhoto;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Exception doInBackground(final Void... params) {
        try {
            // The key is built from the photo's preview URL, so each photo gets its own cache
            // entry, and a hit skips the network call.
            String cacheKey = "blogs." + mobilePhoto.getPreviewUrl();
            blogs = (List<MobileBlog>) CacheHelper.NETWORK.get(cacheKey);
            if (blogs == null) {
                blogs = new LinkedList<MobileBlog>();
                ArrayList<String> rebloggers = new ArrayList<>();
                rebloggers.addAll(mobilePhoto.getRebloggers(Session.getUserAgent()));

                // Shuffling before the cap makes the kept names a random sample, so 50 rebloggers
                // yield 20 random ones.
                Collections.shuffle(rebloggers);
                // take at most 20 randomly chosen rebloggers
                int i = 0;
                for (final String user : rebloggers) {
                    Blog b = new Blog();
                    // Removes the domain so the blog is named by its bare user name.
                    b.setName(user.replaceAll(".tumblr.com", ""));
                    blogs.add(new MobileBlog(b));
                    ++i;
                    // The counter rises after each add, so the loop stops once 20 blogs are in the
                    // list.
                    if (i > 19) {
                        break;
                    }
                }

                // The list is stored even when it is empty.
                CacheHelper.NETWORK.put(cacheKey, blogs);
            }
        } catch (Exception ex) {
            // Returning the exception instead of throwing it hands it to onPostExecute on the UI
            // thread.
            return ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Exception ex) {
        if (ex == null) {
            activity.addResults(this, blogs);
        }
    }
}
