package com.lorverio.jtumblr;

import org.codehaus.jackson.JsonNode;

/** A whole API reply: the meta and the "response" payload. */
public class MetaResponse extends TumblrObject {
    private JsonNode response;

    public JsonNode getResponse() { return response; }
}
