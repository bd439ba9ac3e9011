/*
 * Base activity that the app's screens extend, holding their shared navigation, dialogs, toasts
 * and activity-result handling. Menu selections in onOptionsItemSelected go to show* methods that
 * start other screens, and some of them also clear the static Session back stack and thumbnail
 * queues. Photos come back through onActivityResult: a capture or pick is resolved to a file URI,
 * then goes either to a remix task or to PicConfirm, whose result starts an upload. Several hooks
 * (delete, nextItem, previousItem, dataChanged) do nothing here and are reached only through this
 * class's dialogs and result codes.
 */
package com.galreza.stumblr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.db.HistoryRecord;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.sync.SyncService;
import com.galreza.stumblr.tasks.PrepareRemixTask;
import com.galreza.stumblr.tasks.UploadFileTask;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public abstract class BasicActivity extends FragmentActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; only
     * VIEW_ITEM, PIC_PICKED, CAPTURE_PHOTO and PICK_FILE have branches there.
     */
    public static final int ACTION_REQUEST_FEATHER = 1;
    public static final int ACTION_REQUEST_EDIT_PHOTO = 4;
    /**
     * Custom result codes returned by a viewer started with ACTION_REQUEST_VIEW_ITEM; they are
     * routed to nextItem and previousItem.
     */
    public static final int ACTION_NEXT_ITEM = 2817;
    public static final int ACTION_PREVIOUS_ITEM = 2818;
    public static final int ACTION_REQUEST_VIEW_ITEM = 5;
    public static final int ACTION_REQUEST_CAPTURE_PHOTO = 2562;
    public static final int ACTION_REQUEST_PIC_PICKED = 2563;
    public static final int ACTION_REQUEST_PICK_FILE = 2561;
    /**
     * Stream modes passed through showPreview as the "mode" extra.
     */
    public static final int MODE_SEARCH_STREAM = 0;
    public static final int MODE_USER_STREAM = 1;
    public static final int MODE_FAVORITES_STREAM = 2;
    public static final int MODE_USER_DASHBOARD = 3;
    public static final int MODE_TAG = 5;
    /**
     * Target file for a camera capture; it must be set before the capture is launched, because
     * onActivityResult falls back to it when the result carries no URI.
     */
    protected File tempFile;
    /**
     * Only one delete dialog is kept; askDelete dismisses the previous one before replacing it.
     */
    protected Dialog deleteDialog;
    /**
     * Public lifecycle flag that is false from onCreate and onResume and true after onDestroy, so
     * other code can tell whether this activity has been destroyed.
     */
    public boolean dead = false;


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Any configuration change re-requests landscape orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Shows a yes/no confirmation with the given prompt; only the yes button leads to
     * delete(object). Any failure while building the dialog is logged and no dialog appears.
     */
    public void askDelete(int promptResId, final Object object) {
        try {
            if (deleteDialog != null) {
                deleteDialog.dismiss();
            }

            deleteDialog = new Dialog(this);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete_dialog);
            ((TextView) deleteDialog.findViewById(R.id.text)).setText(promptResId);

            View no = deleteDialog.findViewById(R.id.no);
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            };
            no.setOnClickListener(listener);

            View yes = deleteDialog.findViewById(R.id.yes);
            // The yes listener is attached only to the yes view, so the id check passes on each
            // click and delete receives the object captured from this call.
            listener = new View.OnClickListener() {
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if (v.getId() == R.id.yes) {
                        delete(object);
                    }
                }
            };
            yes.setOnClickListener(listener);

            deleteDialog.show();
        } catch (Exception x) {
            Log.e(getClass().getName(), "delete", x);
        }
    }

    /**
     * Called from askDelete's yes button; since it does nothing here, confirming a delete has no
     * effect unless a subclass overrides it.
     */
    public void delete(Object object) {
        /*
         stub method
        */
    }

    /**
     * Returns the shown dialog so the caller can dismiss it later.
     */
    public Dialog showErrorDialog(Context c, String title, String msg) {
        Dialog dialog = new Dialog(c);
        dialog.setContentView(R.layout.error_dialog);
        dialog.setTitle(title);

        TextView text = (TextView) dialog.findViewById(R.id.errortext);
        text.setText(msg);

        dialog.show();
        return dialog;
    }


    // create a static Toast
    public static void showMessage(Context context, int res, Object... params) {
        // The params fill the format placeholders of string resource res.
        Toast.makeText(context, context.getString(res, params), Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    public void showMessage(int res, Object... params) {
        // Formats the resource with params, then shows it through the String overload below.
        showMessage(getString(res, params));
    }

    public void showMessage(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    public static ProgressDialog showProgressDialog(Context activity, String title, String message) {
        return ProgressDialog.show(activity, title, message, true);
    }

    /**
     * Same as the overload above, with the title and message looked up from string resources.
     */
    public static ProgressDialog showProgressDialog(Context activity, int titleResId, int messageResId) {
        return ProgressDialog.show(activity, activity.getString(titleResId), activity.getString(messageResId), true);
    }

    /**
     * Does nothing when the current layout has no gridview; when it does, its adapter must be an
     * ArrayAdapter or the cast fails.
     */
    public void notifyDataSetChanged() {
        GridView g = (GridView) findViewById(R.id.gridview);
        if (g != null) {
            ((ArrayAdapter) g.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the activity indicator if the layout has one. GONE, not INVISIBLE, means the
     * hidden indicator takes no layout space.
     */
    public void setBackgroundActivity(boolean active) {
        View view = findViewById(R.id.activityIndicator);
        if (view != null) {
            if (active) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showErrorMessage(Context c, int res, Object... params) {
        showErrorMessage(c, c.getString(res, params));
    }

    /**
     * Shows a long toast with a custom error layout, centered vertically. c must be an Activity,
     * because it is cast to look up the toast root view.
     */
    public static void showErrorMessage(Context c, String text) {
        LayoutInflater inflator = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflator.inflate(R.layout.errortoast, (ViewGroup) ((Activity) c).findViewById(R.id.toast_layout_root));

        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setText(text);

        Toast toast = new Toast(c);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        toast.show();
    }

    /**
     * Returns true for the menu ids handled here; any other id falls through to the framework's
     * handling and its result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                showHome();
                break;
            case R.id.tumblr:
                showTumblr();
                break;
            case R.id.browse:
                showGallery();
                break;
            case R.id.cloud:
                showSync();
                break;
            case R.id.settings :
                showOptions();
                break;
            case R.id.history :
                showHistory();
                break;
            case R.id.transfers :
                showTransfers();
                break;
            case R.id.bookmarks :
                showBookmarks();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void showGallery() {
        Intent intent = new Intent(this, Gallery.class);
        startActivity(intent);
    }

    /**
     * When not logged in, the "tumblr.xauth" setting, true by default, chooses the xAuth login
     * screen over the other login screen. NO_HISTORY keeps the login screen off the task's back
     * stack once the user leaves it.
     */
    public void showTumblr() {
        if (Session.loggedIn(this)) {
            Intent intent = new Intent(this, Tumblr.class);
            startActivity(intent);
        } else {
            boolean fallback = Session.getSettings(this).getBoolean("tumblr.xauth", true);
            if (fallback) {
                Intent intent = new Intent(this, XauthLogin.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } else {

                Intent intent = new Intent(this, TumblrLogin.class);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        }
    }

    /**
     * With no device stored in the session, the user is sent to the sync intro first, without
     * keeping it in history; otherwise straight to the Sync screen.
     */
    public void showSync() {
        if (Session.getDevice(this) == null) {
            Intent intent = new Intent(this, SyncIntro.class);
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Sync.class);
            startActivity(intent);
        }
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it. The
     * static back stack and both thumbnail fetch queues are emptied so that no earlier navigation
     * or pending fetches carry over.
     */
    public void showHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Session.backStack.clear();
        Session.thumbnailFetcher.getQueue().clear();
        Session.photoThumbnailFetcher.getQueue().clear();
    }
    
    /**
     * Static twin of showHome for callers that hold only a Context; its steps are the same.
     */
    public static void showHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        Session.backStack.clear();
        Session.thumbnailFetcher.getQueue().clear();
        Session.photoThumbnailFetcher.getQueue().clear();
    }

    public void searchClicked() {
        /*
        stub method
        */
    }

    public void showOptions() {
        Intent intent = new Intent(this, Settings.class);
        // Request code 0 matches no branch in onActivityResult, so the result of Settings is
        // ignored; the same holds for Transfers below.
        startActivityForResult(intent, 0);
    }

    public void showBookmarks() {
        /*
        stub method
        */
    }

    public void showHistory() {
        /*
        stub method
        */
    }

    public void showTransfers() {
        Intent intent = new Intent(this, Transfers.class);
        startActivityForResult(intent, 0);
    }


    /**
     * Opens ViewBlog for selectedBlog, passing the blog as a string made by JTumblr. Any exception
     * is logged and no screen is started.
     */
    public static void showBlog(Activity context, MobileBlog currentBlog, MobileBlog selectedBlog, boolean track, boolean finish) {
        try {
            // currentBlog is pushed only when tracking is on, it is non-null and it is not already
            // on the stack, so the back stack holds no duplicates.
            if (track && currentBlog != null && !Session.backStack.contains(currentBlog)) {
                Session.backStack.push(currentBlog);
            }

            HistoryRecord.track(context, selectedBlog.getLongName(), selectedBlog.getTitle());

            Bitmap b = selectedBlog.getThumbnail();
            // A thumbnail already loaded is put in the shared thumbnail cache under the small
            // avatar URL.
            if (b != null) {
                CacheHelper.THUMBNAILS.put(selectedBlog.getSmallAvatarUrl(), b);
            }

            Intent intent = new Intent(context, ViewBlog.class);
            intent.putExtra("blog", JTumblr.instance.toString(selectedBlog.getBlog()));
            context.startActivity(intent);
        } catch (Exception x) {
            Log.e(context.getClass().getName(), "showblog", x);
        }
    }

    /**
     * Schedules SyncService to run about twice a day, starting now. RTC alarms do not wake the
     * device, and because the PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, calling
     * this again replaces the alarm rather than adding a second one.
     */
    public static void registerSync(Context context) {
        PendingIntent mAlarmSender = PendingIntent.getService(context, 0,
                new Intent(context, SyncService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        long firstTime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC, firstTime,
                AlarmManager.INTERVAL_HALF_DAY, mAlarmSender);
    }

    public void dataChanged(Object data) {
        /*
        stub method
        */
    }

    @Override
    protected void onResume() {
        // Reset before super so the flag is already false while the activity is resumed; each
        // resume is then logged as a page view under the class's simple name.
        dead = false;
        super.onResume();

        AnalyticsUtils.getInstance(this).trackPageView(getClass().getSimpleName());
    }

    protected void nextItem(Intent data) {
        /*
        stub method
        */
    }

    protected void previousItem(Intent data) {
        /*
        stub method
        */
    }

    /**
     * Dispatches on requestCode first and then on resultCode; any other request code, such as the
     * 0 used by showOptions, is ignored. Cancelled results (not RESULT_OK) in the photo branches
     * do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_REQUEST_VIEW_ITEM) {
            if (resultCode == ACTION_NEXT_ITEM) {
                nextItem(data);
            } else if (resultCode == ACTION_PREVIOUS_ITEM) {
                previousItem(data);
            }

        } else if (requestCode == ACTION_REQUEST_PIC_PICKED) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String caption = data.getStringExtra("caption");
                boolean isDraft = data.getBooleanExtra("queue", false);

                UploadFileTask task = new UploadFileTask(this, selectedImage, caption, isDraft);
                task.execute();
            }
        } else if (requestCode == ACTION_REQUEST_CAPTURE_PHOTO) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A camera that wrote to a preset output may return null data or no URI, so
                    // tempFile is the fallback.
                    Uri selectedImage = null;
                    if (data != null) {
                        selectedImage = data.getData();
                    }

                    if (selectedImage == null) {
                        selectedImage = Uri.fromFile(tempFile);
                    }

                    // A non-file URI, such as a content URI, is resolved to a file path through
                    // the MediaStore DATA column. If the cursor is empty or lacks that column, the
                    // URI stays as it was; the cursor is closed on every path.
                    if (!selectedImage.toString().startsWith("file:")) {

                        Cursor c = getContentResolver().query(selectedImage, null, null, null, null);

                        if (c != null && c.getCount() > 0) {
                            try {
                                c.moveToFirst();
                                int idx = c.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                                if (idx != -1) {
                                    selectedImage = Uri.fromFile(new File(c.getString(idx)));
                                }
                            } finally {
                                c.close();
                            }
                        } else if (c != null) {
                            c.close();
                        }
                    }

                    // With "remixphotos" on (the default) the file goes to PrepareRemixTask,
                    // otherwise to PicConfirm, whose result returns through
                    // ACTION_REQUEST_PIC_PICKED. File(URI) accepts only file: URIs, so an
                    // unresolved content URI throws here and ends up in the error toast below.
                    if (Session.getSettings(this).getBoolean("remixphotos", true)) {
                        File uriFile = new File(new URI(selectedImage.toString()));

                        PrepareRemixTask task = new PrepareRemixTask(this, uriFile);
                        task.execute();
                    } else {
                        Intent intent = new Intent(this, PicConfirm.class);
                        intent.setData(selectedImage);
                        startActivityForResult(intent, ACTION_REQUEST_PIC_PICKED);
                    }
                } catch (Exception x) {
                    // Any failure in this branch is logged and shown to the user as an error toast
                    // with the exception message.
                    Log.e(getClass().getSimpleName(), "cap", x);
                    showErrorMessage(this, x.getMessage());
                }
            }
        } else if (requestCode == ACTION_REQUEST_PICK_FILE) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();

                    // Same resolution of content URIs to file URIs as in the capture branch.
                    if (!selectedImage.toString().startsWith("file:")) {
                        Cursor c = getContentResolver().query(selectedImage, null, null, null, null);

                        if (c != null && c.getCount() > 0) {
                            try {
                                c.moveToFirst();
                                int idx = c.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
                                if (idx != -1) {
                                    selectedImage = Uri.fromFile(new File(c.getString(idx)));
                                }
                            } finally {
                                c.close();
                            }
                        } else if (c != null) {
                            c.close();
                        }
                    }

                    Intent intent = new Intent(this, PicConfirm.class);
                    // The optional "post" extra is parsed and re-serialized; if that fails, it is
                    // logged and PicConfirm still opens without it.
                    try {
                        Post post = JTumblr.instance.parseString(data.getStringExtra("post"), Post.class);
                        intent.putExtra("post", JTumblr.instance.toString(post));
                    } catch (Exception x) {
                        Log.e(getClass().getName(), "remixn", x);
                    }

                    // Kept in its own try so that a failure here does not drop the post extra set
                    // above.
                    try {

                        String captionextra = data.getStringExtra("captionextra");
                        if (captionextra != null) {
                            intent.putExtra("captionextra", captionextra);
                        }
                    } catch (Exception x) {
                        Log.e(getClass().getName(), "remixn", x);
                    }

                    intent.setData(selectedImage);
                    startActivityForResult(intent, ACTION_REQUEST_PIC_PICKED);
                } catch (Exception x) {
                    Log.e(getClass().getSimpleName(), "cap", x);
                    showErrorMessage(this, x.getMessage());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the flag is already false by the time subclasses run
        // their own onCreate code.
        dead = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so the flag is true only once destruction has completed.
        dead = true;
    }

    /**
     * Opens ViewPhoto at the tapped position. The selected photo travels as a serialized extra,
     * and the whole page goes into Session.lastModel as copies, each a new MobilePhoto with the
     * original photo and post. Paging and mode values are passed on for the viewer; any failure is
     * only logged.
     */
    public void showPreview(PhotosGridAdapter adapter, int position, int pageNumber, int pageSize, int mode, Bundle args) {
        try {
            MobilePhoto selectedPhoto = adapter.getItem(position);

            MobilePhoto photoClone = new MobilePhoto(selectedPhoto.getPhoto());
            photoClone.setPost(selectedPhoto.getPost());
            Intent intent = new Intent(adapter.getContext(), ViewPhoto.class);
            intent.putExtra("photo", JTumblr.instance.toString(photoClone));
            ArrayList<MobilePhoto> model = new ArrayList<MobilePhoto>();
            for (int i = 0, len = adapter.getCount(); i < len; ++i) {
                MobilePhoto photo = adapter.getItem(i);
                photoClone = new MobilePhoto(photo.getPhoto());
                photoClone.setPost(photo.getPost());
                model.add(photoClone);
            }

            // A hex tag built from the intent's hash code, for example a hash of 255 gives "ff".
            // It is passed as the "guid" extra.
            String guid = Integer.toHexString(intent.hashCode());

            // Static shared state: a later call replaces this model, and position indexes into it
            // because it keeps the adapter's order.
            Session.lastModel = model;

            intent.putExtra("guid", guid);
            intent.putExtra("position", position);
            intent.putExtra("pagenumber", pageNumber);
            intent.putExtra("pagesize", pageSize);
            intent.putExtra("mode", mode);
            intent.putExtra("args", args);
            startActivity(intent);
        } catch (Exception x) {
            Log.e(getClass().getName(), x.getMessage(), x);
        }
    }

}
