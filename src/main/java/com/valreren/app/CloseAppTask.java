package com.valreren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenContext;

/**
 * Leaves a private app from its sign-in screen. A single-app build simply closes; in the app
 * container the context goes back to global mode and the container's start screen opens.
 */
public class CloseAppTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;
	private final ValrerenContext valrerenContext;

	public CloseAppTask(Activity activity, ValrerenContext valrerenContext) {
		this.activity = activity;
		this.valrerenContext = valrerenContext;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!valrerenContext.isSingleApp()) {
			valrerenContext.codeOfTheDeathGlobalModeTrue();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!valrerenContext.isSingleApp()) {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
		} else {
			activity.finishAffinity();
		}
	}
}
