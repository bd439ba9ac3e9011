/*
 * Sends one comment record to a remote service off the UI thread. The record is serialized to JSON
 * with the shared ObjectMapper, encrypted into a string and posted as a single form field. The
 * outcome is written back into the record's status, and any error is returned from the background
 * step so the UI-thread step can show its message.
 */
package com.galreza.stumblr.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.StringEncryptor;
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

public class CommentTask extends AsyncTask<Void, Void, Throwable> {
	
	private ObjectCommentRecord record;
	private Activity activity;
	
	public CommentTask(Activity activity, ObjectCommentRecord record) {
		this.activity = activity;
		this.record = record;
	}
	
	@Override
	protected Throwable doInBackground(Void... params) {
		Throwable e = null;
        try {
        	StringEncryptor se = new StringEncryptor();
        	ObjectMapper mapper = Session.getObjectMapper();
        	// The key is the hex form of a fixed string's hashCode, so every run encrypts with the
        	// same key.
        	String PASSWORD = Integer.toHexString("ENCRYPTION_SECRET".hashCode());
        	String objectString = se.encryptToString(PASSWORD, mapper.writeValueAsString(record).getBytes());
        	String url = "http://app.example/r/APP_KEY/tags-add";
        	List<NameValuePair> params2 = new ArrayList<NameValuePair>(3);
        	params2.add(new BasicNameValuePair("object", objectString));
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2, "UTF-8");
        	
        	HttpClient httpclient = new DefaultHttpClient();
        	HttpPost httppost = new HttpPost(url);

        	httppost.setEntity(entity);
        	
        	HttpResponse response = httpclient.execute(httppost);
        	StatusLine status = response.getStatusLine();
        	// Status 1 marks an accepted reply and 2 a rejected one; if serialization, encryption
        	// or the request itself throws, the status is left unchanged.
        	if(status.getStatusCode() == 200) {
        		record.setStatus(1);
        	}
        	else {
        		record.setStatus(2);
        		Log.d(record.getName() + ": " + record.getComment() +  ": add failed ", response.getStatusLine().toString());
        		// Throwing here sends a non-200 reply through the same catch as transport errors,
        		// so its reason phrase reaches onPostExecute as the message.
        		throw new Exception(response.getStatusLine().getReasonPhrase());
        	}
		}
		catch(Throwable exception) {
			// Catching Throwable also captures errors, so nothing escapes the worker thread; the
			// caller learns of a failure only through the returned value.
			e = exception;
		}
        return e;
	}
    
	@Override
	protected void onPreExecute() {
	}

    
	@Override
	protected void onPostExecute(Throwable exception) {
		if(exception != null) {
			BasicActivity.showMessage(activity, exception.getMessage());
			Log.e("vote", "post", exception);
		}
	}

}
