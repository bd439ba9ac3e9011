/*
 * Read-only note on a post: the blog that made it and its type.
 */
package com.lorverio.jtumblr;

public class Note {
    private String blog_name;
    private String type;

    public String getBlog_name() { return blog_name; }
    public String getType() { return type; }
}
