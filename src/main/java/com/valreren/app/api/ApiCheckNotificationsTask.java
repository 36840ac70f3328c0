/*
 * Asks the server for notifications since the last check, either globally or for one event, and
 * stores each returned notification in the local repository. The constructor builds the task id
 * from the action number and the event id. doAction returns a SynCheckNotificationEvent that wraps
 * the parser.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncCheckNotificationParser;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.utils.Tools;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCheckNotificationsTask extends ApiTask{
    
    AppEvent appEvent; 
    
    public ApiCheckNotificationsTask(ApiTaskFragment fragment, AppEvent appEvent) {
        super(fragment);
        this.appEvent = appEvent;
        // generateId reads appEvent, so the event must be assigned before this call.
        this.setId(generateId());
    }
    
    @Override
    protected Object doAction(){

        OAuth2Client oAuth2Client = valrerenContext.getApiManager().getClient();
        Token globalToken = oAuth2Client.getGlobalAccessToken();
        
        List<NameValuePair> basicData = valrerenContext.getBasicData(appEvent);
        // last_check is the notification manager's stored check value for this event, or for no
        // event when appEvent is null.
        basicData.add(new BasicNameValuePair("last_check", String.valueOf(valrerenContext.getNotificationManager().getLastCheck(appEvent))));
        
        String url;
        if(appEvent == null) 
            url = "/api/notification/check";
        else 
            url = String.format("/api/notification/check/%s", appEvent.id);
        
        String result = globalToken.postResource(oAuth2Client, globalToken, url, basicData);
               
        SyncCheckNotificationParser parser = new SyncCheckNotificationParser(result, appEvent);        
        parser.parser();
        
        NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
        
        for (Notification notification: parser.notifications)
            notificationRepository.create(notification);
        
        return new SynCheckNotificationEvent(parser);
    }

    @Override
    public String generateId() 
    {
        if(getAction() == null)
            Tools.logErrorMessage("la tarea " + ApiCheckNotificationsTask.class + " no se le asigna Id");
        
        // With action 21, a null event gives "task_21" and an event with id "7" gives "task_217",
        // so each event gets its own task id.
        return "task_" + getAction() + (appEvent == null ? "" : appEvent.id);
    }
    
    @Override
    protected Integer getAction() {
        return 21;
    }
}
