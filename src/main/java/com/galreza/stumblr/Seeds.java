/*
 * Lists FileRecord "seeds" in pages of pageSize rows, each page loaded by a SeedsTask. onCreate
 * starts page 0. onScroll starts the next page once the list end is visible, the loaded rows fill
 * every requested page and no task is running. Each task reports through addResults, which keeps
 * only results from currentTask: page 0 replaces the list and later pages append. Tapping a row
 * opens ViewSeed with that record's name, optional description and guid.
 */
package com.galreza.stumblr;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.db.FileRecord;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.SeedsTask;

import java.util.ArrayList;
import java.util.List;

public class Seeds extends ListActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private SeedsListAdapter adapter;
    /**
     * The task most recently started. Results from any other task are ignored.
     */
    private SeedsTask currentTask;
    /**
     * pageNumber is the index of the last page requested, starting from 0.
     */
    private int pageNumber = 0, pageSize = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seeds);
        ArrayList<FileRecord> items = new ArrayList<FileRecord>();
        adapter = new SeedsListAdapter(this, items);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);
        pageNumber = 0;
        currentTask = new SeedsTask(this, pageNumber, pageSize);//get page 0
        currentTask.execute(new Void[] { null });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // check if all list items are displayed
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            // This check treats a short page as the end of the data. With pageSize 100 and
            // pageNumber 0, page 1 is requested only once 100 rows exist; if page 0 returned 60
            // rows, 60 < 100 and no more pages are asked for.
            if (totalItemCount >= (pageNumber + 1) * pageSize) {
                // This check allows only one request at a time: while currentTask is pending or
                // running, further scroll events do nothing.
                if (currentTask == null || currentTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // The pre-increment gives the new task the next index, so page 0 is followed
                    // by page 1.
                    currentTask = new SeedsTask(this, ++pageNumber, pageSize);
                    currentTask.execute(new Void[] { null });
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        FileRecord fr = ((SeedsListAdapter) getListAdapter()).getItem(position);
        Intent intent = new Intent(this, ViewSeed.class);
        intent.putExtra("name", fr.getName());
        // The description extra is added only when Strings.isNull reports false for it, so
        // ViewSeed may receive no description.
        if (!Strings.isNull(fr.getDescription())) intent.putExtra("description", fr.getDescription());
        intent.putExtra("guid", fr.getGuid());
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows or hides R.id.activityIndicator, and does nothing if the layout has no such view.
     */
    public void setBackgroundActivity(boolean on) {
        View v = findViewById(R.id.activityIndicator);
        if (v != null) {
            if (on) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    public void addResults(SeedsTask task, List<FileRecord> results) {

        // Null results and results from a superseded task are dropped without touching the list.
        if (task == currentTask && results != null) {
            // Page 0 clears the adapter before adding, so a fresh first page replaces old rows
            // instead of appending to them.
            if (task.getPageNumber() == 0) {
                adapter.clear();
                getListView().invalidate();
            }
            for (FileRecord fr : results) {
                adapter.add(fr);
            }
        }
    }

    class SeedsListAdapter extends ArrayAdapter<FileRecord> {
        private LayoutInflater layoutInflator;

        public SeedsListAdapter(Context context, ArrayList<FileRecord> items) {
            // The -1 resource id is passed because getView below inflates R.layout.seedrow itself
            // and never uses the default row layout.
            super(context, -1, items);
            layoutInflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * generatest the view for each item
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = layoutInflator.inflate(R.layout.seedrow, null);
            }

            FileRecord fr = getItem(position);
            if (fr != null) {

                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(fr.getName());

                TextView desc = (TextView) v.findViewById(R.id.description);
                // A missing description hides the field, so a recycled row doesn't keep the
                // previous item's text.
                if (!Strings.isNull(fr.getDescription())) {
                    desc.setText(fr.getDescription());
                    desc.setVisibility(View.VISIBLE);
                } else {
                    desc.setVisibility(View.GONE);
                }

                TextView username = (TextView) v.findViewById(R.id.username);
                username.setText(fr.getUsername());

                TextView sizeviews = (TextView) v.findViewById(R.id.sizeviews);
                // Fills R.string.sizeviews with the size formatted by Strings.getSizeString and
                // the access count formatted by Session.numberFormat.
                sizeviews.setText(getString(R.string.sizeviews, Strings.getSizeString(fr.getSize()), Session.numberFormat.format(fr.getAccessed())));

            }

            return v;
        }
    }

}
