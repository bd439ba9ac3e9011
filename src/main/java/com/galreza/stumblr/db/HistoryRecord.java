/*
 * Keeps one row per blog name in the history table, with a display title and the name beside the
 * shared id, guid, sync and timestamp columns. The static track method is the entry point. It
 * looks up the row for a name through a SimpleDAO, creates one when none exists, refreshes the
 * title and the modified time, and saves it. The setters mark the record dirty, and _load and
 * setContentValues map the two fields to and from their columns.
 */
package com.galreza.stumblr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.net.Session;

public class HistoryRecord extends Record {

  private String title;
  private String name;

  public static final String COL_TITLE = "title";
  public static final String COL_NAME = "name";
  public static final String TABLE_NAME = "history";

  public static final String[] COLUMNS = new String[]{"_id", "guid", COL_TITLE, COL_NAME, "sync_state", "modified", "created"};

  /**
   * Both own columns are not null, so title and name must be set before saving; track ensures this
   * by falling back to the name when the title is missing.
   */
  public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS history ("
        + "_id INTEGER primary key autoincrement, "
        + "guid TEXT UNIQUE NULL, "
        + "sync_state INTEGER, "
        + "modified INTEGER, "
        + "created INTEGER, "
        + " " + COL_TITLE + " text not null, "
        + COL_NAME + " text not null)";

  public static SimpleDAO<HistoryRecord> getDao(Context ctx) {
    return new SimpleDAO<HistoryRecord>(ctx, TABLE_NAME, COLUMNS, HistoryRecord.class);
  }

  public static String getTableName() {
    return TABLE_NAME;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    dirty = true;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    dirty = true;
  }

  @Override
  protected void _load(Cursor cursor) {
    title = cursor.getString(cursor.getColumnIndex(COL_TITLE));
    name = cursor.getString(cursor.getColumnIndex(COL_NAME));

  }

  @Override
  protected void setContentValues(ContentValues values) {
    values.put(COL_TITLE, title);
    values.put(COL_NAME, name);

  }
  public static void track(Context ctx, String name, String title) {
      // Nothing is recorded when Strings.isNull(name) is true or the today.trackblogs setting is
      // off; an absent setting counts as on.
      if(!Strings.isNull(name) && Session.getSettings(ctx.getApplicationContext()).getBoolean("today.trackblogs", true)) {
          final SimpleDAO<HistoryRecord> dao = HistoryRecord.getDao(ctx.getApplicationContext());
          // quotes are doubled so the name stays a SQL string literal
          HistoryRecord rec = dao.get(COL_NAME, "'" + name.replace("'", "''") + "'");
          // Only a new record gets a created time here, so an existing row keeps its first time
          // while modified moves forward on each visit.
          if(rec == null) {
            rec = new HistoryRecord();
            rec.setCreated(System.currentTimeMillis());
          }
          rec.setName(name);
          rec.setTitle(Strings.ifNull(title, name));
          rec.setModified(System.currentTimeMillis());
          dao.save(rec);
      }
  }

  @Override
  public void getDupeFields(ContentValues vals) {
      vals.put(COL_NAME, this.name);
      vals.put("sync_state", Integer.valueOf(0));
  }
}
