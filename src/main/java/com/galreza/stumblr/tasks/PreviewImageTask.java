/*
 * Fetches the preview-size bitmap for one photo and shows it in both the inline and the
 * full-screen ImageView. The lookup tries three sources in order: the in-memory
 * CacheHelper.PREVIEWS entry keyed by the preview URL, then the on-disk cacheFile, then an HTTP
 * GET. The GET writes the response body into cacheFile and then decodes it from there. Once a
 * bitmap exists, the post's notes are loaded through JTumblr if the post reports notes but holds
 * none. While this runs, onPreExecute shows the thumbnail as a placeholder.
 */
package com.galreza.stumblr.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Note;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.ViewPhoto;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PreviewImageTask extends AsyncTask<Void, Void, Bitmap>
{
	private ImageView imageView;
	private MobilePhoto mobilePhoto;
	private ViewPhoto activity;
	private ImageView fullScreen;
	/**
	 * Supplied by the caller and overwritten whenever the preview has to be downloaded.
	 */
	public File cacheFile;
	public PreviewImageTask (ViewPhoto activity, ImageView imageView, ImageView fullScreen, MobilePhoto mobilePhoto, File cacheFile)
	{
		super();
		this.imageView = imageView;
		this.mobilePhoto = mobilePhoto;
		this.activity = activity;
		this.fullScreen = fullScreen;
		this.cacheFile = cacheFile;
	}
	
	protected Bitmap doInBackground (Void...params)
	{
		String url = mobilePhoto.getPreviewUrl(); 
		Bitmap bitmap = (Bitmap) CacheHelper.PREVIEWS.get(url);
		if (bitmap == null)
		{
			boolean found = false;
			// decodeFile returns null for a file it cannot decode, so a bad or partial file falls
			// through to the download.
			if (this.cacheFile.exists())
			{
				bitmap = BitmapFactory.decodeFile(this.cacheFile.getPath());
				if (bitmap != null)
				{
					found = true;
				}
			}
			if (!found)
			{
				HttpResponse response = null;
				FileOutputStream fos = null;
				HttpURLConnection conn = null;
				try
				{
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
				    response = httpclient.execute(httpget);			
					try
					{
				    	// The body is streamed to disk, not memory, and the finally block closes
				    	// the stream even if writeTo throws.
				    	fos = new FileOutputStream(cacheFile);
						response.getEntity().writeTo(fos);
					}
					finally
					{
						if (fos != null)
						{
							fos.close();
						}
					}
					bitmap = BitmapFactory.decodeFile(this.cacheFile.getPath());					
				}
				catch (OutOfMemoryError oome)
				{
					// An out-of-memory failure during download or decode is only logged; the
					// bitmap stays null and the views keep the placeholder.
					Log.e(this.getClass().getName(), oome.getMessage(), oome);
				}
				catch (Throwable t)
				{
					Log.e(this.getClass().getName(), t.getMessage(), t);
				}
				finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			}
		}
		// Notes are fetched only when there is an image to show.
		if (bitmap != null)
		{
			try
			{
				//load the notes for this photo... if they're already loaded via the cache then skip it
				Post post = mobilePhoto.getPost();
				// Skipped when notes are already attached, for example to a post that came from
				// the cache, or when the post has no notes.
				if ((post != null) && (post.getNotes() == null) && post.getNote_count() > 0)
				{
					// This is a second network request; any failure is logged and the bitmap is
					// still returned.
					Post nPost = JTumblr.instance.getPost(post.getBlog_name(), post.getId());
					post.setNotes(nPost.getNotes());
				}
			}
			catch (Throwable t)
			{
				Log.e(this.getClass().getName(), t.getMessage(), t);
			}
		}
		return bitmap;
	}
	@Override
	protected void onPreExecute()
	{
		try
		{
			// Prefers the thumbnail already held by the MobilePhoto, otherwise looks in the
			// THUMBNAILS cache by thumbnail URL. The same drawable goes into both views.
			if (this.mobilePhoto.getThumbnail() != null)
			{
				AstrientBitmapDrawable d = new AstrientBitmapDrawable(this.mobilePhoto.getThumbnail());
				this.imageView.setImageDrawable(d);
				this.fullScreen.setImageDrawable(d);
			}
			else
			{
				Bitmap b = (Bitmap) CacheHelper.THUMBNAILS.get(this.mobilePhoto.getThumbnailUrl());
				if (b != null)
				{
					AstrientBitmapDrawable d = new AstrientBitmapDrawable(b);
					this.imageView.setImageDrawable(d);
					this.fullScreen.setImageDrawable(d);					
				}
			}
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		// Switched off again in onPostExecute, whether or not a bitmap was found.
		activity.setBackgroundActivity(true);
	}
	protected void onPostExecute (Bitmap bitmap)
	{
		if (bitmap != null)
		{
			AstrientBitmapDrawable d = new AstrientBitmapDrawable(bitmap);
			imageView.setImageDrawable(d);
			fullScreen.setImageDrawable(d);
			Post post = mobilePhoto.getPost();
			if (post != null && post.getNotes() != null)
			{
				try
				{
					// One MobileBlog per note, named after the note's blog, so a blog that left
					// several notes appears once per note.
					List<MobileBlog> blogs = new LinkedList<MobileBlog>();
					for (Note note : post.getNotes())
					{
						Blog blog = new Blog();
						blog.setName(note.getBlog_name());
						blogs.add(new MobileBlog(blog));
					}
					// Puts the note blogs into random order.
					Collections.shuffle(blogs);
					if (blogs.size() > 48)
					{
						blogs.subList(0, 48);
					}
				}
				catch (Throwable t)
				{
					Log.e(this.getClass().getName(), t.getMessage(), t);
				}
			}
		}
		// Runs on every path, including when the bitmap is null.
		activity.setBackgroundActivity(false);
	}
	
}
