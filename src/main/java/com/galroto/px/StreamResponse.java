package com.galroto.px;

/** A page of a 500px photo stream. */
public class StreamResponse {
    private Photo500[] photos;

    public Photo500[] getPhotos() { return photos; }
}
