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
import java.io.FileOutputStream;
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
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        Uri imageUri = Uri.fromFile(image), output = Uri.fromFile(new File(app.getCacheDir(), "out.jpg"));
        DeviceRecord device = new DeviceRecord();
        device.setId(7);
        device.setUsername("stumbler");
        device.setPassword("secret");
        Session.save(app, Session.getObjectMapper(), device);

        Photo.AltSize size = new Photo.AltSize();
        size.setUrl("https://media.tumblr.com/tumblr_test_500.jpg");
        size.setWidth(500);
        size.setHeight(400);
        Photo photo = new Photo();
        photo.setOriginal_size(size);
        photo.setAlt_sizes(new Photo.AltSize[] { size });
        Bundle args = new Bundle();
        args.putString("blogname", "staff.tumblr.com");

        Object[][] table = {
            { Splash.class }, { MainActivity.class },
            { ViewBlog.class, "blog", JTumblr.instance.toString(new Blog("staff", "Staff")) },
            { ViewPhoto.class, "photo", JTumblr.instance.toString(new MobilePhoto(photo)), "guid", "g1", "position", 0,
                "pagenumber", 0, "pagesize", 10, "mode", 1, "args", args },
            { ViewTag.class, "tag", "cats" }, { ViewLikes.class },
            { ViewSeed.class, "name", "Seed", "description", "Some blogs", "guid", "s1" }, { Seeds.class },
            { Tumblr.class }, { TumblrLogin.class }, { XauthLogin.class },
            { Reblog.class, "id", "1", "reblogkey", "key" }, { Publish.class },
            { PicConfirm.class, imageUri, "captionextra", "Remixed" },
            { PlayGIF.class, "fullscreen", false, "photo", JTumblr.instance.toString(photo) },
            { Gallery.class }, { Transfers.class }, { Sync.class }, { SyncIntro.class }, { Settings.class },
            { Remix.class, imageUri, "output", output }, { About.class },
            { FeatherActivity.class, imageUri, "output", output },
        };
        List<String> failures = new ArrayList<String>();
        for (Object[] row : table) {
            Intent intent = new Intent(app, (Class<?>) row[0]);
            int i = 1;
            if (row.length > 1 && row[1] instanceof Uri) {
                intent.setData((Uri) row[i++]);
            }
            for (; i < row.length; i += 2) {
                Object v = row[i + 1];
                if (v instanceof Integer) intent.putExtra((String) row[i], (Integer) v);
                else if (v instanceof Boolean) intent.putExtra((String) row[i], (Boolean) v);
                else if (v instanceof Bundle) intent.putExtra((String) row[i], (Bundle) v);
                else if (v instanceof Uri) intent.putExtra((String) row[i], (Uri) v);
                else intent.putExtra((String) row[i], (String) v);
            }
            try {
                Robolectric.buildActivity((Class<? extends Activity>) row[0], intent).setup();
                settle();
            } catch (Throwable t) {
                failures.add(((Class<?>) row[0]).getSimpleName() + ": " + t);
            }
        }
        Session.unlink(app);
        assertEquals(new ArrayList<String>(), failures);
    }

    /** Idles the main looper until the background tasks are done (bounded). */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor[] pools = { (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
            Session.thumbnailFetcher, Session.photoThumbnailFetcher };
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (ThreadPoolExecutor pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            if (!busy) {
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
