package com.galreza.stumblr.db;

/** This device's sync account, as the cloud's register/create calls return it (JSON). */
public class DeviceRecord {

  private long id;
  private String password;
  private String username;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
