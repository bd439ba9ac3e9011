/*
 * Starts the app from its launcher under Robolectric on a 1280x800 landscape screen and prints
 * what it finds instead of asserting. Splash runs first; its next screen is built as MainActivity
 * and the Today grid is awaited. The window is then laid out by hand, the thumbnail fetcher is
 * awaited until it has drained, and the cells whose icon holds a bitmap are counted. Finally the
 * window is drawn into target/screen.png.
 */
package com.galreza.stumblr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the launcher under Robolectric, follows it to the Today screen, prints
 * what the screen holds and writes target/screen.png. Its name matches no test pattern, so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Robo.reset();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("started " + splash.getClass().getSimpleName());
        // Splash starts the next screen from background work, so poll until an activity has been
        // started.
        Robo.waitFor("the next screen", () -> shadowOf(Robo.app()).peekNextStartedActivity() != null);
        // Robo.follow checks that the started activity is MainActivity and builds it to resumed.
        MainActivity main = Robo.follow(MainActivity.class);
        System.out.println("StartupTask opened " + main.getClass().getSimpleName() + ": " + main.getActionBar().getTitle());
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        Robo.waitFor("the Today grid", () -> grid.getCount() > 0);
        System.out.println("Today grid, " + grid.getCount() + " blogs:");
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("  " + ((MobileBlog) grid.getItemAtPosition(i)).getTitle());
        }
        View root = main.getWindow().getDecorView();
        // Measuring and laying out by hand, at the size the qualifiers give, creates the grid's
        // cells and gives draw() real bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        // the avatars: fetched for each cell, from the stand-in when it holds the blog
        ThreadPoolExecutor fetcher = Session.photoThumbnailFetcher;
        // Both checks are needed: a task leaves the queue before it runs, so an empty queue alone
        // can miss one still fetching.
        Robo.waitFor("the avatars", () -> fetcher.getActiveCount() == 0 && fetcher.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle(); // the last ones posted
        int shown = 0;
        // getChildCount counts only the cells laid out on screen, which may be fewer than the
        // grid's items.
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.icon)).getDrawable();
            // A cell counts only when its icon holds a BitmapDrawable whose bitmap is not null.
            shown += d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? 1 : 0;
        }
        System.out.println(shown + " of " + grid.getChildCount() + " cells show an avatar");
        Bitmap screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        // draw() renders the laid-out view tree into the ARGB bitmap.
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }
}
