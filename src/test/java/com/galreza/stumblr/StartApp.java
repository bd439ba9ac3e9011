package com.galreza.stumblr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.galreza.stumblr.net.MobileBlog;

import java.io.FileOutputStream;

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
        Robo.waitFor("the next screen", () -> shadowOf(Robo.app()).peekNextStartedActivity() != null);
        MainActivity main = Robo.follow(MainActivity.class);
        System.out.println("StartupTask opened " + main.getClass().getSimpleName() + ": " + main.getActionBar().getTitle());
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        Robo.waitFor("the Today grid", () -> grid.getCount() > 0);
        System.out.println("Today grid, " + grid.getCount() + " blogs:");
        for (int i = 0; i < grid.getCount(); i++) {
            System.out.println("  " + ((MobileBlog) grid.getItemAtPosition(i)).getTitle());
        }
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap screen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }
}
