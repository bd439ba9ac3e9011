/*
 * Plain holder of one post: id, blog, reblog key, times, format, type, caption, photos, notes,
 * URLs, source, tags and size. Only blog_name, caption, notes and post_url have setters; the rest
 * can only be read.
 */
package com.lorverio.jtumblr;

public class Post {
    private long id;
    private String blog_name;
    private String reblog_key;
    private long timestamp;
    private String date;
    private String format;
    private String type;
    private String caption;
    /**
     * These Photos get no post URL from this class, so Photo.setPostUrl must be called on them
     * before their getRebloggers.
     */
    private Photo[] photos;
    /**
     * May be null, which Photo.getRebloggers checks for.
     */
    private Note[] notes;
    /**
     * A separate count; nothing here keeps it equal to the length of notes.
     */
    private int note_count;
    private String post_url;
    private String link_url;
    private String source_url;
    private String source_title;
    private String[] tags;
    private int height;
    private int width;

    public long getId() { return id; }
    public String getBlog_name() { return blog_name; }
    public void setBlog_name(String blog_name) { this.blog_name = blog_name; }
    public String getReblog_key() { return reblog_key; }
    public long getTimestamp() { return timestamp; }
    public String getDate() { return date; }
    public String getFormat() { return format; }
    public String getType() { return type; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public Photo[] getPhotos() { return photos; }
    public Note[] getNotes() { return notes; }
    public void setNotes(Note[] notes) { this.notes = notes; }
    public int getNote_count() { return note_count; }
    public String getPost_url() { return post_url; }
    public void setPost_url(String post_url) { this.post_url = post_url; }
    public String getLink_url() { return link_url; }
    public String getSource_url() { return source_url; }
    public String getSource_title() { return source_title; }
    public String[] getTags() { return tags; }
    public int getHeight() { return height; }
    public int getWidth() { return width; }
}
