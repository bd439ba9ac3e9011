/*
 * Runs the cloud-backed features end to end. Each test resets shared state with Robo.reset, drives
 * real activities built by Robolectric, waits for background results with Robo.waitFor, and then
 * checks both what the screens show and what the servers hold. The static helpers post forms
 * straight to the servers to seed data, ask for failures or read back what the app sent, or read
 * the screen. Tests that need an account call Robo.login or Robo.link first. Page caches left by
 * earlier tests are cleared wherever a test counts pages.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.DBHelper;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.FileRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.db.SyncLogRecord;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.sync.DataClass;
import com.galreza.stumblr.sync.RegistrationHelper;
import com.galreza.stumblr.sync.SyncService;
import com.galreza.stumblr.tasks.DeleteCommentTask;
import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The cloud's jobs (J3, J9, J14 visitors, J21-J25) through their screens, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * A plain Jackson mapper for the servers' JSON replies, separate from JTumblr's field-only
     * setup.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /** J3: a term finds blogs through the relay, the adult filter drops one (shown once it is off); "#tag" opens ViewTag. */
    @Test
    public void searchFindsBlogs() throws Exception {
        Robo.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        // The options menu is created by hand on a RoboMenu to reach the search action view.
        main.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        GridView grid = main.findViewById(R.id.gridview);
        // true submits the query, as pressing search would.
        search.setQuery("cars", true);
        // The search runs behind a progress dialog, and its closing marks the results as in.
        Robo.waitFor("search", () -> !ShadowDialog.getLatestDialog().isShowing());
        String found = names(grid.getAdapter());
        // With the cloud filter on, the adult blog is missing from the results.
        assertTrue(found, found.contains("automotivated.tumblr.com") && !found.contains("nightdrives"));

        // commit() writes synchronously, so the next search already sees the filter off.
        Session.getSettings(main).edit().putBoolean("search.cloudfilter", false).commit();
        search.setQuery("cars", true);
        Robo.waitFor("search", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(names(grid.getAdapter()).contains("nightdrives.tumblr.com"));

        search.setQuery("#skyline", true);
        // Checked without waiting: the tag screen starts at once, with the leading # removed from
        // the tag.
        assertEquals("skyline", Robo.started(ViewTag.class).getStringExtra("tag"));
    }

    /** J9: a blog's comments listed (newest first); enter adds one; a long-press on the own blog deletes it. */
    @Test
    public void blogComments() throws Exception {
        Robo.reset();
        Robo.login("erin", "erinpass");
        // The server's count before the test, read with the same request that count() makes.
        int before = Integer.parseInt(post("http://app.example/r/APP_KEY/tags-count", "oid", "erin.tumblr.com"));
        Intent intent = new Intent(Robo.app(), ViewBlog.class)
                .putExtra("blog", JTumblr.instance.toString(new Blog("erin.tumblr.com", "Erin Reads")));
        ViewBlog blog = Robolectric.buildActivity(ViewBlog.class, intent).setup().get();
        blog.findViewById(R.id.tags).performClick();
        GridView comments = blog.findViewById(R.id.comments);
        // The grid is loaded once it holds as many comments as the server counts.
        Robo.waitFor("comments", () -> comments.getAdapter().getCount() == before);
        // Newest first: with 3 comments, index 1 holds carol, the second oldest.
        assertEquals("carol", ((ObjectCommentRecord) comments.getAdapter().getItem(before - 2)).getName());

        EditText box = blog.findViewById(R.id.comment);
        box.setText("Hello from erin");
        // An Enter key event from the edit box submits the comment.
        blog.onEditorAction(box, 0, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The new comment is at the top at once; status 1 then marks the server's acceptance.
        ObjectCommentRecord mine = (ObjectCommentRecord) comments.getAdapter().getItem(0);
        Robo.waitFor("added", () -> mine.getStatus() == 1);
        // Page 0 of size 1 holds only the newest comment on the server.
        String list = post("http://app.example/r/APP_KEY/tags-list", "oid", "erin.tumblr.com", "pn", "0", "ps", "1");
        assertTrue(list, list.contains("\"comment\":\"Hello from erin\""));

        // A long-press on position 0, the comment erin just added to her own blog.
        comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
        // Removed from the list at once, while the server's count catches up asynchronously.
        assertEquals(before, comments.getAdapter().getCount());
        Robo.waitFor("deleted", () -> before == count("erin.tumblr.com"));

        box.setText("Hello again");
        // The keyboard's Done action submits, as the Enter key does.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE); // the soft keyboard's action button
        assertEquals("Hello again", ((ObjectCommentRecord) comments.getAdapter().getItem(0)).getComment());
        // before + 1, because the first added comment was deleted and only this one is new.
        Robo.waitFor("added by the keyboard", () -> before + 1 == count("erin.tumblr.com"));
    }

    /** J9: when the server can't list the comments, the blog says so. */
    @Test
    public void blogCommentsServerError() throws Exception {
        Robo.reset();
        // Asks the server to fail, so the listing started by the tags click ends in the error
        // toast.
        post("http://app.example/r/APP_KEY/tags-fail");
        Intent intent = new Intent(Robo.app(), ViewBlog.class)
                .putExtra("blog", JTumblr.instance.toString(new Blog("erin.tumblr.com", "Erin Reads")));
        Robolectric.buildActivity(ViewBlog.class, intent).setup().get().findViewById(R.id.tags).performClick();
        Robo.waitFor("error", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J14 (visitors): the Tumblr screen counts the comments on the user's blog and lists them on a tap. */
    @Test
    public void dashboardVisitors() throws Exception {
        Robo.reset();
        Robo.login("dave", "davepass");
        Tumblr tumblr = Robolectric.buildActivity(Tumblr.class).setup().get();
        TextView visitors = tumblr.findViewById(R.id.visitors);
        // The count text is filled in asynchronously after the screen opens.
        Robo.waitFor("count", () -> "3 visitors".equals(visitors.getText().toString()));
        visitors.performClick();
        ListView list = tumblr.findViewById(R.id.comments);
        Robo.waitFor("visitors", () -> list.getAdapter().getCount() == 3);
        assertEquals("erin", ((ObjectCommentRecord) list.getAdapter().getItem(0)).getName());

        post("http://app.example/r/APP_KEY/tags-fail"); // the server busy: said so, not listed as none
        // A new Tumblr screen, so its click makes a fresh request that meets the failure.
        Robolectric.buildActivity(Tumblr.class).setup().get().findViewById(R.id.visitors).performClick();
        Robo.waitFor("error", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J23: a refused password and a taken name show the server's refusal; sign-in and create save the device and open Sync. */
    @Test
    public void linkDevice() throws Exception {
        Robo.reset();
        SyncIntro intro = Robolectric.buildActivity(SyncIntro.class).setup().get();
        type(intro, R.id.username, "stumbler");
        type(intro, R.id.password, "wrong");
        intro.findViewById(R.id.login).performClick();
        // errorToast reads the custom toast's text, where the refusal shows as Unauthorized.
        Robo.waitFor("Unauthorized", () -> "Unauthorized".equals(errorToast()));

        type(intro, R.id.password, "secret");
        intro.findViewById(R.id.login).performClick();
        // Finishing marks the switch to Sync after a successful sign-in.
        Robo.waitFor("Sync", intro::isFinishing);
        // Sync shows the username with the device id in parentheses.
        assertEquals("stumbler (" + Session.getDevice(intro).getId() + ")", text(Robo.follow(Sync.class), R.id.username));
        // Kept so the check at the end can prove that the new account gets a different device.
        long first = Session.getDevice(intro).getId();

        Robo.reset();
        intro = Robolectric.buildActivity(SyncIntro.class).setup().get();
        type(intro, R.id.username, "stumbler");
        type(intro, R.id.password, "another");
        type(intro, R.id.email, "other@mail.example");
        intro.findViewById(R.id.createaccount).performClick();
        // A taken name is refused with Conflict.
        Robo.waitFor("Conflict", () -> "Conflict".equals(errorToast()));

        type(intro, R.id.username, "newcomer");
        intro.findViewById(R.id.createaccount).performClick();
        Robo.waitFor("Sync", intro::isFinishing);
        Robo.started(Sync.class);
        DeviceRecord device = Session.getDevice(intro);
        assertEquals("newcomer", device.getUsername());
        // A different id from the first sign-in shows that a new device was registered.
        assertTrue(device.getId() != first);
    }

    /** J24: a bookmark added on another device arrives on sync, a delete travels back; log rows; clear; unlink. */
    @Test
    public void syncTwoDevices() throws Exception {
        Robo.reset();
        // Links this device to traveller; otherDevice then registers a second device under the
        // same account.
        Robo.link("traveller", "roadtrip");
        String[] other = otherDevice("tablet2");
        String did = other[0], dpk = other[1];
        // The second device adds a bookmark with local id 1 and syncState 0; the reply is the guid
        // the server assigned.
        String guid = post(DataClass.ROOT_URL + "Bookmarks-add", "did", did, "dpk", dpk, "luid", "1",
                "object", "{\"name\":\"scanwiches.tumblr.com\",\"title\":\"Scanwiches\",\"syncState\":0}");

        Sync sync = Robolectric.buildActivity(Sync.class).setup().get();
        ListView log = sync.getListView();
        sync.findViewById(R.id.syncnow).performClick();
        Robo.waitFor("first sync", () -> log.getAdapter().getCount() == 1);
        View row = log.getAdapter().getView(0, null, log);
        // The row shows the data class and its incoming adds: one bookmark arrived.
        assertEquals("bookmarks 1", ((TextView) row.findViewById(R.id.description)).getText() + " "
                + ((TextView) row.findViewById(R.id.inadds)).getText());
        String when = ((TextView) row.findViewById(R.id.timestamp)).getText().toString();
        // The timestamp starts with the full month name and today's day of the month, in the
        // default locale.
        assertTrue(when, when.startsWith(new SimpleDateFormat("MMMM d ").format(new Date()))); // today's day of the month
        SimpleDAO<BookmarkRecord> bookmarks = BookmarkRecord.getDao(sync);
        // The bookmark is stored locally under the server's guid.
        BookmarkRecord arrived = bookmarks.get(guid);
        assertEquals("scanwiches.tumblr.com", arrived.getName());

        // A local delete, sent by the next sync.
        bookmarks.delete(arrived.getLuid());
        sync.findViewById(R.id.syncnow).performClick();
        Robo.waitFor("second sync", () -> log.getAdapter().getCount() == 2);
        String changes = post(DataClass.ROOT_URL + "Bookmarks", "did", did, "dpk", dpk, "moda", "0");
        // The other device's change list since moda 0 holds the bookmark with syncState 2, the
        // mark of the delete.
        assertTrue(changes, changes.contains("\"guid\":\"" + guid + "\"") && changes.contains("\"syncState\":2"));

        sync.findViewById(R.id.clear).performClick();
        assertEquals(0, log.getAdapter().getCount());
        // Unlinking removes the saved device and returns to MainActivity.
        shadowOf(sync).clickMenuItem(R.id.unlink);
        assertNull(Session.getDevice(sync));
        Robo.started(MainActivity.class);
    }

    /** J24: a sync the network fails says so; the next one sends the bookmark it could not, and fetches what it missed. */
    @Test
    public void syncNetworkFailure() throws Exception {
        Robo.reset();
        Robo.link("traveller", "roadtrip");
        String[] other = otherDevice("tablet3");
        String did = other[0], dpk = other[1];
        Sync sync = Robolectric.buildActivity(Sync.class).setup().get();
        // A local bookmark waiting to go out.
        BookmarkRecord.track(sync, "gifmethegif.tumblr.com", "The Gif");
        // The server is asked to drop a request on the Bookmarks-add path, so the first sync's
        // upload fails.
        post("https://sync.example/_drop", "path", "/r/YOUR_APP_KEY/Bookmarks-add");
        syncNow(sync);
        View row = sync.getListView().getAdapter().getView(0, null, sync.getListView());
        // The failed sync's log row shows Error.
        assertEquals("Error", ((TextView) row.findViewById(R.id.status)).getText().toString());
        // The retry sends the bookmark, and the other device then sees it in its change list.
        syncNow(sync);
        String sent = post(DataClass.ROOT_URL + "Bookmarks", "did", did, "dpk", dpk, "moda", "0");
        assertTrue(sent, sent.contains("gifmethegif.tumblr.com"));

        String guid = post(DataClass.ROOT_URL + "Bookmarks-add", "did", did, "dpk", dpk, "luid", "1",
                "object", "{\"name\":\"automotivated.tumblr.com\",\"title\":\"Automotivated\",\"syncState\":0}");
        // This time the download path is dropped: the first sync misses the new bookmark and the
        // second fetches it.
        post("https://sync.example/_drop", "path", "/r/YOUR_APP_KEY/Bookmarks");
        syncNow(sync);
        syncNow(sync);
        assertEquals("automotivated.tumblr.com", BookmarkRecord.getDao(sync).get(guid).getName());
    }

    /** J24: with "Sync likes" on, liked photos are saved; one cut off on the way is saved whole by the next sync. */
    @Test
    public void syncLikes() throws Exception {
        Robo.reset();
        User dave = Robo.login("dave", "davepass");
        Robo.link("stumbler", "secret");
        Session.getSettings(Robo.app()).edit().putBoolean("sync.likes", true).commit();
        // The first liked photo's original URL, fetched through the client as dave.
        String photo = JTumblr.instance.getLikes(dave, 0, 1)[0].getPhotos()[0].getOriginal_size().getUrl();
        // Asks the media host to cut off downloads of that photo's path, so the first sync's copy
        // breaks off.
        post("https://media.tumblr.com/_cut", "path", new URL(photo).getPath());
        Sync sync = Robolectric.buildActivity(Sync.class).setup().get();
        syncNow(sync);
        syncNow(sync);
        // ImageIO must decode the file under Likes, which shows that the second sync saved it
        // whole.
        assertNotNull(ImageIO.read(new File(new File(Session.externalDir, "Likes"), Strings.getFileName(photo, true, ".jpg"))));
    }

    /** Registers another device of traveller's: its id and password. */
    static String[] otherDevice(String name) throws Exception {
        // Registers with traveller's credentials; the JSON reply carries the new device's id and
        // password.
        Map<?, ?> other = mapper.readValue(post(DataClass.ROOT_URL + "/register", "name", name, "u", "traveller",
                "p", "roadtrip"), Map.class);
        // id goes through toString because Jackson reads a JSON number as a Number, not a String.
        return new String[] {other.get("id").toString(), (String) other.get("password")};
    }

    static void syncNow(Sync sync) {
        sync.findViewById(R.id.syncnow).performClick();
        // Each sync runs behind a progress dialog, so the dialog closing means the sync has ended.
        Robo.waitFor("sync", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** J21: published sets listed (adult ones filtered); a set's blogs, more, remove; save imports them as bookmarks. */
    @Test
    public void seedsImportBookmarks() throws Exception {
        Robo.reset();
        // more sets than a page of 100
        Robo.link("stumbler", "secret");
        DeviceRecord device = Session.getDevice(Robo.app());
        String all = "http://seeds.example/r/YOUR_APP_KEY//seeds";
        // Starts from the non-adult count and publishes empty sets until there are at least 105:
        // 98 existing sets mean 7 new ones, and 105 or more mean none.
        for (int i = mapper.readTree(post(all, "pn", "0", "ps", "1000", "isadult", "false")).size(); i < 105; i++) {
            post("https://gallery.example/r/YOUR_APP_ID//publish", "did", String.valueOf(device.getId()),
                    "dpk", device.getPassword(), "title", "Set " + i, "isadult", "false", "object", "[]");
        }
        // The total to expect across both pages.
        int sets = mapper.readTree(post(all, "pn", "0", "ps", "1000", "isadult", "false")).size();
        // The cached pages 0 and 1, of 100 each, are cleared so Seeds fetches them again.
        CacheHelper.NETWORK.put("seeds.100.0", null); // other tests' pages
        CacheHelper.NETWORK.put("seeds.100.1", null);
        Seeds seeds = Robolectric.buildActivity(Seeds.class).setup().get();
        Robo.waitFor("seeds", () -> seeds.getListAdapter().getCount() == 100);
        // Selecting the last row of the first page makes the list ask for page 1.
        seeds.getListView().setSelection(99);
        Robo.waitFor("next page", () -> seeds.getListAdapter().getCount() > 100);
        assertEquals(sets, seeds.getListAdapter().getCount());
        // First visible sets - 1, one visible, total sets: the scroll is at the end, and since
        // page 1 came back short no request starts, so the indicator stays GONE.
        seeds.onScroll(seeds.getListView(), sets - 1, 1, sets); // at the end: the last page was short, nothing more to ask
        assertEquals(View.GONE, seeds.findViewById(R.id.activityIndicator).getVisibility());
        int big = -1;
        for (int i = 0; i < seeds.getListAdapter().getCount(); i++) {
            FileRecord seed = (FileRecord) seeds.getListAdapter().getItem(i);
            // The adult set is never listed.
            assertFalse("After dark".equals(seed.getName()));
            big = "Everything we follow".equals(seed.getName()) ? i : big;
        }
        shadowOf(seeds.getListView()).performItemClick(big);
        ViewSeed view = Robo.follow(ViewSeed.class);
        // 20 of the 22 blogs show first; more shows the rest.
        Robo.waitFor("blogs", () -> text(view, R.id.name).equals("Everything we follow (20/22)"));
        view.findViewById(R.id.more).performClick();
        assertEquals("Everything we follow (22/22)", text(view, R.id.name));
        ListView list = view.findViewById(R.id.list);
        // A long-press removes the first blog from the set before saving.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        view.findViewById(R.id.save).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the import runs behind its progress dialog
        Robo.waitFor("import", view::isFinishing);
        SimpleDAO<BookmarkRecord> bookmarks = BookmarkRecord.getDao(view);
        // 22 blogs minus the removed one give 21 bookmarks, and the removed blog is not among
        // them.
        assertEquals(21, bookmarks.records().size());
        assertNull(bookmarks.get("name", "'allthingseurope.tumblr.com'"));
        assertEquals("Scanwiches", bookmarks.get("name", "'scanwiches.tumblr.com'").getTitle());
    }

    /** J22: a linked device publishes its bookmarks as a new set; an empty title is refused on screen. */
    @Test
    public void publishBookmarks() throws Exception {
        Robo.reset();
        Robo.link("stumbler", "secret");
        CacheHelper.NETWORK.put("seeds.100.0", null); // another test's page
        // Opening Seeds first leaves its list cached, which the checks after publishing depend on.
        Seeds before = Robolectric.buildActivity(Seeds.class).setup().get();
        Robo.waitFor("seeds", () -> before.getListAdapter().getCount() > 0);
        Publish publish = Robolectric.buildActivity(Publish.class).setup().get();
        BookmarkRecord.track(publish, "gifmethegif.tumblr.com", "The Gif");
        BookmarkRecord.track(publish, "automotivated.tumblr.com", "Automotivated");
        publish.findViewById(R.id.publish).performClick();
        // With no title, the publish is refused on screen with the nulltitle message.
        assertEquals(publish.getString(R.string.nulltitle), errorToast());

        type(publish, R.id.name, "Moving cars");
        publish.findViewById(R.id.publish).performClick();
        Robo.waitFor("published", publish::isFinishing);
        assertEquals(publish.getString(R.string.published), ShadowToast.getTextOfLatestToast());
        String list = post("http://seeds.example/r/YOUR_APP_KEY//seeds", "pn", "0", "ps", "50", "isadult", "false");
        // findParents collects every object with a name field, and the one named Moving cars gives
        // the guid.
        String guid = mapper.readTree(list).findParents("name").stream().filter(s -> s.get("name").asText()
                .equals("Moving cars")).findFirst().get().get("guid").asText();
        // The set holds the two bookmarks in the order they were tracked, with name and title
        // only.
        assertEquals("[{\"name\":\"gifmethegif.tumblr.com\",\"title\":\"The Gif\"},"
                + "{\"name\":\"automotivated.tumblr.com\",\"title\":\"Automotivated\"}]",
                post("http://app.example/r/APP_KEY//seed", "id", guid));

        // Seeds shows the new set once the list it read is 5 minutes old
        Seeds cached = Robolectric.buildActivity(Seeds.class).setup().get();
        Robo.waitFor("cached seeds", () -> cached.getListAdapter().getCount() > 0);
        // The list cached before publishing still lacks the new set at the top.
        assertFalse("Moving cars".equals(((FileRecord) cached.getListAdapter().getItem(0)).getName()));
        // Just past five minutes, so the cached list counts as stale.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusSeconds(1));
        Seeds fresh = Robolectric.buildActivity(Seeds.class).setup().get();
        Robo.waitFor("fresh seeds", () -> fresh.getListAdapter().getCount() > 0);
        // The refreshed list puts the new set first.
        assertEquals("Moving cars", ((FileRecord) fresh.getListAdapter().getItem(0)).getName());
    }

    /** J25: the background service cleans the cache, refreshes the user and following cache, rebuilds seeds.json for Today. */
    @Test
    public void backgroundService() throws Exception {
        Robo.reset();
        User stale = Robo.login("dave", "davepass");
        Application app = Robo.app();
        // following is set to 0 and saved, so the service's refresh shows up as 3.
        stale.setFollowing(0);
        Session.save(app, stale);
        File old = new File(app.getCacheDir(), "old.jpg"), fresh = new File(app.getCacheDir(), "fresh.jpg");
        Files.write(old.toPath(), new byte[] {1});
        Files.write(fresh.toPath(), new byte[] {2});
        // Four days back, 4 × 86400000 ms = 345600000 ms, old enough to be cleaned while fresh.jpg
        // is kept.
        old.setLastModified(System.currentTimeMillis() - 4 * 86400000L);
        Robo.link("stumbler", "secret");
        // One local bookmark for the service's sync to send.
        BookmarkRecord.track(app, "scanwiches.tumblr.com", "Scanwiches");

        // as the alarm starts it in a fresh process: no open database helper yet
        Field helper = DBHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Clearing the static helper makes the service open the database itself.
        helper.set(null, null);
        SyncService.dbHelper = null;
        SyncService service = Robolectric.buildIntentService(SyncService.class, new Intent(app, SyncService.class))
                .create().startCommand(0, 1).get();
        // The service stops itself when its run is done.
        Robo.waitFor("the service's run", () -> shadowOf(service).isStoppedBySelf());
        List<SyncLogRecord> log = SyncLogRecord.getDao(app).records();
        assertEquals(1, log.size());
        // One sync log row, whose single outgoing add is the tracked bookmark.
        assertEquals(1, log.get(0).outAdds);

        assertFalse(old.exists());
        assertTrue(fresh.exists());
        // The stored user now has the server's following count of 3.
        assertEquals(3, JTumblr.instance.parseFile(Session.getUserFile(app), User.class).getFollowing());
        Blog[] following = JTumblr.instance.parseFile(new File(app.getFilesDir(), "following.json"), Blog[].class);
        assertEquals(3, following.length);
        Blog[] seeds = JTumblr.instance.parseFile(new File(app.getFilesDir(), "seeds.json"), Blog[].class);
        // seeds.json holds the cityscapes blog with its full title.
        assertEquals("Cityscapes and Skylines", Arrays.stream(seeds).filter(b -> b.getName().equals("cityscapes"))
                .findFirst().get().getTitle());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.gridview);
        // The Today list on MainActivity shows cityscapes from the rebuilt seeds.
        Robo.waitFor("Today", () -> names(grid.getAdapter()).contains("cityscapes.tumblr.com"));
    }

    /** Refusals the jobs rest on: RegisterTask's checks before any request; a delete of another's comment is refused. */
    @Test
    public void cloudRefusals() throws Exception {
        Robo.reset();
        RegistrationHelper helper = new RegistrationHelper(Robo.app());
        // A two-letter username is refused with nullusername.
        assertFalse(helper.create("ab", "pw", "ab@mail.example"));
        assertEquals(Robo.app().getString(R.string.nullusername), helper.getMessage());
        // An empty password is refused with nullpassword.
        assertFalse(helper.register("stumbler", ""));
        assertEquals(Robo.app().getString(R.string.nullpassword), helper.getMessage());
        // A malformed address is refused with nullemail.
        assertFalse(helper.create("somebody", "pw", "not-an-address"));
        assertEquals(Robo.app().getString(R.string.nullemail), helper.getMessage());

        Robo.login("erin", "erinpass");
        ViewBlog blog = Robolectric.buildActivity(ViewBlog.class, new Intent(Robo.app(), ViewBlog.class)
                .putExtra("blog", JTumblr.instance.toString(new Blog("dave.tumblr.com", "Dave's Place")))).setup().get();
        ObjectCommentRecord others = new ObjectCommentRecord();
        others.setObjectId("dave.tumblr.com");
        others.setName("bob");
        others.setCreated(1357300000000L);
        // erin tries to delete bob's comment on dave's blog.
        new DeleteCommentTask(blog, others).execute();
        // Status 2 marks the refused delete, and the Forbidden message follows as a toast.
        Robo.waitFor("refusal", () -> others.getStatus() == 2);
        Robo.waitFor("message", () -> "Forbidden".equals(ShadowToast.getTextOfLatestToast()));
        // The server still counts dave's 3 comments.
        assertEquals(3, count("dave.tumblr.com"));
    }

    static int count(String blog) {
        // Checked exceptions become RuntimeException, so count() can be called inside the waitFor
        // lambdas.
        try {
            return Integer.parseInt(post("http://app.example/r/APP_KEY/tags-count", "oid", blog));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** the blog names an adapter of MobileBlogs holds, sorted */
    static String names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item must be a MobileBlog; any other item throws ClassCastException.
            names.add(((MobileBlog) adapter.getItem(i)).getName());
        }
        // Sorted, so the string is the same whatever order the adapter holds, e.g. [a.tumblr.com,
        // b.tumblr.com].
        Collections.sort(names);
        return names.toString();
    }

    static void type(Activity activity, int id, String s) {
        ((TextView) activity.findViewById(id)).setText(s);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the text of the latest error toast (BasicActivity.showErrorMessage), null when none */
    static String errorToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Error toasts use a custom view with a text field; no toast, or a toast without a view,
        // gives null.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
        return text == null ? null : text.getText().toString();
    }

    /** posts a form to the stand-in as another device or client would; answers the body */
    static String post(String url, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded and names go in as they are: ("oid", "erin.tumblr.com",
            // "pn", "0") becomes oid=erin.tumblr.com&pn=0. An odd number of strings throws
            // ArrayIndexOutOfBoundsException.
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Turning output on makes the request a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an error status, so a failing request fails the
        // test; the trimmed body lets a bare count parse as an int.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
