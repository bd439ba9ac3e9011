/*
 * Wraps the Tumblr v2 HTTP API behind one shared instance. Each public call builds a path and
 * name/value parameters, and get or post turns them into a request. send signs that request with
 * the user's token when a user is given, then parses the body into a MetaResponse; read checks the
 * meta status and maps the response, or one of its fields, onto a model class with the shared
 * ObjectMapper. Calls without a user carry the consumer key as api_key instead of a signature. The
 * web OAuth flow keeps its consumer and provider in fields, so getAuthURL, parseToken and
 * getUser() must run in that order.
 */
package com.lorverio.jtumblr;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreType;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/** Tumblr API v2 client. Calls for a user are OAuth 1.0a signed with the user's token. */
public class JTumblr {
    /**
     * The only instance, since the constructor is private; every caller shares this mapper and the
     * web-flow state.
     */
    public static final JTumblr instance = new JTumblr();

    /**
     * Avatar sizes as the pixel edge that the avatar path ends with; for example MEDIUM gives
     * /avatar/48.
     */
    public enum AvatarSize {
        SMALL(24), MEDIUM(48), LARGE(96), HUGE(128), DEFAULT(64);

        final int pixels;

        AvatarSize(int pixels) { this.pixels = pixels; }
    }

    /**
     * Identify the app on every call: signing uses the key and secret, and unsigned GETs send the
     * key as api_key.
     */
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String API = "https://api.tumblr.com/v2/";
    /**
     * Base of the request-token, access-token and authorize endpoints that getAuthURL and login
     * use.
     */
    private static final String OAUTH = "https://www.tumblr.com/oauth/";
    /**
     * Handed to retrieveRequestToken; the authorize page returns there with the verifier that
     * parseToken takes.
     */
    private static final String CALLBACK = "tumblr://oauth";

    /** Bitmaps (thumbnails held by the app's subclasses) are never written nor read. */
    @JsonIgnoreType
    private interface Ignored {}

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Created by getAuthURL, given the access token by parseToken and read by getUser(); null
     * until getAuthURL runs.
     */
    private OAuthConsumer webConsumer;
    private OAuthProvider webProvider;

    private JTumblr() {
        // the models' fields are their JSON, named as the API names them
        mapper.setVisibility(JsonMethod.ALL, Visibility.NONE);
        // Set after ALL was switched to NONE, so fields of any visibility are the only properties;
        // getters and setters play no part.
        mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
        // Reply fields that the models don't declare are skipped instead of failing the parse.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // The mix-in puts @JsonIgnoreType on Bitmap, so properties of that type are skipped when
        // writing; the next line does the same for reading.
        mapper.getSerializationConfig().addMixInAnnotations(Bitmap.class, Ignored.class);
        mapper.getDeserializationConfig().addMixInAnnotations(Bitmap.class, Ignored.class);
    }

    /**
     * Turns models into JSON strings, the form in which callers pass them, e.g. in intent extras.
     */
    public String toString(Object o) throws IOException {
        return mapper.writeValueAsString(o);
    }

    public <T> T parseString(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public void toFile(File file, Object o) throws IOException {
        mapper.writeValue(file, o);
    }

    public <T> T parseFile(File file, Class<T> type) throws IOException {
        return mapper.readValue(file, type);
    }

    /**
     * For targets that a Class can't describe, such as generic collections.
     */
    public <T> T parseFile(File file, JavaType type) throws IOException {
        return mapper.<T>readValue(file, type);
    }

    public String getBlogAvatarURL(String name, AvatarSize size) {
        // Built without a request; e.g. name "staff" and LARGE give
        // blog/staff.tumblr.com/avatar/96 after the API base.
        return API + "blog/" + host(name) + "/avatar/" + size.pixels;
    }

    public Blog getBlog(String name) throws IOException {
        return read(get(null, "blog/" + host(name) + "/info"), "blog", Blog.class);
    }

    /** The post with its notes. */
    public Post getPost(String blogName, long id) throws IOException {
        // Asks for one post by id with notes_info=true and takes element 0 of "posts", so a reply
        // with an empty array throws ArrayIndexOutOfBoundsException.
        return read(get(null, "blog/" + host(blogName) + "/posts", "id", id, "notes_info", true), "posts", Post[].class)[0];
    }

    public Post[] getImagePosts(String name, int offset, int limit) throws IOException {
        return read(get(null, "blog/" + host(name) + "/posts/photo", "offset", offset, "limit", limit), "posts", Post[].class);
    }

    /** The blog's photo posts; the blog takes the info that the reply carries (title, posts, likes ...). */
    public Post[] getImagePosts(Blog blog, int offset, int limit) throws IOException {
        MetaResponse reply = get(null, "blog/" + host(blog.getName()) + "/posts/photo", "offset", offset, "limit", limit);
        // Read first, so a failed status throws before the blog is touched.
        Post[] posts = read(reply, "posts", Post[].class);
        // updatingReader writes the reply's "blog" node into the given object in place, so fields
        // the node lacks keep their values.
        mapper.updatingReader(blog).readValue(reply.getResponse().get("blog"));
        return posts;
    }

    /** Names of the blogs the blog at url follows. */
    public HashSet<String> getFollowing(String url, String userAgent) throws IOException {
        HashSet<String> names = new HashSet<String>();
        // The host of the url is used as is, with no suffix added by host(); the request is
        // unsigned.
        for (Blog blog : read(get(null, "blog/" + new URL(url).getHost() + "/following"), "blogs", Blog[].class)) {
            names.add(blog.getName());
        }
        return names;
    }

    /** Names of the blog's followers, page by page. */
    public List<String> getFollowersSlow(Blog blog, int page, int pageSize) throws IOException {
        List<String> names = new ArrayList<String>();
        // page counts from 0: page 2 with pageSize 20 asks for offset 40 and limit 20, unsigned
        // because the user is null.
        for (Follower follower : followers(null, blog.getName(), page * pageSize, pageSize)) {
            names.add(follower.getName());
        }
        return names;
    }

    public Follower[] getBlogFollowers(User user, String blogName, int offset, int limit) throws IOException {
        // Signed when user is given; with a null user it goes unsigned, with api_key.
        return followers(user, blogName, offset, limit);
    }

    private Follower[] followers(User user, String blogName, int offset, int limit) throws IOException {
        return read(get(user, "blog/" + host(blogName) + "/followers", "offset", offset, "limit", limit), "users", Follower[].class);
    }

    public Post[] getDashboard(User user, long sinceId) throws IOException {
        // Only photo posts newer than sinceId.
        return read(get(user, "user/dashboard", "type", "photo", "since_id", sinceId), "posts", Post[].class);
    }

    public Post[] getDashboard(User user, int offset, int limit) throws IOException {
        return read(get(user, "user/dashboard", "type", "photo", "offset", offset, "limit", limit), "posts", Post[].class);
    }

    public Post[] getLikes(User user, int offset, int limit) throws IOException {
        // Likes come under "liked_posts", not "posts".
        return read(get(user, "user/likes", "offset", offset, "limit", limit), "liked_posts", Post[].class);
    }

    public Blog[] getFollowing(User user, int offset, int limit) throws IOException {
        return read(get(user, "user/following", "offset", offset, "limit", limit), "blogs", Blog[].class);
    }

    public Post[] getTaggedPosts(User user, String tag, long before, int limit, String filter) throws IOException {
        // A null field reads the whole response, which for tagged is the post array itself; a null
        // filter is dropped by pairs().
        return read(get(user, "tagged", "tag", tag, "before", before, "limit", limit, "filter", filter), null, Post[].class);
    }

    /** The user's info, keeping the user's token and secret. */
    public User getUser(User user) throws IOException {
        // The user/info reply has no token, so the caller's token and secret are copied in and
        // later signed calls can use the returned object.
        User info = read(get(user, "user/info"), "user", User.class);
        info.setToken(user.getToken());
        info.setSecret(user.getSecret());
        return info;
    }

    /** The user who authorized the web flow (getAuthURL, parseToken). */
    public User getUser() throws IOException {
        // Needs parseToken to have completed; before getAuthURL the consumer is null and this
        // throws NullPointerException.
        return getUser(webConsumer.getToken(), webConsumer.getTokenSecret());
    }

    private User getUser(String token, String secret) throws IOException {
        User user = new User();
        user.setToken(token);
        user.setSecret(secret);
        return getUser(user);
    }

    /** xAuth; IllegalArgumentException when Tumblr refuses the credentials. */
    public User login(String username, String password) throws IOException {
        HttpPost post = new HttpPost(OAUTH + "access_token");
        // xAuth trades the username and password for an access token in one form POST, encoded as
        // UTF-8.
        post.setEntity(new UrlEncodedFormEntity(pairs("x_auth_mode", "client_auth",
                "x_auth_username", username, "x_auth_password", password), "UTF-8"));
        // Signed with the consumer key and secret only, since there is no token yet.
        sign(post, null, null);
        HttpResponse response = new DefaultHttpClient().execute(post);
        int status = response.getStatusLine().getStatusCode();
        // Refused credentials become IllegalArgumentException, which callers can tell apart from
        // the IOException thrown for any other non-200 status.
        if (status == 401 || status == 403) {
            throw new IllegalArgumentException(response.getStatusLine().toString());
        }
        if (status != 200) {
            throw new IOException(response.getStatusLine().toString());
        }
        // The body is form-encoded; its token and secret are then used to fetch the full user.
        HttpParameters token = OAuth.decodeForm(response.getEntity().getContent());
        return getUser(token.getFirst(OAuth.OAUTH_TOKEN), token.getFirst(OAuth.OAUTH_TOKEN_SECRET));
    }

    /** Starts the web OAuth flow: the page where the user authorizes the app. */
    public String getAuthURL() throws OAuthException {
        // A new consumer and provider on each call, so calling again restarts the flow and drops
        // any earlier request token.
        webConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        webProvider = new CommonsHttpOAuthProvider(OAUTH + "request_token", OAUTH + "access_token", OAUTH + "authorize");
        return webProvider.retrieveRequestToken(webConsumer, CALLBACK);
    }

    public void parseToken(String verifier) throws OAuthException {
        // Swaps the request token and the callback's verifier for the access token, kept in
        // webConsumer; requires getAuthURL on this instance first.
        webProvider.retrieveAccessToken(webConsumer, verifier);
    }

    public MetaResponse like(User user, long id, String reblogKey) throws IOException {
        return post(user, "user/like", "id", id, "reblog_key", reblogKey);
    }

    public MetaResponse follow(User user, String url) throws IOException {
        return post(user, "user/follow", "url", url);
    }

    public MetaResponse unfollow(User user, String url) throws IOException {
        return post(user, "user/unfollow", "url", url);
    }

    /** Reblogs as the user's identity (ReblogTask sets it from the UserBlog). */
    public MetaResponse reblog(User user, UserBlog userBlog, String id, String reblogKey, String caption,
            boolean twitterOverride, boolean queue) throws IOException {
        // Posts to blog(user). Null values are dropped, so state appears only when queue is set
        // and tweet=off only when twitterOverride is set.
        return post(user, "blog/" + blog(user) + "/post/reblog", "id", id, "reblog_key", reblogKey, "comment", caption,
                "state", queue ? "queue" : null, "tweet", twitterOverride ? "off" : null);
    }

    public MetaResponse postPic(User user, String imageUrl, String caption, boolean twitterOverride, boolean queue)
            throws IOException {
        return post(user, "blog/" + blog(user) + "/post", "type", "photo", "source", imageUrl, "caption", caption,
                "state", queue ? "queue" : null, "tweet", twitterOverride ? "off" : null);
    }

    public MetaResponse postPic(User user, File file, String caption, boolean queue) throws IOException {
        // The whole file is read into memory and sent Base64-encoded as data64; this form sends no
        // tweet parameter.
        String data = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        return post(user, "blog/" + blog(user) + "/post", "type", "photo", "data64", data, "caption", caption,
                "state", queue ? "queue" : null);
    }

    private static String host(String name) {
        // Any name with a dot is taken as a full host: "staff" becomes staff.tumblr.com, while
        // staff.tumblr.com or a custom domain passes unchanged.
        return name.indexOf('.') > -1 ? name : name + ".tumblr.com";
    }

    private static String blog(User user) {
        // identity, when set, picks which blog receives posts; otherwise the account name is used.
        return host(user.identity != null ? user.identity : user.getName());
    }

    /** name, value, ... as parameters; null values are left out. */
    private static List<NameValuePair> pairs(Object... params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Walks the pairs two at a time; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String name throws ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                // String.valueOf turns numbers and booleans into text, so 40 becomes "40";
                // pairs("state", null, "tweet", "off") yields only tweet=off.
                pairs.add(new BasicNameValuePair((String) params[i], String.valueOf(params[i + 1])));
            }
        }
        return pairs;
    }

    /** Signed for the user, or with the api_key when there is none. */
    private MetaResponse get(User user, String path, Object... params) throws IOException {
        List<NameValuePair> pairs = pairs(params);
        if (user == null) {
            // Unsigned calls identify the app by api_key in the query.
            pairs.add(new BasicNameValuePair("api_key", CONSUMER_KEY));
        }
        return send(new HttpGet(API + path + "?" + URLEncodedUtils.format(pairs, "UTF-8")), user);
    }

    private MetaResponse post(User user, String path, Object... params) throws IOException {
        HttpPost post = new HttpPost(API + path);
        // A form-encoded body without api_key, so a POST is authenticated only by the user's
        // signature.
        post.setEntity(new UrlEncodedFormEntity(pairs(params), "UTF-8"));
        return send(post, user);
    }

    private MetaResponse send(HttpUriRequest request, User user) throws IOException {
        if (user != null) {
            sign(request, user.getToken(), user.getSecret());
        }
        // The body is parsed whatever the HTTP status, so API errors arrive as a meta status that
        // read() checks.
        return mapper.readValue(new DefaultHttpClient().execute(request).getEntity().getContent(), MetaResponse.class);
    }

    private static void sign(HttpUriRequest request, String token, String secret) throws IOException {
        // A new consumer per request, so signing shares no state with the web flow's consumer.
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        // Null token and secret, as login passes them, sign with the consumer credentials alone.
        consumer.setTokenWithSecret(token, secret);
        try {
            consumer.sign(request);
        } catch (OAuthException e) {
            throw new IOException(e);
        }
    }

    /** The reply's response (or its field) as type; IOException when the API reports a failure. */
    private <T> T read(MetaResponse reply, String field, Class<T> type) throws IOException {
        TumblrObject.Meta meta = reply.getMeta();
        // Only the first character is checked: any status outside 2xx, e.g. 404, becomes an
        // IOException carrying the status and msg.
        if (!meta.getStatus().startsWith("2")) {
            throw new IOException(meta.getStatus() + " " + meta.getMsg());
        }
        JsonNode node = reply.getResponse();
        // A null field maps the whole response node; otherwise only the named child.
        return mapper.readValue(field == null ? node : node.get(field), type);
    }
}
