/*
 * Acts as the app-wide service locator: one shared Context feeds lazily built managers, a shared
 * Volley queue, an image cache and cached App and AppEvent rows, and nearly all of that state
 * lives in static fields. Per-app private and public configurations are stored as JSON in
 * SharedPreferences and copied into AppPreferences, which other code reads back through
 * getConfigString and getConfigBoolean. Switching between global mode and a single app goes
 * through the codeOfTheDeath methods, which clear the managers so the next getter rebuilds them
 * against the database that databaseName then picks. getInstance(Context) has to run before any
 * method that reaches the static instance, and a private config has to be loaded before its public
 * config.
 */
package com.valreren.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valreren.app.R;
import com.valreren.app.Storage;
import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.CommentManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.GcmManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.utils.Tools;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Process-wide holder of managers, configuration and cached state. Most fields are static, so
 * every instance shares them and the getInstance(Context) singleton is the usual entry point.
 * Several instance methods go through the static valrerenContext, so it must have been created
 * first.
 */
public class ValrerenContext {

    /**
     * Minimum gap, in milliseconds, that checkForUpdate keeps between two sync checks of the same
     * event.
     */
    private static final long TIME_FOR_NEW_UPDATE = 300000L; // 5 minutes
    /**
     * Only read and written through the static accessors below; nothing in this class changes it
     * by itself.
     */
    protected static Boolean isUpdating = false;
    /**
     * Filled by the first getInstance(Context) call; instance methods that go through this field
     * fail with a null pointer until then.
     */
    protected static ValrerenContext valrerenContext;
    /**
     * Each manager field below is built on first use by its getter and set back to null by
     * doResetContext, so the next getter builds a fresh one from the current context and database.
     */
    protected static AgendaItemManager agendaItemManager;
    protected static DatabaseManager databaseManager;
    protected static PhotoManager photoManager;
    protected static ApiManager apiManager;
    protected static DocumentManager documentManager;
    protected static TagManager tagManager;
    protected static AppEventManager appEventManager;
    protected static NotificationManager notificationManager;
    protected static FavouriteManager favouriteManager;
    protected static SpeakerManager speakerManager;
    protected static ExhibitorManager exhibitorManager;
    protected static SurveyManager surveyManager;
    protected static CommentManager commentManager;
    protected static MessageThreadManager messageThreadManager;
    protected static GcmManager gcmManager;
    protected static SectionManager sectionManager;
    protected static ManagerTask managerTask;
    /**
     * Not cleared by doResetContext, so the same queue outlives every context reset.
     */
    protected static RequestQueue requestQueue;
    protected static AttendeeManager attendeeManager;
    protected static SponsorManager sponsorManager;
    protected static UserManager userManager;
    /**
     * Built once, so a locale change after the first getPrettyTime call is not picked up.
     */
    protected static PrettyTime prettyTime = null;
    protected static AppPreferences appPref;
    /**
     * Cached App row; getApp reloads it from the repository whenever it is null.
     */
    protected static App app;
    /**
     * Loaded lazily only for apps that are not multievent; in multievent apps it holds only what
     * setCurrentAppEvent stored.
     */
    protected static AppEvent currentAppEvent = null;
    /**
     * Keyed by event id, rebuilt whole by setAllLastEvents and dropped by doResetContext.
     */
    protected static HashMap<String, AppEvent> lastAllEvents; // This saves all user app events

    /**
     * Static, so initBackgroundService starts the service at most once per process unless this
     * flag is set back to false.
     */
    protected static Boolean backgroundServiceInit = false;

    /**
     * Maps an event id to the time in milliseconds of its last queued sync check; checkForUpdate
     * reads it to throttle.
     */
    protected static HashMap<String, Long> checkForUpdateEvents = new HashMap<String, Long>();
    /**
     * The context handed to the first instance; every manager built by the getters receives this
     * same object.
     */
    protected Context context;
    /**
     * Sized in kilobytes, to match what sizeOf returns for each bitmap.
     */
    LruCache imageCache;
    /**
     * Must be set before loadLocalPublicAppConfig runs, which reads its language to choose the
     * default locale.
     */
    private Locale originalAndGenuineAwesomeLocale;
    /**
     * Null until setPrivateAppConfig runs; appActive and databaseName depend on it.
     */
    private PrivateAppConfig config;
    /**
     * Starts true; in global mode the shared database is used and the downloaded flags on App rows
     * are kept up to date.
     */
    private Boolean globalMode = true;
    private boolean forzeLogout = false;
    private boolean isUpdateWarn = false;
    /**
     * Null until updateTimeToUpdateApps first runs, which isTimeToUpdateApps treats as due.
     */
    private Date lastTimeUpdatedApps;
    private String imagesDir;

    /**
     * Written only when the device language is not one of the app's supported locales.
     */
    public static Locale default_locale;
    private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    private static final String ORIENTATION_PORTRAIT = "PORTRAIT";

    /**
     * Sets up the per-instance image cache and image directory; the static managers are left
     * untouched.
     */
    public ValrerenContext(Context context) {
        this.context = context;

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Example: a 256 MB heap gives a maxMemory of 262144 KB and a cache of 32768 KB.
        this.imageCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap entry) {
                // A 1000 by 1000 bitmap at 4 bytes per pixel is 4000000 bytes, so it counts as
                // 3906 KB against the limit.
                return entry.getByteCount() / 1024;
            }
        };

        imagesDir = Storage.imageDir(context);
    }

    public static Boolean getIsUpdating() {
        return isUpdating;
    }

    /**
     * Only the context from the first call is kept; a context passed on any later call is ignored.
     */
    public static ValrerenContext getInstance(Context context) {
        if (valrerenContext == null) {
            valrerenContext = new ValrerenContext(context);
        }
        return valrerenContext;
    }

    public static void setBackgroundServiceInit(Boolean backgroundServiceInit) {
        ValrerenContext.backgroundServiceInit = backgroundServiceInit;
    }

    public static void setIsUpdating(Boolean isUpdating_) {
        isUpdating = isUpdating_;
    }

    /**
     * Upserts by name: a missing row is created already marked downloaded, and an existing row is
     * flagged and updated. Outside global mode it does nothing.
     */
    public void addAppDownloaded(String appName) {
        if (this.isGlobalMode()) {
            AppRepository appRepository = getDatabaseManager().getAppRepository();
            App existingApp = appRepository.findOneByName(appName);
            if (existingApp == null) {
                App app = new App();
                app.name = appName;
                app.downloaded = true;
                appRepository.create(app);
            } else {
                existingApp.downloaded = true;
                appRepository.update(existingApp);
            }
        }
    }


    /**
     * Logs the error and returns null when the package lookup fails; in the other case the result
     * carries the manifest meta-data bundle the config getters read.
     */
    protected ApplicationInfo getApplicationInfo() {
        ApplicationInfo ai = null;
        try {
            ai = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return ai;
    }

    /**
     * Needs a private config to have been set; the name it returns picks the per-app database
     * file.
     */
    public String appActive() {
        return getPrivateAppConfig().getAPP_NAME();
    }

    /**
     * Becomes false for good once showUpdateDialog has run on this instance, whatever the outcome
     * of the Play check.
     */
    public boolean canShowUpdateAvailable() {
        return !this.isUpdateWarn;
    }

    /**
     * Runs only with a current event, and only for apps that are public or whose user is logged
     * in. Example: an event checked at time 0 is skipped at 200000 ms and queued again at 300001
     * ms, while exactly 300000 ms still counts as too soon because the test is strictly greater.
     */
    public void checkForUpdate() {
        AppEvent event = getCurrentAppEvent();
        if (event != null &&
                (!valrerenContext.getApp().privateApp || valrerenContext.getUserManager().getUser().getLogged())) {
            Date date = new Date();
            if (!checkForUpdateEvents.containsKey(event.id) ||
                    (date.getTime() - checkForUpdateEvents.get(event.id) > TIME_FOR_NEW_UPDATE)) {
                getManagerTask().addTask(new ApiSynCheckEventTask(null, getCurrentAppEvent()));
                getManagerTask().launch();
                // The timestamp is stored only after the task has been queued, so skipped calls
                // never push the next check back.
                checkForUpdateEvents.put(event.id, date.getTime());
            }
        }
    }

    /**
     * Switches to one concrete app. doResetContext drops the old managers, so the getApiManager
     * call after it builds a new ApiManager just to delete the token. Global mode is turned off
     * before the configs load, and the private config loads before the public one because the
     * public load reads the app name from the private config.
     */
    public void codeOfTheDeathGlobalModeFalse(String appName) {
        // Si se pone a false el globalMode es porque la app es concreta y podemos usar el getConfigString
        // Saveamos todo en appPreferences y reseteamos todo
        AppPreferences localAppPref = getAppPref(); // Lo guardamos
        localAppPref.reset();
        this.doResetContext();
        this.getApiManager().deleteToken();
        this.setPrivateAppConfig(new PrivateAppConfig());
        this.resetCheckForUpdates();
        this.setAppPref(localAppPref);
        this.setCurrentAppEvent(null);
        this.setApp(null);
        this.setGlobalMode(false);
        this.loadLocalPrivateAppConfig(appName);
        this.loadLocalPublicAppConfig(appName);
    }

    /**
     * Goes back to global mode with the same reset steps, but loads no per-app configuration, so
     * the private config stays empty.
     */
    public void codeOfTheDeathGlobalModeTrue() {
        // Si el globalMode estÃ¡ a true, quiere decir que la app concreta no existe. Nos aseguramos de que se mantiene esto.
        AppPreferences localAppPref = valrerenContext.getAppPref(); // Lo guardamos
        localAppPref.reset();
        valrerenContext.doResetContext();
        valrerenContext.getApiManager().deleteToken();
        valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        valrerenContext.resetCheckForUpdates();
        valrerenContext.setAppPref(localAppPref);
        valrerenContext.setCurrentAppEvent(null);
        valrerenContext.setApp(null);
        valrerenContext.setGlobalMode(true);
    }

    /**
     * Caches the App in the static field before it is persisted, so getApp returns it at once
     * without reading the database.
     */
    public void createApp(App app_) {
        BaseRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        app = app_;
        appRepository.create(app);
    }

    /**
     * The order matters: a single-app build always uses valreren.db, even when globalMode is set.
     */
    public String databaseName() {

        if (valrerenContext.isSingleApp()) {
            return "valreren.db";
        } else if (this.isGlobalMode()) {
            return "global_database.db";
        } else {
            // Example: an active app named demo gets the file demo_app.db.
            return this.appActive().concat("_app.db");
        }
    }

    /**
     * Removes only the config key from the file private_config_ plus the app name; commit writes
     * it synchronously before returning.
     */
    public void deleteLocalPrivateAppConfig(String appName) {
        String ePref = localPrivateAppConfigName(appName);
        SharedPreferences.Editor editor = context.getSharedPreferences(ePref, Context.MODE_PRIVATE).edit();
        editor.remove("config");
        editor.commit();
    }

    // Delete local app data

    public void deleteLocalPublicAppConfig(String appName) {
        String ePref = localPublicAppConfigName(appName);
        SharedPreferences.Editor editor = context.getSharedPreferences(ePref, Context.MODE_PRIVATE).edit();
        editor.remove("config");
        editor.commit();
    }

    /**
     * Releases the database helper before dropping its reference, so the next getDatabaseManager
     * opens a database chosen from the current mode. appPref, app, currentAppEvent, prettyTime,
     * requestQueue and checkForUpdateEvents are kept, which is why the mode switches reset those
     * themselves.
     */
    public void doResetContext() {

        if (databaseManager != null)
            databaseManager.releaseHelper();
        databaseManager = null;
        photoManager = null;
        tagManager = null;
        documentManager = null;
        apiManager = null;
        lastAllEvents = null;

        appEventManager = null;
        agendaItemManager = null;
        notificationManager = null;
        favouriteManager = null;
        speakerManager = null;
        exhibitorManager = null;
        surveyManager = null;
        commentManager = null;
        messageThreadManager = null;
        gcmManager  = null;
        sectionManager  = null;
        managerTask  = null;
        attendeeManager = null;
        sponsorManager = null;
        userManager = null;
    }

    /**
     * True only when stored JSON exists and parses, since Gson returns null for a null string.
     */
    public boolean existsLocalPrivateConfig(String appName) {
        return getLocalPrivateAppConfig(appName) != null;
    }

    public boolean existsLocalPublicConfig(String appName) {
        return getLocalPublicAppConfig(appName) != null;
    }

    /**
     * Only sets the flag; the no-argument forzeLogout below reads it back.
     */
    public void forzeLogout(boolean forze) {
        this.forzeLogout = forze;
    }

    public AgendaItemManager getAgendaItemManager() {
        if (agendaItemManager == null) {
            agendaItemManager = new AgendaItemManager(context);
        }
        return agendaItemManager;
    }

    /**
     * Null before setAllLastEvents has run and again after doResetContext.
     */
    public HashMap<String, AppEvent> getAllLastEvents() {
        return lastAllEvents;
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(context);
        }
        return apiManager;
    }

    /**
     * Loads the first App row when none is cached; if the table is empty it returns null and tries
     * again on the next call.
     */
    public App getApp() {
        if (app == null) {
            app = getDatabaseManager().getAppRepository().findOne();
        }
        return app;
    }

    /**
     * Every occurrence of color becomes a hash sign, so a meta-data value of colorFF0000 gives
     * #FF0000.
     */
    public String getAppButtonColor() {
        return this.getConfigString("com.valreren.app.APP_BUTTON_COLOR").replace("color", "#");
    }

    public AppEventManager getAppEventManager() {
        if (appEventManager == null) {
            appEventManager = new AppEventManager(context);
        }
        return appEventManager;
    }

    public AppPreferences getAppPref() {
        if (appPref == null) {
            appPref = new AppPreferences(context);
        }
        return appPref;
    }

    public String getAppSplashBackground() {
        return this.getConfigString("com.valreren.app.APP_SPLASH_BACKGROUND").replace("color", "#");
    }

    public AttendeeManager getAttendeeManager() {
        if (attendeeManager == null) {
            // Gets its repositories from the database manager that is current now, so it stays
            // tied to that database until doResetContext clears it.
            attendeeManager = new AttendeeManager(context, getDatabaseManager().getAttendeeRepository(), getDatabaseManager().getAttendeeEventRepository());
        }
        return attendeeManager;
    }

    /**
     * The device map is sent under the device name, and preview_code is added only when the event
     * version is exactly 0. Example: an event with version 3 sends only the device pairs.
     */
    public List<NameValuePair> getBasicData(AppEvent event) {
        List<NameValuePair> list = valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData());
        // The null check on version comes before the comparison with 0, so an event without a
        // version never reaches the unboxing.
        if (event != null && event.version != null && event.version == 0) {
            list.add(new BasicNameValuePair("preview_code", event.previewCode));
        }
        return list;
    }

    public CommentManager getCommentManager() {
        if (commentManager == null) {
            commentManager = new CommentManager(context);
        }
        return commentManager;
    }

    /**
     * The two named keys come from AppPreferences as filled by loadLocalPublicAppConfig; every
     * other key is read from manifest meta-data, where Bundle.getBoolean yields false for a
     * missing key.
     */
    public Boolean getConfigBoolean(String id) {
        Boolean meta;
        if (id.equals("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            meta = getAppPref().config.global.my_agenda_enabled;
        }  else if (id.equals("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
            meta = getAppPref().config.global.ask_for_event_code_on_launch;
        } else {
            meta = this.getApplicationInfo().metaData.getBoolean(id);
        }
        return meta;
    }

    /**
     * Bundle.getInt yields 0 when the key is not in the meta-data.
     */
    public Integer getConfigInt(String id) {
        return getApplicationInfo().metaData.getInt(id);
    }

    public Long getConfigLong(String id) {
        return getApplicationInfo().metaData.getLong(id);
    }

    /**
     * The login type comes from AppPreferences; all other keys come from manifest meta-data, where
     * Bundle.getString yields null for a missing key.
     */
    public String getConfigString(String id) {
        String meta;
        if (id.equals("com.valreren.app.CNF_TYPE_LOGIN")) {
            meta = getAppPref().config.global.type_login;
        } else {
            meta = getApplicationInfo().metaData.getString(id);
        }
        return meta;
    }

    public String getContainerId() {
        return this.getConfigString("com.valreren.app.APP_CONTAINER_ID");
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * getApp is called first so that the static app field read on the next lines is filled. For a
     * multievent app this only returns the event stored by setCurrentAppEvent.
     */
    public AppEvent getCurrentAppEvent() {
        if (getApp() != null) {
            // Obtener el evento actual
            if (app.multievent == null || (app.multievent != null && !app.multievent)) {
                if (currentAppEvent == null) {
                    currentAppEvent = getDatabaseManager().getAppEventRepository().findOne();
                }
            }
        }
        return currentAppEvent;
    }

    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context);
        }
        return databaseManager;
    }

    /**
     * Builds the device description sent with API calls; apiVersion, isHandheld, isTablet, os and
     * type are fixed values whatever the hardware.
     */
    public HashMap<String, Object> getDeviceData() {
        String uuid = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Density times the 160 baseline, so a density of 1.5 reports 240.
        int dpi = (int) (context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        String language = this.getLanguage();
        String orientation = getOrientation();
        String version = android.os.Build.VERSION.RELEASE;

        // api1.1.2, dpi: 240, height: 481, isHandheld 1, isTablet 0, language es, orientation LANDSCAPE, os: ANDROID, type: handheld, uuid, version 4.2.2, width: 808

        HashMap<String, Object> deviceData = new HashMap<>();
        deviceData.put("apiVersion", "1.1.2");
        deviceData.put("dpi", dpi);
        deviceData.put("height", height);
        deviceData.put("isHandheld", 1);
        deviceData.put("isTablet", 0);
        deviceData.put("language", language);
        // The name key is always present, with a null value.
        deviceData.put("name", null);
        deviceData.put("orientation", orientation);
        deviceData.put("os", "ANDROID");
        deviceData.put("type", "handheld");
        deviceData.put("uuid", uuid);
        deviceData.put("version", version);
        deviceData.put("width", width);
        return deviceData;
    }

    public DocumentManager getDocumentManager() {
        if (documentManager == null) {
            documentManager = new DocumentManager(context);
        }
        return documentManager;
    }

    public ExhibitorManager getExhibitorManager() {
        if (exhibitorManager == null) {
            exhibitorManager = new ExhibitorManager(context);
        }
        return exhibitorManager;
    }

    public FavouriteManager getFavouriteManager() {
        if (favouriteManager == null) {
            favouriteManager = new FavouriteManager(context);
        }
        return favouriteManager;
    }

    /**
     * An empty meta-data value is reported as null, so callers only have to test for null.
     */
    public String getFlurryKey() {
        String flurryKey = this.getConfigString("com.valreren.app.FLURRY_KEY");
        if (flurryKey.equals("")) {
            return null;
        } else {
            return flurryKey;
        }
    }

    public GcmManager getGcmManager() {
        if (gcmManager == null) {
            gcmManager = new GcmManager(context);
        }
        return gcmManager;
    }

    /**
     * Per instance, unlike the managers, so only the singleton's cache is shared.
     */
    public LruCache<String, Bitmap> getImageCache() {
        return this.imageCache;
    }

    public String getImagesDir() {
        return this.imagesDir;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage(); // Devuelve el code del idioma del sistema.
    }

    public Long getLastCheckComments() {
        return valrerenContext.getAppPref().getLastCommentCheck();
    }

    /**
     * Not built from the context; the same task manager keeps its queue until doResetContext
     * clears it.
     */
    public ManagerTask getManagerTask() {
        if (managerTask == null) {
            managerTask = new ManagerTask();
        }
        return managerTask;
    }

    /**
     * The one Volley queue the app's requests share, so no request starts dispatcher threads of
     * its own.
     */
    public synchronized RequestQueue getRequestQueue() {
        // Synchronized so that two threads asking at once still end up with one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public MessageThreadManager getMessageThreadManager() {
        if (messageThreadManager == null) {
            // Gets its thread and message repositories from the current database manager, like the
            // attendee manager.
            messageThreadManager = new MessageThreadManager(context, getDatabaseManager().getMessageThreadRepository(), getDatabaseManager().getMessageRepository());
        }
        return messageThreadManager;
    }

    /**
     * Reads the static appPref directly, so getAppPref or setAppPref must have filled it before
     * this call.
     */
    public int getNbUnReadComments() {
        return appPref.getNbUnreadComments();
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context);
        }
        return notificationManager;
    }

    public Locale getOriginalAndGenuineAwesomeLocale() {
        return originalAndGenuineAwesomeLocale;
    }

    public PhotoManager getPhotoManager() {
        if (photoManager == null) {
            photoManager = new PhotoManager(context);
        }
        return photoManager;
    }

    public PrettyTime getPrettyTime() {
        if (prettyTime == null) {
            // Uses the language only, so a device locale with a country still formats relative
            // times by language.
            prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage()));
        }
        return prettyTime;
    }

    public PrivateAppConfig getPrivateAppConfig() {
        return this.config;
    }

    public SectionManager getSectionManager() {
        if (sectionManager == null) {
            sectionManager = new SectionManager(context, getDatabaseManager().getSectionRepository());
        }
        return sectionManager;
    }

    public SpeakerManager getSpeakerManager() {
        if (speakerManager == null) {
            speakerManager = new SpeakerManager(context);
        }
        return speakerManager;
    }

    public SponsorManager getSponsorManager() {
        if (sponsorManager == null) {
            sponsorManager = new SponsorManager(context);
        }
        return sponsorManager;
    }

    public SurveyManager getSurveyManager() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager(context);
        }
        return surveyManager;
    }

    public TagManager getTagManager() {
        if (tagManager == null) {
            tagManager = new TagManager(context);
        }
        return tagManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(context);
        }
        return userManager;
    }

    /**
     * Reads the cached App, so getApp must find a row.
     */
    public boolean hasMatches() {
        return this.getApp().matchesEnabled;
    }

    /**
     * Short-circuits when there is no current event, so the repository is queried only with a real
     * event id.
     */
    public boolean hasPrivateSections() {
        return this.getCurrentAppEvent() != null &&
                this.getDatabaseManager().getSectionRepository().countPrivateSections(this.getCurrentAppEvent().id) > 0;
    }

    /**
     * Starts the background update service on the first call; the static flag keeps later calls
     * from starting it again.
     */
    public void initBackgroundService() {
        if (!backgroundServiceInit) {
            Intent backgroundIntent = new Intent(this.context, CheckUpdatesBackgroundService.class);
            context.startService(backgroundIntent);
            setBackgroundServiceInit(true);
        }
    }

    public boolean isAlternateSplash() {
        return this.getConfigBoolean("com.valreren.app.APP_SPLASH_ALTERNATE");
    }

    /**
     * Always false outside global mode, since only global mode keeps downloaded flags.
     */
    public boolean isAppDownloaded(String container) {
        boolean isDown = false;
        if (this.isGlobalMode()) {
            App app = this.getDatabaseManager().getAppRepository().findOneByName(container);
            if (app != null && app.downloaded) {
                isDown = true;
            }
        }
        return isDown;
    }

    public Boolean isContainerPrivate() {
        return this.getConfigBoolean("com.valreren.app.IS_CONTAINER_PRIVATE");
    }

    public boolean isDebugMode() {
        return (valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG"));
    }

    /**
     * True only for a logged-in user whose password has not been changed since the first login and
     * whose attendee is flagged to change it; the conditions are checked in that order.
     */
    public boolean isForceChangePassword() {
        User user = valrerenContext.getUserManager().getUser();
        return !user.isChangedPasswordFirstLogging()
                && user.getLogged()
                && user.getAttendee().force_to_change_password;
    }

    public Boolean isGlobalMode() {
        return globalMode;
    }

    /**
     * Every link is checked for null before it is used; meetings count as active as soon as the
     * attendee has a meeting request URL.
     */
    public boolean isMeetingsActive() {
        User user = valrerenContext.getUserManager().getUser();
        return (user != null &&
                user.getAttendee() != null &&
                (user.getAttendee().getTowerplane_attendee_ask_for_meeting_url() != null));
    }

    public boolean isMultiEvent() {
        return this.getApp().multievent;
    }

    /**
     * A build with a non-empty LOAD_APP_NAME meta-data value is treated as a single app, which
     * also makes databaseName pick the fixed file.
     */
    public boolean isSingleApp() {
        return !valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("");
    }

    /**
     * Example: after updateTimeToUpdateApps at time t, a call at t plus 59 seconds gives false and
     * one at t plus 61 seconds gives true.
     */
    public boolean isTimeToUpdateApps() {
        Date date = new Date();
        return lastTimeUpdatedApps == null || (date.getTime() - lastTimeUpdatedApps.getTime()) > 60000L;
    }

    /**
     * Does nothing when no config is stored for the app. Otherwise it installs the config, points
     * the API URL at the base URL followed by a slash and the app name, as in base/demo, and saves
     * the preferences.
     */
    public void loadLocalPrivateAppConfig(String appName) {
        PrivateAppConfig privateAppConfig = this.getLocalPrivateAppConfig(appName);
        if (privateAppConfig != null) {
            setPrivateAppConfig(privateAppConfig);
            // Actualizamos appPreferences
            AppPreferences preferences = valrerenContext.getAppPref();
            // Actualizamos la URL de la api con el nombre de la app
            preferences.config.global.apiURL = this.getConfigString("com.valreren.app.CONFIG_API_URL").
                    concat("/".concat(appName));
            preferences.config.privateConfig = privateAppConfig; // Se lo pasamos aqui directamente

            preferences.save();
        }
    }

    /**
     * Reads the JSON under the config key from the file private_config_ plus the app name; a
     * missing key gives null.
     */
    private PrivateAppConfig getLocalPrivateAppConfig(String appName) {
        String ePref = this.localPrivateAppConfigName(appName);
        SharedPreferences globalSP = context.getSharedPreferences(ePref, Context.MODE_PRIVATE);


        String json = globalSP.getString("config", null);
        Gson gson = new Gson();
        PrivateAppConfig config = gson.fromJson(json, PrivateAppConfig.class);

        return config;
    }

    private String localPrivateAppConfigName(String appName) {
        String name = "private_config_";
        return name.concat(appName);
    }

    /**
     * Copies the theme colours and global flags into AppPreferences, saves them, and then picks
     * the default locale. Needs the private config and the original locale to be set first.
     */
    public void loadLocalPublicAppConfig(String appName) {
        PublicAppConfig publicAppConfig = this.getLocalPublicAppConfig(appName);
        if (publicAppConfig != null) {

            AppPreferences preferences = valrerenContext.getAppPref();
            AppPreferences.Config.Global global = preferences.config.global;
            preferences.config.theme_ui_color = publicAppConfig.theme_ui_color;
            // Inserts C9 after every hash sign, so a colour of #336699 becomes #C9336699.
            preferences.config.final_color_8 = publicAppConfig.theme_ui_color.replace("#", "#C9");
            preferences.config.theme_menu_selected_color = publicAppConfig.theme_menu_selected_color;
            preferences.config.theme_menu_background_color = publicAppConfig.theme_menu_background_color;
            preferences.config.theme_menu_separators_color = publicAppConfig.theme_menu_separators_color;
            preferences.config.theme_menu_text_color = publicAppConfig.theme_menu_text_color;
            preferences.config.theme_dashboard_icons_color = publicAppConfig.theme_dashboard_icons_color;
            preferences.config.theme_icons_background_color = publicAppConfig.theme_icons_background_color;
            preferences.config.theme_icons_text_color = publicAppConfig.theme_icons_text_color;
            preferences.config.theme_icon_separator_color = publicAppConfig.theme_icon_separator_color;

            String appNam = valrerenContext.getPrivateAppConfig().getAPP_NAME();
            // One app name takes the theme colour for the hour header; every other app gets a
            // fixed light grey.
            if (appNam.equals("bancosabadell")) {
                preferences.config.list_header_hour_background = preferences.config.theme_ui_color;
            } else {
                preferences.config.list_header_hour_background = "#f0f0f0";
            }

            // Me guardo todo en appPref
            global.defaultLaguage = publicAppConfig.defaultLaguage;
            global.my_agenda_enabled = publicAppConfig.my_agenda_enabled;
            global.ask_for_event_code_on_launch = publicAppConfig.ask_for_event_code_on_launch;
            global.add_favorite_in_listings = publicAppConfig.add_favorite_in_listings;
            global.show_logged_filter_in_attendee = publicAppConfig.show_logged_filter_in_attendee;
            global.type_login = publicAppConfig.type_login;

            preferences.save();

            // Example: a device in fr with supported locales es and en and a default of es sets
            // default_locale to es. When the device language is supported, default_locale keeps
            // whatever value it had.
            String deviceLanguage = this.getOriginalAndGenuineAwesomeLocale().getLanguage();
            String defaultLanguage = publicAppConfig.defaultLaguage;
            JsonArray locales = publicAppConfig.supported_locales;
            boolean contains = false;
            for (JsonElement loc : locales) {
                if (loc.getAsString().equals(deviceLanguage)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                ValrerenContext.default_locale = new Locale(defaultLanguage);
            }
        }
    }

    /**
     * Only clears the flag on an existing row; no row is created when the name is unknown, and
     * nothing happens outside global mode.
     */
    public void removeAppDownloaded(String appName) {
        if (this.isGlobalMode()) {
            AppRepository appRepository = getDatabaseManager().getAppRepository();
            App existingApp = appRepository.findOneByName(appName);
            if (existingApp != null) {
                existingApp.downloaded = false;
                appRepository.update(existingApp);
            }
        }
    }

    /**
     * Swaps in an empty map, so every event can be checked again at once.
     */
    public void resetCheckForUpdates() {
        checkForUpdateEvents = new HashMap<>();
    }

    public void resetUserManager() {
        userManager = null;
    }

    /**
     * Serializes the config to JSON under the config key; commit writes it synchronously, so
     * getLocalPrivateAppConfig sees it right away.
     */
    public void saveLocalPrivateAppConfig(String appName, PrivateAppConfig privateAppConfig) {
        String ePref = this.localPrivateAppConfigName(appName);

        Gson gson = new Gson();
        String objStr = gson.toJson(privateAppConfig);
        SharedPreferences.Editor editor = context.getSharedPreferences(ePref, Context.MODE_PRIVATE).edit();
        editor.putString("config", objStr);
        editor.commit();
    }

    /**
     * Same as the private save, but in the file public_config_ plus the app name.
     */
    public void saveLocalPublicAppConfig(String appName, PublicAppConfig publicAppConfig) {
        String ePref = this.localPublicAppConfigName(appName);

        Gson gson = new Gson();
        String objStr = gson.toJson(publicAppConfig);
        SharedPreferences.Editor editor = context.getSharedPreferences(ePref, Context.MODE_PRIVATE).edit();
        editor.putString("config", objStr);
        editor.commit();
    }

    /**
     * Replaces the whole map; when two events share an id, the later one in the list wins.
     */
    public void setAllLastEvents(ArrayList<AppEvent> lAppEvent) {
        lastAllEvents = new HashMap<>();
        for (AppEvent event : lAppEvent) {
            lastAllEvents.put(event.id, event);
        }
    }

    public void setApp(App app_) {
        app = app_;
    }

    public void setAppPref(AppPreferences appPref_) {
        appPref = appPref_;
    }

    public void setCurrentAppEvent(AppEvent currentAppEvent_) {
        currentAppEvent = currentAppEvent_;
    }

    public void setGlobalMode(Boolean globalMode_) {
        globalMode = globalMode_;
    }

    /**
     * Goes through getAppPref so the preferences exist, then saves them at once.
     */
    public void setLastCheckComments(long lastCheckComments) {
        this.getAppPref().setLastCheckComments(lastCheckComments);
        appPref.save();
    }

    /**
     * Uses the static appPref directly and saves at once, so the preferences must already be
     * loaded.
     */
    public void setNbUnreadComments(int nbUnreadComments) {
        appPref.setNbUnreadComments(nbUnreadComments);
        appPref.save();
    }

    public void setOriginalAndGenuineAwesomeLocale(Locale locale) {
        originalAndGenuineAwesomeLocale = locale;
    }

    public void setPrivateAppConfig(PrivateAppConfig privateAppConfig) {
        this.config = privateAppConfig;
    }

    /**
     * Marks the warning as shown before the asynchronous Play check starts, so
     * canShowUpdateAvailable turns false even if no update is found or the check fails.
     */
    public void showUpdateDialog(final Activity activity) {
        isUpdateWarn = true;

        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        // Returns a task that you use to check for an update.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // The dialog appears only when an update is available and the flexible
                        // update type is allowed.
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setTitle(activity.getString(R.string.app_name));
                            alertDialog.setMessage(R.string.there_is_a_new_version_available_message);
                            // Not cancelable, so only one of its two buttons closes it.
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(R.string.go_to_google_play_store, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the store page of this package through a market URI
                                    // built from the package name.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + activity.getPackageName())));
                                    dialog.cancel();
                                }
                            });
                            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * Caches the App in the static field before the repository update, so getApp sees the new
     * values right away.
     */
    public void updateApp(App app_) {
        BaseRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        app = app_;
        appRepository.update(app);
    }

    public void updateTimeToUpdateApps() {
        lastTimeUpdatedApps = new Date();
    }

    /**
     * Returns the flag set by forzeLogout(boolean); it starts false and nothing in this class
     * reads it.
     */
    public boolean forzeLogout() {
        return this.forzeLogout;
    }

    /**
     * Only the given event becomes eligible for an immediate check; the throttle times of all
     * other events stay as they are.
     */
    public void resetCheckForUpdates(String eventId) {
        if (checkForUpdateEvents.containsKey(eventId)) {
            checkForUpdateEvents.remove(eventId);
        }
    }

    /**
     * Works out whether the display's natural orientation is portrait from how rotation and size
     * relate, then maps the rotation onto an orientation.
     */
    private String getOrientation() {

        String orientation;

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: a phone at rotation 0 with 1080 by 1920 takes this branch and reports PORTRAIT;
        // a tablet at rotation 0 with 1280 by 800 falls to the else branch and reports LANDSCAPE.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to portrait.");
                    orientation = ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to landscape.");
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
    }

    private String AppDownloadedName() {
        return "app_downloaded";
    }

    /**
     * Builds the file name public_config_ plus the app name, the counterpart of
     * localPrivateAppConfigName.
     */
    private String localPublicAppConfigName(String appName) {
        String name = "public_config_";
        return name.concat(appName);
    }

    /**
     * Returns null when nothing is stored, because Gson maps a null string to null.
     */
    private PublicAppConfig getLocalPublicAppConfig(String appName) {
        String ePref = this.localPublicAppConfigName(appName);
        SharedPreferences globalSP = context.getSharedPreferences(ePref, Context.MODE_PRIVATE);


        String json = globalSP.getString("config", null);
        Gson gson = new Gson();
        PublicAppConfig config = gson.fromJson(json, PublicAppConfig.class);

        return config;
    }

    /**
     * Returns null until getInstance(Context) has created the instance; it never creates one
     * itself.
     */
    public static ValrerenContext getInstance() {
        return valrerenContext;
    }
}
