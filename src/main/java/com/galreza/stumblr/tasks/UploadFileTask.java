/*
 * Starts the upload service for one local file on a background thread, first copying the file into
 * the session's uploads directory unless it is already there. The caption and queue flag go to the
 * service as intent extras, and the file's location goes in as the intent data. A toast naming the
 * URI is shown on the UI thread before the work begins, and any failure is only logged.
 */
package com.galreza.stumblr.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorverio.android.util.FileUtil;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.net.UploadService;

import java.io.File;
import java.net.URI;

public class UploadFileTask extends AsyncTask<Void, Void, Void>
{
    private Uri     uri;
    private String  caption;
    private Context context;
    private boolean queue;

    public UploadFileTask(Context context, Uri uri, String caption, boolean queue)
    {
        this.uri     = uri;
        this.caption = caption;
        this.context = context;
        this.queue   = queue;
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        try
        {
            // Creates the uploads directory if it is absent, so the copy below has a target.
            Session.uploadsDir.mkdirs();

            Intent  intent = new Intent(context, UploadService.class);
            intent.putExtra("caption", caption);
            intent.putExtra("queue", queue);
            // File(URI) accepts only an absolute file: URI; any other scheme throws, the catch
            // logs it and the service is never started.
            File    source = new File(URI.create(uri.toString())),
                    dest   = null;
            boolean copy   = !source.getParentFile().equals(Session.uploadsDir);

            if (!copy)
            {
                intent.setData(Uri.fromFile(source));
            }
            else
            {
                dest = new File(Session.uploadsDir, source.getName());
                FileUtil.copyFile(source, dest, 4096L, true);
                intent.setData(Uri.fromFile(dest));
            }

            context.startService(intent);
        }
        catch (Exception e)
        {
            Log.e(getClass().getName(), e.getMessage(), e);
        }

        return null;
    }

    protected void onPreExecute()
    {
        Toast.makeText(context, context.getString(R.string.posting, uri.toString()), Toast.LENGTH_SHORT).show();
    }
}
