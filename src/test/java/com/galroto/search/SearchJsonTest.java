/*
 * Checks both directions of the search JSON with a mapper that ignores unknown properties. A
 * TumblrWebQuery written out carries its service, site and filter fields and reads back as a
 * Query. A response literal reads into SearchResponse.
 */
package com.galroto.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** The JSON exchanged with the search relay. */
public class SearchJsonTest {

    @Test
    public void queryOutResponseIn() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // With this off, properties that Query or the response classes do not map are skipped
        // instead of raising an error.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Query query = new TumblrWebQuery("cats");
        // Turning the filter on is what puts the filterString field into the written JSON.
        query.setFilter(true);
        String json = mapper.writeValueAsString(query);
        assertTrue(json, json.contains("\"service\":\"limitedweb\"") && json.contains("\"sites\":[\"tumblr.com\"]")
                && json.contains("\"filterString\":\"-porn\""));
        assertEquals("cats", mapper.readValue(json, Query.class).getTerm());

        SearchResponse r = mapper.readValue("{\"bossresponse\":{\"responsecode\":\"200\",\"limitedweb\":"
                + "{\"count\":1,\"results\":[{\"url\":\"http://cats.tumblr.com/\"}]}}}", SearchResponse.class);
        // responsecode arrives as the string 200 and is read as the number, and the limitedweb
        // object is reached through getSearchResults.
        assertEquals(200, r.getBossresponse().getResponsecode());
        assertEquals("http://cats.tumblr.com/", r.getBossresponse().getSearchResults().getResults()[0].getUrl());
    }
}
