/*
 * Loads one page of the signed-in user's blog followers off the UI thread and hands them to the
 * activity as MobileBlog wrappers. Pages are cached under a key built from the user name and page
 * number, so a repeat request for the same page skips the network. Errors are caught and returned
 * as the task result rather than thrown, and onPostExecute either delivers the list or logs the
 * error.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.Follower;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.Tumblr;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.util.LinkedList;
import java.util.List;

public class UserFollowerTask extends AsyncTask<Void, Void, Throwable>
{
    private int pageSize;
    private int pageNumber;
    private Tumblr activity;
    private List<MobileBlog> blogs;

    public UserFollowerTask(Tumblr activity, int pageNumber, int pageSize)
    {
        this.activity    = activity;
        this.pageSize    = pageSize;
        this.pageNumber  = pageNumber;
    };

    protected Throwable doInBackground(Void... arg0)
    {
        Throwable rthrow = null;
        try
        {
            User user = Session.getUser(activity);
            // For user name demo and page 2 the key is follower.demo.2.
            String key = "follower." + user.getName() + "." + pageNumber;
            this.blogs = (List<MobileBlog>) CacheHelper.NETWORK.get(key);

            if (blogs == null)
            {
                blogs  = new LinkedList<MobileBlog>();

                // The offset is pageNumber * pageSize, so page 2 with size 20 asks for followers
                // 40 to 59.
                Follower[] followers = JTumblr.instance.getBlogFollowers(user, user.getName(), pageNumber * pageSize, pageSize);
                for (Follower follower : followers)
                {
                    // Only the name, URL and updated time are copied from each follower into a
                    // fresh Blog.
                    Blog blog = new Blog();
                    blog.setName(follower.getName());
                    blog.setUrl(follower.getUrl());
                    blog.setUpdated(follower.getUpdated());

                    blogs.add(new MobileBlog(blog));
                }

                // Only a completed fetch is cached; if the request throws, nothing is stored and
                // no list is delivered.
                CacheHelper.NETWORK.put(key, blogs);
            }
        }
        catch (OutOfMemoryError memError)
        {
            rthrow = memError;
        }
        catch (Throwable e)
        {
            rthrow = e;
        }

        return rthrow;
    }

    /**
     * @return the pageSize
     */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * @return the pageNumber
     */
    public int getPageNumber()
    {
        return pageNumber;
    }

    /**
     * @param pageNumber the pageNumber to set
     */
    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Throwable exception)
    {
        // Runs on the UI thread; the list is passed on only when doInBackground returned no
        // throwable.
        if (exception == null)
        {
            activity.addResults(this, blogs);
        }
        else
        {
            Log.e("userfollowing", "post", exception);
        }
    }
}
