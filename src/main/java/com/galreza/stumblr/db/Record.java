package com.galreza.stumblr.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A synced row: luid is the local _id, guid the sync server's id, syncState 2 marks a deleted row.
 * Records travel as JSON to and from the sync server, so every property has a getter and a setter.
 */
public abstract class Record {

  public static final int DELETED = 2;

  private long luid;
  private String guid;
  private int syncState;
  private long modified;
  private long created;
  /** set by the setters of a subclass: a local change that SimpleDAO.save stamps as modified */
  protected boolean dirty;

  public long getLuid() {
    return luid;
  }

  public void setLuid(long luid) {
    this.luid = luid;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public int getSyncState() {
    return syncState;
  }

  public void setSyncState(int syncState) {
    this.syncState = syncState;
  }

  public long getModified() {
    return modified;
  }

  public void setModified(long modified) {
    this.modified = modified;
  }

  public long getCreated() {
    return created;
  }

  public void setCreated(long created) {
    this.created = created;
  }

  public void load(Cursor cursor) {
    luid = cursor.getLong(cursor.getColumnIndex("_id"));
    guid = cursor.getString(cursor.getColumnIndex("guid"));
    syncState = cursor.getInt(cursor.getColumnIndex("sync_state"));
    modified = cursor.getLong(cursor.getColumnIndex("modified"));
    created = cursor.getLong(cursor.getColumnIndex("created"));
    _load(cursor);
    dirty = false;
  }

  protected abstract void _load(Cursor cursor);

  protected abstract void setContentValues(ContentValues values);

  /** the columns and values that make another row the same record (sync matches on them) */
  public abstract void getDupeFields(ContentValues values);
}
