/*
 * Shows one blog across a two-page pager: the left page holds the large avatar, description,
 * update time, URL and follow buttons, and the center page holds a photo grid, a grid of followed
 * blogs and a flipper that swaps to a comments grid. PhotosTask, FollowingTask and CommentsTask
 * report back through the addResults overloads, and each result is kept only when the task is the
 * one stored in the matching field, so stale or cancelled loads are dropped. Scrolling near the
 * end of the photo grid requests the next page, while thumbnails far from the visible rows are
 * recycled. Bookmark state is read and toggled through the BookmarkRecord DAO, with writes done on
 * a background executor and the label refreshed via the handler. onStop releases thumbnail bitmaps
 * except the ones for the photo or blog the user just opened.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.CommentTask;
import com.galreza.stumblr.tasks.CommentsTask;
import com.galreza.stumblr.tasks.DeleteCommentTask;
import com.galreza.stumblr.tasks.FollowTask;
import com.galreza.stumblr.tasks.FollowingTask;
import com.galreza.stumblr.tasks.GetAvatarJob;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.PhotosTask;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.SimpleSetCallback;
import com.galreza.stumblr.util.AnalyticsUtils;
import com.galreza.stumblr.util.Days;
import com.galreza.stumblr.util.SetImage;
import com.galreza.stumblr.util.ViewAdapter;
import com.galreza.stumblr.view.util.AnimationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for the pager, the grids, the comment box and every button, so
 * the handlers below branch on the view id or on which adapter raised the event.
 */
public class ViewBlog extends BasicActivity implements TextView.OnEditorActionListener, TextWatcher, com.galreza.stumblr.tasks.Callback<LoadImageJob>, ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener {

	/**
	 * Blog being shown, parsed in onCreate from the JSON in the "blog" intent extra; every handler
	 * below reads its name, title, counts and avatar from it.
	 */
	private MobileBlog current;

	/**
	 * Holds the left page at index 0 and the center page at index 1, which is what onPageSelected
	 * relies on when it checks for page 0.
	 */
	private ViewAdapter pagerAdapter;
	private ViewPager pager;
	private View left;
	private View center;
	private PhotosGridAdapter adapter = null;
	private FollowingAdapter fadapter = null;
	private GridView photosGrid;
	private GridView fGridview;
	private PhotosTask currentTask = null;
	private FollowingTask fcurrentTask = null;
	private GetAvatarJob ajob;
	/**
	 * Index of the last photo page requested; onScroll pre-increments it for each further page.
	 */
	private int pageNumber = 0;
	/**
	 * Photos per page, also the unit of the recycle window in onScroll, where two pages means 20
	 * items.
	 */
	private int pageSize = 10;

	/**
	 * Created with the activity on the UI thread, so runnables posted here from background jobs
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();

	private ArrayList<MobilePhoto> items;

	/**
	 * Guards the one-time filling of the left page the first time the user swipes to it.
	 */
	private boolean firstTime = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.viewblog);

		String blogJson = getIntent().getStringExtra("blog");

		try {
			current = new MobileBlog(JTumblr.instance.parseString(blogJson, Blog.class));
		} catch (Exception e) {
			Log.e(getClass().getName(), "viewb", e);
			showMessage(e.getMessage());
		}

		LayoutInflater layoutInflator = getLayoutInflater();

		left = layoutInflator.inflate(R.layout.viewblog_left, null);
		center = layoutInflator.inflate(R.layout.viewblog_center, null);
		pagerAdapter = new ViewAdapter();
		pagerAdapter.add(left);
		pagerAdapter.add(center);

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		// Starts on the center page so the photo grid shows first; the left page is filled lazily
		// in onPageSelected.
		pager.setCurrentItem(1);
		pager.setOnPageChangeListener(this);

		photosGrid = (GridView) center.findViewById(R.id.gridview);
		photosGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		photosGrid.setVerticalScrollBarEnabled(false);
		photosGrid.setOnScrollListener(this);

		if (adapter == null) {

			// The same list backs the adapter, so photos added through the adapter in addResults
			// land here.
			items = new ArrayList<MobilePhoto>();
			adapter = new PhotosGridAdapter(this, new SimpleSetCallback(handler), R.layout.blogthumbnail2, items);
			photosGrid.setAdapter(adapter);
			photosGrid.setOnItemClickListener(this);
			photosGrid.setOnItemLongClickListener(this);
		}

		fGridview = (GridView) center.findViewById(R.id.followers);
		fGridview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		fGridview.setVerticalScrollBarEnabled(false);
		fGridview.setHorizontalScrollBarEnabled(false);
		if (fadapter == null) {
			fadapter = new FollowingAdapter(this, R.layout.followerthumbnail2, new ArrayList<MobileBlog>());
			fGridview.setAdapter(fadapter);
			fGridview.setOnItemClickListener(this);
		}

		TextView textView = (TextView) center.findViewById(R.id.title);
		textView.setText(Strings.ifNull(current.getTitle(), current.getName()));
		textView.setOnClickListener(this);

		TextView descriptionView = (TextView) center.findViewById(R.id.description);
		descriptionView.setText(current.getName());
		descriptionView.setOnClickListener(this);

		ImageView imageView = (ImageView) center.findViewById(R.id.avatar);
		imageView.setOnClickListener(this);

		try {
			// A cached small avatar is shown on both the small and the large avatar views; on a
			// miss a GetAvatarJob is queued unless the blog reports one is already queued.
			Bitmap b = (Bitmap) CacheHelper.THUMBNAILS.get(current.getSmallAvatarUrl());

			if (b != null && !b.isRecycled()) {
				AstrientBitmapDrawable bmd = new AstrientBitmapDrawable(b);
				ImageView avatarView = (ImageView) center.findViewById(R.id.avatar);
				avatarView.setVisibility(View.VISIBLE);
				avatarView.setImageDrawable(bmd);
				ImageView largeAvatarView = (ImageView) left.findViewById(R.id.largeavatar);
				largeAvatarView.setVisibility(View.VISIBLE);
				largeAvatarView.setImageDrawable(bmd);
			} else {
				if (!current.isAlreadyQueued()) {
					ajob = new GetAvatarJob(this, imageView, current, handler);
					Session.thumbnailFetcher.execute(ajob);
				}
			}
		} catch (Exception e) {
			// Any exception while reading the cache falls back to queuing the avatar job without
			// the already-queued check.
			GetAvatarJob job = new GetAvatarJob(this, imageView, current, handler);
			Session.thumbnailFetcher.execute(job);
		}

		Runnable r = new Runnable() {

			@Override
			public void run() {
				updateBookmark();

			}
		};
		// The bookmark lookup is posted rather than called, so it runs on a later pass of the UI
		// thread's message loop after onCreate returns.
		handler.post(r);

		pageNumber = 0;
		// First photo load is page 0, which makes addResults clear the grid and fill in the header
		// and counts.
		currentTask = new PhotosTask(this, current, pageNumber, pageSize);
		currentTask.execute((Void) null);

		// Followed blogs are loaded once, 25 from offset 0; nothing pages this list further.
		fcurrentTask = new FollowingTask(this, current, 0, 25);
		fcurrentTask.execute((Void) null);

		left.findViewById(R.id.follow).setOnClickListener(this);
		left.findViewById(R.id.unfollow).setOnClickListener(this);

		center.findViewById(R.id.tags).setOnClickListener(this);

		center.findViewById(R.id.bookmark).setOnClickListener(this);

		flipper = (ViewFlipper) center.findViewById(R.id.flipper);

		commentBox = (EditText) center.findViewById(R.id.comment);
		commentBox.addTextChangedListener(this);
		commentBox.setOnEditorActionListener(this);
		// Commenting is only possible when logged in; otherwise the box stays disabled.
		if (Session.loggedIn(this)) {
			commentBox.setEnabled(true);
			commentBox.setHint(R.string.saysomething);
		} else {
			commentBox.setEnabled(false);
		}

        AnalyticsUtils.getInstance(this).trackEvent("Blogs", "View", current.getName(), 1);
	}

	@Override
	public void started(LoadImageJob item) {

	}

	@Override
	public void finished(LoadImageJob job) {
		if (job.tagsMatch()) {
			// The bitmap is set through the handler, so the view is touched on the UI thread, and
			// only when the job's tagsMatch check passes.
			handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
		}
	}

	@Override
	public void failed(LoadImageJob item) {

	}

	@Override
	public void dataChanged(Object value) {
		// Only the followed-blogs grid is refreshed here.
		fadapter.notifyDataSetChanged();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int page) {
		// Page 0 is the left page; its text fields are filled once, while the full-size avatar
		// request is guarded separately by the view tag.
		if (page == 0) {
			ImageView imageView = (ImageView) left.findViewById(R.id.largeavatar);
			if (firstTime) {
				firstTime = false;
				imageView.setOnLongClickListener(this);

				if (!Strings.isNull(current.getDescription())) {
					TextView textView = (TextView) left.findViewById(R.id.description);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					// The description is HTML and its links are made clickable by the link
					// movement method.
					textView.setText(Html.fromHtml(current.getDescription()));
				}

				if (current.getUpdated() > 0) {
					TextView textView = (TextView) left.findViewById(R.id.timestamp);
					// The updated value is in seconds and is scaled to milliseconds, e.g.
					// 1,400,000,000 becomes 1,400,000,000,000.
					textView.setText(Days.getDaysString(getResources(), current.getUpdated() * 1000, Locale.getDefault()));
				}

				try {
					TextView textView = (TextView) left.findViewById(R.id.url);
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					textView.setText(Html.fromHtml(current.getUrl()));
					Linkify.addLinks(textView, Linkify.ALL);
				} catch (Exception e) {
				}
			}

			// Tagging the large avatar view "done" makes the full-size avatar fetch happen once,
			// however often the user swipes back to this page.
			if (!"done".equals(imageView.getTag())) {
				imageView.setTag("done");
				GetAvatarJob job = new GetAvatarJob(this, imageView, current, handler);
				job.setFullsize(true);
				Session.thumbnailFetcher.execute(job);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example with pageSize 10: first 24, visible 6, total 30 gives last 30, which reaches the
		// end, so a further page may be requested.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		if ((lastVisibleItem) >= totalItemCount) {
			// at the end
			if (totalItemCount >= pageSize) {
				if (current.getPosts() > totalItemCount) {
					// A new request starts only when no photo task is running, so scrolling at the
					// end does not fire duplicate page loads.
					if ((currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED)) {
						currentTask = new PhotosTask(this, current, ++pageNumber, pageSize);
						currentTask.execute((Void) null);
					}
				}
			}
		} else {
			// Above the view, thumbnails between two pages and one page before the first visible
			// item are released; e.g. first 35 releases items 15 to 24, keeping one page above
			// loaded.
			if (firstVisibleItem >= (pageSize * 2)) {
				try {
					for (int i = (firstVisibleItem - (pageSize * 2)); i < (firstVisibleItem - pageSize); i++) {
						MobilePhoto mobilePhoto = adapter.getItem(i);
						Bitmap b = mobilePhoto.getThumbnail();
						if (b != null) {
							// The thumbnail reference and the queued flag are cleared before
							// recycling, so the item reads as not loaded and its image can be
							// fetched again if it scrolls back.
							mobilePhoto.setThumbnail(null);
							mobilePhoto.setAlreadyQueued(false);
							b.recycle();
						}
					}
				} catch (Exception e) {
					Log.e("viewblog", "roll", e);
				}
			}

			// Below the view, items more than two pages past the last visible one are released;
			// e.g. first 0, visible 6, total 40 gives 26 < 40, releasing items 26 to 39.
			if ((firstVisibleItem + visibleItemCount + (pageSize * 2)) < (totalItemCount)) {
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
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	@Override
	public boolean onLongClick(View view) {
		// Long-pressing the large avatar queues a download of the full avatar URL, wrapped as a
		// photo's original size with the blog thumbnail as preview and the blog title as name.
		if (view.getId() == R.id.largeavatar) {
			Photo.AltSize originalSize = new Photo.AltSize();
			originalSize.setUrl(current.getAvatarUrl());
			Photo photo = new Photo();
			photo.setOriginal_size(originalSize);
			MobilePhoto mobilePhoto = new MobilePhoto(photo);
			mobilePhoto.setThumbnail(current.getThumbnail());
			Session.getTransferListAdapter(getApplicationContext()).download(getApplicationContext(), current.getTitle(), mobilePhoto);
			return true;
		}

		if (view.getId() == R.id.title) {
			// pageNumber is reset then pre-incremented, so this requests page 1, not 0, and
			// addResults appends rather than clearing the grid.
			current.setPageNumber(0);
			pageNumber = 0;
			currentTask = new PhotosTask(this, current, ++pageNumber, pageSize);
			currentTask.execute((Void) null);
		}

		return false;
	}

	/**
	 * Runs on the UI thread; adds the host suffix when missing and labels the button by whether a
	 * bookmark record with that name exists.
	 */
	private void updateBookmark() {
		TextView bookmark = (TextView) center.findViewById(R.id.bookmark);
		SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(this);
		String name = current.getName();
		if (!name.endsWith(".tumblr.com"))
			name += ".tumblr.com";
		BookmarkRecord record = dao.get("name", "\"" + name + "\"");
		if (record == null) {
			bookmark.setText(R.string.bookmark);
		} else {
			bookmark.setText(R.string.bookmarked);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long-pressed comment is deleted only when its object id equals the logged-in user's
		// name plus the host suffix; it leaves the grid at once, without waiting for the task.
		if (parent.getAdapter() == commentsAdapter) {
			ObjectCommentRecord record = commentsAdapter.getItem(position);
			User user = Session.getUser(this);
			if (user != null && (user.getName() + ".tumblr.com").equals(record.getObjectId())) {
				DeleteCommentTask task = new DeleteCommentTask(this, record);
				task.execute();
				commentsAdapter.remove(record);
			}
		} else {
			MobilePhoto item = adapter.getItem(position);
			if (item != null) {
				if (Session.loggedIn(this)) {
					// The action comes from the "browse.longclick" setting, default "save"; any
					// value not matched below, and any logged-out user, gets a download instead.
					String longClickMode = Session.getSettings(this).getString("browse.longclick", "save");
					if ("like".equalsIgnoreCase(longClickMode)) {
						LikeTask task = new LikeTask(this, item);
						task.execute((Void) null);
					} else if ("reblog".equalsIgnoreCase(longClickMode)) {
						// Opens the reblog screen with the post id as a string and its reblog key;
						// photos without a post are ignored.
						Post post = item.getPost();
						if (post != null) {
							final Intent intent = new Intent(this, Reblog.class);
							intent.putExtra("id", String.valueOf(post.getId()));
							intent.putExtra("reblogkey", post.getReblog_key());
							startActivity(intent);
						}
					} else if ("quickreblog".equalsIgnoreCase(longClickMode)) {
						Post post = item.getPost();
						if (post != null) {
							// Quick reblog and quick queue differ only in the final flag passed to
							// ReblogTask.
							ReblogTask task = new ReblogTask(this, String.valueOf(post.getId()), post.getReblog_key(), null, false);
							task.setFinish(false);
							task.execute((Void) null);
						}
					} else if ("quickqueue".equalsIgnoreCase(longClickMode)) {
						Post post = item.getPost();
						if (post != null) {
							ReblogTask task = new ReblogTask(this, String.valueOf(post.getId()), post.getReblog_key(), null, true);
							task.setFinish(false);
							task.execute((Void) null);
						}
					} else if ("remix".equalsIgnoreCase(longClickMode)) {
						PrepareRemixTask task = new PrepareRemixTask(this, item);
						task.execute();
					} else {
						Session.getTransferListAdapter(this).download(this, current.getTitle(), item);
					}
				} else {
					Session.getTransferListAdapter(this).download(this, current.getTitle(), item);
				}
			}
		}
		// Always consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() == commentsAdapter) {
			// Opens the commenter's blog from the comment's name alone, used as both name and
			// title.
			ObjectCommentRecord record = commentsAdapter.getItem(position);
			Blog blog = new Blog();
			blog.setName(record.getName());
			blog.setTitle(record.getName());
			MobileBlog mobileBlog = new MobileBlog(blog);
			BasicActivity.showBlog(this, current, mobileBlog, false, true);
		} else if (parent.getAdapter() == fadapter) {
			final MobileBlog blog = fadapter.getItem(position);
			// Remembered so cleanUp in onStop keeps this blog's thumbnail for the screen being
			// opened.
			pickedBlog = blog;
			if (blog.getTitle() == null) {
				// A followed blog without a title is fetched in full on a new thread before
				// opening, carrying over the thumbnail it already had.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						try {
							Bitmap thumbnail = blog.getThumbnail();
							MobileBlog nblog = new MobileBlog(JTumblr.instance.getBlog(blog.getName()));
							nblog.setThumbnail(thumbnail);
							BasicActivity.showBlog(ViewBlog.this, current, nblog, false, true);
						} catch (Exception e) {
							Log.e(getClass().getName(), e.getMessage(), e);
						}
					}
				};
				new Thread(r).start();
			} else {
				BasicActivity.showBlog(this, current, blog, false, true);
			}
		} else {
			MobilePhoto selectedPhoto = adapter.getItem(position);
			if (selectedPhoto != null) {
				// Remembered so cleanUp in onStop does not recycle this photo's thumbnail.
				pickedPhoto = selectedPhoto;
				if (selectedPhoto != null) {
					Bitmap b = selectedPhoto.getThumbnail();
					// With no thumbnail on the item, the bitmap is taken from the grid cell's icon
					// drawable, cast to BitmapDrawable.
					if (b == null) {
						ImageView imageView = (ImageView) view.findViewById(R.id.icon);
						BitmapDrawable d = (BitmapDrawable) imageView.getDrawable();
						b = d.getBitmap();
					}
					if (b != null) {
						// The bitmap is stored in the shared thumbnail cache under the photo's
						// thumbnail URL.
						CacheHelper.THUMBNAILS.put(selectedPhoto.getThumbnailUrl(), b);
					}

					Bundle args = new Bundle();
					args.putString("blogname", current.getLongName());

					// Passes the adapter with the current paging state and the blog's long name so
					// the preview works within this blog's photo stream.
					showPreview(adapter, position, pageNumber, pageSize, MODE_USER_STREAM, args);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Title and bookmark clicks toggle the bookmark; the DAO work runs on
		// Session.photoThumbnailFetcher, off the UI thread, and the label refresh is posted back
		// through the handler.
		if (view.getId() == R.id.title || view.getId() == R.id.bookmark) {
			// toggle the bookmark for this blog
			if (current != null) {
				Runnable r = new Runnable() {

					@Override
					public void run() {
						try {
							String key = current.getName();
							SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(ViewBlog.this);
							BookmarkRecord record = dao.get("name", "\"" + key + "\"");
							// Lookup tries the raw name, then the name with the host suffix; a new
							// record uses the last key tried, so "myblog" with no match is saved
							// as "myblog" plus the suffix.
							if (record == null && !key.endsWith(".tumblr.com")) {
								key = key + ".tumblr.com";
								record = dao.get("name", "\"" + key + "\"");
							}
							if (record == null) {
								BookmarkRecord record1 = new BookmarkRecord();
								record1.setName(key);
								record1.setTitle(Strings.ifNull(current.getTitle(), key));
								record1.setModified(System.currentTimeMillis());
								record1.setCreated(System.currentTimeMillis());
								dao.save(record1);
                                AnalyticsUtils.getInstance(ViewBlog.this).trackEvent("Blogs", "Bookmark", current.getTitle(), 1);
							} else {
								dao.delete(record.getLuid());
							}
							Runnable r = new Runnable() {
								@Override
								public void run() {
									updateBookmark();
								}
							};
							handler.post(r);
						} catch (Exception e) {
							Log.e("b", "u", e);
						}
					}
				};
				Session.photoThumbnailFetcher.execute(r);
			}
		} else if (view.getId() == R.id.avatar) {
			// Reloads from page 0, which makes addResults clear the grid and redraw the header.
			pageNumber = 0;
			currentTask = new PhotosTask(this, current, pageNumber, pageSize);
			currentTask.execute((Void) null);
		} else if (view.getId() == R.id.follow) {
			// Follow and unfollow both act on the blog name, differing only in the boolean.
			FollowTask task = new FollowTask(this, current.getName(), true);
			task.execute();
		} else if (view.getId() == R.id.unfollow) {
			FollowTask task = new FollowTask(this, current.getName(), false);
			task.execute();
		} else if (view.getId() == R.id.tags) {
			// The comments grid and its first load of 24 comments happen on the first tags click
			// only; every click flips between photos and comments.
			if (commentsAdapter == null) {
				int albumsWidth = 96;
				int albumsHeight = 96;
				commentsAdapter = new CommentsAdapter(this, this, R.layout.tagthumbnail, albumsWidth, albumsHeight, new ArrayList<ObjectCommentRecord>());
				GridView listView = (GridView) center.findViewById(R.id.comments);
				listView.setAdapter(commentsAdapter);
				listView.setOnItemClickListener(this);
				listView.setOnItemLongClickListener(this);
				commentsTask = new CommentsTask(this, current, 0, 24);
				commentsTask.execute((Void) null);
			}
			AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
	}

	public void addResults(PhotosTask task, List<MobilePhoto> photos) {
		// Results from a task that is no longer currentTask, or null lists, are dropped.
		if (task != currentTask || photos == null)
			return;

		// Page 0 starts a fresh listing: the grid is cleared and scrolled to top, and the title,
		// post and like counts and follow buttons are refreshed.
		if (task.getPageNumber() == 0) {
			adapter.clear();
			photosGrid.smoothScrollToPosition(0);

			TextView textView = (TextView) center.findViewById(R.id.title);
			textView.setText(Strings.ifNull(current.getTitle(), current.getName()));

			TextView postsLikesView = (TextView) left.findViewById(R.id.postslikes);
			Object[] args = { Session.numberFormat.format(current.getPosts()), Session.numberFormat.format(current.getLikes()) };
			postsLikesView.setText(getString(R.string.postslikes, args));

			// Follow and unfollow buttons are shown only for a logged-in user.
			if (Session.loggedIn(this)) {
				left.findViewById(R.id.follow).setVisibility(View.VISIBLE);
				left.findViewById(R.id.unfollow).setVisibility(View.VISIBLE);
			} else {
				left.findViewById(R.id.follow).setVisibility(View.GONE);
				left.findViewById(R.id.unfollow).setVisibility(View.GONE);
			}
		}

		for (MobilePhoto photo : photos) {
			adapter.add(photo);
		}
	}

	public void addResults(FollowingTask task, List<MobileBlog> items) {
		if (task != fcurrentTask)
			return;
		// The grid is cleared before the empty check, so an empty or null result leaves it empty;
		// it is made visible only when there are blogs to show.
		fadapter.clear();
		if (items == null || items.isEmpty())
			return;
		findViewById(R.id.followers).setVisibility(View.VISIBLE);
		for (MobileBlog blog : items) {
			fadapter.add(blog);
		}
	}

	/**
	 * Latest comments load; addResults for comments ignores any other task.
	 */
	private CommentsTask commentsTask;

	/**
	 * Switches the center page between the photo grid and the comments grid.
	 */
	private ViewFlipper flipper;

	private EditText commentBox;

	/**
	 * Stays null until the tags button is first clicked.
	 */
	private CommentsAdapter commentsAdapter;

	private MobilePhoto pickedPhoto;

	public void addResults(CommentsTask task, ArrayList<ObjectCommentRecord> items) {
		// Comments replace the grid's contents rather than being appended.
		if (task != commentsTask || items == null)
			return;
		commentsAdapter.clear();
		for (ObjectCommentRecord item : items) {
			commentsAdapter.add(item);
		}
	}

	private MobileBlog pickedBlog;

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A null event, as from an IME action, or the Enter key submits; the comment is trimmed
		// and blank text is ignored, but the keyboard is hidden either way.
		if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			String comment = commentBox.getText().toString();
			if (comment != null) {
				comment = comment.trim();
				if (!Strings.isNull(comment)) {
					User user = Session.getUser(this);

					ObjectCommentRecord record = new ObjectCommentRecord();
					record.setComment(comment);
					// The email address field carries the default locale's country code, not an
					// address.
					record.setEmailAddress(Locale.getDefault().getCountry());
					record.setName(user.getName());
					record.setImageURL(user.getAvatarUrl());
					// The comment's object id is this blog's name, the value onItemLongClick
					// compares against when allowing deletion.
					record.setObjectId(current.getName());
					record.setObjectType("tag");

					commentBox.setText(null);

					// The comment is shown at the top at once, before CommentTask sends it.
					commentsAdapter.insert(record, 0);

					CommentTask task = new CommentTask(this, record);
					task.execute();
				}
			}
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(commentBox.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Returning false leaves the default editor action handling in place.
		return false;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Nulling the task fields makes addResults drop results from loads still in flight; bitmaps
	 * are gathered and their references cleared first, then recycled, except those for the photo
	 * or blog just opened.
	 */
	private void cleanUp() {
		try {
			currentTask = null;
			fcurrentTask = null;
			List<Bitmap> bms = new ArrayList<Bitmap>();
			int stop = adapter.getCount();
			for (int i = 0; i < stop; i++) {
				MobilePhoto mp = adapter.getItem(i);
				if (mp != pickedPhoto) {
					Bitmap bm = mp.getThumbnail();
					if (bm != null) {
						bms.add(bm);
						mp.setThumbnail(null);
					}
				}
			}

			stop = fadapter.getCount();
			for (int i = 0; i < stop; i++) {
				MobileBlog blog = fadapter.getItem(i);
				if (blog != pickedBlog) {
					Bitmap bm = blog.getThumbnail();
					if (bm != null) {
						bms.add(bm);
						blog.setThumbnail(null);
					}
				}
			}

			for (Bitmap b : bms) {
				b.recycle();
			}
		} catch (Exception e) {
			Log.e("viewblog", "cleanUp", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds both grids to items whose thumbnails cleanUp may have cleared during the
		// previous onStop.
		adapter.notifyDataSetChanged();
		fadapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		// Thumbnails are released before the superclass stop handling runs.
		cleanUp();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
