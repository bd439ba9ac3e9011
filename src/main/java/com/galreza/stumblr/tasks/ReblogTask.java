/*
 * Reblogs a post in the background through JTumblr, with a progress dialog shown before the
 * request and a result message shown after it. doInBackground returns any exception rather than
 * throwing it, and onPostExecute picks the message from that value. When done, the activity is
 * closed unless setFinish(false) was called.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.MetaResponse;
import com.lorverio.jtumblr.TumblrObject;
import com.lorverio.jtumblr.User;
import com.lorverio.jtumblr.UserBlog;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import org.apache.http.auth.AuthenticationException;

public class ReblogTask extends AsyncTask<Void, Void, Exception> {

	private Activity context;
	private Dialog dialog;
	private String id;
	private String reblogKey;
	private String caption;
	private boolean queue;
	private UserBlog userBlog;
	/**
	 * Defaults to true, so the calling activity closes after every reblog, success or failure.
	 */
	private boolean finish = true;

	public ReblogTask(Activity context, String id, String reblogKey,
			String caption, UserBlog userBlog, boolean queue) {
		this.id = id;
		this.reblogKey = reblogKey;
		this.caption = caption;
		this.context = context;
		this.queue = queue;
		this.userBlog = userBlog;
	}

	/**
	 * Leaves userBlog null, so the user's identity is not changed and null is passed to reblog.
	 */
	public ReblogTask(Activity context, String id, String reblogKey,
			String caption, boolean queue) {
		this.id = id;
		this.reblogKey = reblogKey;
		this.caption = caption;
		this.context = context;
		this.queue = queue;
	}

	@Override
	protected Exception doInBackground(Void... arg0) {
		try {
			// When a target blog is given, the session user's identity is switched to that blog's
			// name before posting.
			User user = Session.getUser(context);
			if (userBlog != null)
				user.setIdentity(userBlog.getName());
			SharedPreferences prefs = Session.getSettings(context);

			boolean twitterOverride = prefs.getBoolean("post.twitteroverride",
					false);
			MetaResponse response = JTumblr.instance.reblog(user, userBlog, id,
					reblogKey, caption, twitterOverride, queue);
			TumblrObject.Meta meta = response.getMeta();
			Log.d("reblog", meta.getMsg());
			// Only status "201" counts as success; any other status becomes an
			// AuthenticationException carrying the server message, which onPostExecute shows to
			// the user verbatim.
			if ("201".equals(meta.getStatus()) == false)
				throw new AuthenticationException(meta.getMsg());
			// Reached only after a 201, so only successful reblogs are tracked.
			AnalyticsUtils.getInstance(context).trackEvent("Posts", "Reblog",
					id, 1);

		} catch (Exception e) {
			Log.e(getClass().getName(), "background", e);
			// The returned exception is handed to onPostExecute on the UI thread.
			return e;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		dialog = BasicActivity.showProgressDialog(context, "",
				context.getString(R.string.pleasewait));
	}

	@Override
	protected void onPostExecute(Exception e) {
		try {
			// Errors from dismissing are swallowed so the result message still appears.
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e2) {
		}
		if (e == null)
			BasicActivity.showMessage(context, R.string.reblogged);
		else if (e instanceof AuthenticationException)
			BasicActivity.showMessage(context, e.getMessage());
		else
			BasicActivity.showMessage(context, R.string.reblogfailed);
		if (finish)
			context.finish();
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
