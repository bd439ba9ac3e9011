/*
 * Query preset for the limitedweb service, with filter string "-porn" and an optional term;
 * TumblrWebQuery extends it.
 */
package com.galroto.search;

public class LimitedWebQuery extends Query {

    public LimitedWebQuery() {
        super();
        setService(Service.limitedweb);
    }

    public LimitedWebQuery(String term) {
        super();
        setTerm(term);
        setService(Service.limitedweb);
    }

    @Override
    public String getFilterString() {
        return "-porn";
    }
}
