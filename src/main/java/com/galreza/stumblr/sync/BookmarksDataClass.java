/*
 * Binds the generic DataClass sync logic to bookmark rows, handing it the BookmarkRecord DAO and
 * settings.
 */
package com.galreza.stumblr.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.galreza.stumblr.db.BookmarkRecord;

public class BookmarksDataClass extends DataClass<BookmarkRecord> {
    public BookmarksDataClass(Context context, SharedPreferences settings) {
        super("Bookmarks", "bookmarks", context, BookmarkRecord.getDao(context), settings);
        debug = false;
    	noDupes = true;
    }

    @Override
    public BookmarkRecord newRecord() {
        return new BookmarkRecord();
    }
}
