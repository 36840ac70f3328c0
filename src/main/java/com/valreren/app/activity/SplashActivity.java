/*
 * Shows a splash image and, once the app is marked installed, waits briefly before opening the
 * first real screen. launchApp picks that screen from whether the app serves several events and
 * whether events are downloaded. It copies any notification carried by the launch intent onto the
 * new intent and finishes the splash. A task fragment, found or added by tag, reports through
 * onTaskFinished, where a successful task 0 also launches the app.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.UserManager;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener{

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";
	
	/**
	 * Kept in the fragment manager under TAG_TASK_FRAGMENT, so a recreated splash reuses the
	 * existing fragment instead of adding another one.
	 */
	protected ApiTaskFragment apiTaskFragment;
	ValrerenContext valrerenContext;
    ImageView splash;
	
	public SplashActivity() {
		super();
		this.valrerenContext = ValrerenContext.getInstance();
	}

	private void launchApp(){
    	Intent intent = null;

    	if(valrerenContext.isMultiEvent()){
    		if(valrerenContext.getAppEventManager().hasEventsDownloaded()){
	    		intent = new Intent(this, MyEventsActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}
    		else{				//Si no tengo descargado el listado de eventos
    			// With no downloaded events, the screen opens the event list, or the code-entry
    			// screen when this configuration flag is set.
    			if(!(valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH"))){
	    			intent = new Intent(this, AllEventsActivity.class);
    			}
    			else{
    				intent = new Intent(this, EnterCodeEventActivity.class);
    			}
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		}
		}
		else{	//Para apps con un evento unico
			UserManager um = valrerenContext.getUserManager();
			Boolean need_login = valrerenContext.getApp().privateApp;
			um.getUser();
			
			intent = new Intent(this, HomeActivity.class);
			// Single-event apps open home in a new task with the back stack cleared, while the
			// multi-event paths only clear the top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}

        Notification notification = Notification.getNotificationFromIntent(getIntent());

        // Notification data is copied onto whichever intent was chosen above.
        if(!notification.isEmpty()){
            notification.populateIntent(intent);
        }

		startActivity(intent);
	    finish();
	}

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

        splash = (ImageView)findViewById(R.id.splash);
        if(splash != null && valrerenContext.getApp() != null && valrerenContext.getApp().splash != null) {
            Glide.with(this).load(valrerenContext.getApp().splash).into(splash);
        }


		FragmentManager fm = getSupportFragmentManager();
		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			apiTaskFragment.setShowDialog(false);
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		AppPreferences prefs = valrerenContext.getAppPref();

		// Until installed is set, nothing launches from here, and only a successful task 0 in
		// onTaskFinished starts the app.
		if(prefs.config.installed){
            // A missing database version is filled in and saved.
            if(prefs.config.databaseVersion == null){
                prefs.config.databaseVersion = 42;
                prefs.save();
            }

			// Waits one second off the main thread so the splash stays visible, then launches;
			// onPostResume can run again and start another delay, which finds the splash finishing
			// or destroyed and launches nothing.
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if (!isFinishing() && !isDestroyed()) {
						launchApp();
					}
				}
			}.execute();
		}

	}

	@Override
	public void onTaskFinished(Integer taskId, Object response, ApiException error) {
		// Failed tasks are ignored, which leaves the splash on screen.
		if(error == null){
			switch (taskId) {
			
    			case 0:	// tarea posterior a la instalación
    				launchApp();
    				break;
			}
		}
	}
}
