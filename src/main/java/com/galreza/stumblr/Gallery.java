/*
 * Shows a pageable gallery of Photo500 items, fetched 50 at a time by a background PhotoFetcher
 * and shown in a view pager, with a sliding drawer of categories to filter by. When the activity
 * is recreated, onCreate rebuilds the list from a JSON state file; otherwise it starts a fetch for
 * page 0. onPause writes the list back to that file. Each fetch reports through started, finished
 * or failed, and only the task held in fetcher may change the list, so results from a replaced
 * fetch are dropped. Reaching the last item in the pager starts a fetch for the next page.
 */
package com.galreza.stumblr;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.JTumblr;
import com.galroto.px.Photo500;
import com.galroto.px.Service500;
import com.galroto.px.StreamResponse;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.view.util.AstrientViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class Gallery extends BasicActivity implements AdapterView.OnItemClickListener,
        com.galreza.stumblr.tasks.Callback<Gallery.PhotoFetcher>, ViewPager.OnPageChangeListener {

    /**
     * Backing list shared with the fragment adapter; finished appends to it in place and notifies
     * the adapter, and onPause serialises it to the state file.
     */
    private ArrayList<Photo500> model = new ArrayList<Photo500>();
    /**
     * The most recently started fetch; the callbacks compare against it by identity to ignore
     * results from superseded tasks.
     */
    private PhotoFetcher fetcher;
    /**
     * Index of the last page requested; it survives recreation through the saved bundle under
     * "pagenumber".
     */
    private int pageNumber = 0;
    private String guid;
    private File stateFile;
    private int pageSize = 50;
    private String feature = "popular";
    private String category = null;

    private AstrientViewPager fragmentViewPager;
    private int imageSize = 4;
    private GalleryPreviewFragmentAdapter fragmentAdapter; 
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
        getActionBar().hide();
        try {
            this.guid = "gallery";
            // The state file is the files dir plus state/gallery.vpjson; mkdirs creates the folder
            // on first run.
            File f= new File(getFilesDir(), "state");
            f.mkdirs();

            this.stateFile = new File(f, guid + ".vpjson");
            // The list is restored only on recreation, so a fresh launch starts empty and fetches
            // again even if the file exists.
            if (savedInstanceState != null){
                pageNumber = savedInstanceState.getInt("pagenumber", 0);

                if (stateFile.exists()){
                    ObjectMapper mapper = Session.getObjectMapper();
                    TypeFactory typeFactory = mapper.getTypeFactory();
                    model = (ArrayList<Photo500>) JTumblr.instance.parseFile(stateFile, typeFactory.constructCollectionType(ArrayList.class, Photo500.class));
                }
            }
        }
        catch(Exception e){
            // Any restore failure is logged and shown, and the activity carries on with whatever
            // model holds.
            Log.e(getClass().getName(), "viewm", e);
            showMessage(e.getMessage());
        }

        this.fragmentViewPager = (AstrientViewPager) findViewById(R.id.fragmentpager);
        this.fragmentAdapter = new GalleryPreviewFragmentAdapter(getSupportFragmentManager(), model);
        // pick the feature from the current minute
        String features[] = {"popular", "upcoming", "editors", "fresh_today"};
        // The minute mod 4 picks the stream, e.g. at minute 37, 37 % 4 = 1 gives "upcoming". The
        // pick happens after the restore, so later pages of a restored list come from the feature
        // chosen now.
        int which = Calendar.getInstance().get(Calendar.MINUTE) % features.length;
        
        this.feature = features[which];
        
        // The first page is fetched only when nothing was restored.
        if (model.isEmpty()){
            fetcher = new PhotoFetcher(this, feature, category, null, pageNumber, pageSize, imageSize);
            fetcher.execute((Void) null);
        }
 
        // The posted runnable runs after onCreate returns and attaches the adapter and page
        // listener. It moves to position only when the pager still sits on item 0 and the adapter
        // has more than position items.
        new Handler().post( new Runnable(){
            @Override
            public void run() {
                fragmentViewPager.setAdapter(fragmentAdapter);
                fragmentViewPager.setOnPageChangeListener(Gallery.this);
                
                if (fragmentAdapter.getCount() > position && fragmentViewPager.getCurrentItem() == 0){
                    fragmentViewPager.setCurrentItem(position);
                }

            }
            
        });
        ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(this, R.layout.catrow);
        // One drawer row per category value from Service500; the text of a tapped row becomes the
        // category filter.
        for (String cat : Service500.getCategories().values()){
            catAdapter.add(cat);
        }
        
        categories = (ListView) findViewById(R.id.content);
        categories.setOnItemClickListener(this);
        categories.setAdapter(catAdapter);

        slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer1);
        
    }
    
    
    @Override
    protected void onPause(){
        super.onPause();
        
        try {
            // Written on every pause so a later recreation can rebuild the list without
            // refetching; a failure is only logged.
            JTumblr.instance.toFile( stateFile, model);
        }
        catch(Exception e){
            Log.e("userStream", "save", e);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> host, View view, int pos, long id) {
        // Only taps on the category list act.
        if (host.getId() == R.id.content){
            category = String.valueOf(host.getAdapter().getItem(pos));
            // Restarting at page 0 makes finished clear the list and reset the pager. Replacing
            // fetcher means any fetch still running is ignored when it returns.
            pageNumber = 0;
            fetcher = new PhotoFetcher(this, feature, category, null, pageNumber, pageSize, imageSize);
            fetcher.execute((Void) null);
            slidingDrawer.close();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        try{
            bundle.putInt("pagenumber", pageNumber);
        }
        catch(Exception e){
            Log.e("userStream", "save", e);
        }
    }



    @Override
    public void onPageScrollStateChanged(int arg0) {
        
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }


    @Override
    public void onPageSelected(int page) {
        
        // Loads the next page when the user lands on the last item, the list holds at least one
        // full page and no fetch is running. E.g. with 50 items, selecting page 49 requests
        // pageNumber 1, while a first page of 30 items never triggers paging.
        if ((page >= model.size()-1) && model.size() >= pageSize && (fetcher==null || fetcher.getStatus() == AsyncTask.Status.FINISHED)){
            pageNumber++;
            fetcher = new PhotoFetcher(this, feature, category, null, pageNumber, pageSize, imageSize);
            fetcher.execute((Void) null);
        }
        
    }


    @Override
    public void started(PhotoFetcher item) {
        // The busy indicator is shown only for the current fetcher.
        if (item == fetcher){
            Gallery.this.setBackgroundActivity(true);
        }
        
    }


    @Override
    public void finished(PhotoFetcher item) {
        // Cleared for any task that finishes, whether current or not.
        Gallery.this.setBackgroundActivity(false);
        if (item == fetcher){
            Photo500 photos[] = item.photos;
            if (photos != null){
                // Page 0 replaces the list; any other page appends to it.
                if (item.getPageNumber() == 0){
                    model.clear();
                }
                for (Photo500 p : photos){
                    model.add(p);
                }
                fragmentAdapter.notifyDataSetChanged();
                
                if (item.getPageNumber() == 0){
                    fragmentViewPager.setAdapter(fragmentAdapter); // drops the pages made for the old list
                    // After a new list, jump back to the first item without animation.
                    fragmentViewPager.setCurrentItem(0, false);
                    fragmentViewPager.invalidate();
                }
                
            }
            
            
        }
        
    }


    @Override
    public void failed(PhotoFetcher item) {
        // PhotoFetcher.onPostExecute reports the error to the user, so only the busy indicator is
        // reset here.
        Gallery.this.setBackgroundActivity(false);
        
    }


    private int position;
    private ListView categories;
    private SlidingDrawer slidingDrawer;

    /**
     * Fetches one page of photos off the main thread and returns any exception instead of throwing
     * it, so onPostExecute can route it to failed; Gallery.finished reads the photos array
     * afterwards.
     */
    class PhotoFetcher extends AsyncTask<Void, Void, Exception>{
        private com.galreza.stumblr.tasks.Callback<PhotoFetcher> callback;
        private Photo500 photos[];
        private int pageNumber;
        private int pageSize;
        private String sort;
        private int imageSize;
        private String feature;
        private String category;


        public PhotoFetcher(com.galreza.stumblr.tasks.Callback<PhotoFetcher> callback, String feature, String category, String sort, int pageNumber, int pageSize, int imageSize){
            this.pageNumber = pageNumber;
            this.pageSize = pageSize;
            this.sort = sort;
            this.imageSize = imageSize;
            this.callback = callback;
            this.feature = feature;
            this.category = category;
        }
        
        
        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // One cache key per category, feature and page, e.g. "photosf.null.popular.0" when
                // no category is set, because concatenating null yields "null".
                String key = "photosf." + category + "." + feature + "." + pageNumber;
                photos = (Photo500[]) CacheHelper.NETWORK.get(key);
                if (photos == null){
                    // Sort defaults to "rating" when none was given.
                    sort = Strings.ifNull(sort, "rating");
                    StreamResponse data = Service500.instance.getStream(feature, category, null, pageNumber, pageSize, imageSize, sort );
                    photos = data.getPhotos();
                    // Only non-null results are cached, so a missing array is fetched again the
                    // next time.
                    if (photos != null){
                        CacheHelper.NETWORK.put(key, photos);
                    }
                }
                return null;
            }
            catch(Exception e){
                return e;
            }
        }


        public int getPageNumber() {
            return pageNumber;
        }


        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }


        @Override
        protected void onPreExecute() {
            callback.started(this);
        }


        @Override
        protected void onPostExecute(Exception exception) {
            if (exception == null){
                callback.finished(this);
            }
            else {
                callback.failed(this);
                Log.e(getClass().getName(), exception.getMessage(), exception);
                // An IOException gets the network error text; any other exception gets the generic
                // one.
                if (exception instanceof IOException){
                    showMessage(Gallery.this, R.string.error_network);
                }
                else {
                    showMessage(Gallery.this, R.string.error_unknown);
                }
            }
        }
        
    }

}
