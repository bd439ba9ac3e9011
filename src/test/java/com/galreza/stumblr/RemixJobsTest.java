/*
 * Drives two photo remix flows end to end under Robolectric with native graphics. The first test
 * signs in and sets long-press to remix. It then long-presses the first photo of a blog grid,
 * hands the editor's result back to the blog screen, publishes a caption from PicConfirm and runs
 * the started UploadService on this thread before reading the newest post back; it then sends a
 * cached copy through PrepareForEditTask. The second test opens the Remix screen on a fetched
 * picture and checks that its shown bitmap uses only quantized channel levels, then checks post
 * while signed in and send-to while signed out. Each step's result is passed on by hand with
 * receiveResult, so the steps must run in this order.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.aviary.android.feather.FeatherActivity;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.net.UploadService;
import com.galreza.stumblr.tasks.PrepareForEditTask;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J20 (remix/edit a photo, post the edited copy) and J30 (the Remix screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemixJobsTest {

    /** J20: a long-press in remix mode downloads the photo, the editor edits it, PicConfirm posts it for the user. */
    @Test
    public void remixedPhotoIsPostedToTheUsersBlog() throws Exception {
        // Session keeps the user, device and transfer list across tests in one process, so clear
        // them before signing in.
        Robo.reset();
        Robo.login("dave", "davepass");
        // Long-press behaviour is read from "browse.longclick"; "remix" makes the grid's
        // long-press start the editor, and commit() stores it before the activity is built.
        Session.getSettings(Robo.app()).edit().putString("browse.longclick", "remix").commit();
        // The blog reaches ViewBlog as the string form that JTumblr.toString gives it.
        Intent open = new Intent(Robo.app(), ViewBlog.class)
                .putExtra("blog", JTumblr.instance.toString(JTumblr.instance.getBlog("scanwiches")));
        ViewBlog blog = Robolectric.buildActivity(ViewBlog.class, open).setup().get();
        GridView photos = (GridView) blog.findViewById(R.id.gridview);
        // The adapter fills from background work; waitFor idles the main looper until it has an
        // item, so getItem(0) has a photo to return.
        Robo.waitFor("photos", () -> photos.getAdapter().getCount() > 0);
        MobilePhoto photo = (MobilePhoto) photos.getAdapter().getItem(0);
        // The listener is called directly with a null view; position 0 is the photo read above.
        photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0);

        IntentForResult edit = next(blog, FeatherActivity.class);
        Uri output = edit.intent.getParcelableExtra("output");
        // The editor's output is named from the original URL's path with its leading slash dropped
        // and every '/' turned into '_', under Session.uploadsDir; a path "/a/b.jpg" gives the
        // file "a_b.jpg".
        assertEquals(new File(Session.uploadsDir, Uri.parse(photo.getOriginalUrl()).getPath().substring(1).replace('/', '_')),
                new File(output.getPath()));
        // The editor is only created; its result code and intent are then played back to the blog
        // screen as if it had finished.
        Activity editor = Robolectric.buildActivity(FeatherActivity.class, edit.intent).create().get();
        // receiveResult delivers onActivityResult to the blog screen, and that handler is what
        // starts PicConfirm.
        shadowOf(blog).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        IntentForResult confirm = next(blog, PicConfirm.class);
        PicConfirm pic = Robolectric.buildActivity(PicConfirm.class, confirm.intent).setup().get();
        ((EditText) pic.findViewById(R.id.description)).setText("h9 remix");
        // Publishing sets PicConfirm's result; passing it back to the blog screen is what starts
        // the upload service.
        pic.findViewById(R.id.publish).performClick();
        shadowOf(blog).receiveResult(confirm.intent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());

        // The service is started from background work, so peek until it appears, then take it.
        Robo.waitFor("upload", () -> shadowOf(Robo.app()).peekNextStartedService() != null);
        Intent upload = shadowOf(Robo.app()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        // handleIntent runs the IntentService's work on this thread, so the post exists once it
        // returns.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();

        Post posted = JTumblr.instance.getImagePosts("dave", 0, 1)[0];
        // The caption wraps the typed description in a paragraph and appends a credit linking the
        // source post's URL under the source blog's name, and the app's store page.
        assertEquals("<p>h9 remix<br/><br/>Remixed from <a href=\"" + photo.getPost().getPost_url()
                + "\">scanwiches</a> using <a href=\"https://play.google.com/store/apps/details?id=com.galreza.stumblr\">Stumblr</a></p>",
                posted.getCaption());
        // Equal widths show the uploaded image kept the original photo's full size.
        assertEquals(photo.getOriginal_size().getWidth(), posted.getPhotos()[0].getOriginal_size().getWidth());

        // edit: the photo's cached copy goes to the editor in the same way
        File cached = new File(blog.getCacheDir(), "h9cached");
        // REPLACE_EXISTING lets the copy overwrite a file left by an earlier run.
        Files.copy(new File(output.getPath()).toPath(), cached.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The task works in the background; next() waits for the editor launch it ends with.
        new PrepareForEditTask(blog, photo, cached).execute();
        Intent second = next(blog, FeatherActivity.class).intent;
        // The editor must receive the cached copy's exact bytes.
        assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(new File(second.getData().getPath()).toPath()));
        assertTrue(second.getStringExtra("captionextra").contains(photo.getPost().getPost_url()));
    }

    /** J30: the Remix screen shows the picture posterized; post returns it, send to shares it. */
    @Test
    public void remixScreenPosterizesThenPostsOrShares() throws Exception {
        Robo.reset();
        Robo.login("dave", "davepass");
        File picture = new File(Robo.app().getCacheDir(), "h9picture.jpg");
        // Remix reads its input from a file Uri, so the picture is first saved to the cache
        // directory.
        try (InputStream in = new URL("https://media.tumblr.com/h9remix_200.jpg").openStream()) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File output = new File(Robo.app().getCacheDir(), "h9remixed.jpg");
        Remix remix = remix(picture, output);
        // While a user is signed in the post button is shown.
        assertEquals(View.VISIBLE, remix.findViewById(R.id.post).getVisibility());
        ImageView shown = (ImageView) remix.findViewById(R.id.pic);
        // The picture is drawn after loading, so wait until the view holds a BitmapDrawable.
        Robo.waitFor("picture", () -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());
        int[] pixels = new int[200 * 150];
        // getPixels reads a 200x150 block from the top-left corner with a row stride of 200, one
        // ARGB int per pixel.
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 150);
        // A TreeSet keeps each distinct channel value once, sorted, so the failure message lists
        // them in order.
        Set<Integer> levels = new TreeSet<Integer>();
        for (int p : pixels) {
            // Shifts of 16 and 8 and the final mask take red, green and blue as 0-255; alpha is
            // left out.
            levels.add((p >> 16) & 0xff);
            levels.add((p >> 8) & 0xff);
            levels.add(p & 0xff);
        }
        // 256 colours (3-3-2 bits): red and green in 8 levels, blue in 4 (0, 85, 170, 255 among them)
        assertTrue(levels.toString(), Set.of(0, 36, 72, 109, 145, 182, 218, 255, 85, 170).containsAll(levels));
        // At least three distinct levels rule out a picture that is blank or reduced to two
        // values.
        assertTrue(levels.toString(), levels.size() > 2);

        remix.findViewById(R.id.post).performClick();
        // Posting returns RESULT_OK with the output file's Uri as data and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(remix).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(remix).getResultIntent().getData());
        assertTrue(remix.isFinishing());
        View content = remix.findViewById(R.id.content);
        // ImageIO reads the written file on the JVM side, independent of Android's decoder.
        BufferedImage saved = ImageIO.read(output); // the screen's picture as drawn
        // Comparing "WxH" strings shows both sizes on failure; a match means the content view's
        // size, not the picture's, set the saved size.
        assertEquals(content.getWidth() + "x" + content.getHeight(), saved.getWidth() + "x" + saved.getHeight());

        // Signing out hides the post button on the next Remix.
        Session.logout(Robo.app()); // signed out: send to only
        Remix share = remix(picture, new File(Robo.app().getCacheDir(), "h9shared.jpg"));
        assertEquals(View.GONE, share.findViewById(R.id.post).getVisibility());
        share.findViewById(R.id.sendto).performClick();
        // The chooser is started from background work, so poll for it.
        Robo.waitFor("chooser", () -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a fixed "share.jpg" under Session.uploadsDir, not the output file
        // this Remix was given.
        assertEquals(Uri.fromFile(new File(Session.uploadsDir, "share.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }

    /** Remix as a caller would start it: the image as data, where to write the result as "output". */
    private static Remix remix(File picture, File output) {
        Intent intent = new Intent(Robo.app(), Remix.class).setData(Uri.fromFile(picture))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Remix.class, intent).setup().get();
    }

    /** The activity started for a result next, checked to be of the given type. */
    private static IntentForResult next(Activity from, Class<? extends Activity> type) {
        // The class's simple name labels the wait in the timeout message.
        Robo.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult removes the entry, so repeated calls return launches in
        // the order they happened.
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next;
    }
}
