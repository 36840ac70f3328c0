/*
 * Shows a sign-in screen. When registration is allowed, it first shows a menu of registration
 * choices and switches to the credential form on request. Two flags drive what is visible:
 * showMenuLogin and acceptedTermsOfuse. Both are saved across recreation and drawn by
 * updateScreens and updateAcceptTermsOfUse. Login runs through apiTaskFragment, as a plain
 * credential login or through a ConnectorService depending on a config string. Any successful task
 * finish, or an OK result from the LinkedIn flow, leads to goHomeAction.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.ConnectorService;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class LoginActivity extends ValrerenActionBarActivity {

	/**
	 * Request code for the LinkedIn flow in OtherServiceActivity; a RESULT_OK on it is treated as
	 * a finished sign-in.
	 */
	private static final int OTHER_SERVICE_REGISTER = 1;
	/**
	 * On an OK result, ACCEPT_TERMS_OF_USE toggles the checkbox, while the LinkedIn variant goes
	 * on to goLinkedin instead.
	 */
	private static final int ACCEPT_TERMS_OF_USE = 100;
	private static final int ACCEPT_TERMS_OF_USE_LINKEDIN = 200;
	/**
	 * Both keys go into the same instance-state bundle, so they must stay distinct.
	 */
	private static final String SHOW_MENU_LOGIN = "SHOW_MENU_LOGIN";
	private static final String ACCEPT_TERMS_OF_USE_KEY = "ACCEPT_TERMS_OF_USE_KEY";
	
	// views
	EditText password;
	View resendActivationButton;
	View menuLoginContainer;
	View loginContainer;
	private View accept_terms_button;
	ImageView loginIcon;
	EditText username;
	TextView activity_login_header1;
	TextView activity_login_header2;
	View forgotPasswordButton;
	View registerButton;
	View linkedinButton;
	/**
	 * True shows the registration menu and false shows the credential form; only updateScreens
	 * turns this into visibility.
	 */
	boolean showMenuLogin = false;
	/**
	 * Must be true before login goes ahead; onCreate forces it to true when the app has no terms
	 * of use.
	 */
	boolean acceptedTermsOfuse = false;

	/**
	 * Whether the app view offers the possibility of registering new users
	 */
	private boolean allowUserRegistration() {
		return valrerenContext.getApp().allowUserRegistration;
	}

	/**
	 * Picks the next screen: the current event's update screen if an event is selected, else
	 * my-events if any are downloaded, else the full list. CLEAR_TOP is added only on the two list
	 * branches. finish removes the login screen from the back stack.
	 */
	private void goHomeAction(){
		Intent nextScreen;
		if(valrerenContext.getCurrentAppEvent() != null){
			nextScreen = new Intent(this, EventUpdateActivity.class);
		}else{
	        if(valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()){
				nextScreen = new Intent(this, MyEventsActivity.class);
	        }else{
	        	nextScreen = new Intent(this, AllEventsActivity.class);
	        }
	        nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
        
		// The from_section extra is added only when getSectionFrom is non-null, since its id is
		// read directly.
		if(getSectionFrom() != null){
			nextScreen.putExtra("from_section", getSectionFrom().id);
		}
		
		startActivity(nextScreen);
		finish();
	}

    /**
     * Opens OtherServiceActivity with the linkedin type argument; its result comes back in
     * onActivityResult under OTHER_SERVICE_REGISTER.
     */
    private void goLinkedin() {
        Intent i = new Intent(getApplicationContext(), OtherServiceActivity.class);
        i.putExtra(OtherServiceActivity.ARG_TYPE, "linkedin");
        startActivityForResult(i, OTHER_SERVICE_REGISTER);
    }

	/**
	 * Copies acceptedTermsOfuse onto the checkbox inside accept_terms_button; call it after every
	 * change to the flag.
	 */
	private void updateAcceptTermsOfUse(){
		((CheckBox) accept_terms_button.findViewById(R.id.accept_terms_button_check)).setChecked(acceptedTermsOfuse);
	}
	
	/**
	 * Makes exactly one container visible and sets the headers to match. The menu gets the
	 * register title and an empty subtitle; the form gets the restricted-access title and
	 * subtitle.
	 */
	private void updateScreens(){
		if(showMenuLogin){
			menuLoginContainer.setVisibility(View.VISIBLE);
			loginContainer.setVisibility(View.GONE);
			
			activity_login_header1.setText(R.string.user_register);
			activity_login_header2.setText("");
		}else{
			menuLoginContainer.setVisibility(View.GONE);
			loginContainer.setVisibility(View.VISIBLE);
			
			activity_login_header1.setText(R.string.user_access_restricted);
			activity_login_header2.setText(R.string.user_access_restricted_subtitle);
		}
	}

	/**
	 * Click handler that switches from the registration menu to the credential form.
	 */
	public void activateLogin(View view) {
		showMenuLogin = false;
		updateScreens();
	}
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		// In single-app mode the up arrow is hidden for private apps; in every other case it is
		// shown.
		if (valrerenContext.isSingleApp()) {
			return !valrerenContext.getApp().privateApp;
		}else{
			return true;
		}
	}

	/**
	 * Does nothing further without connectivity, since existsConnectionOrAlertUser handles the
	 * alert. Without accepted terms it only shows an error dialog whose button does nothing more.
	 * Otherwise CNF_TYPE_LOGIN picks the connector login or the default one, and results return
	 * through processTaskFinish or processTaskFinishError.
	 */
	public void login(View view) {
		if (existsConnectionOrAlertUser()) {
			if(!acceptedTermsOfuse){
				UITools.alertUser(this, getString(R.string.accept_terms_of_use_error), true, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) { }
						}, null);
			}else{
				// equals is called on the returned config string, so that string must not be null
				// here.
				if(valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
					ConnectorService connectorService = new ConnectorService(
							username.getText().toString(),
							password.getText().toString()
					);
					apiTaskFragment.loginOtherService(connectorService);
				}else{
					apiTaskFragment.login(username.getText().toString(), password.getText().toString());
				}
			}
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == OTHER_SERVICE_REGISTER && resultCode == Activity.RESULT_OK){
			goHomeAction();
		}else if(requestCode == ACCEPT_TERMS_OF_USE && resultCode == Activity.RESULT_OK){
			// The flag is toggled, not set; the button only opens the terms screen while the flag
			// is false, so an OK result turns it true.
			acceptedTermsOfuse = !acceptedTermsOfuse;
			updateAcceptTermsOfUse();
		}else if(requestCode == ACCEPT_TERMS_OF_USE_LINKEDIN && resultCode == Activity.RESULT_OK){
			goLinkedin();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back from the form returns to the registration menu when registration is allowed. Back
		// from the menu closes a private app through CloseAppTask, and any other app gets the
		// default back behaviour.
		if(allowUserRegistration() && !showMenuLogin){
			showMenuLogin = true;
			updateScreens();
		}else{
			if(valrerenContext.getApp().privateApp){
				new CloseAppTask(this, valrerenContext).execute();
			}else{
				super.onBackPressed();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        
        registerButton = findViewById(R.id.registerButton);
        if(!valrerenContext.getApp().allowUserRegistration){
        	registerButton.setVisibility(View.GONE);        	
        }

        loginIcon = (ImageView) findViewById(R.id.loginIcon);
        // theme_ui_color must be a colour string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        Tools.applyColor(loginIcon, Color.parseColor( valrerenContext.getAppPref().config.theme_ui_color ));
        
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")		
            @Override
            public void onClick(View v) {

                Intent i;

                // Connector logins reset passwords at a fixed address; all other logins use the
                // API's reset-password path.
                if(valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connector.example/reset-password"));
                }else{
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(valrerenContext.getAppPref().getApiUrl("/reset-password")));
                }
                startActivity(i);
            }
        });
        // The resend-activation button is found, shown and wired only when email validation is
        // required; otherwise resendActivationButton stays null.
        if(valrerenContext.getApp().registrationNeedsEmailValidation){
        	resendActivationButton = findViewById(R.id.resetButton);
        	resendActivationButton.setVisibility(View.VISIBLE);
        	resendActivationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		        	Intent intent = new Intent(LoginActivity.this, ResendActivationActivity.class);
		      		startActivity(intent);
				}
			});
        }
        // LinkedIn sign-in exists only when registration is allowed. When terms of use apply they
        // must be accepted first, and goLinkedin then runs from onActivityResult.
        if(valrerenContext.getApp().allowUserRegistration && valrerenContext.getApp().hasLinkedinIntegration){
            linkedinButton = findViewById(R.id.linkedinButton);
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if(!valrerenContext.getApp().hasTermOfUse) {
                        goLinkedin();
                    }else{
                        Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
                        startActivityForResult(intent, ACCEPT_TERMS_OF_USE_LINKEDIN);
                    }

                }
            });
        }
        menuLoginContainer = findViewById(R.id.menuLoginContainer);
        loginContainer = findViewById(R.id.loginContainer);
        // On recreation both flags are restored, and the menu flag defaults to whether
        // registration is allowed. On a fresh start the menu shows only if registration is
        // allowed.
        if(savedInstanceState != null){
        	showMenuLogin = savedInstanceState.getBoolean(SHOW_MENU_LOGIN, allowUserRegistration());
        	acceptedTermsOfuse = savedInstanceState.getBoolean(ACCEPT_TERMS_OF_USE_KEY, false);
        }else{
        	showMenuLogin = allowUserRegistration();
        }
        activity_login_header1 = (TextView) findViewById(R.id.activity_login_header1);
        activity_login_header2 = (TextView) findViewById(R.id.activity_login_header2);
        // Must run after the header views are found, because updateScreens writes to them.
        updateScreens();
        
        accept_terms_button = findViewById(R.id.accept_terms_button);
        accept_terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {            	
            	// Unchecking happens at once, but checking requires a trip through
            	// AcceptTermOfUseActivity that returns an OK result.
            	if (!acceptedTermsOfuse) {	
            		Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
            		startActivityForResult(intent, ACCEPT_TERMS_OF_USE);
            	}else{
            		acceptedTermsOfuse = false;
            		updateAcceptTermsOfUse();
            	} 
            }
        });
        // Runs before the no-terms override below; in that case the button is hidden, so its
        // checkbox state is not shown.
        updateAcceptTermsOfUse();

        // Without terms of use, login is always permitted and the checkbox is hidden.
        if(!valrerenContext.getApp().hasTermOfUse) {
            acceptedTermsOfuse = true;
            accept_terms_button.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	outState.putBoolean(SHOW_MENU_LOGIN, showMenuLogin);
    	outState.putBoolean(ACCEPT_TERMS_OF_USE_KEY, acceptedTermsOfuse);
    }

	@Override
	protected void processTaskFinish(Integer taskId, Object data) {
		goHomeAction();
	}

	@Override
	protected void processTaskFinishError(Integer taskId, Object data, ApiException exception) {
		// Both handled task ids log the exception and show the same invalid-credentials alert; any
		// other id is ignored.
		switch (taskId) {
		case 27:		
	        Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
	        UITools.alertUser(this, getString(R.string.user_password_invalid), true, null, null);
			break;
		case 5:
	        Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
	        UITools.alertUser(this, getString(R.string.user_password_invalid), true, null, null);
			break;
		}
	}
	
	/**
	 * Opens RegisterActivity without finishing, so back returns here.
	 */
	public void register(View view){
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
}
