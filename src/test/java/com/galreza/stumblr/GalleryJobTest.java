/*
 * Exercises the Gallery activity: paging through photos, switching to a category, and the
 * preview's download, share and post actions. The first test signs in and follows one photo
 * through the download manager, the share chooser, the post confirmation screen and both quick
 * long-press modes. It checks the posted result through the posts API. The second stays signed
 * out; it checks that a long-press downloads and that sharing falls back to the photo's address
 * once the cache is empty. Both poll for asynchronous loads, finding pages through a position tag.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.stumblr.net.Session;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J26: the Gallery pages through 500px photos, reloads for a category, previews, downloads, shares and posts. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {
    // Autumn Ridge (stubs/data/500px.json): the best rated Landscapes photo, 1600x1067, by Petra Voss
    private static final String CAPTION = "<a href=\"http://www.500px.com/photo/4007\">Autumn Ridge</a> by "
            + "<a href=\"http://500px.com/pvoss\">Petra Voss</a>";
    /**
     * The 900x600 address that both the download request and the quick posts must use.
     */
    private static final String IMAGE = "http://pcdn.500px.org/4007/4_900x600.jpg";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode: the preview is decoded from its cache file
    public void galleryPagesPicksCategoryPreviewsDownloadsSharesAndPosts() throws Exception {
        Robo.reset();
        Application app = Robo.app();
        User dave = Robo.login("dave", "davepass");
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.fragmentpager);
        // The first load gives 50 pages. Moving to the last one, index 49, loads the next batch,
        // which adds 8 for a total of 58.
        Robo.waitFor("first page", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 50);
        pager.setCurrentItem(49, false);
        Robo.waitFor("second page", () -> pager.getAdapter().getCount() == 58);
        // Position 50 is the first page of the new batch.
        Robo.waitFor("its first photo made ready to swipe to", () -> page(pager, 50) != null);

        // back at the start, a category: the pages shown so far give way to its photos
        pager.setCurrentItem(0, false);
        ListView categories = (ListView) gallery.findViewById(R.id.content);
        // Row 8 of the category list is Landscapes; clicking it replaces all 58 pages with that
        // category's 7 photos.
        assertEquals("Landscapes", categories.getAdapter().getItem(8));
        categories.performItemClick(null, 8, 8);
        Robo.waitFor("landscapes", () -> pager.getAdapter().getCount() == 7 && page(pager, 0) != null);
        View page = page(pager, 0);
        assertEquals("Autumn Ridge", ((TextView) page.findViewById(R.id.name)).getText().toString());
        ImageView preview = (ImageView) page.findViewById(R.id.preview);
        Robo.waitFor("preview", () -> preview.getDrawable() != null);
        assertEquals(900, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth()); // image_size 4

        TransferListAdapter transfers = Session.getTransferListAdapter(app);
        // The new transfer lands at index queued; the wait also requires its id to differ from -1
        // before the request is looked up.
        int queued = transfers.getCount();
        page.findViewById(R.id.download).performClick();
        Robo.waitFor("download", () -> transfers.getCount() > queued && transfers.getItem(queued).getId() != -1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(IMAGE, shadowOf(shadowOf(downloads).getRequest(transfers.getItem(queued).getId())).getUri().toString());

        page.findViewById(R.id.sendto).performClick();
        Robo.waitFor("share", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Sharing goes through a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        // The shared file must be as long as the cached preview. The cache name joins p_, the
        // photo id and the image's file name: p_4007_4_900x600.jpg.
        assertEquals(new File(gallery.getCacheDir(), "p_4007_4_900x600.jpg").length(), shared.length());

        page.findViewById(R.id.reblog).performClick();
        Intent confirm = Robo.started(PicConfirm.class);
        // The confirmation screen receives the caption HTML, a link to the photo page followed by
        // a link to its author.
        assertEquals(CAPTION, confirm.getStringExtra("captionextra"));
        PicConfirm picConfirm = Robolectric.buildActivity(PicConfirm.class, confirm).setup().get();
        assertEquals("Waited an hour for this.", ((TextView) picConfirm.findViewById(R.id.description)).getText().toString());

        // the quick long-press modes post the picture by its address, now or to the queue
        Session.getSettings(app).edit().putString("browse.longclick", "quickreblog").commit();
        // With quickreblog, a long-press posts at once. The caption wraps the link caption and the
        // description in one paragraph, joined by two breaks.
        preview.performLongClick();
        Post posted = JTumblr.instance.getImagePosts("dave", 0, 1)[0];
        assertEquals("<p>" + CAPTION + "<br><br>Waited an hour for this.</p>", posted.getCaption());
        assertEquals(IMAGE, posted.getSource_url());
        Session.getSettings(app).edit().putString("browse.longclick", "quickqueue").commit();
        preview.performLongClick();
        // After quickqueue the newest published post is unchanged, and the picture's address shows
        // up in the queue instead.
        assertEquals(posted.getId(), JTumblr.instance.getImagePosts("dave", 0, 1)[0].getId());
        assertTrue(queue(dave).contains("\"source_url\":\"" + IMAGE + "\""));
    }

    @Test
    public void signedOutLongPressDownloadsAndWithoutCachedPictureSendToSharesTheLink() throws Exception {
        Robo.reset();
        Application app = Robo.app();
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.fragmentpager);
        Robo.waitFor("first page", () -> page(pager, 0) != null);
        View page = page(pager, 0);
        ImageView preview = (ImageView) page.findViewById(R.id.preview);
        Robo.waitFor("preview", () -> preview.getDrawable() != null);
        assertEquals(View.GONE, page.findViewById(R.id.authrequired).getVisibility());

        TransferListAdapter transfers = Session.getTransferListAdapter(app);
        int queued = transfers.getCount();
        // Signed out, a long-press adds a download, whose original URL is kept for the share
        // check.
        preview.performLongClick();
        Robo.waitFor("download", () -> transfers.getCount() > queued && transfers.getItem(queued).getId() != -1);
        String url = transfers.getItem(queued).getMobilePhoto().getOriginalUrl();

        // Emptying the cache leaves no file to attach, so sending must share the address as plain
        // text.
        for (File f : gallery.getCacheDir().listFiles()) {
            f.delete();
        }
        page.findViewById(R.id.sendto).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The page of the pager showing the given position, once it is there. */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = ((ViewGroup) pager.getChildAt(i)).getChildAt(0); // the fragment's view, as support-v4 wraps it
            // Pages are matched by the position tag stored under R.id.handle; Integer.equals keeps
            // a missing or non-integer tag from matching.
            if (Integer.valueOf(position).equals(view.getTag(R.id.handle))) {
                return view;
            }
        }
        return null;
    }

    /** The user's queue at the Tumblr stand-in, as JSON. */
    private static String queue(User user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.tumblr.com/v2/blog/" + user.getName()
                + ".tumblr.com/posts/queue").openConnection();
        // The user's token goes in an OAuth Authorization header on the queue request.
        c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + user.getToken() + "\"");
        try (InputStream in = c.getInputStream()) {
            // The whole response body is read and decoded as UTF-8, so callers can search the raw
            // JSON.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
