/*
 * Loads a full preview bitmap for a MobilePhoto on a background thread. It tries the PREVIEWS
 * memory cache first, then the given cache file, and finally downloads the preview URL into that
 * file. Once an image is found, it may also fetch the post's notes so rebloggers can be shown. The
 * callback supplies the Activity and is told when the task starts and finishes. Callers read the
 * result through getImage after finished, and getThumbnail builds a drawable from the photo's
 * thumbnail.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FragmentPreviewTask extends AsyncTask<Void, Void, Bitmap> {
	public interface FragmentPreviewCallback {
		Activity getActivity(FragmentPreviewTask job);
		void started(FragmentPreviewTask job);
		void finished(FragmentPreviewTask job);
	}
	
	private MobilePhoto mobilePhoto;
	private AstrientBitmapDrawable image;
	private FragmentPreviewCallback callback;
	private File cacheFile;
	
	public FragmentPreviewTask(FragmentPreviewCallback callback, MobilePhoto mobilePhoto, File cacheFile) {
		super();
		this.callback = callback;
		this.mobilePhoto = mobilePhoto;
		this.cacheFile = cacheFile;
	}
	
	@Override
	protected Bitmap doInBackground(Void... arg0) {
		// A null Activity skips all disk and network loading, so the result is only what the
		// memory cache held.
		Activity activity = this.callback.getActivity(this);
		String url = this.mobilePhoto.getPreviewUrl();
		Bitmap ret = (Bitmap) CacheHelper.PREVIEWS.get(url);

		if (ret == null && activity != null) {
			HttpURLConnection conn = null;
			try {
				if (cacheFile.exists()) {
					try {
						// Any Throwable from this decode, such as running out of memory, falls
						// through to a second attempt at lower resolution.
						ret = BitmapFactory.decodeFile(cacheFile.getPath());
					} catch (Throwable t) {
						Log.e(getClass().getName(), "cache", t);
						try {
							// retry at half resolution
							BitmapFactory.Options options = new BitmapFactory.Options();
							// A sample size of 2 halves each side, so a 1200x800 file decodes as
							// 600x400, a quarter of the pixels.
							options.inSampleSize = 2;
							options.inPurgeable = true;
							options.inInputShareable = true;
					        ret = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
						} catch (Throwable t0) {
							Log.e(getClass().getName(), "cache/2", t0);
						}
					}
				}
				
				// Reached when there is no cache file or both decodes gave nothing. The response
				// body overwrites the cache file before decoding.
				if (ret == null) {
					HttpClient httpclient = new DefaultHttpClient();
				    HttpGet get = new HttpGet(url);
				    HttpResponse response = httpclient.execute(get);
				    
				    FileOutputStream fos = null;
				    try {
				    	fos = new FileOutputStream(cacheFile);
				    	response.getEntity().writeTo(fos);
				    } finally {
				    	if (fos != null) {
				    		fos.close();
				    	}
				    }
				    
				    // Decoding from the written file, rather than the stream, leaves the file in
				    // place for the next load to find.
				    ret = BitmapFactory.decodeFile(cacheFile.getPath());
				}
			} catch (OutOfMemoryError oom) {
				Log.e(getClass().getName(), oom.getMessage(), oom);
			} catch (Throwable t1) {
				Log.e(getClass().getName(), t1.getMessage(), t1);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		// The Activity is fetched again because the download may have taken long enough for it to
		// go away.
		activity = callback.getActivity(this);
		if (ret != null && activity != null) {
			try {
				Post post = mobilePhoto.getPost();
				// Notes are fetched only when the post has none loaded but reports a positive note
				// count. A failure here is logged and the bitmap is still returned.
				if (post != null && post.getNotes() == null && post.getNote_count() > 0) {
					boolean showRebloggers = Session.getSettings(callback.getActivity(this)).getBoolean("preview.showrebloggers", true);
					if (showRebloggers) {
						// The post is fetched again by blog name and id, and only its notes are
						// copied onto the existing post.
						Post nPost = JTumblr.instance.getPost(post.getBlog_name(), post.getId());
						post.setNotes(nPost.getNotes());
					}
				}
			} catch (Throwable t) {
				Log.e(getClass().getName(), t.getMessage(), t);
			}
		}
		
		return ret;
	}
	
	@Override
	protected void onPreExecute() {
		this.callback.started(this);
	}

	/**
	 * Prefers the bitmap held on the photo, then the THUMBNAILS cache keyed by thumbnail URL.
	 * Returns null when neither exists or on an exception.
	 */
	public AstrientBitmapDrawable getThumbnail() {
		try {
			if (this.mobilePhoto.getThumbnail() != null) {
				return new AstrientBitmapDrawable(this.mobilePhoto.getThumbnail());
			} else {
				Bitmap ret = (Bitmap) CacheHelper.THUMBNAILS.get(this.mobilePhoto.getThumbnailUrl());
				if (ret != null) {
					return new AstrientBitmapDrawable(ret);
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// finished is called even when the bitmap is null, in which case image is not assigned and
		// getImage returns null.
		if (bitmap != null) {
			this.image = new AstrientBitmapDrawable(bitmap);
		}
		
		callback.finished(this);
	}
	
	public AstrientBitmapDrawable getImage() {
		return this.image;
	}
}
