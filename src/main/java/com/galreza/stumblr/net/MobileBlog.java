/*
 * Wraps a Tumblr blog for the app, either around a fetched Blog or around just a name, and adds UI
 * state such as a thumbnail, a queued flag and a page number. Most getters delegate to the wrapped
 * Blog and return a neutral default (null, 0 or false) when only a name is known. Names are
 * normalised to the full ".tumblr.com" host form. Network work (avatar URLs, image posts, followed
 * blogs) goes through the shared JTumblr.instance, and the followed set is cached in
 * CacheHelper.NETWORK.
 */
package com.galreza.stumblr.net;

import android.graphics.Bitmap;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MobileBlog extends Blog {

  private boolean alreadyQueued = false;
  private Bitmap thumbnail;
  private Blog blog;
  private int pageNumber;

    public MobileBlog(Blog blog) {
        this.blog = blog;
        // name is the field inherited from Blog; copying it here lets the name-based lookups work
        // even if blog is later replaced through setBlog.
        this.name = blog.getName();
    }
    public MobileBlog(String name) {
        this.name = name;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Blog getBlog() {
        return blog;
    }

    public void setBlog(Blog blog) {
        this.blog = blog;
    }

    public boolean isAlreadyQueued() {
        return alreadyQueued;
    }

    public void setAlreadyQueued(boolean alreadyQueued) {
        this.alreadyQueued = alreadyQueued;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return blog == null ? null : blog.getUrl();
    }

    public String getTitle() {
        // Fallback chain: without a blog, the raw name; with one, its title, else its name; if the
        // result is still null, "..." is shown.
        return Strings.ifNull(blog == null ? name : Strings.ifNull(blog.getTitle(),blog.getName()),"...");
    }

    public int getPosts() {
        return blog == null ? 0 : blog.getPosts();
    }

    public String getName() {
        return getLongName();
    }
    public String getLongName() {
        // Example: "foo" becomes "foo.tumblr.com", while "Foo.TUMBLR.com" is left as it is because
        // the suffix test is case-insensitive; a null name stays null.
        return (name != null && !name.toLowerCase().endsWith(".tumblr.com")) ? name + ".tumblr.com" : name;
    }

    public long getUpdated() {
        return blog == null ? 0 : blog.getUpdated();
    }

    public String getDescription() {
        return blog == null ? null : blog.getDescription();
    }

    public boolean isAsk() {
        return blog == null ? false : blog.isAsk();
    }

    public boolean isAsk_anon() {
        return blog == null ? false : blog.isAsk_anon();
    }

    public int getLikes() {
        return blog == null ? 0 : blog.getLikes();
    }

    public String getAvatarUrl() {
        // getAvatarUrl requests HUGE, getSmallAvatarUrl DEFAULT and getTinyAvatarUrl MEDIUM, each
        // keyed by the blog's name or the raw name.
        return JTumblr.instance.getBlogAvatarURL(blog == null ? name : blog.getName(), JTumblr.AvatarSize.HUGE);
    }
    public String getSmallAvatarUrl() {
        return JTumblr.instance.getBlogAvatarURL(blog == null ? name : blog.getName(), JTumblr.AvatarSize.DEFAULT);
    }
    public String getTinyAvatarUrl() {
        return JTumblr.instance.getBlogAvatarURL(blog == null ? name : blog.getName(), JTumblr.AvatarSize.MEDIUM);
    }
    /**
     * Fetches numImages posts in requests of at most 20, advancing the offset by 20 per page.
     * Example: 45 gives full pages at offsets 0 and 20, then one request for 5 at offset 40, since
     * i is 2 after the loop. Zero sends no request and returns an empty array; a page that returns
     * fewer posts simply shortens the result.
     */
    public Post[] getImagePosts(int numImages) throws JsonParseException, JsonMappingException, IOException {
        ArrayList<Post> posts = new ArrayList<Post>(numImages);
        int pageSize = 20;
        int numPages = numImages / pageSize;
        int lastPageSize = numImages % pageSize;
        int i;
        for(i = 0; i < numPages; i++) {
            Post[] page = JTumblr.instance.getImagePosts(blog == null ? name : blog.getName(), i*pageSize, pageSize);
            posts.addAll(Arrays.asList(page));
        }
        if(lastPageSize > 0) {
            Post[] page = JTumblr.instance.getImagePosts(blog == null ? name : blog.getName(), i*pageSize, lastPageSize);
            posts.addAll(Arrays.asList(page));
        }
        return posts.toArray(new Post[0]);
    }
    public Post[] getImagePosts(int pageNumber, int pageSize) throws JsonParseException, JsonMappingException, IOException {
        // pageNumber is zero-based: page 2 with size 20 starts at offset 40. Unlike the other
        // overload, this passes the wrapped Blog rather than a name.
        return JTumblr.instance.getImagePosts(blog, pageNumber*pageSize, pageSize);
    }

    public HashSet<String> getFollowing() throws IOException {
        String url = getUrl();
        if(url == null) {
            // Without a known URL, the followed list is read from the host built from the blog's
            // name.
            url = "http://" + (blog == null ? name : blog.getName()) + ".tumblr.com";
        }
        // The key depends only on the URL's hash, so every MobileBlog for the same blog shares one
        // cached set; the network call runs only on a cache miss.
        String cacheKey = "f."+url.hashCode();
        HashSet<String> following = (HashSet<String>)CacheHelper.NETWORK.get(cacheKey);
        if(following == null) {
            following = JTumblr.instance.getFollowing(url,
                    "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6"
            );
            CacheHelper.NETWORK.put(cacheKey, following);
        }
        return following;
    }
}
