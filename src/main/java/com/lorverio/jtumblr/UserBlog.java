package com.lorverio.jtumblr;

/** One of the blogs a user can post to (user/info's "blogs"). */
public class UserBlog {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
