/*
 * Limited web query that adds tumblr.com to the site list inherited from Query.
 */
package com.galroto.search;

public class TumblrWebQuery extends LimitedWebQuery {

    public TumblrWebQuery() {
        super();
        getSites().add("tumblr.com");
    }

    public TumblrWebQuery(String term) {
        super(term);
        getSites().add("tumblr.com");
    }
}
