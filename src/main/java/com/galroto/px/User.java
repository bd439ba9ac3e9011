/*
 * A photo's author, filled by the mapper straight into its fields.
 */
package com.galroto.px;

/** A 500px photographer. */
public class User {
    private String username;
    private String fullname;

    public String getUsername() { return username; }
    public String getFullname() { return fullname; }
}
