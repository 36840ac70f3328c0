/*
 * Lets the signed-in user edit their attendee profile and optionally replace their avatar, then
 * sends the changes to the server. onCreate fills the form from the stored attendee, relabels
 * fields and chooses which ones are required from the app's form-field list, and registers the
 * URL-style fields for checking. Picking a photo saves it locally under a fixed name and sets a
 * flag that survives recreation through the saved-state bundle. The save menu item validates the
 * form, builds a Register object from the fields and hands it to apiTaskFragment.
 * processTaskFinish then stores the returned attendee locally, clears the flag and closes the
 * screen.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.widget.FontTextView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAccountEditActivity extends ValrerenActionBarActivity {

    /**
     * Request code passed to startActivityForResult for the picker; onActivityResult acts only on
     * results that carry this code.
     */
    private final static int SELECT_PHOTO_AVATAR = 300;
    /**
     * Fixed name under which the picked avatar is saved and later reloaded through PhotoManager,
     * so only one pending avatar exists at a time.
     */
    private static final String USER_AVATAR = "user_avatar.jpg";
    /**
     * Bundle key for temporal_image, written in onSaveInstanceState and read back in onCreate.
     */
    private final static String TEMPORAL_IMAGE = "TEMPORAL_IMAGE";
    /**
     * Stays null unless a photo was picked in this session or restored after recreation;
     * getProfileObject passes it on as-is, null included.
     */
    private File photoFile;
    /**
     * True from a successful pick until the profile update succeeds; while set, onCreate shows the
     * locally saved avatar instead of the attendee's server photo.
     */
    private boolean temporal_image;
    /**
     * The KEY_ constants are bundle keys for the typed text of each field, shared by
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private final static String KEY_NAME = "KEY_NAME";
    private final static String KEY_TITLE = "KEY_TITLE";
    private final static String KEY_COMPANY = "KEY_COMPANY";
    private final static String KEY_BIO = "KEY_BIO";
    private final static String KEY_WEB = "KEY_WEB";
    private final static String KEY_EMAIL = "KEY_EMAIL";
    private final static String KEY_SOCIAL_NET_TWITTER = "KEY_SOCIAL_NET_TWITTER";
    private final static String KEY_SOCIAL_NET_LINKEDIN = "KEY_SOCIAL_NET_LINKEDIN";
    private final static String KEY_SOCIAL_NET_FACEBOOK = "KEY_SOCIAL_NET_FACEBOOK";
    private final static String KEY_SOCIAL_NET_GOOGLE_PLUS = "KEY_SOCIAL_NET_GOOGLE_PLUS";
    private final static String KEY_SOCIAL_NET_YOUTUBE = "KEY_SOCIAL_NET_YOUTUBE";
    private final static String KEY_SOCIAL_NET_OTHER = "KEY_SOCIAL_NET_OTHER";
    ImageView photo;
    EditText name;
    EditText company;
    EditText title;
    EditText bio;
    EditText web;
    EditText socialNetTwitter;
    EditText socialNetLinkedin;
    EditText socialNetFacebook;
    EditText socialNetGooglePlus;
    EditText socialNetYoutube;
    EditText socialNetOther;
    FontTextView nameLabel;
    FontTextView companyLabel;
    FontTextView titleLabel;
    FontTextView bioLabel;
    FontTextView urlLabel;
    FontTextView twitterLabel;
    FontTextView linkedinLabel;
    FontTextView facebookLabel;
    FontTextView googleplusLabel;
    FontTextView youtubeLabel;
    FontTextView otherSocialLabel;
    View image_container;
    /**
     * user and attendee are read once, when the instance is created; attendee supplies the initial
     * field values and the fallbacks in onRestoreInstanceState.
     */
    User user = valrerenContext.getUserManager().getUser();
    Attendee attendee = user.getAttendee();
    /**
     * Filled in onCreate from the form-field list, or with name and title when there is no list;
     * isValid flags every empty entry.
     */
    ArrayList<EditText> required = new ArrayList<EditText>();
    /**
     * Fields that must be empty or match Patterns.WEB_URL; onCreate fills it with the web field
     * and all six social-network fields.
     */
    ArrayList<EditText> validWeb = new ArrayList<EditText>();

    private File getPhotoFile() {
        return photoFile;
    }

    private Register getProfileObject() {
        Register profile = new Register();
        profile.setEmail(user.getAttendee().email);
        profile.setName(name.getText().toString());
        profile.setCompany(company.getText().toString());
        profile.setTitle(title.getText().toString());
        profile.setBio(bio.getText().toString());
        profile.setWeb(web.getText().toString());
        profile.setSocialNetTwitter(socialNetTwitter.getText().toString());
        profile.setSocialNetLinkedin(socialNetLinkedin.getText().toString());
        profile.setSocialNetFacebook(socialNetFacebook.getText().toString());
        profile.setSocialNetGooglePlus(socialNetGooglePlus.getText().toString());
        profile.setSocialNetYoutube(socialNetYoutube.getText().toString());
        profile.setSocialNetOther(socialNetOther.getText().toString());
        profile.setPhoto(getPhotoFile());
        return profile;
    }

    /**
     * Tells the base activity to show the up navigation button for this screen.
     */
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Checks every field instead of stopping at the first failure, so the user sees all errors at
     * once. For example, an empty required name and a web value of "example" both get an error
     * mark and the method returns false.
     */
    private boolean isValid() {
        boolean valid = true;

        for (EditText et : required) {
            if (et.getText().toString().isEmpty()) {
                et.setError(getString(R.string.required));
                valid = false;
            }
        }

        for (EditText et : validWeb) {
            if (et.getText().toString().equals("http://")) {
                et.setText(null);
            }
            if (!et.getText().toString().isEmpty() && !Patterns.WEB_URL.matcher(et.getText().toString()).matches()) {
                et.setError(getString(R.string.url_error));
                valid = false;
            }
        }

        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled pickers, other request codes and results with no data or no URI are ignored,
        // leaving any earlier avatar and flag unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PHOTO_AVATAR && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        PhotoManager photoManager = valrerenContext.getPhotoManager();
                        // The bitmap is saved under USER_AVATAR before the download call, which
                        // loads that same name into the photo view.
                        photoManager.savePhoto(USER_AVATAR, null, image);
                        ImageDownloader downloader = new ImageDownloader();
                        downloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), null, true);
                        // The file handed to the update request is resolved from the same name the
                        // bitmap was just saved under.
                        photoFile = photoManager.getFileHashed(USER_AVATAR, null);
                        temporal_image = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Suppresses the lint warning about the findViewById casts below.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_edit);

        image_container = findViewById(R.id.image_container);
        image_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectPhoto = new Intent(MyAccountEditActivity.this, ValrerenSelectPhotoActivity.class);
                // Passes a FORCE_ASPECT_RATIO flag to the picker activity.
                selectPhoto.putExtra("FORCE_ASPECT_RATIO", true);
                startActivityForResult(selectPhoto, SELECT_PHOTO_AVATAR);
            }
        });

        nameLabel = (FontTextView) findViewById(R.id.nameLabel);
        companyLabel = (FontTextView) findViewById(R.id.companyLabel);
        titleLabel = (FontTextView) findViewById(R.id.titleLabel);
        bioLabel = (FontTextView) findViewById(R.id.bioLabel);
        urlLabel = (FontTextView) findViewById(R.id.urlLabel);
        twitterLabel = (FontTextView) findViewById(R.id.twitterLabel);
        linkedinLabel = (FontTextView) findViewById(R.id.linkedinLabel);
        facebookLabel = (FontTextView) findViewById(R.id.facebookLabel);
        googleplusLabel = (FontTextView) findViewById(R.id.googleplusLabel);
        youtubeLabel = (FontTextView) findViewById(R.id.youtubeLabel);
        otherSocialLabel = (FontTextView) findViewById(R.id.otherSocialLabel);

        // Each entry's field_name chooses which label gets that entry's title; unrecognised names
        // are skipped, and with a null array the layout's own labels stay.
        AttendeeFormField[] regformfields = valrerenContext.getApp().getAttendeeFormFields();
        if (regformfields != null) {
            for (AttendeeFormField field : regformfields) {
                if (field.field_name.equals("name")) {
                    nameLabel.setText(field.title);
                } else if (field.field_name.equals("company")) {
                    companyLabel.setText(field.title);
                } else if (field.field_name.equals("title")) {
                    titleLabel.setText(field.title);
                } else if (field.field_name.equals("bio")) {
                    bioLabel.setText(field.title);
                } else if (field.field_name.equals("url")) {
                    urlLabel.setText(field.title);
                } else if (field.field_name.equals("twitter")) {
                    twitterLabel.setText(field.title);
                } else if (field.field_name.equals("linkedin")) {
                    linkedinLabel.setText(field.title);
                } else if (field.field_name.equals("facebook")) {
                    facebookLabel.setText(field.title);
                } else if (field.field_name.equals("google_plus")) {
                    googleplusLabel.setText(field.title);
                } else if (field.field_name.equals("youtube")) {
                    youtubeLabel.setText(field.title);
                } else if (field.field_name.equals("other")) {
                    otherSocialLabel.setText(field.title);
                }
            }

        }

        photo = (ImageView) findViewById(R.id.photo);
        name = (EditText) findViewById(R.id.name);
        company = (EditText) findViewById(R.id.company);
        title = (EditText) findViewById(R.id.title);
        bio = (EditText) findViewById(R.id.bio);
        web = (EditText) findViewById(R.id.web);
        socialNetTwitter = (EditText) findViewById(R.id.social_net_twitter);
        socialNetLinkedin = (EditText) findViewById(R.id.social_net_linkedin);
        socialNetFacebook = (EditText) findViewById(R.id.social_net_facebook);
        socialNetGooglePlus = (EditText) findViewById(R.id.social_net_google_plus);
        socialNetYoutube = (EditText) findViewById(R.id.social_net_youtube);
        socialNetOther = (EditText) findViewById(R.id.social_net_other);


        // The pick flag is restored here rather than in onRestoreInstanceState because the photo
        // decision just below needs it during onCreate.
        if (savedInstanceState != null) {
            temporal_image = savedInstanceState.getBoolean(TEMPORAL_IMAGE, false);
        }
        // After recreation with a pending pick, the locally saved avatar is shown and photoFile is
        // rebuilt so a later save still uploads it.
        if (temporal_image) {
            photoFile = valrerenContext.getPhotoManager().getFileHashed(USER_AVATAR, null);
            ImageDownloader downloader = new ImageDownloader();
            downloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), null, true);

        } else {
            // The server photo's list-sized image is displayed when it has one.
            if (attendee.getPhotoObject().list != null) {
                ImageDownloader downloader = new ImageDownloader();
                downloader.download(attendee.getPhotoObject().list, photo
                        , valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
            }
        }
        // These stored values are the starting text; onRestoreInstanceState runs after onCreate
        // and overwrites them with any text saved before recreation.
        name.setText(attendee.name);
        company.setText(attendee.company);
        title.setText(attendee.title);
        bio.setText(attendee.bio);
        web.setText(attendee.url);
        socialNetTwitter.setText(attendee.getSocialNetTwitter());
        socialNetLinkedin.setText(attendee.getSocialNetLInkedin());
        socialNetFacebook.setText(attendee.getSocialNetFacebook());
        socialNetGooglePlus.setText(attendee.getSocialNetGooglePlus());
        socialNetYoutube.setText(attendee.getSocialNetYoutube());
        socialNetOther.setText(attendee.getSocialNetOther());

        if (regformfields != null) {
            for (AttendeeFormField field : regformfields) {
                // Fields not marked required stay optional even if they have a label entry; a
                // required field both gets a marked label and joins the list that isValid checks.
                if (field.required) {
                    if (field.field_name.equals("name")) {
                        nameLabel.setRequired(true);
                        required.add(name);
                    } else if (field.field_name.equals("company")) {
                        companyLabel.setRequired(true);
                        required.add(company);
                    } else if (field.field_name.equals("title")) {
                        titleLabel.setRequired(true);
                        required.add(title);
                    } else if (field.field_name.equals("bio")) {
                        bioLabel.setRequired(true);
                        required.add(bio);
                    } else if (field.field_name.equals("url")) {
                        urlLabel.setRequired(true);
                        required.add(web);
                    } else if (field.field_name.equals("twitter")) {
                        twitterLabel.setRequired(true);
                        required.add(socialNetTwitter);
                    } else if (field.field_name.equals("linkedin")) {
                        linkedinLabel.setRequired(true);
                        required.add(socialNetLinkedin);
                    } else if (field.field_name.equals("facebook")) {
                        facebookLabel.setRequired(true);
                        required.add(socialNetFacebook);
                    } else if (field.field_name.equals("google_plus")) {
                        googleplusLabel.setRequired(true);
                        required.add(socialNetGooglePlus);
                    } else if (field.field_name.equals("youtube")) {
                        youtubeLabel.setRequired(true);
                        required.add(socialNetYoutube);
                    } else if (field.field_name.equals("other")) {
                        otherSocialLabel.setRequired(true);
                        required.add(socialNetOther);
                    }
                }

            }
        } else {
            required.add(name);
            required.add(title);
        }

        // URL checking does not depend on the form-field list; these seven fields are always
        // checked, whether required or not.
        validWeb.add(web);
        validWeb.add(socialNetTwitter);
        validWeb.add(socialNetLinkedin);
        validWeb.add(socialNetYoutube);
        validWeb.add(socialNetGooglePlus);
        validWeb.add(socialNetFacebook);
        validWeb.add(socialNetOther);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save:
                // The connection check runs first, so when offline isValid is skipped and no field
                // gets an error mark. The item is reported as handled whether or not the request
                // is sent.
                if (existsConnectionOrAlertUser() && isValid()) {
                    apiTaskFragment.profileUpdate(getProfileObject());
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each field falls back to the stored attendee value when its key is missing from the
        // bundle.
        name.setText(savedInstanceState.getString(KEY_NAME, attendee.name));
        company.setText(savedInstanceState.getString(KEY_COMPANY, attendee.company));
        title.setText(savedInstanceState.getString(KEY_TITLE, attendee.title));
        bio.setText(savedInstanceState.getString(KEY_BIO, attendee.bio));
        web.setText(savedInstanceState.getString(KEY_WEB, attendee.url));
        socialNetTwitter.setText(savedInstanceState.getString(KEY_SOCIAL_NET_TWITTER, attendee.getSocialNetTwitter()));
        socialNetLinkedin.setText(savedInstanceState.getString(KEY_SOCIAL_NET_LINKEDIN, attendee.getSocialNetLInkedin()));
        socialNetFacebook.setText(savedInstanceState.getString(KEY_SOCIAL_NET_FACEBOOK, attendee.getSocialNetFacebook()));
        socialNetGooglePlus.setText(savedInstanceState.getString(KEY_SOCIAL_NET_GOOGLE_PLUS, attendee.getSocialNetGooglePlus()));
        socialNetYoutube.setText(savedInstanceState.getString(KEY_SOCIAL_NET_YOUTUBE, attendee.getSocialNetYoutube()));
        socialNetOther.setText(savedInstanceState.getString(KEY_SOCIAL_NET_OTHER, attendee.getSocialNetOther()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the typed text of every field plus the pick flag, so an edit in progress and a
        // picked avatar both survive recreation.
        outState.putString(KEY_NAME, name.getText().toString());
        outState.putString(KEY_TITLE, title.getText().toString());
        outState.putString(KEY_COMPANY, company.getText().toString());
        outState.putString(KEY_BIO, bio.getText().toString());
        outState.putString(KEY_WEB, web.getText().toString());
        outState.putString(KEY_SOCIAL_NET_TWITTER, socialNetTwitter.getText().toString());
        outState.putString(KEY_SOCIAL_NET_LINKEDIN, socialNetLinkedin.getText().toString());
        outState.putString(KEY_SOCIAL_NET_FACEBOOK, socialNetFacebook.getText().toString());
        outState.putString(KEY_SOCIAL_NET_GOOGLE_PLUS, socialNetGooglePlus.getText().toString());
        outState.putString(KEY_SOCIAL_NET_YOUTUBE, socialNetYoutube.getText().toString());
        outState.putString(KEY_SOCIAL_NET_OTHER, socialNetOther.getText().toString());
        outState.putBoolean(TEMPORAL_IMAGE, temporal_image);
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object object) {
        // 15: profile update task
        if (taskId.intValue() == 15) {
            UpdateProfileEvent event = (UpdateProfileEvent) object;
            // The returned attendee replaces the user's attendee, and its email also becomes the
            // username.
            Attendee att = event.getAttendee();
            user.setAttendee(att);
            user.setUsername(att.email);
            // The local attendee copy is updated only if one with this id already exists; no new
            // row is added.
            if (valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(att.id) != null) {
                valrerenContext.getDatabaseManager().getAttendeeRepository().update(att);
            }
            // The user is saved before the screen closes, so other screens read the updated
            // profile.
            valrerenContext.getUserManager().saveUser(user);
            UITools.alertUser(getApplicationContext(), getString(R.string.account_updated), false, null, null);
            event.deleteFile();
            // Clears the flag so a picked avatar is not treated as pending after a successful
            // update.
            temporal_image = false;
            finish();
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object object, ApiException ex) {
        // Errors are shown only when the exception asks for it; the screen stays open with the
        // user's edits, so saving can be tried again.
        if (ex.mustAlertUser())
            UITools.alertUser(this, ex.getMessage(), false, null, null);
    }
}
