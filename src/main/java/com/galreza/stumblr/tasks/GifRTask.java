/*
 * Loads the notes of a photo's post in the background and gives the activity a random pick of at
 * most 26 blogs, one for each note. doInBackground requests the full post only when no notes are
 * attached and the note count is positive. onPostExecute then clears the busy flag, turns the
 * notes into blogs and passes them to addResults. The post held by the MobilePhoto is shared:
 * notes fetched off the UI thread are stored on it and read back on the UI thread.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Note;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.ViewPhoto;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GifRTask extends AsyncTask<Void, Void, Void>
{
	private MobilePhoto mobilePhoto;
	private ViewPhoto activity;

	public GifRTask(ViewPhoto activity, MobilePhoto mobilePhoto)
	{
		this.mobilePhoto = mobilePhoto;
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			Post post = mobilePhoto.getPost();
			if (post != null)
			{
				// Makes no request when notes are already attached or the count is zero; with a
				// count of 0 the notes stay null and addResults is never called.
				if (post.getNotes() == null && post.getNote_count() > 0)
				{
					Post nPost = JTumblr.instance.getPost(post.getBlog_name(), post.getId());
					// Stores the notes on the existing post, so a later run for the same photo
					// skips the request.
					post.setNotes(nPost.getNotes());
				}
			}
		}
		catch (Throwable t)
		{
			// Errors are only logged; onPostExecute then finds no notes and delivers nothing.
			Log.e(getClass().getName(), t.getMessage(), t);
		}

		return null;
	}

	@Override
	protected void onPreExecute()
	{
		activity.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		activity.setBackgroundActivity(false);
		try
		{
			Post post = mobilePhoto.getPost();
			if (post != null)
			{
				if (post.getNotes() != null)
				{
					List<MobileBlog> blogs = new LinkedList<MobileBlog>();
					for (Note note: post.getNotes())
					{
						// Each Blog carries only the note's blog name, so a blog with several
						// notes appears once per note.
						Blog blog = new Blog();
						blog.setName(note.getBlog_name());
						blogs.add(new MobileBlog(blog));
					}

					// Shuffling before the cut makes the kept 26 a random sample: 40 notes give 26
					// random blogs, while 10 notes give all 10 in random order.
					Collections.shuffle(blogs);
					if (blogs.size() > 26)
					{
						blogs = blogs.subList(0, 26);
					}

					activity.addResults(this, blogs);
					return;
				}
			}
		}
		catch (Throwable t)
		{
			Log.e(getClass().getName(), t.getMessage(), t);
		}
	}
}
