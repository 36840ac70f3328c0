/*
 * Installs an app's configuration in a fixed order driven by doAction. privateConfigTask fetches
 * the private credentials with a plain GET and loads them into valrerenContext. appconfig then
 * uses the resulting OAuth client to pull the app config, store match items, build and load the
 * public theme config, and record the App; on a first install it may call eventSync. For a public,
 * password-free, single-event app, sync replaces the current event's local data inside one
 * database transaction. Everything is shared through valrerenContext, which is reset around these
 * steps, and failures in the HTTP step are rethrown unchecked through sneakyThrow.
 */
package com.valreren.app.api;

import com.bumptech.glide.Glide;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppTask extends ApiTask {
	
	/**
	 * Set to null by the constructor; doAction passes it to privateConfigTask and tests it to
	 * decide on the extra global-mode reset.
	 */
	private String code;
	private String appName;

	public DownloadAppTask(ApiTaskListener apiTaskListener, String appName) {
		super(apiTaskListener);
		this.appName = appName;
		this.code = null;
	}

	@Override
	protected Integer getAction() {
		return 41;
	}

	private String privateConfigTask(String apiUrl, String code, String appName) {
		String name = appName;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response;
		String url;
		// The container code is queried only when no name is known; with a name the name wins even
		// if a code exists.
		if (appName == null) {
			url = apiUrl + "/api/o/app-private-config?app-container-code=" + code; 
		} else {
			url = apiUrl + "/api/o/app-private-config?app-name=" + appName;
		}
		HttpGet hGet = new HttpGet(url);

		try {
			response = httpClient.execute(hGet);
			HttpEntity resEntity = response.getEntity();

			// A non-200 status or a missing body becomes AppNotExistsApiException; that and every
			// other exception leave through sneakyThrow unwrapped, so callers see the original
			// type.
			if (response.getStatusLine().getStatusCode() == 200 && resEntity != null) {
				String body = EntityUtils.toString(resEntity, "UTF-8");
				try {
					JSONObject json;
					json = new JSONObject(body);
					// getString throws JSONException for any missing key, so a reply lacking any
					// of these fields ends as ApiException.
					name = json.getString("name");
					String CLIENT_ID = json.getString("oauth_client_id");
					String CLIENT_SECRET = json.getString("oauth_client_secret");
					String FLURRY_API_KEY = json.getString("flurry_key_android");
					// Required field, the value itself is not stored
					json.getString("has_linkedin_integration");
					String LINKEDIN_CLIENT_ID = json.getString("linkedin_client_id");
					String LINKEDIN_CLIENT_SECRET = json.getString("linkedin_client_secret");
					
					PrivateAppConfig pConfig = new PrivateAppConfig();
					pConfig.setCLIENT_ID(CLIENT_ID);
					pConfig.setCLIENT_SECRET(CLIENT_SECRET);
					pConfig.setFLURRY_API_KEY(FLURRY_API_KEY);
					pConfig.setLINKEDIN_CLIENT_ID(LINKEDIN_CLIENT_ID);
					pConfig.setLINKEDIN_CLIENT_SECRET(LINKEDIN_CLIENT_SECRET);
					// The sender id is a fixed literal, not taken from the reply.
					pConfig.setGCM_SENDER_ID("643540503757");
					pConfig.setAPP_NAME(name);
					
					// Saved under the server-returned name and loaded back at once, because
					// appconfig reads getAPP_NAME from the loaded private config; that name is
					// also the return value.
					valrerenContext.saveLocalPrivateAppConfig(name, pConfig);
					valrerenContext.loadLocalPrivateAppConfig(name);
				} catch (JSONException e) {
					e.printStackTrace();
					throw new ApiException();
				}
			} else {
				throw new AppNotExistsApiException();
			}

		} catch(Exception e) {
			throw DownloadAppTask.<RuntimeException>sneakyThrow(e);
		}
		
		return name;
	}

	private App appconfig() {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		// Posts the device data using the global token of the client configured by the private
		// config just loaded.
		String response = token.postResource(client, token, "/api/sync/app-config", valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));
		
		Gson gson = new Gson();
		AppConfParser confParser = gson.fromJson(response, AppConfParser.class);
		
		// Match items are upserted: unknown ids are created, and stored rows are overwritten only
		// when their updatedAt is earlier than the incoming one. Afterwards rows whose ids were
		// absent from the reply are deleted. An empty list deletes nothing because of the size
		// check.
		if(confParser.content != null && confParser.content.match_items != null) {
			BaseRepository matchItemRepository = valrerenContext.getDatabaseManager().getMatchItemRepository();
			ArrayList<String> ids = new ArrayList<String>();
			for(MatchItem mi : confParser.content.match_items) {
				ids.add(mi.id);
				com.valreren.app.model.MatchItem m = new com.valreren.app.model.MatchItem();
				m.parseFromParse(mi);

				com.valreren.app.model.MatchItem itemDB = (com.valreren.app.model.MatchItem) matchItemRepository.findOneById(mi.id);
				if(itemDB == null){
					matchItemRepository.create(m);
				} else {
					if(itemDB.updatedAt.compareTo(m.updatedAt)<0){
						itemDB.parseFromParse(mi);
						matchItemRepository.update(itemDB);
					}
				}
			}
			if (ids.size() > 0){
				matchItemRepository.deleteNotInIds(ids);
			}
		}
		
		// A reply with no content has no app to configure.
		if (confParser.content == null) {
			throw new ApiException("error al procesar la respuesta");
		}

		App app = new App();
		app.populateFromParser(confParser);
		
		App appOld = valrerenContext.getApp();
		
		// Public config
		PublicAppConfig publicConfig = new PublicAppConfig();
		
		String theme_ui_color = confParser.content.theme_ui_color;
		// Each color falls back to a fixed hex when absent; the selected-menu and dashboard-icon
		// colors fall back to the resolved ui color instead.
		if (theme_ui_color == null) theme_ui_color = "#f39c12";
		publicConfig.theme_ui_color = theme_ui_color;
		
		// Inserts C9 after the hash to form an eight-digit value with C9 as its leading byte, for
		// example "#f39c12" becomes "#C9f39c12".
		publicConfig.final_color_8 = theme_ui_color.replace("#", "#C9");
		
		String theme_menu_selected_color = confParser.content.theme_menu_selected_color;
		if (theme_menu_selected_color == null) theme_menu_selected_color = publicConfig.theme_ui_color;
		publicConfig.theme_menu_selected_color = theme_menu_selected_color;
		
		String theme_menu_background_color = confParser.content.theme_menu_background_color;
		if (theme_menu_background_color == null) theme_menu_background_color = "#4a4a4a";
		publicConfig.theme_menu_background_color = theme_menu_background_color;
		
		String theme_menu_separators_color = confParser.content.theme_menu_separators_color;
		if (theme_menu_separators_color == null) theme_menu_separators_color = "#5e5e5e";
		publicConfig.theme_menu_separators_color = theme_menu_separators_color;
		
		String theme_menu_text_color = confParser.content.theme_menu_text_color;
		if (theme_menu_text_color == null) theme_menu_text_color = "#ffffff";
		publicConfig.theme_menu_text_color = theme_menu_text_color;
		
		String theme_dashboard_icons_color = confParser.content.theme_dashboard_icons_color;
		if (theme_dashboard_icons_color == null) theme_dashboard_icons_color = publicConfig.theme_ui_color;
		publicConfig.theme_dashboard_icons_color = theme_dashboard_icons_color;

		// The hour-header background follows the ui color only for one specific app name; every
		// other app gets a fixed literal.
		String BANCO_SABADELL = valrerenContext.getPrivateAppConfig().getAPP_NAME();
		if (BANCO_SABADELL.equals("bancosabadell")) {
			publicConfig.list_header_hour_background = publicConfig.theme_ui_color;
		} else {
			publicConfig.list_header_hour_background = "#f0f0f0";
		}
		
		String theme_icons_background_color = confParser.content.theme_icons_background_color;
		if (theme_icons_background_color == null) theme_icons_background_color = "#f2f2f2";
		publicConfig.theme_icons_background_color = theme_icons_background_color;
		
		String theme_icons_text_color = confParser.content.theme_icons_text_color;
		if (theme_icons_text_color == null) theme_icons_text_color = "#000000";
		publicConfig.theme_icons_text_color = theme_icons_text_color;
		
		String theme_icon_separator_color = confParser.content.theme_icon_separator_color;
		if (theme_icon_separator_color == null) theme_icon_separator_color = "#d9d9d9";
		publicConfig.theme_icon_separator_color = theme_icon_separator_color;
		
		publicConfig.defaultLaguage = app.default_locale;
		publicConfig.supported_locales = confParser.content.supported_locales;
		publicConfig.my_agenda_enabled = app.my_agenda_enabled;
		publicConfig.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
		publicConfig.add_favorite_in_listings = app.add_favorite_in_listings;
		publicConfig.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
		publicConfig.type_login = app.type_login;
		
		// Saved and reloaded under the private config's app name so the loaded theme belongs to
		// the app just configured.
		valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(), publicConfig);
		valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());
		
		// Glide fetches the splash image ahead of time so it is cached when first shown.
		Glide.with(valrerenContext.getContext()).load(app.splash).preload();
		// End public config

		if(appOld != null) {
			if(!app.equals(appOld)) {
				valrerenContext.updateApp(app);
			}
		} else {
			valrerenContext.createApp(app);
			if (!app.hasAppPassword && !app.multievent) {
				eventSync();
			} else {
				valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());
			}
		}

		return app;
	}
	
	/**
	 * Fetches the event list and inserts new events; an existing row is overwritten only while its
	 * downloaded flag is false, so events that sync already stored keep their data.
	 */
	private void eventSync() {
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		String response = token.postResource(client, token, "/api/event/", valrerenContext.getBasicData(null));
		
		EventsParser eventsParser = new EventsParser(response);
		eventsParser.parser();
		
		BaseRepository baseRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
		
		for(AppEvent appEvent : eventsParser.events) {
			AppEvent appEventDB = (AppEvent)baseRepository.findOneById(appEvent.id);
			if(appEventDB == null){
				baseRepository.create(appEvent);
			} else {
				if(!appEventDB.downloaded){
					baseRepository.update(appEvent);
				}
			}
		}
	}
	
	/**
	 * Replaces the local copy of the event with a full server sync inside one transaction. If
	 * anything throws, the transaction is ended without being marked successful; the updating flag
	 * is cleared either way.
	 */
	private void sync(AppEvent appEvent) {
		ValrerenContext.setIsUpdating(true);
		try {
			OAuth2Client client = valrerenContext.getApiManager().getClient();
			Token token = client.getGlobalAccessToken();
		
			BaseRepository baseRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
			AppEvent appEventDB = (AppEvent)baseRepository.findOneById(appEvent.id);
		
			// Reports progress before the network call.
			setProgress(100, 1);
		
			List<NameValuePair> valuePairs = valrerenContext.getBasicData(appEvent);

			Map answer = token.postResource2(client, token, String.format("/api/sync/sync/%s", appEvent.id), valuePairs);
		
			SyncParser2 syncParser = new SyncParser2(answer);

			// Marking the fresh event downloaded keeps a later eventSync from overwriting it.
			syncParser.content.data.event.downloaded = true;
		
			baseRepository.beginTransaction();
			// Keep the preview code of the local event
			syncParser.content.data.event.previewCode = appEvent.previewCode;
		
			try {
				// The old copy is uninstalled inside the same transaction, so if creating or
				// installing throws, the removal is ended with it without being marked successful.
				if(appEventDB != null) {
					valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
				}
	
				baseRepository.create(syncParser.content.data.event);
			
				SyncParser syncParserAux = new SyncParser();
				// installAppEvent takes a SyncParser, so the SyncParser2 content is carried over
				// into one; this task is passed as the last argument.
				syncParserAux.content = syncParser.content;
			
				valrerenContext.getAppEventManager().installAppEvent(syncParserAux, false, this);
			
				baseRepository.setTransactionSuccessful();
			} finally {
				baseRepository.endTransaction();
			}
		} finally {
			ValrerenContext.setIsUpdating(false);
		}
	}

	
	@Override
	protected Object doAction() {
		
		// In multi-app mode the stored App row copies data_from_code into downloaded_by_code
		// before the context is reset.
		if (!valrerenContext.isSingleApp()) {
			App app = valrerenContext.getDatabaseManager().getAppRepository().findOneByName(appName);
			app.downloaded_by_code = app.data_from_code;
			valrerenContext.getDatabaseManager().getAppRepository().update(app);
		}
		
		// The preferences object is captured, reset and handed back to the context, so the reset
		// clears context state but keeps the same preferences instance.
		AppPreferences appPreferences = valrerenContext.getAppPref();
		appPreferences.reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(appPreferences);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(false);
		
		String apiUrl = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
		// appName is replaced by the name the server returned, which every later step uses.
		appName = privateConfigTask(apiUrl, code, appName);

		// With a code, the context is reset again in global mode; an app already downloaded
		// returns here without being reconfigured.
		if (code != null) {

			AppPreferences appPreferences2 = valrerenContext.getAppPref();
			appPreferences2.reset();
			valrerenContext.doResetContext();
			valrerenContext.getApiManager().deleteToken();
			valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
			valrerenContext.resetCheckForUpdates();
			valrerenContext.setAppPref(appPreferences2);
			valrerenContext.setCurrentAppEvent(null);
			valrerenContext.setApp(null);
			valrerenContext.setGlobalMode(true);

			if (!valrerenContext.isAppDownloaded(appName)) {
				valrerenContext.codeOfTheDeathGlobalModeFalse(appName);
			} else {
				return appName;
			}
		}
		
		App confApp = appconfig();
		
		// Syncs whatever event the context reports as current once appconfig has run, but only for
		// a public, password-free, single-event app.
		if (!confApp.privateApp && (!confApp.hasAppPassword && !valrerenContext.isMultiEvent())) {
			sync(valrerenContext.getCurrentAppEvent());
		}
		
		AppPreferences installedPreferences = ValrerenContext.getInstance().getAppPref();
		installedPreferences.config.installed = true;
		// The installed flag and a fixed database version are written and saved together.
		installedPreferences.config.databaseVersion = 42;
		installedPreferences.save();
		
		// The final reset leaves the context in global mode with the preferences captured at the
		// start.
		valrerenContext.getAppPref().reset();
		valrerenContext.doResetContext();
		valrerenContext.getApiManager().deleteToken();
		valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
		valrerenContext.resetCheckForUpdates();
		valrerenContext.setAppPref(appPreferences);
		valrerenContext.setCurrentAppEvent(null);
		valrerenContext.setApp(null);
		valrerenContext.setGlobalMode(true);

		// The check keeps the app from being added to the downloaded list twice.
		if (!valrerenContext.isAppDownloaded(appName)) {
			valrerenContext.addAppDownloaded(appName);
		}

		return appName;
	}

	// Rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so a checked exception passes through without
		// wrapping; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}
