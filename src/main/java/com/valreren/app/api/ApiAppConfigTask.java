/*
 * Synchronises the app's configuration with the server and applies it locally. doAction posts the
 * device data with the global access token, parses the JSON reply with Gson, and merges the
 * received match items into the local repository. It then builds a PublicAppConfig with fallback
 * colors and flags, saves and reloads it, and creates or updates the stored App. The returned
 * SynAppConfigEvent signals that the app was created or changed; null means the stored app already
 * equalled the parsed one.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.BaseRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Tarea asincrona que llama a la API para sincrorinzar los datos de la app.
 *
 */
public class ApiAppConfigTask extends ApiTask{
    
    /**
     * Constructor
     * @param listener Listener que será llamado desde la tarea.
     */
    public ApiAppConfigTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction(){

        OAuth2Client oAuth2Client = valrerenContext.getApiManager().getClient();
        Token globalMainToken = oAuth2Client.getGlobalAccessToken();
        
        List<NameValuePair> postParams = valrerenContext.getApiManager().getValuePairs("device",
                valrerenContext.getDeviceData());
        //Llamada a la api        
        String result = globalMainToken.postResource(oAuth2Client , globalMainToken,
                "/api/sync/app-config",postParams);
        
        // A response with no content has no app to configure: the task fails with the generic
        // response error.
        AppConfParser conf = new Gson().fromJson(result, AppConfParser.class);
        
        if(conf.content != null) {
            if(conf.content.match_items != null) {
                
                BaseRepository matchRepository = valrerenContext.getDatabaseManager().getMatchItemRepository();
                
                List<String> ids = new ArrayList<String>();
                
                for (MatchItem match : conf.content.match_items) {
                    ids.add(match.id);
                    com.valreren.app.model.MatchItem matchItem = new com.valreren.app.model.MatchItem();
                    matchItem.parseFromParse(match);
                    // Upsert by id: a stored item is overwritten only when its updatedAt sorts
                    // before the incoming one, so an equal or newer local copy is left alone. An
                    // unknown id is created from the freshly parsed item.
                    com.valreren.app.model.MatchItem matchOld = (com.valreren.app.model.MatchItem) matchRepository.findOneById(match.id);
                    
                    if(matchOld != null) {
                        if(matchOld.updatedAt.compareTo(matchItem.updatedAt) < 0) {
                            matchOld.parseFromParse(match);
                            matchRepository.update(matchOld);
                        }
                        
                    } else {
                        matchRepository.create(matchItem);
                    }
                    
                }
                
                // Items whose ids were not received are deleted, but only when at least one id
                // came in, so an empty match_items list keeps every stored item.
                if(ids.size() > 0) {
                    matchRepository.deleteNotInIds(ids);
                }
            }
            
        }
        
        
        if (conf.content == null) {
            throw new ApiException("error al procesar la respuesta");
        }

        final App parserApp = new App();
        parserApp.populateFromParser(conf);
    
        // Read before createApp or updateApp runs, so it holds the state from before this sync;
        // null means no app has been stored yet.
        final App app = valrerenContext.getApp();

        PublicAppConfig config = new PublicAppConfig();

        config.theme_ui_color = conf.content.theme_ui_color != null ? conf.content.theme_ui_color : "#f39c12";
        // Prefixes the theme color with two more hex digits: "#f39c12" becomes "#C9f39c12". This
        // relies on theme_ui_color starting with '#'.
        config.final_color_8 = config.theme_ui_color.replace("#", "#C9");
        // The menu-selected and dashboard-icon colors fall back to the resolved theme color rather
        // than a fixed one, so they follow the server's theme when only theme_ui_color is sent.
        config.theme_menu_selected_color = conf.content.theme_menu_selected_color != null ? conf.content.theme_menu_selected_color : config.theme_ui_color;
        config.theme_menu_background_color = conf.content.theme_menu_background_color != null ? conf.content.theme_menu_background_color : "#4a4a4a";
        config.theme_menu_separators_color = conf.content.theme_menu_separators_color != null ? conf.content.theme_menu_separators_color : "#5e5e5e";
        config.theme_menu_text_color = conf.content.theme_menu_text_color != null ? conf.content.theme_menu_text_color : "#ffffff";
        config.theme_dashboard_icons_color = conf.content.theme_dashboard_icons_color != null ? conf.content.theme_dashboard_icons_color : config.theme_ui_color;
        // The hour header background takes the theme color only for one particular app name; every
        // other app gets a fixed value.
        if(valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell"))
            config.list_header_hour_background = config.theme_ui_color;
        else
            config.list_header_hour_background = "#f0f0f0";
        config.theme_icons_background_color = conf.content.theme_icons_background_color != null ? conf.content.theme_icons_background_color : "#f2f2f2";
        config.theme_icons_text_color = conf.content.theme_icons_text_color != null ? conf.content.theme_icons_text_color : "#000000";
        config.theme_icon_separator_color = conf.content.theme_icon_separator_color != null ? conf.content.theme_icon_separator_color : "#d9d9d9";

        config.defaultLaguage = parserApp.default_locale;
        config.supported_locales = conf.content.supported_locales;

        config.my_agenda_enabled = parserApp.my_agenda_enabled;
        config.ask_for_event_code_on_launch = parserApp.ask_for_event_code_on_launch;
        config.add_favorite_in_listings = parserApp.add_favorite_in_listings;
        config.show_logged_filter_in_attendee = parserApp.show_logged_filter_in_attendee;
        config.type_login = parserApp.type_login;
        
        
        // Loading right after saving makes the in-memory public config reflect the values just
        // written, keyed by the private config's app name.
        valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(), config);
        valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());

        
        // Requests the splash image through the photo manager's bitmap cache, with no callback,
        // before the app record is written.
        valrerenContext.getPhotoManager().getBitMapCache(parserApp.splash, null);
        
        
        //create the app if none is stored yet
        if(app == null) { 
            valrerenContext.createApp(parserApp);
            
            // On a first sync of a single-event app, the event sync starts as a new task with the
            // same listener; a multi-event app is only recorded as downloaded.
            if(!parserApp.multievent) {
                new ApiEventSyncTask(listener).execute();
            }else{
        	valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());
            }
            return new SynAppConfigEvent(parserApp);
        }
        
        //update this app
        if(!parserApp.equals(app)) {
            valrerenContext.updateApp(parserApp);
            return new SynAppConfigEvent(parserApp);
        }
        
        return null;
    }

    @Override
    protected Integer getAction() {
        return 19;
    }

}
