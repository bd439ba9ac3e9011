/*
 * Follows or unfollows a blog for the session user on a background thread through the shared
 * JTumblr instance. The activity's background indicator is switched on before the call and off
 * after it. onPostExecute shows a success message and logs an analytics event, or shows a generic
 * failure message.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.TumblrObject;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

public class FollowTask extends AsyncTask<Void, Void, Exception> {

    private BasicActivity context;
    private String url;
    private boolean follow;
    
    public FollowTask(BasicActivity context, String url, boolean follow) {
        this.url = url;
        this.follow = follow;
        this.context = context;
    }
    
    
    
    @Override
    protected Exception doInBackground(Void... arg0) {
        try {
            User user = Session.getUser(this.context);
            // A bare name such as "example" becomes "example.tumblr.com". The field itself is
            // changed, so the later message and analytics event show the full host.
            if (!this.url.endsWith(".tumblr.com")) {
                this.url += ".tumblr.com";
            }
            // The follow flag picks the call; only the response meta message is used, for the
            // debug log.
            TumblrObject.Meta meta = (follow ? JTumblr.instance.follow(user, this.url) : JTumblr.instance.unfollow(user, this.url)).getMeta();
            Log.d("follow " + follow, meta.getMsg());
            return null;
        }
        catch (Exception e) {
            Log.e(this.getClass().getName(), "background", e);
            // The returned exception reaches onPostExecute, where any non-null value shows the
            // same failure message whatever its cause.
            return e;
        }
    }
    @Override
    protected void onPreExecute() {
        this.context.setBackgroundActivity(true);
    }
    @Override
    protected void onPostExecute(Exception t) {
        this.context.setBackgroundActivity(false);
        if (t == null) {
            if (follow) {
                BasicActivity.showMessage(context, R.string.followed, this.url);
                AnalyticsUtils.getInstance(this.context).trackEvent("Blogs", "Follow", this.url, 0) ;
            }
            else {
                BasicActivity.showMessage(context, R.string.unfollowed, this.url);
                AnalyticsUtils.getInstance(this.context).trackEvent("Blogs", "Unfollow", this.url, 0) ;
            }
        }
        else {
            BasicActivity.showMessage(context, R.string.followfailed);
        }
    }

}
