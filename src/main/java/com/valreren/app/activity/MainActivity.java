/*
 * Decides how to open an app configuration. It reuses the installed one, opens or downloads an app
 * named by a load_app extra or the LOAD_APP_NAME config, or shows a code-entry form. Network work
 * runs through an ApiTaskFragment reused by tag, and results come back in onTaskFinished keyed by
 * task id. Each result opens the app, shows an error or chains more tasks through ManagerTask.
 * Opening ends in startSplash, and session errors arrive over the event bus between onResume and
 * onPause.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

public class MainActivity extends FragmentActivity implements
		ApiTaskFragmentListener {

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";
	private ApiTaskFragment apiTaskFragment;
	private ValrerenContext valrerenContext;
	private ManagerTask managerTask;

	/**
	 * Online, it asks the API for appName's private config, and the result arrives in
	 * onTaskFinished. Offline, it falls back to locally stored configs: only when both exist is
	 * the app marked installed and the splash started. Otherwise the user is alerted and sent to
	 * AppListActivity on dismissal.
	 */
	private void doOpenApp(String errorMessage, String appName) {
		if (Tools.existConnection(this)) {
			String api = this.valrerenContext
					.getConfigString("com.valreren.app.CONFIG_API_URL");
			apiTaskFragment.appPrivateConfig(api, errorMessage, appName);
		} else {
			// Both the private and public local configs are needed; having only one counts as
			// missing.
			if (valrerenContext.existsLocalPrivateConfig(appName)
					&& valrerenContext.existsLocalPublicConfig(appName)) {
				// Retrieve config
				this.valrerenContext.loadLocalPrivateAppConfig(appName);
				this.valrerenContext.loadLocalPublicAppConfig(appName);

				// Update preferences
				AppPreferences appPref = ValrerenContext.getInstance()
						.getAppPref();
				appPref.config.installed = true;
				appPref.config.databaseVersion = 42;
				appPref.save();

				startSplash();
			} else {
				UITools.alertUser(this,
						getString(R.string.error_no_connection), true,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent nextScreen = new Intent(
										MainActivity.this, AppListActivity.class);
								startActivity(nextScreen);
								finish();
							}
						}, null);
			}
		}
	}

	/**
	 * Notification extras are copied only when the launch intent carried a non-empty notification.
	 * finish removes this activity from the back stack.
	 */
	private void startSplash() {
		Intent splashIntent = new Intent(MainActivity.this,
				SplashActivity.class);

		Notification notification = Notification.getNotificationFromIntent(getIntent());
		if (! notification.isEmpty()) {
			notification.populateIntent(splashIntent);
		}

		startActivity(splashIntent);
		finish();
	}

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValrerenApplication valrerenApp = (ValrerenApplication) this
				.getApplication();
		valrerenContext = ValrerenContext.getInstance();

		managerTask = valrerenContext.getManagerTask();

		AppPreferences appPref = valrerenContext.getAppPref();

		FragmentManager fm = getSupportFragmentManager();
		// An existing fragment is looked up by tag first, so recreation does not add a second one.
		// A new fragment starts with its progress dialog off.
		apiTaskFragment = (ApiTaskFragment) fm
				.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			apiTaskFragment.setShowDialog(false);
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT)
					.commit();
		}

		// An installed app skips the code form. A load_app extra reopens that app; otherwise the
		// stored private config is applied and the splash starts.
		if (appPref.config.installed) {
			String appName = this.getIntent()
					.getStringExtra("load_app");
			if (appName != null) {
				valrerenContext
						.codeOfTheDeathGlobalModeFalse(appName);
				doOpenApp(null, appName);
			} else {
				PrivateAppConfig privateAppConfig = appPref.config.privateConfig;
				valrerenContext.setPrivateAppConfig(privateAppConfig);

				startSplash();
			}
		} else {
			String appName = this.getIntent().getStringExtra(
					"load_app");
			// Without the extra, a non-empty LOAD_APP_NAME config names the app. An empty value
			// leaves appName null, which leads to the form below.
			if (appName == null) {
				if (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME")
						.equals("")) {
					appName = null;
				} else {
					appName = valrerenContext
							.getConfigString("com.valreren.app.LOAD_APP_NAME");
				}
			}
			if (appName != null) {

				valrerenContext.codeOfTheDeathGlobalModeTrue();
				// An already-downloaded app is opened at once, showing the splash layout with the
				// app's splash image. Otherwise a download is requested; in single-app mode a
				// bundled splash and a progress dialog are shown.
				if (valrerenContext.isAppDownloaded(appName)) {
					valrerenContext
							.codeOfTheDeathGlobalModeFalse(appName);
					doOpenApp(null, appName);
					setContentView(R.layout.activity_splash);

					ImageView splash = (ImageView) this
							.findViewById(R.id.splash);
					Glide.with(this).load(valrerenContext.getApp().splash)
							.into(splash);
				} else {
					apiTaskFragment.downloadApp(appName);
					if (valrerenContext.isSingleApp()) {
						setContentView(R.layout.activity_splash);
						ImageView splash = (ImageView) this
								.findViewById(R.id.splash);
						splash.setImageResource(R.drawable.splash_app);
						apiTaskFragment.setShowDialog(true);
						apiTaskFragment.setProgressDialogType(ApiTaskFragment.PROGRESS_DIALOG_BAR);
					}
				}

			} else {
				// Code-entry form: dialogs are shown for its requests. The login icon and the back
				// button image are tinted with the app button colour when the layout has them.
				apiTaskFragment.setShowDialog(true);
				setContentView(R.layout.activity_main);

				View backButton = (View) this.findViewById(R.id.backbutton);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.this.onBackPressed();
					}
				});

				ImageView loginIcon = (ImageView) this
						.findViewById(R.id.loginIcon);
				if (loginIcon != null) {
					Tools.applyColor(
							loginIcon,
							Color.parseColor(valrerenContext
									.getAppButtonColor()));
				}
				ImageView backButtonImage = (ImageView) this
						.findViewById(R.id.backButtonImage);
				if (backButtonImage != null) {
					Tools.applyColor(backButtonImage, Color
							.parseColor(valrerenContext.getAppButtonColor()));
				}

				// For a private container in global mode with no local apps of the user, the
				// action bar container is hidden.
				if ((valrerenContext.isContainerPrivate())
						&& valrerenContext.isGlobalMode()) {
					Integer localAppCount = valrerenContext
							.getDatabaseManager().getAppRepository()
							.findMyApps().getCount();
					if (localAppCount == 0) {
						View action_bar_container = this
								.findViewById(R.id.action_bar_container);
						if (action_bar_container != null) {
							action_bar_container
									.setVisibility(View.GONE);

						}
					}
				}

			}
		}


		// These views exist only in some of the layouts chosen above, so each one is null-checked.
		View buttonLayout = findViewById(R.id.button);

		if (buttonLayout != null) {

			UITools.storeButton(buttonLayout, this, 5, 15);
		}

		TextView download_app = (TextView) this.findViewById(R.id.download_app);
		if (download_app != null) {
			if (valrerenContext.isContainerPrivate()) {
				download_app.setText(R.string.private_app_code);
			}
		}
		TextView enter_download_app_code = (TextView) this
				.findViewById(R.id.enter_download_app_code);
		if (enter_download_app_code != null) {
			if (valrerenContext.isContainerPrivate()) {
				enter_download_app_code
						.setText(R.string.private_download_app_code);
			}
		}

	}

	@Subscribe
	public void onNotAuthorize(NotAuthorizedException e) {
		Tools.sessionExpired(valrerenContext, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Bus subscriptions are active from onResume until onPause.
		ValrerenApplication.bus.register(this);
	}

	@Subscribe
	public void onSessionExpired(RetrieveAccessTokenException e) {
		Tools.sessionExpired(valrerenContext, this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		ValrerenApplication.bus.unregister(this);
	}

	/**
	 * Dispatches by task id. For 41, data is an app code to open. For 19, success marks the config
	 * installed and starts the splash. For 42, data is an App whose id opens AppDetailActivity.
	 * For 39, an ApiAppConfigTask is queued and launched whatever the exception. Other ids are
	 * ignored, and errors alert only for AppNotExistsApiException.
	 */
	@Override
	public void onTaskFinished(Integer taskId, Object data,
			ApiException exception) {
		switch (taskId) {
		case 41:
			if (exception == null) {
				String appName = (String) data;
				valrerenContext
						.codeOfTheDeathGlobalModeFalse(appName);
				doOpenApp(null, appName);
			} else {
				if (exception instanceof AppNotExistsApiException) {
					UITools.alertUser(this.getApplicationContext(),
							getString(R.string.incorrect_download_app_code),
							false, null, null);
				}
			}
			break;
		case 19:
			if (exception == null) {
				AppPreferences appPref = ValrerenContext.getInstance()
						.getAppPref();
				appPref.config.installed = true;
				appPref.config.databaseVersion = 42;
				appPref.save();

				startSplash();
			} else {
				if (exception instanceof AppNotExistsApiException) {
					UITools.alertUser(this.getApplicationContext(), "error",
							false, null, null);
				}
			}
			break;
		case 42:
			if (exception == null) {
				App app = (App) data;
				 Intent intent = new Intent(this,
				 AppDetailActivity.class);
				 intent.putExtra("id" , app.id);
				 startActivity(intent);
			} else {
				if (exception instanceof AppNotExistsApiException) {
					UITools.alertUser(this.getApplicationContext(), getString(R.string.incorrect_download_app_code),
							false, null, null);
				}
			}
			break;
		case 39:
			this.managerTask.addTask(new ApiAppConfigTask(this.apiTaskFragment));
			this.managerTask.launch();
			break;
		}
	}

	/**
	 * An empty code is ignored. With a connection the code goes to appContainerData, whose result
	 * arrives in onTaskFinished; without one, the user gets a no-connection alert.
	 */
	public void openApp(View view) {
		String app_code = ((EditText) this.findViewById(R.id.app_code))
				.getText().toString();
		if (app_code.length() > 0) {
			if (Tools.existConnection(this))
				apiTaskFragment.appContainerData(app_code);
			else
				UITools.alertUser(this,
						getString(R.string.error_no_connection), true, null,
						null);
		}

	}

}
