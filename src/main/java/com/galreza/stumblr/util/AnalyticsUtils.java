/*
 * Wraps the analytics tracker behind a lazily created shared instance, so callers can record
 * events, screen views, exceptions, and activity starts and stops. Every tracker call sits in a
 * try/catch that logs a warning, so an analytics Exception never reaches the caller. The tracker
 * must be given a context first, which the constructor does when the first getInstance call passes
 * a non-null context.
 */
package com.galreza.stumblr.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;

public class AnalyticsUtils
{
    private static final String TAG = "AnalyticsUtils";
    EasyTracker tracker;

    public static final String CATEGORY_TUMBLR = "Tumblr";
    public static final String CATEGORY_BLOGS = "Blogs";
    public static final String CATEGORY_POSTS = "Posts";
    public static final String CATEGORY_PHOTOS = "Photos";
    public static final String CATEGORY_SYNC = "Sync";
    public static final String CATEGORY_ACCOUNT = "Account";
    public static final String CATEGORY_SEARCH = "Search";

    private static AnalyticsUtils sInstance;

    /**
     * Only the first call's context matters; later calls return the existing instance and ignore
     * their argument.
     */
    public static AnalyticsUtils getInstance(Context context)
    {
        if (sInstance == null)
        {
            sInstance = new AnalyticsUtils(context);
        }

        return sInstance;
    }

    private AnalyticsUtils(Context context)
    {
        // With a null context the session is not started here; startSession can be called later.
        if (context != null)
        {
            Log.d(TAG, "Initializing Analytics");
            startSession(context);
        }
    }


    public void startSession(Context context)
    {
        try
        {
            // Hands the tracker the application context, which outlives any single Activity passed
            // in.
            EasyTracker.getInstance().setContext(context.getApplicationContext());
        }
        catch (Exception e)
        {
            Log.w(TAG, "trackEvent", e);
        }
    }

    public void trackEvent(String category, String action, String label, long value)
    {
        try
        {
            EasyTracker.getTracker().trackEvent(category, action, label, value);
        }
        catch (Exception e)
        {
            Log.w(TAG, "trackEvent", e);
        }
    }

    public void stopSession()
    {
    }

    /**
     * Pairs with stopActivity for the same Activity.
     */
    public void startActivity(Activity activity)
    {
        try
        {
            EasyTracker.getInstance().activityStart(activity);
        }
        catch (Exception e)
        {
            Log.w(TAG, "startActivity", e);
        }
    }

    public void stopActivity(Activity activity)
    {
        try
        {
            EasyTracker.getInstance().activityStop(activity);
        }
        catch (Exception e)
        {
            Log.w(TAG, "stopActivity", e);
        }
    }

    public void trackPageView(String pageId)
    {
        try
        {
            EasyTracker.getTracker().trackView(pageId);
        }
        catch (Exception e)
        {
            Log.w(TAG, "trackPageView", e);
        }
    }

    public void trackException(String name, Throwable t, boolean isFatal) {
        try
        {
            EasyTracker.getTracker().trackException(name, t, isFatal);
        }
        catch (Exception e)
        {
            Log.w(TAG, "trackPageView", e);
        }
    }
}
