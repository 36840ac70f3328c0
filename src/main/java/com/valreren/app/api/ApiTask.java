package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;

/**
 * Base of every API call. doAction() runs on a worker thread; its result (or the error, always as
 * an ApiException) goes to the listener on the main thread, and a result that is one of the
 * com.valreren.app.event classes is also posted on the bus.
 */
public abstract class ApiTask extends AsyncTask<Void, Integer, Object> {

	private static final String EVENT_PACKAGE = "com.valreren.app.event";

	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
	protected ApiTaskListener listener;
	private String id;
	private ApiException exception;

	public ApiTask(ApiTaskListener listener) {
		this.listener = listener;
	}

	protected abstract Object doAction() throws Exception;

	protected abstract Integer getAction();

	/**
	 * Id used by ManagerTask to drop a task whose twin is still queued or running.
	 */
	public String generateId() {
		return "task_" + getAction();
	}

	public String getId() {
		if (id == null) {
			id = generateId();
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getTaskId() {
		return getAction();
	}

	public void setProgress(int max, int progress) {
		publishProgress(max, progress);
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return doAction();
		} catch (ApiException e) {
			e.printStackTrace();
			exception = e;
		} catch (Exception e) {
			e.printStackTrace();
			exception = new ApiException(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null) {
			listener.onTaskProgress(this, values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (exception == null && result != null && result.getClass().getName().startsWith(EVENT_PACKAGE + ".")) {
			ValrerenApplication.bus.post(result);
		}
		if (listener != null) {
			listener.onTaskFinished(this, result, exception);
		}
	}
}
