package com.galreza.stumblr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes one table of records. Deletes are soft by default: the row is kept with
 * sync_state 2 and a new modified time, so the next sync can tell the server; the sync then
 * removes it for good.
 */
public class SimpleDAO<T extends Record> {

  private static final String LIVE = "sync_state != " + Record.DELETED;

  private final DBHelper helper;
  private final String table;
  private final String[] columns;
  private final Class<T> clazz;

  public SimpleDAO(Context ctx, String table, String[] columns, Class<T> clazz) {
    this.helper = DBHelper.getInstance(ctx);
    this.table = table;
    this.columns = columns;
    this.clazz = clazz;
  }

  private SQLiteDatabase db() {
    return helper.getWritableDatabase();
  }

  /** the rows not deleted, in the given order (may carry a limit: "created desc limit 100") */
  public Cursor find(String orderBy) {
    return db().query(table, columns, LIVE, null, null, null, orderBy);
  }

  /** the rows modified at or after since, deleted ones included */
  public Cursor findChanges(long since) {
    return db().query(table, columns, "modified >= " + since, null, null, null, null);
  }

  public List<T> records() {
    List<T> list = new ArrayList<T>();
    Cursor c = find(null);
    try {
      while (c.moveToNext()) {
        list.add(load(c));
      }
    } finally {
      c.close();
    }
    return list;
  }

  /** the first live row whose column equals value, an SQL literal quoted by the caller */
  public T get(String column, String value) {
    return first(column + " = " + value + " and " + LIVE, null);
  }

  public T get(String guid) {
    return get("guid", DatabaseUtils.sqlEscapeString(guid));
  }

  /** a row holding the same values in the record's dupe fields */
  public T getDupe(T record) {
    ContentValues values = new ContentValues();
    record.getDupeFields(values);
    StringBuilder where = new StringBuilder();
    String[] args = new String[values.size()];
    int i = 0;
    for (String key : values.keySet()) {
      where.append(i == 0 ? "" : " and ").append(key).append(" = ?");
      args[i++] = values.getAsString(key);
    }
    return first(where.toString(), args);
  }

  private T first(String where, String[] args) {
    Cursor c = db().query(table, columns, where, args, null, null, null, "1");
    try {
      return c.moveToFirst() ? load(c) : null;
    } finally {
      c.close();
    }
  }

  private T load(Cursor c) {
    try {
      T record = clazz.newInstance();
      record.load(c);
      return record;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** a local change: a dirty record is stamped modified now (created too when unset) */
  public void save(T record) {
    if (record.dirty) {
      long now = System.currentTimeMillis();
      record.setModified(now);
      if (record.getCreated() == 0) {
        record.setCreated(now);
      }
    }
    if (record.getLuid() == 0) {
      add(record);
    } else {
      update(record);
    }
  }

  /** inserts the record as a new row (any luid it carries is replaced) */
  public void add(T record) {
    record.setLuid(db().insertOrThrow(table, null, values(record)));
    record.dirty = false;
  }

  public void update(T record) {
    db().update(table, values(record), "_id = " + record.getLuid(), null);
    record.dirty = false;
  }

  private ContentValues values(T record) {
    ContentValues values = new ContentValues();
    values.put("guid", record.getGuid());
    values.put("sync_state", record.getSyncState());
    values.put("modified", record.getModified());
    values.put("created", record.getCreated());
    record.setContentValues(values);
    return values;
  }

  public void delete(long luid) {
    delete(luid, false);
  }

  public void delete(long luid, boolean hard) {
    remove("_id = " + luid, hard);
  }

  public void deleteAll(boolean hard) {
    remove(hard ? null : LIVE, hard);
  }

  private void remove(String where, boolean hard) {
    if (hard) {
      db().delete(table, where, null);
    } else {
      ContentValues values = new ContentValues();
      values.put("sync_state", Record.DELETED);
      values.put("modified", System.currentTimeMillis());
      db().update(table, values, where, null);
    }
  }

  /** forgets the server ids (the device was unlinked) */
  public void clearGuids() {
    ContentValues values = new ContentValues();
    values.putNull("guid");
    db().update(table, values, null, null);
  }
}
