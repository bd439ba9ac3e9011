package com.galroto.search;

/** One service's results in a BOSS response: {"results": [...]}. */
public class SearchResults {

    private SearchResult[] results;

    public SearchResult[] getResults() {
        return results;
    }

    public void setResults(SearchResult[] results) {
        this.results = results;
    }
}
