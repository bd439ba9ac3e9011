/*
 * Loads a bitmap for a photo shown in an ImageView, either the thumbnail URL or a large version
 * bounded at 400 by 400. It tries the photo's own bitmap, then the THUMBNAILS memory cache, then a
 * JPEG in the cache directory, then a download. Downloads are scaled down when large and may be
 * written to disk. On success the bitmap goes onto the photo and callback.finished receives this
 * job, whose getBitmap and tagsMatch the caller can use.
 */
package com.galreza.stumblr.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetPhotoJob implements Runnable {
	private ImageView imageView;
	private MobilePhoto photo;
	private Bitmap bitmap;
	private String tag;
	private BasicActivity context;
	private boolean large;
	private Callback<GetPhotoJob> callback;
	private int height;
	private int width;
	private String cacheKey;
	
	public GetPhotoJob(BasicActivity context, ImageView imageView, MobilePhoto photo, Handler handler, Callback<GetPhotoJob> callback) {
		super();
		this.imageView = imageView;
		this.photo = photo;
		this.context = context;
		this.callback = callback;
		// The photo's original URL is the expected view tag, for both sizes.
		this.tag = photo.getOriginalUrl();
	}
	
	/**
	 * Returns true only while the view's tag still equals this photo's original URL. Once the view
	 * is tagged for another photo, run does nothing.
	 */
	public boolean tagsMatch() {
	    return tag.equals(imageView.getTag());
	}

	public ImageView getImageView() {
		return imageView;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getTag() {
		return tag;
	}

	public boolean isLarge() {
		return large;
	}

	public void setLarge(boolean large) {
		this.large = large;
	}

	@Override
	public void run() {
		// When the view was re-tagged or the activity is dead or finishing, nothing loads and the
		// callback is never called.
		if (tagsMatch() && !context.dead && !context.isFinishing()) {
			// Only large requests set a size. Thumbnails keep 0 by 0, which skips the scaling step
			// below.
			if (large) {
				height = 400;
				width = 400;
			}
			
			String url;
			if (this.large) {
				url = this.photo.getURL(width, height);
			} else {
				url = this.photo.getThumbnailUrl();
			}
		    
			// The key starts with the size flag, so "true.123.jpg" and "false.123.jpg" keep large
			// and small copies apart.
			this.cacheKey = this.large+"."+url.hashCode() + ".jpg";
		    
			// The photo's own bitmap is checked first whichever size is requested.
			this.bitmap = this.photo.getThumbnail();
			try {
				if (this.bitmap == null || this.bitmap.isRecycled()) {
					this.bitmap = (Bitmap) CacheHelper.THUMBNAILS.get(url);
					if (this.bitmap == null || this.bitmap.isRecycled()) {
						File cacheDir = this.imageView.getContext().getCacheDir();
						File cacheFile = new File(cacheDir, this.cacheKey);
							
						if (cacheFile.exists()) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPurgeable = true;
							options.inInputShareable = true;
							
							this.bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);
						}
							
						if (this.bitmap == null) {
							HttpURLConnection conn = null;
					
							try {
								URL u = new URL(url);
								conn = (HttpURLConnection) u.openConnection();
								conn.connect();
								
								this.bitmap = BitmapFactory.decodeStream(conn.getInputStream());
								if (this.bitmap != null) {
									if (height > 0 && width > 0) {
										// Scaling uses the larger ratio, so the image covers the
										// box rather than fitting inside it. For example, 1000x800
										// gives dH 0.5 and dW 0.4, so scale 0.5 yields 500x400.
										float dH = (float)height / (float)this.bitmap.getHeight();
										float dW = (float)width / (float)this.bitmap.getWidth();
										
										float scale = Math.max(dH, dW);
			
										// Only images taller and wider than the bounds shrink.
										// Smaller ones are never enlarged.
										if (scale < 1) {
											int newH = Math.round(this.bitmap.getHeight() * scale);
											int newW = Math.round(this.bitmap.getWidth() * scale);
											
											this.bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
										}
									}
									
									// A null bitmap skips the write, so no empty cache file is
									// created from a failed decode.
									if (Session.getSettings(this.context).getBoolean("cacahe.enabled", true)) {
										FileOutputStream fos = null;
										try {
											int quality = Session.getSettings(context).getInt("lcache.quality", 80);
											fos = new FileOutputStream(cacheFile);
											this.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
										} finally {
											if (fos != null) {
												fos.close();
											}
										}
									}
								}
							} finally {
								if (conn != null) {
									conn.disconnect();
								}
							}
						}
					}
				}
			} catch (OutOfMemoryError oom) {
	        	// After running out of memory, a collection is requested and the method continues
	        	// with whatever bitmap was already assigned.
	        	Log.e(getClass().getName(), oom.getMessage(), oom);
				Runtime.getRuntime().gc();
			} catch (Throwable t) {
				Log.e(getClass().getName(), t.getMessage(), t);
			}
		    
			// Only a usable bitmap reaches the callback. Load failures leave it uncalled.
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				photo.setThumbnail(this.bitmap);
				callback.finished(this);
			}
		}
	}
}
