/*
 * Binds the generic DataClass sync logic to history rows, handing it the HistoryRecord DAO and
 * settings.
 */
package com.galreza.stumblr.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.galreza.stumblr.db.HistoryRecord;

public class HistoryDataClass extends DataClass<HistoryRecord> {
    public HistoryDataClass(Context context, SharedPreferences settings) {
        super("History", "history", context, HistoryRecord.getDao(context), settings);
        debug = false;
    	noDupes = true;
	}

	@Override
	public HistoryRecord newRecord() {
		return new HistoryRecord();
	}
	
}
