package com.galreza.stumblr.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

  private static DBHelper instance;
  private final Context app;

  private DBHelper(Context app) {
    super(app, "stumblr.db", null, 1);
    this.app = app;
  }

  public static synchronized DBHelper getInstance(Context ctx) {
    // a service made with new (SyncTask's SyncService, or the system's before it attaches) has no base
    // context: it shares the open helper, or makes one on itself, opened once the service is attached
    if (ctx instanceof ContextWrapper && ((ContextWrapper) ctx).getBaseContext() == null) {
      return instance != null ? instance : (instance = new DBHelper(ctx));
    }
    Context app = ctx.getApplicationContext();
    // one helper per application (a test run makes a new application per test)
    if (instance == null || instance.app != app) {
      instance = new DBHelper(app);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(BookmarkRecord.CREATE_STATEMENT);
    db.execSQL(HistoryRecord.CREATE_STATEMENT);
    db.execSQL(SyncLogRecord.CREATE_STATEMENT);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
