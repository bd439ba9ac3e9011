/*
 * Read-only holder of a follower's name, URL and updated value, with getters but no setters.
 */
package com.lorverio.jtumblr;

public class Follower {
    private String name;
    private String url;
    private long updated;

    public String getName() { return name; }
    public String getUrl() { return url; }
    public long getUpdated() { return updated; }
}
