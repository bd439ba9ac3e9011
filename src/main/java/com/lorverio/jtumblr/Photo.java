/*
 * Holds one photo of a post: its caption, its alternative sizes and its original size. Once
 * setPostUrl has given it the post's address, it can look up which blogs reblogged that post by
 * fetching the post through the shared JTumblr instance and keeping only the reblog notes.
 */
package com.lorverio.jtumblr;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;

public class Photo {
    private String caption;
    private AltSize[] alt_sizes;
    private AltSize original_size;
    private String postUrl;

    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public AltSize[] getAlt_sizes() { return alt_sizes; }
    public void setAlt_sizes(AltSize[] alt_sizes) { this.alt_sizes = alt_sizes; }
    public AltSize getOriginal_size() { return original_size; }
    public void setOriginal_size(AltSize original_size) { this.original_size = original_size; }
    public void setPostUrl(String postUrl) { this.postUrl = postUrl; }

    /** Names of the blogs that reblogged the post at postUrl (http://{blog}/post/{id}/...). */
    public HashSet<String> getRebloggers(String userAgent) throws IOException {
        URL url = new URL(postUrl);
        // For a path such as /post/123/slug, split gives "", "post", "123" and "slug", so index 2
        // is the id 123; a shorter path or a non-numeric id throws.
        long id = Long.parseLong(url.getPath().split("/")[2]);
        // A set, so a blog that reblogged more than once is named once.
        HashSet<String> names = new HashSet<String>();
        Note[] notes = JTumblr.instance.getPost(url.getHost(), id).getNotes();
        if (notes != null) {
            for (Note note : notes) {
                if ("reblog".equals(note.getType())) {
                    names.add(note.getBlog_name());
                }
            }
        }
        // The set is empty when the post has no notes or none of type reblog.
        return names;
    }

    public static class AltSize {
        private String url;
        private int width;
        private int height;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public int getWidth() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int getHeight() { return height; }
        public void setHeight(int height) { this.height = height; }
    }
}
