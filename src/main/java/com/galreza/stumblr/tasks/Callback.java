/*
 * Receives a task's started, finished and failed notifications, passing the task itself.
 */
package com.galreza.stumblr.tasks;

public interface Callback<T> {

	void started(T task);
	void finished(T task);
	void failed(T task);
	
}
