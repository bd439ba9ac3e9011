/*
 * Shows one photo passed in as JSON under the "photo" argument, with an overlay for its title and
 * author and buttons to download, share or repost it. onCreate parses the photo and its page
 * position, and onCreateView wires the views and their listeners. onStart derives a cache file
 * from the image URL and starts FragmentPreviewImageTask, which loads the bitmap from the memory
 * cache, that file or the network, then displays it. sendTo and reblog share that cache file: they
 * use the local copy when it exists and fall back to the image URL otherwise. onDestroy detaches
 * the bitmap from the view and recycles it.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorverio.android.cache.CacheHelper;
import com.lorverio.android.util.AstrientBitmapDrawable;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.Photo;
import com.galroto.px.Photo500;
import com.galroto.px.Service500;
import com.galroto.px.User;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.tasks.ShareTask;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Photo500PreviewFragment extends BasicFragment implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Parsed in onCreate; stays null if parsing fails.
     */
    private Photo500 current;
    private View mContentView;
    private int position;
    /**
     * Set in onStart and also handed to the loader task, which writes the downloaded image there
     * or deletes it when the data cannot be decoded.
     */
    private File cacheFile;
    private ImageView preview;
    private FragmentPreviewImageTask currentTask;
    private View infoView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        String json = args.getString("photo");

        try {
            // On failure the error is logged and shown, and current is left unset.
            current = Service500.instance.parseString(json, Photo500.class);
        } catch (Exception e) {
            Log.e(getClass().getName(), "viewm", e);
            showMessage(e.getMessage());
        }
        // Read whether or not parsing succeeded; Bundle.getInt gives 0 when the key is absent.
        this.position = args.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        mContentView = inflater.inflate(R.layout.brilliance_previewfragment, null);
        // Stores the page position on the root view under R.id.handle so code holding only the
        // view can read it back.
        mContentView.setTag(R.id.handle, position);

        preview = (ImageView)mContentView.findViewById(R.id.preview);
        preview.setOnLongClickListener(this);
        preview.setOnClickListener(this);

        infoView = mContentView.findViewById(R.id.info);
        infoView.setOnClickListener(this);

        TextView textView = (TextView)infoView.findViewById(R.id.name);
        textView.setText(current.getName());

        User user = current.getUser();

        // The description text is filled only when the photo has a user; otherwise it keeps
        // whatever the layout sets.
        if(user != null) {
            TextView descriptionView = (TextView)infoView.findViewById(R.id.description);
            descriptionView.setText(current.getUser().getFullname());
        }

        mContentView.findViewById(R.id.download).setOnClickListener(this);
        mContentView.findViewById(R.id.sendto).setOnClickListener(this);

        // The reblog button only gets a listener for a logged-in session, so the reblog case in
        // onClick is reachable only then.
        if(Session.loggedIn(getActivity())) {
            mContentView.findViewById(R.id.reblog).setOnClickListener(this);
            mContentView.findViewById(R.id.authrequired).setVisibility(View.VISIBLE);
        }

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        File cacheDir = getActivity().getCacheDir();
        // The same image URL always gives the same "p_"-prefixed name, so a file downloaded on an
        // earlier start is found again and reused.
        String fileName = "p_" + Strings.getFileName(current.getImage_url(), true, null);
        cacheFile = new File(cacheDir, fileName);

        // A new task starts on every onStart; the task keeps its own references to the view, photo
        // and file.
        currentTask = new FragmentPreviewImageTask(this, preview, current, cacheFile);
        currentTask.execute((Void)null);
    }

    @Override
    public void onClick(View v) {
        // A tap on the overlay hides it, a tap on the image toggles it, and any button runs its
        // action and then hides it.
        if (v == infoView) {
            infoView.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.preview) {
            if (infoView.getVisibility() == View.INVISIBLE) {
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.INVISIBLE);
            }
        } else {
            switch (v.getId()) {
                case R.id.download: {
                    download();
                    break;
                }
                case R.id.sendto: {
                    sendTo();
                    break;
                }
                case R.id.reblog: {
                    reblog();
                    break;
                }
            }

            infoView.setVisibility(View.INVISIBLE);
        }
    }

    public void sendTo() {
        try {
            // With a downloaded file the image itself is shared through ShareTask; otherwise only
            // the image URL is sent as plain text through a chooser. Errors are only logged.
            if(cacheFile != null && cacheFile.exists()) {
                ShareTask task = new ShareTask(getActivity(), cacheFile);
                task.execute();
            } else {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, current.getImage_url());
                startActivity(Intent.createChooser(i, getString(R.string.sendto)));
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    private void download() {
        // Wraps the photo in a post-style Photo so the transfer list can download it like any
        // other post. The single size entry is fixed at 800 by 800 rather than read from the
        // photo, and it serves as both the alternate and the original size.
        Photo.AltSize size = new Photo.AltSize();
        size.setUrl(current.getImage_url());
        size.setHeight(800);
        size.setWidth(800);
        Photo.AltSize[] alt_sizes = {size};

        Photo p = new Photo();
        p.setAlt_sizes(alt_sizes);
        p.setCaption(current.getDescription());
        p.setPostUrl(current.getImage_url());
        p.setOriginal_size(size);
        MobilePhoto photo = new MobilePhoto(p);
        Session.getTransferListAdapter(getActivity()).download(getActivity(), null, photo);
    }

    public void reblog() {
        try {
            // Reposting from the local file goes through the PicConfirm screen, which receives the
            // file URI, a linked credit line and, when present, the description.
            if(cacheFile != null && cacheFile.exists()) {
                Intent pick = new Intent(getActivity(), PicConfirm.class);
                pick.setData(Uri.fromFile(cacheFile));

                User user = current.getUser();

                // Credit line: the photo name linked to its photo page, followed by " by " and the
                // user's full name linked to their profile only when a user exists. For a photo
                // named "Dusk" by user "Ann Lee" the visible text reads "Dusk by Ann Lee"; with no
                // user it is just "Dusk".
                String captionExtra =   "<a href=\"http://www.500px.com/photo/"
                        + current.getId()
                        + "\">"
                        + current.getName()
                        + "</a>"
                        + (user == null ? "" : " by "
                        + "<a href=\"http://500px.com/"
                        + user.getUsername()
                        + "\">"
                        + user.getFullname()
                        + "</a>");

                pick.putExtra("captionextra", captionExtra);

                String defaultCaption = current.getDescription();

                if(!Strings.isNull(defaultCaption)) {
                    pick.putExtra("defaultcaption", defaultCaption);
                }

                // Started through the activity, not the fragment, so the result arrives in the
                // activity's onActivityResult under ACTION_REQUEST_PIC_PICKED.
                getActivity().startActivityForResult(pick, BasicActivity.ACTION_REQUEST_PIC_PICKED);

            } else {
                // Without a local file the image is posted at once by URL; fuser is the photo's
                // author, user the logged-in account that posts.
                User fuser = current.getUser();
                com.lorverio.jtumblr.User user = Session.getUser(getActivity());
                String caption =    "<a href=\"http://www.500px.com/photo/"
                        + current.getId()
                        + "\">"
                        + current.getName()
                        + "</a>"
                        + (fuser == null ? "" : " by "
                        + "<a href=\"http://500px.com/"
                        + fuser.getUsername()
                        + "\">"
                        + fuser.getFullname()
                        + "</a>");

                String defaultCaption = current.getDescription();

                if(!Strings.isNull(defaultCaption)) {
                    // The description is appended after two line breaks, so the final caption is
                    // the credit line, a blank line and then the description.
                    caption += "<br><br>" + defaultCaption;
                }

                // The "post.twitteroverride" setting defaults to false when unset.
                boolean twitterOverride = Session.getSettings(getActivity()).getBoolean("post.twitteroverride", false);
                JTumblr.instance.postPic(user, current.getImage_url(), caption, twitterOverride, false);
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    /**
     * Logged-out users always download. Logged-in users get the action named by "browse.longclick"
     * (default "save"), compared ignoring case: "reblog", "quickreblog" and "quickqueue" post, and
     * any other value downloads. Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            if(Session.loggedIn(getActivity())) {
                String longClickMode = Session.getSettings(getActivity()).getString("browse.longclick", "save");
                if("reblog".equalsIgnoreCase(longClickMode)) {
                    reblog();
                } else if("quickreblog".equalsIgnoreCase(longClickMode)) {
                    User fuser = current.getUser();
                    com.lorverio.jtumblr.User user = Session.getUser(getActivity());
                    String caption =    "<a href=\"http://www.500px.com/photo/"
                            + current.getId()
                            + "\">"
                            + current.getName()
                            + "</a>"
                            + (fuser == null ? "" : " by "
                            + "<a href=\"http://500px.com/"
                            + fuser.getUsername()
                            + "\">"
                            + fuser.getFullname()
                            + "</a>");

                    String defaultCaption = current.getDescription();

                    if(!Strings.isNull(defaultCaption)) {
                        caption += "<br><br>" + defaultCaption;
                    }

                    boolean twitterOverride = Session.getSettings(getActivity()).getBoolean("post.twitteroverride", false);
                    JTumblr.instance.postPic(user, current.getImage_url(), caption, twitterOverride, false);
                } else if("quickqueue".equalsIgnoreCase(longClickMode)) {
                    User fuser = current.getUser();
                    com.lorverio.jtumblr.User user = Session.getUser(getActivity());
                    String caption =    "<a href=\"http://www.500px.com/photo/"
                            + current.getId()
                            + "\">"
                            + current.getName()
                            + "</a>"
                            + (fuser == null ? "" : " by "
                            + "<a href=\"http://500px.com/"
                            + fuser.getUsername()
                            + "\">"
                            + fuser.getFullname()
                            + "</a>");

                    String defaultCaption = current.getDescription();

                    if(!Strings.isNull(defaultCaption)) {
                        caption += "<br><br>" + defaultCaption;
                    }

                    boolean twitterOverride = Session.getSettings(getActivity()).getBoolean("post.twitteroverride", false);
                    // Differs from the quickreblog branch only in passing true as the last
                    // argument.
                    JTumblr.instance.postPic(user, current.getImage_url(), caption, twitterOverride, true);
                } else {
                    download();
                }
            } else {
                download();
            }
        } catch(Exception e) {
            Log.e("SDf", "sdf", e);
        }

        return true;
    }

    /**
     * Inner (non-static) class so it can toggle the fragment's background-activity indicator. It
     * tries three sources in order: the in-memory preview cache keyed by image URL, the cache
     * file, and an HTTP GET whose body is saved to the cache file.
     */
    class FragmentPreviewImageTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private Photo500 photo;
        public File cacheFile;

        public FragmentPreviewImageTask(Photo500PreviewFragment photoPreview, ImageView imageView, Photo500 photo, File cacheFile) {
            this.imageView = imageView;
            this.photo = photo;
            this.cacheFile = cacheFile;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            String url = photo.getImage_url();
            bitmap = (Bitmap) CacheHelper.PREVIEWS.get(url);

            if (bitmap == null) {
                HttpURLConnection conn = null;
                try {
                    url = photo.getImage_url();

                    // A file that fails to decode yields null and falls through to a fresh
                    // download that overwrites it.
                    if (cacheFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                    }

                    if (bitmap == null) {
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpGet get = new HttpGet(url);
                        HttpResponse response = httpclient.execute(get);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(cacheFile);
                            // The response body is written straight to disk; the stream is closed
                            // in finally even when writing throws.
                            response.getEntity().writeTo(fos);
                        } finally {
                            if (fos != null) {
                                fos.close();
                            }
                        }

                        // Decoding from the saved file instead of the response keeps the shown
                        // image identical to the file that sendTo and reblog share. An undecodable
                        // file is deleted so the next start downloads again and sharing falls back
                        // to the URL.
                        bitmap = BitmapFactory.decodeFile(cacheFile.getPath());
                        if (bitmap == null) {
                            cacheFile.delete();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(getClass().getName(), e.getMessage(), e);
                } catch (Throwable e) {
                    cacheFile.delete();
                    Log.e(getClass().getName(), e.getMessage(), e);
                } finally {
                    if(conn != null) {
                        conn.disconnect();
                    }
                }
            }

            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            Photo500PreviewFragment.this.setBackgroundActivity(true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The indicator is cleared whatever the outcome; a null result leaves the view as it
            // was.
            Photo500PreviewFragment.this.setBackgroundActivity(false);
            if(result != null) {
                imageView.setImageDrawable(new AstrientBitmapDrawable(result));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The drawable is detached from the view before its bitmap is recycled, so the view
            // never draws a recycled bitmap.
            ImageView preview = (ImageView)findViewById(R.id.preview);
            if(preview != null) {
                Drawable d = preview.getDrawable();
                preview.setImageBitmap(null);
                preview.setImageDrawable(null);

                if(d instanceof BitmapDrawable) {
                    Bitmap bm = ((BitmapDrawable)d).getBitmap();
                    // The photo's thumbnail is skipped because that bitmap belongs to the photo
                    // object rather than to this view.
                    if(bm != current.getThumbnail()) {
                        bm.recycle();
                    }
                }
            }
        } catch(Exception e) {
            Log.e("viewphoto", "destroy", e);
        }
    }
}
