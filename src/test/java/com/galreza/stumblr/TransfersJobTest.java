/*
 * Tests the Transfers screen against Robolectric's DownloadManager shadow. The download helper
 * queues a photo through Session's TransferListAdapter and waits until its task has a
 * DownloadManager id; complete then does the system's part by copying the URL to the request's
 * destination and marking it successful. A second download is left partway by setting its status
 * and sizes directly. The test then opens Transfers and checks the saved files grid, the task
 * count and each row after the one-second refresh. It goes on to cancel all, open and delete a
 * saved file, clear finished tasks, rescan the folder and cancel one row from its context menu.
 * row() idles the main looper first, so it reads rows as the latest refresh left them.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.SaveFileTask;
import com.lorverio.jtumblr.Photo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** J27: downloads queued with the DownloadManager, listed with their status; the saved files grid. */
@RunWith(RobolectricTestRunner.class)
public class TransfersJobTest {

    @Test
    public void downloadsListedAndSavedFilesManaged() throws Exception {
        Robo.reset();
        Context app = Robo.app();
        // Session holds this adapter for the process; reset cleared it, so the screen opened below
        // shows the same instance.
        TransferListAdapter transfers = Session.getTransferListAdapter(app);
        SaveFileTask done = download("https://media.tumblr.com/h9/saved_500.jpg");
        // The toast names the URL's path with each '/' turned into '_': "/h9/saved_500.jpg" gives
        // "_h9_saved_500.jpg", while the saved file below drops the leading underscore.
        assertEquals("Saving _h9_saved_500.jpg", ShadowToast.getTextOfLatestToast());
        File file = complete(done);
        // The file lands in the folder named to download, under Session.externalDir.
        assertEquals(new File(Session.externalDir, "H9 Transfers/h9_saved_500.jpg"), file);
        SaveFileTask running = download("https://media.tumblr.com/h9/running_500.jpg");
        ShadowDownloadManager.ShadowRequest progress = shadowOf(shadowOf(manager()).getRequest(running.getId()));
        progress.setStatus(DownloadManager.STATUS_RUNNING);
        progress.setTotalSize(4000);
        // 1000 of 4000 bytes is the 25 percent the progress bar is checked for below.
        progress.setBytesSoFar(1000);

        Transfers screen = Robolectric.setupActivity(Transfers.class);
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // The grid is filled from a background scan of the saved files.
        Robo.waitFor("saved files", () -> grid.getCount() > 0);
        assertEquals(file, grid.getItemAtPosition(0)); // newest first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen refreshes each second
        // R.string.tasks is formatted with the number of saved files and the number of tasks.
        assertEquals(screen.getString(R.string.tasks, grid.getCount(), transfers.getCount()), text(screen, R.id.taskcount));
        assertEquals("https://media.tumblr.com/h9/saved_500.jpg", row(list, done, R.id.titleLine));
        assertTrue(row(list, done, R.id.progressDescription).endsWith(", Finished"));
        // The row shows bytes so far as "1000 B", then a comma and the status name.
        assertEquals("1000 B, Downloading", row(list, running, R.id.progressDescription));
        // 1000 / 4000 bytes gives progress 25.
        assertEquals(25, ((ProgressBar) row(list, running).findViewById(R.id.downloadProgress)).getProgress());

        screen.findViewById(R.id.cancelall).performClick();
        assertTrue(running.isCancelled());
        assertNull(shadowOf(manager()).getRequest(running.getId())); // no longer downloading
        assertNotNull(shadowOf(manager()).getRequest(done.getId())); // a finished one keeps its file
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen refreshes its rows
        assertTrue(row(list, running, R.id.progressDescription).endsWith(", Canceled"));

        // Position 0 is the newest file, the one completed above.
        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("image/jpeg", view.getType());

        int files = grid.getCount();
        // A long-press asks for confirmation before deleting.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.confirmdelete), ((TextView) ask.findViewById(R.id.text)).getText().toString());
        ask.findViewById(R.id.yes).performClick();
        assertFalse(file.exists());
        assertEquals(files - 1, grid.getCount());

        // getPosition returns -1 for a task that is no longer in the adapter.
        screen.findViewById(R.id.clearfinished).performClick();
        assertEquals(-1, transfers.getPosition(done));
        assertTrue(transfers.getPosition(running) >= 0);

        File later = new File(Session.externalDir, "H9 Transfers/later.jpg");
        // A file written straight into the folder appears only after the refresh rescans it.
        Files.write(later.toPath(), new byte[] {1, 2, 3});
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // One file was deleted and one added, so the count is back to its earlier value, with the
        // new file first.
        Robo.waitFor("refreshed", () -> grid.getCount() == files);
        assertEquals(later, grid.getItemAtPosition(0));

        SaveFileTask queued = download("https://media.tumblr.com/h9/queued_500.jpg");
        // The task is awaited until it has finished, so the cancel below acts on a request that
        // has been enqueued.
        Robo.waitFor("queued", () -> queued.getStatus() == AsyncTask.Status.FINISHED);
        int at = transfers.getPosition(queued);
        // The RoboMenuItem subclass supplies the AdapterContextMenuInfo a long-pressed row would
        // give, with the task's position; the item id R.string.cancel picks cancel.
        screen.onContextItemSelected(new RoboMenuItem(R.string.cancel) { // the row's context menu: cancel
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, at, 0);
            }
        });
        assertEquals(-1, transfers.getPosition(queued));
        assertNull(shadowOf(manager()).getRequest(queued.getId())); // no longer downloading
    }

    /** Queues a download the way the photo screens do (ViewTag, ViewLikes: the blog or tag as folder). */
    private static SaveFileTask download(String url) {
        // The photo has one 500x375 size, used as both the original and its only alternative size.
        Photo.AltSize size = new Photo.AltSize();
        size.setUrl(url);
        size.setWidth(500);
        size.setHeight(375);
        Photo photo = new Photo();
        photo.setOriginal_size(size);
        photo.setAlt_sizes(new Photo.AltSize[] {size});
        TransferListAdapter transfers = Session.getTransferListAdapter(Robo.app());
        transfers.download(Robo.app(), "H9 Transfers", new MobilePhoto(photo));
        // The new task is appended as the adapter's last item.
        SaveFileTask task = transfers.getItem(transfers.getCount() - 1);
        // The id stays -1 until the enqueue in the background returns one.
        Robo.waitFor("enqueued", () -> task.getId() != -1);
        return task;
    }

    /** Does what the system's DownloadManager would: fetches the file to its destination and reports success. */
    private static File complete(SaveFileTask task) throws Exception {
        DownloadManager.Request request = shadowOf(manager()).getRequest(task.getId());
        ShadowDownloadManager.ShadowRequest state = shadowOf(request);
        // The file goes where the request's destination Uri points.
        File file = new File(state.getDestination().getPath());
        try (InputStream in = new URL(state.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Setting bytes so far equal to the total marks the download as complete in size as well
        // as status.
        state.setTotalSize(file.length());
        state.setBytesSoFar(file.length());
        state.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    private static DownloadManager manager() {
        return (DownloadManager) Robo.app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The list row showing the task, as the screen's refresh leaves it. */
    private static View row(ListView list, SaveFileTask task) {
        // Idling first runs any posted refresh, so the row reflects the current state.
        shadowOf(Looper.getMainLooper()).idle();
        // getView with a null convertView builds a fresh row for the task's current position.
        return list.getAdapter().getView(((TransferListAdapter) list.getAdapter()).getPosition(task), null, list);
    }

    private static String row(ListView list, SaveFileTask task, int id) {
        return ((TextView) row(list, task).findViewById(id)).getText().toString();
    }

    private static String text(Transfers screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
