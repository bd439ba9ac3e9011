/*
 * Launches every activity under Robolectric with the extras and data URIs it reads, so each one's
 * create, start and resume run against real layouts and strings. A scratch image and a linked
 * device are prepared first, and one intent per activity goes into a table. Each intent is set up
 * in turn, and settle waits for the background pools to drain so that work posted back to the main
 * thread also runs. Failures are gathered rather than thrown, so one run reports every activity
 * that broke.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.aviary.android.feather.FeatherActivity;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest starts with the extras its callers pass, its layouts and strings resolving. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Test
    public void everyActivityStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "pic.jpg");
        // Three arbitrary bytes give imageUri a file that exists.
        Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        Uri imageUri = Uri.fromFile(image), output = Uri.fromFile(new File(app.getCacheDir(), "out.jpg"));
        DeviceRecord device = new DeviceRecord();
        device.setId(7);
        device.setUsername("stumbler");
        device.setPassword("secret");
        // Saved through Session so screens that read the linked device find one; it is unlinked
        // again after the loop.
        Session.save(app, Session.getObjectMapper(), device);

        // One size serves as both the original and the only alternate, so the photo screens have a
        // URL and dimensions to read.
        Photo.AltSize size = new Photo.AltSize();
        size.setUrl("https://media.tumblr.com/tumblr_test_500.jpg");
        size.setWidth(500);
        size.setHeight(400);
        Photo photo = new Photo();
        photo.setOriginal_size(size);
        photo.setAlt_sizes(new Photo.AltSize[] { size });
        Bundle args = new Bundle();
        args.putString("blogname", "staff.tumblr.com");

        // Models go in as JSON through JTumblr.instance.toString, the form in which the screens
        // parse them back.
        Intent[] table = {
            open(Splash.class), open(MainActivity.class),
            open(ViewBlog.class).putExtra("blog", JTumblr.instance.toString(new Blog("staff", "Staff"))),
            open(ViewPhoto.class).putExtra("photo", JTumblr.instance.toString(new MobilePhoto(photo)))
                .putExtra("guid", "g1").putExtra("position", 0).putExtra("pagenumber", 0).putExtra("pagesize", 10)
                .putExtra("mode", 1).putExtra("args", args),
            open(ViewTag.class).putExtra("tag", "cats"), open(ViewLikes.class),
            open(ViewSeed.class).putExtra("name", "Seed").putExtra("description", "Some blogs").putExtra("guid", "s1"),
            open(Seeds.class), open(Tumblr.class), open(TumblrLogin.class), open(XauthLogin.class),
            open(Reblog.class).putExtra("id", "1").putExtra("reblogkey", "key"), open(Publish.class),
            open(PicConfirm.class).setData(imageUri).putExtra("captionextra", "Remixed"),
            open(PlayGIF.class).putExtra("fullscreen", false).putExtra("photo", JTumblr.instance.toString(photo)),
            open(Gallery.class), open(Transfers.class), open(Sync.class), open(SyncIntro.class), open(Settings.class),
            open(Remix.class).setData(imageUri).putExtra("output", output), open(About.class),
            open(FeatherActivity.class).setData(imageUri).putExtra("output", output),
        };
        List<String> failures = new ArrayList<String>();
        for (Intent intent : table) {
            try {
                // The class is recovered from the intent's component; setup() drives create,
                // start, resume and visible.
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
                settle();
            } catch (Throwable t) {
                failures.add(intent.getComponent().getShortClassName() + ": " + t);
            }
        }
        // Unlinked before the assertion, so this runs even when activities failed.
        Session.unlink(app);
        // Comparing with an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }

    private static Intent open(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /** Idles the main looper until the background tasks are done (bounded). */
    private static void settle() throws InterruptedException {
        // AsyncTask's shared executor and Session's two thumbnail fetchers are the pools watched.
        ThreadPoolExecutor[] pools = { (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
            Session.thumbnailFetcher, Session.photoThumbnailFetcher };
        // Polls every 50 ms for at most 15 s; the sleep runs only while a pool is busy, and
        // running out of time does not fail the test.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling first runs callbacks from finished tasks, which may queue new work that the
            // check below then sees.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools) {
                // A pool counts as busy with a running task or anything queued.
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            if (!busy) {
                break;
            }
        }
        // A last idle runs whatever the final tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
