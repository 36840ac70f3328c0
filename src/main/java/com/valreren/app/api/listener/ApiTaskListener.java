package com.valreren.app.api.listener;

import com.valreren.app.api.ApiTask;
import com.valreren.app.api.exception.ApiException;

/**
 * Receives the progress and the outcome of an ApiTask. onTaskProgress and onTaskFinished run on
 * the main thread; onProgressMessage may be called from the task's worker thread.
 */
public interface ApiTaskListener {

	void onTaskProgress(ApiTask task, int max, int progress);

	void onProgressMessage(String message);

	void onTaskFinished(ApiTask task, Object result, ApiException exception);
}
