/*
 * Shows the image named by the intent's data URI and saves whatever the R.id.content view
 * currently displays as a JPEG, which the user can then share or hand back to the caller. Setup
 * happens in onCreate. It picks the output file, parses the "post" extra and queues a LoadFileJob
 * on Session.photoThumbnailFetcher with this activity as the callback. The loaded bitmap arrives
 * in finished(), which hands it to the UI through the handler. Both the share path and the post
 * path first call saveFile and stop if it returns false.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorverio.android.util.ImageUtils;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.Callback;
import com.galreza.stumblr.tasks.LoadFileJob;
import com.galreza.stumblr.tasks.LoadImageJob;
import com.galreza.stumblr.tasks.ShareTask;
import com.galreza.stumblr.util.SetImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

public class Remix extends BasicActivity implements View.OnClickListener, Callback<LoadImageJob> {
	
	private static final String TAG = "Remix";
	
	/**
	 * JPEG destination. It comes from the EXTRA_OUTPUT URI when that converts to a File; otherwise
	 * it is a millisecond-timestamped .jpg in Session.externalDir.
	 */
	private File outputFile;
	private Uri uri;
	
	/**
	 * Used by finished() to queue the SetImage runnable on the thread that created this activity.
	 */
	private Handler handler = new Handler();
	
	private Post post;
	
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.remix);

        uri = getIntent().getData();
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        
        try {
			// When EXTRA_OUTPUT is missing, output is null and toString throws; a malformed or
			// non-file URI also throws. Every Throwable lands in the fallback below.
			outputFile = new File(new URI(output.toString()));
		} catch (Throwable t1) {
			outputFile = new File(Session.externalDir, System.currentTimeMillis() + ".jpg");
		}
		
		String postStr = getIntent().getStringExtra("post");
		try {
			// On a parse failure the error is logged and shown, post stays null, and the activity
			// keeps going.
			post = JTumblr.instance.parseString(postStr, Post.class);
		} catch (Exception e1) {
			Log.e(getClass().getName(), "remixn", e1);
			showMessage(e1.getMessage());
		}
        
        ImageView iv = (ImageView) findViewById(R.id.pic);
		// The tag records which URI this ImageView expects, and finished() applies a bitmap only
		// when the job's URL equals it.
		iv.setTag(uri.toString());
		LoadFileJob job = new LoadFileJob(uri.toString(), this, iv, uri.toString(), this, 0, 0, true);
		Session.photoThumbnailFetcher.execute(job);
        
		View v;
		
		// The post button is shown and wired only for a logged-in session, while sendto is always
		// wired.
		if (Session.loggedIn(this)) {
			v = findViewById(R.id.post);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(this);
		}
		
        v = findViewById(R.id.sendto);
        v.setOnClickListener(this);
    }

    public void init() {
    }

    @Override
    public void started(LoadImageJob job) {
        
    }

    @Override
    public void finished(LoadImageJob job) {
        // The check drops results whose URL no longer matches the view's tag.
        if (job.getUrl().equals(job.getImageView().getTag())) {
			// The bitmap goes through ImageUtils.decreaseColorDepth with 8 before the handler
			// posts it for display.
			Bitmap b = ImageUtils.decreaseColorDepth(job.getBitmap(), 8);
			handler.post(new SetImage(null, null, job.getImageView(), b));
		}
    }

    @Override
    public void failed(LoadImageJob job) {
        
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        
    }

    @Override
    public void onClick(View v) {
    	// Cancel finishes with RESULT_CANCELED and no result data.
    	if (v.getId() == R.id.cancelall) {
    		setResult(RESULT_CANCELED);
    		finish();
    		return;
    	} else if (v.getId() == R.id.sendto) {
    		try {
    			// On a failed save this returns without sharing; saveFile has already shown a
    			// toast.
    			if (!saveFile()) return;
    			ShareTask task = new ShareTask(this, outputFile);
        		task.setFinish(true);
                task.execute();
    		} catch (Exception e) {
    			Log.e(getClass().getName(), e.getMessage(), e);
    		}

    		return;
    	} else if (v.getId() == R.id.post) {
    		if (!saveFile()) return;
    		Intent i = new Intent();
    		i.setData(Uri.fromFile(outputFile));
    		try {
    			// A serialization failure is only logged, so the caller still gets RESULT_OK with
    			// the file URI but without the "post" extra.
    			i.putExtra("post", JTumblr.instance.toString(post));
    		} catch (Throwable t1) {
    			Log.e(getClass().getName(), t1.getMessage(), t1);
    		}
    		setResult(RESULT_OK, i);
    		finish();
    		return;
    	}
    }
    
    /**
     * Renders R.id.content at its current laid-out size into an ARGB_8888 bitmap, which is drawn
     * and compressed as JPEG quality 90 into outputFile. For example, a 720x1280 content view
     * yields a 720x1280 image. Any exception, such as createBitmap rejecting a zero width before
     * layout, is logged and toasted, and the method returns false.
     */
    protected boolean saveFile() {
    	FileOutputStream out = null;
    	try {
    		ViewGroup root = (ViewGroup) findViewById(R.id.content);
    		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bmp);
    		root.draw(canvas);
    		out = new FileOutputStream(outputFile);
    		// write the compressed bitmap at the destination
    		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
    		out.close();
    		// Recycling frees the pixel memory right away, because the snapshot is not needed
    		// after it is written.
    		bmp.recycle();
    		bmp = null;
    		return true;
    	} catch (Exception e) {
            Log.e(TAG, "Couldn't open output file:" + outputFile, e);
            Toast.makeText(this, "Couldn't open output file:" + outputFile + ". " + e.getMessage(), Toast.LENGTH_LONG).show();
            return false;
    	} finally {
    		// This close covers the paths where an exception skipped the close inside the try.
    		try {
    			if (out != null) out.close();
    		} catch (IOException e1) {
    			Log.e(TAG, "Exception closing output file stream.", e1);
    		}
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
