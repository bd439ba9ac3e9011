/*
 * Fetches the bookmarks behind one seed id, turns each into a MobileBlog and hands the page to the
 * ViewSeed activity. Parsed bookmarks are cached under "seeds." plus the id, and a cache miss
 * posts the id as a form field and reads the reply as a JSON array. Results are delivered from
 * doInBackground itself, while onPostExecute only clears the activity's busy state and reports
 * errors. onPreExecute and onPostExecute bracket the work by switching the activity's background
 * indicator on and off.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Blog;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.ViewSeed;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.view.util.PageList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class ViewSeedTask extends AsyncTask<Void, Void, Exception>
{
    private String guid;
    private ViewSeed activity;

    public ViewSeedTask(ViewSeed activity, String guid)
    {
        this.activity = activity;
        this.guid     = guid;
    }

    protected Exception doInBackground(Void... arg0)
    {
        Exception rexception = null;
        try
        {
            String key = "seeds." + guid;
            List<BookmarkRecord> bookmarks = (List<BookmarkRecord>) CacheHelper.NETWORK.get(key);
            if (bookmarks == null)
            {
                String url = "http://app.example/r/APP_KEY//seed";
                List<NameValuePair> paramList = new ArrayList<NameValuePair>(3);
                paramList.add(new BasicNameValuePair("id", guid));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList);
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(entity);

                // Make the request
                HttpResponse response = httpclient.execute(httppost);
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK)
                {
                    InputStream is = response.getEntity().getContent();
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Without this, any JSON field that BookmarkRecord does not declare would make
                    // parsing fail.
                    objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    TypeFactory tf = objectMapper.getTypeFactory();
                    // The collection type is built at runtime because a generic List of
                    // BookmarkRecord cannot be named as a class literal.
                    bookmarks = objectMapper.readValue(is, tf.constructCollectionType(ArrayList.class, BookmarkRecord.class));
                }
                else
                {
                    // A non-200 reply becomes a plain Exception carrying the reason phrase, so
                    // onPostExecute shows the unknown-error message for it.
                    throw new Exception(status.getReasonPhrase());
                }

                // Reached only after a 200 reply parsed without error, so failed requests are
                // never cached.
                CacheHelper.NETWORK.put(key, bookmarks);
            }

            // Still null if the reply body was a JSON null; then nothing is delivered and no error
            // is returned.
            if (bookmarks != null)
            {
                PageList<MobileBlog> results = new PageList<MobileBlog>();
                for (BookmarkRecord bookmark : bookmarks)
                {
                    Blog blog = new Blog();
                    // Drops the host suffix, so "example.tumblr.com" becomes "example"; the title
                    // falls back to the full bookmark name when it is null.
                    blog.setName(bookmark.getName().replaceAll(".tumblr.com", ""));
                    blog.setTitle(Strings.ifNull(bookmark.getTitle(), bookmark.getName()));
                    
                    results.add(new MobileBlog(blog));
                }
                activity.addResults(this, results);
            }
        }
        catch (Exception throwable)
        {
            rexception = throwable;
        }
        return rexception;
    }

    protected void onPreExecute()
    {
        activity.setBackgroundActivity(true);
    }

    protected void onPostExecute(Exception exception)
    {
        activity.setBackgroundActivity(false);

        if (exception != null)
        {
            Log.e(this.getClass().getName(), exception.getMessage(), exception);
            // IOException and its subtypes, such as connection failures from execute, get the
            // network message; every other exception gets the generic one.
            if (exception instanceof IOException)
            {
                BasicActivity.showMessage(activity, R.string.error_network);
            }
            else
            {
                BasicActivity.showMessage(activity, R.string.error_unknown);
            }
        }
    }
}
