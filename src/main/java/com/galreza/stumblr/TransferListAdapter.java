/*
 * Shows each SaveFileTask as a row with thumbnail, progress bar, source URL and a size-and-status
 * line, and starts new downloads by creating, adding and executing a task. Rows are built by
 * getView and filled by syncView, which also tags each row with its task. updateView uses that tag
 * to repaint a single visible row in place, but only after a ListView has been attached through
 * setListView.
 */
package com.galreza.stumblr;

import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.tasks.SaveFileTask;

import java.util.ArrayList;

public final class TransferListAdapter extends ArrayAdapter<SaveFileTask>
{
	/**
	 * Stays null until setListView is called, and updateView does nothing while it is null.
	 */
	private ListView listView = null;
	private LayoutInflater layoutInflator = null;

	public TransferListAdapter(Context context, int textViewResourceId, ArrayList<SaveFileTask> items)
	{
		super(context, textViewResourceId, items);
		layoutInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ListView getListView()
	{
		return listView;
	}

	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		View v = view;
		if (v == null) 
			v = layoutInflator.inflate(R.layout.downloadrow, null);
		SaveFileTask o = getItem(position);
		if (o != null) 
			syncView(o, v);
		return v;
	}

	public void updateView(SaveFileTask o)
	{
		// A position of -1 means the task is no longer in this adapter, so its row is left alone.
		if (listView != null && getPosition(o) != -1)
		{
			// Works only because syncView tags every row with its task; a recycled row is
			// retagged, so a task scrolled out of view finds no child.
			View child = listView.findViewWithTag(o);
			if (child != null)
			{
				syncView(o, child);
				child.invalidate();
			}
		}
	}	

	public void syncView(SaveFileTask o, View v)
	{
		v.setTag(o);
		MobilePhoto mobilePhoto = o.getMobilePhoto();

		// A negative byte count is clamped to 0 before the percentage and the size text use it.
		long bytesRead = Math.max(o.getBytesRead(), 0);
		long contentLength = o.getContentLength();
		int percent = 0;
		// An unknown or zero length leaves the bar at 0 and avoids dividing by zero; for example,
		// 512 of 2048 bytes gives 25.
		if (contentLength > 0)
			percent = (int) Math.round(  (bytesRead / (double) contentLength) * 100.0); 

		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		if (o.getThumbnail() != null)
		{
			icon.setImageDrawable(new AstrientBitmapDrawable(o.getThumbnail()));
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setImageBitmap(null);
			icon.setVisibility(View.GONE);
		}

		ProgressBar bar = (ProgressBar)v.findViewById(R.id.downloadProgress);
		bar.setProgress(percent);

		// The checks run in order: a full bar wins over any DownloadManager status, cancellation
		// is seen only when no status constant matches, and "waiting" is the fallback.
		int status = R.string.waiting;
		if (percent >= 100)
			status = R.string.finished;
		else if (o.getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL)
			status = R.string.finished;
		else if (o.getDownloadStatus() ==  DownloadManager.STATUS_PAUSED)
			status = R.string.paused;
		else if (o.getDownloadStatus() ==  DownloadManager.STATUS_PENDING)
			status = R.string.pending;
		else if (o.getDownloadStatus() == DownloadManager.STATUS_RUNNING)
			status = R.string.downloading;
		else if (o.getDownloadStatus() == DownloadManager.STATUS_FAILED)
			status = R.string.failed;
		else if (o.isCancelled())
			status = R.string.canceled;

		TextView itemName = (TextView) v.findViewById(R.id.titleLine);
		itemName.setText(mobilePhoto.getOriginalUrl());

	    TextView desc = (TextView)v.findViewById(R.id.progressDescription);
	    desc.setText(getContext().getString(R.string.progressDescriptionFormat, Strings.getSizeString(bytesRead), getContext().getString(status)));
	}

	public void download(Context context, String blogTitle, MobilePhoto mobilePhoto)
	{
		SaveFileTask task = new SaveFileTask(context, blogTitle, mobilePhoto);
		// The task is added before it runs, so its row exists when progress arrives.
		add(task);
		task.execute(new Void[] {null});
	}

	public void cancel(SaveFileTask task)
	{
		task.cancel(true);
	}
}
