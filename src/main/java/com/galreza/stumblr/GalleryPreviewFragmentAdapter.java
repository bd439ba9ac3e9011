/*
 * Supplies a view pager with one preview fragment per entry of a photo list. Entries with id -1
 * get an ad fragment; others get a photo fragment whose arguments carry the serialized photo and
 * its position. The list is held by reference, so the count follows the caller's list.
 */
package com.galreza.stumblr;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.galroto.px.Photo500;
import com.galroto.px.Service500;

import java.util.ArrayList;

public class GalleryPreviewFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Photo500> model;
    
    public GalleryPreviewFragmentAdapter(FragmentManager fm, ArrayList<Photo500> model) {
        super(fm);
        this.model = model;
     }

     @Override
     public int getCount() {
         return model.size();
     }

     @Override
     public Fragment getItem(int position) {
         Fragment fragment = null;
         try {
             Photo500 item = model.get(position);
             // An id of -1 marks an ad slot, and that fragment gets no arguments.
             if (item.getId() == -1){
                 fragment = new AdPhoto500PreviewFragment();
             }
             else {
                 fragment = new Photo500PreviewFragment();
                 Bundle args = new Bundle();
                 args.putString("photo", Service500.instance.toString( item));
                 args.putInt("position", position);
                 fragment.setArguments(args);
             }
         }
         catch(Exception e){
             // If a step throws, the error is logged and the fragment built so far is returned, or
             // null if none was built.
             Log.e("fragadapt", "getfrag", e);
         }
         return fragment;
     }


    @Override
    public Parcelable saveState() {
        // No adapter state is handed back for the pager to save.
        return null;
    }
}
