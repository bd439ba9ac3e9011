/*
 * Loads the image for one ImageView and uses the view's tag to tell whether the result is still
 * wanted. setFromCache shows any bitmap in memory at once and tags the view with this URL. run,
 * usually later, goes ahead only if that tag still matches and the activity is alive and still
 * owns the view. It then looks in the memory cache, the disk file and the network in turn, scales
 * and stores the result, and passes this job to the callback, which reads the bitmap and view
 * through the getters. LoadFileJob reuses these fields with its own run.
 */
package com.galreza.stumblr.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageJob implements Runnable
{
	protected ImageView imageView;
	protected Callback<LoadImageJob> callback;
	protected String url;
	/**
	 * Supplied by the caller and returned by getKey; nothing in this class reads it.
	 */
	protected Object key;
	/**
	 * Result of the last run; stays null until a load succeeds.
	 */
	protected Bitmap bitmap;

	/**
	 * Used as both the memory cache key and the disk file name.
	 */
	protected String cacheKey;
	protected int height;
	protected int width;
	protected boolean cacheable;

	protected BasicActivity context;

	public LoadImageJob(Object key, BasicActivity context, ImageView imageView, String url, Callback<LoadImageJob> callback, int width, int height, boolean cacheable)
	{
		this.imageView = imageView;
		this.url = url;
		this.key = key;
		this.callback = callback;
		this.context = context;
		this.height = height;
		this.width = width;
		this.cacheable = cacheable;

		// Height and width are part of the key, so the same URL asked for at two sizes is cached
		// twice; 100 high by 200 wide gives a key starting "img.100.200.".
		cacheKey = "img." + height + "." + width + "." + url.hashCode() + ".jpg";
	}

	public boolean tagsMatch()
	{
		// setFromCache stores the URL as the tag; if a later job has retagged the view, this is
		// false and run does nothing.
		return url.equals(imageView.getTag());
	}

	public boolean setFromCache()
	{
		Bitmap b = getFromCache();
		// The drawable is set even when b is null, so the view stops showing whatever it held
		// before.
		imageView.setImageDrawable(new AstrientBitmapDrawable(b));
		imageView.setTag(url);
		// True means a load is still needed; getFromCache already turns a recycled bitmap into
		// null.
		return b == null || b.isRecycled();
	}

	public Bitmap getFromCache()
	{
		Bitmap b = (Bitmap) CacheHelper.THUMBNAILS.get(cacheKey);
		if (b != null)
		{
			// A recycled bitmap cannot be drawn, so it counts as a miss.
			if (b.isRecycled())
			{
				b = null;
			}
		}

		return b;
	}

	public void run()
	{
		// Skips all work when the view has moved on to another URL, the activity is dead or
		// finishing, or the view now belongs to a different context.
		if (tagsMatch() && !context.dead && !context.isFinishing() && imageView.getContext() == context)
		{
			bitmap = getFromCache();

			if (bitmap == null)
			{
				try
				{
					File cacheDir = imageView.getContext().getCacheDir();
					File cacheFile = new File(cacheDir, cacheKey);
					if (cacheFile.exists())
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						// Also reached when a cached file exists but fails to decode; the download
						// then overwrites that file.
						bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
					}

					if (bitmap == null)
					{
						HttpURLConnection conn = null;
						try
						{
							URL u = new URL(url);
							conn = (HttpURLConnection) u.openConnection();
							conn.connect();

							InputStream is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null)
							{
								if (height > 0 && width > 0)
								{
									float dH = (float) height / (float) bitmap.getHeight();
									float dW = (float) width / (float) bitmap.getWidth();
									// The larger ratio fills the target box: a 600×1200 image
									// (w×h) for 300×300 gives max(0.25, 0.5) = 0.5, so the result
									// is 300×600.
									float scale = Math.max(dH, dW);
									// Images already within the target on one side keep their
									// size.
									if (scale < 1)
									{
										int newH = Math.round(bitmap.getHeight() * scale);
										int newW = Math.round(bitmap.getWidth() * scale);
										bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
									}
								}

								// The disk copy is written by default as JPEG at the configured
								// quality, which defaults to 80; it is written whether or not the
								// job is cacheable.
								if (Session.getSettings(context).getBoolean("cacahe.enabled", true))
								{
									FileOutputStream fos = null;
									try
									{
										int quality = Session.getSettings(context).getInt("lcache.quality", 80);
										fos = new FileOutputStream(cacheFile);
										bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
									}
									finally
									{
										if (fos != null)
										{
											fos.close();
										}
									}
								}
							}
						}
						finally
						{
							if (conn != null)
							{
								// Runs even when reading or decoding throws, so the connection is
								// always released.
								conn.disconnect();
							}
						}
					}
				}
				catch (Throwable t)
				{
					// A failure after decoding still leaves the bitmap set, so it is delivered
					// below.
					Log.e(getClass().getName(), "run", t);
				}
			}

			if (bitmap != null)
			{
				if (cacheable)
				{
					CacheHelper.THUMBNAILS.put(cacheKey, bitmap);
				}
				// Called on the thread running this job, which need not be the UI thread.
				callback.finished(this);
			}
		}
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public Callback<LoadImageJob> getCallback()
	{
		return callback;
	}

	public Object getKey()
	{
		return key;
	}

	public String getUrl()
	{
		return url;
	}

	public Context getContext()
	{
		return context;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public boolean isCacheable()
	{
		return cacheable;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	/**
	 * Wraps the callback as a Runnable so that completion can be posted to another thread's queue.
	 */
	class Notify implements Runnable
	{
		public void run()
		{
			callback.finished(LoadImageJob.this);
		}
	}
}
