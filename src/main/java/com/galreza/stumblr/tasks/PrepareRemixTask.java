/*
 * Gets an image into a local file and opens the image editor on it, with the edited result written
 * to the uploads directory under the same file name. The value given to the constructor picks the
 * source. A File is edited where it is, with no download. A MobilePhoto supplies its original URL
 * and post, and a MobileBlog supplies its avatar URL plus a post built from the blog's name, URL
 * and description. Any other value is turned into a URL with toString. Downloads run over HTTP in
 * doInBackground, and onPostExecute launches the editor only if editFile was set and exists;
 * otherwise it shows an error.
 */
package com.galreza.stumblr.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Post;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PrepareRemixTask extends AsyncTask<Void, Void, Void>
{
	private BasicActivity activity;
	/**
	 * Either a File, a MobilePhoto, a MobileBlog or any object whose toString gives an image URL;
	 * only doInBackground reads it.
	 */
	private Object value;
	private File editFile, outFile;
	/**
	 * Set for photos and blogs and used only to build the credit caption; it stays null for files
	 * and plain URLs.
	 */
	private Post post;
	private Dialog dialog;
	public PrepareRemixTask (BasicActivity activity, Object value)
	{
		this.value = value;
		this.activity = activity;
	}

    protected Void doInBackground (Void... voids)
    {
    	try
    	{
            String fileName = null;
            if (this.value instanceof File)
            {
                // A given file becomes the editor's source directly, so no copy is made and the
                // editor output takes that file's name.
                this.editFile = (File) value;
                fileName = editFile.getName();
            }
            else
            {
                String url = null;
                if (this.value instanceof MobilePhoto)
                {
                    MobilePhoto mobilePhoto = (MobilePhoto) this.value;
                    url = mobilePhoto.getOriginalUrl();
                    this.post = mobilePhoto.getPost();
                }
                else if (this.value instanceof MobileBlog)
                {

                    MobileBlog blog = (MobileBlog) this.value;
                        url = blog.getAvatarUrl();
                        // A blog has no post of its own, so one is built from the blog fields to
                        // give the caption a link and a name.
                        this.post = new Post();
                        this.post.setBlog_name(blog.getName());
                        this.post.setPost_url(blog.getUrl());
                        this.post.setCaption(blog.getDescription());
                        
                }
                else
                {
                    // Any other value, a String for example, is taken as the URL text.
                    url = this.value.toString();
                }
                Session.uploadsDir.mkdirs();
                fileName = Strings.getFileName(url, true, ".jpg");
                // editFile is set before the download starts; if the request or the write fails,
                // the catch clears it, so a partial file never reaches the editor.
                this.editFile = new File(activity.getCacheDir(), fileName);
                HttpGet httpget = new HttpGet(url);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpget);            
                // Only status 200 counts; any other code aborts with the reason phrase as the
                // logged message, so a 404, for example, leaves editFile null and the user sees
                // the error.
                if (response.getStatusLine().getStatusCode() != 200)
                {
                    throw new Exception(response.getStatusLine().getReasonPhrase());
                }
                HttpEntity entity = response.getEntity();
                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream(editFile);
                    entity.writeTo(fos);
                }
                finally
                {
                    // Closing in finally releases the file handle even when writing the body
                    // throws; that exception still reaches the outer catch.
                    if (fos != null)
                    {
                        fos.close();
                    }
                }
            }
	        // Reached for all four kinds of value; outFile pairs the chosen name with the uploads
	        // directory.
	        this.outFile = new File(Session.uploadsDir, fileName);
    	}
    	catch (Throwable t)
    	{
    		Log.e(this.getClass().getName(), t.getMessage(), t);
    		// Clearing editFile is the only failure signal onPostExecute checks, so every error
    		// path here ends in the error message.
    		this.editFile = null;
    	}
    	return null;    	
    }
    protected void onPreExecute ()
    {
        this.dialog = BasicActivity.showProgressDialog(this.activity, "", this.activity.getString(R.string.pleasewait));
    }
    protected void onPostExecute (Void v)
    {
        try
        {
            // Exceptions from dismissing the dialog are ignored so that the editor launch or the
            // error message below still happens.
            if (this.dialog.isShowing())
            {
                this.dialog.dismiss();
            }
        }
        catch (Exception noop)
        {
        }
    	try
    	{
			if (this.editFile!= null && this.editFile.exists())
			{
				// Create new Intent
				Intent newIntent = new Intent(this.activity, FeatherActivity.class);
				// The caption credits the source post's URL and blog name; if building it throws,
				// the editor opens without a caption.
				if (this.post != null)
			    {
			        try
			        {
						newIntent.putExtra("captionextra", "Remixed from <a href=\"" +
						        post.getPost_url() + "\">" + post.getBlog_name() + "</a>" + " using <a href=\"https://play.google.com/store/apps/details?id=com.galreza.stumblr\">Stumblr</a>");
			        }
			        catch (Exception e)
			        {
			        	//noop
			        }
			    }
				// set the source image uri
				newIntent.setData(Uri.fromFile(editFile));
				newIntent.putExtra("API_KEY", "YOUR_API_KEY");
				// Set the destination uri
				newIntent.putExtra("output", Uri.fromFile(outFile));
				newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
				// Set output quality
				newIntent.putExtra("output-quality", 100);
				newIntent.putExtra("effect-enable-external-pack", false);
				// Unlike the cached-photo edit task, this one allows external sticker packs and
				// puts the stickers tool in the list below, while external effect packs stay off.
				newIntent.putExtra("stickers-enable-external-pack", true);
				newIntent.putExtra("tools-list", new String[] { FilterLoaderFactory.Filters.EFFECTS.name(), 
				        FilterLoaderFactory.Filters.DRAWING.name(), FilterLoaderFactory.Filters.TEXT.name(), 
				        FilterLoaderFactory.Filters.MEME.name(), FilterLoaderFactory.Filters.STICKERS.name(), 
				        FilterLoaderFactory.Filters.ENHANCE.name(), FilterLoaderFactory.Filters.CROP.name(), 
				        FilterLoaderFactory.Filters.BRIGHTNESS.name(), FilterLoaderFactory.Filters.CONTRAST.name(), 
				        FilterLoaderFactory.Filters.SATURATION.name(), FilterLoaderFactory.Filters.SHARPNESS.name(), 
				        FilterLoaderFactory.Filters.COLORTEMP.name(), FilterLoaderFactory.Filters.RED_EYE.name(), 
				        FilterLoaderFactory.Filters.WHITEN.name(), FilterLoaderFactory.Filters.ADJUST.name(), 
				        FilterLoaderFactory.Filters.BLEMISH.name() });
				// start activity
				this.activity.startActivityForResult(newIntent, BasicActivity.ACTION_REQUEST_PICK_FILE);
			}
			else
			{
				// Shown when the download failed or the resulting file does not exist.
				BasicActivity.showErrorMessage(this.activity, R.string.err_sharefile);
			}
	    }
    	catch (Exception e)
    	{
    		//noop
    	}            
    }
}
