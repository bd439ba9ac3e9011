/*
 * Query preset for the web service, with filter string "-porn" and an optional search term.
 */
package com.galroto.search;

public class WebQuery extends Query {

    public WebQuery() {
        super();
        setService(Service.web);
    }

    public WebQuery(String term) {
        super();
        setTerm(term);
        setService(Service.web);
    }

    @Override
    public String getFilterString() {
        return "-porn";
    }

}
