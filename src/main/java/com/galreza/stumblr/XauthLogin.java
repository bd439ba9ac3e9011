/*
 * Shows a login form and runs the login off the UI thread: the task signs in through JTumblr,
 * saves the user to the session and logs an analytics event, then on the UI thread either opens
 * the main view and closes this screen or shows an error. The loginTask field stops repeated taps
 * from starting a second login.
 */
package com.galreza.stumblr;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

public class XauthLogin extends BasicActivity implements OnClickListener
{
  private TextView username, password;
	private LoginTask loginTask;
	
	@Override
  protected void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.xauth);
      
      username = (TextView) findViewById(R.id.username);
      password = (TextView) findViewById(R.id.password);
      findViewById(R.id.login).setOnClickListener(this);
      findViewById(R.id.createaccount).setOnClickListener(this);
  }
	
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.login)
		{
			// A new task starts only when no task is pending; a tap during a running login is
			// ignored.
			if ((loginTask == null) || loginTask.isCancelled())
			{
				loginTask = new LoginTask();
				loginTask.execute();
			}
		}
		else if (view.getId() == R.id.createaccount)
		{
			Uri uri = Uri.parse("https://www.tumblr.com/register");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	class LoginTask extends AsyncTask<Void, Void, Exception>
  {

		@Override
		protected Exception doInBackground(Void... params)
		{
			// The exception is returned rather than thrown so that onPostExecute, on the UI
			// thread, can choose the message.
			Exception failure = null;
			
			try
			{
				String username = XauthLogin.this.username.getText().toString();
				String password = XauthLogin.this.password.getText().toString();
				
				User user = JTumblr.instance.login(username, password);
				
	      Session.save(XauthLogin.this, user);
	      
	      AnalyticsUtils.getInstance(XauthLogin.this).trackEvent("Tumblr", "Login", user.getName(), 1L);
			}
			catch (Exception e)
			{
				failure = e;
	  		Log.e(getClass().getName(), "background", e);
			}
			return failure;
		}

		@Override
		protected void onPreExecute()
		{
			setBackgroundActivity(true);
		}

		@Override
		protected void onPostExecute(Exception result)
		{
			setBackgroundActivity(false);
			if (result == null)
			{
				showTumblr();
				finish();
			}
			else
			{
				// An IllegalArgumentException is shown as a credentials error, and any other
				// failure gets the general message.
				if (result instanceof IllegalArgumentException)
		  	{
		  		showErrorMessage(XauthLogin.this, R.string.errxauthcreds);
		  	}
		  	else
		  	{
		  		showErrorMessage(XauthLogin.this, R.string.errxauth);
		  	}
			}
      // Clearing the field lets the next tap on login start a fresh task.
      loginTask = null;
		}
  	
  }
}
