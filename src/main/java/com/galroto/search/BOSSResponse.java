/*
 * Holds a search reply: a numeric response code and one set of results. The setters named after
 * services (web, limitedweb, images, news, blogs, abs) all write the same field, so a mapper can
 * fill it from whichever service key the reply carries. If several are present, the last one set
 * wins.
 */
package com.galroto.search;

public class BOSSResponse {

    private int responsecode;

    public int getResponsecode() {
        return responsecode;
    }
    public void setResponsecode(int responsecode) {
        this.responsecode = responsecode;
    }
    private SearchResults searchResults;
    public SearchResults getSearchResults() {
        return searchResults;
    }
    public void setSearchResults(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setWeb(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setLimitedweb(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setImages(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setNews(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setBlogs(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
    public void setAbs(SearchResults searchResults) {
        this.searchResults = searchResults;
    }
}
