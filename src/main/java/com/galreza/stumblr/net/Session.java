/*
 * Holds process-wide app state in static fields. The logged-in User and the linked DeviceRecord
 * are each stored as JSON in the app's files directory and loaded lazily through one shared
 * Jackson ObjectMapper. The same static fields also hold SharedPreferences access, two thumbnail
 * executors, the transfer list adapter and strings built from device properties. Each lazy getter
 * caches its first non-null result. logout and unlink clear that cache and delete the file, so the
 * next read reloads from disk or returns null; shutdown stops both executors.
 */
package com.galreza.stumblr.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.R;
import com.galreza.stumblr.TransferListAdapter;
import com.galreza.stumblr.db.DeviceRecord;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public final class Session {
  public static final String SETTINGS_NAME = "settings";
  public static final String SETTINGS_BOOKMARKS_NAME = "bookmarks";
  private static User user;
  private static DeviceRecord device;
  private static ObjectMapper mapper;

  private static TransferListAdapter transferListAdapter;

  public static final Stack<MobileBlog> backStack = new Stack<MobileBlog>();
  /**
   * With a core size of one and an unbounded LinkedBlockingQueue, each pool runs a single worker;
   * the maximum of two is never reached, and further tasks wait in queue order.
   */
  public static final ThreadPoolExecutor thumbnailFetcher = new ThreadPoolExecutor(1, 2, 300, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  public static final ThreadPoolExecutor photoThumbnailFetcher = new ThreadPoolExecutor(1, 2, 180, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  public static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
  public static ArrayList<MobilePhoto> lastModel;
  public static boolean showAds = false;
  public static boolean hasCamera = false;
  public static long bytesInStart = 0;
  public static String introTitle;
  public static boolean showDashboard;
  public static int versionCode;
  public static boolean showIntro = false;

  public static final File uploadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stumblr Uploads");

  public static final File externalDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Stumblr");

    public static TransferListAdapter getTransferListAdapter(Context ctx) {
        if(transferListAdapter == null) {
            // The application context keeps the single adapter from holding on to whichever
            // activity first asked for it; it starts with an empty list.
            transferListAdapter = new TransferListAdapter(ctx.getApplicationContext(), R.layout.downloadrow, new ArrayList<>());
        }
        return transferListAdapter;
    }


    public static SharedPreferences getBookmarks(Context ctx) {
        return ctx.getSharedPreferences(Session.SETTINGS_BOOKMARKS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean logout(Context ctx) {
      File f = getUserFile(ctx);
      user = null;
      // The in-memory user is dropped even when the delete fails; the result is false if the file
      // did not exist or could not be removed.
      return f.delete();
    }

    public static boolean loggedIn(Context ctx) {
      User u = getUser(ctx);
      // Counts as logged in only when a stored user has both a token and a secret; a missing or
      // unreadable user file gives false.
      return !(u == null || Strings.isNull(u.getToken()) || Strings.isNull(u.getSecret()));
    }

    public static void introShown(Context ctx) {
      final SharedPreferences.Editor editor = getSettings(ctx).edit();
      // Records the current versionCode, so that field must be set before this is called; commit
      // writes synchronously.
      editor.putInt("introshown", versionCode);
      editor.commit();
    }

    public static boolean unlink(Context ctx) {
      File f = getDeviceFile(ctx);
      device = null;
      return f.delete();
    }

    public static boolean accountLinked(Context ctx) {
      return getDevice(ctx) != null;
    }

    public static SharedPreferences getSettings(Context ctx) {
        return ctx.getSharedPreferences(Session.SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    public static void setPref(Context ctx, String name, String value) {
      final SharedPreferences prefs = Session.getSettings(ctx);
      final SharedPreferences.Editor editor = prefs.edit();
      editor.putString(name, value);
      editor.commit();
    }

    public static String getUserAgent() {
      // Built once from Build fields and reused; on any failure a short fixed agent is used
      // instead.
      if(userAgent == null) {
        try {
          userAgent = "Mozilla (mobileapp.example; " + Build.PRODUCT + "; " + Build.BRAND + "; " + Build.VERSION.RELEASE + "; )";
        } catch(Exception e) {
          Log.v("Session.init", e.getMessage());
          userAgent = "Mozilla (STU)";
        }
      }
      return userAgent;
    }

    public static String getAndroidId() {
      if(androidId == null) {
        try {
            // The result is brand, product and release joined by single spaces, built once and
            // cached.
            StringBuilder sb = new StringBuilder(Build.BRAND);
            sb.append(" ").append(Build.PRODUCT).append(" ");
            sb.append(Build.VERSION.RELEASE);
          androidId = sb.toString();
        } catch(Exception e) {
          Log.v("Session.init", e.getMessage());
          androidId = "Stumblr Mobile";
        }
      }
      return androidId;
    }

    public static File getUserFile(Context ctx) {
      return new File(ctx.getFilesDir(), USERFILE);
    }

    public static void save(Context ctx, User s) throws JsonGenerationException, JsonMappingException, IOException {
      File f = getUserFile(ctx);
      // Writes the file but leaves the cached user untouched, so getUser keeps returning the
      // earlier in-memory value unless logout has cleared it.
      getObjectMapper().writeValue(f, s);
    }

    public static File getDeviceFile(Context ctx) {
      return new File(ctx.getFilesDir(), DEVICEFILE);
    }

    public static void save(Context ctx, ObjectMapper mapper, DeviceRecord record) throws JsonGenerationException, JsonMappingException, IOException {
      File f = getDeviceFile(ctx);
      // Uses the caller's mapper instead of getObjectMapper and, likewise, does not replace the
      // cached device.
      mapper.writeValue(f, record);
    }

    public static ObjectMapper getObjectMapper() {
    if(Session.mapper == null) {
      Session.mapper = new ObjectMapper();
      // Unknown JSON properties are ignored, so files that carry extra fields still load into User
      // and DeviceRecord.
      Session.mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    return Session.mapper;
    }

    public static DeviceRecord getDevice(Context ctx) {
      // A missing file or a read error leaves device null, so the next call tries again; errors
      // are logged, not thrown.
      if(device == null) {
        try {
          File f = getDeviceFile(ctx);
          if(f.exists()) {
            ObjectMapper mapper = getObjectMapper();
            device = mapper.readValue(f, DeviceRecord.class);

          }
        } catch(Exception e) {
          Log.e("session", "getDevice", e);
        }
      }
      return device;
    }

    public static User getUser(Context ctx) {
    // Same lazy pattern as getDevice: null until a readable user file exists, retried on every
    // call while null.
    if(user == null) {
      try {
        File f = getUserFile(ctx);
        if(f.exists()) {
          ObjectMapper mapper = getObjectMapper();
          user = mapper.readValue(f, User.class);
        }
      } catch(Exception e) {
        Log.e("session", "getUser", e);
      }
    }
    return user;
    }

    public static void shutdown() {
      // shutdownNow interrupts running fetches and drops queued ones; the executors are final, so
      // tasks submitted after this are rejected for the rest of the process.
      thumbnailFetcher.shutdownNow();
        photoThumbnailFetcher.shutdownNow();
    }

    private static String userAgent;
    private static final String USERFILE = "user.info";
    private static final String DEVICEFILE = "device.info";
    private static String androidId;
}
