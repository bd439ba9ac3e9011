/*
 * Shows an animated image full screen by loading it into a WebView through a small generated HTML
 * page. onCreate parses the "photo" extra into a MobilePhoto and reads "fullscreen", which
 * defaults to true. onResume builds and attaches the WebView on the first call and only resumes it
 * after that. A tap on the image reaches Java through a JavaScript bridge named "Android", which
 * posts onClick to the handler; onClick and the back key both finish the activity and dismantle
 * the WebView.
 */
package com.galreza.stumblr;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.view.util.AstrientWebView;

public class PlayGIF extends BasicActivity implements View.OnClickListener {
    private MobilePhoto current;
    private WebView webView;
    private ViewGroup frame;
    private boolean fullScreen;

    /**
     * Created on the thread that builds the activity, so runnables posted by the JavaScript bridge
     * run there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        setContentView(R.layout.playgif);
        Bundle b = getIntent().getExtras();

        try {
            current = new MobilePhoto(JTumblr.instance.parseString(b.getString("photo"), Photo.class));
            fullScreen = b.getBoolean("fullscreen", true);
        } catch (Exception e) {
            Log.e(getClass().getName(), "viewm", e);
            showMessage(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (webView == null) {
                // The table centres the image in the page. The URL is HTML-encoded so quotes or
                // ampersands in it cannot break out of the src attribute. The image's onclick
                // calls handleClick, which forwards to the bridge object.
                String summary = "<html>" +
                        "<script type=\"text/javascript\">" +
                            "function handleClick() {" +
                                " Android.handleClick();" +
                            " }" +
                        "</script>" +
                        "<body>" +
                        "<table width=\"100%\" height=\"100%\"><tr><td valign=\"center\" align=\"center\"><img onClick=\"handleClick()\" src=\"" + TextUtils.htmlEncode(current.getOriginalUrl()) + "\"></td></tr></table>" +
                        "</body>" +
                        "</html>";

                SimpleViewClient svc = new SimpleViewClient();

                // Built with the application context rather than the activity.
                webView = new AstrientWebView(getApplicationContext());
                webView.setVisibility(View.VISIBLE);
                webView.setOnClickListener(this);
                webView.setWebViewClient(svc);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                JavaScriptInterface JSInterface = new JavaScriptInterface();
                // Exposes JavaScriptInterface to page scripts as the global object "Android".
                webView.addJavascriptInterface(JSInterface, "Android");
                // The markup is percent-encoded because loadData without base64 takes its data in
                // URL form, where a raw '%' or '#' would be misread.
                webView.loadData(Uri.encode(summary), "text/html", null);
                webView.setBackgroundColor(Color.BLACK);
                webView.setId(R.id.webview);

                frame = (FrameLayout)findViewById(R.id.frame);
                // Index 0 places the WebView beneath the frame's other children.
                frame.addView(webView, 0);

                if(fullScreen) {
                    setLargeScale(webView);
                }

                webView.loadData(Uri.encode(summary), "text/html", null);
            } else {
                webView.onResume();
            }
        } catch (Exception e) {
            Log.e("viewphoto", "onstart", e);
        }
    }

    /**
     * Scales the view so the largest known image size fits the screen, using the smaller of the
     * two axis ratios. For a 1080 by 1920 screen and a 540 by 400 image, scaleX is 2.0 and scaleY
     * 4.8, so both axes use 2.0.
     */
    private void setLargeScale(WebView webView) {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int deviceWidth = display.getWidth();
        int deviceHeight = display.getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        float scaleX = Float.valueOf(screenWidth) / Float.valueOf(current.getLargest().getWidth());
        float scaleY = Float.valueOf(screenHeight) / Float.valueOf(current.getLargest().getHeight());
        float scale = Math.min(scaleX, scaleY);

        webView.setScaleX(scale);
        webView.setScaleY(scale);
    }

    @Override
    public void onClick(View v) {
        // The WebView is stopped and paused, removed from the frame, and only then destroyed.
        finish();
        webView.stopLoading();
        webView.onPause();
        webView.freeMemory();
        frame.removeView(webView);
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Guards the case where onResume failed before the WebView was created.
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        webView.onPause();
        webView.freeMemory();
        frame.removeView(webView);
        webView.destroy();
    }

    private class SimpleViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the background-activity indicator once the page has loaded.
            PlayGIF.this.setBackgroundActivity(false);
        }
    }

    class JavaScriptInterface {
        /**
         * Bridge calls arrive off the main thread, so the click is posted to the handler before
         * onClick touches the WebView.
         */
        public void handleClick() {
            if(PlayGIF.this.webView != null) {
                handler.post(new Runnable() {
                    public void run() {
                        PlayGIF.this.onClick(PlayGIF.this.webView);
                    }
                });
            }
        }
    }

}
