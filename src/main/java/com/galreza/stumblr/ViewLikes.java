/*
 * Shows the user's liked photos in a grid that grows one page of pageSize items at a time.
 * onCreate starts a LikesTask for page 0, and each click on the "more" view starts a task for the
 * next page. Each task hands its photos to addResults, which keeps only the results of currentTask
 * and appends them to items, the list behind the adapter. While the grid scrolls, thumbnails far
 * from the visible window are released. A tap opens a preview, and a long click runs the action
 * chosen in the settings.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.LikesTask;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.SimpleSetCallback;

import java.util.ArrayList;
import java.util.List;

public class ViewLikes extends BasicActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		View.OnLongClickListener, View.OnClickListener {
	private PhotosGridAdapter adapter = null;
	private ArrayList<MobilePhoto> items;
	private GridView photosGrid;
	private LikesTask currentTask = null;
	private int pageNumber = 0;
	/**
	 * Also sets the width of the release bands in onScroll and the page count shown in the title.
	 */
	private int pageSize = 6;
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.viewlikes);

		photosGrid = (GridView) findViewById(R.id.gridview);
		photosGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		photosGrid.setVerticalScrollBarEnabled(false);
		photosGrid.setOnScrollListener(this);
		// The grid, its adapter and the listeners are set up only when no adapter exists yet.
		if (adapter == null) {
			items = new ArrayList<MobilePhoto>();
			adapter = new PhotosGridAdapter(this, new SimpleSetCallback(
					new Handler()), R.layout.likesthumbnail, items);
			adapter.setLarge(true);
			photosGrid.setAdapter(adapter);
			photosGrid.setOnItemClickListener(this);
			photosGrid.setOnItemLongClickListener(this);
		}
		// Loading always restarts at page 0, so addResults clears the grid before adding the first
		// results.
		pageNumber = 0;
		currentTask = new LikesTask(this, pageNumber, pageSize);
		currentTask.execute(new Void[] { null });
		user = Session.getUser(this);
		findViewById(R.id.more).setOnClickListener(this);
	}

	@Override
	public void dataChanged(Object data) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		if (lastVisibleItem < totalItemCount) {
			// Frees a band of pageSize items that starts 2*pageSize before the first visible item.
			// For example, with pageSize 6 and firstVisibleItem 15, items 3 to 8 are freed.
			if (firstVisibleItem >= pageSize * 2) {
				try {
					for (int i = (firstVisibleItem - pageSize * 2); i < (firstVisibleItem - pageSize); i++) {
						MobilePhoto mobilePhoto = adapter.getItem(i);
						Bitmap b = mobilePhoto.getThumbnail();
						if (b != null) {
							// The thumbnail is detached and marked not queued before it is
							// recycled, so the photo no longer holds a recycled bitmap.
							mobilePhoto.setThumbnail(null);
							mobilePhoto.setAlreadyQueued(false);
							b.recycle();
						}
					}
				} catch (Exception e) {
					Log.e("viewblog", "roll", e);
				}
			}
			// Frees every item from 2*pageSize past the last visible one to the end. With 15
			// first, 9 visible and 40 in total, 36 < 40 holds, so items 36 to 39 are freed.
			if ((firstVisibleItem + visibleItemCount + (pageSize * 2)) < totalItemCount) {
				try {
					for (int i = (lastVisibleItem + pageSize * 2); i < totalItemCount; i++) {
						MobilePhoto mobilePhoto = adapter.getItem(i);
						Bitmap b = mobilePhoto.getThumbnail();
						if (b != null) {
							mobilePhoto.setThumbnail(null);
							mobilePhoto.setAlreadyQueued(false);
							b.recycle();
						}
					}
				} catch (Exception e) {
					Log.e("viewblog", "roll", e);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MobilePhoto item = adapter.getItem(position);
		if (item != null) {
			if (Session.loggedIn(this)) {
				// The mode comes from the "browse.longclick" setting and defaults to "save". Any
				// value not matched below, and any user who is not logged in, falls through to a
				// download into "Likes".
				String longClickMode = Session.getSettings(this).getString(
						"browse.longclick", "save");
				if ("like".equalsIgnoreCase(longClickMode)) {
					LikeTask task = new LikeTask(this, item);
					task.execute(new Void[] { null });
				} else if ("reblog".equalsIgnoreCase(longClickMode)) {
					Post post = item.getPost();
					if (post != null) {
						Intent intent = new Intent(this, Reblog.class);
						intent.putExtra("id", String.valueOf(post.getId()));
						intent.putExtra("reblogkey", post.getReblog_key());
						startActivity(intent);
					}
				} else if ("quickreblog".equalsIgnoreCase(longClickMode)) {
					Post post = item.getPost();
					if (post != null) {
						ReblogTask task = new ReblogTask(this,
								String.valueOf(post.getId()),
								post.getReblog_key(), null, false);
						task.setFinish(false);
						task.execute(new Void[] { null });
					}
				} else if ("quickqueue".equalsIgnoreCase(longClickMode)) {
					Post post = item.getPost();
					if (post != null) {
						ReblogTask task = new ReblogTask(this,
								String.valueOf(post.getId()),
								post.getReblog_key(), null, true);
						task.setFinish(false);
						task.execute(new Void[] { null });
					}
				} else if ("remix".equalsIgnoreCase(longClickMode)) {
					PrepareRemixTask task = new PrepareRemixTask(this, item);
					task.execute();
				} else {
					Session.getTransferListAdapter(this).download(this,
							"Likes", item);
				}
			} else {
				Session.getTransferListAdapter(this).download(this, "Likes",
						item);
			}
		}
		// Returning true consumes the long click, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobilePhoto item = adapter.getItem(position);
		if (item != null) {
			if (item != null) {
				Bitmap b = item.getThumbnail();
				// If onScroll has already released the thumbnail, the bitmap still shown in the
				// cell's icon is used instead.
				if (b == null) {
					ImageView imageView = (ImageView) view
							.findViewById(R.id.icon);
					BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
					b = d.getBitmap();
				}
				if (b != null) {
					// Caches the bitmap under its thumbnail URL before the preview opens.
					CacheHelper.THUMBNAILS.put(item.getThumbnailUrl(), b);
				}
				Bundle args = new Bundle();
				showPreview(adapter, position, pageNumber, pageSize, MODE_FAVORITES_STREAM, args);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.more) {
			// A new page is requested only while pages remain and no other LikesTask is still
			// running. For example, with 20 likes, pageSize 6 and pageNumber 2, 12 < 20, so page 3
			// is requested; then 18 + 6 >= 20 hides the button.
			if (pageNumber * pageSize < user.getLikes()) {
				if (currentTask == null
						|| currentTask.getStatus() == AsyncTask.Status.FINISHED) {
					currentTask = new LikesTask(this, ++pageNumber, pageSize);
					currentTask.execute(new Void[] { null });
				}
			}
			if ((pageNumber * pageSize) + pageSize >= user.getLikes()) {
				findViewById(R.id.more).setVisibility(View.GONE);
			} else {
				findViewById(R.id.more).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Receives a task's photos. Results from any task other than currentTask are dropped, as are
	 * null results, which change neither the button nor the title.
	 */
	public void addResults(LikesTask task, List<MobilePhoto> photos) {
		if (task != currentTask) {
			return;
		}
		if (photos != null) {
			if (task.getPageNumber() == 0) {
				adapter.clear();
				photosGrid.smoothScrollToPosition(0);
			}
			for (MobilePhoto photo : photos) {
				adapter.add(photo);
			}
		} else {
			return;
		}
		if ((pageNumber * pageSize) + pageSize >= user.getLikes()) {
			findViewById(R.id.more).setVisibility(View.GONE);
		} else {
			findViewById(R.id.more).setVisibility(View.VISIBLE);
		}
		// Shows the current page out of the total page count, rounded up. For example, pageNumber
		// 2 with 20 likes and pageSize 6 gives "(3/4)".
		getActionBar().setTitle(
				getString(R.string.likes) + " (" + (pageNumber + 1) + "/"
						+ (int) Math.ceil((double) user.getLikes() / pageSize)
						+ ")");
	}

	@Override
	protected void onDestroy() {
		// Clearing currentTask makes addResults ignore a task that finishes after this point.
		currentTask = null;
		try {
			List<Bitmap> bms = new ArrayList<Bitmap>();
			int stop = adapter.getCount();
			for (int i = 0; i < stop; i++) {
				MobilePhoto mp = adapter.getItem(i);
				Bitmap bm = mp.getThumbnail();
				if (bm != null) {
					bms.add(bm);
					mp.setThumbnail(null);
				}
			}
			// Bitmaps are recycled only after the adapter is cleared, so no remaining item still
			// refers to them.
			adapter.clear();
			for (Bitmap b : bms) {
				b.recycle();
			}
		} catch (Exception e) {
			Log.e("viewblog", "destroy", e);
		}
		super.onDestroy();
	}

}
