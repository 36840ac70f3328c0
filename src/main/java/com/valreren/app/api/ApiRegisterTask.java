/*
 * Sends a new attendee registration to the server and hands the parsed reply back as an event. The
 * constructor keeps the profile and its optional photo file. doAction, run through the ApiTask
 * base, builds the form pairs in createDataList and posts them with the client's global access
 * token to the attendee-create endpoint. It then parses the reply with RegisterParser and returns
 * a RegisterEvent that carries the parser, the profile and the same photo file.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.event.RegisterEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.RegisterParser;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRegisterTask extends ApiTask {

	Register register;
	File file;
	
	public ApiRegisterTask(ApiTaskListener apiTaskListener, Register register) {
		super(apiTaskListener);
		this.register = register;
		// file stays null when the profile has no photo, which makes createDataList leave out both
		// photo fields.
		if(register.getPhoto() != null)
			file = this.register.getPhoto();
	}
	
	@Override
	protected Integer getAction() {
		return 6;
	}

	private List<NameValuePair> createDataList(){
		// The list starts from the context's basic data, called with null so no event is attached,
		// and the attendee fields are appended to it.
		List<NameValuePair> list = valrerenContext.getBasicData(null);
		
		list.add(new BasicNameValuePair("attendee[email]", register.getEmail()));
		list.add(new BasicNameValuePair("attendee[password]", register.getPassword()));
		list.add(new BasicNameValuePair("attendee[name]", register.getName()));
		// Company is sent only when it is non-blank; "   " trims to length 0 and is dropped.
		// Title, bio and url are always added, even when null.
		if(register.getCompany() != null && register.getCompany().trim().length()>0)
			list.add(new BasicNameValuePair("attendee[company]", register.getCompany()));
		list.add(new BasicNameValuePair("attendee[title]", register.getTitle()));
		list.add(new BasicNameValuePair("attendee[bio]", register.getBio()));
		list.add(new BasicNameValuePair("attendee[url]", register.getWeb()));
		try {
			// The photo travels inline as Base64 text plus a mime type derived from its absolute
			// path; if encoding throws IOException the trace is printed and registration continues
			// without the photo fields.
			if(file != null){
				list.add(new BasicNameValuePair("attendee[photo][data]", FileUtils.fileToBase64(file)));
				list.add(new BasicNameValuePair("attendee[photo][mime_type]", Tools.getMimeType(file.getAbsolutePath())));
			}
		} catch (IOException e) {			
			e.printStackTrace();
		}
		// Six social-network slots, numbered 1 to 6, each pair a fixed type string with the
		// matching profile URL; all six are always sent, even with null URLs.
		list.add(new BasicNameValuePair("attendee[social_nets][1][type]", "twitter"));
		list.add(new BasicNameValuePair("attendee[social_nets][1][url]", register.getSocialNetTwitter()));
		list.add(new BasicNameValuePair("attendee[social_nets][2][type]", "linkedin"));
		list.add(new BasicNameValuePair("attendee[social_nets][2][url]", register.getSocialNetLinkedin()));
		list.add(new BasicNameValuePair("attendee[social_nets][3][type]", "facebook"));
		list.add(new BasicNameValuePair("attendee[social_nets][3][url]", register.getSocialNetFacebook()));
		list.add(new BasicNameValuePair("attendee[social_nets][4][type]", "google_plus"));
		list.add(new BasicNameValuePair("attendee[social_nets][4][url]", register.getSocialNetGooglePlus()));
		list.add(new BasicNameValuePair("attendee[social_nets][5][type]", "youtube"));
		list.add(new BasicNameValuePair("attendee[social_nets][5][url]", register.getSocialNetYoutube()));
		list.add(new BasicNameValuePair("attendee[social_nets][6][type]", "other"));
		list.add(new BasicNameValuePair("attendee[social_nets][6][url]", register.getSocialNetOther()));
		return list;
	}
	
	@Override
	protected Object doAction() {
		
		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		String response = token.postResource(client, token, "/api/attendee/create", createDataList());
		
		RegisterParser registerParser = new RegisterParser(response);
		registerParser.parser();
		
		return new RegisterEvent(registerParser, register, file);
	}

}
