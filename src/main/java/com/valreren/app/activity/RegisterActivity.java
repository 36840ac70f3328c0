/*
 * Shows a self-registration form whose labels and required fields come from the app's attendee
 * form configuration, validates the input, and submits it through the inherited apiTaskFragment.
 * The register button handler validates first, then either opens the terms-of-use screen and
 * continues in onActivityResult, or calls launchRegister directly. launchRegister packs every
 * field and the chosen avatar file into a Register object. Replies arrive in processTaskFinish,
 * which either logs in automatically and moves on, or shows a confirmation dialog that closes the
 * screen. The pending-dialog flag and the avatar flag survive recreation through the
 * instance-state bundle.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.RegisterEvent;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.widget.FontTextView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class RegisterActivity extends ValrerenActionBarActivity {

	/**
	 * Bundle key for accountCreatedConfirmMessage, so the confirmation dialog can be shown again
	 * after the activity is recreated.
	 */
	private static final String ACCOUNT_CREATE_CONFIRM_MESSAGE = "com.valreren.app.activity.RegisterActivity.ACCOUNT_CREATE_CONFIRM_MESSAGE";
	/**
	 * Request codes that onActivityResult switches on; results with any other code go to the
	 * superclass.
	 */
	private static final int 	SELECT_PHOTO_AVATAR = 300;
	private static final int	ACCEPT_TERMS_OF_USE = 1000;
	
	/**
	 * Bundle key for temporal_image.
	 */
	private static final String TEMPORAL_IMAGE = "TEMPORAL_IMAGE";

    /**
     * Name under which PhotoManager stores the picked avatar; saving, displaying and resolving the
     * file all use this same name, which is what ties those steps together.
     */
    private static final String USER_AVATAR = "user_avatar.jpg";

	/**
	 * True once an avatar has been picked and saved; onCreate reads it after recreation to resolve
	 * photoFile again and redisplay the image.
	 */
	private boolean temporal_image;
    /**
     * Sent as the photo in Register; it stays null until an avatar is picked, so a registration
     * without a photo passes null.
     */
    private File photoFile;

	/***** User Interface *****/
	FontTextView emailLabel;
	FontTextView passwordLabel;
	FontTextView repeatPasswordLabel;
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
    ImageView photo;

    EditText email;
	EditText password;
	EditText repeatPassword;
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

	/**
	 * Fields that must not be empty, filled in onCreate from the form configuration, or with a
	 * default set when there is no configuration.
	 */
	ArrayList<EditText> required = new ArrayList<EditText>();
	/**
	 * Fields whose text, when present, must match the platform WEB_URL pattern.
	 */
	ArrayList<EditText> validWeb = new ArrayList<EditText>();
	
	/**
	 * Set when the server requires manual activation; saved across recreation so onResume shows
	 * the dialog again until the user dismisses it.
	 */
	Boolean accountCreatedConfirmMessage = false;

    private File getPhotoFile() {
		return photoFile;
	}

	/**
	 * Reads the text of every field at call time, so it relies on onCreate having looked up all
	 * the EditText views.
	 */
	private Register getRegisterObject(){
		Register r = new Register();
		r.setEmail(email.getText().toString());
		r.setPassword(password.getText().toString());
		r.setRepeatPassword(repeatPassword.getText().toString());
		r.setName(name.getText().toString());
		r.setCompany(company.getText().toString());
		r.setTitle(title.getText().toString());
		r.setBio(bio.getText().toString());
		r.setWeb(web.getText().toString());
		r.setSocialNetTwitter(socialNetTwitter.getText().toString());
		r.setSocialNetLinkedin(socialNetLinkedin.getText().toString());
		r.setSocialNetFacebook(socialNetFacebook.getText().toString());
		r.setSocialNetGooglePlus(socialNetGooglePlus.getText().toString());
		r.setSocialNetYoutube(socialNetYoutube.getText().toString());
		r.setSocialNetOther(socialNetOther.getText().toString());
		r.setPhoto(getPhotoFile());
		return r;
	}
	
	/**
	 * Valido si los campos requeridos se ingresaron correctamente
	 */
	private boolean isValid(){
		// Every check runs even after one fails, so each bad field gets its own error mark in a
		// single pass.
		boolean valid = true;

		for(EditText et : required){
			if(et.getText().toString().isEmpty()){
				et.setError(getString(R.string.required));
				valid = false;
			}
		}
		
		for(EditText et : validWeb){
			if(et.getText().toString().equals("http://")){		//Limpio el URL cuando no se ingreso información
				et.setText(null);
			}
			// Empty text passes; only non-empty text must match WEB_URL, otherwise the field is
			// marked with url_error.
			if(!et.getText().toString().isEmpty() && !android.util.Patterns.WEB_URL.matcher(et.getText().toString()).matches()){
				et.setError(getString(R.string.url_error));
				valid = false;
			}	
		}

		
		// Email format is checked whether or not the configuration marks email as required, so an
		// empty email also fails here.
		if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
			email.setError(getString(R.string.email_error));
			valid = false;
		}

		// Only password receives the error mark when the two differ; two empty passwords are equal
		// and pass this check.
		if(!password.getText().toString().equals(repeatPassword.getText().toString())){
			password.setError(getString(R.string.password_do_not_match));
			valid = false;
		}
			
		return valid;
	}

	/**
	 * Also reached from onActivityResult when the terms screen returns, so connectivity is checked
	 * again at that point; the reply is handled in processTaskFinish.
	 */
	private void launchRegister(){
		if(existsConnectionOrAlertUser()){
			apiTaskFragment.register(getRegisterObject());
		}
	}
	
	/**
	 * Mensaje que le informa al usuario que se creo su cuenta y que debe confirmarla
	 */
	private void showAccountConfirmMessage(){
		UITools.alertUser(this, getString(R.string.register_needs_confirm), true, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
		    	// Clearing the flag before finishing keeps a later state save from carrying it
		    	// forward and showing the dialog again.
		    	accountCreatedConfirmMessage = false;
				finish();
		    }
        }, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
            case ACCEPT_TERMS_OF_USE:
                if (resultCode == RESULT_OK) {
                    launchRegister();
                }
                break;

            case SELECT_PHOTO_AVATAR:
                // Only a successful pick that carries a URI changes the avatar; a cancelled pick
                // leaves photoFile and temporal_image as they were.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();

                    if(selectedImage != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);

                            PhotoManager photoManager = valrerenContext.getPhotoManager();

                            // The bitmap is saved under USER_AVATAR first; the same name is then
                            // used to fill the ImageView and to resolve photoFile.
                            photoManager.savePhoto(USER_AVATAR, null, bitmap);
                            ImageDownloader downloader = new ImageDownloader();
                            downloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), null, true );
                            this.photoFile = photoManager.getFileHashed(USER_AVATAR, null);

                            // Set last, so an IOException anywhere above leaves the flag at its
                            // earlier value and only prints the stack trace.
                            temporal_image = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
	}

	@SuppressLint("WrongViewCast") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration can be turned off for the app, in which case the screen is finished.
		if(!valrerenContext.getApp().allowUserRegistration){
			finish();
		}
		setContentView(R.layout.activity_register);

        image_container = (View)findViewById(R.id.image_container);
        image_container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent selectPhoto = new Intent(RegisterActivity.this, ValrerenSelectPhotoActivity.class);
                // Asks the picker for a fixed aspect ratio; its result comes back through
                // onActivityResult with SELECT_PHOTO_AVATAR.
                selectPhoto.putExtra("FORCE_ASPECT_RATIO", true);
                startActivityForResult(selectPhoto, SELECT_PHOTO_AVATAR);
            }
        });

        photo = (ImageView)findViewById(R.id.photo);

        if (savedInstanceState != null) {
            // Restoring the flag before the check below lets a recreated screen reload the avatar
            // already saved under USER_AVATAR.
            temporal_image = savedInstanceState.getBoolean(TEMPORAL_IMAGE, false);
        }

        if (temporal_image) {
            this.photoFile = valrerenContext.getPhotoManager().getFileHashed(USER_AVATAR, null);
            ImageDownloader downloader = new ImageDownloader();
            downloader.download(USER_AVATAR, photo, null, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), null, true );
        }

		/******************************************************/
		/********** Formulario Personalizado ******************/
		/******************************************************/
		
		emailLabel = (FontTextView)this.findViewById(R.id.emailLabel);
		passwordLabel = (FontTextView)this.findViewById(R.id.passwordLabel);
		repeatPasswordLabel = (FontTextView)this.findViewById(R.id.repeatPasswordLabel);
		nameLabel = (FontTextView)this.findViewById(R.id.nameLabel);
		companyLabel = (FontTextView)this.findViewById(R.id.companyLabel);
		titleLabel = (FontTextView)this.findViewById(R.id.titleLabel);
		bioLabel = (FontTextView)this.findViewById(R.id.bioLabel);
		urlLabel = (FontTextView)this.findViewById(R.id.urlLabel);
		twitterLabel = (FontTextView)this.findViewById(R.id.twitterLabel);
		linkedinLabel = (FontTextView)this.findViewById(R.id.linkedinLabel);
		facebookLabel = (FontTextView)this.findViewById(R.id.facebookLabel);
		googleplusLabel = (FontTextView)this.findViewById(R.id.googleplusLabel);
		youtubeLabel = (FontTextView)this.findViewById(R.id.youtubeLabel);
		otherSocialLabel = (FontTextView)this.findViewById(R.id.otherSocialLabel);
		
		// Each configured field may retitle one label; field names not listed below are ignored,
		// and labels with no matching entry keep the text from the layout.
		AttendeeFormField fields[] = valrerenContext.getApp().getAttendeeFormFields();
		
		//Configuro los TextView que muestran los labels de los campos del formulario de registro
		if(fields != null){
			for(AttendeeFormField f : fields){
				
				if(f.field_name.equals("email")){
					emailLabel.setText(f.title);
				}
				else if(f.field_name.equals("password")){
					passwordLabel.setText(f.title);
				}
				else if(f.field_name.equals("name")){
					nameLabel.setText(f.title);
				}
				else if(f.field_name.equals("company")){
					companyLabel.setText(f.title);
				}
				else if(f.field_name.equals("title")){
					titleLabel.setText(f.title);
				}
				else if(f.field_name.equals("bio")){
					bioLabel.setText(f.title);
				}		
				else if(f.field_name.equals("url")){
					urlLabel.setText(f.title);
				}		
				else if(f.field_name.equals("twitter")){
					twitterLabel.setText(f.title);
				}					
				else if(f.field_name.equals("linkedin")){
					linkedinLabel.setText(f.title);
				}
				else if(f.field_name.equals("facebook")){
					facebookLabel.setText(f.title);
				}														
				else if(f.field_name.equals("google_plus")){
					googleplusLabel.setText(f.title);
				}
				else if(f.field_name.equals("youtube")){
					youtubeLabel.setText(f.title);
				}
				else if(f.field_name.equals("other")){
					otherSocialLabel.setText(f.title);
				}	
			}
		}		
		
		//Obtengo los EdiText de los diferentes campos
		email = (EditText)findViewById(R.id.email);
		password = (EditText)findViewById(R.id.password);
		repeatPassword = (EditText)findViewById(R.id.repeat_password);
		name = (EditText)findViewById(R.id.name);
		company = (EditText)findViewById(R.id.company);
		title = (EditText)findViewById(R.id.title);
		bio = (EditText)findViewById(R.id.bio);
		web = (EditText)findViewById(R.id.web);
		socialNetTwitter = (EditText)findViewById(R.id.social_net_twitter);
		socialNetLinkedin = (EditText)findViewById(R.id.social_net_linkedin);
		socialNetFacebook = (EditText)findViewById(R.id.social_net_facebook);
		socialNetGooglePlus = (EditText)findViewById(R.id.social_net_google_plus);
		socialNetYoutube = (EditText)findViewById(R.id.social_net_youtube);
		socialNetOther = (EditText)findViewById(R.id.social_net_other);
		
		
		//Agrego a los EditText correspondientes a los campos requeridos del formulario en la lista de campos requeridos
		if(fields != null){
			// A required "password" entry marks both password inputs. A repeated entry adds the
			// same EditText twice, which only sets the same error twice.
			for(AttendeeFormField f : fields){
				if(f.required){
					if(f.field_name.equals("email")){
						emailLabel.setRequired(true);
						required.add(email);
					}	
					else if(f.field_name.equals("password")){
						passwordLabel.setRequired(true);
						repeatPasswordLabel.setRequired(true);
						required.add(password);
						required.add(repeatPassword);
					}
					else if(f.field_name.equals("name")){
						nameLabel.setRequired(true);
						required.add(name);
					}	
					else if(f.field_name.equals("company")){
						companyLabel.setRequired(true);
						required.add(company);
					}	
					else if(f.field_name.equals("title")){
						titleLabel.setRequired(true);
						required.add(title);
					}	
					else if(f.field_name.equals("bio")){
						bioLabel.setRequired(true);
						required.add(bio);
					}
					else if(f.field_name.equals("url")){
						urlLabel.setRequired(true);
						required.add(web);
					}		
					else if(f.field_name.equals("twitter")){
						twitterLabel.setRequired(true);
						required.add(socialNetTwitter);
					}					
					else if(f.field_name.equals("linkedin")){
						linkedinLabel.setRequired(true);
						required.add(socialNetLinkedin);
					}
					else if(f.field_name.equals("facebook")){
						facebookLabel.setRequired(true);
						required.add(socialNetFacebook);
					}														
					else if(f.field_name.equals("google_plus")){
						googleplusLabel.setRequired(true);
						required.add(socialNetGooglePlus);
					}
					else if(f.field_name.equals("youtube")){
						youtubeLabel.setRequired(true);
						required.add(socialNetYoutube);
					}
					else if(f.field_name.equals("other")){
						otherSocialLabel.setRequired(true);
						required.add(socialNetOther);
					}	
				}
			}
		}
		else{	//Si no obtengo el formulario de registro configuro la lista de campos requeridos con el default
			// Default required set when no configuration is available: email, both password
			// fields, name and title.
			required.add(email);
			required.add(password);
			required.add(repeatPassword);
			required.add(name);
			required.add(title);
		}
		
		// Every web and social field is URL-checked no matter what the configuration says.
		validWeb.add(web);
		validWeb.add(socialNetTwitter);
		validWeb.add(socialNetLinkedin);
		validWeb.add(socialNetYoutube);
		validWeb.add(socialNetGooglePlus);
		validWeb.add(socialNetFacebook);
		validWeb.add(socialNetOther);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Runs before onResume, so a restored true flag makes onResume show the confirmation
			// dialog again.
			accountCreatedConfirmMessage = savedInstanceState.getBoolean(ACCOUNT_CREATE_CONFIRM_MESSAGE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(accountCreatedConfirmMessage){
			showAccountConfirmMessage();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ACCOUNT_CREATE_CONFIRM_MESSAGE, accountCreatedConfirmMessage);
        outState.putBoolean(TEMPORAL_IMAGE, temporal_image);
    }

	@Override
	protected void processTaskFinish(Integer taskId, Object result) {
		switch (taskId) {
			// Goes to the current event's update screen when an event is selected, otherwise to
			// the event list for multi-event apps; if neither holds, the screen stays open.
			case 5:	// inicio de sesión
				if (valrerenContext.getCurrentAppEvent() != null) 
				{
					Intent intent = new Intent(this,EventUpdateActivity.class);
					startActivity(intent);
					finish();
				}else if(valrerenContext.isMultiEvent())
				{
					startActivity(new Intent(this,AllEventsActivity.class));
					finish();
				}
				break;
			case 6:	// registro
				// The cast assumes that every result for this task is a RegisterEvent.
				RegisterEvent registerEvent = ((RegisterEvent)result);
				
				switch (registerEvent.getStatusCode()) {
					//Registrado e inmediatamente activado de forma automatica
					case 1:
						registerEvent.deleteFile();
						// Logs in with the credentials carried by the event; the result of that
						// login is handled in the branch above.
						apiTaskFragment.login(registerEvent.getUsername(), registerEvent.getPassword());
						break;
		
						//Se requiere activación manual
					case 2:
						registerEvent.deleteFile();
						// The flag is set before the dialog is shown so that a recreated screen
						// shows it again until it is dismissed.
						accountCreatedConfirmMessage = true;
						showAccountConfirmMessage();
						break;
		
					// Any other status code leaves the form open and shows no message.
					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void processTaskFinishError(Integer taskId, Object result, ApiException error) {
		// Errors that are not flagged for the user are dropped without a message, and the form
		// stays as it was.
		if(error.mustAlertUser()){
			UITools.alertUser(this, error.getMessage(), false, null, null);
		}
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

    /**
     * Hides the keyboard, then stops at the first failed validation or connectivity check;
     * otherwise it asks for acceptance of the terms, continuing in onActivityResult, or registers
     * at once.
     */
    public void register(View v){
		Tools.closekeyboard(this);
		if(isValid()){ 
			
			if(existsConnectionOrAlertUser()){
				if(valrerenContext.getApp().hasTermOfUse){
					startActivityForResult(new Intent(this, AcceptTermOfUseActivity.class), ACCEPT_TERMS_OF_USE);
				}
				else{
					launchRegister();
				}
			}
		}
	}
}
