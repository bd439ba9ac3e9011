/*
 * Stand-in server: Tumblr's API v2 (api.tumblr.com/v2) and its sign-in (www.tumblr.com/oauth: xAuth and the
 * OAuth 1.0a web flow with a plain authorize page), answering the calls com.lorverio.jtumblr.JTumblr makes.
 * Users, blogs, photo posts, follows and likes come from data/tumblr.json; writes (like, follow, reblog, post)
 * change that state in memory. Calls are mapped to a user by the oauth_token of their Authorization header
 * (signatures are not checked). Photos live at media.tumblr.com/<hash>/<photo>_<width>.jpg (the Images site).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.codehaus.jackson.JsonNode;

public class Tumblr implements StandInServer.Site {
    private static final int[] WIDTHS = {1280, 500, 400, 250, 100, 75};
    private static final Pattern AUTH = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern SIZED = Pattern.compile(".*_(\\d+)\\.\\w+$");

    static class UserS {
        String name, password;
        List<String> blogs = new ArrayList<>();
        Set<String> follows = new LinkedHashSet<>();
        List<Long> likes = new ArrayList<>();
    }

    static class BlogS {
        String name, title, description;
        long updated;
        List<PostS> posts = new ArrayList<>(); // oldest first
        List<PostS> queue = new ArrayList<>();
    }

    static class PostS {
        long id, timestamp;
        String blog, caption, source, state = "published";
        List<String> tags = new ArrayList<>();
        List<String> photos = new ArrayList<>(); // stems: media.tumblr.com/<stem>_<width>.<ext>
        int width, height;
        boolean gif;
        List<Map<String, Object>> notes = new ArrayList<>();
    }

    private final Map<String, UserS> users = new LinkedHashMap<>();
    private final Map<String, BlogS> blogs = new LinkedHashMap<>();
    private final Map<Long, PostS> posts = new TreeMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();        // access token -> {user, secret}
    private final Map<String, String[]> requestTokens = new HashMap<>(); // request token -> {callback, user, verifier}
    private long nextId;

    public Tumblr(File data) throws Exception {
        JsonNode root = Req.mapper.readTree(new File(data, "tumblr.json"));
        for (JsonNode b : root.get("blogs")) {
            BlogS blog = new BlogS();
            blog.name = b.get("name").getTextValue();
            blog.title = b.get("title").getTextValue();
            blog.description = b.get("description").getTextValue();
            blog.updated = b.get("updated").getLongValue();
            blogs.put(blog.name, blog);
        }
        for (JsonNode p : root.get("posts")) {
            PostS post = new PostS();
            post.id = p.get("id").getLongValue();
            post.blog = p.get("blog").getTextValue();
            post.timestamp = p.get("timestamp").getLongValue();
            post.caption = p.get("caption").getTextValue();
            post.width = p.get("width").getIntValue();
            // In this stub every seeded photo's height is fixed at three quarters of its width,
            // whereas Tumblr reports each photo's own height. The size URLs built from these posts
            // drop the height part only when that exact ratio holds.
            post.height = post.width * 3 / 4;
            post.gif = p.path("gif").getBooleanValue();
            for (JsonNode t : p.get("tags")) post.tags.add(t.getTextValue());
            for (JsonNode t : p.get("photos")) post.photos.add(t.getTextValue());
            for (JsonNode n : p.path("notes")) note(post, n.get("type").getTextValue(), n.get("blog_name").getTextValue());
            add(post);
        }
        for (JsonNode u : root.get("users")) {
            UserS user = new UserS();
            user.name = u.get("name").getTextValue();
            user.password = u.get("password").getTextValue();
            for (JsonNode b : u.get("blogs")) user.blogs.add(b.getTextValue());
            for (JsonNode b : u.get("follows")) user.follows.add(b.getTextValue());
            for (JsonNode id : u.get("likes")) {
                user.likes.add(id.getLongValue());
                note(posts.get(id.getLongValue()), "like", user.name);
            }
            users.put(user.name, user);
        }
        for (long id : posts.keySet()) nextId = Math.max(nextId, id + 1);
    }

    // ---- used by the Cloud stand-in (search relay, seeds) ----

    /** URLs (http://<name>.tumblr.com/) of the blogs whose name, title or description contain the term. */
    public synchronized List<String> blogsMatching(String term) {
        String t = term.toLowerCase();
        List<String> urls = new ArrayList<>();
        for (BlogS b : blogs.values()) {
            if ((b.name + " " + b.title + " " + b.description).toLowerCase().contains(t)) {
                urls.add("http://" + b.name + ".tumblr.com/");
            }
        }
        return urls;
    }

    /** All blog names, as <name>.tumblr.com. */
    public synchronized Set<String> blogNames() {
        Set<String> names = new LinkedHashSet<>();
        for (String name : blogs.keySet()) names.add(name + ".tumblr.com");
        return names;
    }

    // ---- requests ----

    public void handle(Req req) throws Exception {
        Map<String, String> auth = new HashMap<>();
        String header = req.header("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = AUTH.matcher(header);
            while (m.find()) auth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        if (req.path.startsWith("/oauth/")) {
            oauth(req, req.path.substring(7), auth);
            return;
        }
        // A call with no oauth_token runs with no user. The api_key query parameter, which Tumblr
        // requires on its public blog calls such as info and posts, is never read in this stub, so
        // those calls succeed without it.
        String token = auth.get("oauth_token");
        UserS user = null;
        if (token != null && !token.isEmpty()) {
            String[] t = tokens.get(token);
            if (t == null) {
                fail(req, 401, "Not Authorized");
                return;
            }
            user = users.get(t[0]);
        }
        String[] parts = req.path.split("/");
        if (parts.length < 3 || !"v2".equals(parts[1])) {
            fail(req, 404, "Not Found");
        } else if ("blog".equals(parts[2]) && parts.length >= 5) {
            blog(req, user, blogs.get(shortName(parts[3])), String.join("/", List.of(parts).subList(4, parts.length)));
        } else if ("user".equals(parts[2]) && parts.length == 4) {
            if (user == null) fail(req, 401, "Not Authorized");
            else user(req, user, parts[3]);
        } else if ("tagged".equals(parts[2]) && req.p("tag") != null) {
            String tag = req.p("tag").toLowerCase();
            long before = req.p("before") == null || "0".equals(req.p("before")) ? Long.MAX_VALUE : Long.parseLong(req.p("before"));
            List<Object> page = new ArrayList<>();
            for (PostS p : newestFirst(p -> p.tags.contains(tag) && p.timestamp < before)) {
                if (page.size() < Math.min(req.i("limit", 20), 20)) page.add(post(p, false));
            }
            ok(req, 200, page);
        } else {
            fail(req, 404, "Not Found");
        }
    }

    private void blog(Req req, UserS user, BlogS blog, String what) throws Exception {
        if (blog == null) {
            fail(req, 404, "Not Found");
            return;
        }
        UserS owner = owner(blog.name);
        boolean own = user != null && user.blogs.contains(blog.name);
        if (what.startsWith("avatar")) {
            int size = what.contains("/") ? Integer.parseInt(what.substring(what.indexOf('/') + 1)) : 64;
            // This stub sends the PNG bytes directly and accepts any integer size. Tumblr's avatar
            // call answers with a redirect to the image and only allows a fixed set of sizes.
            req.send(200, "image/png", Images.picture(blog.name, size, size, "png"));
        } else if (what.equals("info")) {
            ok(req, 200, Map.of("blog", info(blog)));
        } else if (what.equals("posts") || what.equals("posts/photo")) {
            List<Object> out = new ArrayList<>();
            String id = req.p("id");
            List<PostS> list = new ArrayList<>(blog.posts);
            Collections.reverse(list);
            if (id != null) {
                PostS p = posts.get(Long.parseLong(id));
                if (p == null || !p.blog.equals(blog.name) || !"published".equals(p.state)) {
                    fail(req, 404, "Not Found");
                    return;
                }
                out.add(post(p, "true".equals(req.p("notes_info"))));
            } else {
                page(list, req, p -> out.add(post(p, false)));
            }
            ok(req, 200, map("blog", info(blog), "posts", out, "total_posts", blog.posts.size()));
        } else if (what.equals("posts/queue")) {
            if (!own) {
                fail(req, user == null ? 401 : 403, user == null ? "Not Authorized" : "Forbidden");
                return;
            }
            List<Object> out = new ArrayList<>();
            page(blog.queue, req, p -> out.add(post(p, false)));
            ok(req, 200, Map.of("posts", out));
        } else if (what.equals("following")) {
            List<Object> out = new ArrayList<>();
            if (owner != null) page(new ArrayList<>(owner.follows), req, b -> out.add(info(blogs.get(b))));
            ok(req, 200, map("blogs", out, "total_blogs", out.size()));
        } else if (what.equals("followers")) {
            List<UserS> followers = new ArrayList<>();
            for (UserS u : users.values()) if (u.follows.contains(blog.name)) followers.add(u);
            List<Object> out = new ArrayList<>();
            page(followers, req, u -> out.add(map("name", u.name, "url", url(u.name),
                    "updated", blogs.get(u.blogs.get(0)).updated, "following", owner != null && owner.follows.contains(u.name))));
            ok(req, 200, map("total_users", followers.size(), "users", out));
        } else if (what.equals("post") || what.equals("post/reblog")) {
            if (!"POST".equals(req.method)) {
                fail(req, 405, "Method Not Allowed");
            } else if (!own) {
                fail(req, user == null ? 401 : 403, user == null ? "Not Authorized" : "Forbidden");
            } else if (what.equals("post")) {
                newPost(req, blog);
            } else {
                reblog(req, blog);
            }
        } else {
            fail(req, 404, "Not Found");
        }
    }

    private void newPost(Req req, BlogS blog) throws Exception {
        PostS post = new PostS();
        post.source = req.p("source");
        BufferedImage image = null;
        if (req.p("data64") != null) {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(req.p("data64"))));
        }
        if (!"photo".equals(req.p("type")) || (post.source == null && image == null)) {
            fail(req, 400, "Bad Request");
            return;
        }
        Matcher m = SIZED.matcher(post.source == null ? "" : post.source);
        post.width = image != null ? image.getWidth() : m.matches() ? Integer.parseInt(m.group(1)) : 1280;
        post.height = image != null ? image.getHeight() : post.width * 3 / 4;
        post.gif = post.source != null && post.source.endsWith(".gif");
        post.caption = req.p("caption");
        // The uploaded data64 image and the source URL are used only for the post's width, height
        // and GIF flag. The stored photo stem is the blog name plus the new id, so image URLs
        // point at a picture drawn from that stem rather than at the submitted image, unlike
        // Tumblr, which serves what was posted.
        post.photos.add(blog.name + "-" + nextId);
        publish(req, blog, post);
    }

    private void reblog(Req req, BlogS blog) throws Exception {
        PostS from = req.p("id") == null ? null : posts.get(Long.parseLong(req.p("id")));
        if (from == null || !"published".equals(from.state)) {
            fail(req, 404, "Not Found");
            return;
        }
        if (!reblogKey(from).equals(req.p("reblog_key"))) {
            fail(req, 400, "Bad Request");
            return;
        }
        PostS post = new PostS();
        post.photos.addAll(from.photos);
        post.width = from.width;
        post.height = from.height;
        post.gif = from.gif;
        post.caption = req.p("comment") != null ? req.p("comment") : from.caption;
        post.source = "http://" + from.blog + ".tumblr.com/post/" + from.id;
        note(from, "reblog", blog.name);
        publish(req, blog, post);
    }

    private void publish(Req req, BlogS blog, PostS post) throws Exception {
        post.id = nextId++;
        post.blog = blog.name;
        post.timestamp = System.currentTimeMillis() / 1000;
        if ("queue".equals(req.p("state"))) {
            post.state = "queued";
            blog.queue.add(post);
            posts.put(post.id, post);
        } else {
            add(post);
        }
        ok(req, 201, Map.of("id", post.id));
    }

    private void user(Req req, UserS user, String what) throws Exception {
        boolean write = what.equals("like") || what.equals("follow") || what.equals("unfollow");
        if (write && !"POST".equals(req.method)) {
            fail(req, 405, "Method Not Allowed");
        } else if (what.equals("info")) {
            List<Object> own = new ArrayList<>();
            for (String b : user.blogs) {
                Map<String, Object> info = info(blogs.get(b));
                info.put("primary", b.equals(user.blogs.get(0)));
                info.put("followers", countFollowers(b));
                own.add(info);
            }
            ok(req, 200, Map.of("user", map("name", user.name, "likes", user.likes.size(),
                    "following", user.follows.size(), "default_post_format", "html", "blogs", own)));
        } else if (what.equals("dashboard")) {
            long since = req.p("since_id") == null ? 0 : Long.parseLong(req.p("since_id"));
            List<Object> out = new ArrayList<>();
            page(newestFirst(p -> user.follows.contains(p.blog) && p.id > since), req, p -> out.add(post(p, false)));
            ok(req, 200, Map.of("posts", out));
        } else if (what.equals("likes")) {
            List<Long> ids = new ArrayList<>(user.likes);
            Collections.reverse(ids);
            List<Object> out = new ArrayList<>();
            page(ids, req, id -> out.add(post(posts.get(id), false)));
            ok(req, 200, map("liked_posts", out, "liked_count", ids.size()));
        } else if (what.equals("following")) {
            List<Object> out = new ArrayList<>();
            page(new ArrayList<>(user.follows), req, b -> out.add(info(blogs.get(b))));
            ok(req, 200, map("total_blogs", user.follows.size(), "blogs", out));
        } else if (what.equals("like")) {
            PostS post = req.p("id") == null ? null : posts.get(Long.parseLong(req.p("id")));
            if (post == null) {
                fail(req, 404, "Not Found");
            } else if (!reblogKey(post).equals(req.p("reblog_key"))) {
                fail(req, 400, "Bad Request");
            } else {
                if (!user.likes.contains(post.id)) {
                    user.likes.add(post.id);
                    note(post, "like", user.name);
                }
                ok(req, 200, Map.of());
            }
        } else if (what.equals("follow") || what.equals("unfollow")) {
            String name = shortName(String.valueOf(req.p("url")).replaceFirst("^\\w+://", "").replaceFirst("/.*", ""));
            if (!blogs.containsKey(name)) {
                fail(req, 404, "Not Found");
                return;
            }
            if (what.equals("follow")) user.follows.add(name);
            else user.follows.remove(name);
            ok(req, 200, what.equals("follow") ? Map.of("blog", info(blogs.get(name))) : Map.of());
        } else {
            fail(req, 404, "Not Found");
        }
    }

    // ---- sign-in ----

    private void oauth(Req req, String step, Map<String, String> auth) throws Exception {
        if (step.equals("request_token")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            String callback = auth.getOrDefault("oauth_callback", req.p("oauth_callback"));
            requestTokens.put(token, new String[]{callback == null || callback.equals("oob") ? "tumblr://oauth" : callback, null, null});
            form(req, "oauth_token", token, "oauth_token_secret", "rs" + token, "oauth_callback_confirmed", "true");
        } else if (step.equals("authorize")) {
            String token = req.p("oauth_token");
            String[] rt = token == null ? null : requestTokens.get(token);
            if (rt == null) {
                req.text(400, "unknown oauth_token");
            } else if (!"POST".equals(req.method)) {
                req.html(page(token, ""));
            } else {
                UserS user = users.get(String.valueOf(req.p("name")));
                if (user == null || !user.password.equals(req.p("password"))) {
                    req.html(page(token, "<p class=\"error\">Your name or password were incorrect.</p>"));
                    return;
                }
                rt[1] = user.name;
                rt[2] = UUID.randomUUID().toString().replace("-", "");
                req.redirect(rt[0] + (rt[0].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt[2]);
            }
        } else if (step.equals("access_token")) {
            String user;
            if ("client_auth".equals(req.p("x_auth_mode"))) {
                UserS u = users.get(String.valueOf(req.p("x_auth_username")));
                user = u != null && u.password.equals(req.p("x_auth_password")) ? u.name : null;
            } else {
                String[] rt = requestTokens.get(String.valueOf(auth.get("oauth_token")));
                String verifier = auth.getOrDefault("oauth_verifier", req.p("oauth_verifier"));
                user = rt != null && rt[2] != null && rt[2].equals(verifier) ? rt[1] : null;
                if (user != null) requestTokens.remove(auth.get("oauth_token"));
            }
            if (user == null) {
                req.text(401, "Invalid credentials");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String secret = "s" + UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, new String[]{user, secret});
            form(req, "oauth_token", token, "oauth_token_secret", secret);
        } else {
            req.text(404, "not here: " + req.path);
        }
    }

    private static String page(String token, String message) {
        return "<html><head><title>Tumblr: authorize</title></head><body>" + message
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                + "<input type=\"text\" name=\"name\"><input type=\"password\" name=\"password\">"
                + "<input type=\"submit\" value=\"Allow\"></form></body></html>";
    }

    private static void form(Req req, String... pairs) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            s.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        req.send(200, "application/x-www-form-urlencoded", s.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- state and its JSON ----

    private void add(PostS post) {
        posts.put(post.id, post);
        BlogS blog = blogs.get(post.blog);
        blog.posts.add(post);
        blog.updated = Math.max(blog.updated, post.timestamp);
    }

    private static void note(PostS post, String type, String blog) {
        // The note's timestamp is the time this line runs. Notes and likes loaded from the seed
        // file in the constructor therefore all carry the server's start time rather than a time
        // of their own.
        post.notes.add(0, map("type", type, "blog_name", blog, "blog_url", url(blog), "timestamp", System.currentTimeMillis() / 1000));
    }

    private List<PostS> newestFirst(Predicate<PostS> which) {
        List<PostS> out = new ArrayList<>();
        for (PostS p : posts.values()) if ("published".equals(p.state) && which.test(p)) out.add(p);
        out.sort((a, b) -> Long.compare(b.timestamp, a.timestamp) != 0 ? Long.compare(b.timestamp, a.timestamp) : Long.compare(b.id, a.id));
        return out;
    }

    /** The offset/limit page of the list (limit at most 20, as the API's). */
    private static <T> void page(List<T> list, Req req, java.util.function.Consumer<T> out) {
        int offset = req.i("offset", 0), limit = Math.min(req.i("limit", 20), 20);
        for (int i = offset; i < list.size() && i < offset + limit; i++) out.accept(list.get(i));
    }

    private UserS owner(String blog) {
        for (UserS u : users.values()) if (u.blogs.contains(blog)) return u;
        return null;
    }

    private int countFollowers(String blog) {
        int n = 0;
        for (UserS u : users.values()) if (u.follows.contains(blog)) n++;
        return n;
    }

    private Map<String, Object> info(BlogS b) {
        UserS owner = owner(b.name);
        Map<String, Object> m = map("name", b.name, "title", b.title, "description", b.description, "url", url(b.name),
                "posts", b.posts.size(), "updated", b.updated, "ask", owner != null, "ask_anon", false);
        if (owner != null) m.put("likes", owner.likes.size());
        return m;
    }

    private static String url(String blog) {
        return "http://" + blog + ".tumblr.com/";
    }

    private static String reblogKey(PostS p) {
        // In this stub the reblog key is computed from the post id alone: id times 7919 plus
        // 12345, written in base 36. For example, id 1 gives 12345 + 7919 = 20264, which is "fns".
        // Any client can derive this key, whereas Tumblr issues a reblog_key that cannot be worked
        // out from the id.
        return Long.toString(p.id * 7919 + 12345, 36);
    }

    private Map<String, Object> post(PostS p, boolean notes) {
        String slug = p.caption == null ? "" : p.caption.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'GMT'");
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<Object> photos = new ArrayList<>();
        for (String stem : p.photos) {
            List<Object> sizes = new ArrayList<>(List.of(size(stem, p.width, p.height, p.gif)));
            for (int w : WIDTHS) if (w < p.width) sizes.add(size(stem, w, w * p.height / p.width, p.gif));
            photos.add(map("caption", "", "alt_sizes", sizes, "original_size", sizes.get(0)));
        }
        Map<String, Object> m = map("blog_name", p.blog, "id", p.id, "post_url", url(p.blog).replaceFirst("/$", "") + "/post/" + p.id + "/" + slug,
                "slug", slug, "type", "photo", "date", date.format(new Date(p.timestamp * 1000)), "timestamp", p.timestamp,
                "state", p.state, "format", "html", "reblog_key", reblogKey(p), "tags", p.tags, "note_count", p.notes.size(),
                "caption", p.caption == null ? "" : "<p>" + p.caption + "</p>", "photos", photos);
        if (p.source != null) m.put("source_url", p.source);
        if (notes) m.put("notes", p.notes);
        return m;
    }

    private static Map<String, Object> size(String stem, int w, int h, boolean gif) {
        return map("width", w, "height", h, "url", "https://media.tumblr.com/" + Integer.toHexString(stem.hashCode()) + "/" + stem + "_" + w
                + (h == w * 3 / 4 ? "" : "x" + h) + (gif ? ".gif" : ".jpg"));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void ok(Req req, int status, Object response) throws Exception {
        req.json(status, map("meta", map("status", status, "msg", status == 201 ? "Created" : "OK"), "response", response));
    }

    private static void fail(Req req, int status, String msg) throws Exception {
        req.json(status, map("meta", map("status", status, "msg", msg), "response", List.of()));
    }

    private static String shortName(String host) {
        String h = host.toLowerCase();
        return h.endsWith(".tumblr.com") ? h.substring(0, h.length() - 11) : h;
    }
}
