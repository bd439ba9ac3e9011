/*
 * Sends a search query to a relay server and parses its JSON reply into a SearchResponse. execute
 * serializes the query to JSON and encrypts it with a key derived from a fixed string's hash code.
 * It adds a second field holding the current time encrypted under the query term, then posts both
 * as a UTF-8 form. A non-200 status or any other failure is logged, and execute returns null, so
 * callers must check for null.
 */
package com.galroto.search;

import android.util.Log;

import com.lorverio.android.util.StringEncryptor;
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
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class YahooSearch {

    public static final String YAHOO_SERVER = "http://yboss.yahooapis.com/ysearch/";
    private ObjectMapper mapper = new ObjectMapper();

    public YahooSearch() {
        // Lets this mapper skip JSON fields that have no matching property instead of failing.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public SearchResponse execute(Query query) {
        SearchResponse result = null;

        try {

            StringEncryptor se = new StringEncryptor();

            // This local mapper from Session shadows the field, so both the request body and the
            // reply use Session's configuration.
            ObjectMapper mapper = Session.getObjectMapper();
            // the query is sent encrypted to the relay server
            String PASSWORD = Integer.toHexString("ENCRYPTION_PASSPHRASE".hashCode());
            String objectString = se.encryptToString(PASSWORD, mapper.writeValueAsString(query).getBytes());
            String url = "http://app-home.example/r/APP_ID/search";

            List<NameValuePair> params = new ArrayList<NameValuePair>(3);
            params.add(new BasicNameValuePair("object", objectString));

            // The millisecond timestamp is encrypted with the query term as the key, not with the
            // shared password.
            long ts = System.currentTimeMillis();
            params.add(new BasicNameValuePair("n", se.encryptToString(query.getTerm(), String.valueOf(ts).getBytes())));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");

            // A new client is built for every call, so connections are not reused between
            // searches.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entity);

            HttpResponse response = httpclient.execute(httppost);

            StatusLine status = response.getStatusLine();

            // A non-200 status is logged and turned into an exception so it takes the same catch
            // path, leaving result null.
            if (status.getStatusCode() != 200) {
                Log.d(query.getService() + ": " + query.getTerm() + ": failed ", response.getStatusLine().toString());
                throw new java.lang.Exception(response.getStatusLine().getReasonPhrase());
            }

            result = mapper.readValue(response.getEntity().getContent(), SearchResponse.class);

        } catch (Exception e) {
            Log.e(getClass().getName(), "execute", e);
        }

        // Null if any step failed, otherwise the parsed reply.
        return result;
    }
}
