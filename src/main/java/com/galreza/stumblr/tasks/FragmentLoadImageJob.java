/*
 * Loads a bitmap into an ImageView for a fragment, trying an in-memory thumbnail cache, then a
 * JPEG file in the app cache directory, then an HTTP download. run skips all work once the view
 * has been retagged to another URL or the fragment is dead or detached. A downloaded image is
 * downscaled to cover the requested size and, if the setting allows, written to disk; any bitmap
 * found goes to the memory cache when cacheable before the callback is told. The setFromCache
 * methods are the synchronous path: they show whatever the memory cache holds and report whether a
 * load is still needed.
 */
package com.galreza.stumblr.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.galreza.stumblr.BasicFragment;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FragmentLoadImageJob implements Runnable {

	protected String url;
	protected ImageView imageView;
	protected Callback<FragmentLoadImageJob> callback;
	protected Object key;
	protected BasicFragment fragment;
	protected int width;
	protected int height;
	protected boolean cacheable;
	protected Bitmap bitmap;
	protected String cacheKey;
	
	public FragmentLoadImageJob(Object key, BasicFragment fragment, ImageView imageView, String url, Callback<FragmentLoadImageJob> callback, int width, int height, boolean cacheable) {
		super();
		this.imageView = imageView;
		this.url = url;
		this.key = key;
		this.callback = callback;
		this.fragment = fragment;
		this.height = height;
		this.width = width;
		this.cacheable = cacheable;
		// Size is part of the key, so the same URL requested at two sizes is cached as two
		// entries, both on disk and in memory.
		this.cacheKey = "img." + height + "." + width + "."  + url.hashCode() + ".jpg";
	}
	
	
	
	public boolean tagsMatch() {
		return this.url.equals(this.imageView.getTag());
	}

	public boolean setFromCache() {
		Bitmap bmp = getFromCache();
		this.imageView.setImageDrawable(new AstrientBitmapDrawable(bmp));
		this.imageView.setTag(this.url);
		// True means no usable cached bitmap was found, so the caller still has to load it; the
		// view is given the drawable and tagged with the URL either way.
		return bmp == null || bmp.isRecycled();
	}
	
	public boolean setFromCacheRecycle() {
		Drawable d = this.imageView.getDrawable();
		Bitmap bmp = getFromCache();
		this.imageView.setImageDrawable(new AstrientBitmapDrawable(bmp));
		this.imageView.setTag(this.url);
		
		try {
    		if (d instanceof BitmapDrawable) {
    			BitmapDrawable bd = (BitmapDrawable) d;
    			Bitmap bm = bd.getBitmap();
    			// The previous bitmap is recycled unless it is the same one now shown, which would
    			// leave the view drawing a recycled bitmap.
    			if (bm != null && bm != bmp) bm.recycle();
    		}
    	}
    	catch (Exception e) {
    		Log.e("TGA", "recycle", e);
    	}
		return bmp == null || bmp.isRecycled();
	}
	
	public Bitmap getFromCache() {
		Bitmap b = (Bitmap) CacheHelper.THUMBNAILS.get(this.cacheKey);
		if (b != null) {
			// A recycled bitmap can no longer be drawn, so it counts as a cache miss.
			if (b.isRecycled()) {
				b = null;
			}
		}
		return b;
	}
	
	@Override
	public void run() {

		if (tagsMatch() && !fragment.dead && fragment.getActivity() != null) {
			this.bitmap = getFromCache();
			
			if (this.bitmap == null) {
	            
				try {
					File dir = this.imageView.getContext().getCacheDir();
					File cacheFile = new File(dir, cacheKey);
					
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
				    				float dH = (float) height / (float) this.bitmap.getHeight();
				    				float dW = (float) width / (float) this.bitmap.getWidth();
				    				// Taking the larger ratio keeps both sides at or above the
				    				// target, and the image is only ever shrunk: a 1000x500 image
				    				// for a 200x200 target gives dW 0.2, dH 0.4, scale 0.4, and a
				    				// 400x200 result.
				    				float scale = Math.max(dH, dW);
				    				if (scale < 1) {
				    					int newH = Math.round(this.bitmap.getHeight() * scale);
				    					int newW = Math.round(this.bitmap.getWidth() * scale);
				    					this.bitmap = Bitmap.createScaledBitmap(this.bitmap, newW, newH, false);
				    				}
				    			}
			    			
			    				if (Session.getSettings(fragment.getActivity()).getBoolean("cacahe.enabled", true)) {
			            			FileOutputStream fos = null;
		                			try {
		                				int quality = Session.getSettings(fragment.getActivity()).getInt("lcache.quality", 80);
		                    			fos = new FileOutputStream(cacheFile);
		            					this.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	
		                			}
		                			finally {
		                				if (fos != null) fos.close();
		                			}
			            		}
		    				}
		    			}
		    			finally {
		    				if (conn != null) conn.disconnect();
		    			}
	    			}
				}
				catch (Throwable t) {
					// A failure after a bitmap was decoded, such as while writing the disk file,
					// leaves this.bitmap set, so the job still caches it and calls back.
					Log.e(getClass().getName(), "run", t);
				}            				
            }
			
			if (this.bitmap != null) {
			    if (this.cacheable) CacheHelper.THUMBNAILS.put(this.cacheKey, this.bitmap);
                this.callback.finished(this);
            }
			
		}
	}
	
	class Notify implements Runnable {

		@Override
		public void run() {
			FragmentLoadImageJob.this.callback.finished(FragmentLoadImageJob.this);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public Callback<FragmentLoadImageJob> getCallback() {
		return callback;
	}

	public Object getKey() {
		return key;
	}

	public String getUrl() {
		return url;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
