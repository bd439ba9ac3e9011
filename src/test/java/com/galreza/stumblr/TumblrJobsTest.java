/*
 * Runs the Tumblr jobs end to end under Robolectric against JTumblr.instance: password and web
 * sign-in, the dashboard's paging, update check, follow lists and logout, likes and tag paging,
 * reblog and queue, liking by long-press with follow and unfollow, and uploading a picked file.
 * setUp resets the session and empties the network cache entries these screens read, so no test
 * sees another's cached pages. Screens are driven by clicks and direct handler calls, background
 * results are awaited with Robo.waitFor, and outcomes are checked by querying the service itself.
 * The helpers reblog through the Reblog screen, read followed blog names and grid photos, read the
 * latest toast and make raw HTTP requests with an optional OAuth token.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.net.UploadService;
import com.galreza.stumblr.tasks.FollowTask;
import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Note;
import com.lorverio.jtumblr.Post;
import com.lorverio.jtumblr.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13-J19: signing in, the dashboard, likes, tags, reblog, like/follow and upload, against the stand-in Tumblr. */
@RunWith(RobolectricTestRunner.class)
public class TumblrJobsTest {
    /**
     * The same client instance backs the screens and the checks, so what a screen posts can be
     * read back here.
     */
    private final JTumblr tumblr = JTumblr.instance;

    @Before
    public void setUp() {
        Robo.reset();
        // network results are kept 5 minutes: start each screen afresh
        for (String key : new String[]{"dashboard.gina.0", "dashboard.gina.1", "likes.alice.0", "likes.alice.1",
                "tags.photo.0", "tags.photo.1", "tags.cars.0", "follower.gina.0", "following.gina.0"}) {
            // Each key names a screen, a user or tag, and a page number.
            CacheHelper.NETWORK.put(key, null);
        }
    }

    @Test
    public void j13XauthLoginRefusesWrongPasswordThenSavesUserAndOpensTumblr() {
        XauthLogin login = Robolectric.buildActivity(XauthLogin.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText("alice");
        ((TextView) login.findViewById(R.id.password)).setText("queen-of-hearts");
        // A wrong password first: the screen must refuse it and leave the user signed out.
        login.findViewById(R.id.login).performClick();
        String refused = login.getString(R.string.errxauthcreds);
        // The refusal comes as the app's custom-view toast, so toast() reads its text view.
        Robo.waitFor("refusal", () -> refused.equals(toast()));
        assertFalse(Session.loggedIn(login));

        ((TextView) login.findViewById(R.id.password)).setText("wonderland");
        login.findViewById(R.id.login).performClick();
        // The login screen finishes once the user is saved, which marks success.
        Robo.waitFor("login", login::isFinishing);
        assertEquals("alice", Session.getUser(login).getName());
        assertTrue(Session.loggedIn(login));
        Robo.started(Tumblr.class);
    }

    @Test
    public void j13WebLoginThroughAuthorizePageSavesUser() throws Exception {
        // With "tumblr.xauth" off, the Tumblr screen sends a signed-out user to the web login
        // TumblrLogin.
        Session.getSettings(Robo.app()).edit().putBoolean("tumblr.xauth", false).commit();
        Robolectric.buildActivity(Tumblr.class).setup(); // not signed in: sends to TumblrLogin
        TumblrLogin login = Robo.follow(TumblrLogin.class);
        WebView web = (WebView) login.findViewById(R.id.webview);
        Robo.waitFor("authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);

        // the user fills the authorize page's form, as the web view would show it
        String page = new String(read(open(shadowOf(web).getLastLoadedUrl(), null)), StandardCharsets.UTF_8);
        // The page's hidden oauth_token field carries the request token that the form must send
        // back.
        Matcher token = Pattern.compile("name=\"oauth_token\" value=\"(\\w+)\"").matcher(page);
        assertTrue(page, token.find());
        HttpURLConnection submit = open("https://www.tumblr.com/oauth/authorize", null);
        // Redirects are turned off so the 302 and its Location header can be read rather than
        // followed.
        submit.setInstanceFollowRedirects(false);
        submit.setDoOutput(true);
        try (OutputStream out = submit.getOutputStream()) {
            // The form body is sent url-encoded, with the password escaped.
            out.write(("oauth_token=" + token.group(1) + "&name=frank&password="
                    + URLEncoder.encode("frankpass", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, submit.getResponseCode());
        String callback = submit.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("tumblr://oauth?"));

        // The callback is handed to the web view client, as the web view would on that redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
        Robo.waitFor("login", login::isFinishing);
        assertEquals("frank", Session.getUser(login).getName());
        Robo.started(Tumblr.class);
    }

    @Test
    public void j14DashboardPagesUpdatesShowsFollowsAndLogsOut() throws Exception {
        Robo.login("gina", "ginapass");
        ActivityController<Tumblr> controller = Robolectric.buildActivity(Tumblr.class).setup();
        Tumblr screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        // The first dashboard page holds 12 posts.
        Robo.waitFor("first page", () -> grid.getCount() == 12);
        // onScroll with first item 0, 12 visible and 12 in total means the end has been reached,
        // which loads the next page.
        screen.onScroll(grid, 0, 12, 12);
        Robo.waitFor("second page", () -> grid.getCount() > 12);
        long newest = photo(grid, 0).getPost().getId();
        // Posts stay newest first across the boundary between pages.
        assertTrue(photo(grid, 11).getPost().getTimestamp() >= photo(grid, 12).getPost().getTimestamp());

        // hank, whom gina follows, posts; the update check counts it and a tap puts it first
        User hank = tumblr.login("hank", "hankpass");
        // postPic's response status "201" means the post was created.
        assertEquals("201", tumblr.postPic(hank, "https://media.tumblr.com/hank-harbour_640.jpg", "Harbour",
                false, false).getMeta().getStatus());
        // updater is a private Runnable; running it by reflection does the update check now
        // instead of waiting for its timer.
        Field updater = Tumblr.class.getDeclaredField("updater");
        updater.setAccessible(true);
        ((Runnable) updater.get(screen)).run();
        TextView updates = (TextView) screen.findViewById(R.id.updates);
        // The new post count is shown as text once the check returns.
        Robo.waitFor("update count", () -> "1".equals(updates.getText().toString()));
        assertEquals(View.VISIBLE, updates.getVisibility());
        // A tap on the count puts the new post first and moves the former newest to position 1.
        updates.performClick();
        assertEquals("<p>Harbour</p>", photo(grid, 0).getPost().getCaption());
        assertEquals(newest, photo(grid, 1).getPost().getId());

        shadowOf(screen).clickMenuItem(R.id.followers);
        ListView followers = (ListView) screen.findViewById(R.id.followers);
        Robo.waitFor("followers", () -> followers.getCount() == 1);
        assertEquals("hank.tumblr.com", ((MobileBlog) followers.getItemAtPosition(0)).getName());

        // following 14 blogs: the second page holds the last 2
        List<String> more = Arrays.asList("cityscapes", "alice", "bob", "carol", "dave", "erin", "frank",
                "carolsings", "nightdrives");
        // Follows are added through the service, not through the screen.
        for (String blog : more) tumblr.follow(Session.getUser(screen), blog);
        shadowOf(screen).clickMenuItem(R.id.following);
        ListView following = (ListView) screen.findViewById(R.id.following);
        // 14 follows at 12 per page: the first page holds 12 and the second the last 2.
        Robo.waitFor("following", () -> following.getCount() == 12);
        screen.onScroll(following, 0, 12, 12);
        Robo.waitFor("following page 2", () -> following.getCount() > 12);
        assertEquals(14, following.getCount());
        // Undoing the follows leaves the shared service as the later tests expect it.
        for (String blog : more) tumblr.unfollow(Session.getUser(screen), blog);

        shadowOf(screen).clickMenuItem(R.id.logout);
        assertFalse(Session.loggedIn(screen));
        // Logging out finishes the dashboard and starts MainActivity.
        assertTrue(screen.isFinishing());
        Robo.started(MainActivity.class);
        controller.pause().stop().destroy(); // stops its update timer

        // another user signs in: their own dashboard, not gina's
        Robo.login("frank", "frankpass");
        ActivityController<Tumblr> frank = Robolectric.buildActivity(Tumblr.class).setup();
        GridView grid2 = (GridView) frank.get().findViewById(R.id.gridview);
        Robo.waitFor("frank's dashboard", () -> grid2.getCount() > 0);
        // The second user's first post comes from a different blog than the first user's dashboard
        // showed.
        assertEquals("gifmethegif", photo(grid2, 0).getPost().getBlog_name());
        frank.pause().stop().destroy();
    }

    @Test
    public void j15LikesPageByMore() throws Exception {
        Robo.login("alice", "wonderland");
        ViewLikes likes = Robolectric.buildActivity(ViewLikes.class).setup().get();
        GridView grid = (GridView) likes.findViewById(R.id.gridview);
        // The likes screen loads 6 posts per page.
        Robo.waitFor("first page", () -> grid.getCount() == 6);
        assertEquals(1021, photo(grid, 0).getPost().getId()); // the latest like first
        View more = likes.findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page adds the last 2 likes, for 8, and hides the More button.
        Robo.waitFor("second page", () -> grid.getCount() == 8);
        assertEquals(View.GONE, more.getVisibility());
        // The title shows the current page over the page count.
        assertEquals("Likes (2/2)", likes.getActionBar().getTitle().toString());

        // another user, who likes nothing: none of alice's likes
        Robo.reset();
        Robo.login("frank", "frankpass");
        ViewLikes franks = Robolectric.buildActivity(ViewLikes.class).setup().get();
        // A user with no likes shows page 1 of 0 and an empty grid.
        Robo.waitFor("frank's likes", () -> "Likes (1/0)".equals(String.valueOf(franks.getActionBar().getTitle())));
        assertEquals(0, ((GridView) franks.findViewById(R.id.gridview)).getCount());
    }

    @Test
    public void j16TagPagesByBefore() {
        Intent intent = new Intent(Robo.app(), ViewTag.class).putExtra("tag", "photo");
        ViewTag tag = Robolectric.buildActivity(ViewTag.class, intent).setup().get();
        GridView grid = (GridView) tag.findViewById(R.id.gridview);
        // Tag pages hold 20 posts each.
        Robo.waitFor("first page", () -> grid.getCount() == 20);
        tag.onScroll(grid, 0, 20, 20);
        Robo.waitFor("next page", () -> grid.getCount() > 20);
        // Timestamps strictly decrease across the page boundary, so the next page repeats no post.
        assertTrue(photo(grid, 19).getPost().getTimestamp() > photo(grid, 20).getPost().getTimestamp());
        assertTrue(Arrays.asList(photo(grid, grid.getCount() - 1).getPost().getTags()).contains("photo"));

        long newest = photo(grid, 0).getPost().getId();
        // Clearing the first page's cache entry makes the refresh load it again.
        CacheHelper.NETWORK.put("tags.photo.0", null); // a while later
        // A long-press on the title refreshes the tag.
        tag.findViewById(R.id.title).performLongClick(); // refresh: the newest photos again, once
        // The refresh replaces the grid with the first page's 20 posts.
        Robo.waitFor("refreshed", () -> grid.getCount() == 20);
        assertEquals(newest, photo(grid, 0).getPost().getId());
    }

    @Test
    public void j17ReblogPostsAndQueuesWithCaption() throws Exception {
        User bob = Robo.login("bob", "builder42");
        Post reuben = tumblr.getPost("scanwiches", 1004);
        reblog(reuben, R.id.post, "Best sandwich");
        // Posting by reblog puts the caption on the user's newest image post.
        assertEquals("<p>Best sandwich</p>", tumblr.getImagePosts("bob", 0, 1)[0].getCaption());
        // The original post's first note is now the user's reblog.
        Note note = tumblr.getPost("scanwiches", 1004).getNotes()[0];
        assertEquals("bob", note.getBlog_name());
        assertEquals("reblog", note.getType());

        // Queueing leaves the blog's newest post unchanged and adds the caption to the queue.
        reblog(reuben, R.id.queue, "Later, the Reuben");
        assertEquals("<p>Best sandwich</p>", tumblr.getImagePosts("bob", 0, 1)[0].getCaption());
        // The queue is read by a raw request signed with the user's token.
        String queue = new String(read(open("https://api.tumblr.com/v2/blog/bob.tumblr.com/posts/queue",
                bob.getToken())), StandardCharsets.UTF_8);
        assertTrue(queue, queue.contains("Later, the Reuben"));
    }

    @Test
    public void j18LikeFromTagLongPressAndFollowUnfollow() throws Exception {
        User carol = Robo.login("carol", "carols123");
        // "like" makes a long-press like the photo instead of remixing it.
        Session.getSettings(Robo.app()).edit().putString("browse.longclick", "like").commit();
        ViewTag tag = Robolectric.buildActivity(ViewTag.class, new Intent().putExtra("tag", "cars")).setup().get();
        GridView grid = (GridView) tag.findViewById(R.id.gridview);
        Robo.waitFor("tag", () -> grid.getCount() > 0);
        long liked = photo(grid, 0).getPost().getId();
        tag.onItemLongClick(grid, null, 0, 0);
        Robo.waitFor("liked", () -> tag.getString(R.string.liked).equals(ShadowToast.getTextOfLatestToast()));
        // The user's newest like is the post that was long-pressed.
        assertEquals(liked, tumblr.getLikes(carol, 0, 1)[0].getId());

        new FollowTask(tag, "scanwiches", true).execute();
        Robo.waitFor("followed", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Following"));
        assertTrue(followed(carol).contains("scanwiches"));
        // Unfollowing is given the full host name and following the bare name; both act on the
        // same blog.
        new FollowTask(tag, "scanwiches.tumblr.com", false).execute();
        Robo.waitFor("unfollowed", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unfollowed"));
        assertFalse(followed(carol).contains("scanwiches"));
    }

    @Test
    public void j19PickedFileIsConfirmedAndUploadedWithCaption() throws Exception {
        Robo.login("bob", "builder42");
        File picture = new File(Robo.app().getCacheDir(), "porch.jpg");
        // The picker's result must be a local file, so the image is saved into the cache first.
        Files.write(picture.toPath(), read(open("https://media.tumblr.com/porch_640.jpg", null)));

        ActivityController<Tumblr> controller = Robolectric.buildActivity(Tumblr.class).setup();
        Tumblr screen = controller.get();
        // The pick button starts ACTION_PICK for a result.
        screen.findViewById(R.id.pickfile).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file's Uri comes back as the picker would return it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Receiving the pick makes the screen start PicConfirm for a result.
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PicConfirm.class.getName(), confirm.getComponent().getClassName());
        PicConfirm picConfirm = Robolectric.buildActivity(PicConfirm.class, confirm).setup().get();
        ((TextView) picConfirm.findViewById(R.id.description)).setText("Porch at noon");
        picConfirm.findViewById(R.id.publish).performClick();
        assertTrue(picConfirm.isFinishing());
        // Passing PicConfirm's result back is what starts the upload service.
        shadowOf(screen).receiveResult(confirm, Activity.RESULT_OK, shadowOf(picConfirm).getResultIntent());

        Robo.waitFor("upload service", () -> shadowOf(Robo.app()).peekNextStartedService() != null);
        Intent upload = shadowOf(Robo.app()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        UploadService service = Robolectric.buildIntentService(UploadService.class, upload).create().get();
        // onHandleIntent is not public, so reflection calls it to run the upload on this thread.
        Method handle = UploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, upload);

        Post posted = tumblr.getImagePosts("bob", 0, 1)[0];
        assertEquals("<p>Porch at noon</p>", posted.getCaption());
        // The uploaded photo keeps the file's 640-pixel width.
        assertEquals(640, posted.getPhotos()[0].getOriginal_size().getWidth());
        // Destroying the dashboard stops its update timer.
        controller.pause().stop().destroy();
    }

    /** Reblogs the post from the Reblog screen with the caption, by its post or queue button. */
    private static void reblog(Post post, int button, String caption) {
        // Reblog takes the post id as a string plus its reblog key.
        Intent intent = new Intent(Robo.app(), Reblog.class)
                .putExtra("id", String.valueOf(post.getId())).putExtra("reblogkey", post.getReblog_key());
        Reblog screen = Robolectric.buildActivity(Reblog.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.caption)).setText(caption);
        screen.findViewById(button).performClick();
        // The screen finishes once the reblog call returns; the toast confirms success.
        Robo.waitFor("reblog", screen::isFinishing);
        assertEquals(screen.getString(R.string.reblogged), ShadowToast.getTextOfLatestToast());
    }

    private List<String> followed(User user) throws Exception {
        List<String> names = new ArrayList<>();
        // Reads the first 20 followed blogs, which covers these tests.
        for (Blog blog : tumblr.getFollowing(user, 0, 20)) names.add(blog.getName());
        return names;
    }

    private static MobilePhoto photo(AdapterView<?> grid, int position) {
        return (MobilePhoto) grid.getItemAtPosition(position);
    }

    /** The text of the latest toast, plain or the app's error toast (a custom view). */
    private static String toast() {
        // Returns null when no toast has been shown.
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        // Falls back to the toast's plain text when it has no view or no R.id.text.
        TextView text = view == null ? null : (TextView) view.findViewById(R.id.text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A connection to the stand-in, signed as the token's user when there is one. */
    private static HttpURLConnection open(String url, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The Authorization header carries only the token, in OAuth form.
        if (token != null) c.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        // Anything other than 200 fails here, before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
