/*
 * Validates account details locally, then POSTs them as a form to the server's register or create
 * endpoint. On HTTP 200 it parses the JSON reply into a DeviceRecord and hands it to Session. Each
 * call returns a boolean and leaves the status and message fields set, so callers read getStatus
 * and getMessage afterwards. Network and parse failures are thrown, not recorded in status.
 */
package com.galreza.stumblr.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.galreza.stumblr.R;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.net.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.xml.sax.SAXException;

public class RegistrationHelper {
	protected SharedPreferences						prefs;
	protected Context								context;
	/**
	 * Explains the last failure, either as a string resource for a validation error or as the HTTP
	 * reason phrase; successful calls do not reset it.
	 */
	protected String								message;
	protected StringBuilder							builder;
	/**
	 * Outcome of the last register or create: "ERROR" for rejected input, "OK" on HTTP 200,
	 * otherwise the status code as text, such as "404"; null before any call.
	 */
	protected String								status;

	/**
	 * String.matches needs the whole string to match: 4 to 20 letters, digits, hyphens or
	 * underscores, so "bob" fails and "bob_99" passes.
	 */
	public static final String PATTERNS_USERNAME	= "[a-zA-Z0-9-_]{4,20}";
	public static final String PATTERNS_EMAILADDRESS = "^([a-zA-Z0-9\\-\\.\\_]+)@(([a-zA-Z0-9\\-\\_]+)\\.)+([a-zA-Z0-9\\-\\_]+)$";
	
	public RegistrationHelper(Context context) {
		this.context = context;
		prefs = Session.getSettings(context);
	}

	public boolean register(String username, String password) throws ClientProtocolException, IOException, IllegalStateException, SAXException
	{
		boolean registered = false;
        // Checks run in order and stop at the first failure, so a bad username hides any password
        // problem; no request is sent unless all checks pass.
        if(Strings.isNull(username) || !username.matches(PATTERNS_USERNAME)) {
	        status = "ERROR";
	        message = context.getString(R.string.nullusername);
		} else if(Strings.isNull(password)) {
            status = "ERROR";
            message = context.getString(R.string.nullpassword);
        } else {

			/* Create a new HttpClient and Post Header */
			String uri = DataClass.ROOT_URL + "/register";

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
			pairs.add(new BasicNameValuePair("name", Session.getAndroidId()));
			pairs.add(new BasicNameValuePair("u", username));
			pairs.add(new BasicNameValuePair("p", password));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri);
			httppost.setHeader("User-Agent", Session.getUserAgent());
			httppost.setEntity(entity);
			
			/* Execute HTTP Post Request */
			HttpResponse response = httpclient.execute(httppost);

			StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 counts as success; any other code, including other 2xx codes, goes
			// to the failure branch.
			if(statusLine.getStatusCode() == 200) {
		    	ObjectMapper mapper = new ObjectMapper();
		    	// Fields in the reply that DeviceRecord does not declare are ignored instead of
		    	// making readValue throw.
		    	mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		    	DeviceRecord device = mapper.readValue(response.getEntity().getContent(), DeviceRecord.class);
		    	// The username comes from the argument, not the reply, and is set before the
		    	// record goes to Session.save.
		    	device.setUsername(username);
		    	Session.save(context, mapper, device);
				status = "OK";
				registered = true;
			}
			else {
		        status = String.valueOf(statusLine.getStatusCode());
		        message = statusLine.getReasonPhrase();
		        Log.d("register failed", statusLine.toString());
			}
        }

        return registered;
	}

	public String getMessage(HttpResponse response) {
		// Reads a server-supplied explanation from the Stumblr.message header and falls back to
		// fixed text when that header is absent.
		Header header = response.getFirstHeader("Stumblr.message");
		if(header == null) {
			return "Unable to process request.";
		} else {
			return header.getValue();
		}
	}
	
	public boolean create(String username, String password, String emailAddress) throws ClientProtocolException, IOException, IllegalStateException, SAXException
	{
		boolean registered = false;

        // Uses the same checks as register, with the email tested last, so it is only checked once
        // username and password pass.
        if(Strings.isNull(username) || !username.matches(PATTERNS_USERNAME)) {
	        status = "ERROR";
	        message = context.getString(R.string.nullusername);
		} else if(Strings.isNull(password)) {
            status = "ERROR";
            message = context.getString(R.string.nullpassword);
        } else if(Strings.isNull(emailAddress) || !emailAddress.matches(PATTERNS_EMAILADDRESS)) {
            status = "ERROR";
            message = context.getString(R.string.nullemail);
        } else {

			/* Create a new HttpClient and Post Header */
			String uri = DataClass.ROOT_URL + "/create";

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
			pairs.add(new BasicNameValuePair("name", Session.getAndroidId()));
			pairs.add(new BasicNameValuePair("u", username));
			pairs.add(new BasicNameValuePair("p", password));
			// The form matches register's apart from this extra e field and the /create path.
			pairs.add(new BasicNameValuePair("e", emailAddress));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri);
			httppost.setHeader("User-Agent", Session.getUserAgent());
			httppost.setEntity(entity);
			
			/* Execute HTTP Post Request */
			HttpResponse response = httpclient.execute(httppost);

			StatusLine statusLine = response.getStatusLine();
			if(statusLine.getStatusCode() == 200) {
		    	ObjectMapper mapper = new ObjectMapper();
		    	mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		    	DeviceRecord device = mapper.readValue(response.getEntity().getContent(), DeviceRecord.class);
		    	device.setUsername(username);
		    	Session.save(context, mapper, device);
				status = "OK";
				registered = true;
			}
			else {
		        status = String.valueOf(statusLine.getStatusCode());
		        message = statusLine.getReasonPhrase();
		        Log.d("register failed", statusLine.toString());
			}
        }

        return registered;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
