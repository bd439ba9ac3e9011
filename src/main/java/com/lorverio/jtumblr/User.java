/*
 * Holds a signed-in user: name, token, secret, likes and following counts, and the blogs they may
 * post to, all with plain accessors. Both avatar URLs come from the shared JTumblr instance for
 * the user's name, in two sizes.
 */
package com.lorverio.jtumblr;

public class User {
    private String name;
    private String token;
    private String secret;
    private int likes;
    private int following;
    private UserBlog[] blogs;
    /** The blog the user posts and reblogs as; the user's own (primary) blog when null. */
    String identity;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public int getFollowing() { return following; }
    public void setFollowing(int following) { this.following = following; }
    public UserBlog[] getBlogs() { return blogs; }
    public void setBlogs(UserBlog[] blogs) { this.blogs = blogs; }

    /**
     * There is no getter; other code in this package reaches the field directly.
     */
    public void setIdentity(String identity) { this.identity = identity; }

    /**
     * Needs name to be set; JTumblr builds the URL for this name at HUGE size, and at DEFAULT size
     * for the small avatar.
     */
    public String getAvatarUrl() {
        return JTumblr.instance.getBlogAvatarURL(name, JTumblr.AvatarSize.HUGE);
    }

    public String getSmallAvatarUrl() {
        return JTumblr.instance.getBlogAvatarURL(name, JTumblr.AvatarSize.DEFAULT);
    }
}
