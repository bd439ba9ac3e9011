/*
 * Query preset for the images service, with the literal filter string "yes" and an optional term.
 */
package com.galroto.search;

public class ImageQuery extends Query {

    public ImageQuery() {
        super();
        setService(Service.images);
    }

    public ImageQuery(String term) {
        super();
        setTerm(term);
        setService(Service.images);
    }

    @Override
    public String getFilterString() {
        return "yes";
    }
}
