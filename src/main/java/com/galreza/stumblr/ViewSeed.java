/*
 * Shows one seed's list of blogs and lets the user bookmark them all. onCreate starts a
 * ViewSeedTask for the "guid" extra, and addResults stores the page list it returns and posts
 * AddBlogs to show the first page. The "more" button appends one further page per click. The save
 * button runs run() on a new thread, which writes a bookmark for each blog not yet stored and then
 * finishes the activity. Image jobs report back through finished(), which sets bitmaps by posting
 * to the handler.
 */
package com.galreza.stumblr;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.ViewSeedTask;
import com.galreza.stumblr.util.SetImage;
import com.galreza.stumblr.view.util.PageList;

import java.util.Iterator;

public class ViewSeed extends BasicActivity implements com.galreza.stumblr.tasks.Callback<LoadImageJob>, Runnable, 
	OnItemLongClickListener, OnClickListener, OnItemClickListener
{
	/**
	 * Holds only the pages shown so far, while data holds every blog returned by the task.
	 */
	private BookmarkListAdapter adapter;
	/**
	 * Created when the activity is constructed, so every Runnable posted to it runs on that
	 * thread, including the ones posted by the save thread.
	 */
	private Handler handler = new Handler();
	private ViewSeedTask currentTask;
	/**
	 * Replaced wholesale by addResults; until then it is an empty list, so an early click on
	 * "more" finds no pages.
	 */
	private PageList<MobileBlog> data = new PageList<MobileBlog>();
	private int pageSize = 20;
	private TextView nameView;
	private ListView listView;
	private String name;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.viewseed);
      
      String guid = getIntent().getStringExtra("guid");
      name = getIntent().getStringExtra("name");
      String description = getIntent().getStringExtra("description");
      
      nameView = (TextView) findViewById(R.id.name);
      nameView.setText(name);
      ((TextView) findViewById(R.id.description)).setText(description);

      listView = (ListView) findViewById(R.id.list);
      adapter = new BookmarkListAdapter(this, this);
		listView.setAdapter(adapter);      
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		// The task is kept so that addResults can ignore results from any other task instance.
		currentTask = new ViewSeedTask(this, guid);
		currentTask.execute((Void)null);
      
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
	}
	
	@Override
	public void started(LoadImageJob item)
	{
	}

	@Override
	public void finished(LoadImageJob job)
	{
		// A bitmap is set only if the view's tag still names this job's URL, so a view reused for
		// another row does not get a stale image.
		if (job.getUrl().equals(job.getImageView().getTag()))
		{
	    if (job.getKey() == adapter)
	    {
	    	handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
	    }
	    else
	    {
	    	handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
	    }			
		}
	}

	@Override
	public void failed(LoadImageJob item)
	{
		
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.more)
		{
			if (data != null)
			{
				// Takes the next page only if one remains, then checks again so the button hides
				// once the last page is added.
				if (data.hasMorePages(pageSize))
				{
					Iterator<MobileBlog> it = data.next().iterator();
					while (it.hasNext())
					{
						adapter.add(it.next());
					}
				}
				if (!data.hasMorePages(pageSize))
				{
					v.setVisibility(View.GONE);
				}
				// The title shows shown/total, e.g. "Seed (40/57)" after two pages of 20 out of 57
				// blogs.
				nameView.setText(name + " ("+adapter.getCount()+"/"+data.size()+")");
			}
		}
		else
		{
			// Both the dialog and the thread start here, and run() dismisses the dialog when it is
			// done.
			pd = showProgressDialog(this, "", getString(R.string.pleasewait));
			new Thread(this).start();
		}
	}

	@Override
	public void run()
	{
		try
		{
			try
			{
				SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(this);
				Iterator<MobileBlog> it = data.iterator();
				
				while (it.hasNext())
				{
					MobileBlog mb = it.next();
					// Looks the blog up by its quoted name; only blogs with no record yet are
					// saved, so importing twice creates no duplicates.
					BookmarkRecord rec = dao.get("name", quote(mb.getName()));
					if (rec == null)
					{
						rec = new BookmarkRecord();
						rec.setName(mb.getName());
						// Falls back to the blog name as the title when the blog has none.
						rec.setTitle(Strings.ifNull(mb.getTitle(), mb.getName()));
						rec.setModified(System.currentTimeMillis());
						rec.setCreated(System.currentTimeMillis());
						dao.save(rec);
					}
				}
			}
			finally
			{
				// The dialog is dismissed in finally so it closes even when a save throws; the
				// error is then reported by the catch below and the activity stays open.
				pd.dismiss();
			}
			
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showMessage(ViewSeed.this, R.string.bookmarksimported);
					finish();
				}
			});
		}
		catch (Exception e)
		{
			Log.e("viewseed", "import", e);
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showErrorMessage(ViewSeed.this, R.string.error_unknown);
				}
			});
		}
	}
	
	/**
	 * Wraps the value in double quotes and doubles any inner quotes, e.g. x"y becomes "x""y"; a
	 * null value becomes "null" in quotes.
	 */
	private static String quote(String value)
	{
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	{
		MobileBlog item = adapter.getItem(pos);
		if (item != null)
		{
			showBlog(this, null, item, true, false);
		}		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id)
	{
		boolean result = false;
		final MobileBlog item = adapter.getItem(pos);
		if (item != null)
		{
			adapter.remove(item);
			// Removed from data too, so a later save does not bookmark it and the total count
			// drops.
			data.remove(item);
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void setBackgroundActivity(boolean on)
	{
		View activityIndicator = findViewById(R.id.activityIndicator);
		if (activityIndicator != null)
		{
			if (on)
			{
	    		activityIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
	    		activityIndicator.setVisibility(View.GONE);
			}
		}
	}

	public void addResults(ViewSeedTask task, PageList<MobileBlog> data)
	{
		// Results from any task other than the current one are dropped.
		if (task == currentTask)
		{
			this.data = data;
			this.data.setPageSize(pageSize);
			handler.post(new AddBlogs(0));
		}
	}
	
	public void notifyDataSetChanged()
	{
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds one page of data to the adapter on the handler's thread; page 0 first clears the list,
	 * so the first results replace whatever was shown.
	 */
	class AddBlogs implements Runnable
	{
		int page;
		public AddBlogs(int page)
		{
			this.page = page;
		}
		@Override
		public void run()
		{
			if (page == 0)
			{
				adapter.clear();
			}
			Iterator<MobileBlog> it = data.items(page, pageSize).iterator();
			while (it.hasNext())
			{
				adapter.add(it.next());
			}
			// The "more" button and the count are updated only when pages remain; with a single
			// page the title keeps the plain name.
			if (data.hasMorePages(pageSize))
			{
				findViewById(R.id.more).setVisibility(View.VISIBLE);
				nameView.setText(name + " ("+adapter.getCount()+"/"+data.size()+")");
			}
		}
		
	}
}
