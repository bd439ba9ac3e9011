/*
 * Shows the picture named by the starting intent's data URI, lets the user type a caption, and
 * returns both to the calling activity. onCreate starts a thumbnail load on Session's fetcher with
 * this activity as the callback. finished then passes the bitmap to the main thread through the
 * handler. The publish and queue buttons both merge the typed caption with the "captionextra"
 * extra and finish with RESULT_OK; queue also adds a "queue" flag.
 */
package com.galreza.stumblr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.LoadFileJob;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.util.SetImage;

public class PicConfirm extends BasicActivity implements View.OnClickListener, com.galreza.stumblr.tasks.Callback<LoadImageJob> {
    private Uri uri;
    private String captionExtra;
    /**
     * Built with the activity, so work posted here runs on the thread that created it, which lets
     * background callbacks update views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picconfirm);

        uri = getIntent().getData();
        captionExtra = getIntent().getStringExtra("captionextra");
        if (getIntent().hasExtra("defaultcaption")) {
            ((EditText)findViewById(R.id.description)).setText(getIntent().getStringExtra("defaultcaption"));
        }

        ImageView imageView = (ImageView)findViewById(R.id.pic);
        // Tagging the view with the URI lets finished check that a loaded bitmap still belongs to
        // this view.
        imageView.setTag(uri.toString());
        LoadFileJob job = new LoadFileJob(uri.toString(), this, imageView, uri.toString(), this, 450, 450, true);
        Session.photoThumbnailFetcher.execute(job);

        findViewById(R.id.publish).setOnClickListener(this);
        findViewById(R.id.queue).setOnClickListener(this);
    }

    @Override
    public void started(LoadImageJob job) { }

    @Override
    public void finished(LoadImageJob job) {
        // If the view's tag now holds a different URL, the late bitmap is dropped and the view
        // keeps its image.
        if (job.getUrl().equals(job.getImageView().getTag())) {
            handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
        }
    }

    @Override
    public void failed(LoadImageJob job) { }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancelall) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if(v.getId() == R.id.publish) {
            // Caption merge example: typed "Hi" with extra "Tags" gives "Hi<br/><br/>Tags". When
            // Strings.isNull accepts the typed text, the extra is used alone.
            String caption = ((EditText)findViewById(R.id.description)).getText().toString();
            if(Strings.isNull(caption)) {
                caption = captionExtra;
            } else if(!Strings.isNull(captionExtra)) {
                caption += "<br/><br/>" + captionExtra;
            }

            Intent intent = new Intent();
            // The result carries the URI this screen was opened with, so the caller knows which
            // picture the caption belongs to.
            intent.setData(getIntent().getData());
            intent.putExtra("caption", caption);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if(v.getId() == R.id.queue) {
            String caption = ((EditText)findViewById(R.id.description)).getText().toString();
            if(Strings.isNull(caption)) {
                caption = captionExtra;
            } else if(!Strings.isNull(captionExtra)) {
                caption += "<br/><br/>" + captionExtra;
            }

            Intent intent = new Intent();
            intent.setData(getIntent().getData());
            intent.putExtra("caption", caption);
            // This flag is the only difference from the publish result.
            intent.putExtra("queue", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
