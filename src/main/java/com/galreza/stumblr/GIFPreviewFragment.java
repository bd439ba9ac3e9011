/*
 * Shows one animated photo in a fragment: a small preview loaded through a cache file, a sliding
 * drawer holding a three-page info pager (details, actions and caption, notes), and buttons that
 * open a player activity. onCreate parses the "photo" argument into current, and onCreateView
 * builds the views. onResume starts a FragmentPreviewTask whenever the preview has no usable
 * bitmap, and that task reports back through started and finished. The first drawer opening with a
 * post wires the action buttons, loads the avatar and starts a FragmentGifRTask, whose addResults
 * fills the notes page. onPause calls cleanUp, which recycles bitmaps, so the next onResume
 * reloads the preview.
 */
package com.galreza.stumblr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.lorverio.android.util.Tuple;
import com.lorverio.android.util.TupleAdapter;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Note;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.FragmentGifRTask;
import com.galreza.stumblr.tasks.FragmentLoadImageCallback;
import com.galreza.stumblr.tasks.FragmentLoadImageJob;
import com.galreza.stumblr.tasks.FragmentPreviewTask;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.PrepareForEditTask;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.UploadFileTask;
import com.galreza.stumblr.util.AnalyticsUtils;
import com.galreza.stumblr.util.Days;
import com.galreza.stumblr.util.ViewAdapter;
import com.galreza.stumblr.view.util.ScrollChecker;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own listener for the drawer, pager, lists and clicks, so every handler below
 * tells its sources apart by view id or adapter identity.
 */
public class GIFPreviewFragment extends BasicFragment implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener, FragmentPreviewTask.FragmentPreviewCallback, ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener, ScrollChecker {

	/**
	 * Parsed in onCreate; whether getPost() is null chooses between the cached-file paths (upload,
	 * PicConfirm) and the post paths (reblog, like) in the handlers below.
	 */
	private MobilePhoto current;
	private ImageView preview;
	private View mContentView;
	private Bitmap thumbnail;
	/**
	 * The preview task most recently started by onResume; it is replaced each time a reload is
	 * needed.
	 */
	private FragmentPreviewTask currentTask;
	/**
	 * Stays true until the drawer first opens with a post present, so the wiring and
	 * FragmentGifRTask in onDrawerOpened run at most once per instance.
	 */
	private boolean firstTime = true;
	private SlidingDrawer drawer;
	/**
	 * Set in onResume to a file in the activity cache directory named after the preview URL;
	 * upload, edit and PicConfirm act only when this file exists.
	 */
	private File cacheFile;
	private ViewPager infoPager;
	private View infoLeft;
	private View infoRight;
	private View infoCenter;
	private ViewAdapter infoPagerAdapter;
	/**
	 * Built when the fragment is constructed; used to defer pager setup and to deliver avatar
	 * image callbacks.
	 */
	private Handler handler = new Handler();
	private int position;
	/**
	 * Created lazily by addResults and listed in the right info page; onItemClick matches clicks
	 * against this instance.
	 */
	private FollowingAdapter fladapter = null;
	private ListView notesList;
	/**
	 * Built once, on the first selection of page 0, so the details list is filled only if the user
	 * swipes to it.
	 */
	private TupleAdapter<Integer, String, String> infoDetailsAdapter;
	/**
	 * Last blog opened from this screen; cleanUp keeps its thumbnail while recycling the others.
	 */
	private MobileBlog pickedBlog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is not retained, so after a configuration change a new fragment parses the
		// arguments again.
		setRetainInstance(false);
		Bundle args = this.getArguments();
		String json = args.getString("photo");
		try {
			// If parsing throws, the message is shown and current stays null; onLongClick is the
			// only handler here that checks for that.
			this.current = JTumblr.instance.parseString(json, MobilePhoto.class);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "viewm", e);
			showMessage(e.getMessage());
		}
		this.position = args.getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.viewphotogif, null);
		// Tags the root view with the page position passed in the arguments, so the view can be
		// matched back to its page.
		mContentView.setTag(R.id.handle, this.position);
		this.drawer = (SlidingDrawer) mContentView.findViewById(R.id.slidingDrawer1);
		drawer.setOnDrawerCloseListener(this);
		drawer.setOnDrawerOpenListener(this);
		this.preview = (ImageView) mContentView.findViewById(R.id.previewsmall);
		preview.setOnClickListener(this);
		preview.setOnLongClickListener(this);
		this.infoPager = (ViewPager) mContentView.findViewById(R.id.infopager);

		this.infoLeft = inflater.inflate(R.layout.photoinfo_left, null);
		this.infoRight = inflater.inflate(R.layout.photoinfo_right, null);
		this.infoCenter = inflater.inflate(R.layout.photoinfogif_center, null);
		// The order of add calls fixes the page indices: 0 is details, 1 is actions and caption, 2
		// is notes; onPageSelected(0) and setCurrentItem(1) rely on this order.
		this.infoPagerAdapter = new ViewAdapter();
		this.infoPagerAdapter.add(infoLeft);
		this.infoPagerAdapter.add(infoCenter);
		this.infoPagerAdapter.add(infoRight);
		// Posted rather than run inline, so the adapter is set after onCreateView returns; the
		// pager then opens on the center page before the page listener is attached.
		handler.post(new Runnable() {
			@Override
			public void run() {
				infoPager.setAdapter(infoPagerAdapter);
				infoPager.setCurrentItem(1);
				infoPager.setOnPageChangeListener(GIFPreviewFragment.this);
			}
		});
		mContentView.findViewById(R.id.fullscreen).setOnClickListener(this);
		mContentView.findViewById(R.id.normal).setOnClickListener(this);
		return mContentView;
	}

	@Override
	public boolean shouldScroll(MotionEvent event) {
		// Lets outer scrolling happen only while the drawer is missing or closed, so gestures
		// inside an open drawer stay with its contents.
		return this.drawer == null || this.drawer.isOpened() == false;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		// Each row is a tuple of string id, label and value; only the original URL row is shown
		// when the photo has no post.
		if (page == 0 && this.infoDetailsAdapter == null) {
			this.infoDetailsAdapter = new TupleAdapter<Integer, String, String>(getActivity(), R.layout.tupleslist, R.id.first, R.id.second);
			this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.originalurl, getString(R.string.originalurl), current.getOriginalUrl()));
			Post post = current.getPost();
			if (post != null) {
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.blogname, getString(R.string.blogname), post.getBlog_name()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.date, getString(R.string.date), post.getDate()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.format, getString(R.string.format), post.getFormat()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.height, getString(R.string.height), String.valueOf(post.getHeight())));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.width, getString(R.string.width), String.valueOf(post.getWidth())));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.id, getString(R.string.id), String.valueOf(post.getId())));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.linkurl, getString(R.string.linkurl), post.getLink_url()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.notes, getString(R.string.notes), String.valueOf(post.getNote_count())));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.posturl, getString(R.string.posturl), post.getPost_url()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.reblogkey, getString(R.string.reblogkey), post.getReblog_key()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.sourcetitle, getString(R.string.sourcetitle), post.getSource_title()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.sourceurl, getString(R.string.sourceurl), post.getSource_url()));
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.type, getString(R.string.type), post.getType()));
				String[] tags = post.getTags();
				// Tags are joined with ", ", so {"cats", "gif"} becomes "cats, gif".
				this.infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.itags, getString(R.string.itags), Strings.join(tags, 0, tags.length, ", ")));
			}
			ListView details = (ListView) infoLeft.findViewById(R.id.details);
			details.setAdapter(this.infoDetailsAdapter);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onDrawerClosed() {

	}

	@Override
	public void onDrawerOpened() {
		Post post = current.getPost();
		// When the post is null nothing is wired and firstTime stays true, so the check repeats on
		// every opening.
		if (post != null && this.firstTime) {
			this.firstTime = false;
			infoCenter.findViewById(R.id.download).setOnClickListener(this);
			infoCenter.findViewById(R.id.sendto).setOnClickListener(this);
			// Reblog and like respond only for a logged-in session; logged out, those views get no
			// listener.
			if (Session.loggedIn(getActivity())) {
				infoCenter.findViewById(R.id.reblog).setOnClickListener(this);
				if (this.current.getPost() == null) {
					infoCenter.findViewById(R.id.like).setEnabled(false);
				} else {
					infoCenter.findViewById(R.id.like).setOnClickListener(this);
				}
				infoCenter.findViewById(R.id.authrequired).setVisibility(View.VISIBLE);
			}
			ImageView imageView = (ImageView) infoCenter.findViewById(R.id.avatar);
			imageView.setOnLongClickListener(this);
			TextView textView = (TextView) infoCenter.findViewById(R.id.blogname);
			textView.setOnClickListener(this);
			// Without a source URL the avatar is the post blog's own at medium size; with one, the
			// avatar comes from the source host, and only for hosts on tumblr.com.
			if (Strings.isNull(post.getSource_url())) {
				textView.setText(post.getBlog_name());
				String url = JTumblr.instance.getBlogAvatarURL(post.getBlog_name(), JTumblr.AvatarSize.MEDIUM);
				// The view is tagged with the URL it is about to load before the job is queued on
				// the shared thumbnail fetcher.
				imageView.setTag(url);
				FragmentLoadImageJob job = new FragmentLoadImageJob(this, this, imageView, url, new FragmentLoadImageCallback(this.handler), 0, 0, true);
				Session.photoThumbnailFetcher.execute(job);
			} else {
				textView.setText(Strings.ifNull(post.getSource_title(), post.getSource_url()));
				try {
					java.net.URL u = new URL(post.getSource_url());
					String host = u.getHost();
					// For host "example.tumblr.com" the index is 7, so blogName is "example"; any
					// other host leaves the avatar empty.
					int index = host.indexOf(".tumblr.com");
					if (index != -1) {
						String blogName = host.substring(0, index);
						String url = JTumblr.instance.getBlogAvatarURL(blogName, JTumblr.AvatarSize.SMALL);
						imageView.setTag(url);
						FragmentLoadImageJob job = new FragmentLoadImageJob(this, this, imageView, url, new FragmentLoadImageCallback(this.handler), 0, 0, true);
						Session.photoThumbnailFetcher.execute(job);
					}
				} catch (Exception e) {
					Log.e("getimage", "getimage", e);
				}
			}
			textView = (TextView) infoCenter.findViewById(R.id.description);
			textView.setOnClickListener(this);
			String caption = post.getCaption();
			// Without a caption the author line is shown; otherwise the caption is rendered as
			// HTML with clickable links, and the timestamp row is filled only in that branch.
			if (Strings.isNull(caption)) {
				textView.setText(current.getAuthorLine(this.getResources()));
			} else {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setText(Html.fromHtml(caption));
				if (post.getTimestamp() > 0) {
					textView = (TextView) infoCenter.findViewById(R.id.timestamp);
					// The timestamp is multiplied by 1000 to get milliseconds, so 1,400,000,000
					// seconds becomes 1,400,000,000,000 ms before being formatted as a day string.
					textView.setText(Days.getDaysString(getResources(), post.getTimestamp() * 1000, Locale.getDefault()));
				}
			}
			FragmentGifRTask task = new FragmentGifRTask(this, current);
			task.execute();
		}
	}

	/**
	 * Fills the notes page from the post's notes, not from the blogs argument; once the adapter
	 * holds rows, later calls change nothing.
	 */
	public void addResults(FragmentGifRTask task, List<MobileBlog> blogs) {
		Post post = current.getPost();
		if (this.fladapter == null || this.fladapter.isEmpty()) {
			if (post != null) {
				this.fladapter = new FollowingAdapter((BasicActivity) getActivity(), R.layout.followingrow, new ArrayList<MobileBlog>());
				this.notesList = (ListView) infoRight.findViewById(R.id.rightfollowing);
				this.notesList.setAdapter(this.fladapter);
				this.notesList.setOnItemClickListener(this);
				Note[] notes = post.getNotes();
				if (notes != null) {
					TextView c = (TextView) infoRight.findViewById(R.id.right_title);
					// The header shows the note count, e.g. 12 notes give R.string.notecount with
					// 12.
					c.setText(getString(R.string.notecount, notes.length));
					for (Note note : notes) {
						Blog blog = new Blog();
						blog.setName(note.getBlog_name());
						// A note of type "like" gets the liked-by title; every other note type
						// gets the reblogged-by title.
						if ("like".equals(note.getType())) {
							blog.setTitle(getString(R.string.notelikedby, note.getBlog_name()));
						} else {
							blog.setTitle(getString(R.string.noterebloggedby, note.getBlog_name()));
						}
						MobileBlog mobileBlog = new MobileBlog(blog);
						this.fladapter.add(mobileBlog);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getAdapter() == this.fladapter) {
			// Remembered so cleanUp does not recycle the thumbnail of the blog being opened.
			this.pickedBlog = this.fladapter.getItem(position);
			BasicActivity.showBlog(getActivity(), null, this.pickedBlog, true, true);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// The action comes from the "browse.longclick" setting, which defaults to "save"; any
		// unknown value, and any logged-out user, triggers a download. The method always returns
		// true, so the long press is consumed.
		if (current != null) {
			if (Session.loggedIn(getActivity())) {
				String longClickMode = Session.getSettings(getActivity()).getString("browse.longclick", "save");
				if ("like".equalsIgnoreCase(longClickMode)) {
					Post post = current.getPost();
					if (post != null) {
						LikeTask task = new LikeTask((BasicActivity) getActivity(), current);
						task.execute(new Void[]{null});
					}
				} else if ("reblog".equalsIgnoreCase(longClickMode)) {
					reblog();
				} else if ("quickreblog".equalsIgnoreCase(longClickMode)) {
					Post post = current.getPost();
					// With no post there is nothing to reblog, so the cached file is uploaded
					// instead; the last constructor flag is false here and true in the queue
					// branch.
					if (post == null) {
						try {
							if (cacheFile != null && cacheFile.exists()) {
								UploadFileTask task = new UploadFileTask((BasicActivity) getActivity(), Uri.fromFile(cacheFile), current.getCaption(), false);
								task.execute();
							}
						} catch (Exception e) {
							Log.e(this.getClass().getName(), e.getMessage(), e);
						}
					} else {
						ReblogTask task = new ReblogTask((BasicActivity) getActivity(), String.valueOf(post.getId()), post.getReblog_key(), null, false);
						// setFinish(false) is applied to both quick modes, so the reblog and queue
						// calls differ only in the last constructor flag.
						task.setFinish(false);
						task.execute(new Void[]{null});
					}
				} else if ("quickqueue".equalsIgnoreCase(longClickMode)) {
					Post post = current.getPost();
					if (post == null) {
						try {
							if (cacheFile != null && cacheFile.exists()) {
								UploadFileTask task = new UploadFileTask((BasicActivity) getActivity(), Uri.fromFile(cacheFile), current.getCaption(), true);
								task.execute();
							}
						} catch (Exception e) {
							Log.e(this.getClass().getName(), e.getMessage(), e);
						}
					} else {
						ReblogTask task = new ReblogTask((BasicActivity) getActivity(), String.valueOf(post.getId()), post.getReblog_key(), null, true);
						task.setFinish(false);
						task.execute(new Void[]{null});
					}
				} else if ("remix".equalsIgnoreCase(longClickMode)) {
					PrepareRemixTask task = new PrepareRemixTask((BasicActivity) getActivity(), this.current);
					task.execute();
				} else {
					Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);
				}

			} else {
				Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on view id; the fullscreen and normal buttons differ only in the "fullscreen"
		// extra passed to PlayGIF.
		if (view.getId() == R.id.previewsmall) {
			this.drawer.open();
		} else if (view.getId() == R.id.fullscreen) {
			try {
				Intent intent = new Intent(getActivity(), PlayGIF.class);
				intent.putExtra("fullscreen", true);
				// The photo is serialised back to JSON so the player activity can parse it from
				// the extras.
				intent.putExtra("photo", JTumblr.instance.toString(current.getPhoto()));
				startActivity(intent);
			} catch (Exception e) {
				showMessage(e.getLocalizedMessage());
			}
		} else if (view.getId() == R.id.normal) {
			try {
				Intent intent = new Intent(getActivity(), PlayGIF.class);
				intent.putExtra("fullscreen", false);
				intent.putExtra("photo", JTumblr.instance.toString(current.getPhoto()));
				startActivity(intent);
			} catch (Exception e) {
				showMessage(e.getLocalizedMessage());
			}
		} else if (view.getId() == R.id.description) {
			// Tapping the description closes the drawer; tapping the preview or web view opens it.
			this.drawer.close();
		} else if (view.getId() == R.id.webview) {
			this.drawer.open();
		} else if (view.getId() == R.id.download) {
			Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);
		} else if (view.getId() == R.id.sendto) {
			sendTo();
		} else if (view.getId() == R.id.reblog) {
			reblog();
		} else if (view.getId() == R.id.blogname) {
			// Opens the blog behind the name, using the same host parsing as the avatar; a source
			// outside tumblr.com is opened with ACTION_VIEW instead. Any failure is logged.
			try {
				Post post = this.current.getPost();
				if (post != null) {
					if (Strings.isNull(post.getSource_url())) {
						Blog blog = new Blog();
						blog.setName(post.getBlog_name());
						blog.setTitle(post.getBlog_name());
						this.pickedBlog = new MobileBlog(blog);
						BasicActivity.showBlog((BasicActivity) getActivity(), null, pickedBlog, true, true);
					} else {
						java.net.URL u = new URL(post.getSource_url());
						String host = u.getHost();
						int index = host.indexOf(".tumblr.com");
						if (index != -1) {
							String blogName = host.substring(0, index);
							Blog blog = new Blog();
							blog.setName(blogName);
							blog.setTitle(post.getBlog_name());
							this.pickedBlog = new MobileBlog(blog);
							BasicActivity.showBlog((BasicActivity) getActivity(), null, pickedBlog, true, true);
						} else {
							Uri uri = Uri.parse(post.getSource_url());
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					}
				}
			} catch (Exception e) {
				Log.e("getimage", "getimage", e);
			}
		} else if (view.getId() == R.id.like) {
			if (this.current.getPost() != null) {
				LikeTask task = new LikeTask((BasicActivity) getActivity(), current);
				task.execute(new Void[]{null});
			}
		}
	}

	/**
	 * Does nothing unless the preview task has already written the cached file.
	 */
	public void prepareForEdit() {
		try {
			if (cacheFile != null && cacheFile.exists()) {
				PrepareForEditTask task = new PrepareForEditTask((BasicActivity) getActivity(), this.current, cacheFile);
				task.execute();
			}
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * With no post, the cached file is sent to PicConfirm for a result under
	 * BasicActivity.ACTION_REQUEST_PIC_PICKED; otherwise the Reblog activity gets the post id as a
	 * string and its reblog key.
	 */
	public void reblog() {
		if (this.current.getPost() == null) {
			try {
				if (cacheFile != null && cacheFile.exists()) {
					Intent pick = new Intent(getActivity(), PicConfirm.class);
					pick.setData(Uri.fromFile(cacheFile));
					startActivityForResult(pick, BasicActivity.ACTION_REQUEST_PIC_PICKED);
				}
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		} else {
			Intent intent = new Intent(getActivity(), Reblog.class);
			intent.putExtra("id", String.valueOf(current.getPost().getId()));
			intent.putExtra("reblogkey", current.getPost().getReblog_key());
			startActivity(intent);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Shares the original URL as plain text through a chooser, so the user picks the target app.
	 */
	public void sendTo() {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, this.current.getOriginalUrl());
			startActivity(Intent.createChooser(i, getString(R.string.sendto)));
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * The string goes through URL and then toURI before parsing, so strings that fail either step
	 * are logged instead of being opened.
	 */
	public void open() {
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");

			java.net.URL u = new URL(current.getOriginalUrl());
			intent.setData(Uri.parse(u.toURI().toString()));
			startActivity(intent);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Recycling the preview here leaves it with a recycled bitmap, which makes onResume reload
		// it.
		cleanUp(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			boolean load = false;
			// Re-binds the preview if the field is null, using the view built in onCreateView.
			if (this.preview == null) {
				preview = (ImageView) mContentView.findViewById(R.id.previewsmall);
				preview.setOnClickListener(this);
				preview.setOnLongClickListener(this);
			}

			// A reload is needed when there is no drawable, or when a BitmapDrawable's bitmap is
			// null or recycled; other drawable types are kept as they are.
			Drawable d = this.preview.getDrawable();
			if (d == null) {
				load = true;
			} else if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap b = bd.getBitmap();
				if (b == null || b.isRecycled()) {
					load = true;
				}
			}
			if (load) {
				File cacheDir = getActivity().getCacheDir();
				// The cache file name comes from the preview URL, so the same photo maps to the
				// same file.
				String fileName = Strings.getFileName(current.getPreviewUrl(), true, null);
				this.cacheFile = new File(cacheDir, fileName);

				this.currentTask = new FragmentPreviewTask(this, current, cacheFile);
				this.currentTask.execute(new Void[]{null});

				// One analytics event is sent per preview load, not per resume.
				AnalyticsUtils.getInstance(this.getActivity()).trackEvent("Photos", "Preview", current.getPreviewUrl(), 1);
			}
			// Redraws the visible note rows after a pause, since cleanUp cleared their thumbnails.
			if (this.notesList != null && this.drawer.isOpened()) {
				this.notesList.invalidateViews();
			}
		} catch (Exception e) {
			Log.e("viewphoto", "onstart", e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void dataChanged(Object value) {

	}

	@Override
	public void started(FragmentPreviewTask task) {
		// The background indicator is switched on here and off in finished.
		this.setBackgroundActivity(true);
	}

	@Override
	public void finished(FragmentPreviewTask task) {
		this.setBackgroundActivity(false);
		AstrientBitmapDrawable d = task.getImage();
		if (d != null) {
			this.preview.setImageDrawable(d);
			// The non-null tag marks the preview as holding a task image; cleanUp recycles the
			// preview bitmap only when a tag is present.
			this.preview.setTag("recycle");
		}
	}

	@Override
	public Activity getActivity(FragmentPreviewTask task) {
		return this.getActivity();
	}

	/**
	 * Bitmaps are first collected and detached from their blogs and views, then recycled in one
	 * pass, so nothing still refers to them when recycled. Passing false skips the preview and
	 * frees only note thumbnails.
	 */
	public void cleanUp(boolean all) {
		try {
			if (all && this.preview != null) {
				Drawable d = this.preview.getDrawable();
				if (d != null && this.preview.getTag() != null && d instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) d;
					bd.getBitmap().recycle();
				}
			}
			List<Bitmap> bms = new ArrayList<Bitmap>();
			MobileBlog blog;
			Bitmap bm;
			if (this.fladapter != null) {
				for (int i = 0, stop = fladapter.getCount(); i < stop; i++) {
					blog = fladapter.getItem(i);
					// The picked blog's thumbnail is kept because the blog screen opened from it
					// may still show it.
					if (blog != this.pickedBlog) {
						bm = blog.getThumbnail();
						if (bm != null) {
							bms.add(bm);
							blog.setThumbnail(null);
						}
					}
				}
			}
			if (this.notesList != null) {
				ImageView imageView;
				// Only rows currently attached to the list are visited; icons holding an
				// AstrientBitmapDrawable lose their tag and drawable before recycling.
				for (int i = 0, stop = notesList.getChildCount(); i < stop; i++) {
					imageView = (ImageView) notesList.getChildAt(i).findViewById(R.id.icon);
					if (imageView != null) {
						Drawable d = imageView.getDrawable();
						if (d instanceof AstrientBitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable) d;
							bm = bd.getBitmap();
							if (bm != null) {
								bms.add(bm);
								imageView.setTag(null);
								imageView.setImageDrawable(null);
							}
						}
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
