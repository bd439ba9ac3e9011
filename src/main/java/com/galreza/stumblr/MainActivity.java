/*
 * Runs the home screen as a three-page ViewPager: a center grid of seed blogs filled by a
 * TodayTask or SearchTask, a history list on the left and a bookmarks list on the right.
 * Background tasks report back through addResults and addResult, which drop output from any task
 * that is no longer currentTask. Image loads report through the Callback methods, which post
 * bitmaps to the UI handler. Selecting a page stores its index in page and posts this Runnable,
 * whose run() lazily builds the DAO, cursor and cursor adapter for that side page, with this
 * activity as the row ViewBinder.
 */
package com.galreza.stumblr;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.sync.SyncService;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.ReadRaw;
import com.galreza.stumblr.tasks.SearchTask;
import com.galreza.stumblr.tasks.TodayTask;
import com.galreza.stumblr.util.AnalyticsUtils;
import com.galreza.stumblr.util.Days;
import com.galreza.stumblr.util.SetImage;
import com.galreza.stumblr.util.ViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for many interfaces, so each click, long-click and binding
 * callback branches on the id of the view or list that fired it.
 */
public class MainActivity extends BasicActivity implements com.galreza.stumblr.tasks.Callback<LoadImageJob>, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, SimpleCursorAdapter.ViewBinder, AdapterView.OnItemLongClickListener, ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, Runnable, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView gridview;
	/**
	 * Stays null until onCreate, which starts the initial TodayTask only while this is still null.
	 */
	private TodayGridAdapter adapter = null;
	/**
	 * Only output from the task held here is accepted; a submitted search replaces it, so late
	 * results from the earlier task are ignored.
	 */
	private TodayTask currentTask = null;
	/**
	 * Created with the activity on the main thread, so runnables posted here touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private SearchView searchView;
	/**
	 * Pager pages in index order: left is 0 (history), center is 1 (grid), right is 2 (bookmarks).
	 */
	private android.view.View center, left, right;
	private ViewAdapter pagerAdapter;
	private SlidingDrawer drawer;
	private Dialog introDialog;
	private ListView hlistView, blistView;
	/**
	 * History DAO and cursor stay null until page 0 is first selected and run() creates them.
	 */
	protected SimpleDAO<HistoryRecord> hdao;
	protected Cursor hCursor;
	private ViewPager pager;
	/**
	 * Index of the last selected pager page, written by onPageSelected and read by run().
	 */
	int page;
	/**
	 * Bookmark DAO and cursor stay null until page 2 is first selected.
	 */
	protected SimpleDAO<BookmarkRecord> bdao;
	protected Cursor bCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.today);
		ActionBar bar = getActionBar();
		bar.setTitle(R.string.stumblr_app_name);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		

		
		LayoutInflater layoutInflator = getLayoutInflater();
		center = layoutInflator.inflate(R.layout.today_center, null);
		left = layoutInflator.inflate(R.layout.today_left, null);
		right = layoutInflator.inflate(R.layout.today_right, null);
		pagerAdapter = new ViewAdapter();
		// The order of these adds fixes the page indices that showHistory, showBookmarks,
		// onBackPressed and run() depend on.
		pagerAdapter.add(left);
		pagerAdapter.add(center);
		pagerAdapter.add(right);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pagerAdapter);
		// Opens on the center grid; the change listener is attached afterwards, so this initial
		// selection never reaches onPageSelected.
		pager.setCurrentItem(1);
		pager.setOnPageChangeListener(this);
		gridview = (GridView) center.findViewById(R.id.gridview);
		gridview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gridview.setVerticalScrollBarEnabled(false);

		if (adapter == null) {
			adapter = new TodayGridAdapter(this, R.layout.todaythumbnail,
					new ArrayList<MobileBlog>());
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(this);
			currentTask = new TodayTask(this);
			// The task is stored as currentTask before it runs, so its results pass the identity
			// check in addResults and addResult.
			currentTask.execute((Void)null);
			
		}
		drawer = (SlidingDrawer)center.findViewById(R.id.slidingDrawer1);
		drawer.setOnDrawerCloseListener(this);
		drawer.setOnDrawerOpenListener(this);
		// The three link buttons live inside the center page's sliding drawer and are handled by
		// onClick.
		center.findViewById(R.id.rate).setOnClickListener(this);
		center.findViewById(R.id.follow).setOnClickListener(this);
		center.findViewById(R.id.like).setOnClickListener(this);
	}


	@Override
	public void onDrawerClosed() {
		
	}


	/**
	 * Refreshes the drawer's traffic, network and what's-new text each time it opens.
	 */
	@Override
	public void onDrawerOpened() {
		try {
			int uid = android.os.Process.myUid();
			// Bytes this app's uid has received since the session start value; for example a
			// counter of 5,000,000 with a start of 1,000,000 shows the size string for 4,000,000
			// bytes.
			long in = TrafficStats.getUidRxBytes(uid) - Session.bytesInStart;
			TextView bytesView = (TextView)center.findViewById(R.id.bytesin);
			bytesView.setText(Strings.getSizeString(in));
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			TextView networkTypeView = (TextView)center.findViewById(R.id.networktype);
			// getActiveNetworkInfo gives null when no network is active, and the type and state
			// fields are then left unchanged.
			if (networkInfo != null) networkTypeView.setText(networkInfo.getTypeName());
			TextView networkStateView = (TextView)center.findViewById(R.id.networkstate);
			if (networkInfo != null) networkStateView.setText(networkInfo.getState().name());
			TextView whatsNewView = (TextView)center.findViewById(R.id.whatsnew);
		    // ReadRaw fills the view with the text of the raw what's-new resource.
		    ReadRaw rr = new ReadRaw(this, whatsNewView, R.raw.whatsnew);
		    rr.execute();

		} catch (Exception y) {
			Log.e("main", "trafficstats", y);
		}
	}


	@Override
	public void dataChanged(Object value) {
		adapter.notifyDataSetChanged();
		
	}


	/**
	 * History rows are deleted at once on long-press; bookmark rows go through askDelete with the
	 * record, and delete(Object) holds the matching BookmarkRecord branch. Returning false for
	 * other lists leaves the event unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean used = true;
		if (parent.getId() == R.id.history) {
			Cursor cursor = (Cursor)hlistView.getAdapter().getItem(position);
			HistoryRecord record = new HistoryRecord();
			record.load(cursor);
			// Scroll offsets are saved before the requery and restored after it so the list does
			// not jump back to the top.
			int scrollX = hlistView.getScrollX();
			int scrollY = hlistView.getScrollY();
			hdao.delete(record.getLuid());
			hCursor.requery();
			hlistView.scrollTo(scrollX, scrollY);
		} else if (parent.getId() == R.id.bookmarks) {
			Cursor cursor = (Cursor)blistView.getAdapter().getItem(position);
			BookmarkRecord record = new BookmarkRecord();
			record.load(cursor);
			askDelete(R.string.confirmdelete, record);
		} else {
			used = false;
		}
		return used;		
	}


	/**
	 * Binds the columns mapped in run(): the name column becomes an avatar image and the modified
	 * column a relative day string; title and name text return false so SimpleCursorAdapter binds
	 * them itself.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean used = true;
		if (view.getId() == R.id.timestamp) {
			TextView textView = (TextView)view;
			textView.setText(Days.getDaysString(getResources(), cursor.getLong(columnIndex), Locale.getDefault()));
		} else if (view.getId() == R.id.icon) {
			String name = cursor.getString(columnIndex);
			String url = JTumblr.instance.getBlogAvatarURL(name, JTumblr.AvatarSize.SMALL);
			ImageView imageView = (ImageView)view;
			// Rows are recycled, so the old bitmap is cleared and the tag set to the new URL;
			// finished() applies a bitmap only while the tag still equals the job's URL.
			imageView.setImageBitmap(null);
			imageView.setTag(url);
			LoadImageJob job = new LoadImageJob(blistView, this, imageView, url, this, 0, 0, true);
			// Jobs share the session's thumbnail executor with the rest of the app.
			Session.photoThumbnailFetcher.execute(job);
		} else if (view.getId() == R.id.hicon) {
			String name = cursor.getString(columnIndex);
			String url = JTumblr.instance.getBlogAvatarURL(name, JTumblr.AvatarSize.SMALL);
			ImageView imageView = (ImageView)view;
			imageView.setImageBitmap(null);
			imageView.setTag(url);
			LoadImageJob job = new LoadImageJob(hlistView, this, imageView, url, this, 0, 0, true);
			Session.photoThumbnailFetcher.execute(job);
		} else {
			used = false;
		}
		return used;		
	}


	@Override
	public void started(LoadImageJob item) {
		
	}


	@Override
	public void finished(LoadImageJob job) {
		// A row reused for another blog now carries a different tag, so a bitmap arriving for the
		// old URL is dropped.
		if (job.getUrl().equals(job.getImageView().getTag())) {
			if (job.getKey() == adapter) {
				// Posting through the handler moves the image update onto the main thread.
				handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
			} else {
				handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
			}		
		}
	
		
	}


	@Override
	public void failed(LoadImageJob item) {
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float fraction, int offset) {
		
	}


	/**
	 * Side-list setup is deferred to run() through the handler; for the center page run() does
	 * nothing.
	 */
	@Override
	public void onPageSelected(int page) {
		this.page = page;
		handler.post(this);	
	}


	/**
	 * Frees thumbnail bitmaps away from the visible window. With 6 visible, first visible 20 and
	 * 100 items: items 8 to 13 (between two screens and one screen back) are freed, then since
	 * 20+6+12=38 is below 100, items 38 to 99 are freed.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
		int last = firstVisibleItem + visibleCount;
		// Once the last visible row reaches the end of the list nothing is freed.
		if (last >= totalCount) {
			return;
		}
		if (firstVisibleItem >= visibleCount*2) {
			for (int i=firstVisibleItem - visibleCount*2;i<firstVisibleItem - visibleCount;i++) {
				try {
					MobileBlog mobileBlog = adapter.getItem(i);
					Bitmap b = mobileBlog.getThumbnail();
					if (b == null) continue;
					// Clearing both the thumbnail and the queued flag marks the item as neither
					// loaded nor queued before its bitmap is recycled.
					mobileBlog.setThumbnail(null);
					mobileBlog.setAlreadyQueued(false);
					b.recycle();
				} catch (Exception y) {
					Log.e("viewblog", "roll", y);
					break;
				}
			}
		}
		if (firstVisibleItem + visibleCount + visibleCount*2 >= totalCount) {
			return;
		}
		for (int i=last + visibleCount*2;i<totalCount;i++) {
			try {
				MobileBlog mobileBlog = adapter.getItem(i);
				Bitmap b = mobileBlog.getThumbnail();
				if (b == null) continue;
				mobileBlog.setThumbnail(null);
				mobileBlog.setAlreadyQueued(false);
				b.recycle();
			} catch (Exception y) {
				Log.e("today", "scroll", y);
				break;
			}
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Switches the pager to the history page, which triggers its setup through onPageSelected.
	 */
	public void showHistory() {
		pager.setCurrentItem(0);
	}


	public void showBookmarks() {
		pager.setCurrentItem(2);
	}


	/**
	 * History and bookmark rows rebuild a Blog from the stored name and title before opening it,
	 * while grid cells already hold a MobileBlog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.history) {
			Cursor cursor = (Cursor)hlistView.getAdapter().getItem(position);
			HistoryRecord record = new HistoryRecord();
			record.load(cursor);
			Blog blog = new Blog();
			blog.setName(record.getName());
			blog.setTitle(record.getTitle());
			com.galreza.stumblr.net.MobileBlog mobileBlog = new com.galreza.stumblr.net.MobileBlog(blog);
		    showBlog(this, null, mobileBlog, false, false);
		} else if (parent.getId() == R.id.bookmarks) {
			Cursor cursor = (Cursor)blistView.getAdapter().getItem(position);
			HistoryRecord record = new HistoryRecord();
			record.load(cursor);
			Blog blog = new Blog();
			blog.setName(record.getName());
			blog.setTitle(record.getTitle());
			com.galreza.stumblr.net.MobileBlog mobileBlog = new com.galreza.stumblr.net.MobileBlog(blog);
		    showBlog(this, null, mobileBlog, false, false);
		} else {
			MobileBlog blog = adapter.getItem(position);
			if (blog != null) {
			    showBlog(this, null, blog, false, false);
			}
		}
	}


	/**
	 * The like, follow and rate buttons each open a fixed web address through ACTION_VIEW; the
	 * other ids belong to buttons wired up in run().
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.like) {
        	Uri uri = Uri.parse("http://social.example/app-page");
        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        	startActivity(it);
		} else if (view.getId() == R.id.follow) {
	        Uri uri = Uri.parse("https://profiles.example/maker/posts");
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(it);
		} else if (view.getId() == R.id.rate) {
	        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.galreza.stumblr.tablet");
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(it);
		} else if (view.getId() == R.id.clearhistory) {
			// Clearing only works once page 0 has created the DAO and cursor; the deleteAll flag
			// depends on whether an account is linked.
			if (hdao != null && hCursor != null) {
				if (Session.accountLinked(this)) {
					hdao.deleteAll(false);				
				} else {
					hdao.deleteAll(true);
				}
				hCursor.requery();
			}		
		} else if (view.getId() == R.id.clearbookmarks) {
			if (bdao != null && bCursor != null) {
				// The DAO itself is handed to askDelete, and delete(Object) recognizes it by
				// identity to clear every bookmark.
				askDelete(R.string.clearbookmarks, bdao);
			}
		} else if (view.getId() == R.id.importitem) {
			Intent intent = new Intent(this, Seeds.class);
			startActivity(intent);		
		} else if (view.getId() == R.id.exportitem) {
			Intent intent = new Intent(this, Publish.class);
			startActivity(intent);		
		}
	}


	/**
	 * Receives either the bookmark DAO (clear all) or a single BookmarkRecord (remove one row);
	 * any other object is ignored.
	 */
	@Override
	public void delete(Object object) {
		if (object == bdao) {
			if (Session.accountLinked(this)) {
				bdao.deleteAll(false);				
			} else {
				bdao.deleteAll(true);
			}
			bCursor.requery();
		} else if (object instanceof BookmarkRecord) {
			try {
				BookmarkRecord record = (BookmarkRecord)object;
				// Scroll position is kept across the requery, as in the history long-press path.
				int scrollX = blistView.getScrollX();
				int scrollY = blistView.getScrollY();
				bdao.delete(record.getLuid());
				bCursor.requery();
				blistView.scrollTo(scrollX, scrollY);
			} catch (Exception y) {
				Log.e(this.getClass().getSimpleName(), "deleteb", y);
			}
		}		
		
	}


	



	/**
	 * Replaces the whole grid with the list, but only for the current task and a non-null list.
	 */
	public void addResults(TodayTask task, List<MobileBlog> seedBlogs) {
		if (task != currentTask || seedBlogs == null) return;
		adapter.clear();
		for (MobileBlog mobileBlog:seedBlogs) {
			adapter.add(mobileBlog);
		}	
			
	}
	


	/**
	 * Empties the grid and drops thumbnail jobs still waiting in the shared executor's queue.
	 */
	public void clear() {
		adapter.clear();
		Session.photoThumbnailFetcher.getQueue().clear();
		Session.photoThumbnailFetcher.purge();
	}
	/**
	 * Single results are posted as AddBlog so the adapter is changed on the UI thread; output from
	 * a replaced task is ignored.
	 */
	public void addResult(TodayTask task, MobileBlog blog) {
		if (task == currentTask) {
			handler.post(new AddBlog(blog));
		}
	}
	
	/**
	 * Runnable that appends one blog to the grid adapter when the handler runs it.
	 */
	class AddBlog implements Runnable {
		MobileBlog blog;
		public AddBlog(MobileBlog blog) {
			this.blog = blog;	
		}
		@Override
		public void run() {
			adapter.add(blog);			
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the dialog is built, so the intro appears at most once per
		// flag setting.
		if (Session.showIntro) {
			Session.showIntro = false;
		    introDialog = new Dialog(this);
		    introDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    introDialog.setContentView(R.layout.intro_dialog);
		    TextView text = (TextView) introDialog.findViewById(R.id.maintitle);
		    text.setText(Session.introTitle);
		    TextView bodyText = (TextView)introDialog.findViewById(R.id.text);
		    ReadRaw rr = new ReadRaw(this, bodyText, R.raw.intro);
		    rr.execute();
		    ((ImageView) introDialog.findViewById(R.id.icon)).setImageResource(R.drawable.ic_launcher);
		        
		 
		    Button close = (Button) introDialog.findViewById(R.id.close);
		    
		    close.setOnClickListener(new View.OnClickListener() {
		       @Override
		       public void onClick(View v) {
		          if (introDialog != null) {
		    	     introDialog.dismiss();
		          }
		          // When the dashboard was requested too, it opens only after the intro is closed.
		          if (Session.showDashboard) {
		        	  Session.showDashboard = false;
		        	  showTumblr();
		          }
		       }
		    });
		    introDialog.show();
		    Session.introShown(this);
		} else if (Session.showDashboard) {
      	  Session.showDashboard = false;
      	  showTumblr();
        }
	}
	
	
	@Override
	protected void onPause() {
	    // Hides the soft keyboard before pausing; searchView is null until the options menu is
	    // created.
	    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (searchView != null) {
	    	in.hideSoftInputFromWindow(
	    		searchView.getApplicationWindowToken(),
	    		InputMethodManager.HIDE_IMPLICIT_ONLY);
	    }
		super.onPause();
	}


	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search hint reflects the "search.cloudfilter" setting, which counts as on when
		// unset.
		boolean filter = Session.getSettings(this).getBoolean("search.cloudfilter",  true);
		if (searchView != null) {
			if (filter) {
				searchView.setQueryHint(getString(R.string.strictfilter));
			} else {
				searchView.setQueryHint(getString(R.string.searchhint));
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.today_menu, menu);
	    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this);
	    // The reference is kept for onPause, onPrepareOptionsMenu and onQueryTextSubmit.
	    this.searchView = searchView;
	    try {
		    // When logged in, the menu item shows the user's name; any failure is logged and the
		    // menu is still shown.
		    if (Session.loggedIn(this)) {
		    	MenuItem m = menu.findItem(R.id.tumblr);
		    	User user = Session.getUser(this);
		    	m.setTitle(user.getName());
		    }
	    } catch (Exception y) {
	    	Log.e("main", "setnaem", y);
	    }
	    return true;
	}



	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}


	/**
	 * A leading "#" opens the tag view with the rest of the query, so "#cats" passes "cats"; other
	 * text starts a SearchTask that becomes currentTask, so later results from the previous task
	 * are ignored.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		pager.setCurrentItem(1);
		if (query.startsWith("#")) {
			Intent intent = new Intent(this, ViewTag.class);
			intent.putExtra("tag", query.substring(1));
			startActivity(intent);
		} else {
			currentTask = new SearchTask(this, query);
			currentTask.execute((Void)null);
		}
	    // After either path the keyboard is hidden, the search view collapsed and focus moved to
	    // the grid; returning true marks the submit as handled.
	    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    in.hideSoftInputFromWindow(
	    		searchView.getApplicationWindowToken(),
	    		InputMethodManager.HIDE_IMPLICIT_ONLY);
	    searchView.setIconified(true);
	    gridview.requestFocus();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if (hCursor != null) {
			// Each cursor is released from activity management before closing so the activity does
			// not act on it again.
			stopManagingCursor(hCursor);
			hCursor.close();
		}
		if (bCursor != null) {
			stopManagingCursor(bCursor);
			bCursor.close();
		}		
		try {
			if (introDialog != null) {
				introDialog.dismiss();
			}
		} catch (Exception y) {
			Log.e("main", "SyncService",y);
		}
		try {
			// Leaving the screen starts the sync service; a failure to start it is only logged.
			Intent intent = new Intent(this, SyncService.class);
			startService(intent);
		} catch (Exception y) {
			Log.e("main", "SyncService",y);
		}
		super.onDestroy();
		 AnalyticsUtils.getInstance(this).stopSession();
	}


	/**
	 * Back first returns to the center page, then closes the drawer, and only then leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (pager.getCurrentItem() != 1) {
			pager.setCurrentItem(1);
		} else if (drawer.isOpened()) {
			drawer.close();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * Lazily sets up the selected side page: listeners and the DAO are created once, and the
	 * cursor and adapter are rebuilt whenever the cursor is missing or closed. The name column is
	 * mapped twice, once to the icon and once to the name text.
	 */
	@Override
	public void run() {
		if (page == 0) {
			if (hdao == null) {
				hdao = HistoryRecord.getDao(this);
				hlistView = (ListView)left.findViewById(R.id.history);
				hlistView.setOnItemClickListener(this);
				hlistView.setOnItemLongClickListener(this);
				left.findViewById(R.id.clearhistory).setOnClickListener(this);
	
			}
			if (hCursor == null || hCursor.isClosed()) {
				hCursor = hdao.find("modified desc");
				startManagingCursor(hCursor);
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.historyrow, hCursor, new String[] { "name", "title", "name", "modified"}, new int[] { R.id.hicon, R.id.title, R.id.name, R.id.timestamp });
				adapter.setViewBinder(this);
				hlistView.setAdapter(adapter);
			}
		} else if (page == 2) {
			if (bdao == null) {
				bdao = BookmarkRecord.getDao(this);
				blistView = (ListView)right.findViewById(R.id.bookmarks);
				blistView.setOnItemClickListener(this);
				blistView.setOnItemLongClickListener(this);
				right.findViewById(R.id.clearbookmarks).setOnClickListener(this);
				right.findViewById(R.id.importitem).setOnClickListener(this);
				right.findViewById(R.id.exportitem).setOnClickListener(this);
			}
			if (bCursor == null || bCursor.isClosed()) {
				bCursor = bdao.find("modified desc");
				startManagingCursor(bCursor);
			    SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.bookmarkrow, bCursor, new String[] { "name", "title", "name", "modified"}, new int[] { R.id.icon, R.id.title, R.id.name, R.id.timestamp });
			    adapter.setViewBinder(this);
			    blistView.setAdapter(adapter);
			}
			// Export visibility is checked on every visit to the bookmarks page, so it follows
			// account linking made elsewhere.
			if (Session.accountLinked(this)) {
				right.findViewById(R.id.exportitem).setVisibility(View.VISIBLE);
			}  else {
				right.findViewById(R.id.exportitem).setVisibility(View.GONE);
			}
		}
	}
}
