/*
 * Fetches one page of seed file records as JSON from a remote service, keeps each page in
 * CacheHelper.NETWORK, and hands the list to the Seeds activity. onPreExecute and onPostExecute
 * turn the activity's background indicator on and off around the work. Failures are returned from
 * doInBackground and shown as a network or generic message.
 */
package com.galreza.stumblr.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.cache.CacheHelper;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.Seeds;
import com.galreza.stumblr.db.FileRecord;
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
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class SeedsTask extends AsyncTask<Void, Void, Exception> {

	private Seeds activity;
	private List<FileRecord> files;
	private int pageNumber;
	private int pageSize;

	public SeedsTask(Seeds activity, int pageNumber, int pageSize) {
		this.activity = activity;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	@Override
	protected Exception doInBackground(Void... arg0) {

		try {
			// With pageSize 20 and pageNumber 3 the key is "seeds.20.3". A cache hit skips the
			// request entirely.
			String key = "seeds." + pageSize + "." + pageNumber;
			files = (List<FileRecord>) CacheHelper.NETWORK.get(key);
			if (files == null) {
				SharedPreferences settings = Session.getSettings(activity);
				// isadult is the inverse of the cloud filter setting, so the default (filter on)
				// sends false.
				boolean adult = !settings.getBoolean("search.cloudfilter", true);
				String url = "http://seeds.example/r/YOUR_APP_KEY//seeds";
				List<NameValuePair> params = new ArrayList<NameValuePair>(3);
				params.add(new BasicNameValuePair("ps", String
						.valueOf(pageSize)));
				params.add(new BasicNameValuePair("pn", String
						.valueOf(pageNumber)));
				params.add(new BasicNameValuePair("isadult", String.valueOf(adult)));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
	
				StatusLine status = response.getStatusLine();
				if (status.getStatusCode() == 200) {
					InputStream is = response.getEntity().getContent();
					ObjectMapper mapper = new ObjectMapper();
					// Unknown JSON properties are ignored, so extra server fields do not fail the
					// parse.
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					TypeFactory typeFactory = mapper.getTypeFactory();
					files = mapper.readValue(is, 
							typeFactory.constructCollectionType(ArrayList.class, FileRecord.class));
				} else {
					// A non-200 status becomes an exception carrying the reason phrase. It skips
					// the cache put and is reported as an unknown error.
					throw new Exception(status.getReasonPhrase());
				}
				// Reached only after a 200 response parsed successfully.
				CacheHelper.NETWORK.put(key, files);
			}
			return null;
		} catch (Exception e) {
			return e;
		}

	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		// doInBackground reads this field when building the cache key and the "pn" parameter.
		this.pageNumber = pageNumber;
	}
	
	@Override
	protected void onPreExecute() {
		activity.setBackgroundActivity(true);
	}

	@Override
	protected void onPostExecute(Exception e) {
		activity.setBackgroundActivity(false);
		if(e==null)
		{
			// Passes the task itself along with the list, so the activity can read the page number
			// it belongs to.
			activity.addResults(this, files);
		}
		else
		{
			Log.e(getClass().getName(), e.getMessage(), e);
			if (e instanceof IOException)
				BasicActivity.showMessage(activity, R.string.error_network);
			else
				BasicActivity.showMessage(activity, R.string.error_unknown);
		}
	}

}
