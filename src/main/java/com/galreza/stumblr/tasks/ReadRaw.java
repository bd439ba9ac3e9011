/*
 * Reads a raw resource as text on a background thread and shows it in a TextView, rendered as
 * HTML. If the view's tag is "readraw", the read is skipped and null is returned, so the view
 * keeps its current content.
 */
package com.galreza.stumblr.tasks;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;

public class ReadRaw extends AsyncTask<Void, Void, String>
{
	protected TextView textView;
	protected int resourceId;
	protected Context context;
	public ReadRaw (Context context, TextView textView, int resourceId)
	{
		this.textView = textView;
		this.resourceId = resourceId;
		this.context = context;
	}
	protected String doInBackground (Void...vs)
	{		
		InputStream is = null;
		if ("readraw".equals(textView.getTag()))
		{
			return null;
		}
		try
		{
			Resources res = context.getResources();
            is = res.openRawResource(resourceId);
            byte [] b = new byte[is.available()];
            is.read(b);
            // Bytes are turned into text with the platform default charset.
            return new String(b);
		}
		catch (Throwable t)
		{
			// Errors are logged and null is returned, so the view is left unchanged.
			Log.e(this.getClass().getName(), "run", t);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception ex){};
			}
		}
		return null;		
	}
	@Override
	protected void onPostExecute (String s)
	{
		if (s != null)
		{
			try
			{
				// Html.fromHtml turns the markup into styled text; if setting it throws, the old
				// text stays.
				this.textView.setText(Html.fromHtml(s));
			}
			catch (Exception e) {}
		}
	}
}
