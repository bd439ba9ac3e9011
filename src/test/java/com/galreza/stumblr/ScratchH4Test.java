package com.galreza.stumblr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.*;

import com.galreza.stumblr.db.*;
import com.galreza.stumblr.net.*;
import com.lorverio.jtumblr.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScratchH4Test {
    @Test
    public void screens() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        HistoryRecord.track(app, "staff.tumblr.com", "Staff");
        BookmarkRecord b = new BookmarkRecord(); b.setName("x.tumblr.com"); b.setTitle("X"); BookmarkRecord.getDao(app).save(b);
        Session.showIntro = true; Session.introTitle = app.getString(R.string.intro_title, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivitiesTest.settle();
        Menu menu = shadowOf(main).getOptionsMenu();
        System.out.println("MENU " + menu);
        if (menu != null) System.out.println("SEARCH " + menu.findItem(R.id.menu_search).getActionView());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        pager.setCurrentItem(0); ActivitiesTest.settle();
        pager.setCurrentItem(2); ActivitiesTest.settle();
        ListView h = (ListView) main.findViewById(R.id.history);
        System.out.println("HISTORY " + h.getAdapter().getCount() + " " + h.getChildCount());
        ListView bl = (ListView) main.findViewById(R.id.bookmarks);
        System.out.println("BOOKMARKS " + bl.getAdapter().getCount() + " " + bl.getChildCount());
        SlidingDrawer d = (SlidingDrawer) main.findViewById(R.id.slidingDrawer1);
        d.open(); main.onDrawerOpened(); ActivitiesTest.settle();
        System.out.println("WHATSNEW " + ((TextView) main.findViewById(R.id.whatsnew)).getText());
        main.askDelete(R.string.confirmdelete, b);
        main.showErrorDialog(main, "t", "m");
        BasicActivity.showErrorMessage(main, R.string.syncerror, "boom");
        main.onItemLongClick(bl, null, 0, 0);
        ActivitiesTest.settle();

        // ViewBlog comments + info page
        android.content.Intent i = new android.content.Intent(app, ViewBlog.class);
        i.putExtra("blog", JTumblr.instance.toString(new Blog("staff", "Staff")));
        ViewBlog vb = Robolectric.buildActivity(ViewBlog.class, i).setup().get();
        ActivitiesTest.settle();
        vb.onClick(vb.findViewById(R.id.tags)); ActivitiesTest.settle();
        ((ViewPager) vb.findViewById(R.id.viewpager)).setCurrentItem(0); ActivitiesTest.settle();

        // Transfers row
        Photo.AltSize size = new Photo.AltSize(); size.setUrl("https://media.tumblr.com/a_500.jpg"); size.setWidth(500); size.setHeight(400);
        Photo photo = new Photo(); photo.setOriginal_size(size); photo.setAlt_sizes(new Photo.AltSize[] { size });
        Session.getTransferListAdapter(app).download(app, "Staff", new MobilePhoto(photo));
        Transfers t = Robolectric.buildActivity(Transfers.class).setup().get();
        ActivitiesTest.settle();
        ListView tl = (ListView) t.findViewById(R.id.list);
        System.out.println("TRANSFERS " + tl.getChildCount() + " " + ((TextView) t.findViewById(R.id.taskcount)).getText());
        if (tl.getChildCount() > 0) System.out.println("ROW " + ((TextView) tl.getChildAt(0).findViewById(R.id.progressDescription)).getText());

        // Sync rows
        DeviceRecord dev = new DeviceRecord(); dev.setId(3); dev.setUsername("u"); dev.setPassword("p");
        Session.save(app, Session.getObjectMapper(), dev);
        SyncLogRecord log = new SyncLogRecord(); log.setStatus(1); log.setDescription("x"); log.setCreated(System.currentTimeMillis());
        SyncLogRecord.getDao(app).save(log);
        Sync s = Robolectric.buildActivity(Sync.class).setup().get(); ActivitiesTest.settle();
        System.out.println("SYNC " + s.getListView().getChildCount() + " menu " + shadowOf(s).getOptionsMenu());
        if (s.getListView().getChildCount() > 0) System.out.println("SYNCROW " + ((TextView) s.getListView().getChildAt(0).findViewById(R.id.status)).getText());
        Session.unlink(app);

        // preview fragment with a post
        Post post = new Post();
        MobilePhoto mp = new MobilePhoto(photo);
        i = new android.content.Intent(app, ViewPhoto.class);
        i.putExtra("photo", JTumblr.instance.toString(mp)); i.putExtra("guid", "g"); i.putExtra("pagesize", 10); i.putExtra("mode", 1);
        ViewPhoto vp = Robolectric.buildActivity(ViewPhoto.class, i).setup().get(); ActivitiesTest.settle();
        System.out.println("VP fragmentmain " + vp.findViewById(R.id.fragmentmain) + " preview " + vp.findViewById(R.id.preview));
        SlidingDrawer pd = (SlidingDrawer) vp.findViewById(R.id.slidingDrawer1);
        if (pd != null) { pd.open(); ActivitiesTest.settle(); ViewPager ip = (ViewPager) vp.findViewById(R.id.infopager); System.out.println("INFOPAGER " + ip.getChildCount()); ip.setCurrentItem(0); ActivitiesTest.settle(); }
        vp.onPrepareOptionsMenu(null);
        ActivitiesTest.settle();
    }
}
