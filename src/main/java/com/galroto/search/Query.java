package com.galroto.search;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A search sent (as JSON) to the search relay: the terms, how many results, whether adult results are
 * filtered (and the filter the service takes), the sites searched and the search service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Query {

    public enum Service {
        web, limitedweb, images, news, blogs
    }

    private String term;
    private int count;
    private boolean filter;
    private List<String> sites = new ArrayList<String>();
    private Service service;

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public List<String> getSites() {
        return sites;
    }

    public void setSites(List<String> sites) {
        this.sites = sites;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    /** The service's filter value, used when filter is on (e.g. "-porn" for web, "yes" for images). */
    public String getFilterString() {
        return "";
    }
}
