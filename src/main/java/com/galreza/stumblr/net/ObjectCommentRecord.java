package com.galreza.stumblr.net;

/**
 * A comment on a blog (objectType "tag", objectId the blog's name), as the comments service
 * lists it and as CommentTask/DeleteCommentTask send it (JSON).
 */
public class ObjectCommentRecord {

  private String name;
  private String comment;
  private String emailAddress;
  private String imageURL;
  private String objectId;
  private String objectType;
  private int status;
  private long created = System.currentTimeMillis();

  /** the commenter's blog name */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  /** holds the commenter's country code (it picks the flag) */
  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public String getImageURL() {
    return imageURL;
  }

  public void setImageURL(String imageURL) {
    this.imageURL = imageURL;
  }

  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  public String getObjectType() {
    return objectType;
  }

  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  /** 1 once the service took the add or delete, 2 when it refused */
  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public long getCreated() {
    return created;
  }

  public void setCreated(long created) {
    this.created = created;
  }
}
