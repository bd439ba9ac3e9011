/*
 * Shows one photo full-screen with a sliding drawer whose three-page pager holds a details list
 * (page 0), actions with the blog name and caption (page 1) and the post's notes (page 2).
 * onCreate parses the photo from the fragment arguments. onCreateView inflates the layout and the
 * three pages. onResume starts a FragmentPreviewTask that fills a file in the cache directory, and
 * started/finished swap in the thumbnail and then the full image. Pages and drawer content are
 * filled lazily, on first selection or first opening. The cached file is what reblog, edit, share
 * and the quick long-click actions reuse, while onPause dismisses the popup and recycles bitmaps
 * through cleanUp.
 */
package com.galreza.stumblr;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorverio.android.ui.TouchImageView;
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
import com.galreza.stumblr.tasks.FragmentLoadImageCallback;
import com.galreza.stumblr.tasks.FragmentLoadImageJob;
import com.galreza.stumblr.tasks.FragmentPreviewTask;
import com.galreza.stumblr.tasks.LikeTask;
import com.galreza.stumblr.tasks.PrepareForEditTask;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.ReblogTask;
import com.galreza.stumblr.tasks.ShareTask;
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

public class PreviewFragment extends BasicFragment 
implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener,
FragmentPreviewTask.FragmentPreviewCallback, ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener, ScrollChecker {
	/**
	 * Lets onDrawerOpened wire up the center page once; it is cleared only when the photo has a
	 * post.
	 */
	private boolean firstTime = true;
	private TouchImageView preview;
	private View infoLeft, infoRight, infoCenter;
	private Handler handler = new Handler();
	private SlidingDrawer drawer;
	/**
	 * Photo parsed in onCreate; it stays null if parsing fails, and onLongClick is the only
	 * handler that checks for that.
	 */
	private MobilePhoto current;
	private FragmentPreviewTask currentTask;
	private TupleAdapter<Integer, String, String> infoDetailsAdapter;
	private ListView notesList;
    private FollowingAdapter fladapter = null;
    /**
     * Blog last opened from the notes list or the blog name; cleanUp skips its thumbnail so the
     * blog being shown keeps it.
     */
    private MobileBlog pickedBlog;
    /**
     * Set in onResume from the preview URL; every action that reads it first checks that it is
     * non-null and exists on disk.
     */
    private File cacheFile;
    /**
     * Latest popup dialog; each showPopup call replaces it, and onClick and onPause dismiss it.
     */
    private Dialog popupMenu;
    
    private ViewAdapter infoPagerAdapter;
	private Bitmap thumbnail;
	private ViewPager infoPager;
	/**
	 * Read from the arguments and stored as a tag on the root view under R.id.handle.
	 */
	private int position;
	private View mContentView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not retained, so after a configuration change onCreate runs again and re-parses the
		// arguments.
		setRetainInstance(false);
		Bundle args = getArguments();
		
		String json = args.getString("photo");
		try {
			// On failure the error text is shown to the user and current stays null.
			current = JTumblr.instance.parseString(json, MobilePhoto.class);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "viewm", e);
			showMessage(e.getMessage());
		}
		
		position = args.getInt("position");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.viewphoto, null);
		// The tag lets code holding only the root view find which position this page shows.
		mContentView.setTag(R.id.handle, position);
		
		drawer = (SlidingDrawer)mContentView.findViewById(R.id.slidingDrawer1);
		drawer.setOnDrawerCloseListener(this);
		drawer.setOnDrawerOpenListener(this);
		preview = (TouchImageView)mContentView.findViewById(R.id.preview);			
		preview.setOnClickListener(this);
		preview.setOnLongClickListener(this);
		infoPager = (ViewPager) mContentView.findViewById(R.id.infopager);
		
		// Added in the order left, center, right, so pager index 0 is the details list, 1 the
		// actions and 2 the notes, matching the cases in onPageSelected.
		infoLeft = inflater.inflate(R.layout.photoinfo_left, null);
		infoRight  = inflater.inflate(R.layout.photoinfo_right, null);
		infoCenter = inflater.inflate(R.layout.photoinfo_center, null);			
		
		infoPagerAdapter = new ViewAdapter();
		infoPagerAdapter.add(infoLeft);
		infoPagerAdapter.add(infoCenter);
		infoPagerAdapter.add(infoRight);
		
		
		// Runs on a later pass of the main loop, after the view has been returned. The listener is
		// attached only after moving to page 1, so that first move is not reported to
		// onPageSelected.
		handler.post(new Runnable() {
			@Override
			public void run() {
				infoPager.setAdapter(infoPagerAdapter);
				infoPager.setCurrentItem(1);
				infoPager.setOnPageChangeListener(PreviewFragment.this);
			}
		});
		
		return mContentView;
	}
	
	@Override
	public boolean shouldScroll(MotionEvent event) {
		// The parent may scroll only when the drawer is closed and the image cannot itself move
		// for this event, for example when a zoomed image still has room to pan. A view that is
		// still null does not block scrolling.
		return (drawer == null || !drawer.isOpened()) &&
				(preview == null || !preview.canMove(event));
	}
	
	@Override
	public void onPageSelected(int page) {
		if (page == 0) {
			// Built once; later visits to page 0 reuse the filled adapter. Each tuple holds the
			// label's resource id, the label text and the value.
			if (infoDetailsAdapter == null) {
				infoDetailsAdapter = new TupleAdapter<Integer, String, String>(getActivity(), R.layout.tupleslist, R.id.first, R.id.second);
				infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.originalurl, getString(R.string.originalurl), current.getOriginalUrl()));
				
				Post post = current.getPost();
				// Without a post, only the original URL row is shown.
				if (post != null) {
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.blogname, getString(R.string.blogname), post.getBlog_name()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.date, getString(R.string.date), post.getDate()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.format, getString(R.string.format), post.getFormat()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.height, getString(R.string.height), String.valueOf(post.getHeight())));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.width, getString(R.string.width), String.valueOf(post.getWidth())));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.id, getString(R.string.id), String.valueOf(post.getId())));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.linkurl, getString(R.string.linkurl), post.getLink_url()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.notes, getString(R.string.notes), String.valueOf(post.getNote_count())));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.posturl, getString(R.string.posturl), post.getPost_url()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.reblogkey, getString(R.string.reblogkey), post.getReblog_key()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.sourcetitle, getString(R.string.sourcetitle), post.getSource_title()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.sourceurl, getString(R.string.sourceurl), post.getSource_url()));				
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.type, getString(R.string.type), post.getType()));	
					String tags[] = post.getTags();
					// Tags are joined with ", ", so {"cats", "art"} becomes "cats, art".
					infoDetailsAdapter.add(new Tuple<Integer, String, String>(R.string.itags, getString(R.string.itags), Strings.join(tags, 0, tags.length, ", ")));				
				}
				
				ListView lv = (ListView)infoLeft.findViewById(R.id.details);
				lv.setAdapter(infoDetailsAdapter);
			}
		}
		else if (page == 2) {
			Post post = current.getPost();
			// Rebuilt while the adapter is missing or empty, and only when there is a post. If the
			// post has no notes the adapter stays empty, so the next visit to page 2 builds it
			// again.
			if ((fladapter == null || fladapter.isEmpty()) && post != null) {
				fladapter = new FollowingAdapter((BasicActivity)getActivity(), R.layout.followingrow, new ArrayList<MobileBlog>());
				notesList = (ListView)infoRight.findViewById(R.id.rightfollowing);
				notesList.setAdapter(fladapter);
				notesList.setOnItemClickListener(this);
				
				Note[] notes = post.getNotes();
				if (notes != null) {
					((TextView)infoRight.findViewById(R.id.right_title)).setText(getString(R.string.notecount, notes.length));
					
					for (Note note : notes) {
						Blog blog = new Blog();
						blog.setName(note.getBlog_name());
						
						// A note of type "like" becomes "liked by"; every other type is shown as
						// "reblogged by".
						if ("like".equals(note.getType())) {
							blog.setTitle(getString(R.string.notelikedby, note.getBlog_name()));
						}
						else {
							blog.setTitle(getString(R.string.noterebloggedby, note.getBlog_name()));
						}
						
						// Each note becomes a minimal blog holding only a name and a title, which
						// the notes list shows and a click opens.
						MobileBlog mb = new MobileBlog(blog);
						
						fladapter.add(mb);
					}				
				}			
			}
		}
	}
	
	@Override
	public void onDrawerClosed() {
	}
	
	@Override
	public void onDrawerOpened() {
		Post post = current.getPost();
		// Without a post nothing is wired and firstTime stays true, so each later opening checks
		// again.
		if (post != null && firstTime) {
			firstTime = false;
			infoCenter.findViewById(R.id.download).setOnClickListener(this);
			infoCenter.findViewById(R.id.sendto).setOnClickListener(this);
			
			// Reblog, edit and like are wired only for a logged-in session; otherwise those
			// buttons get no click handler.
			if (Session.loggedIn(getActivity())) {
				infoCenter.findViewById(R.id.reblog).setOnClickListener(this);
				infoCenter.findViewById(R.id.edit).setOnClickListener(this);
				
				if (current.getPost() == null) {
					infoCenter.findViewById(R.id.like).setEnabled(false);
				}
				else {
					infoCenter.findViewById(R.id.like).setOnClickListener(this);
				}
	
				
				
				infoCenter.findViewById(R.id.authrequired).setVisibility(View.VISIBLE);
			}
				
			ImageView imageView = (ImageView)infoCenter.findViewById(R.id.avatar);
			imageView.setOnLongClickListener(this);
			TextView tv = (TextView)infoCenter.findViewById(R.id.blogname);
			tv.setOnClickListener(this);
			
			// With no source URL the post's own blog is shown with a medium avatar. Otherwise the
			// source title, or the URL if there is no title, is shown.
			if (Strings.isNull(post.getSource_url())) {
				tv.setText(post.getBlog_name());
				
				String url = JTumblr.instance.getBlogAvatarURL(post.getBlog_name(), JTumblr.AvatarSize.MEDIUM);
				imageView.setTag(url);
				FragmentLoadImageJob job = new FragmentLoadImageJob(this, this, imageView, url, 
						new FragmentLoadImageCallback(handler), 0, 0, true);
				Session.photoThumbnailFetcher.execute(job);
			}
			else {
				tv.setText(Strings.ifNull(post.getSource_title(), post.getSource_url()));
				
				try {
					URL u = new URL(post.getSource_url());
					String host = u.getHost();
					int i = host.indexOf(".tumblr.com");
					if (i != -1) {
						String blogName = host.substring(0, i);					
						
						String url = JTumblr.instance.getBlogAvatarURL(blogName, JTumblr.AvatarSize.SMALL);
						imageView.setTag(url);
						FragmentLoadImageJob job = new FragmentLoadImageJob(this, this, imageView, url, 
								new FragmentLoadImageCallback(handler), 0, 0, true);
						Session.photoThumbnailFetcher.execute(job);
					}						
				}
				catch (Exception e) {
					Log.e("getimage", "getimage", e);
				}
				
			}
			
			tv = (TextView)infoCenter.findViewById(R.id.description);
			tv.setOnClickListener(this);
			
			// With no caption the photo's author line is shown. Otherwise the caption is rendered
			// as HTML with clickable links.
			if (Strings.isNull(post.getCaption())) {
				tv.setText(current.getAuthorLine(getResources()));
			}
			else {
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setText(Html.fromHtml(post.getCaption()));
			
				if (post.getTimestamp() > 0) {
					TextView tv2 = (TextView)infoCenter.findViewById(R.id.timestamp);
					// The timestamp is in seconds and is multiplied by 1000 to get milliseconds; a
					// value of zero or less shows no date.
					tv2.setText(Days.getDaysString(getResources(), post.getTimestamp() * 1000, Locale.getDefault()));
				}
			}
			
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only clicks on the notes list are handled; the blog is remembered so cleanUp leaves its
		// thumbnail.
		if (parent.getAdapter() == fladapter) {
			pickedBlog = fladapter.getItem(position);
			BasicActivity.showBlog(getActivity(), null, pickedBlog, true, true);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (current != null) {
			//first check settings to see what we should do on long-click
			//like
			//reblog
			//quick reblog
			//quick queue
			//remix
			//download
			
			if (Session.loggedIn(getActivity())) {
				// Setting values are compared ignoring case. The default "save" and any unmatched
				// value fall through to a download.
				String longClickMode = Session.getSettings(getActivity()).getString("browse.longclick", "save");
				
				if ("like".equalsIgnoreCase(longClickMode)) {
					Post post = current.getPost();
					if (post != null) {
						LikeTask task = new LikeTask((BasicActivity)getActivity(), current);
						task.execute((Void)null);						
					}					
				}
				else if ("reblog".equalsIgnoreCase(longClickMode)) {
					reblog();					
				}
				else if ("quickreblog".equalsIgnoreCase(longClickMode)) {
					// A photo without a post is uploaded from the cached file as a new post. With
					// a post it is reblogged by id and reblog key without opening the reblog
					// screen.
					Post post = current.getPost();
					
					if (post == null) {
						try {
							if (cacheFile != null && cacheFile.exists()) {
								UploadFileTask task = new UploadFileTask((BasicActivity)getActivity(), Uri.fromFile(cacheFile), current.getCaption(), false);
								task.execute();
							}
						}
						catch (Exception e) {
							Log.e(getClass().getName(), e.getMessage(), e);
						}						
					}
					else {
						ReblogTask task = new ReblogTask((BasicActivity)getActivity(), String.valueOf(post.getId()), post.getReblog_key(), null, false);
						task.setFinish(false);
						task.execute((Void)null);						
					}				
				}
				else if ("quickqueue".equalsIgnoreCase(longClickMode)) {
					Post post = current.getPost();
					
					// Same as quick reblog except that true is passed to the upload or reblog task
					// in place of false.
					if (post == null) {
						try {
							if (cacheFile != null && cacheFile.exists()) {
								UploadFileTask task = new UploadFileTask((BasicActivity)getActivity(), Uri.fromFile(cacheFile), current.getCaption(), true);
								task.execute();
							}
						}
						catch (Exception e) {
							Log.e(getClass().getName(), e.getMessage(), e);
						}						
					}
					else {
						ReblogTask task = new ReblogTask((BasicActivity)getActivity(), String.valueOf(post.getId()), post.getReblog_key(), null, true);
						task.setFinish(false);
						task.execute((Void)null);						
					}										
				}
				else if ("remix".equalsIgnoreCase(longClickMode)) {
					PrepareRemixTask task = new PrepareRemixTask((BasicActivity)getActivity(), current);
					task.execute();
				}
				else {
					Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);
				}					
			}
			else {
				// A session that is not logged in can only download.
				Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);				
			}
		}
		
		// Always consumes the long click, so no click follows on the same view.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Popup buttons are routed through this method too, so the popup is closed before its
		// action runs.
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
		
		
		if (v.getId() == R.id.preview) {
			drawer.open();
		}
		else if (v.getId() == R.id.description) {
			drawer.close();
		}
		else if (v.getId() == R.id.webview) {
			showPopup();
		}
		else if (v.getId() == R.id.download) {
			Session.getTransferListAdapter(getActivity().getApplicationContext()).download(getActivity().getApplicationContext(), null, current);
		}
		else if (v.getId() == R.id.sendto) {
			sendTo();
		}
		else if (v.getId() == R.id.reblog) {
			reblog();
		}
		else if (v.getId() == R.id.edit) {
			prepareForEdit();
		}	
		else if (v.getId() == R.id.blogname) {
			try {
				Post post = current.getPost();
				
				if (post != null) {
					// The same three-way rule as the avatar in onDrawerOpened: the post's own
					// blog, a blog taken from a tumblr source host and titled with the post's blog
					// name, or else the source URL opened in an external viewer.
					if (Strings.isNull(post.getSource_url())) {
						Blog blog = new Blog();
						blog.setName(post.getBlog_name());
						blog.setTitle(post.getBlog_name());
						pickedBlog = new MobileBlog(blog);												
						BasicActivity.showBlog((BasicActivity)getActivity(), null, pickedBlog, true, true);
					}
					else {
						URL u = new URL(post.getSource_url());
						String host = u.getHost();
						int i = host.indexOf(".tumblr.com");
						if (i != -1) {
							String blogName = host.substring(0, i);					
							Blog blog = new Blog();
							blog.setName(blogName);
							blog.setTitle(post.getBlog_name());
							pickedBlog = new MobileBlog(blog);												
							BasicActivity.showBlog((BasicActivity)getActivity(), null, pickedBlog, true, true);
						}
						else {
							Uri uri = Uri.parse(post.getSource_url());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
			}
			catch (Exception e) {
				Log.e("getimage", "getimage", e);						
			}

		}		
		else if (v.getId() == R.id.like) {
			if (current.getPost() != null) {
				LikeTask task = new LikeTask((BasicActivity)getActivity(), current);
				task.execute((Void)null);						
			}
		}
	}
	
	public void prepareForEdit() {
		try {
			// Editing needs the downloaded file; before it exists this does nothing.
			if (cacheFile != null && cacheFile.exists()) {
				PrepareForEditTask task = new PrepareForEditTask((BasicActivity)getActivity(), current, cacheFile);
				task.execute();
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}
	
	public void reblog() {
		// A photo without a post is confirmed as a new picture from the cached file, with the
		// result coming back under ACTION_REQUEST_PIC_PICKED. Otherwise the reblog screen gets the
		// post id and reblog key.
		if (current.getPost()== null) {
			try {
				if (cacheFile != null && cacheFile.exists()) {
				    Intent i = new Intent(getActivity(), PicConfirm.class);
				    i.setData(Uri.fromFile(cacheFile));
				    startActivityForResult(i, BasicActivity.ACTION_REQUEST_PIC_PICKED);
				}
			}
			catch (Exception e) {
				Log.e(getClass().getName(), e.getMessage(), e);
			}				
		}
		else {
			Intent intent = new Intent(getActivity(), Reblog.class);
			intent.putExtra("id", String.valueOf(current.getPost().getId()));
			intent.putExtra("reblogkey", current.getPost().getReblog_key());
			startActivity(intent);				
		}		
	}
	
	public void showPopup() {
		try {
			// A new dialog on each call, wired the same way as the center page of the drawer.
			popupMenu = new Dialog(getActivity());
			popupMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);
			popupMenu.setContentView(R.layout.popupmenu_dialog);
			popupMenu.findViewById(R.id.download).setOnClickListener(this);
			popupMenu.findViewById(R.id.sendto).setOnClickListener(this);
			if (Session.loggedIn(getActivity())) {
				popupMenu.findViewById(R.id.reblog).setOnClickListener(this);
				popupMenu.findViewById(R.id.edit).setOnClickListener(this);
				
				if (current.getPost() == null) {
					popupMenu.findViewById(R.id.like).setEnabled(false);
				}
				else {
					popupMenu.findViewById(R.id.like).setOnClickListener(this);
				}
	
				
				
				popupMenu.findViewById(R.id.authrequired).setVisibility(View.VISIBLE);
			}
	
			popupMenu.show();
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), "showPopup", e);
		}		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	public void sendTo() {
		try {
			// Shares the downloaded file when there is one; otherwise sends the original URL as
			// plain text through a chooser.
			if (cacheFile != null && cacheFile.exists()) {
				ShareTask task = new ShareTask(getActivity(), cacheFile);
				task.execute();
			}
			else {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, current.getOriginalUrl());
				startActivity(Intent.createChooser(i, getString(R.string.sendto)));
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
	}
	
	public void open() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			URL u = new URL(current.getOriginalUrl());
			// Going through URL and URI means a malformed address is caught and logged before any
			// intent is started.
			intent.setData(Uri.parse(u.toURI().toString()));
			startActivity(intent);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			boolean load = false;
			
			if (preview == null) {
				preview = (TouchImageView)mContentView.findViewById(R.id.preview);			
				preview.setOnClickListener(this);
				preview.setOnLongClickListener(this);
			}
			
			// The image must be reloaded when there is none or its bitmap has been recycled, which
			// is the case after cleanUp in onPause. A drawable that is not a BitmapDrawable is
			// left in place.
			Drawable d = preview.getDrawable();
			if (d == null) {
				load = true;
			}
			else if (d instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable)d;
				Bitmap b = bd.getBitmap();
				if (b == null || b.isRecycled()) {
					load = true;
				}
			}
				
			if (load) {
				File cacheDir = getActivity().getCacheDir();
				// The cache file name comes from the preview URL, so the same photo maps to the
				// same file on each resume.
				String fileName = Strings.getFileName(current.getPreviewUrl(), true, null);
				cacheFile = new File(cacheDir, fileName);
				currentTask = new FragmentPreviewTask(this, current, cacheFile);
				currentTask.execute((Void)null);
				AnalyticsUtils.getInstance(getActivity()).trackEvent("Photos", "Preview", current.getPreviewUrl(), 1);
			}
			
			// Redraws the note rows when the drawer is open, since cleanUp may have cleared their
			// icons during the pause.
			if (notesList != null) {
				if (drawer.isOpened()) {
					notesList.invalidateViews();
				}
			}
		}
		catch (Exception e) {
			Log.e("viewphoto", "onstart", e);
		}
	}
	
	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
		
		cleanUp(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void started(FragmentPreviewTask task) {
		setBackgroundActivity(true);
		// The thumbnail shown while loading gets a null tag, so cleanUp never recycles it.
		preview.setImageDrawable(task.getThumbnail());
		preview.setTag(null);
	}

	@Override
	public void finished(FragmentPreviewTask task) {
		setBackgroundActivity(false);
		AstrientBitmapDrawable d = task.getImage();
		
		if (d != null ) {
			preview.setImageDrawable(d);
			// The "recycle" tag marks the full image as owned by this view; cleanUp recycles only
			// tagged drawables. A null image leaves the thumbnail in place.
			preview.setTag("recycle");
		}
	}

	@Override
	public Activity getActivity(FragmentPreviewTask task) {
		return getActivity();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	public void cleanUp(boolean all) {
		try {
			// With all set, the preview's own bitmap is recycled, but only when a tag marks it as
			// the loaded full image.
			if (all && preview != null) {
				Drawable d = preview.getDrawable();
				if (d != null) {
					if (preview.getTag() != null) { 			
						if (d instanceof BitmapDrawable) {
							((BitmapDrawable)d).getBitmap().recycle();
						}
					}
				}
			}
			
			List<Bitmap> bms = new ArrayList<Bitmap>();
			
			if (fladapter != null) {
				for (int i = 0, stop = fladapter.getCount(); i < stop; i++) {
					MobileBlog blog = fladapter.getItem(i);
					// Thumbnails are taken from every note blog except the one picked, and the
					// blog's reference is cleared before recycling.
					if (blog != pickedBlog) {
						Bitmap bm = blog.getThumbnail();
						if (bm != null) {
							bms.add(bm);
							blog.setThumbnail(null);
						}
					}
				}
			}
			
			if (notesList != null) {
				for (int i = 0, stop = notesList.getChildCount(); i < stop; i++) {
					View row = notesList.getChildAt(i);
					ImageView imageView = (ImageView)row.findViewById(R.id.icon);
					
					if (imageView != null) {
						Drawable d = imageView.getDrawable();
						
						// Only AstrientBitmapDrawable icons are collected; each is removed from
						// its view first so the view does not draw a recycled bitmap.
						if (d instanceof AstrientBitmapDrawable) {
							BitmapDrawable bd = (BitmapDrawable)d;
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
			
			// Recycling waits until every reference found above has been cleared.
			for (Bitmap b : bms) {
				b.recycle();
			}
		}
		catch (Exception e) {
			Log.e("viewphoto", "destroy", e);		
		}
		
	}

	public void dataChanged(Object result) {
		
	}
}
