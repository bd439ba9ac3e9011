/*
 * Shows the shared list of download tasks beside a grid of files already saved under
 * Session.externalDir, and lets the user open, cancel, clear or delete them. While resumed, run
 * re-posts itself on the handler every second, refreshing each task and repainting its row and the
 * count line. onResume attaches the ListView to the adapter and starts that loop; onPause stops
 * the loop and detaches it. RefreshTask scans the directory in the background, sorts files newest
 * first and refills the grid with the non-empty ones.
 */
package com.galreza.stumblr;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.SaveFileTask;
import com.galreza.stumblr.util.SetImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Transfers extends BasicActivity implements View.OnClickListener, OnItemLongClickListener, OnItemClickListener, Callback<LoadImageJob>, Runnable
{
	private ListView listView = null;
	private GridView filesGrid = null;
	private TextView taskCount = null;
	private FilesGridAdapter filesAdapter = null;
	/**
	 * Serves both the one-second polling loop and the posting of decoded thumbnails back to the
	 * UI.
	 */
	private Handler handler = new Handler();



	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfers);
		getActionBar().setTitle(R.string.transfers);

		filesAdapter = new FilesGridAdapter(this, this, R.layout.downloadthumbnail, 300, 300, new ArrayList<File>());
		filesGrid = (GridView) findViewById(R.id.gridview);
		filesGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		filesGrid.setVerticalScrollBarEnabled(false);
		filesGrid.setAdapter(filesAdapter);
		filesGrid.setOnItemClickListener(this);
		filesGrid.setOnItemLongClickListener(this);

		listView = (ListView)findViewById(R.id.list);
		listView.setAdapter(Session.getTransferListAdapter(this));
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);

		findViewById(R.id.cancelall).setOnClickListener(this);
		findViewById(R.id.clearfinished).setOnClickListener(this);

		TextView dir = (TextView) findViewById(R.id.dir);
		dir.setText(Session.externalDir.getPath());

		taskCount = (TextView)findViewById(R.id.taskcount);

		new RefreshTask().execute(new Void[0]);
	}

	@Override
	public void started(LoadImageJob job) 
	{

	}

	@Override
	public void finished(LoadImageJob job) 
	{
		// Sets the bitmap only if the view's tag still holds this job's URL, so a view recycled
		// for another file keeps its own image.
		if (job.getUrl().equals(job.getImageView().getTag()))
			handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));	
	}

	@Override
	public void failed(LoadImageJob job) 
	{

	}

	@Override
	public void run() 
	{
		try
		{
			TransferListAdapter tla = (TransferListAdapter) listView.getAdapter();
			// The count line takes the number of saved files and then the number of tasks.
			taskCount.setText(getString(R.string.tasks, filesAdapter.getCount(), tla.getCount()));
			for (int i = 0; i < tla.getCount(); i++)
			{
				SaveFileTask task = tla.getItem(i);
				task.refresh();
				tla.updateView(task);
			}
		}
		catch(Exception e)
		{
			// An error is only logged; the loop still reschedules below.
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		// Rescheduling at the end keeps the loop alive until onPause removes it.
		handler.postDelayed(this, 1000);
	}

	@Override
	protected void onPause()
	{
		// Without this the loop would keep posting after the activity leaves the screen.
		handler.removeCallbacks(this);
		TransferListAdapter tla = (TransferListAdapter) listView.getAdapter();	
		// With no ListView, updateView stops touching these rows until onResume attaches it again.
		if (tla != null)			
			tla.setListView(null);
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		handler.post(this);
		TransferListAdapter tla = (TransferListAdapter) listView.getAdapter();	
		if (tla != null)			
			tla.setListView(listView);
		super.onResume();
	}

	@Override
	public void delete(Object object)
	{
		if (object instanceof File)
		{
			try
			{
				File file = (File) object;
				// The result of delete is ignored, so the file leaves the grid and the count even
				// if removal from storage fails.
				file.delete();
				filesAdapter.remove(file);
				taskCount.setText(getString(R.string.tasks, filesAdapter.getCount(), listView.getAdapter().getCount()));
			}
			catch(Exception e)
			{
				Log.e(getClass().getSimpleName(), "deleteb", e);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		File file = filesAdapter.getItem(position);
		if (file != null)
			askDelete(R.string.confirmdelete, file);
		// Returning true consumes the long press so the item click does not also open the file.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
			// The list and the grid share this listener, so the parent decides whether a task or a
			// saved file was tapped.
			if (parent == listView)
			{
				SaveFileTask task = Session.getTransferListAdapter(this).getItem(position);
				// Only tasks whose background work has ended can open their file; taps on others
				// do nothing.
				if (task.getStatus() == AsyncTask.Status.FINISHED)
				{
					File file = task.getFile();
					if (file != null)
					{
						Intent i = new Intent();
						i.setAction(android.content.Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(task.getFile());
						MimeTypeMap mime = MimeTypeMap.getSingleton();
						// The type comes from the lowercased extension, for example "PHOTO.JPG"
						// gives "jpg"; an unknown extension yields no type.
						String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase()));
						i.setDataAndType(uri, type);
						startActivity(i);
					}
				}
			}
			else
			{
				File file = filesAdapter.getItem(position);
				Intent i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase()));
				i.setDataAndType(uri, type);
				startActivity(i);
			}
		}
		catch(Exception e)
		{
			// Failures, such as no app able to view the file, are shown to the user.
			showErrorMessage(this, e.getLocalizedMessage());
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{ 
		if (v == listView)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			SaveFileTask task = Session.getTransferListAdapter(this).getItem(info.position);
			// Successful downloads get no menu items, so only unfinished ones can be cancelled
			// here.
			if (task.getDownloadStatus() != DownloadManager.STATUS_SUCCESSFUL)
			{
				MobilePhoto photo = task.getMobilePhoto();
				menu.setHeaderTitle(photo.getOriginalUrl());
				menu.add(0, R.string.cancel, 0, getString(R.string.cancel));	
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean ret = true;
		try 
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			SaveFileTask task = Session.getTransferListAdapter(this).getItem(info.position);
			switch (item.getItemId()) 
			{
			case R.string.cancel:
				task.cancel(true);
				// A succeeded download stays in DownloadManager, so its saved file is not removed
				// with the row.
				if (task.getDownloadStatus() != DownloadManager.STATUS_SUCCESSFUL) ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).remove(task.getId());
				((TransferListAdapter) listView.getAdapter()).remove(task);
				break;
			default:
				ret =  super.onContextItemSelected(item);
				break;
			}
		} 
		catch (Exception e) 
		{
			ret = false;
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return ret;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.transfers_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId()) 
		{
		case R.id.refresh:
			new RefreshTask().execute(new Void[0]);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break; 
		}
		return ret;
	}

	public void clearFinished()
	{
		try
		{
			TransferListAdapter tla = (TransferListAdapter) listView.getAdapter();
			ArrayList<SaveFileTask> removes = new ArrayList<SaveFileTask>();
			// Matches are collected first because removing while indexing would shift later
			// positions and skip tasks.
			int stop = tla.getCount();
			for (int i = 0; i < stop; i++)
			{
				SaveFileTask task = tla.getItem(i);
				if (task.getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL || task.getDownloadStatus() == DownloadManager.STATUS_FAILED)
					removes.add(task);
			}
			for (SaveFileTask task: removes)
				tla.remove(task);
		}	
		catch(Exception e)
		{
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}

	public void cancelAll()
	{
		try
		{
			// Unlike the context-menu cancel, tasks stay in the list; clearFinished removes them
			// later if they end as failed.
			int stop = Session.getTransferListAdapter(this).getCount();
			for (int i = 0; i < stop; i++)
			{
				SaveFileTask task = Session.getTransferListAdapter(this).getItem(i);
				task.cancel(true); // a task done queueing gets no onCancelled: take its download off the DownloadManager here
				if (task.getDownloadStatus() != DownloadManager.STATUS_SUCCESSFUL) ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).remove(task.getId());
			}
		}	
		catch(Exception e)
		{
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}	

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.cancelall)
			cancelAll();
		else if (v.getId() == R.id.clearfinished)
			clearFinished();
	}

	class RefreshTask extends AsyncTask<Void, Void, ArrayList<File>>  implements Comparator<File>
	{

		@Override
		public int compare(File object1, File object2) 
		{
			// Newest first: with times 2000 and 1000, the file modified at 2000 sorts ahead.
			return Double.compare(object2.lastModified(), object1.lastModified());
		}

		@Override
		protected ArrayList<File> doInBackground(Void... params) 
		{
			ArrayList<File> ret = new ArrayList<File>();
			// Looks only one level deep: top-level files and the plain files inside each
			// subdirectory; deeper subdirectories are skipped.
			if (Session.externalDir.exists())
			{
				File[] list = Session.externalDir.listFiles();
				if (list != null)
				{
					for (File file: list)
					{
						if (file.isDirectory())
						{
							File[] files = file.listFiles();
							if (files != null)
							{
								for (File child: files)
									if (child.isFile())
										ret.add(child);
							}
						}
						else			
							ret.add(file);
					}
				}
			}
			Collections.sort(ret, this);
			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<File> result) 
		{
			// Clearing again here keeps two overlapping refreshes, from onCreate and the menu,
			// from listing files twice.
			filesAdapter.clear();
			for (File file: result)
			{
				// Zero-length files are left out of the grid.
				if (file.length() > 0)
					filesAdapter.add(file);
			}
		}

		@Override
		protected void onPreExecute()
		{
			// Empties the grid as soon as a scan starts, so old entries are not shown while it
			// runs.
			filesAdapter.clear();
		}
	}
}
