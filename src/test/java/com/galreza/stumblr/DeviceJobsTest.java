/*
 * Drives the main screen and the About screen under Robolectric, covering the history and bookmark
 * pages, the intro dialog, the sliding drawer and the options menu. Each test builds an activity,
 * acts on its views or dialogs, then asserts both the list rows shown and the activity started
 * next. Helpers at the end read rows through the adapter, answer confirmation dialogs and link a
 * device record so that deletes become soft. They also dump sync states straight from a database
 * cursor. Several steps idle the main looper first, so that page contents posted there exist
 * before they are looked up.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** J4-J7 and J29: the Today screen's history and bookmark pages, intro, drawer and menu; the About screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Before
    public void setUp() {
        // Resets shared state before each test so nothing leaks between them. The two static flags
        // are then cleared; the intro test turns the dashboard back on through the today.dashboard
        // setting instead.
        Robo.reset();
        Session.showIntro = false;
        Session.showDashboard = false;
    }

    /** J4: visited blogs are listed on the history page; tap opens, long-press deletes; clear (soft when linked). */
    @Test
    public void historyListsVisitedBlogs() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        BasicActivity.showBlog(main, null, new MobileBlog(new Blog("h9visited", "Visited by h9")), false, false);
        BasicActivity.showBlog(main, null, new MobileBlog(new Blog("h9second", "Second")), false, false);
        // One started check per showBlog call, so the later check after the item click refers to
        // the intent that click starts.
        Robo.started(ViewBlog.class);
        Robo.started(ViewBlog.class);

        main.showHistory();
        ListView list = page(main, R.id.history);
        assertEquals(2, list.getCount());
        assertEquals("Second", text(list, 0, R.id.title)); // newest first
        assertEquals("h9visited.tumblr.com", text(list, 1, R.id.name));

        // Position 1 is the older visit, so the started intent's JSON extra must carry the first
        // blog's host name.
        list.performItemClick(null, 1, 0);
        assertTrue(Robo.started(ViewBlog.class).getStringExtra("blog").contains("\"h9visited.tumblr.com\""));

        // Long-pressing position 0 removes the newest visit without a dialog, leaving only the
        // first blog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(1, list.getCount());
        assertEquals("Visited by h9", text(list, 0, R.id.title));

        // The device is linked before clearing, so the rows leave the list but stay in the table
        // with a sync state.
        linkDevice();
        main.findViewById(R.id.clearhistory).performClick();
        assertEquals(0, list.getCount());
        assertEquals("[2, 2]", states(HistoryRecord.getDao(main))); // kept for the next sync to send
    }

    /** J5: bookmarks listed; long-press and clear all ask first; import opens Seeds; export only when linked. */
    @Test
    public void bookmarksAskBeforeDeleting() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(main);
        for (String name : new String[] {"h9first.tumblr.com", "h9last.tumblr.com"}) {
            BookmarkRecord record = new BookmarkRecord();
            record.setName(name);
            record.setTitle("Title of " + name);
            dao.save(record);
            // Keeps the two saves apart in time, so the order asserted below, last saved first,
            // cannot hinge on a tie.
            Thread.sleep(2);
        }
        main.showBookmarks();
        ListView list = page(main, R.id.bookmarks);
        assertEquals(2, list.getCount());
        assertEquals("Title of h9last.tumblr.com", text(list, 0, R.id.title));
        // No device is linked yet, so the export item is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.exportitem).getVisibility());

        list.performItemClick(null, 0, 0);
        assertTrue(Robo.started(ViewBlog.class).getStringExtra("blog").contains("\"h9last.tumblr.com\""));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Answering no keeps both rows. The same long-press is then repeated and confirmed, which
        // removes the newest and leaves the first bookmark.
        answer(R.string.confirmdelete, R.id.no);
        assertEquals(2, list.getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        answer(R.string.confirmdelete, R.id.yes);
        assertEquals(1, list.getCount());
        assertEquals("h9first.tumblr.com", text(list, 0, R.id.name));

        // Clear-all asks its own question, checked against the clearbookmarks string.
        main.findViewById(R.id.clearbookmarks).performClick();
        answer(R.string.clearbookmarks, R.id.yes);
        assertEquals(0, list.getCount());
        assertEquals("[]", states(dao)); // not linked: gone for good, the soft-deleted one too

        main.findViewById(R.id.importitem).performClick();
        Robo.started(Seeds.class);
        // After linking, the page is switched away and back, then idled, before the export item is
        // checked as visible.
        linkDevice();
        main.showHistory();
        main.showBookmarks();
        page(main, R.id.bookmarks);
        assertEquals(View.VISIBLE, main.findViewById(R.id.exportitem).getVisibility());
        main.findViewById(R.id.exportitem).performClick();
        Robo.started(Publish.class);
    }

    /** J6: the intro shows once per version, then the dashboard; the drawer's stats and links. */
    @Test
    public void introOncePerVersionThenDashboard() {
        // With the dashboard setting on, closing the intro leads on to the dashboard; start() goes
        // through Splash as the launcher does, not a bare setupActivity.
        Session.getSettings(Robo.app()).edit().putBoolean("today.dashboard", true).commit();
        MainActivity main = start();
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertEquals("Welcome to Stumblr (version 1)", ((TextView) intro.findViewById(R.id.maintitle)).getText().toString());
        // The title is checked at once, but the body is polled until it contains the swipe hint.
        Robo.waitFor("intro text", () -> ((TextView) intro.findViewById(R.id.text)).getText().toString().contains("Swipe left"));
        // introshown holds the version code whose intro was seen, here 1. The second start finds
        // it equal and skips the intro.
        assertEquals(1, Session.getSettings(main).getInt("introshown", 0));
        intro.findViewById(R.id.close).performClick();
        assertFalse(intro.isShowing());
        Robo.started(XauthLogin.class); // the dashboard, once signed in

        start(); // the same version again: no intro, straight to the dashboard
        // No newer dialog was created, so the latest is still the closed intro.
        assertSame(intro, ShadowDialog.getLatestDialog());
        Robo.started(XauthLogin.class);

        ((SlidingDrawer) main.findViewById(R.id.slidingDrawer1)).open();
        Robo.waitFor("whatsnew", () -> text(main, R.id.whatsnew).contains("What is new"));
        // The received byte count is a size string: digits with optional separators, an optional
        // space, then a unit ending in B, e.g. 1,024 KB.
        assertTrue(text(main, R.id.bytesin).matches("[0-9.,]+ ?\\w*B.*"));
        assertEquals("CONNECTED", text(main, R.id.networkstate));
        String[][] links = {{"rate", "https://play.google.com/store/apps/details?id=com.galreza.stumblr.tablet"},
            {"follow", "https://profiles.example/maker/posts"}, {"like", "http://social.example/app-page"}};
        for (String[] link : links) {
            // Each view id is resolved from its resource name, so the table can pair names with
            // the addresses they must open.
            main.findViewById(main.getResources().getIdentifier(link[0], "id", main.getPackageName())).performClick();
            Intent view = shadowOf(Robo.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
    }

    /** J7: each item of the options menu opens its screen or page. */
    @Test
    public void optionsMenuOpensEachScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Each pair maps a menu item to the activity it starts while no user is signed in and no
        // device is linked.
        Object[][] items = {{R.id.tumblr, XauthLogin.class}, {R.id.browse, Gallery.class},
            {R.id.cloud, SyncIntro.class}, {R.id.settings, Settings.class}, {R.id.transfers, Transfers.class}};
        for (Object[] item : items) {
            assertTrue(shadowOf(main).clickMenuItem((Integer) item[0]));
            Robo.started((Class) item[1]);
        }
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // History and bookmarks start no activity; they move the pager, history to page 0 and
        // bookmarks to page 2.
        shadowOf(main).clickMenuItem(R.id.history);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(main).clickMenuItem(R.id.bookmarks);
        assertEquals(2, pager.getCurrentItem());

        User user = new User();
        user.setName("h9menu");
        user.setToken("t");
        user.setSecret("s");
        // With a saved user and a linked device, the same two items lead elsewhere: tumblr opens
        // Tumblr and cloud opens Sync rather than SyncIntro.
        Session.save(main, user);
        linkDevice();
        // A fresh menu is filled by onCreateOptionsMenu, so the title the activity now sets, the
        // user's name, can be read.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("h9menu", menu.findItem(R.id.tumblr).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.tumblr);
        Robo.started(Tumblr.class);
        shadowOf(main).clickMenuItem(R.id.cloud);
        Robo.started(Sync.class);
    }

    /** J29: About lists version, package, memory and threads; the homepage row opens the homepage. */
    @Test
    public void aboutShowsVersionAndOpensHomepage() {
        About about = Robolectric.setupActivity(About.class);
        ListView list = about.getListView();
        // Each row becomes first=second on its own line, so one string can be searched for every
        // expected row.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(text(list, i, R.id.first)).append('=').append(text(list, i, R.id.second)).append('\n');
        }
        String shown = rows.toString();
        // Rows whose values vary between runs are checked only up to the equals sign. Max memory
        // is formatted here with the same Strings.getSizeString call, so it must match exactly.
        String[] expected = {"Version=1.0", "Version code=1", "Package=com.galreza.stumblr", "Home page=http://app-home.example",
            "Max memory=" + Strings.getSizeString(Runtime.getRuntime().maxMemory()), "Total memory=", "Free memory=",
            "Active threads=", "Thumbnail threads=", "Photo threads="};
        for (String row : expected) {
            assertTrue(shown, shown.contains(row));
        }
        // (?s) lets .* cross line breaks; the active thread count must start with a non-zero
        // digit, e.g. Active threads=3.
        assertTrue(shown, shown.matches("(?s).*Active threads=[1-9][0-9,]*\n.*"));
        // The homepage row is found by its text rather than by a fixed position.
        int home = shadowOf(list).findIndexOfItemContainingText("http://app-home.example");
        list.performItemClick(null, home, home);
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app-home.example", view.getDataString());
    }

    /** Splash as the launcher runs it, then the MainActivity it opens. */
    private static MainActivity start() {
        // Waits until Splash has started something, then follows that intent into a MainActivity.
        // It idles the main looper so that work posted during startup has run before the caller
        // checks dialogs.
        Robolectric.setupActivity(Splash.class);
        Robo.waitFor("MainActivity", () -> shadowOf(Robo.app()).peekNextStartedActivity() != null);
        MainActivity main = Robo.follow(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Saving a DeviceRecord with an id and a username is what these tests use as linking; after
     * it, clears keep rows for sync.
     */
    private static void linkDevice() throws Exception {
        DeviceRecord device = new DeviceRecord();
        device.setId(9);
        device.setUsername("h9device");
        Session.save(Robo.app(), Session.getObjectMapper(), device);
    }

    /** Answers the delete dialog after checking its question. */
    private static void answer(int question, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Robo.app().getString(question), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The sync states of every row of the table, deleted ones included. */
    private static String states(SimpleDAO<?> dao) {
        StringBuilder states = new StringBuilder("[");
        try (Cursor c = dao.findChanges(0)) {
            while (c.moveToNext()) {
                // A separator is added only once something follows the opening bracket, so two
                // rows in state 2 give [2, 2] and no rows give [].
                states.append(states.length() > 1 ? ", " : "").append(c.getInt(c.getColumnIndex("sync_state")));
            }
        }
        return states.append(']').toString();
    }

    private static ListView page(MainActivity main, int id) {
        // Idling first lets the pager's pages, added through posted work, exist before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.viewpager).findViewById(id);
    }

    private static String text(ListView list, int position, int id) {
        // A row view is built fresh from the adapter instead of read from a visible child, so rows
        // not laid out can still be read.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
