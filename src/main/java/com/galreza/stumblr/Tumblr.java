/*
 * Shows a three-page pager for a logged-in user: a followers list on the left, a dashboard photo
 * grid in the centre, and a following list on the right. The grid is filled page by page through
 * DashboardTask. Each task hands its results back through an addResults overload, which ignores
 * any task that is no longer the current one. A Timer-driven UpdateTask polls for newer posts on a
 * background thread and collects their photos in the shared updates list. It then posts
 * fillUpdates to the main thread, which shows the pending count and can merge the photos into the
 * grid through populate. The side lists are built lazily when their page is first selected, and
 * every list loads more when scrolled to its end.
 */
package com.galreza.stumblr;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Dates;
import com.lorverio.android.util.Listener;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;
import com.lorverio.jtumblr.UserBlog;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.CommentCountTask;
import com.galreza.stumblr.tasks.DashboardCommentsTask;
import com.galreza.stumblr.tasks.DashboardTask;
import com.galreza.stumblr.tasks.DeleteCommentTask;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.SimpleLoadImageCallback;
import com.galreza.stumblr.tasks.SimpleSetCallback;
import com.galreza.stumblr.tasks.UserFollowerTask;
import com.galreza.stumblr.tasks.UserFollowingTask;
import com.galreza.stumblr.util.ViewAdapter;
import com.galreza.stumblr.view.util.AnimationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for the pager, the lists, clicks, comment counts and the action bar
 * spinner; run() is posted to the handler on each page change.
 */
public class Tumblr extends BasicActivity implements
        ActionBar.OnNavigationListener, Listener<CommentCountTask, Integer>,
        ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, Runnable,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        View.OnLongClickListener, View.OnClickListener {

    /**
     * Image inside the full-screen theater overlay; clicks on it are consumed so they do not close
     * the overlay.
     */
    private ImageView theaterImage;

    /**
     * Overlay container that is hidden when tapped.
     */
    private View theater;

    /**
     * Shows the time of the last dashboard poll.
     */
    private TextView description;

    /**
     * Badge with the number of polled photos not yet merged into the grid; hidden when there are
     * none.
     */
    private TextView updateCount;

    /**
     * Flipped between the grid side and the comments side each time the visitor count is tapped.
     */
    private ViewFlipper flipper;

    /**
     * Drawer holding the posting controls, opened by the new-post button and closed by Back.
     */
    private SlidingDrawer drawer;

    /**
     * Visitor comment count, made visible only once a positive count arrives.
     */
    private TextView visitors;

    /**
     * The three pager pages in index order 0, 1, 2, so index 1 is the dashboard.
     */
    private View left, center, right;

    private ArrayAdapter<UserBlog> mSpinnerAdapter;

    private ViewAdapter pagerAdapter;

    /**
     * Grid adapter over items; it is the list UpdateTask reads to find the newest post.
     */
    private PhotosGridAdapter adapter = null;

    /**
     * Only the comments task stored here may deliver results into commentsAdapter.
     */
    private DashboardCommentsTask commentsTask;

    /**
     * Created on the first tap on the visitor count; until then the comments list has no adapter.
     */
    private CommentsAdapter commentsAdapter;

    /**
     * Main-thread handler used to move work from the timer thread and from pager callbacks onto
     * the UI thread.
     */
    private Handler handler = new Handler();

    private ViewPager pager;

    /**
     * Current dashboard load; also guards the one-time setup in onResume, which runs only while
     * this is null.
     */
    private DashboardTask currentTask = null;

    /**
     * Current followers load; a new one starts only when this is null or finished.
     */
    private UserFollowerTask lcurrentTask = null;

    /**
     * Current following load; a new one starts only when this is null or finished.
     */
    private UserFollowingTask rcurrentTask = null;

    private GridView photosGrid;

    private SimpleLoadImageCallback callback;

    /**
     * Last selected pager position, read by run() after onPageSelected posts it.
     */
    int page;

    /**
     * Index of the last page requested for the grid, followers and following; each load-more
     * increments it before starting the task.
     */
    private int pageNumber = 0, lpageNumber = 0, rpageNumber = 0;

    /**
     * Items per request, also the minimum list length for load-more and the unit of the grid's
     * thumbnail culling window.
     */
    private int pageSize = 12;

    private MobileBlog myBlog;

    private FollowAdapter ladapter = null, radapter = null;

    /**
     * Photos found by polling but not yet in the grid, shared by the timer thread and the UI
     * thread and locked on itself when changed; items backs the grid adapter.
     */
    private ArrayList<MobilePhoto> updates = new ArrayList<MobilePhoto>(), items;

    /**
     * Time of the last completed poll, whether or not it returned posts.
     */
    private long lastUpdate = System.currentTimeMillis();

    /**
     * Runs on the main thread after each poll that returned posts. It refreshes the time and
     * badge, and when the "dashboard.autopopulate" setting is true (default false) it merges the
     * pending photos at once.
     */
    private Runnable fillUpdates = new Runnable() {

        @Override
        public void run() {
            try {
                description.setText(Dates.format(lastUpdate, "EEEEEE h:mm a"));
                updateCount.setText(String.valueOf(updates.size()));
                if (updates.isEmpty()) {
                    updateCount.setVisibility(View.GONE);
                } else {
                    updateCount.setVisibility(View.VISIBLE);
                    autoPopulate = Session.getSettings(Tumblr.this).getBoolean(
                            "dashboard.autopopulate", false);
                    if (autoPopulate) {
                        populate();
                    }
                }
            } catch (Exception e) {
                Log.e("fillUpdates", "run", e);
            }
        }

    };

    /**
     * Replaced on every resume and cancelled on pause, so polling stops while the activity is not
     * in front.
     */
    private Timer timer;

    private UpdateTask updater;

    private boolean autoPopulate;

    /**
     * Poll period in milliseconds, read once at creation from "dashboard.updatedelay" with a
     * default of 60000.
     */
    private long updateDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tumblr);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        callback = new SimpleLoadImageCallback(handler);

        LayoutInflater layoutInflator = getLayoutInflater();
        left = layoutInflator.inflate(R.layout.tumblr_left, null);
        center = layoutInflator.inflate(R.layout.tumblr_center, null);
        right = layoutInflator.inflate(R.layout.tumblr_right, null);
        pagerAdapter = new ViewAdapter();
        pagerAdapter.add(left);
        pagerAdapter.add(center);
        pagerAdapter.add(right);

        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        // Starts on the centre page, the dashboard grid.
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(this);

        photosGrid = (GridView) center.findViewById(R.id.gridview);
        photosGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        photosGrid.setVerticalScrollBarEnabled(false);
        photosGrid.setOnScrollListener(this);

        items = new ArrayList<MobilePhoto>();
        adapter = new PhotosGridAdapter(this, new SimpleSetCallback(handler),
                R.layout.dashboardthumbnail, items);
        photosGrid.setAdapter(adapter);
        photosGrid.setOnItemClickListener(this);
        photosGrid.setOnItemLongClickListener(this);

        center.findViewById(R.id.pickfile).setOnClickListener(this);
        center.findViewById(R.id.newpost).setOnClickListener(this);
        // Without a camera the button stays in the layout but is disabled and gets no listener.
        if (Session.hasCamera) {
            center.findViewById(R.id.camera).setOnClickListener(this);
        } else {
            center.findViewById(R.id.camera).setEnabled(false); // disable
        }
        updateCount = (TextView) center.findViewById(R.id.updates);
        updateCount.setOnClickListener(this);
        description = (TextView) center.findViewById(R.id.description);

        drawer = (SlidingDrawer) center.findViewById(R.id.slidingDrawer1);

        theater = findViewById(R.id.theater);
        theater.setOnClickListener(this);
        theaterImage = (ImageView) findViewById(R.id.theaterimage);
        theaterImage.setOnClickListener(this);

        visitors = (TextView) center.findViewById(R.id.visitors);
        visitors.setOnClickListener(this);

        flipper = (ViewFlipper) center.findViewById(R.id.flipper);

        updateDelay = Session.getSettings(this).getLong("dashboard.updatedelay",
                60000);
    }

    /**
     * Timer job that fetches dashboard posts newer than the newest photo already known and appends
     * their photos to updates.
     */
    class UpdateTask extends TimerTask {

        /**
         * Set for the length of a run; a run that finds it set returns without fetching.
         */
        private boolean running = false;

        private User user;

        public UpdateTask(User user) {
            this.user = user;
        }

        @Override
        public void run() {
            try {
                if (running) {
                    return;
                }
                running = true;
                long sinceId;
                Post[] posts;
                // With nothing loaded and nothing pending, it asks from id 0; otherwise it uses
                // the post of the newest known photo as the lower bound.
                if (adapter.isEmpty() && updates.isEmpty()) {
                    posts = JTumblr.instance.getDashboard(user, 0);
                } else {
                    MobilePhoto photo = null;
                    sinceId = 0;
                    synchronized (updates) {
                        // The grid's first item is the newest shown photo because populate inserts
                        // at index 0; pending photos are newer still, and the last one appended
                        // comes from posts[0].
                        if (updates.isEmpty()) {
                            photo = adapter.getItem(0);
                        } else {
                            photo = updates.get(updates.size() - 1);
                        }
                    }
                    Post post = photo.getPost();
                    // A photo without a post leaves sinceId at 0.
                    if (post != null) {
                        sinceId = post.getId();
                    }
                    posts = JTumblr.instance.getDashboard(user, sinceId);
                }
                lastUpdate = System.currentTimeMillis();
                if (posts != null) {
                    synchronized (updates) {
                        // Posts are walked backwards so that populate, which inserts each removed
                        // photo at the top, rebuilds the grid in the order the posts arrived. For
                        // example, posts [A, B] with photos A1, A2, B1 queue as B1, B2, A1, A2,
                        // and the grid then starts A2, A1, B2, B1.
                        for (int i = posts.length - 1; i >= 0; i--) {
                            Post post = posts[i];
                            // Posts without photos add nothing to updates.
                            if (post.getPhotos() != null) {
                                for (Photo photo : post.getPhotos()) {
                                    MobilePhoto mobilePhoto = new MobilePhoto(photo);
                                    mobilePhoto.setPost(post);
                                    updates.add(mobilePhoto);
                                }
                            }
                        }
                    }
                    // Views are touched only on the main thread, so the refresh is posted rather
                    // than run here.
                    handler.post(fillUpdates);
                }
            } catch (Exception e) {
                Log.e("UpdateTask", "run", e);
            } finally {
                // Cleared even after an exception, so the next scheduled run can fetch again.
                running = false;
            }
        }

    };

    /**
     * Moves every pending photo to the top of the grid under the updates lock, then shows the now
     * empty count and hides the badge. It is called from the badge click and from fillUpdates.
     */
    private void populate() {
        synchronized (updates) {
            while (!updates.isEmpty()) {
                MobilePhoto update = updates.remove(0);
                adapter.insert(update, 0);
            }
        }
        updateCount.setText(String.valueOf(updates.size()));
        if (updates.isEmpty()) {
            updateCount.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        final UserBlog item = mSpinnerAdapter.getItem(itemPosition);
        return false;
    }

    @Override
    protected void onPause() {
        // Stops polling while paused; onResume schedules a fresh timer.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a login the activity hands over to a login screen and finishes.
        if (Session.loggedIn(this)) {
            final User user = Session.getUser(this);
            // The first resume loads the first dashboard page, sets the title, loads the avatar
            // and requests the comment count; later resumes skip this because currentTask is then
            // set.
            if (currentTask == null) {
                final ActionBar actionBar = getActionBar();
                // Remove for now
                boolean supportsMultiple = false;
                UserBlog[] userBlogs = user.getBlogs();
                if (userBlogs != null && supportsMultiple) {
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                    mSpinnerAdapter = new ArrayAdapter<UserBlog>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            userBlogs);
                    actionBar.setListNavigationCallbacks(mSpinnerAdapter,
                            this);
                } else {
                    actionBar.setTitle(user.getName());
                }
                currentTask = new DashboardTask(this, pageNumber, pageSize);
                currentTask.execute(new Void[] { null });
                TextView textView = (TextView) center.findViewById(R.id.title);
                textView.setOnClickListener(this);
                Blog blog = new Blog();
                // The user's own blog is named from the user name plus the blog host suffix and is
                // reused for the comment count, the comments list and the avatar click.
                blog.setName(user.getName() + ".tumblr.com");
                myBlog = new MobileBlog(blog);
                ImageView imageView = (ImageView) center.findViewById(R.id.icon);
                // The avatar URL is stored as the view's tag alongside the image load job for it.
                imageView.setTag(user.getSmallAvatarUrl());
                imageView.setOnClickListener(this);
                LoadImageJob job = new LoadImageJob(user, this, imageView,
                        user.getSmallAvatarUrl(), callback, 0, 0, true);
                Session.thumbnailFetcher.execute(job);
                CommentCountTask ccTask = new CommentCountTask(this,
                        myBlog.getName());
                ccTask.execute();
            }
            // The old timer and job are cancelled before new ones are made, so resumes never leave
            // two pollers running.
            if (timer != null) {
                timer.cancel();
            }
            if (updater != null) {
                updater.cancel();
            }
            updater = new UpdateTask(user);
            timer = new Timer();
            // First poll 45 seconds after resuming, then every updateDelay milliseconds.
            timer.scheduleAtFixedRate(updater, 45000, updateDelay);
        } else {
            // The "tumblr.xauth" setting (default true) chooses between the two login screens;
            // NO_HISTORY keeps the login screen off the back stack.
            boolean xauth = Session.getSettings(this).getBoolean(
                    "tumblr.xauth", true);
            if (xauth) {
                Intent loginIntent = new Intent(this, XauthLogin.class);
                loginIntent.setFlags(loginIntent.getFlags()
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(loginIntent);
            } else {
                Intent loginIntent = new Intent(this, TumblrLogin.class);
                loginIntent.setFlags(loginIntent.getFlags()
                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(loginIntent);
            }
            finish();
        }
    }

    @Override
    public void update(CommentCountTask task, Integer value) {
    }

    @Override
    public void started(CommentCountTask task) {
    }

    @Override
    public void completed(CommentCountTask task) {
        int count = task.getCount();
        // A zero count leaves the visitor view as the layout has it.
        if (count > 0) {
            visitors.setText(getString(R.string.visitorcount, count));
            visitors.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * Refreshes only a follow adapter passed in; any other value is ignored.
     */
    @Override
    public void dataChanged(Object value) {
        if (value == ladapter) {
            ladapter.notifyDataSetChanged();
        } else if (value == radapter) {
            radapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetpixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.page = position;
        // List setup is posted so it runs after the pager callback returns.
        handler.post(this);
    }

    /**
     * Builds a side list on the first visit to its page: a new adapter and listeners, then a load
     * of the page number stored for it. Later visits reuse the adapter; the centre page does
     * nothing here.
     */
    @Override
    public void run() {
        if (page == 0) {
            if (ladapter == null) { // followers
                ladapter = new FollowAdapter(this, callback, R.layout.followingrow,
                        new ArrayList<MobileBlog>());
                ListView listView = (ListView) left
                        .findViewById(R.id.followers);
                listView.setAdapter(ladapter);
                listView.setOnItemClickListener(this);
                listView.setOnScrollListener(this);
                lcurrentTask = new UserFollowerTask(Tumblr.this, lpageNumber,
                        pageSize);
                lcurrentTask.execute(new Void[] { null });
            }
        } else if (page == 2) {
            if (radapter == null) { // following
                radapter = new FollowAdapter(this, callback, R.layout.followingrow,
                        new ArrayList<MobileBlog>());
                ListView listView = (ListView) right
                        .findViewById(R.id.following);
                listView.setAdapter(radapter);
                listView.setOnItemClickListener(this);
                listView.setOnScrollListener(this);
                rcurrentTask = new UserFollowingTask(Tumblr.this, rpageNumber,
                        pageSize);
                rcurrentTask.execute(new Void[] { null });
            }
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstItem, int visibleItems,
            int totalItems) {
        // Only the visible list reacts; the pager keeps the off-screen lists laid out.
        if (listView.isShown()) {
            boolean trigger = false;
            int lastItem = firstItem + visibleItems;
            // Load-more fires when the last visible item reaches the end and the list holds at
            // least one page. For example, with firstItem 8, visibleItems 4 and totalItems 12,
            // lastItem is 12 and 12 >= 12, so it fires; with 11 items it never does.
            if (lastItem >= totalItems) {
                if (totalItems >= pageSize) {
                    trigger = true;
                }
            }
            if (listView.getId() == R.id.following) {
                if (trigger) {
                    // Only one load per list runs at a time; while the previous task is pending,
                    // further scroll events are ignored.
                    if (rcurrentTask == null
                            || rcurrentTask.getStatus() == AsyncTask.Status.FINISHED) {
                        rcurrentTask = new UserFollowingTask(this, ++rpageNumber,
                                pageSize);
                        rcurrentTask.execute(new Void[] { null });
                    }
                }
            } else if (listView.getId() == R.id.followers) {
                if (trigger) {
                    if (lcurrentTask == null
                            || lcurrentTask.getStatus() == AsyncTask.Status.FINISHED) {
                        lcurrentTask = new UserFollowerTask(this, ++lpageNumber,
                                pageSize);
                        lcurrentTask.execute(new Void[] { null });
                    }
                }
            } else if (listView.getId() == R.id.gridview) {
                if (trigger) {
                    if (currentTask == null
                            || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
                        // append new results
                        currentTask = new DashboardTask(this, ++pageNumber, pageSize);
                        currentTask.execute(new Void[] { null });
                    }
                } else {
                    // When not loading more, the grid frees thumbnails far above the view. With
                    // firstItem 30, items 6 to 17 are cleared, which keeps a one-page band above
                    // the screen loaded.
                    if (firstItem >= (pageSize * 2)) {
                        // cull head
                        try {
                            for (int ii = firstItem - (pageSize * 2); ii < (firstItem - pageSize); ii++) {
                                MobilePhoto mp = adapter.getItem(ii);
                                Bitmap bm = mp.getThumbnail();
                                if (bm != null) {
                                    // The thumbnail and its queued flag are cleared before the
                                    // bitmap is recycled.
                                    mp.setThumbnail(null);
                                    mp.setAlreadyQueued(false);
                                    bm.recycle();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("viewblog", "roll", e);
                        }
                    }
                    // Frees thumbnails more than two pages below the view. With firstItem 30,
                    // visibleItems 6 and totalItems 80, lastItem is 36 and items 60 to 79 are
                    // cleared.
                    if ((firstItem + visibleItems) + (pageSize * 2) < totalItems) {
                        // cull tail
                        try {
                            for (int ii = lastItem + pageSize * 2; ii < totalItems; ii++) {
                                MobilePhoto mp = adapter.getItem(ii);
                                Bitmap bm = mp.getThumbnail();
                                if (bm != null) {
                                    mp.setThumbnail(null);
                                    mp.setAlreadyQueued(false);
                                    bm.recycle();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("tumblr", "roll", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A comment can be deleted only when its object id is the user's own blog name. It is
        // removed from the list at once, without waiting for the delete task.
        if (parent.getAdapter() == commentsAdapter) {
            ObjectCommentRecord oc = commentsAdapter.getItem(position);
            User user = Session.getUser(this);
            if (user != null
                    && (user.getName() + ".tumblr.com").equals(oc.getObjectId())) {
                DeleteCommentTask dct = new DeleteCommentTask(this, oc);
                dct.execute();
                commentsAdapter.remove(oc);
            }
        } else if (parent.getId() == R.id.gridview) {
            MobilePhoto item = adapter.getItem(position);
            if (item != null) {
                if (Session.loggedIn(this)) {
                    SharedPreferences settings = Session.getSettings(this);
                    String longClickMode = settings.getString(
                            "browse.longclick", "save");
                    if ("like".equalsIgnoreCase(longClickMode)) {
                        LikeTask likeTask = new LikeTask(this, item);
                        likeTask.execute(new Void[] { null });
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
                            ReblogTask reblogTask = new ReblogTask(this,
                                    String.valueOf(post.getId()),
                                    post.getReblog_key(), null, null, false);
                            reblogTask.setFinish(false);
                            reblogTask.execute(new Void[] { null });
                        }
                    } else if ("quickqueue".equalsIgnoreCase(longClickMode)) {
                        Post post = item.getPost();
                        if (post != null) {
                            ReblogTask reblogTask = new ReblogTask(this,
                                    String.valueOf(post.getId()),
                                    post.getReblog_key(), null, null, true);
                            reblogTask.setFinish(false);
                            reblogTask.execute(new Void[] { null });
                        }
                    } else if ("remix".equalsIgnoreCase(longClickMode)) {
                        PrepareRemixTask prt = new PrepareRemixTask(this, item);
                        prt.execute();
                    } else {
                        Session.getTransferListAdapter(this)
                                .download(this, null, item);
                    }
                } else {
                    Session.getTransferListAdapter(this)
                            .download(this, null, item);
                }
            }
            // Grid long-clicks are consumed; the comments branch and other views return false.
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // A comment opens the blog of its author, built from the comment's name alone.
        if (parent.getAdapter() == commentsAdapter) {
            ObjectCommentRecord oc = commentsAdapter.getItem(position);
            Blog blog = new Blog();
            blog.setName(oc.getName());
            blog.setTitle(oc.getName());
            MobileBlog mb = new MobileBlog(blog);
            showBlog(this, null, mb, false, true);
        } else if (parent.getId() == R.id.followers
                || parent.getId() == R.id.following) {
            FollowAdapter adapter = (FollowAdapter) parent.getAdapter();
            MobileBlog mobileBlog = adapter.getItem(position);
            showBlog(this, null, mobileBlog, true, false);
        } else if (parent.getId() == R.id.gridview) {
            MobilePhoto item = adapter.getItem(position);
            if (item != null) {
                if (item != null) {
                    // When the item holds no thumbnail, the bitmap shown in the cell's icon is
                    // used, and the chosen bitmap is cached under the item's thumbnail URL before
                    // the preview opens.
                    Bitmap image = item.getThumbnail();
                    if (image == null) {
                        ImageView imageView = (ImageView) view
                                .findViewById(R.id.icon);
                        BitmapDrawable d = (BitmapDrawable) imageView
                                .getDrawable();
                        image = d.getBitmap();
                    }
                    if (image != null) {
                        CacheHelper.THUMBNAILS.put(item.getThumbnailUrl(), image);
                    }
                    Bundle extras = new Bundle();
                    showPreview(adapter, position, pageNumber, pageSize, MODE_USER_DASHBOARD,
                            extras);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.updates) {
            populate();
        } else if (view.getId() == R.id.newpost) {
            if (!drawer.isOpened()) {
                drawer.animateOpen();
            }
        } else if (view.getId() == R.id.theater) {
            theater.setVisibility(View.GONE);
        } else if (view.getId() == R.id.theaterimage) {
            // clicks on the theater image are ignored
        } else if (view.getId() == R.id.icon) {
            showBlog(this, null, myBlog, true, false);
        } else if (view.getId() == R.id.title) {
            pageNumber = 0;
            currentTask = new DashboardTask(this, pageNumber, pageSize);
            currentTask.execute(new Void[] { null });
        } else if (view.getId() == R.id.camera) {
            Session.uploadsDir.mkdirs();
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture file is named from the current time in externalDir and kept in tempFile
            // for the result callback.
            tempFile = new File(Session.externalDir, Dates.format(new Date(),
                    "yyyyMMdd-HHmmss") + ".jpg");
            Uri fileUri = Uri.fromFile(tempFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, ACTION_REQUEST_CAPTURE_PHOTO);
        } else if (view.getId() == R.id.pickfile) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, ACTION_REQUEST_PICK_FILE);
        } else if (view.getId() == R.id.visitors) {
            // Comments are loaded once, first 50, on the first tap; every tap flips between grid
            // and comments.
            if (commentsAdapter == null) {
                commentsAdapter = new CommentsAdapter(this, callback,
                        R.layout.tagrow, 96, 96, new ArrayList<ObjectCommentRecord>());
                ListView listView = (ListView) center.findViewById(R.id.comments);
                listView.setAdapter(commentsAdapter);
                listView.setOnItemClickListener(this);
                listView.setOnItemLongClickListener(this);
                commentsTask = new DashboardCommentsTask(this, myBlog.getBlog(), 0, 50);
                commentsTask.execute(new Void[] { null });
            }
            AnimationFactory.flipTransition(flipper,
                    AnimationFactory.FlipDirection.LEFT_RIGHT);
        }
    }

    /**
     * Replaces the comment list with the results of the current comments task; null results leave
     * it unchanged.
     */
    public void addResults(DashboardCommentsTask task,
            ArrayList<ObjectCommentRecord> results) {
        if (task == commentsTask) {
            if (results != null) {
                commentsAdapter.clear();
                for (ObjectCommentRecord oc : results) {
                    commentsAdapter.add(oc);
                }
            }
        }
    }

    /**
     * Page 0 replaces the grid and scrolls it to the top; later pages append. Results from a task
     * that is no longer current, or null results, are ignored.
     */
    public void addResults(DashboardTask task, List<MobilePhoto> results) {
        if (task == currentTask) {
            if (results != null) {
                if (task.getPageNumber() == 0) {
                    adapter.clear();
                    // scroll to top
                    photosGrid.smoothScrollToPosition(0);
                }
                for (MobilePhoto mp : results) {
                    adapter.add(mp);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        currentTask = null;
        try {
            // Bitmaps are gathered and their items cleared first, and recycled only after the
            // adapter is emptied. The exception is logged so super.onDestroy still runs.
            ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
            for (int ii = 0, stop = adapter.getCount(); ii < stop; ii++) {
                MobilePhoto mp = adapter.getItem(ii);
                Bitmap bm = mp.getThumbnail();
                if (bm != null) {
                    bms.add(bm);
                    mp.setThumbnail(null); // clear so it doesn't get used
                }
            }
            adapter.clear();
            for (Bitmap b : bms) {
                b.recycle();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "destroy", e);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tumblr_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.followers:
            pager.setCurrentItem(0);
            break;
        case R.id.following:
            pager.setCurrentItem(2);
            break;
        case R.id.likes:
            Intent likeIntent = new Intent(this, ViewLikes.class);
            startActivity(likeIntent);
            break;
        // Logging out clears the session, shows the home screen and closes this one.
        case R.id.logout:
            Session.logout(this);
            showHome();
            finish();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Page 0 clears the following list even when its results are null or empty; results from a
     * stale task are ignored.
     */
    public void addResults(UserFollowingTask task, List<MobileBlog> results) {
        if (task == rcurrentTask) {
            if (task.getPageNumber() == 0) {
                radapter.clear();
            }
            if (results != null && !results.isEmpty()) {
                for (MobileBlog mb : results) {
                    radapter.add(mb);
                }
            }
        }
    }

    /**
     * Same rules as the following list, applied to the followers adapter and task.
     */
    public void addResults(UserFollowerTask task, List<MobileBlog> results) {
        if (task == lcurrentTask) {
            if (task.getPageNumber() == 0) {
                ladapter.clear();
            }
            if (results != null && !results.isEmpty()) {
                for (MobileBlog mb : results) {
                    ladapter.add(mb);
                }
            }
        }
    }

    /**
     * Back returns to the dashboard page first, then closes the drawer, and only then leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
        } else {
            if (drawer.isOpened()) {
                drawer.close();
            } else {
                super.onBackPressed();
            }
        }
    }

}
