/*
 * Shows photos full screen in a swipe pager and lists related blogs for the current photo in a
 * bottom grid. The photo list, model, starts with the "photo" extra. It is replaced by
 * Session.lastModel when that is set, then by the state file when the activity is recreated, or by
 * the "photos" JSON extra on first launch. Selecting the last page starts a PhotoFetcher for the
 * next page, and finished appends its photos to model. Selecting any page runs a GifRTask, whose
 * blogs fill the bottom grid through addResults. onPause writes model to a state file named by
 * guid and releases the grid's bitmaps, and leaving with back deletes that file.
 */
package com.galreza.stumblr;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.lorverio.android.io.DeleteFile;
import com.lorverio.android.ui.TouchImageView;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.JTumblr;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.GifRTask;
import com.galreza.stumblr.tasks.PhotoFetcher;
import com.galreza.stumblr.view.util.AstrientViewPager;
import com.galreza.stumblr.view.util.ScrollChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class ViewPhoto extends BasicActivity implements AdapterView.OnItemClickListener,
		com.galreza.stumblr.tasks.Callback<PhotoFetcher>, ViewPager.OnPageChangeListener,
		View.OnClickListener, ScrollChecker {
	/**
	 * These values come from the launching intent and are passed unchanged to each PhotoFetcher.
	 */
	private Bundle args;
	private int position;
	private int pageNumber;
	private int pageSize;

	private ArrayList<MobilePhoto> model = new ArrayList<MobilePhoto>();
	private PreviewFragmentAdapter fragmentAdapter;

	private AstrientViewPager fragmentViewPager;

	private int mode;
	private MobilePhoto current;

	private String guid;

	/**
	 * One file per guid, so viewers with different guids do not overwrite each other's saved list.
	 */
	private File stateFile;

	/**
	 * The blog last tapped in the bottom grid. Its thumbnail is kept when other bitmaps are
	 * released.
	 */
	private MobileBlog pickedBlog;
	private GridView followers;
	private FollowingAdapter fadapter = null;
	private PhotoFetcher fetcher;
	private GifRTask gTask;
	private boolean showRebloggers=false;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.viewphotopager);
		Bundle extras = getIntent().getExtras();
		try {
			current = JTumblr.instance.parseString(extras.getString("photo"),
					MobilePhoto.class);
			model.add(current);
			// Session.lastModel is handed over once and then cleared, so a later viewer does not
			// pick it up again.
			if (Session.lastModel != null) {
				model = Session.lastModel;
				Session.lastModel = null;
			}
			position = extras.getInt("position");
			pageNumber = extras.getInt("pagenumber");
			pageSize = extras.getInt("pagesize");
			args = extras.getBundle("args");
			mode = extras.getInt("mode");
			guid = extras.getString("guid");

			File dir = new File(getFilesDir(), "state");
			dir.mkdirs();

			stateFile = new File(dir, guid + ".vpjson");
			// A saved state means the activity is being recreated. pageNumber comes from the
			// bundle (0 if missing), and model is reloaded from the file written in onPause, if
			// that file exists.
			if (savedInstanceState != null) {
				pageNumber = savedInstanceState.getInt("pagenumber", 0);
				if (stateFile.exists()) {
					ObjectMapper mapper = Session.getObjectMapper();
					TypeFactory typeFactory = mapper.getTypeFactory();
					model = (ArrayList<MobilePhoto>) JTumblr.instance
							.parseFile(
									stateFile,
									typeFactory.constructCollectionType(
											ArrayList.class, MobilePhoto.class));
				}
			} else {
				// On first launch an optional "photos" JSON array replaces model; without it,
				// model keeps what was set above.
				String json = extras.getString("photos");
				if (json != null) {
					ObjectMapper mapper = Session.getObjectMapper();
					TypeFactory typeFactory = mapper.getTypeFactory();
					model = mapper.readValue(json,
							typeFactory.constructCollectionType(
									ArrayList.class, MobilePhoto.class));
				}
			}
		} catch (Exception e) {
			// On any parse error the message is shown and setup goes on with whatever model holds
			// at that point.
			Log.e(getClass().getName(), "viewm", e);
			showMessage(e.getMessage());
		}
		fragmentViewPager = (AstrientViewPager) findViewById(R.id.fragmentpager);
		fragmentViewPager.setScrollChecker(this);
		boolean gifs=Session.getSettings(this).getBoolean("browse.gifsupport", true);
		fragmentAdapter = new PreviewFragmentAdapter(getSupportFragmentManager(), model,gifs);
		Handler handler = new Handler();
		Runnable SET_ADAPTER;
		// The adapter is set in a Runnable posted to the main-thread Handler, so this runs only
		// after onCreate returns.
		SET_ADAPTER = new Runnable() {

			@Override
			public void run() {
				try {
					fragmentViewPager.setAdapter(fragmentAdapter);
					fragmentViewPager.setOnPageChangeListener(ViewPhoto.this);
					// Jumps to the requested position only if it exists and the pager is still on
					// item 0. An IllegalStateException while setting the adapter closes the
					// activity.
					if (fragmentAdapter.getCount() > position) {
						if (fragmentViewPager.getCurrentItem() == 0) {
							fragmentViewPager.setCurrentItem(position);
						}
					}
				} catch (IllegalStateException e) {
					Log.e("ViewPhoto", "setadapter", e);
					finish();
				}
			}
		};
		handler.post(SET_ADAPTER);

		// followers
		showRebloggers=Session.getSettings(this).getBoolean("preview.showrebloggers", true);
		followers = (GridView) findViewById(R.id.bottombar);
		followers.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		followers.setVerticalScrollBarEnabled(false);
		if (fadapter == null) {
			fadapter = new FollowingAdapter(this, R.layout.followerthumbnail2,
					new ArrayList<MobileBlog>());
			followers.setAdapter(fadapter);
			followers.setOnItemClickListener(this);
		}
		if (showRebloggers&&current.getPost() != null) {
			gTask = new GifRTask(this, current);
			gTask.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The list is saved only when the activity is not finishing, so recreation can restore
			// it. The bitmaps are released either way.
			if (!isFinishing()) {
				JTumblr.instance.toFile(stateFile, model);
			}
		} catch (Exception e) {
			Log.e("userStream", "save", e);
		}
		cleanUp();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		try {
			// Only the page number goes into the bundle; the photo list is kept in stateFile
			// instead.
			bundle.putInt("pagenumber", pageNumber);
		} catch (Exception e) {
			Log.e("userStream", "save", e);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// In favorites mode the next page is fetched when exactly the last photo is selected. In
		// other modes the last page must be reached and model must hold at least pageSize photos.
		// For example, with pageSize 10 and 7 photos, nothing is fetched. Only one fetcher runs at
		// a time.
		if (mode == MODE_FAVORITES_STREAM) {
			if (page == model.size() - 1) {
				if (fetcher == null
						|| fetcher.getStatus() == AsyncTask.Status.FINISHED) {
					fetcher = new PhotoFetcher(this, this, mode, args,
							++pageNumber, pageSize);
					fetcher.execute(new Void[] { null });
				}
			}
		} else if (page >= (model.size() - 1) && model.size() >= pageSize) {
			if (fetcher == null
					|| fetcher.getStatus() == AsyncTask.Status.FINISHED) {
				fetcher = new PhotoFetcher(this, this, mode, args,
						++pageNumber, pageSize);
				fetcher.execute(new Void[] { null });
			}
		}
		MobilePhoto item=model.get(page);
		// followers
		if (showRebloggers&&item.getPost() != null) {
			// Replacing gTask makes addResults ignore results from the task for the previous page.
			gTask = new GifRTask(this, item);
			gTask.execute();
		}
	}

	@Override
	public void started(PhotoFetcher item) {
		setBackgroundActivity(true);
	}

	@Override
	public void finished(PhotoFetcher fetcher) {
		setBackgroundActivity(false);
		// A result from a fetcher that is no longer current is ignored, although the activity
		// indicator is still turned off above.
		if (fetcher == this.fetcher) {
			List<MobilePhoto> photos = fetcher.getPhotos();
			if (photos != null) {
				for (MobilePhoto photo : photos) {
					model.add(photo);
				}
				fragmentAdapter.notifyDataSetChanged();
			} else {
				return;
			}
		}
	}

	@Override
	public void failed(PhotoFetcher item) {
		setBackgroundActivity(false);
	}

	@Override
	public boolean shouldScroll(MotionEvent event) {
		// Decides whether the pager may handle a swipe. It returns false when the current page's
		// drawer is open or its image can move for this event, and true by default or on any
		// exception.
		boolean scroll = true;
		try {
			View view = fragmentViewPager.getFocusedChild();
			int stop = fragmentViewPager.getChildCount();
			// The current page is the child whose fragmentmain view is tagged with the pager's
			// current index. The focused child is used when no child matches.
			for (int i = 0; i < stop; i++) {
				View temp = fragmentViewPager.getChildAt(i);
				if (temp!=null) {
					temp=temp.findViewById(R.id.fragmentmain);

					if (temp!=null&&temp.getTag(R.id.handle).equals(
							fragmentViewPager.getCurrentItem())) {
						view=temp;
						break;
					} 
				}
			}
			if (view != null) {
				TouchImageView preview = (TouchImageView) view
						.findViewById(R.id.preview);
				SlidingDrawer drawer = (SlidingDrawer) view
						.findViewById(R.id.slidingDrawer1);
				if (drawer != null && drawer.isOpened()) {
					scroll = false;
				} else if (preview != null && preview.canMove(event)) {
					scroll = false;
				}
			}
		} catch (Exception e) {
			Log.e("viewblog", "roll", e);
		}
		return scroll;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter() == fadapter) {
			// Only clicks in the bottom grid open a blog. The blog is remembered so that cleanUp
			// keeps its thumbnail.
			pickedBlog = fadapter.getItem(position);
			BasicActivity.showBlog(this, null, pickedBlog, true, true);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			View view = fragmentViewPager.getFocusedChild();
			if (view == null) {
				Integer position = fragmentViewPager.getCurrentItem();
				int stop = fragmentViewPager.getChildCount();
				for (int i = 0; i < stop; i++) {
					View temp = fragmentViewPager.getChildAt(i).findViewById(
							R.id.fragmentmain);
					if (temp != null && position.equals(temp.getTag(R.id.handle))) {
						view=temp;
						break;
					} 
				}
			} else {
				view = view.findViewById(R.id.fragmentmain);
			}

			if (view != null) {
				SlidingDrawer drawer = (SlidingDrawer) view
						.findViewById(R.id.slidingDrawer1);
				// While the drawer is open, back first switches its info pager to page 1, then
				// closes the drawer; only a further back press leaves the viewer.
				if (drawer != null) {
					if (drawer.isOpened()) {
						ViewPager pager = (ViewPager) drawer
								.findViewById(R.id.infopager);
						if (pager.getCurrentItem() != 1) {
							pager.setCurrentItem(1);
							return;
						} else {
							drawer.close();
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ViewPhoto", "backpressed", e);
		}
		super.onBackPressed();
		// After leaving, the saved list is not needed, so a DeleteFile for stateFile is handed to
		// Session.thumbnailFetcher.
		if (stateFile != null && stateFile.exists()) {
			Log.d("ViewPhoto", stateFile.getName() + ", deleted "
					+ Strings.getSizeString(stateFile.length()));
			DeleteFile df = new DeleteFile(stateFile);
			Session.thumbnailFetcher.execute(df);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// Instead of showing a menu, this clicks the current page's preview, or its webview
			// when there is no preview. The page is found the same way as in onBackPressed.
			View view = fragmentViewPager.getFocusedChild();
			if (view == null) {
				Integer position = fragmentViewPager.getCurrentItem();
				int stop = fragmentViewPager.getChildCount();
				for (int i = 0; i < stop; i++) {
					View temp = fragmentViewPager.getChildAt(i).findViewById(
							R.id.fragmentmain);
					if (temp != null && position.equals(temp.getTag(R.id.handle))) {
						view=temp;
						break;
					} 
				}
			} else {
				view = view.findViewById(R.id.fragmentmain);
			}
	
			if (view != null) {
				View click = view.findViewById(R.id.preview);
				if (click == null) {
					click = view.findViewById(R.id.webview);
				}
				if (click != null) {
					click.performClick();
				}
			}
		} catch (Exception e) {
			Log.e("ViewPhoto", "clickckci", e);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the cells whose images cleanUp cleared in onPause.
		if (followers != null) {
			followers.invalidateViews();
		}
	}

	/**
	 * Replaces the bottom grid with the blogs of the latest GifRTask. Results from stale tasks are
	 * ignored, and null or empty results leave the grid as it is.
	 */
	public void addResults(GifRTask task, List<MobileBlog> items) {
		if (task != gTask) {
			return;
		}
		if (items != null && !items.isEmpty()) {
			try {
				List<Bitmap> bms = new ArrayList<Bitmap>();
				if (followers != null) {
					int stop = followers.getChildCount();
					for (int i = 0; i < stop; i++) {
						View v = followers.getChildAt(i);
						ImageView imageView = (ImageView) v.findViewById(R.id.icon);
						if (imageView != null) {
							Drawable d = imageView.getDrawable();
							// Only AstrientBitmapDrawable images are collected from the visible
							// cells, and their tag and drawable are cleared before recycling.
							if (d instanceof AstrientBitmapDrawable) {
								BitmapDrawable bd = (BitmapDrawable) d;
								Bitmap bm = bd.getBitmap();
								if (bm != null) {
									bms.add(bm);
									imageView.setTag(null);
									imageView.setImageDrawable(null);
								}
							}
						}
					}
				}
				int stop = fadapter.getCount();
				for (int i = 0; i < stop; i++) {
					MobileBlog blog = fadapter.getItem(i);
					// The picked blog's thumbnail is skipped, so the blog opened from this grid
					// keeps its bitmap.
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
				Log.e("viewphoto", "destroy", e);
			}
			fadapter.clear();
			for (MobileBlog blog : items) {
				// Stops filling the grid if a newer task has replaced gTask.
				if (task != gTask) {
					return;
				}
				fadapter.add(blog);
			}
			findViewById(R.id.bottombar).setVisibility(View.VISIBLE);
		} else {
			return;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Recycles the images of the visible cells and the thumbnails of all blogs except pickedBlog,
	 * but keeps the blogs in the adapter. It is called from onPause.
	 */
	public void cleanUp() {
		try {
			List<Bitmap> bms = new ArrayList<Bitmap>();
			if (followers != null) {
				int stop = followers.getChildCount();
				for (int i = 0; i < stop; i++) {
					View v = followers.getChildAt(i);
					ImageView imageView = (ImageView) v.findViewById(R.id.icon);
					if (imageView!=null) {
						Drawable d = imageView.getDrawable();
						if (d instanceof AstrientBitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable) d;
							Bitmap bm = bd.getBitmap();
							if (bm != null) {
								bms.add(bm);
								imageView.setTag(null);
								imageView.setImageDrawable(null);
							}
						}
					}
				}
			}
			int stop = fadapter.getCount();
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
			Log.e("viewphoto", "destroy", e);
		}
	}
}
