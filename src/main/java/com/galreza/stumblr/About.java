/*
 * Shows an About screen as a list of label/value rows: the app's version name and code, its
 * package name, a homepage address, current JVM memory figures and thread counts. Each row is a
 * tuple keyed by its label's string resource id. Tapping the row whose key is the homepage id
 * opens that address through an ACTION_VIEW intent.
 */
package com.galreza.stumblr;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.lorverio.android.util.Strings;
import com.lorverio.android.util.Tuple;
import com.lorverio.android.util.TupleAdapter;
import com.galreza.stumblr.net.Session;

public class About extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * Backs the list, and onItemClick reads rows back from it by position.
     */
    private TupleAdapter<Integer, String, String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getListView().setOnItemClickListener(this);

        // Any failure here, such as the package lookup throwing, is only logged; if it happens
        // before setAdapter, the list gets no adapter and shows no rows.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            adapter = new TupleAdapter<Integer, String, String>(this,
                    R.layout.tupleslist, R.id.first, R.id.second);

            // The first tuple element is the label's resource id and serves as the row's key for
            // click handling; the second and third are the label text and value shown.
            adapter.add(new Tuple<Integer, String, String>(R.string.versionname,
                    getString(R.string.versionname), info.versionName));
            adapter.add(new Tuple<Integer, String, String>(R.string.versioncode,
                    getString(R.string.versioncode), String.valueOf(info.versionCode)));
            adapter.add(new Tuple<Integer, String, String>(R.string.packagename,
                    getString(R.string.packagename), info.packageName));
            adapter.add(new Tuple<Integer, String, String>(R.string.homepage,
                    getString(R.string.homepage), "http://app-home.example"));

            // Memory figures are read once, so they show the state when the screen was created,
            // not later changes.
            adapter.add(new Tuple<Integer, String, String>(R.string.freememory,
                    getString(R.string.freememory), Strings.getSizeString(Runtime.getRuntime().freeMemory())));

            adapter.add(new Tuple<Integer, String, String>(R.string.maxmemory,
                    getString(R.string.maxmemory), Strings.getSizeString(Runtime.getRuntime().maxMemory())));

            adapter.add(new Tuple<Integer, String, String>(R.string.totalmemory,
                    getString(R.string.totalmemory), Strings.getSizeString(Runtime.getRuntime().totalMemory())));

            adapter.add(new Tuple<Integer, String, String>(R.string.activethreads,
                    getString(R.string.activethreads), Session.numberFormat.format(Thread.activeCount())));

            // Counts come from the two fetchers held in Session and are formatted with Session's
            // shared number format.
            adapter.add(new Tuple<Integer, String, String>(R.string.thumbnailthreads,
                    getString(R.string.thumbnailthreads), Session.numberFormat.format(Session.thumbnailFetcher.getActiveCount())));

            adapter.add(new Tuple<Integer, String, String>(R.string.photothreads,
                    getString(R.string.photothreads), Session.numberFormat.format(Session.photoThumbnailFetcher.getActiveCount())));


            getListView().setAdapter(adapter);
        } catch (Exception e) {
            Log.e("about", "init", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tuple<Integer, String, String> tuple = adapter.getItem(position);

        // Only the homepage row reacts to a tap; every other row does nothing.
        if (tuple.getId() == R.string.homepage) {
            Uri uri = Uri.parse("http://app-home.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
