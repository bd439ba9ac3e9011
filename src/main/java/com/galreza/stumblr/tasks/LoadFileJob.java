/*
 * Gets a bitmap for the job's URL from three places in turn: the THUMBNAILS memory cache, a JPEG
 * in the app cache directory, then the URL itself. A downloaded image is scaled down to the
 * requested size and written to disk, and the result goes into memory. Unlike LoadImageJob.run, it
 * does not check that the view's tag still matches or that the activity is still alive, and it
 * reads with URL.openStream. The callback is called only when a bitmap was obtained.
 */
package com.galreza.stumblr.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class LoadFileJob extends LoadImageJob
{
	public LoadFileJob(Object key, BasicActivity context, ImageView imageView, String url, Callback<LoadImageJob> callback, int width,
			int height, boolean cacheable)
	{
		super(key, context, imageView, url, callback, width, height, cacheable);
	}

	public void run()
	{
		bitmap = getFromCache();

		if (bitmap == null)
		{
			try
			{
				File cacheDir = imageView.getContext().getCacheDir();
				// The file name is the cacheKey, so the same URL at the same size always maps to
				// the same file.
				File cacheFile = new File(cacheDir, cacheKey);
				if (cacheFile.exists())
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Purgeable decoding lets the system reclaim the pixel memory of bitmaps read
					// from disk.
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
				}

				// Also reached when a cached file exists but fails to decode; the download then
				// overwrites that file.
				if (bitmap == null)
				{
					InputStream is = null;
					try
					{
						URL u = new URL(url);
						is = u.openStream();
						bitmap = BitmapFactory.decodeStream(is);
						if (bitmap != null)
						{
							if (height > 0 && width > 0)
							{
								float dH = (float) height / (float) bitmap.getHeight();
								float dW = (float) width / (float) bitmap.getWidth();
								// The larger ratio keeps the whole target box covered: a 1000×500
								// image for 200×200 gives max(0.4, 0.2) = 0.4, so the result is
								// 400×200.
								float scale = Math.max(dH, dW);
								// A scale of 1 or more means one side is already within the
								// target, so images are never enlarged.
								if (scale < 1)
								{
									int newH = Math.round(bitmap.getHeight() * scale);
									int newW = Math.round(bitmap.getWidth() * scale);
									bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
								}
							}

							// The disk copy is written by default and saved as JPEG at the
							// configured quality, which defaults to 80.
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
						if (is != null)
						{
							is.close();
						}
					}
				}
			}
			catch (Throwable t)
			{
				// A failure after decoding, such as a failed disk write, leaves the bitmap set, so
				// it is still cached and delivered below.
				Log.e(getClass().getName(), "run", t);
			}
		}

		if (bitmap != null)
		{
			// Controls only the memory cache; the disk copy above is written either way.
			if (cacheable)
			{
				CacheHelper.THUMBNAILS.put(cacheKey, bitmap);
			}
			callback.finished(this);
		}
	}
}
