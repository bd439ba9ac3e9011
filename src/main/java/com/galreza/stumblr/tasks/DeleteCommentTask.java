/*
 * Sends a delete request for one comment record to a remote endpoint on a background thread. It
 * serializes the record with the session's Jackson mapper and encrypts that text and the session
 * user's name with the same key. The two values are sent as form fields, and the record's status
 * is set from the HTTP result. Any throwable is returned instead of thrown, and onPostExecute on
 * the UI thread shows its message.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.StringEncryptor;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class DeleteCommentTask extends AsyncTask<Void,Void,Throwable> {

    private Activity activity;
    private ObjectCommentRecord record;
    public DeleteCommentTask(Activity activity, ObjectCommentRecord record) {
        this.activity = activity;
        this.record = record;
    }
    @Override
    protected Throwable doInBackground(Void... arg0) {
        try {
            final User user = Session.getUser(this.activity);
            final StringEncryptor encryptor = new StringEncryptor(); 
            final ObjectMapper mapper = Session.getObjectMapper();
            // The key is the hex string of this string's hashCode, so every request uses the same
            // key.
            final String PASSWORD = Integer.toHexString("SECRET_PLACEHOLDER".hashCode());
            final String objectString = encryptor.encryptToString(PASSWORD, mapper.writeValueAsString(record).getBytes());
            final String username = encryptor.encryptToString(PASSWORD, user.getName().getBytes());
            final String url = "http://api.example/r/API_KEY_PLACEHOLDER/tags-delete";
            // Two fields are added although room for three is reserved.
            final List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("object", objectString));
            params.add(new BasicNameValuePair("id", username));
            final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            StatusLine statusLine = response.getStatusLine();
            // Only status 200 counts as success and sets status 1. Any other code sets status 2,
            // logs the status line and throws, so the reason phrase becomes the returned error.
            if (statusLine.getStatusCode() == 200) {
                record.setStatus(1);
            }
            else {
                record.setStatus(2);
                Log.d(record.getName() + ": " + record.getComment() + ": delete failed ", response.getStatusLine().toString());
                throw new Exception(response.getStatusLine().getReasonPhrase());
            }
            return null;
        }
        catch (Throwable e) {
            return e;
        }
    }
    @Override
    protected void onPreExecute() {
    }
    @Override
    protected void onPostExecute(Throwable t) {
        // Only a non-null result is shown and logged; success is silent.
        if (t != null) {
            BasicActivity.showMessage(this.activity, t.getMessage());
            Log.e("vote", "post", t);
        }
    }
}
