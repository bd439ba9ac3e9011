/*
 * Runs on the IntentService worker thread, one intent at a time: it turns the intent's file URI
 * into a File, posts it through JTumblr as the session's user, and only logs a reply other than
 * 201 or any exception, so the sender gets no result back.
 */
package com.galreza.stumblr.net;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.TumblrObject;

import java.io.File;
import java.net.URI;

/** Posts the photo file it is given (data; extras caption, queue) to Tumblr for the logged-in user. */
public class UploadService extends IntentService {

    public UploadService() {
        super(UploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The data must be an absolute file URI; a null or other URI throws here and ends in
            // the catch below.
            File file = new File(URI.create(intent.getData().toString()));
            TumblrObject.Meta meta = JTumblr.instance.postPic(Session.getUser(this), file,
                    intent.getStringExtra("caption"), intent.getBooleanExtra("queue", false)).getMeta();
            if (!"201".equals(meta.getStatus())) {
                Log.e(getClass().getName(), "upload " + file + ": " + meta.getStatus() + " " + meta.getMsg());
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "upload", e);
        }
    }
}
