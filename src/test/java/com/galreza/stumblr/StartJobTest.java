/*
 * Checks what StartupTask does when the launcher starts. It seeds an old-style bookmark in the
 * bookmarks preferences, a history limit of two rows and five history records, then launches
 * Splash and waits for MainActivity to be started. It then checks that the old bookmark and an app
 * bookmark exist as BookmarkRecords, that "migratebookmarks" is stored false, and that history was
 * cut to two rows.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;

import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher runs StartupTask, which migrates the old bookmarks, purges old history and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startMigratesBookmarksPurgesHistoryAndOpensToday() throws Exception {
        Robo.reset();
        Application app = Robo.app();
        // An old-style bookmark: the blog's host name as key, its title as value.
        Session.getBookmarks(app).edit().putString("scanwiches.tumblr.com", "Scanwiches").commit();
        // With a limit of 2 and the 5 records saved below, the purge must remove 3.
        Session.getSettings(app).edit().putInt("history.maxrows", 2).commit();
        SimpleDAO<HistoryRecord> history = HistoryRecord.getDao(app);
        for (int i = 0; i < 5; i++) {
            HistoryRecord record = new HistoryRecord();
            record.setName("visited" + i + ".tumblr.com");
            record.setTitle("Visited " + i);
            history.save(record);
        }

        Robolectric.buildActivity(Splash.class).setup();
        // Polls for any started activity; Robo.started then checks that it is MainActivity.
        Robo.waitFor("MainActivity", () -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Robo.started(MainActivity.class);

        SimpleDAO<BookmarkRecord> bookmarks = BookmarkRecord.getDao(app);
        // The value is passed with its own single quotes.
        assertNotNull(bookmarks.get("name", "'scanwiches.tumblr.com'"));
        assertEquals("Stumblr Android", bookmarks.get("name", "'app-news.example'").getTitle());
        // Reading with default true means this passes only if the flag was stored as false.
        assertFalse(Session.getSettings(app).getBoolean("migratebookmarks", true));
        // The cursor is closed after counting.
        Cursor rows = history.find("modified asc");
        assertEquals(2, rows.getCount());
        rows.close();
    }
}
