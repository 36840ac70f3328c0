/*
 * Sends the user's edited profile to the server. createDataList turns the Register object into
 * form parameters named attendee[...], adding only the fields that are set, a base64-encoded photo
 * with its MIME type, and one fixed slot per social network. doAction posts these with the global
 * access token to the profile update endpoint. It returns an UpdateProfileEvent carrying the
 * parsed reply, the submitted profile and the photo file.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.UpdateProfileParser;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tarea asincrona para enviar los datos actualizados
 * del perfil del usuario.
 */
public class ApiProfileUpdateTask extends ApiTask {

    /**
     * Objeto register con la información del perfil.
     */
    Register profileObject;
    
    /**
     * Archivo vinvulado al profile.
     */
    File file;

    /**
     * Contructor.
     * @param listener Listener que sera llamado desde la tarea.
     * @param profile Objeto register con la informacion de perfil.
     */
    public ApiProfileUpdateTask(ApiTaskListener listener, Register profile) {
        super(listener);
        this.profileObject = profile;
        
        // The profile must be non-null. file stays null when the profile has no photo, which
        // leaves the photo parameters out of the request.
        if(this.profileObject.getPhoto() != null)
            this.file = this.profileObject.getPhoto();
    }

    /**
     * Genera un array con la informacion del objeto register (datos de usuario)
     * @return Lista de parametros con la clave y valor de los pararametros del perfil.
     */
    private List<NameValuePair> createDataList() {

    	// Starts from the common request data with no event, then appends only the attributes that
    	// are non-null.
    	List<NameValuePair> postParams = valrerenContext.getBasicData(null);
        
        if(this.profileObject.getEmail() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[email]",this.profileObject.getEmail());
        	postParams.add(param);
        }

                
        if(this.profileObject.getName() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[name]",this.profileObject.getName());
        	postParams.add(param);
        }

        
        if(this.profileObject.getPassword() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[password]",this.profileObject.getPassword());
        	postParams.add(param);
        }

        // Company is the only field also skipped when blank; the other text fields are sent even
        // as empty strings, as long as they are not null.
        if(this.profileObject.getCompany() != null && this.profileObject.getCompany().trim().length()>0){
        	NameValuePair param = new BasicNameValuePair("attendee[company]",this.profileObject.getCompany());
        	postParams.add(param);
        }
        
        
        if(this.profileObject.getTitle() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[title]",this.profileObject.getTitle());
        	postParams.add(param);
        }
        
        if(this.profileObject.getBio() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[bio]",this.profileObject.getBio());
        	postParams.add(param);
        }
        
        if(this.profileObject.getWeb() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[url]",this.profileObject.getWeb());
        	postParams.add(param);
        }
        
        // When the base64 read throws, neither photo pair is added. The IOException is only logged
        // and the rest of the profile is still sent.
        try {
        	if(this.file != null){
        		NameValuePair param;
        		param = new BasicNameValuePair("attendee[photo][data]",FileUtils.fileToBase64(this.file));
        		postParams.add(param);

        		param = new BasicNameValuePair("attendee[photo][mime_type]",Tools.getMimeType(this.file.getAbsolutePath()));
        		postParams.add(param);
        	}
		} catch (IOException e) {
			e.printStackTrace();
		}

        // Each network has a fixed index from 1 to 6, whatever else is set. A profile with only a
        // Facebook URL sends attendee[social_nets][3][type]=facebook and
        // attendee[social_nets][3][url] with that URL.
        if(this.profileObject.getSocialNetTwitter() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][1][type]","twitter");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][1][url]",this.profileObject.getSocialNetTwitter());
        	postParams.add(param);
        }
        
        if(this.profileObject.getSocialNetLinkedin() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][2][type]","linkedin");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][2][url]",this.profileObject.getSocialNetLinkedin());
        	postParams.add(param);
        }
        
        if(this.profileObject.getSocialNetFacebook() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][3][type]","facebook");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][3][url]",this.profileObject.getSocialNetFacebook());
        	postParams.add(param);
        }
        
        if(this.profileObject.getSocialNetGooglePlus() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][4][type]","google_plus");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][4][url]",this.profileObject.getSocialNetGooglePlus());
        	postParams.add(param);
        }
        
        if(this.profileObject.getSocialNetYoutube() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][5][type]","youtube");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][5][url]",this.profileObject.getSocialNetYoutube());
        	postParams.add(param);
        }
        
        if(this.profileObject.getSocialNetOther() != null){
        	NameValuePair param = new BasicNameValuePair("attendee[social_nets][6][type]","other");
        	postParams.add(param);
        	param = new BasicNameValuePair("attendee[social_nets][6][url]",this.profileObject.getSocialNetOther());
        	postParams.add(param);
        }

		return postParams;
    }

    @Override
    protected Object doAction() {

        OAuth2Client oAuth2Client = valrerenContext.getApiManager().getClient();
        Token globalMainToken = oAuth2Client.getGlobalAccessToken();

        //Llamada a la api
        String result = globalMainToken.postResource(oAuth2Client , globalMainToken, "/api/attendee/profile/update", createDataList());
        UpdateProfileParser parser = new UpdateProfileParser(result);
        parser.parser();

        // The file passed here is null whenever the profile had no photo.
        return new UpdateProfileEvent(parser,this.profileObject,this.file);
    }

    @Override
    protected Integer getAction() {
        return 15;
    }
}
