/*
 * Turns a JSON array string of objects, each with icon and url strings, into a list of SocialNet
 * values. The TYPE_ constants are not used by the parser.
 */
package com.valreren.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNet {

	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_LINKEDIN = "linkedin";
	public static final String TYPE_GOOGLE_PLUS = "google_plus";
	public static final String TYPE_YOUTUBE = "youtube";
	public static final String TYPE_OTHER = "other";
	public String url;
	public String icon;

	public static ArrayList<SocialNet> populateSocialNets(String data) {
		ArrayList<SocialNet> socialNets = new ArrayList<SocialNet>();
		JSONArray networks;
		// A JSONException, such as invalid JSON or a missing icon or url key, is caught. The list
		// then holds only the entries parsed before the failure. If the whole string is not a
		// valid array, the list is empty.
		try {
			networks = new JSONArray(data);
			for(int i=0;i<networks.length();i++) {
				SocialNet socialNet = new SocialNet();
				JSONObject network = networks.getJSONObject(i);
				socialNet.icon = network.getString("icon");
				socialNet.url = network.getString("url");
				socialNets.add(socialNet);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return socialNets;
	}
}
