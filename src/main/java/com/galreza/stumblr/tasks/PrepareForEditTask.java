/*
 * Copies an already cached photo into a working file in the app cache, then opens the image editor
 * on that copy and sends the edited result to a file of the same name in the uploads directory.
 * onPreExecute shows a wait dialog on the UI thread, doInBackground does the file work off that
 * thread, and onPostExecute dismisses the dialog and builds the editor intent. The background step
 * passes its result on only through the editFile and outFile fields. When editFile is left null
 * the copy did not happen, and the user sees an error message instead of the editor.
 */
package com.galreza.stumblr.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.android.util.FileUtil;
import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Post;
import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.filters.FilterLoaderFactory;
import com.galreza.stumblr.BasicActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobilePhoto;
import com.galreza.stumblr.net.Session;

import java.io.File;

public class PrepareForEditTask extends AsyncTask<Void, Void, Void>
{
	private BasicActivity activity;
	/**
	 * file is the cached source; editFile and outFile are set only by doInBackground and stay null
	 * when the source is missing or the copy fails.
	 */
	private File file, editFile, outFile;
	private MobilePhoto mobilePhoto;
	private Dialog dialog;
	public PrepareForEditTask (BasicActivity activity, MobilePhoto mobilePhoto, File file)
	{
		this.file = file;
		this.activity = activity;
		this.mobilePhoto = mobilePhoto;
	}

    protected Void doInBackground (Void... voids)
    {
    	try
    	{
	    	if (this.file.exists())
	    	{
	    		Session.uploadsDir.mkdirs();
	    		//copy the cached file to a working copy so we can edit it
	    		this.editFile = new File(activity.getCacheDir(), Strings.getFileName(this.mobilePhoto.getOriginalUrl(), ".jpg"));
	            // outFile shares the working copy's name, since both come from the photo's
	            // original URL, but it sits in the uploads directory that is created just above.
	            this.outFile = new File(Session.uploadsDir, Strings.getFileName(this.mobilePhoto.getOriginalUrl(), ".jpg"));
	            FileUtil.copyFile(file, editFile, 4096, true);
	    	}
    	}
    	catch (Throwable t)
    	{
    		// Any failure, including a partly written copy, clears editFile so that onPostExecute
    		// shows the error rather than opening the editor.
    		Log.e(this.getClass().getName(), t.getMessage(), t);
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
            // Exceptions from dismissing the dialog are swallowed so that the editor launch below
            // still runs.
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
			// A null editFile means either the cached source did not exist or the copy threw; both
			// cases end in the error message below.
			if (this.editFile!= null && this.editFile.exists())
			{
				// Create new Intent
				Intent newIntent = new Intent(this.activity, FeatherActivity.class);
				Post post = mobilePhoto.getPost();
				// The credit caption is added only when the photo carries its post; if building it
				// throws, the editor still opens, just without a caption.
				if (post != null)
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
				// External effect and sticker packs are both off here, and the tool list below
				// leaves out the stickers tool.
				newIntent.putExtra("effect-enable-external-pack", false);
				newIntent.putExtra("stickers-enable-external-pack", false);
				// Right after this list the editor is started for a result, which comes back to
				// the activity under request code BasicActivity.ACTION_REQUEST_PICK_FILE.
				newIntent.putExtra("tools-list", new String[] { FilterLoaderFactory.Filters.EFFECTS.name(), FilterLoaderFactory.Filters.DRAWING.name(), FilterLoaderFactory.Filters.TEXT.name(), FilterLoaderFactory.Filters.MEME.name(), FilterLoaderFactory.Filters.ENHANCE.name(), FilterLoaderFactory.Filters.CROP.name(), FilterLoaderFactory.Filters.BRIGHTNESS.name(), FilterLoaderFactory.Filters.CONTRAST.name(), FilterLoaderFactory.Filters.SATURATION.name(), FilterLoaderFactory.Filters.SHARPNESS.name(), FilterLoaderFactory.Filters.COLORTEMP.name(), FilterLoaderFactory.Filters.RED_EYE.name(), FilterLoaderFactory.Filters.WHITEN.name(), FilterLoaderFactory.Filters.ADJUST.name(), FilterLoaderFactory.Filters.BLEMISH.name() });
				// start activity
				this.activity.startActivityForResult(newIntent, BasicActivity.ACTION_REQUEST_PICK_FILE);
			}
			else
			{
				BasicActivity.showErrorMessage(this.activity, R.string.err_sharefile);
			}
	    }
    	catch (Exception e)
    	{
    		//noop
    	}            
    }
}
