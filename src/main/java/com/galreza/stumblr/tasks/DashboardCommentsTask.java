/*
 * Fetches one page of comment records for a blog in the background and delivers them to the Tumblr
 * dashboard activity, following the same flow as CommentsTask. A network-cache hit under the
 * blog-and-page key skips the HTTP post entirely. On a miss, the form is posted and the JSON reply
 * is parsed into a list. Errors are caught and returned from doInBackground, so the busy flag set
 * in onPreExecute is always cleared in onPostExecute, which then either adds results or shows an
 * error message.
 */
package com.galreza.stumblr.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.Blog;
import com.galreza.stumblr.R;
import com.galreza.stumblr.Tumblr;
import com.galreza.stumblr.net.ObjectCommentRecord;
import com.galreza.stumblr.net.Session;

import java.io.IOException;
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
import org.codehaus.jackson.map.type.TypeFactory;

public class DashboardCommentsTask extends AsyncTask<Void, Void, Exception> {
	
	private Blog blog;
	private Tumblr activity; 
	private int pageNumber;
	private int pageSize;
	/**
	 * Written on the worker thread in doInBackground and consumed on the UI thread in
	 * onPostExecute.
	 */
	private ArrayList<ObjectCommentRecord> comments;
	
	public DashboardCommentsTask(Tumblr activity, Blog blog, int pageNumber, 
			int pageSize) {
		this.blog = blog;
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}
	
	@Override
	protected Exception doInBackground(Void... params) {
		Exception result = null;
		try {
			// Each page gets its own cache entry, e.g. blog foo at page 3 gives comments.foo.3.
			String key = "comments." 
					+ blog.getName() 
					+ "." + pageNumber;
			comments = (ArrayList<ObjectCommentRecord>) CacheHelper.NETWORK.get(key);
			if(comments == null) {
				ObjectMapper mapper = Session.getObjectMapper();
				String url = "http://app.example/r/APP_KEY/tags-list";
		        List<NameValuePair> params2 = new ArrayList<NameValuePair>(3);
		        params2.add(new BasicNameValuePair("oid", blog.getName()));
		        params2.add(new BasicNameValuePair("oyc", "tag"));
		        params2.add(new BasicNameValuePair("pn", String.valueOf(pageNumber)));
		        params2.add(new BasicNameValuePair("ps", String.valueOf(pageSize)));
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2);
		        
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(url);

		        httppost.setEntity(entity);
		        
		        HttpResponse response = httpclient.execute(httppost);
		        StatusLine status = response.getStatusLine();
		        // A non-200 reply throws a generic Exception with the reason phrase, which later
		        // maps to the unknown-error message, not the network one.
		        if(status.getStatusCode() == 200) {
		        	InputStream is = null;
		        	try {
			        	is = response.getEntity().getContent();
			        	TypeFactory typeFactory = mapper.getTypeFactory();
			        	comments = mapper.readValue(is, 
			        			typeFactory.constructCollectionType(ArrayList.class, ObjectCommentRecord.class));
		        	}
		        	finally {
		        		// Closes the response stream on every path that opened it, including a
		        		// failed parse.
		        		if(is != null) {
		        			is.close();
		        		}
		        	}
		        }
		        else {
		        	throw new Exception(status.getReasonPhrase());
		        }
			}
		}
		catch(Exception exception) {
			result = exception;
		}
		return result;
	}
	
	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Only affects the request if set before execution, since the key and form values are built
	 * from this field in doInBackground.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}


	@Override
	protected void onPreExecute() {
		activity.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Exception exception) {
		activity.setBackgroundActivity(false);
		if(exception == null) {
			activity.addResults(this, comments);
		}
		else {
			Log.e(getClass().getName(), exception.getMessage(), exception);
			// Connection and read failures surface as IOException and get the network message;
			// everything else, including bad status codes, gets the generic one.
			if(exception instanceof IOException) {
				activity.showMessage(R.string.error_network);
			}
			else {
				activity.showMessage(R.string.error_unknown);
			}
		}
	}
	
}
