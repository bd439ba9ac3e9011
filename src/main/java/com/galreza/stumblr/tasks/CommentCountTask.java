/*
 * Fetches a numeric count for one blog name off the UI thread. It reads the shared network cache
 * first, and otherwise posts the blog name to a remote service and parses the reply as an integer.
 * The result is kept in a field that the listener reads through getCount once completion is
 * reported on the UI thread.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.Listener;
import com.galreza.stumblr.net.Session;

import java.io.InputStream;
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

public class CommentCountTask extends AsyncTask<Void, Void, Void> {
	
	private String blogName;
	private Listener<CommentCountTask, Integer> listener;
	/**
	 * Stays 0 when the request throws or returns a non-200 status, so the listener cannot tell a
	 * failure from a zero count.
	 */
	private int count = 0;
	
	public CommentCountTask(Listener<CommentCountTask, Integer> listener, 
			String blogName) {
		this.blogName = blogName;
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		String key = "commentcount." 
				+ blogName;
		// The local count shadows the field, so the field is set explicitly on both paths; a cache
		// entry under this key that is not an Integer makes the cast throw, which the catch below
		// logs.
		Integer count = (Integer) CacheHelper.NETWORK.get(key);
		try {
			if(count == null) {
				String url = "http://app.example/r/APP_KEY/tags-count";
		        List<NameValuePair> params2 = new ArrayList<NameValuePair>(3);
		        params2.add(new BasicNameValuePair("oid", blogName));
		        params2.add(new BasicNameValuePair("oyc", "tag"));
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2);
		        
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(url);

		        httppost.setEntity(entity);
		        
		        HttpResponse response = httpclient.execute(httppost);
		        StatusLine status = response.getStatusLine();
		        if(status.getStatusCode() == 200) {
		        	InputStream is = null;
		        	try {
			        	is = response.getEntity().getContent();
			        	ObjectMapper mapper = Session.getObjectMapper();
			        	count = mapper.readValue(is, Integer.class);
			        	// Only successful replies are cached, so a failed lookup is tried again on
			        	// the next run.
			        	CacheHelper.NETWORK.put(key, count);
			        	this.count = count;
		        	}
		        	finally {
		        		if(is != null) {
		        			is.close();
		        		}
		        	}
		        }
			}
			else {
				this.count = count;
			}
		}
		catch(Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Reached whether or not the lookup succeeded; see the count field.
		listener.completed(this);
	}

	public int getCount() {
		return count;
	}

}
