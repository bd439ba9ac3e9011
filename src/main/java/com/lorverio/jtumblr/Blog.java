/*
 * Plain holder of a blog's details (name, title, URL, post count, updated value, description, ask
 * settings and likes), with getters and setters and no logic.
 */
package com.lorverio.jtumblr;

public class Blog {
    /**
     * Protected, unlike the other fields, so subclasses can reach it directly.
     */
    protected String name;
    private String title;
    private String url;
    private int posts;
    private long updated;
    private String description;
    private boolean ask;
    private boolean ask_anon;
    private int likes;

    /**
     * Leaves every field at its default: null strings, zero counts and false flags.
     */
    public Blog() {}

    /**
     * Sets only name and title; the rest stay at their defaults.
     */
    public Blog(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getPosts() { return posts; }
    public void setPosts(int posts) { this.posts = posts; }
    public long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isAsk() { return ask; }
    public void setAsk(boolean ask) { this.ask = ask; }
    public boolean isAsk_anon() { return ask_anon; }
    public void setAsk_anon(boolean ask_anon) { this.ask_anon = ask_anon; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
}
