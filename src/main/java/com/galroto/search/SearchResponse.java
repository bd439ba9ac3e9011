/*
 * Only a wrapper: the results sit in the nested BOSSResponse object.
 */
package com.galroto.search;

/** The relay's answer: {"bossresponse": {...}}. */
public class SearchResponse {

    private BOSSResponse bossresponse;

    public BOSSResponse getBossresponse() {
        return bossresponse;
    }

    public void setBossresponse(BOSSResponse bossresponse) {
        this.bossresponse = bossresponse;
    }
}
