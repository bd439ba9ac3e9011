/*
 * Stand-in server: the maker's cloud (app.example, api.example, seeds.example, gallery.example, sync.example,
 * app-home.example): comments on blogs, cloud accounts and their devices, History/Bookmarks sync, published
 * bookmark sets (seeds), seeds.txt and the search relay. State in memory, seeded from data/cloud.json.
 */
package standin;

import com.lorverio.android.util.StringEncryptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Cloud implements StandInServer.Site {
    /** the passwords the app encrypts with */
    static final String TAGS_ADD = key("ENCRYPTION_SECRET"), TAGS_DELETE = key("SECRET_PLACEHOLDER"),
            SEARCH = key("ENCRYPTION_PASSPHRASE");

    final Tumblr tumblr;
    final StringEncryptor crypt = new StringEncryptor();
    /** account name -> {password, email} */
    final Map<String, Map<String, Object>> accounts = new HashMap<>();
    final Map<Long, Device> devices = new HashMap<>();
    final List<Map<String, Object>> comments = new ArrayList<>();
    /** set by tags-fail (for tests): the next tags-list answers 503, as a busy server does */
    boolean failList;
    /** published seeds, newest first: {guid, name, description, username, adult, accessed, blogs} */
    final List<Map<String, Object>> seeds = new ArrayList<>();
    /** synced History/Bookmarks records by guid */
    final Map<String, Synced> synced = new LinkedHashMap<>();

    static class Device {
        long id;
        String password, account;
    }

    static class Synced {
        String dataClass, account;
        long device, changed;
        Map<String, Object> object;
    }

    @SuppressWarnings("unchecked")
    public Cloud(File data, Tumblr tumblr) throws Exception {
        this.tumblr = tumblr;
        Map<String, List<Map<String, Object>>> seed = Req.mapper.readValue(new File(data, "cloud.json"), Map.class);
        for (Map<String, Object> a : seed.get("accounts")) {
            accounts.put((String) a.get("name"), a);
        }
        comments.addAll(seed.get("comments"));
        for (Map<String, Object> s : seed.get("seeds")) {
            s.put("guid", "seed-" + (seeds.size() + 1));
            seeds.add(s);
        }
    }

    static String key(String secret) {
        return Integer.toHexString(secret.hashCode());
    }

    @SuppressWarnings("unchecked")
    public void handle(Req req) throws Exception {
        String op = req.path.substring(req.path.lastIndexOf('/') + 1);
        switch (op) {
            case "tags-count":
                req.json(200, on(req.p("oid")).size());
                return;
            case "tags-fail":
                failList = true;
                req.text(200, "ok");
                return;
            case "tags-list":
                if (failList) {
                    failList = false;
                    req.text(503, "Service Unavailable");
                    return;
                }
                req.json(200, page(on(req.p("oid")), req.i("pn", 0), req.i("ps", 20)));
                return;
            case "tags-add": {
                Map<String, Object> c = Req.mapper.readValue(crypt.decryptToString(TAGS_ADD, req.p("object")), Map.class);
                if (empty(c.get("objectId")) || empty(c.get("name")) || empty(c.get("comment"))) {
                    req.text(400, "objectId, name and comment wanted");
                    return;
                }
                c.put("status", 1);
                comments.add(c);
                req.text(200, "ok");
                return;
            }
            case "tags-delete": {
                Map<String, Object> c = Req.mapper.readValue(crypt.decryptToString(TAGS_DELETE, req.p("object")), Map.class);
                String caller = crypt.decryptToString(TAGS_DELETE, req.p("id"));
                for (Map<String, Object> o : comments) {
                    if (o.get("objectId").equals(c.get("objectId")) && o.get("name").equals(c.get("name"))
                            && num(o.get("created")) == num(c.get("created"))) {
                        // the commenter, or the owner of the blog commented on
                        if (caller.equals(o.get("name")) || (caller + ".tumblr.com").equals(o.get("objectId"))) {
                            comments.remove(o);
                            req.text(200, "ok");
                        } else {
                            req.text(403, "not your comment");
                        }
                        return;
                    }
                }
                req.text(404, "no such comment");
                return;
            }
            case "register":
            case "create":
                account(req, op.equals("create"));
                return;
            case "seeds":
                seeds(req);
                return;
            case "seed":
                for (Map<String, Object> s : seeds) {
                    if (s.get("guid").equals(req.p("id"))) {
                        s.put("accessed", num(s.get("accessed")) + 1);
                        req.json(200, s.get("blogs"));
                        return;
                    }
                }
                req.text(404, "no such seed");
                return;
            case "publish":
                publish(req);
                return;
            case "seeds.txt": {
                StringBuilder sb = new StringBuilder("# blogs for the Today grid\n");
                for (String name : tumblr.blogNames()) {
                    sb.append(name).append('\n');
                }
                req.text(200, sb.toString());
                return;
            }
            case "search":
                search(req);
                return;
            default:
                String[] parts = op.split("-");
                if (parts[0].equals("History") || parts[0].equals("Bookmarks")) {
                    sync(req, parts[0], parts.length > 1 ? parts[1] : "");
                } else {
                    req.text(404, "not here: " + req.path);
                }
        }
    }

    /** the comments on a blog, newest first */
    List<Map<String, Object>> on(String blog) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            if (c.get("objectId").equals(blog)) {
                list.add(c);
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> c) -> num(c.get("created"))).reversed());
        return list;
    }

    static <T> List<T> page(List<T> list, int pn, int ps) {
        int from = Math.min(list.size(), pn * ps);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + ps)));
    }

    static long num(Object o) {
        return o == null ? 0 : ((Number) o).longValue();
    }

    static boolean empty(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    /** register: an existing account's name and password; create: a new name (a taken one is refused) */
    void account(Req req, boolean create) throws Exception {
        String name = req.p("u"), password = req.p("p");
        Map<String, Object> account = accounts.get(name);
        if (create) {
            if (account != null) {
                req.text(409, "name taken");
                return;
            }
            if (empty(name) || empty(password) || empty(req.p("e"))) {
                req.text(400, "name, password and email wanted");
                return;
            }
            account = new HashMap<>();
            account.put("name", name);
            account.put("password", password);
            account.put("email", req.p("e"));
            accounts.put(name, account);
        } else if (account == null || !account.get("password").equals(password)) {
            req.text(401, "wrong name or password");
            return;
        }
        Device d = new Device();
        d.id = devices.size() + 1;
        d.password = UUID.randomUUID().toString();
        d.account = name;
        devices.put(d.id, d);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", d.id);
        out.put("password", d.password);
        out.put("username", name);
        req.json(200, out);
    }

    /** the device that did/dpk name, or null after a refusal was sent */
    Device device(Req req) throws Exception {
        Device d = null;
        try {
            d = devices.get(Long.parseLong(req.p("did")));
        } catch (RuntimeException ignored) {
        }
        if (d == null || !d.password.equals(req.p("dpk"))) {
            req.text(403, "unknown device");
            return null;
        }
        return d;
    }

    /** the fetch (what other devices of the account changed since moda), -add, -update, -delete */
    @SuppressWarnings("unchecked")
    void sync(Req req, String dataClass, String op) throws Exception {
        Device d = device(req);
        if (d == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (op.isEmpty()) {
            long moda = Long.parseLong(req.p("moda"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Synced s : synced.values()) {
                if (s.dataClass.equals(dataClass) && s.account.equals(d.account) && s.device != d.id && s.changed >= moda) {
                    out.add(s.object);
                }
            }
            req.json(200, out);
            return;
        }
        Synced s;
        if (op.equals("add")) {
            s = new Synced();
            s.dataClass = dataClass;
            s.account = d.account;
            s.object = Req.mapper.readValue(req.p("object"), Map.class);
            s.object.put("guid", UUID.randomUUID().toString());
            synced.put((String) s.object.get("guid"), s);
        } else {
            s = synced.get(req.p("id"));
            if (s == null || !s.account.equals(d.account) || !s.dataClass.equals(dataClass)) {
                req.text(404, "no such record");
                return;
            }
            if (op.equals("update")) {
                s.object = Req.mapper.readValue(req.p("object"), Map.class);
                s.object.put("guid", req.p("id"));
            } else {
                s.object.put("syncState", 2);
            }
        }
        s.object.remove("luid");
        s.device = d.id;
        s.changed = now;
        req.text(200, (String) s.object.get("guid"));
    }

    /** a page of the published seeds, adult ones only when asked for */
    void seeds(Req req) throws Exception {
        boolean adult = "true".equals(req.p("isadult"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : seeds) {
            if (adult || !Boolean.TRUE.equals(s.get("adult"))) {
                Map<String, Object> f = new LinkedHashMap<>();
                for (String k : new String[]{"guid", "name", "description", "username", "accessed"}) {
                    f.put(k, s.get(k));
                }
                f.put("size", Req.mapper.writeValueAsBytes(s.get("blogs")).length);
                list.add(f);
            }
        }
        req.json(200, page(list, req.i("pn", 0), req.i("ps", 20)));
    }

    /** a linked device's bookmarks as a new seed; answers its guid */
    @SuppressWarnings("unchecked")
    void publish(Req req) throws Exception {
        Device d = device(req);
        if (d == null) {
            return;
        }
        if (empty(req.p("title"))) {
            req.text(400, "title wanted");
            return;
        }
        List<Map<String, Object>> blogs = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) Req.mapper.readValue(req.p("object"), List.class)) {
            Map<String, Object> blog = new LinkedHashMap<>();
            blog.put("name", b.get("name"));
            blog.put("title", b.get("title"));
            blogs.add(blog);
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("guid", UUID.randomUUID().toString());
        s.put("name", req.p("title"));
        s.put("description", req.p("description"));
        s.put("username", d.account);
        s.put("adult", "true".equals(req.p("isadult")));
        s.put("accessed", 0);
        s.put("blogs", blogs);
        seeds.add(0, s);
        req.text(200, (String) s.get("guid"));
    }

    /** the search relay: the query decrypted, n checked (the time, encrypted with the term), a BOSS answer */
    @SuppressWarnings("unchecked")
    void search(Req req) throws Exception {
        Map<String, Object> query = Req.mapper.readValue(crypt.decryptToString(SEARCH, req.p("object")), Map.class);
        String term = String.valueOf(query.get("term"));
        try {
            Long.parseLong(crypt.decryptToString(term, req.p("n")));
        } catch (Exception e) {
            req.text(403, "bad n");
            return;
        }
        int count = (int) Math.max(1, num(query.get("count")));
        List<Map<String, Object>> results = new ArrayList<>();
        for (String url : tumblr.blogsMatching(term)) {
            if (results.size() < count) {
                results.add(Map.of("url", url));
            }
        }
        req.json(200, Map.of("bossresponse", Map.of("responsecode", 200, "limitedweb", Map.of("results", results))));
    }
}
