/*
 * Queues a photo's original-size URL with the system DownloadManager on a background thread and
 * keeps a snapshot of that download's progress for a transfer list to read through the getters.
 * The constructor prepares a scaled thumbnail on the calling thread. doInBackground works out a
 * blog title, picks a folder, enqueues the request and calls refresh once. refresh can be called
 * again later to re-read bytes, size, status and reason by download id. Cancelling removes the
 * download by id and asks the transfer list adapter to redraw this task.
 */
package com.galreza.stumblr.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.File;

public class SaveFileTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	private MobilePhoto mobilePhoto;

	/**
	 * -1 means nothing has been enqueued yet; refresh does nothing while the id keeps this value.
	 */
	private long id = -1;
	/**
	 * Stays -1, like contentLength, until a refresh finds the download's row.
	 */
	private long bytesRead = -1;
	private long contentLength = -1;
	/**
	 * Holds DownloadManager COLUMN_STATUS from the last refresh, or 0 once the row is gone.
	 */
	private int status;
	private int reason;
	private File file;
	private Bitmap thumbnail;

	private String blogTitle;

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A DownloadManager failure is only logged, so the adapter update below still runs and the
		// list shows the cancellation.
		try {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.remove(id);
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		Session.getTransferListAdapter(context).updateView(this);
	}

	public int getDownloadStatus() {
		return status;
	}

	public int getReason() {
		return reason;
	}

	public long getId() {
		return id;
	}

	public File getFile() {
		return file;
	}

	public long getBytesRead() {
		return bytesRead;
	}

	public long getContentLength() {
		return contentLength;
	}

	public MobilePhoto getMobilePhoto() {
		return mobilePhoto;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public SaveFileTask(Context context, String blogTitle, MobilePhoto pic) {
		mobilePhoto = pic;
		this.context = context;
		this.blogTitle = blogTitle;
		// A null or recycled thumbnail leaves the field null. The width test uses raw pixels but
		// the target is 72 scaled by density. With density 2.0 and a 300x200 bitmap: scale =
		// 144/300 = 0.48, giving 144x96. A 100-pixel-wide bitmap passes the test too and is scaled
		// up to 144 wide.
		if (pic.getThumbnail() != null && !pic.getThumbnail().isRecycled()) {
			thumbnail = pic.getThumbnail();
			int newWidth = 72;
			if (thumbnail.getWidth() > newWidth) {
				try {
					float dscale = context.getResources().getDisplayMetrics().density;
					final float scale = (newWidth * dscale)
							/ thumbnail.getWidth();
					int newHeight = Math.round(thumbnail.getHeight() * scale);
					newWidth = Math.round(thumbnail.getWidth() * scale);
					thumbnail = Bitmap.createScaledBitmap(thumbnail,
							newWidth, newHeight, true);
				} catch (Throwable t) {
					// On failure the unscaled bitmap stays as the thumbnail.
					Log.e("SaveFileTask", "resize", t);
				}
			}
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			if (blogTitle == null) {

				Post post = mobilePhoto.getPost();
				if (post != null) {
					// The blog name is stored first so it is still used as the folder name if the
					// title lookup below throws.
					blogTitle = post.getBlog_name();
					try {
						Blog blog = JTumblr.instance.getBlog(post
								.getBlog_name());
						blogTitle = blog.getTitle();
					} catch (Exception e) {
						Log.e("Download", "blogtitle", e);
					}
				}
			}
			boolean groupByBlog = Session.getSettings(context).getBoolean(
					"downloads.group", true);
			File dir = Session.externalDir;
			// A sanitised title becomes the folder only when a title is known and
			// "downloads.group" is on (default true); otherwise files go to "unsorted".
			if (blogTitle != null && groupByBlog)
				dir = new File(Session.externalDir, Strings.safeName(blogTitle,
						true));
			else
				dir = new File(Session.externalDir, "unsorted");
			dir.mkdirs();
			// The local file name is derived from the original URL, with ".jpg" passed to the
			// naming helper.
			file = new File(dir, Strings.getFileName(
					mobilePhoto.getOriginalUrl(), true, ".jpg"));
			Uri uri = Uri.parse(mobilePhoto.getOriginalUrl());

			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationUri(Uri.fromFile(file));
			request.allowScanningByMediaScanner();
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			// The download may use Wi-Fi or mobile data but not roaming, and it shows a system
			// notification.
			request.setAllowedOverRoaming(false);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// The id is set only here. Any exception before this point leaves it at -1 and is only
			// logged.
			id = downloadManager.enqueue(request);
			AnalyticsUtils.getInstance(context).trackEvent("Photos",
					"Download", mobilePhoto.getOriginalUrl(), 1);

			// Takes a first progress snapshot right after enqueueing.
			refresh();
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return null;
	}

	public void refresh() {
		if (id != -1) {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = downloadManager.query(new DownloadManager.Query()
					.setFilterById(id));
			if (c != null) {
				// The cursor is closed on both the empty path and the normal path. bytesRead and
				// contentLength keep their last values when the row has gone.
				if (!c.moveToFirst()) { c.close(); status = 0; return; } // removed (canceled): no row left
				bytesRead = c.getLong(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				contentLength = c
						.getLong(c
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				reason = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_REASON));
				c.close();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// The toast is shown on the UI thread before the background work starts, using the
		// application context.
		Toast.makeText(context.getApplicationContext(),
				context.getString(R.string.saving, mobilePhoto.getSafeName()),
				Toast.LENGTH_SHORT).show();
	}
}
