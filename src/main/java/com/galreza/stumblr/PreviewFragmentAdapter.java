/*
 * Builds one pager page per MobilePhoto in the given list. A GIF preview fragment is used only
 * when GIF mode is on and the photo reports itself as a GIF; otherwise a still preview fragment is
 * used. Each page gets two arguments: the photo as a string from the shared JTumblr instance, and
 * its position.
 */
package com.galreza.stumblr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.lorverio.jtumblr.JTumblr;
import com.galreza.stumblr.net.MobilePhoto;

import java.util.ArrayList;

public class PreviewFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is kept by reference, so the page count follows its current size.
     */
    private ArrayList<MobilePhoto> model;
    private boolean gifs;

    public PreviewFragmentAdapter(FragmentManager fm, ArrayList<MobilePhoto> items, boolean gifs) {
        super(fm);
        this.model = items;
        this.gifs = gifs;
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null if the lookup or string conversion throws. The exception is only logged, and
        // null goes back to the pager.
        Fragment f = null;
        try {
            MobilePhoto photo = model.get(position);
            if (gifs && photo.isGif()) {
                f = new GIFPreviewFragment();
                Bundle args = new Bundle();
                args.putString("photo", JTumblr.instance.toString(photo));
                args.putInt("position", position);
                f.setArguments(args);
            } else {
                f = new PreviewFragment();
                Bundle args = new Bundle();
                args.putString("photo", JTumblr.instance.toString(photo));
                args.putInt("position", position);
                f.setArguments(args);
            }
        } catch (Exception e) {
            Log.e("fragadapt", "getfrag", e);
        }

        return f;
    }
}
