/*
 * Shares one Jackson mapper set to bind JSON straight to fields and skip unknown keys; getStream
 * builds a query URL, reads the reply into StreamResponse, and toString and parseString use the
 * same mapper.
 */
package com.galroto.px;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/** 500px API v1 client: the photo streams. */
public class Service500 {
    public static final Service500 instance = new Service500();

    private static final String API = "https://api.500px.com/v1/";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();

    static {
        String[] names = {"Uncategorized", "Celebrities", "Film", "Journalism", "Nude", "Black and White",
                "Still Life", "People", "Landscapes", "City and Architecture", "Abstract", "Animals", "Macro",
                "Travel", "Fashion", "Commercial", "Concert", "Sport", "Nature", "Performing Arts", "Family",
                "Street", "Underwater", "Food", "Fine Art", "Wedding", "Transportation", "Urban Exploration"};
        // Category ids are positions in this list, 0 to 27, kept in this order by the
        // LinkedHashMap.
        for (int i = 0; i < names.length; i++) {
            categories.put(i, names[i]);
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();

    private Service500() {
        // Getters and setters are ignored and every field, private ones included, is bound, so
        // Photo500 and User need no setters.
        mapper.setVisibility(JsonMethod.ALL, Visibility.NONE);
        mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
        // Reply keys with no matching field are skipped rather than failing the read.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** 500px's categories by id. */
    public static Map<Integer, String> getCategories() {
        return categories;
    }

    /** Page pageNumber (from 0) of the feature's photos, only of category and excluding exclude when given. */
    public StreamResponse getStream(String feature, String category, String exclude, int pageNumber, int pageSize,
            int imageSize, String sort) throws IOException {
        // The API counts pages from 1, so pageNumber 0 asks for page 1; feature and sort go in
        // unencoded.
        String url = API + "photos?feature=" + feature + param("only", category) + param("exclude", exclude)
                + "&page=" + (pageNumber + 1) + "&rpp=" + pageSize + "&image_size=" + imageSize + "&sort=" + sort
                + "&consumer_key=" + CONSUMER_KEY;
        // Blocks on the network; a bad URL, a failed request or bad JSON comes out as IOException.
        return mapper.readValue(new URL(url), StreamResponse.class);
    }

    private static String param(String name, String value) throws IOException {
        // A null value leaves the parameter out; "Black and White" as category gives
        // "&only=Black+and+White".
        return value == null ? "" : "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
    }

    public String toString(Object o) throws IOException {
        return mapper.writeValueAsString(o);
    }

    public <T> T parseString(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }
}
