/*
 * Shows photos for one tag in a grid, loading pages from a PhotoFetcher as the user scrolls to the
 * bottom. Each finished fetch appends its photos and moves the "before" timestamp cursor to the
 * last post, which the next fetch sends along with an incremented page number. Scrolling also
 * recycles thumbnails that lie far outside the visible window, and onStop recycles all of them
 * except the one picked for preview. A long click on the title restarts from the current time, and
 * a long click on a photo runs the action chosen in settings.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.PhotoFetcher;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.SimpleSetCallback;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewTag extends BasicActivity implements com.galreza.stumblr.tasks.Callback<PhotoFetcher>, OnScrollListener, 
OnItemLongClickListener, OnItemClickListener, OnLongClickListener
{
	private PhotosGridAdapter adapter = null;
	/**
	 * Incremented before each scroll-triggered fetch and reset to 0 by a long click on the title;
	 * it is also passed to the preview.
	 */
	private int pageNumber = 0;
	private int pageSize = 20;
	private Handler handler = new Handler();
	private ArrayList<MobilePhoto> items;
	private GridView photosGrid;
  private PhotoFetcher fetcher;
  /**
   * Counts consecutive fetches that returned no photos; once it reaches 5, scrolling no longer
   * starts fetches.
   */
  private int noDataCount = 0;
  /**
   * Paging cursor in seconds: it starts at the current time and becomes the last post's timestamp
   * after each non-empty fetch.
   */
  private long before = System.currentTimeMillis()/1000;
  private String tag;
  /**
   * Shared by every fetcher and by the preview, so the "before" value written here is what the
   * next fetch uses.
   */
  private Bundle args;
  /**
   * Excluded from cleanUp so the photo shown in the preview keeps its thumbnail.
   */
  private MobilePhoto pickedPhoto;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      overridePendingTransition(R.anim.fadein, R.anim.fadeout);
      setContentView(R.layout.viewtag);

      tag = getIntent().getStringExtra("tag");
      
      photosGrid = (GridView) findViewById(R.id.gridview);
  		photosGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
  		photosGrid.setVerticalScrollBarEnabled(false);
      
      items = new ArrayList<MobilePhoto>();
      adapter = new PhotosGridAdapter(this, new SimpleSetCallback(handler), R.layout.blogthumbnail2, items);
  		photosGrid.setAdapter(adapter);      
  		photosGrid.setOnItemClickListener(this);
  		photosGrid.setOnItemLongClickListener(this);
  		
      TextView title = (TextView) findViewById(R.id.title);
      title.setText(tag);
      title.setOnLongClickListener(this);

      TextView description = (TextView) findViewById(R.id.description);
      
      args = new Bundle();
      args.putString("tag", tag);
      
  		fetcher = new PhotoFetcher(this, this, MODE_TAG, args, pageNumber, pageSize);
  		fetcher.execute((Void) null);
  		
  		AnalyticsUtils.getInstance(this).trackEvent("Blogs", "Tag", tag, 1L);
  }
  
  	@Override
	public void started(PhotoFetcher item)
	{
		setBackgroundActivity(true);
	}
	
	@Override
	public void finished(PhotoFetcher fetcher)
	{
		setBackgroundActivity(false);
		// Only the latest fetcher counts; results from a replaced fetcher, or from any fetch after
		// cleanUp has cleared the field, are ignored.
		if (fetcher == this.fetcher)
		{
			List<MobilePhoto> photos = fetcher.getPhotos();
			if (photos != null && !photos.isEmpty())
			{
				noDataCount = 0;
				Iterator<MobilePhoto> it = photos.iterator();
				while (it.hasNext())
				{
					adapter.add(it.next());
				}
				Post last = fetcher.getLast(); 
				if (last != null)
				{
					before = last.getTimestamp();
				}
				// The scroll listener is attached only after the first non-empty page, so an empty
				// grid cannot trigger further fetches by itself.
				photosGrid.setOnScrollListener(this);
			}
			else
			{
				noDataCount++;
			}
		}
	}
	
	@Override
	public void failed(PhotoFetcher item)
	{
		setBackgroundActivity(false);
	}
	
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  	int lastVisibleItem = firstVisibleItem + visibleItemCount;
  	
		// Reaching the end of the grid may load the next page; otherwise thumbnails far from the
		// screen are released.
		if (lastVisibleItem >= totalItemCount)
    {
			if (noDataCount < 5)
			{
				// A new fetch starts only when none exists, or when the last one has finished and
				// reports more data, so two fetches never run at once.
				if ((fetcher == null) || ((fetcher.moreData()) && (fetcher.getStatus() == Status.FINISHED)))
				{		
					args.putLong("before", before);
	    		fetcher = new PhotoFetcher(this, this, MODE_TAG, args, ++pageNumber, pageSize);
	    		fetcher.execute((Void) null);
				}
			}
    }
		else
		{
			// Frees the band that lies 20 to 40 items above the top, e.g. with the top at 50 it
			// frees items 10 to 29 and keeps 30 to 49 loaded.
			if (firstVisibleItem >= pageSize * 2)
	    {
				try
				{
					for (int i=firstVisibleItem-(pageSize*2); i<firstVisibleItem-pageSize; i++)
					{
						MobilePhoto p = adapter.getItem(i);
						Bitmap b = p.getThumbnail();
						if (b != null)
						{
							p.setThumbnail(null);
				    	// The queued flag is reset with the thumbnail, so the photo is marked as
				    	// unloaded again.
				    	p.setAlreadyQueued(false);
				    	b.recycle();
						}
					}
				}
				catch (Exception e)
				{
					Log.e("viewblog", "roll", e);
				}
	    }
			// Frees everything from 40 items below the last visible one to the end, e.g. with
			// items 50 to 59 visible out of 120 it frees 100 to 119.
			if (firstVisibleItem+visibleItemCount + (pageSize * 2) < totalItemCount)
	    {
				try
				{
					for (int i=lastVisibleItem+(pageSize*2); i<totalItemCount; i++)
					{
						MobilePhoto p = adapter.getItem(i);
						Bitmap b = p.getThumbnail();
						if (b != null)
						{
							p.setThumbnail(null);
				    	p.setAlreadyQueued(false);
				    	b.recycle();
						}
					}
				}
				catch (Exception e)
				{
					Log.e("viewblog", "roll", e);
				}
	    }
		}
  }
  
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
  
	@Override
	public boolean onLongClick(View v)
	{
		if (v.getId() == R.id.title)
		{
			// The cursor and page number are reset even when a fetch is running; in that case the
			// grid is neither cleared nor refetched here.
			before = System.currentTimeMillis()/1000;
			pageNumber = 0;
			
  		if ((fetcher == null) || (fetcher.getStatus() == Status.FINISHED))
  		{
  			args.putLong("before", before);
  			adapter.clear();
  			fetcher = new PhotoFetcher(this, this, MODE_TAG, args, pageNumber, pageSize);
  			fetcher.execute((Void) null);
  		}
		}
		// Returns false, so the long click is not marked as consumed.
		return false;
	}
	
  @Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
	{
  	boolean longClickConsumed = true;
		MobilePhoto item = adapter.getItem(pos);
		if (item != null)
		{
			if (Session.loggedIn(this))
			{
				SharedPreferences settings = Session.getSettings(this);
				// The action comes from the "browse.longclick" setting, defaulting to "save"; any
				// value not matched below, including "save", downloads the photo.
				String longClickMode = settings.getString("browse.longclick", "save");
				if ("like".equalsIgnoreCase(longClickMode))
				{
					LikeTask task = new LikeTask(this, item);
					task.execute((Void)null);
				}
				else if ("reblog".equalsIgnoreCase(longClickMode))
				{
					Post post = item.getPost();
					// The reblog actions need the photo's post and do nothing without one.
					if (post != null)
					{
						Intent intent = new Intent(this, Reblog.class);
						intent.putExtra("id", String.valueOf(post.getId()));
						intent.putExtra("reblogkey", post.getReblog_key());
						startActivity(intent);
					}
				}
				else if ("quickreblog".equalsIgnoreCase(longClickMode))
				{
					Post post = item.getPost();
					if (post != null)
					{
						ReblogTask task = new ReblogTask(this, String.valueOf(post.getId()), post.getReblog_key(), null, false);
						// setFinish(false) is passed to each quick task, so this grid is meant to
						// stay open after it.
						task.setFinish(false);
						task.execute((Void)null);
					}
				}
				else if ("quickqueue".equalsIgnoreCase(longClickMode))
				{
					Post post = item.getPost();
					if (post != null)
					{
						ReblogTask task = new ReblogTask(this, String.valueOf(post.getId()), post.getReblog_key(), null, true);
						task.setFinish(false);
						task.execute((Void)null);
					}
				}
				else if ("remix".equalsIgnoreCase(longClickMode))
				{
					PrepareRemixTask task = new PrepareRemixTask(this, item);
					task.execute();
				}
				else
				{
					Session.getTransferListAdapter(this).download(this, tag, item);
				}
			}
			else
			{
				// Users who are not logged in can only download.
				Session.getTransferListAdapter(this).download(this, tag, item);
			}
		}
		
		// Always true, so a long click on a photo never also counts as a normal click.
		return longClickConsumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	{
		MobilePhoto item = adapter.getItem(pos);
		if (item != null)
		{
			pickedPhoto = item;
			if (item != null)
			{
				showPreview(adapter, pos, pageNumber, pageSize, MODE_TAG, args);
			}
		}		
	}
	
  private void cleanUp()
  {
  	try
  	{
      // Clearing the fetcher makes finished() ignore any fetch still running, and lets the next
      // scroll to the bottom start a new one.
      fetcher = null;
      List<Bitmap> bms = new ArrayList<Bitmap>();
      MobilePhoto mp;
      Bitmap b;
      // Bitmaps are gathered first and recycled after the loop, each one only after its photo's
      // thumbnail has been set to null.
      for (int i=0, stop=adapter.getCount(); i<stop; i++)
      {
      	mp = adapter.getItem(i);
      	if (mp != pickedPhoto)
      	{
	    		b = mp.getThumbnail();
	    		if (b != null)
	    		{
	    			bms.add(b);
	    			mp.setThumbnail(null);
	    		}
      	}
      }
      for (Bitmap bm : bms)
      {
      	bm.recycle();
      }
  	}
  	catch (Exception e){Log.e("viewblog", "cleanUp", e);}
  }
  
  @Override
  protected void onStart()
  {
  	super.onStart();
  	// Redraws the grid so rows whose thumbnails were cleared in onStop are shown again.
  	adapter.notifyDataSetChanged();
  }
  
  @Override
  protected void onStop()
  {
  	cleanUp();
  	super.onStop();
  }
	
}
