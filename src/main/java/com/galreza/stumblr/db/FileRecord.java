package com.galreza.stumblr.db;

/** A published set of bookmarks (a seed), as the seeds list returns it (JSON). */
public class FileRecord {

  private String guid;
  private String name;
  private String description;
  private String username;
  private long size;
  private long accessed;

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long size) {
    this.size = size;
  }

  /** how many times the seed was viewed */
  public long getAccessed() {
    return accessed;
  }

  public void setAccessed(long accessed) {
    this.accessed = accessed;
  }
}
