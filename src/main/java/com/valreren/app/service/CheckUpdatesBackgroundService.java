package com.valreren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valreren.app.application.ValrerenContext;

/**
 * While started, asks the context every five minutes to check the current event for updates
 * (ValrerenContext.checkForUpdate throttles and queues ApiSynCheckEventTask).
 */
public class CheckUpdatesBackgroundService extends Service {

	private static final long CHECK_INTERVAL_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			ValrerenContext valrerenContext = ValrerenContext.getInstance();
			if (valrerenContext != null && valrerenContext.getAppPref().config.installed && valrerenContext.getApp() != null) {
				// checkForUpdate reads the static task queue directly; make sure it exists.
				valrerenContext.getManagerTask();
				valrerenContext.checkForUpdate();
			}
			handler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(check);
		handler.post(check);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
