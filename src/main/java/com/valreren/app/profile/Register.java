/*
 * Mutable form holder for profile registration or editing: account credentials, profile text,
 * social-network links and an optional photo file. It starts empty or is seeded from an Attendee,
 * and each field is then read and changed through its own getter and setter.
 */
package com.valreren.app.profile;

import com.valreren.app.model.Attendee;

import java.io.File;

public class Register {
	/**
	 * Package-private, so classes in this package can read and write these fields without the
	 * accessors. Each field starts null.
	 */
	String email, password, repeatPassword, name, title, company, bio, web, socialNetFacebook, socialNetTwitter, socialNetGooglePlus, socialNetLinkedin, socialNetYoutube, socialNetOther;
	/**
	 * Only a file reference is held; the photo content is not read here.
	 */
	File photo;

	/**
	 * Leaves every field null for a blank registration.
	 */
	public Register() {}

	/**
	 * Copies five values from the attendee. Company, both passwords, the social links and the
	 * photo stay null.
	 */
	public Register(Attendee attendee) {
		this.email = attendee.email;
		this.name = attendee.name;
		this.title = attendee.title;
		this.bio = attendee.bio;
		// The attendee's url field becomes web.
		this.web = attendee.url;
	}

	/*-------------------- GETTERS --------------------*/

	public String getBio() {
		return bio;
	}


	public String getCompany() {
		return company;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	/**
	 * The password and its repetition are stored separately, and nothing here compares them.
	 */
	public String getPassword() {
		return password;
	}

	public File getPhoto() {
		return photo;
	}

	public String getRepeatPassword() {
		return repeatPassword;
	}

	public String getSocialNetFacebook() {
		return socialNetFacebook;
	}

	public String getSocialNetGooglePlus() {
		return socialNetGooglePlus;
	}

	public String getSocialNetLinkedin() {
		return socialNetLinkedin;
	}

	public String getSocialNetOther() {
		return socialNetOther;
	}

	public String getSocialNetTwitter() {
		return socialNetTwitter;
	}

	public String getSocialNetYoutube() {
		return socialNetYoutube;
	}

	public String getTitle() {
		return title;
	}

	public String getWeb() {
		return web;
	}

	/*-------------------- SETTERS --------------------*/


	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Stores the reference as given, including null.
	 */
	public void setPhoto(File photo) {
		this.photo = photo;
	}

	public void setRepeatPassword(String repeatPassword) {
		this.repeatPassword = repeatPassword;
	}

	public void setSocialNetFacebook(String socialNetFacebook) {
		this.socialNetFacebook = socialNetFacebook;
	}

	public void setSocialNetGooglePlus(String socialNetGooglePlus) {
		this.socialNetGooglePlus = socialNetGooglePlus;
	}

	public void setSocialNetLinkedin(String socialNetLinkedin) {
		this.socialNetLinkedin = socialNetLinkedin;
	}

	public void setSocialNetOther(String socialNetOther) {
		this.socialNetOther = socialNetOther;
	}

	public void setSocialNetTwitter(String socialNetTwitter) {
		this.socialNetTwitter = socialNetTwitter;
	}

	public void setSocialNetYoutube(String socialNetYoutube) {
		this.socialNetYoutube = socialNetYoutube;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWeb(String web) {
		this.web = web;
	}
}
