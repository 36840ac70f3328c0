/*
 * Runs once per process start to set up shared app state. It gets the ValrerenContext singleton,
 * turns on crash reporting only when the debug config flag is false, and deletes the stored API
 * token. It then copies the debug flag into the saved preferences, records the device language
 * and, below Android 6, updates the security provider. Static fields record whether an activity is
 * visible and when one last resumed; activityPaused and activityResumed update them and the
 * getters read them.
 */
package com.valreren.app.application;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {

    /**
     * Static, so one bus instance is shared by every component of the process for its whole
     * lifetime.
     */
    public static MainThreadBus bus = new MainThreadBus();

	protected ValrerenContext valrerenContext = null;

	public static String firebaseToken;

    @Override
    public void onCreate() {
		Tools.logMessage("INIT APPLICATION");
        super.onCreate();

		// The context is fetched first because every later step in onCreate reads config,
		// preferences or managers from it.
		valrerenContext = ValrerenContext.getInstance(this);

		final boolean isDebug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");

		if(!isDebug) {
			Fabric.with(this, new Crashlytics()); // Install Crashlytics only on non DEBUG mode
		}


		valrerenContext.getApiManager().deleteToken(); // first init,  delete token

		AppPreferences appPreferences = this.valrerenContext.getAppPref();
		// Reads the same config key as isDebug, and save() persists it, so the stored preferences
		// always match the build config after each start.
		appPreferences.config.global.debug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
		appPreferences.save();

		// Set original locale
		Configuration config = this.getResources().getConfiguration();
		// Only the language is kept, so a device set to fr_CA is stored as plain fr.
		valrerenContext.setOriginalAndGenuineAwesomeLocale( new Locale(config.locale.getLanguage()));

		// Make sure that the API is called using TLS>=1.2 on old Android devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//If Android version is lower than Version 6 (Marshmallow)
			// Both failures are only printed, and startup continues with the platform's default
			// security provider.
			try {
				ProviderInstaller.installIfNeeded(getApplicationContext());//Ensuring compatibility with TLS 1.1 and 1.2 on below Marshmallow devices
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			}
		}
    }


	public void initConfig() {
	}

	/**
	 * Resolves a raw resource named prefix_locale; getIdentifier returns 0 when no such resource
	 * exists, and then the configured default language is tried instead. Example: prefix "terms"
	 * with locale "de" and no raw/terms_de falls back to raw/terms_ plus the default language
	 * code.
	 */
	private InputStream openRawResourceByLanguage(String prefix, String locale) {
		String mPref = "raw/" + prefix + "_";
		int id = getResources().getIdentifier(mPref + locale, "raw", getPackageName());
		if (id == 0) {
			id = getResources().getIdentifier(mPref + this.valrerenContext.getAppPref().config.global.defaultLaguage, "raw", getPackageName());
		}
		return getResources().openRawResource(id);
	}

	private String getImagesSubfolder(AppEvent appEvent) {
		final String global = "global";
		// A null event maps to install/files/global/images; an event with id 42 maps to
		// install/files/42/images.
		String subFolder = "install/files/" + (appEvent == null ? global : appEvent.id) + "/images";
		return subFolder;
	}

	/**
	 * Set when the class loads, so before any resume it holds the load time in epoch milliseconds.
	 */
	private static Long lastActivityVisibleTimeStamp = new Date().getTime();

	private static boolean activityVisible;

	/**
	 * Clears only the visibility flag; the timestamp keeps the time of the last resume.
	 */
	public static void activityPaused() {
		activityVisible = false;
	}

	/**
	 * Stamps the resume time before raising the flag, so a reader that sees visible true also sees
	 * the new time.
	 */
	public static void activityResumed() {
		lastActivityVisibleTimeStamp = new Date().getTime();
		activityVisible = true;
	}

	public static Long getLastActivityVisibleTimeStamp() {
		return lastActivityVisibleTimeStamp;
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

}
