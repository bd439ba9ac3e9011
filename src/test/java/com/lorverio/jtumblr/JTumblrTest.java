/*
 * Checks that objects the app passes between screens and state files keep their fields through
 * JSON. These are a MobilePhoto with its Post, a MobileBlog rebuilt from its Blog, and a User with
 * its token and secret in the session file. Writing goes through JTumblr's mapper and reading
 * through JTumblr or Session's mapper, so the tests also show the two agree on these types.
 */
package com.lorverio.jtumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.type.TypeFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JTumblrTest {
    /**
     * One photo post with a note, two alt sizes and the original size is enough to see which URL
     * each getter picks.
     */
    private static final String POST = "{\"id\":42,\"blog_name\":\"alice\",\"reblog_key\":\"rk\",\"slug\":\"s\","
            + "\"note_count\":1,\"notes\":[{\"blog_name\":\"bob\",\"type\":\"reblog\"}],\"photos\":[{\"caption\":\"c\","
            + "\"alt_sizes\":[{\"url\":\"http://a.tumblr.com/p_250.jpg\",\"width\":250,\"height\":200},"
            + "{\"url\":\"http://a.tumblr.com/p_500.jpg\",\"width\":500,\"height\":400}],"
            + "\"original_size\":{\"url\":\"http://a.tumblr.com/p_1280.jpg\",\"width\":1280,\"height\":1024}}]}";

    /**
     * Collection types for the state and seeds files are built from Session's mapper, and
     * JTumblr's parseFile accepts them too.
     */
    private final TypeFactory types = Session.getObjectMapper().getTypeFactory();

    @Test
    public void mobilePhotoTravelsWithItsPostButNotItsBitmap() throws Exception {
        Post post = JTumblr.instance.parseString(POST, Post.class);
        MobilePhoto photo = new MobilePhoto(post.getPhotos()[0]);
        photo.setPost(post);
        // The bitmap is set only to show it is not written: after the round trip the thumbnail is
        // null.
        photo.setThumbnail(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));

        // BasicActivity.showPreview -> ViewPhoto, PreviewFragmentAdapter -> PreviewFragment
        MobilePhoto back = JTumblr.instance.parseString(JTumblr.instance.toString(photo), MobilePhoto.class);
        assertNull(back.getThumbnail());
        // The preview URL is the 500-wide alt size and the thumbnail URL the 250-wide one, while
        // the original URL comes from original_size.
        assertEquals("http://a.tumblr.com/p_500.jpg", back.getPreviewUrl());
        assertEquals("http://a.tumblr.com/p_250.jpg", back.getThumbnailUrl());
        assertEquals("bob", back.getPost().getNotes()[0].getBlog_name());

        // ViewPhoto's state file
        File state = File.createTempFile("state", ".vpjson");
        // The state file holds an ArrayList, read back with an explicit element type so the
        // entries are MobilePhoto objects and not maps.
        JTumblr.instance.toFile(state, new ArrayList<MobilePhoto>(Arrays.asList(photo)));
        List<MobilePhoto> model = JTumblr.instance.parseFile(state,
                types.constructCollectionType(ArrayList.class, MobilePhoto.class));
        assertEquals("http://a.tumblr.com/p_1280.jpg", model.get(0).getOriginalUrl());
        assertEquals(42, model.get(0).getPost().getId());
    }

    @Test
    public void blogTravelsToViewBlogAndSeedsFile() throws Exception {
        // The name arrives bare. MobileBlog reports it with the .tumblr.com host and builds the
        // 128-pixel avatar URL on the API from it.
        MobileBlog selected = new MobileBlog(JTumblr.instance.parseString(
                "{\"name\":\"alice\",\"title\":\"Alice\",\"posts\":12,\"ask_anon\":true,\"admin\":false}", Blog.class));

        // BasicActivity.showBlog -> ViewBlog
        MobileBlog viewed = new MobileBlog(JTumblr.instance.parseString(
                JTumblr.instance.toString(selected.getBlog()), Blog.class));
        assertEquals("alice.tumblr.com", viewed.getName());
        assertEquals(12, viewed.getPosts());
        assertTrue(viewed.isAsk_anon());
        assertEquals("https://api.tumblr.com/v2/blog/alice.tumblr.com/avatar/128", viewed.getAvatarUrl());

        // SyncService writes seeds.json with JTumblr; TodayTask reads it with Session's mapper
        File seeds = File.createTempFile("seeds", ".json");
        // The list is written as a plain JSON array and read back as an ArrayList of Blog by
        // Session's mapper.
        JTumblr.instance.toFile(seeds, Arrays.asList(selected.getBlog()));
        List<Blog> in = Session.getObjectMapper().readValue(seeds,
                types.constructCollectionType(ArrayList.class, Blog.class));
        assertEquals("Alice", in.get(0).getTitle());
    }

    @Test
    public void userKeepsTokenAndSecretInSessionFile() throws Exception {
        User user = JTumblr.instance.parseString(
                "{\"name\":\"alice\",\"following\":2,\"blogs\":[{\"name\":\"alice\",\"primary\":true}]}", User.class);
        // Token and secret are set after parsing because the parsed JSON has neither. Session.save
        // must write them to the user file for the reload below to find them.
        user.setToken("tok");
        user.setSecret("sec");
        Context ctx = RuntimeEnvironment.getApplication();
        Session.save(ctx, user);

        // Reading the user file directly with Session's mapper checks what save wrote, not an
        // in-memory copy.
        User back = Session.getObjectMapper().readValue(Session.getUserFile(ctx), User.class);
        assertEquals("tok", back.getToken());
        assertEquals("sec", back.getSecret());
        assertEquals(2, back.getFollowing());
        assertEquals("alice", back.getBlogs()[0].getName());
    }
}
