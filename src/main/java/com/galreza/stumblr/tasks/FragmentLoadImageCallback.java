/*
 * When an image job finishes and its tags still match, posts the job's bitmap to its image view
 * through the given handler. Start and failure events are ignored.
 */
package com.galreza.stumblr.tasks;

import android.os.Handler;

import com.galreza.stumblr.view.util.SetImageV;

public class FragmentLoadImageCallback implements Callback<FragmentLoadImageJob> {

	private Handler handler;
	
	public FragmentLoadImageCallback(Handler handler) {
		this.handler = handler;
	}

	public void started(FragmentLoadImageJob item) {

	}
	
	public void finished(FragmentLoadImageJob item) {
		// When the tags no longer match, the bitmap is dropped instead of being set on the view.
		if (item.tagsMatch()) {
			handler.post(new SetImageV(null, null, item.getImageView(), item.getBitmap()));
		}
	}
	
	public void failed(FragmentLoadImageJob item) {

	}

}
