/*
 * Runs the JTumblr client's calls against a Tumblr service and checks the rules the app relies on.
 * A refused xAuth sign-in throws IllegalArgumentException. A token the service does not know fails
 * with 401. The dashboard and tag calls page by offset, by since id and by timestamp.
 */
package com.lorverio.jtumblr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's rules the Tumblr jobs rest on, against the stand-in Tumblr. */
@RunWith(RobolectricTestRunner.class)
public class JTumblrCallsTest {
    /**
     * The shared client; each call is signed with the token of the User passed in.
     */
    private final JTumblr tumblr = JTumblr.instance;

    @Test
    public void refusedSignInAndUnknownTokenFail() throws Exception {
        try {
            tumblr.login("gina", "not-hers");
            fail("refused xAuth must throw");
        } catch (IllegalArgumentException expected) { // XauthLogin shows errxauthcreds for this one
        }
        User gina = tumblr.login("gina", "ginapass");
        assertEquals("gina", gina.getName());
        assertEquals("gina", gina.getBlogs()[0].getName());

        // A made-up token and secret show how each call reports an unknown token. getDashboard
        // throws an IOException whose message starts with the status. follow returns a response
        // whose meta carries 401.
        User forged = new User();
        forged.setToken("forged");
        forged.setSecret("forged");
        try {
            tumblr.getDashboard(forged, 0, 5);
            fail("an unknown token must not read");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("401"));
        }
        assertEquals("401", tumblr.follow(forged, "scanwiches.tumblr.com").getMeta().getStatus());
    }

    @Test
    public void dashboardSinceIdAndTaggedBeforePageBackwards() throws Exception {
        User gina = tumblr.login("gina", "ginapass");
        // getDashboard(user, offset, limit) pages by offset, and the third post of the first page
        // is newer than the first post of the second.
        Post[] first = tumblr.getDashboard(gina, 0, 3);
        Post[] second = tumblr.getDashboard(gina, 3, 3);
        assertTrue(first[2].getTimestamp() > second[0].getTimestamp());
        // Tumblr's update check: only what is newer than the newest post shown
        Post[] newer = tumblr.getDashboard(gina, first[2].getId());
        assertArrayEquals(new long[]{first[0].getId(), first[1].getId()}, ids(newer));
        assertEquals(0, tumblr.getDashboard(gina, first[0].getId()).length);

        // ViewTag's next page: posts before the last one shown, newest first
        Post[] travel = tumblr.getTaggedPosts(null, "travel", System.currentTimeMillis() / 1000, 4, "raw");
        Post[] older = tumblr.getTaggedPosts(gina, "travel", travel[3].getTimestamp(), 4, "raw");
        assertEquals(4, travel.length);
        // Three posts on the second page at limit four means the tag holds seven posts before now.
        // before excludes the post at its exact timestamp, since the next page's first post is
        // strictly older.
        assertEquals(3, older.length);
        assertTrue(travel[3].getTimestamp() > older[0].getTimestamp());
        assertTrue(older[0].getTimestamp() > older[2].getTimestamp());
    }

    private static long[] ids(Post[] posts) {
        long[] ids = new long[posts.length];
        for (int i = 0; i < posts.length; i++) ids[i] = posts[i].getId();
        return ids;
    }
}
