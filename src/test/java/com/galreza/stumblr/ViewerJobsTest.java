/*
 * Robolectric tests that drive the viewer screens end to end: the Today grid in MainActivity,
 * ViewBlog, ViewPhoto with its drawer actions and long press, and PlayGIF. Settings, cached
 * network entries, files, bookmarks and the login persist between tests, so each test first calls
 * Robo.reset and clears the settings. Each test builds an activity from an intent and acts on its
 * views. It then waits with Robo.waitFor for background loading before it asserts, and picks up
 * the screens it opens through Robo.follow or Robo.started. The small helpers read results back
 * out of adapters, views and the JTumblr API.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Tuple;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The viewer jobs: Today grid (J2), blog (J8), photo (J10), photo actions (J11), GIF player (J12). */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    /**
     * Application context from Robo, used for every settings, file, DAO and system-service lookup
     * in these tests.
     */
    private static Context app() {
        return Robo.app();
    }

    /** Names of the blogs an adapter holds. */
    private static Set<String> names(ListAdapter adapter) {
        // A set, so order and duplicates are ignored; callers that care about duplicates compare
        // getCount separately.
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to MobileBlog, so this only suits adapters of blogs; names come
            // back as full hosts such as "vogue.tumblr.com".
            names.add(((MobileBlog) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * setup runs the full create/start/resume lifecycle, so the grid starts loading as soon as
     * this returns.
     */
    private static MainActivity today() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void todayGridListsBlogsOpensThemAndLoadsAvatars() throws Exception {
        Robo.reset();
        // Shuffle is turned off after clearing so the grid is built without it, and earlier tests'
        // settings don't leak in.
        Session.getSettings(app()).edit().clear().putBoolean("today.shuffle", false).commit();
        File seeds = new File(app().getFilesDir(), "seeds.json");
        // With neither seeds.json nor following.json present the grid falls back to its built-in
        // list; a file left by another test would change the count below.
        seeds.delete();
        new File(app().getFilesDir(), "following.json").delete();

        // no seeds.json: the built-in list
        MainActivity main = today();
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // 62 is the size of the built-in list; waiting on the exact count makes sure the whole
        // list has arrived, not just a first batch.
        Robo.waitFor("built-in blogs", () -> grid.getAdapter().getCount() == 62);
        assertTrue(names(grid.getAdapter()).contains("vogue.tumblr.com"));

        // seeds.json as SyncService writes it, bookmarks and the followed blogs of a logged-in user
        JTumblr.instance.toFile(seeds, Arrays.asList(JTumblr.instance.getBlog("scanwiches"),
                JTumblr.instance.getBlog("allthingseurope")));
        BookmarkRecord bookmark = new BookmarkRecord();
        bookmark.setName("automotivated.tumblr.com");
        bookmark.setTitle("Automotivated");
        bookmark.setModified(System.currentTimeMillis());
        bookmark.setCreated(System.currentTimeMillis());
        BookmarkRecord.getDao(app()).save(bookmark);
        // Saved bookmarks only join the grid when today.listbookmarks is on.
        Session.getSettings(app()).edit().putBoolean("today.listbookmarks", true).commit();
        // Logging in before building the second activity makes it add the user's followed blogs to
        // the seeds and bookmarks.
        Robo.login("dave", "davepass");
        MainActivity main2 = today();
        GridView grid2 = (GridView) main2.findViewById(R.id.gridview);
        Set<String> expected = new HashSet<String>(Arrays.asList("scanwiches.tumblr.com",
                "allthingseurope.tumblr.com", "automotivated.tumblr.com"));
        // getFollowing returns bare names, so ".tumblr.com" is appended to match MobileBlog's host
        // form; only the first 20 followed blogs are counted.
        for (Blog b : JTumblr.instance.getFollowing(Session.getUser(app()), 0, 20)) {
            expected.add(b.getName() + ".tumblr.com");
        }
        Robo.waitFor("seeded blogs", () -> names(grid2.getAdapter()).equals(expected));
        // The set comparison above can't see a blog listed twice; matching the count to the set
        // size rules that out.
        assertEquals(expected.size(), grid2.getAdapter().getCount());

        // avatars from the stand-in, scaled for the grid
        Robo.waitFor("avatars", () -> {
            // Every visible cell must hold a bitmap before the wait ends, not just the first.
            for (int i = 0; i < grid2.getChildCount(); i++) {
                Drawable d = ((ImageView) grid2.getChildAt(i).findViewById(R.id.icon)).getDrawable();
                if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
                    return false;
                }
            }
            // An empty grid returns false, so the loop above can't pass just because there were no
            // cells.
            return grid2.getChildCount() > 0;
        });
        // The first avatar is checked for a width of 256 px, the size the grid scales avatars to.
        assertEquals(256, ((BitmapDrawable) ((ImageView) grid2.getChildAt(0).findViewById(R.id.icon)).getDrawable())
                .getBitmap().getWidth());

        // a tap opens the blog
        grid2.performItemClick(grid2.getChildAt(1), 1, 1);
        // Robo.started yields the intent of the ViewBlog launched by the tap; its "blog" extra is
        // a serialized Blog that parseString restores.
        Blog opened = JTumblr.instance.parseString(Robo.started(ViewBlog.class).getStringExtra("blog"), Blog.class);
        // Both sides go through MobileBlog so the opened blog's bare name and the adapter's host
        // form are compared the same way.
        assertEquals(((MobileBlog) grid2.getAdapter().getItem(1)).getName(), new MobileBlog(opened).getName());
    }

    private static ViewBlog viewBlog(Blog blog) throws Exception {
        // The Blog is serialized into the "blog" extra, the same extra the Today grid's tap sends.
        Intent intent = new Intent(app(), ViewBlog.class).putExtra("blog", JTumblr.instance.toString(blog));
        return Robolectric.buildActivity(ViewBlog.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches bare names such as "cityscapes", and only within the first 20 followed blogs.
     */
    private static boolean follows(User user, String blog) throws Exception {
        for (Blog b : JTumblr.instance.getFollowing(user, 0, 20)) {
            if (b.getName().equals(blog)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void viewBlogPagesPhotosShowsInfoTogglesBookmarkFollowsAndListsRelated() throws Exception {
        Robo.reset();
        Session.getSettings(app()).edit().clear().commit();
        User erin = Robo.login("erin", "erinpass");
        // Only a host and a title are given, the form in which history and bookmarks open a blog,
        // so the rest must be fetched.
        Blog blog = new Blog("cityscapes.tumblr.com", "Cityscapes and Skylines"); // as history and bookmarks open it
        // Putting null under the key of the blog's first page keeps an entry cached by another
        // test from being reused here.
        CacheHelper.NETWORK.put("photos.cityscapes.tumblr.com.0", null); // another test's first page
        ViewBlog view = viewBlog(blog);
        GridView photos = (GridView) view.findViewById(R.id.gridview);
        // The first page holds 10 photos; selecting the last of them, index 9, makes the grid ask
        // for the next page.
        Robo.waitFor("first page", () -> photos.getAdapter().getCount() == 10);
        assertEquals("Cityscapes and Skylines", text(view.getWindow().getDecorView(), R.id.title));
        photos.setSelection(9);
        // 12 is the total once the second page adds its 2 photos, the same 12 posts the info page
        // reports.
        Robo.waitFor("second page", () -> photos.getAdapter().getCount() == 12);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        Robo.waitFor("avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        // The related-blogs grid stays hidden here because clearing the settings left showrelated
        // off.
        assertEquals(View.GONE, view.findViewById(R.id.followers).getVisibility());

        // the info page
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(0);
        ImageView large = (ImageView) view.findViewById(R.id.largeavatar);
        View info = (View) large.getParent();
        assertEquals("Skylines after dark.", text(info, R.id.description));
        assertEquals("12 posts, 0 likes", text(info, R.id.postslikes));
        assertEquals("http://cityscapes.tumblr.com/", text(info, R.id.url));
        Robo.waitFor("large avatar", () -> large.getDrawable() instanceof BitmapDrawable);

        // bookmark on and off
        SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(app());
        TextView bookmark = (TextView) view.findViewById(R.id.bookmark);
        assertEquals("Bookmark", bookmark.getText().toString());
        bookmark.performClick();
        Robo.waitFor("bookmarked", () -> "Bookmarked".equals(bookmark.getText().toString()));
        // The DAO matches on the "name" field with the value given as a quoted string, double
        // quotes included.
        assertEquals("Cityscapes and Skylines", dao.get("name", "\"cityscapes.tumblr.com\"").getTitle());
        bookmark.performClick();
        Robo.waitFor("bookmark removed", () -> "Bookmark".equals(bookmark.getText().toString()));
        assertNull(dao.get("name", "\"cityscapes.tumblr.com\""));

        // follow: the stand-in records it
        assertEquals(View.VISIBLE, info.findViewById(R.id.follow).getVisibility());
        info.findViewById(R.id.follow).performClick();
        Robo.waitFor("followed", () -> "Following cityscapes.tumblr.com".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows(erin, "cityscapes"));

        // related blogs when the setting is on: the blog's followers, erin now among them; a tap opens one
        Session.getSettings(app()).edit().putBoolean("showrelated", true).commit();
        ViewBlog view2 = viewBlog(blog);
        GridView related = (GridView) view2.findViewById(R.id.followers);
        Robo.waitFor("related blogs", () -> related.getVisibility() == View.VISIBLE);
        assertEquals(new HashSet<String>(Arrays.asList("erin.tumblr.com")), names(related.getAdapter()));
        related.performItemClick(related.getChildAt(0), 0, 0);
        // The tap may start the activity only after a background step, so the test waits for it
        // rather than checking at once.
        Robo.waitFor("related blog opened", () -> shadowOf(view2.getApplication()).peekNextStartedActivity() != null);
        assertEquals("erin", JTumblr.instance.parseString(Robo.started(ViewBlog.class).getStringExtra("blog"),
                Blog.class).getName());

        // Unfollow is pressed on the second screen, and the check after it goes back to the
        // account itself.
        view2.findViewById(R.id.unfollow).performClick();
        Robo.waitFor("unfollowed", () -> "Unfollowed cityscapes.tumblr.com".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(erin, "cityscapes"));
    }

    /** The page of the photo viewer now shown. */
    private static View page(ViewPhoto photo) {
        // The pager keeps several pages as children, not only the current one.
        ViewPager pager = (ViewPager) photo.findViewById(R.id.fragmentpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.fragmentmain);
            // Each page's main view is tagged under R.id.handle with its position; the tag is an
            // Object, so the current index is boxed and compared with equals.
            if (Integer.valueOf(pager.getCurrentItem()).equals(page.getTag(R.id.handle))) {
                return page;
            }
        }
        // Null means the current page hasn't been made yet, which callers wait on.
        return null;
    }

    /** Opens the photo viewer on the photos of the posts as the caller's grid does; its last page brings more. */
    private static void pagesForMore(BasicActivity from, Post[] posts, int pageSize, int mode, Bundle args) {
        // One MobilePhoto per photo, each linked to its post, so a post with several photos gives
        // several pages.
        ArrayList<MobilePhoto> items = new ArrayList<MobilePhoto>();
        for (Post post : posts) {
            for (Photo photo : post.getPhotos()) {
                MobilePhoto mobilePhoto = new MobilePhoto(photo);
                mobilePhoto.setPost(post);
                items.add(mobilePhoto);
            }
        }
        // The grid adapter, start position, page size, mode and extra arguments are what the
        // caller's own grid passes when it opens the viewer.
        from.showPreview(new PhotosGridAdapter(from, null, R.layout.blogthumbnail2, items), 0, 0, pageSize, mode, args);
        ViewPhoto photo = Robo.follow(ViewPhoto.class);
        ViewPager pager = (ViewPager) photo.findViewById(R.id.fragmentpager);
        Robo.waitFor("pager", () -> pager.getAdapter() != null);
        int count = pager.getAdapter().getCount();
        // Jumping to the last page is what makes the viewer fetch the next page for the given
        // mode.
        pager.setCurrentItem(count - 1);
        // The wait only ends if that mode's next page adds pages, so a mode that fetches nothing
        // fails here.
        Robo.waitFor("more photos, mode " + mode, () -> pager.getAdapter().getCount() > count);
    }

    @Test
    public void viewPhotoShowsPreviewDetailsNotesRebloggersAndPagesInEachMode() throws Exception {
        Robo.reset();
        Session.getSettings(app()).edit().clear().commit();
        ViewBlog blog = viewBlog(JTumblr.instance.getBlog("cityscapes"));
        GridView photos = (GridView) blog.findViewById(R.id.gridview);
        Robo.waitFor("photos", () -> photos.getAdapter().getCount() == 10 && photos.getChildCount() > 1);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        ViewPhoto photo = Robo.follow(ViewPhoto.class);
        ViewPager pager = (ViewPager) photo.findViewById(R.id.fragmentpager);
        Robo.waitFor("photo page", () -> page(photo) != null);
        View page = page(photo);
        ImageView preview = (ImageView) page.findViewById(R.id.preview);
        Robo.waitFor("preview", () -> "recycle".equals(preview.getTag()));
        // The full preview is expected at 1280 px wide once its tag reads "recycle".
        assertEquals(1280, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // rebloggers bar: the post's notes; a tap opens the blog
        GridView bar = (GridView) photo.findViewById(R.id.bottombar);
        // Two children match the post's two notes, one reblog and one like.
        Robo.waitFor("rebloggers", () -> bar.getVisibility() == View.VISIBLE && bar.getChildCount() == 2);
        assertEquals(new HashSet<String>(Arrays.asList("scanwiches.tumblr.com", "automotivated.tumblr.com")), names(bar.getAdapter()));
        bar.performItemClick(bar.getChildAt(0), 0, 0);
        // Taking the started ViewBlog intent checks that the tap opened a blog.
        Robo.started(ViewBlog.class);

        // details and notes in the drawer
        preview.performClick();
        ViewPager info = (ViewPager) page.findViewById(R.id.infopager);
        info.setCurrentItem(0);
        Robo.waitFor("details", () -> page.findViewById(R.id.details) != null);
        ListAdapter details = ((ListView) page.findViewById(R.id.details)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < details.getCount(); i++) {
            Tuple<?, ?, ?> row = (Tuple<?, ?, ?>) details.getItem(i);
            // Each row is a Tuple of label and value, joined as "label: value"; the whole list is
            // the assertion's message on failure.
            rows.add(row.getFirst() + ": " + row.getSecond());
        }
        assertTrue(rows.toString(), rows.contains("Blog: cityscapes"));
        info.setCurrentItem(2);
        Robo.waitFor("notes", () -> page.findViewById(R.id.rightfollowing) != null);
        assertEquals("2 notes", text(page, R.id.right_title));
        ListAdapter notes = ((ListView) page.findViewById(R.id.rightfollowing)).getAdapter();
        assertEquals(new HashSet<String>(Arrays.asList("reblogged by scanwiches", "liked by automotivated")),
                new HashSet<String>(Arrays.asList(((MobileBlog) notes.getItem(0)).getTitle(),
                        ((MobileBlog) notes.getItem(1)).getTitle())));

        // paging for more: the blog (mode 1) from here, then likes (2), the dashboard (3) and a tag (5)
        pager.setCurrentItem(9, false);
        Robo.waitFor("next page of the blog", () -> pager.getAdapter().getCount() == 12);
        assertEquals(3, pager.getChildCount()); // photos 9 to 11 made, the next ready to swipe to
        User alice = Robo.login("alice", "wonderland");
        // Null under these cache keys keeps entries from earlier tests from answering the likes,
        // dashboard and tag requests.
        for (String key : new String[] {"likes.alice.1", "dashboard.alice.1", "tags.photo.1"}) {
            CacheHelper.NETWORK.put(key, null);
        }
        // Page sizes 6 and 12 match the number of posts fetched for each mode.
        pagesForMore(blog, JTumblr.instance.getLikes(alice, 0, 6), 6, 2, new Bundle());
        pagesForMore(blog, JTumblr.instance.getDashboard(alice, 0, 12), 12, 3, new Bundle());

        // a tag's photo opened from ViewTag pages on before its last photo: the 27 photos of the 26 posts tagged "photo"
        ViewTag tag = Robolectric.buildActivity(ViewTag.class, new Intent(app(), ViewTag.class).putExtra("tag", "photo"))
                .setup().get();
        GridView tagged = (GridView) tag.findViewById(R.id.gridview);
        // The tag grid first shows 20 photos.
        Robo.waitFor("tagged photos", () -> tagged.getCount() == 20);
        // onItemClick is called directly with a null view, as if cell 0 were tapped.
        tag.onItemClick(tagged, null, 0, 0);
        ViewPager tagPager = (ViewPager) Robo.follow(ViewPhoto.class).findViewById(R.id.fragmentpager);
        Robo.waitFor("pager", () -> tagPager.getAdapter() != null);
        // Index 19 is the last of the first 20 pages, so the next page is fetched.
        tagPager.setCurrentItem(19);
        Robo.waitFor("more tagged photos", () -> tagPager.getAdapter().getCount() > 20);
        // 27 pages from 26 posts means every photo of a multi-photo post becomes its own page.
        assertEquals(27, tagPager.getAdapter().getCount());
    }

    /** The stand-in's queue of the user's blog, read over HTTP with the user's token. */
    private static String queue(User user) {
        try {
            // Reads the queue of the user's own blog straight from the API, with the user's token
            // in an OAuth Authorization header.
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.tumblr.com/v2/blog/" + user.getName()
                    + ".tumblr.com/posts/queue").openConnection();
            c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + user.getToken() + "\"");
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IOException is wrapped so this can be called inside waitFor lambdas, which can't
            // throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private static Post newest(String blog) {
        try {
            // Offset 0 and limit 1 give the blog's newest image post; an empty result throws
            // ArrayIndexOutOfBoundsException.
            return JTumblr.instance.getImagePosts(blog, 0, 1)[0];
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void photoActionsDownloadSendReblogLikeEditRemixAndQuickReblogOrQueue() throws Exception {
        Robo.reset();
        Session.getSettings(app()).edit().clear().commit();
        User erin = Robo.login("erin", "erinpass");
        ViewBlog blog = viewBlog(JTumblr.instance.getBlog("cityscapes"));
        GridView photos = (GridView) blog.findViewById(R.id.gridview);
        Robo.waitFor("photos", () -> photos.getAdapter().getCount() == 10 && photos.getChildCount() > 1);
        Post post = ((MobilePhoto) photos.getAdapter().getItem(1)).getPost();
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        ViewPhoto photo = Robo.follow(ViewPhoto.class);
        Robo.waitFor("photo page", () -> page(photo) != null);
        View page = page(photo);
        ImageView preview = (ImageView) page.findViewById(R.id.preview);
        Robo.waitFor("preview", () -> "recycle".equals(preview.getTag()));
        preview.performClick();
        Robo.waitFor("drawer", () -> page.findViewById(R.id.download) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.authrequired).getVisibility());

        // download: queued with the DownloadManager, listed in the transfers
        TransferListAdapter transfers = Session.getTransferListAdapter(app());
        // The count before the tap is the index the new transfer will take.
        int queued = transfers.getCount();
        page.findViewById(R.id.download).performClick();
        // The new entry's id must also differ from -1 before its DownloadManager request is looked
        // up.
        Robo.waitFor("download", () -> transfers.getCount() > queued && transfers.getItem(queued).getId() != -1);
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(transfers.getItem(queued).getId());
        // The request fetches the original-size URL of the post's first photo, into a folder named
        // after the blog's title.
        assertEquals(post.getPhotos()[0].getOriginal_size().getUrl(), shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().contains("/Cityscapes and Skylines/"));

        // send to: the cached picture as a stream
        page.findViewById(R.id.sendto).performClick();
        Robo.waitFor("send to", () -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // like: the stand-in records it
        page.findViewById(R.id.like).performClick();
        Robo.waitFor("liked", () -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
        // The newest entry in the user's likes must be this post.
        assertEquals(post.getId(), JTumblr.instance.getLikes(erin, 0, 1)[0].getId());

        // reblog: the Reblog screen posts it with a caption
        page.findViewById(R.id.reblog).performClick();
        Reblog reblog = Robo.follow(Reblog.class);
        ((TextView) reblog.findViewById(R.id.caption)).setText("Seen from the river");
        reblog.findViewById(R.id.post).performClick();
        // Reblog finishes once the post is made; the caption comes back wrapped in a paragraph
        // tag.
        Robo.waitFor("reblogged", () -> reblog.isFinishing());
        assertEquals("Reblogged", ShadowToast.getTextOfLatestToast());
        assertEquals("<p>Seen from the river</p>", newest("erin").getCaption());

        // edit: the cached picture goes to the editor
        page.findViewById(R.id.edit).performClick();
        Robo.waitFor("editor", () -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent edit = Robo.started(FeatherActivity.class);
        // The editor's data Uri must point at a non-empty file, the cached picture.
        assertTrue(new File(edit.getData().getPath()).length() > 0);

        // long press by the setting: remix (the original downloaded for the editor), quick reblog, quick queue
        View avatar = page.findViewById(R.id.avatar);
        // The long-press action is read from browse.longclick at press time, so each setting
        // change takes effect without rebuilding the screen.
        Session.getSettings(app()).edit().putString("browse.longclick", "remix").commit();
        avatar.performLongClick();
        Robo.waitFor("remix", () -> shadowOf((Application) app()).peekNextStartedActivity() != null);
        Intent remix = Robo.started(FeatherActivity.class);
        // The remix caption extra carries the post's URL.
        assertTrue(remix.getStringExtra("captionextra").contains(post.getPost_url()));
        assertTrue(new File(remix.getData().getPath()).length() > 0);

        Session.getSettings(app()).edit().putString("browse.longclick", "quickreblog").commit();
        // The newest post's id before the press; a quick reblog shows as a new newest post.
        long before = newest("erin").getId();
        avatar.performLongClick();
        Robo.waitFor("quick reblog", () -> newest("erin").getId() != before);
        // The reblog's source URL ends with the original post's id.
        assertTrue(newest("erin").getSource_url().endsWith("/post/" + post.getId()));

        Session.getSettings(app()).edit().putString("browse.longclick", "quickqueue").commit();
        String source = "\"source_url\":\"http://cityscapes.tumblr.com/post/" + post.getId() + "\"";
        // split with limit -1 keeps trailing empty strings, so the length is always the number of
        // matches plus one; for example, a body holding the source twice splits into 3.
        int inQueue = queue(erin).split(source, -1).length;
        avatar.performLongClick();
        Robo.waitFor("quick queue", () -> queue(erin).split(source, -1).length > inQueue);
        int inQueue2 = queue(erin).split(source, -1).length;
        // A long press on the picture itself must also queue, counted from the new total.
        preview.performLongClick();
        Robo.waitFor("quick queue by the picture", () -> queue(erin).split(source, -1).length > inQueue2);
    }

    @Test
    public void playGifShowsTheGifInAWebViewAndATapCloses() throws Exception {
        Robo.reset();
        Session.getSettings(app()).edit().clear().commit();
        ViewBlog blog = viewBlog(JTumblr.instance.getBlog("gifmethegif"));
        GridView photos = (GridView) blog.findViewById(R.id.gridview);
        Robo.waitFor("photos", () -> photos.getChildCount() > 0);
        // The first post's original URL is what the GIF player should load.
        String gif = ((MobilePhoto) photos.getAdapter().getItem(0)).getOriginalUrl();
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ViewPhoto photo = Robo.follow(ViewPhoto.class);
        Robo.waitFor("gif page", () -> page(photo) != null);
        ImageView still = (ImageView) page(photo).findViewById(R.id.previewsmall);
        Robo.waitFor("still", () -> still.getDrawable() != null);
        // The fullscreen button on the still opens PlayGIF.
        page(photo).findViewById(R.id.fullscreen).performClick();

        PlayGIF play = Robo.follow(PlayGIF.class);
        WebView web = (WebView) play.findViewById(R.id.webview);
        // The loaded HTML is decoded before matching, since it comes back encoded.
        String html = Uri.decode(shadowOf(web).getLastLoadData().data);
        assertTrue(html, html.contains("<img onClick=\"handleClick()\" src=\"" + gif + "\">"));
        DisplayMetrics screen = play.getResources().getDisplayMetrics();
        // The scale fits a 500 by 375 box to the screen: on 1080 by 1920, width gives 2.16 and
        // height 5.12, so 2.16.
        assertEquals(Math.min(screen.widthPixels / 500f, screen.heightPixels / 375f), web.getScaleX(), 0.001f);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap, which must close the player.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(play.isFinishing());

        // a photo that can't be read: back still closes
        PlayGIF unread = Robolectric.buildActivity(PlayGIF.class, new Intent(app(), PlayGIF.class)).setup().get();
        unread.onBackPressed();
        assertTrue(unread.isFinishing());
    }
}
