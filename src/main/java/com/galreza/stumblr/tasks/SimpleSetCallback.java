/*
 * On finish, posts a photo job's bitmap into its image view through the handler when the job's
 * tags still match; start and failure events do nothing.
 */
package com.galreza.stumblr.tasks;

import android.os.Handler;

import com.galreza.stumblr.util.SetImage;

public class SimpleSetCallback implements Callback<GetPhotoJob> {
	private Handler handler;
	
	public SimpleSetCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void started(GetPhotoJob item) { }

	@Override
	public void finished(GetPhotoJob job) {
		if (job.tagsMatch()) {
			handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
		}
	}

	@Override
	public void failed(GetPhotoJob item) { }

}
