/*
 * Loads a blog's avatar bitmap on a worker thread and hands it to a Handler for display. run first
 * reuses the blog's in-memory thumbnail unless full size is requested, then tries a JPEG in the
 * app cache directory, then downloads the avatar URL. A downloaded thumbnail is scaled to 256x256,
 * and the result is written back to the cache when the setting allows. SetImage, posted to the
 * handler, sets the drawable and notifies the hosting activity or list adapter.
 */
package com.galreza.stumblr.tasks;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetAvatarJob implements Runnable {
	private ImageView imageView;
	private MobileBlog blog;
	private Handler handler;
	private Context context;
	/**
	 * When true, the stored thumbnail is neither read nor updated, no scaling happens, and a
	 * separate cache file is used.
	 */
	private boolean fullsize;
	
	public GetAvatarJob(Context context, ImageView imageView, MobileBlog blog, Handler handler) {
		super();
		this.imageView = imageView;
		this.blog = blog;
		this.handler = handler;
		this.context = context;
	}
	
	public boolean isFullsize() {
		return fullsize;
	}

	public void setFullsize(boolean fullsize) {
		this.fullsize = fullsize;
	}

	@Override
	public void run() {
		try {
			Bitmap bitmap = null;
			
			String url = this.blog.getAvatarUrl();
			if (!this.fullsize) {
				bitmap = this.blog.getThumbnail();
			}
			if (bitmap == null || bitmap.isRecycled()) {
				HttpURLConnection conn = null;
	
				File cacheDir = this.imageView.getContext().getCacheDir();
				// The name joins the URL's hash code and the size flag, e.g. "u_<hash>.false.jpg"
				// for thumbnails, so the two sizes never overwrite each other.
				File cacheFile = new File(cacheDir, "u_" + url.hashCode() + "." + this.fullsize + ".jpg");
				try {
					if (cacheFile.exists()) {
						bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
					}
					
					if (bitmap == null || bitmap.isRecycled()) {
						URL u = new URL(url);
						conn = (HttpURLConnection) u.openConnection();
						conn.connect();
						
						bitmap = BitmapFactory.decodeStream(conn.getInputStream());
						if (bitmap != null) {
							if (!this.fullsize) {
								Bitmap nbitmap = Bitmap.createScaledBitmap(bitmap, 256, 256, false);
								// createScaledBitmap can return the same object when the size
								// already matches, so recycling only a replaced bitmap keeps the
								// result usable.
								if (nbitmap != bitmap) bitmap.recycle();
								bitmap = nbitmap;
							}

							if (Session.getSettings(this.context).getBoolean("cacahe.enabled", true)) {
								FileOutputStream fos = null;
								try {
									int quality = Session.getSettings(context).getInt("lcache.quality", 80);
									fos = new FileOutputStream(cacheFile);
									bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
								} finally {
									if (fos != null) {
										fos.close();
									}
								}
							}
						}
					}
				} catch (IOException ex) {
					// On I/O failure bitmap may stay null, and then nothing is posted.
					Log.e(getClass().getName(), ex.getMessage(), ex);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			
			if (bitmap != null) {
				if (!this.fullsize) {
					blog.setThumbnail(bitmap);
				}
				
				// The view is changed only inside SetImage, on the handler's thread.
				handler.post(new SetImage(imageView, bitmap));
			}
		} catch (Throwable t) {
			Log.e(getClass().getName(), t.getMessage(), t);
		}
	}
	
	class SetImage implements Runnable {
		ImageView imageView;
		Bitmap bitmap;
		
		public SetImage(ImageView imageView, Bitmap bitmap) {
			this.bitmap = bitmap;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			imageView.setImageDrawable(new AstrientBitmapDrawable(bitmap));
			imageView.invalidate();
			if (context instanceof BasicActivity) {
				((BasicActivity)context).dataChanged(this);
			} else if (context instanceof ListActivity) {
				// A failed cast or missing adapter is silently ignored.
				try {
					((ArrayAdapter<?>)((ListActivity)context).getListView().getAdapter()).notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}
}
