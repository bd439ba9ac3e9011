/*
 * Lists the 100 newest sync log records and formats each row's timestamp and status through
 * setViewValue. The sync button starts a SyncTask. The clear button deletes every log record and
 * swaps a fresh cursor into the adapter. The unlink menu item asks Session to unlink, and on
 * success it deletes the log, clears history and bookmark guids and goes home; the activity
 * finishes either way. The Bitmap callback shows a non-null result in the avatar view.
 */
package com.galreza.stumblr;

import android.app.ListActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Dates;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.db.SyncLogRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.SyncTask;

import java.util.Date;

/**
 * Shows the sync log of this device and lets the user sync now, clear the log
 * or unlink the device.
 */
public class Sync extends ListActivity implements View.OnClickListener,
		SimpleCursorAdapter.ViewBinder, Callback<Bitmap> {
	
	/**
	 * Labels indexed by the integer status column of each log row.
	 */
	protected String[] statusArray;
	protected SimpleDAO<SyncLogRecord> dao;
	/**
	 * Reused for every timestamp row so that binding does not allocate a new Date.
	 */
	private Date tempDate = new Date();

    /**
     * Cursor behind the current list adapter, closed in refresh and in onDestroy.
     */
    private Cursor mCursor;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.sync_main);

		statusArray = getResources().getStringArray(R.array.syncstatus_array);

		DeviceRecord dr = Session.getDevice(this);

		TextView tv = (TextView) findViewById(R.id.username);
		tv.setText(dr.getUsername() + " (" + dr.getId() + ")");

		dao = SyncLogRecord.getDao(this);

		// Must run after dao is assigned, because refresh queries it.
		refresh();

		View v;

        v = findViewById(R.id.syncnow);
        v.setOnClickListener(this);
        v = findViewById(R.id.clear);
        v.setOnClickListener(this);
	}

	public void refresh() {
		// Stops managing the previous query before closing it, so the activity does not later
		// requery a closed cursor.
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
        // The clause orders rows newest first and caps the list at 100 rows.
        mCursor = dao.find("created desc limit 100");
        startManagingCursor(mCursor);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
        		R.layout.synclog_row, 
        		mCursor, 
        		new String[]{"created", "status", "description", "in_deletes", "in_adds", "in_updates", "out_deletes", "out_adds", "out_updates"},
        		new int[] {R.id.timestamp, R.id.status, R.id.description, R.id.indeletes, R.id.inadds, R.id.inupdates, R.id.outdeletes, R.id.outadds, R.id.outupdates});
        adapter.setViewBinder(this);
        setListAdapter(adapter);
	}
	
	@Override
	protected void onDestroy() {
		if (mCursor != null) {
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		super.onDestroy();
	}


    @Override
    public boolean setViewValue(View v, final Cursor c, int i) {
    	// Returning true tells SimpleCursorAdapter the view is already bound. Returning false lets
    	// it apply its default text binding to the count columns.
    	if (v.getId() == R.id.timestamp) {
			TextView label = (TextView) v;
			tempDate.setTime(c.getLong(i));
			label.setText(Dates.format(tempDate, "MMMM d h:mm:ss a"));
    	} else if (v.getId() == R.id.status) {
			TextView label = (TextView) v;
			// The stored status must be a valid index into statusArray; for example, status 2
			// shows the third label.
			label.setText(statusArray[c.getInt(i)]);
    	} else {
    		return false;
    	}
		return true;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.syncnow) {
			SyncTask task = new SyncTask(this);
			task.execute(new Void[] { null });
		} else if (v.getId() == R.id.clear) {
			dao.deleteAll(true);

            SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
            Cursor oldCursor = adapter.getCursor();
            // The new cursor is started and handed to the adapter before the old one is stopped
            // and closed, so the list never shows a closed cursor.
            Cursor newCursor = dao.find("created desc");
            startManagingCursor(newCursor);
            adapter.changeCursor(newCursor);
            stopManagingCursor(oldCursor);
            oldCursor.close();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sync_menu, menu);
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
	        case R.id.unlink:
	            // Local data is wiped only when unlink reports success.
	            if (Session.unlink(this)) {
	                dao.deleteAll(true);
	                HistoryRecord.getDao(this).clearGuids();
	                BookmarkRecord.getDao(this).clearGuids();
	                BasicActivity.showHome(this);
	                Toast.makeText(this, R.string.unlinked, Toast.LENGTH_LONG).show();
	            }
	            finish();
	            break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
        }
        return result;
    }

    @Override
    public void started(Bitmap bmp) {
        
    }

    @Override
    public void finished(Bitmap bmp) {
        // A null bitmap leaves the avatar view as it was.
        if (bmp != null) {
            ((ImageView)findViewById(R.id.avatar)).setImageDrawable(new AstrientBitmapDrawable(bmp));
        }
    }

    @Override
    public void failed(Bitmap bmp) {
        
    }
}
