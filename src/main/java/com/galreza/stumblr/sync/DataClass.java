/*
 * Synchronizes one kind of local record with a remote server using form-encoded HTTP POSTs. sync()
 * first pushes local changes (sendUpdates) and then pulls server changes (getUpdates), and both
 * phases write their counts and failures into the shared syncLog. The stored last-sync timestamp
 * advances only when the log still reads STATUS_OK at the end. Pushing sends each changed DAO row
 * to sendDelete, sendAdd or sendUpdate, depending on its sync state and whether it already has a
 * server guid; pulling decodes a JSON array of records and applies each one through handleUpdates.
 * Subclasses supply newRecord(), which serves both as the reusable cursor row and as the source of
 * the concrete class for JSON decoding.
 */
package com.galreza.stumblr.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.galreza.stumblr.R;
import com.galreza.stumblr.db.DeviceRecord;
import com.galreza.stumblr.db.Record;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.db.SyncLogRecord;
import com.galreza.stumblr.net.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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
import org.codehaus.jackson.map.type.TypeFactory;
import org.xml.sax.SAXException;

public abstract class DataClass<T extends Record> {
	public static final String ROOT_URL					= "https://sync.example/r/YOUR_APP_KEY/";

	protected String								name;
	protected String								displayName;
	protected String								baseURL;
	protected Context								context;
	protected SharedPreferences						settings;
	/**
	 * Shared by every request for serializing records and by fetchServerUpdates for decoding the
	 * server's JSON array.
	 */
	private ObjectMapper							mapper;

	private SimpleDAO<T>							dao;
	protected SyncLogRecord 						syncLog;
	/**
	 * Set to true for the duration of sync() and cleared in its finally block.
	 */
	protected boolean 								processing;
	protected String 								tsKey;
	protected boolean 								debug = false;
	/**
	 * When true, handleUpdates matches incoming records through dao.getDupe instead of by guid.
	 */
	protected boolean 								noDupes = false;
	private DeviceRecord							device;
	protected String 								lastStatusCode;
	protected String 								lastStatusMessage;

	public DataClass(String name, String displayName, Context context, SimpleDAO<T> dao, SharedPreferences settings) {
		this.name = name;
		this.displayName = displayName;
		this.context = context;
		this.settings = settings;
		// With name "Likes" this key is "sync.dataclass.Likes.lastsync"; the ".start" and ".end"
		// suffixes of the same key store attempt times.
		this.tsKey = "sync.dataclass." + name + ".lastsync";
		// The push endpoints append "-add", "-update" or "-delete" to this; fetchServerUpdates
		// posts to it unchanged.
		this.baseURL = ROOT_URL + name;
		mapper = new ObjectMapper();
		// Lets the server send fields the record class lacks without failing the whole fetch.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		this.dao = dao;

		// Looked up once; its id and password go out as "did" and "dpk" on every request.
		this.device = Session.getDevice(context);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public abstract T newRecord();

	public SyncLogRecord sync() {
		// Locks on the name String object, so overlapping sync() calls on this instance run one at
		// a time.
		synchronized(name) {
			processing = true;
			syncLog = new SyncLogRecord();
			syncLog.setCreated(System.currentTimeMillis());
			syncLog.setModified(System.currentTimeMillis());

			// The push and pull phases read this same stored value themselves through
			// getLastSyncTimestamp.
			long modAfter = settings.getLong(tsKey, 0);
			// Taken before any request is made; this is the value saved as the new last-sync time
			// when the run succeeds.
			long lastSync = System.currentTimeMillis();
			SharedPreferences.Editor editor = settings.edit();
	
			try {
				editor.putLong(tsKey + ".start", lastSync);
				sendUpdates(modAfter);
				getUpdates(modAfter);
				// Both phases catch their own exceptions and only mark syncLog as failed, so this
				// status check is what keeps a partial run from advancing the timestamp.
				if(syncLog.getStatus() == SyncLogRecord.STATUS_OK) {
					editor.putLong(tsKey, lastSync);
				}
				editor.commit();
			}
			catch(Exception e) {
				Log.e(name, "sync err", e);
				syncLog.setStatus(SyncLogRecord.STATUS_FAILED);
				syncLog.setDescription(context.getString(R.string.syncerror, e.getMessage()));
			}
			finally {
				processing = false;

				// Runs even after a failure, so ".end" is always rewritten and committed.
				editor.putLong(tsKey + ".end", lastSync);
				editor.commit();
			}
			
			return syncLog;
		}
	}

	public long getLastSyncTimestamp() {
		return settings.getLong(tsKey, 0);
	}

	public long getLastSyncAttempt() {
		return settings.getLong(tsKey + ".start", 0);
	}

	/**
	 * Posts the record's JSON and local id to the "-add" endpoint. On HTTP 200 the trimmed
	 * response body becomes the record's guid; the caller must persist that guid. On any other
	 * status it returns false and leaves the record unchanged, and network errors propagate to the
	 * caller.
	 */
	public boolean sendAdd(T record) throws ClientProtocolException, IOException, IllegalStateException
	{
		String uri = baseURL + "-add";

		List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
		pairs.add(new BasicNameValuePair("did", String.valueOf(device.getId())));
		pairs.add(new BasicNameValuePair("dpk", device.getPassword()));
		pairs.add(new BasicNameValuePair("luid", String.valueOf(record.getLuid())));
		pairs.add(new BasicNameValuePair("object", mapper.writeValueAsString(record)));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);

		StatusLine statusLine = response.getStatusLine();
		boolean sent = false;
		if(statusLine.getStatusCode() == 200) {
			HttpEntity rentity = response.getEntity();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			rentity.writeTo(baos);
			// Decoded with the platform default charset.
			String guid = (new String(baos.toByteArray())).trim();
			record.setGuid(guid);
			sent = true;
		}
		else {
			Log.d(name + ": " + record.getLuid() + ": add failed ", response.getStatusLine().toString());
		}
		
		return sent;
	}

	/**
	 * Posts the record's JSON under its guid to "-update" and returns true only on HTTP 200; it
	 * changes nothing locally.
	 */
	public boolean sendUpdate(T record) throws ClientProtocolException, IOException, IllegalStateException
	{
		String uri = baseURL + "-update";

		List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
		pairs.add(new BasicNameValuePair("did", String.valueOf(device.getId())));
		pairs.add(new BasicNameValuePair("dpk", device.getPassword()));
		pairs.add(new BasicNameValuePair("id", record.getGuid()));
		pairs.add(new BasicNameValuePair("object", mapper.writeValueAsString(record)));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);

		StatusLine statusLine = response.getStatusLine();
		boolean sent = false;
		if(statusLine.getStatusCode() == 200) {
			sent = true;
		}
		else {
			Log.d("update failed", response.getStatusLine().toString());
		}
		
		return sent;
	}

	/**
	 * A record with no guid was never uploaded, so nothing is sent and true is returned, which
	 * lets sendUpdates still delete the local row.
	 */
	public boolean sendDelete(T record) throws ClientProtocolException, IOException, IllegalStateException
	{
		if(record.getGuid() != null) {
			String uri = baseURL + "-delete";

			List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
			pairs.add(new BasicNameValuePair("did", String.valueOf(device.getId())));
			pairs.add(new BasicNameValuePair("dpk", device.getPassword()));
			pairs.add(new BasicNameValuePair("id", record.getGuid()));
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
	
			StatusLine statusLine = response.getStatusLine();
			boolean sent = false;
			if(statusLine.getStatusCode() == 200) {
				sent = true;
			}
			else {
				Log.d("delete failed", response.getStatusLine().toString());
			}
			
			return sent;
		}
		return true;
	}

	/**
	 * Appends did, dpk and moda to the caller's list, mutating it, then posts that list. On HTTP
	 * 200 the body is parsed as a JSON array into the subclass's record type; any other status
	 * returns null.
	 */
	public ArrayList<T> fetchServerUpdates(List<NameValuePair> params) throws ClientProtocolException, IOException, IllegalStateException, SAXException
	{
		String uri = baseURL;
		params.add(new BasicNameValuePair("did", String.valueOf(device.getId())));
		params.add(new BasicNameValuePair("dpk", device.getPassword()));
		params.add(new BasicNameValuePair("moda", String.valueOf(this.getLastSyncTimestamp())));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);

		StatusLine statusLine = response.getStatusLine();
		if(statusLine.getStatusCode() == 200) {
			InputStream is;
			// In debug mode the whole body is buffered so it can be logged and then parsed from
			// the same bytes.
			if(this.debug) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				response.getEntity().writeTo(baos);
				Log.d(this.name, new String(baos.toByteArray()));
				is = new ByteArrayInputStream(baos.toByteArray());
			}
			else {
				is = response.getEntity().getContent();
			}

	
				TypeFactory typeFactory = mapper.getTypeFactory();
		    	// A throwaway instance supplies the runtime class, since T itself is not available
		    	// at run time.
		    	Class<T> clazz = (Class<T>)newRecord().getClass();
				return mapper.readValue(is, typeFactory.constructCollectionType(ArrayList.class, clazz));
		} else {
			Log.d("fetch updates failed", response.getStatusLine().toString());
			return null;
		}
	}

	/**
	 * Requires syncLog to be set already, as sync() does. Any exception marks the log failed,
	 * while a null result from a non-200 reply is simply treated as nothing to apply.
	 */
	public void getUpdates(long modAfter) {
		synchronized(this) {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>(3);

				ArrayList<T> updates = fetchServerUpdates(params);
				if(updates != null) {
					handleUpdates(updates);
				}
			}
			catch(Exception e) {
				Log.e(this.getClass().getName(), "getUpdates", e);
				syncLog.setStatus(SyncLogRecord.STATUS_FAILED);
				syncLog.setDescription(context.getString(R.string.syncerror, e.getMessage()));
			}
		}
	}

	/**
	 * Applies each server record on its own: a deleted record removes the matching local row, a
	 * record with no match is added, and a matched one overwrites that row. A failure on one
	 * record is logged and skipped, and it changes neither the counts nor the log status.
	 */
	protected void handleUpdates(ArrayList<T> updates) {
		for(T update : updates) {
			try {
				T dupe = dao.get(update.getGuid());
				// sync state 2 marks a deleted record
				if(update.getSyncState() == Record.DELETED) {
					if(dupe != null) {
						dao.delete(dupe.getLuid(), true);
						syncLog.inDeletes++;
					}
				}
				else {
					if(noDupes) {
						// This replaces the guid match found above, so with noDupes the guid
						// result is not used for adds or updates.
						dupe = dao.getDupe(update);
					}
					if(dupe == null) {
						dao.add(update);
						syncLog.inAdds++;
					}
					else {
						// Carrying over the local id makes dao.update overwrite the existing row
						// instead of creating a second one.
						update.setLuid(dupe.getLuid());
						dao.update(update);
						syncLog.inUpdates++;
					}
				}
			} catch (Exception e) {
				Log.e("dataclass", "handleupdate", e);
			}
		}
	}

	/**
	 * Walks rows changed since the stored last-sync time. If one record fails, the log is marked
	 * failed but the loop goes on; errors from the query itself are only logged.
	 */
	public void sendUpdates(long modAfter) {
		synchronized(dao) {
			try {
				Cursor cursor = dao.findChanges(this.getLastSyncTimestamp());
				if(cursor != null) {
					try {
						cursor.moveToFirst();
						// One instance is refilled by load() for every row.
						T record = newRecord();
						while (!cursor.isAfterLast()) {
							record.load(cursor);
							try {
								if(record.getSyncState() == Record.DELETED) {
									if(sendDelete(record)) {
										dao.delete(record.getLuid(), true);
										syncLog.outDeletes++;
									}
								}
								else {
									if(record.getGuid() == null) {
										if(sendAdd(record)) {
											// Saves the guid assigned by sendAdd, so the next run
											// sends this record through sendUpdate.
											dao.update(record);
											syncLog.outAdds++;
										}
									}
									else {
										if(sendUpdate(record)) {
											syncLog.outUpdates++;
										}
									}
								}
							}
							catch(Exception e) {
								Log.e(this.getClass().getName(), "sendUpdates", e);
								syncLog.setStatus(SyncLogRecord.STATUS_FAILED);
								syncLog.setDescription(context.getString(R.string.syncerror, e.getMessage()));
							}
							// Sits outside the per-record catch, so a failing row does not stop
							// the walk.
							cursor.moveToNext();
						}
					} finally {
						cursor.close();
					}
				}
			}
			catch(Exception e) {
				Log.e(this.getClass().getName(), "sendUpdates", e);
			}
		}
	}
}
