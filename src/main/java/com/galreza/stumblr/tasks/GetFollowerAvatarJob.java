/*
 * Loads a blog's small avatar: it reuses the bitmap already on the MobileBlog, else a JPEG in the
 * app cache directory, else a fresh download. The result is stored on the blog, and a SetImage
 * runnable is posted to the given Handler. SetImage notifies a BasicActivity context through
 * dataChanged.
 */
package com.galreza.stumblr.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetFollowerAvatarJob implements Runnable {
	private ImageView imageView;
	private MobileBlog blog;
	private Handler handler;
	private Context context;
	
	public GetFollowerAvatarJob(Context context, ImageView imageView, MobileBlog blog, Handler handler) {
		super();
		this.imageView = imageView;
		this.blog = blog;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		String url = this.blog.getSmallAvatarUrl();
		Bitmap bitmap = this.blog.getThumbnail();
		// Loading runs only for a named blog without a usable thumbnail. Otherwise the existing
		// bitmap is posted as is, and SetImage ignores it if recycled.
		if (!Strings.isNull(blog.getName()) && (bitmap == null || bitmap.isRecycled())) {
			File cacheDir = this.imageView.getContext().getCacheDir();
			// The file name comes from the URL's hash, so the same avatar URL maps to the same
			// cache file.
			File cacheFile = new File(cacheDir, "f_" + url.hashCode() + ".jpg");
			
			// The assignment inside the condition decodes only an existing file. A file that
			// decodes to null also leads to a download.
			if (!cacheFile.exists() || (bitmap = BitmapFactory.decodeFile(cacheFile.getPath())) == null) {
				HttpURLConnection conn = null;
	
				try {
					URL u = new URL(url);
					conn = (HttpURLConnection) u.openConnection();
					conn.connect();
					
					bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					
					// The downloaded bitmap is re-encoded as JPEG at the configured quality, 80 by
					// default, rather than saving the original bytes.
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
				} catch (Exception ex) {
					Log.e(getClass().getName(), ex.getMessage(), ex);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
		
		if (bitmap != null) {
			this.blog.setThumbnail(bitmap);
			
			handler.post(new SetImage(this.imageView, bitmap));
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
			// The stored view and bitmap are not applied here. The recycled check only keeps a
			// dead bitmap from triggering dataChanged.
			if (!bitmap.isRecycled()) {
				if (context instanceof BasicActivity) {
					((BasicActivity)context).dataChanged(this);
				}
			}
		}
	}
}
