/*
 * Stand-in server: 500px's API v1 photo stream (GET /v1/photos), which the Gallery reads through Service500.
 * Photos (stubs/data/500px.json) belong to features and a category; their images are served by Images at
 * pcdn.500px.org in the size asked for with image_size.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Px implements StandInServer.Site {
    /** Pixels by image_size: 1-3 are squares of that side, 4 and 5 that longest edge. */
    private static final int[] SIZES = {0, 70, 140, 280, 900, 1170};

    private final List<String> categories;
    private final List<Map<String, Object>> photos;

    @SuppressWarnings("unchecked")
    public Px(File data) throws IOException {
        Map<String, Object> seed = Req.mapper.readValue(new File(data, "500px.json"), Map.class);
        categories = (List<String>) seed.get("categories");
        photos = (List<Map<String, Object>>) seed.get("photos");
    }

    public void handle(Req req) throws Exception {
        if (!req.path.equals("/v1/photos")) {
            req.json(404, Map.of("status", 404, "error", "Not Found"));
            return;
        }
        // Any consumer_key is accepted here, because only its presence is checked, whereas 500px
        // answered 401 to a key that belonged to no registered application.
        if (req.p("consumer_key") == null) {
            req.json(401, Map.of("status", 401, "error", "Unauthorized"));
            return;
        }
        String feature = req.p("feature") == null ? "popular" : req.p("feature");
        List<Integer> only = categoryIds(req.p("only")), exclude = categoryIds(req.p("exclude"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> photo : photos) {
            Object category = photo.get("category");
            if (((List<?>) photo.get("features")).contains(feature) && (only == null || only.contains(category))
                    && (exclude == null || !exclude.contains(category))) {
                found.add(photo);
            }
        }
        String sort = req.p("sort");
        if (sort != null && !found.isEmpty() && found.get(0).get(sort) instanceof Number) {
            found.sort(Comparator.comparingDouble(p -> -((Number) p.get(sort)).doubleValue()));
        }
        int page = Math.max(1, req.i("page", 1)), rpp = Math.min(100, Math.max(1, req.i("rpp", 20)));
        int size = req.i("image_size", 4);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = (page - 1) * rpp; i < Math.min(found.size(), page * rpp); i++) {
            Map<String, Object> photo = new LinkedHashMap<>(found.get(i));
            photo.remove("features");
            photo.put("image_url", imageUrl(photo, size));
            out.add(photo);
        }
        Map<String, Object> filters = new LinkedHashMap<>();
        filters.put("category", req.p("only") == null ? false : req.p("only"));
        filters.put("exclude", req.p("exclude") == null ? false : req.p("exclude"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("feature", feature);
        answer.put("filters", filters);
        answer.put("current_page", page);
        answer.put("total_pages", (found.size() + rpp - 1) / rpp);
        answer.put("total_items", found.size());
        answer.put("photos", out);
        req.json(200, answer);
    }

    /** The ids of comma-separated category names; null when none are given. */
    private List<Integer> categoryIds(String names) {
        if (names == null || names.isEmpty()) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        for (String name : names.split(",")) {
            ids.add(categories.indexOf(name.trim()));
        }
        return ids;
    }

    /** The photo's image at image_size, a path Images draws at that width and height. */
    private static String imageUrl(Map<String, Object> photo, int size) {
        int w = (Integer) photo.get("width"), h = (Integer) photo.get("height");
        if (size >= 1 && size <= 3) {
            w = h = SIZES[size];
        } else if (size > 3 && size < SIZES.length && Math.max(w, h) > SIZES[size]) {
            double scale = (double) SIZES[size] / Math.max(w, h);
            w = (int) Math.round(w * scale);
            h = (int) Math.round(h * scale);
        }
        return "http://pcdn.500px.org/" + photo.get("id") + "/" + size + "_" + w + "x" + h + ".jpg";
    }
}
