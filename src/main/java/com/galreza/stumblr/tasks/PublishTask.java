/*
 * Publishes the user's bookmarks to a server, along with a title, an optional description and an
 * adult flag. The request is authenticated with the stored device id and password. doInBackground
 * reads every BookmarkRecord from the DAO, serializes the list to JSON with Jackson and posts it
 * as a URL-encoded form. Only HTTP 200 counts as success. onPostExecute dismisses the progress
 * dialog opened in onPreExecute. It then reports success and closes the Publish activity, or shows
 * a network error for any failure.
 */
package com.galreza.stumblr.tasks;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.Publish;
import com.galreza.stumblr.R;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.Session;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class PublishTask extends AsyncTask<Void, Void, Exception>
{
	private Publish activity;
	private String title, description;
	private boolean isAdult;
	private Dialog dialog;
	public PublishTask (Publish activity, String title, String description, boolean isAdult)
	{
		this.activity = activity;
		this.title = title;
		this.description = description;
		this.isAdult = isAdult;
	}
	
	protected Exception doInBackground (Void... params)
    {
		Exception rv = null;
		try
		{
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(this.activity);
			List<BookmarkRecord> records = dao.records();
			// The device record supplies the id and password sent as "did" and "dpk".
			DeviceRecord device = Session.getDevice(activity);
			String url = "https://gallery.example/r/YOUR_APP_ID//publish";
			List<NameValuePair> params2 = new ArrayList<NameValuePair>(3);
			// The form carries did and dpk, then title, description when present, isadult as
			// "true" or "false", and object holding the bookmarks as a JSON array.
			params2.add(new BasicNameValuePair("did", String.valueOf(device.getId())));
			params2.add(new BasicNameValuePair("dpk", device.getPassword()));
			params2.add(new BasicNameValuePair("title", this.title));
			// The description field is left out entirely when Strings.isNull reports it as null.
			if (!Strings.isNull(description))
			{
				params2.add(new BasicNameValuePair("description", description));
			}
			params2.add(new BasicNameValuePair("isadult", String.valueOf(this.isAdult)));
			params2.add(new BasicNameValuePair("object", mapper.writeValueAsString(records)));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(entity);			
			HttpResponse response = httpclient.execute(httppost);
			StatusLine status = response.getStatusLine();
			// Any other status, including other 2xx codes, is turned into an exception carrying
			// the status line so it takes the failure path.
			if (status.getStatusCode() == 200)
			{
				HttpEntity responseEntity = response.getEntity();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				responseEntity.writeTo(baos);
				// The trimmed response body is decoded with the platform default charset and used
				// only for logging.
				String guid = new String (baos.toByteArray()).trim(); 
				Log.d("publish", guid);
			}                    
			else
			{
				Log.d("publish", response.getStatusLine().toString());
				throw new Exception (response.getStatusLine().toString());
			}
		}
		catch (Exception ex)
		{
			// Every failure, whether JSON, database or HTTP, ends here and is later shown as the
			// same network error.
			rv = ex;
			Log.e(this.getClass().getName(), "publish", rv);
		}
		return rv;
    }
	protected void onPreExecute ()
    {
        this.dialog = BasicActivity.showProgressDialog(activity, "", activity.getString(R.string.pleasewait));
    }
    protected void onPostExecute (Exception exception)
    {
        try
        {
            // Wrapped so that a failure while dismissing the dialog does not stop the result from
            // being reported.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
        }
    	if (exception == null)
    	{
    		this.activity.showMessage(R.string.published);
    		// The activity closes only after a successful publish; on error the user stays on the
    		// form.
    		this.activity.finish();
    	}
    	else
    	{
    		BasicActivity.showErrorMessage(this.activity, R.string.error_network);
    	}    	
    }
}
