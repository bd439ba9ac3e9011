/*
 * A plain bean, so a JSON mapper can fill url through its setter.
 */
package com.galroto.search;

/** One result: {"url": "..."}. */
public class SearchResult {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
