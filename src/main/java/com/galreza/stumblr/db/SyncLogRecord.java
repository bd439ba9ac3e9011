/*
 * Stores the outcome of one sync run in the synclog table: a status code, a description, and six
 * counters for rows deleted, added and updated in each direction. getDao binds a SimpleDAO to this
 * table and COLUMNS. _load fills the fields from a cursor row and setContentValues writes the same
 * eight columns back, so the two methods must name the same columns.
 */
package com.galreza.stumblr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SyncLogRecord extends Record {

  private int status;
  private String description;
  public int inDeletes;
  public int inAdds;
  public int inUpdates;
  public int outDeletes;
  public int outAdds;
  public int outUpdates;

 /**
  * Codes for the status column; setStatus accepts any int, and these two are the only values
  * defined here.
  */
 public static final int STATUS_OK = 0;
 public static final int STATUS_FAILED = 1;

  public static final String COL_DESCRIPTION = "description";
  public static final String COL_STATUS = "status";
  public static final String COL_IN_DELETES = "in_deletes";
  public static final String COL_IN_ADDS = "in_adds";
  public static final String COL_IN_UPDATES = "in_updates";
  public static final String COL_OUT_DELETES = "out_deletes";
  public static final String COL_OUT_ADDS = "out_adds";
  public static final String COL_OUT_UPDATES = "out_updates";

  public static final String TABLE_NAME = "synclog";

  /**
   * Passed to SimpleDAO by getDao. _load finds each column by name, so the order here is free, but
   * a column missing from the cursor makes getColumnIndex return -1.
   */
  public static final String[] COLUMNS = new String[]{"_id", "guid", COL_DESCRIPTION,
      COL_IN_DELETES, COL_IN_ADDS, COL_IN_UPDATES,
      COL_OUT_DELETES, COL_OUT_ADDS, COL_OUT_UPDATES,
      COL_STATUS, "sync_state", "modified", "created"};

  /**
   * guid is UNIQUE yet may be NULL; SQLite allows many NULLs in a UNIQUE column, so rows without a
   * guid never clash.
   */
  public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS synclog ("
        + "_id INTEGER primary key autoincrement, "
        + "guid TEXT UNIQUE NULL, "
        + "sync_state INTEGER, "
        + "modified INTEGER, "
        + "created INTEGER, "
        + " " + COL_DESCRIPTION + " TEXT, "
        + COL_STATUS + " integer, "
        + COL_IN_DELETES + " integer, "
        + COL_IN_ADDS + " integer, "
        + COL_IN_UPDATES + " integer, "
        + COL_OUT_DELETES + " integer, "
        + COL_OUT_ADDS + " integer, "
        + COL_OUT_UPDATES + " integer)";

  public static SimpleDAO<SyncLogRecord> getDao(Context ctx) {
    return new SimpleDAO<SyncLogRecord>(ctx, TABLE_NAME, COLUMNS, SyncLogRecord.class);
  }

  public static String getTableName() {
    return TABLE_NAME;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Only setStatus marks the record dirty; the counter and description setters change their fields
   * without touching the dirty flag.
   */
  public void setStatus(int status) {
    this.status = status;
    dirty = true;
  }

  public int getInAdds() {
    return inAdds;
  }

  public void setInAdds(int inAdds) {
    this.inAdds = inAdds;
  }

  public int getInUpdates() {
    return inUpdates;
  }

  public void setInUpdates(int inUpdates) {
    this.inUpdates = inUpdates;
  }

  public int getInDeletes() {
    return inDeletes;
  }

  public void setInDeletes(int inDeletes) {
    this.inDeletes = inDeletes;
  }

  public int getOutAdds() {
    return outAdds;
  }

  public void setOutAdds(int outAdds) {
    this.outAdds = outAdds;
  }

  public int getOutUpdates() {
    return outUpdates;
  }

  public void setOutUpdates(int outUpdates) {
    this.outUpdates = outUpdates;
  }

  public int getOutDeletes() {
    return outDeletes;
  }

  public void setOutDeletes(int outDeletes) {
    this.outDeletes = outDeletes;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Copies the eight own columns from the cursor's current row, so the cursor must already be
   * positioned on a row.
   */
  @Override
  protected void _load(Cursor cursor) {
    inAdds = cursor.getInt(cursor.getColumnIndex(COL_IN_ADDS));
    inUpdates = cursor.getInt(cursor.getColumnIndex(COL_IN_UPDATES));
    inDeletes = cursor.getInt(cursor.getColumnIndex(COL_IN_DELETES));
    outAdds = cursor.getInt(cursor.getColumnIndex(COL_OUT_ADDS));
    outUpdates = cursor.getInt(cursor.getColumnIndex(COL_OUT_UPDATES));
    outDeletes = cursor.getInt(cursor.getColumnIndex(COL_OUT_DELETES));
    status = cursor.getInt(cursor.getColumnIndex(COL_STATUS));
    description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
  }

  /**
   * Writes the same eight values that _load reads, so a saved record reloads with the same
   * counters, status and description.
   */
  @Override
  protected void setContentValues(ContentValues values) {
    values.put(COL_IN_ADDS, inAdds);
    values.put(COL_IN_DELETES, inDeletes);
    values.put(COL_IN_UPDATES, inUpdates);
    values.put(COL_OUT_ADDS, outAdds);
    values.put(COL_OUT_DELETES, outDeletes);
    values.put(COL_OUT_UPDATES, outUpdates);
    values.put(COL_STATUS, status);
    values.put(COL_DESCRIPTION, description);
  }

    @Override
    public void getDupeFields(ContentValues vals) {
        
    }
}
