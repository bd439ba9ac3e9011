package com.lorverio.jtumblr;

/** The part of the API's envelope every reply carries: {"meta":{"status":..,"msg":..}}. */
public class TumblrObject {
    private Meta meta;

    public Meta getMeta() { return meta; }

    public static class Meta {
        private String status;
        private String msg;

        public String getStatus() { return status; }
        public String getMsg() { return msg; }
    }
}
