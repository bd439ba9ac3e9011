package com.galreza.stumblr;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

public class TumblrLogin extends BasicActivity 
{
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		WebTask webTask = new WebTask();
		webTask.execute(new Void[0]);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}


 

	class WebTask extends AsyncTask<Void, Void, Exception>
	{
		String authURL;
		
		@Override
		protected Exception doInBackground(Void... arg0) 
		{	
			Exception ret = null;
			try
			{
				authURL = JTumblr.instance.getAuthURL();
			}
			catch(Exception e)
			{
				ret = e;
				Log.e(getClass().getName(), "background", e);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() 
		{
			// onPreExecute runs on the UI thread before doInBackground, so webView is already set
			// when onPostExecute loads the URL.
			setContentView(R.layout.tumblrlogin);
			webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);				
			webView.setWebViewClient(new SimpleViewClient());
		}

		@Override
		protected void onPostExecute(Exception e) 
		{
			// A null URL without an exception also counts as failure, so loadUrl is never given
			// null.
			if (e != null || authURL == null)
				showErrorMessage(TumblrLogin.this, R.string.erroauth);
			else
				webView.loadUrl(authURL);
		}
	}	

	private class SimpleViewClient extends WebViewClient 		
	{
		
		 
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			setBackgroundActivity(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			setBackgroundActivity(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url)
		{
			// Only the callback scheme carries the verifier. Any other URL is reloaded in this
			// same view, and returning true in both cases keeps navigation out of the external
			// browser.
			if (url.startsWith("tumblr://"))
			{
				new AsyncTask<Void, Void, Exception>()
				{
					User user = null;
					@Override
					protected Exception doInBackground(Void... params) 
					{
						Exception ret = null;
						try
						{
							Uri uri = Uri.parse(url);
							String oauthVerifier = uri.getQueryParameter("oauth_verifier");
							// The token is parsed before getUser, and the user is saved before
							// analytics, so a failure at any step skips the rest.
							JTumblr.instance.parseToken(oauthVerifier);
							user = JTumblr.instance.getUser();
							Session.save(TumblrLogin.this, user);
							AnalyticsUtils.getInstance(TumblrLogin.this).trackEvent("Tumblr", "Login", user.getName(), 1);
						}
						catch(Exception e)
						{	
							ret = e;
							Log.e(getClass().getSimpleName(), "login", e);
						}
						return ret;
					}

					@Override
					protected void onPostExecute(Exception result) 
					{
						if (result == null)
						{
							// The login screen closes only after the whole sequence succeeds; on
							// error it stays open.
							showTumblr();
							finish();
						}
						else
							showErrorMessage(TumblrLogin.this, R.string.erroauth);
					}					
				}.execute(new Void[0]);
			}
			else
				view.loadUrl(url);
			return true;	
		}
	}
}
