/*
 * Posts a job's bitmap into its image view through the given handler, but only when the job
 * reports that its tags still match; start and failure events are ignored.
 */
package com.galreza.stumblr.tasks;

import android.os.Handler;

import com.galreza.stumblr.util.SetImage;

public class SimpleLoadImageCallback implements Callback<LoadImageJob> {
	private Handler handler;
	
	public SimpleLoadImageCallback(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void started(LoadImageJob item) { }

	@Override
	public void finished(LoadImageJob job) {
		if (job.tagsMatch()) {
			handler.post(new SetImage(null, null, job.getImageView(), job.getBitmap()));
		}
	}

	@Override
	public void failed(LoadImageJob item) {}

}
