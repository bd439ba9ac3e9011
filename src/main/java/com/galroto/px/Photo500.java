/*
 * Holds one photo as Service500's mapper fills it, straight into the fields.
 */
package com.galroto.px;

import android.graphics.Bitmap;

/** A photo of the 500px stream. */
public class Photo500 {
    private int id;
    private String name;
    private String description;
    private String image_url;
    private User user;
    /**
     * Transient, so the mapper neither reads it from JSON nor writes it out.
     */
    private transient Bitmap thumbnail;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImage_url() { return image_url; }
    public User getUser() { return user; }
    public Bitmap getThumbnail() { return thumbnail; }
}
