/*
 * Base for the app's fragments: it shows error dialogs and long toasts, finds views inside the
 * fragment's own layout, and toggles a busy indicator; the dead flag records whether the fragment
 * has been destroyed.
 */
package com.galreza.stumblr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public abstract class BasicFragment extends Fragment {
	protected File tempFile;
	/**
	 * False from onCreate until onDestroy has run, then true.
	 */
	public boolean dead = false;
	
	/**
	 * Returns the shown dialog so the caller can dismiss it later.
	 */
	public Dialog showErrorDialog(Context context, String title, String message) {
		Dialog dialog = new Dialog(context);
		
        dialog.setContentView(R.layout.error_dialog);
        dialog.setTitle(title);

        TextView text = (TextView) dialog.findViewById(R.id.errortext);
        text.setText(message);
		
		dialog.show();
		
		return dialog;
	}
	
	public void showMessage(int rsid, Object... args) {
		showMessage(getString(rsid, args));
	}
	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns null while the fragment has no view, such as before its view is created.
	 */
	public View findViewById(int id) {
		View main = getView();
		return main == null ? null : getView().findViewById(id);
	}
	
	/**
	 * Does nothing when the layout has no view with the activityIndicator id.
	 */
	public void setBackgroundActivity(boolean active) {
    	View view = findViewById(R.id.activityIndicator);
    	if (view != null) {
    		if (active)
    			view.setVisibility(View.VISIBLE);
    		else
    			view.setVisibility(View.GONE);
    	}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		dead = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dead = true;
	}	
}
