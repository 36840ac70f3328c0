/*
 * Shows the signed-in attendee's own profile: photo, name, company and title, bio, social networks
 * and, when the event uses matches, the tags the attendee searches for and offers. onResume
 * rebuilds every view each time the screen comes back, so edits made in the launched edit screens
 * show on return. The action bar menu opens edit screens, the meetings section, messages, or
 * starts logout. Online logout goes through apiTaskFragment, and its completion in onTaskFinished
 * runs the same local cleanup that offline logout runs at once.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class MyAccountActivity extends ValrerenDrawerActivity {

	/**
	 * Read in a field initializer, so valrerenContext must already be set by the superclass when
	 * this object is built. onResume re-reads the attendee from this same User reference.
	 */
	User user = valrerenContext.getUserManager().getUser();
	Attendee attendee;
	View partInfoPhoto;
	View partTitleContent;
	View editAccountButton;
	TagsView matchSearch;
	TagsView matchOffer;

	/**
	 * Clears the stored user, the API token, message threads and messages, and in multi-event mode
	 * also the stored app events and the current event. CLEAR_TASK with NEW_TASK starts
	 * SplashActivity in a fresh task with every earlier activity removed, so Back cannot return to
	 * account screens. The intent also carries EXIT=true.
	 */
	private void localLogout() {
		valrerenContext.getUserManager().deleteUser();
		valrerenContext.getApiManager().deleteToken();
		valrerenContext.getDatabaseManager().getMessageThreadRepository().deleteAll();
		if (valrerenContext.isMultiEvent()) {
			valrerenContext.getDatabaseManager().getAppEventRepository().deleteAll();
			valrerenContext.setCurrentAppEvent(null);
		}
		valrerenContext.getDatabaseManager().getMessageRepository().deleteAll();
		Intent intentLogin = new Intent(getApplicationContext(), SplashActivity.class);
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intentLogin.putExtra("EXIT", true);
		startActivity(intentLogin);
	}


	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_my_account;
	}

	@Override
	protected Section getFakeSectionActive() {
		return valrerenContext.getSectionManager().getMyAccountSection();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_account, menu);
		
		MenuItem menuItemMatches = menu.findItem(R.id.action_edit_matches);
		// Always hidden here; matches are edited through the search and offer buttons wired in
		// onResume instead.
		menuItemMatches.setVisible(false);
		
		// External attendees get no change-password entry.
		if (valrerenContext.getUserManager().getUser().getAttendee().isExternal) {
            menu.findItem(R.id.action_my_account_edit_password).setVisible(false);
        }
		
		MenuItem menuItemSectionMeetings = menu.findItem(R.id.action_manage_meetings);	
		// The meetings entry appears only if the current event has a section of type "meetings",
		// and it takes that section's name as its title. getCurrentAppEvent() must be non-null
		// here.
		Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("meetings", valrerenContext.getCurrentAppEvent().id);
		if ( section != null) {
			menuItemSectionMeetings.setVisible(true);
			menuItemSectionMeetings.setTitle(section.name);
		} else {
			menuItemSectionMeetings.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_my_account_edit:
	            Intent intentEdit = new Intent(this, MyAccountEditActivity.class);
	            startActivity(intentEdit);
	            return true;
	        case R.id.action_my_account_edit_password:
	            Intent intentEditPass = new Intent(this, MyAccountEditPasswordActivity.class);
	            startActivity(intentEditPass);
	            return true;
	        case R.id.action_edit_matches:
	            Intent intentMatches = new Intent(this, MatchEditActivity.class);
	            startActivity(intentMatches);
	            return true;
	        case R.id.action_manage_meetings:
	            // The section is looked up again at click time; if it is gone by then, nothing
	            // opens but the click is still consumed.
	            Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("meetings", valrerenContext.getCurrentAppEvent().id);	 
	            if ( section != null) {
	            	valrerenContext.getSectionManager().startActivitySection(this, section);
	            }
	            return true;
	        case R.id.action_my_account_messages:
	        	Intent intent = new Intent(this, MessagesThreadListActivity.class );
	    		// Passes false under the drawer key for MessagesThreadListActivity.
	    		intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
	    		startActivity(intent);
	    		return true;
	        case R.id.action_logout:
	        	// With a connection, the server logout runs as an API task and local data is
	        	// cleared only when it finishes. Offline, local data is cleared right away and the
	        	// server is not called.
	        	if ( Tools.existConnection(this)) {
	        		apiTaskFragment.logout();
	        	} else {
	        		localLogout();
	        	}
	        	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		attendee = user.getAttendee();
		partInfoPhoto = findViewById(R.id.part_info_photo);
		final String photoUrl = attendee.getPhotoObject().detailMediumRect;
		// With company "Acme" and title "CTO", this gives "Acme - CTO"; with no company it is just
		// "CTO", and with no title "Acme - ".
		String attendeeCompanyTitle = (attendee.company != null ? attendee.company + " - " : "") + (attendee.title != null ? attendee.title : "");
		final View part_info_container = partInfoPhoto.findViewById(R.id.part_info_container);
		// The Runnable is handed to populatePartInfoPhoto. When run, it blurs the attendee's photo
		// and uses it as the header container's background.
		PartUtil.populatePartInfoPhoto(partInfoPhoto, attendee.name, attendeeCompanyTitle, photoUrl, valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
			@Override
			public void run() {
				// The blurred background is applied only on Android 4.3 (API 18) and later; older
				// devices keep the layout's default background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if (photoUrl != null) {
						PhotoManager photoManager = valrerenContext.getPhotoManager(); 
						BitmapFactory.Options options = new BitmapFactory.Options();
				        // Asks PhotoManager for a full 32-bit bitmap before it is passed to
				        // BitmapTools.blurBitmap.
				        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = photoManager.getBitmap(photoUrl, valrerenContext.getCurrentAppEvent(), options);
						if (bitmap != null) {
							BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapTools.blurBitmap(MyAccountActivity.this, bitmap));
						    
						    // 100 of 255 leaves the blurred photo about 39% opaque behind the
						    // header text.
						    bitmapDrawable.setAlpha(100);    //0 - 255
						    
						    part_info_container.setBackground(bitmapDrawable);
						}
					}
				}
			}
		});
		partTitleContent = findViewById(R.id.part_title_content);
		PartUtil.populatePartDetailLabelAndTextType1(partTitleContent, null, attendee.bio);

		ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
		LinearLayout social_nets_container = (LinearLayout)findViewById(R.id.social_nets);
		PartUtil.populateSocialNets(this, social_nets_container, this.getLayoutInflater(), socialNets);

		// section must be assigned before getSection() is read for the analytics parameters on the
		// next line.
		section = valrerenContext.getSectionManager().getMyAccountSection();
		flurryFragment.pageLogEvent("my_account", FlurryTools.getParams(getSection().id, getSection().type, getSection().name, null));
		
		editAccountButton = findViewById(R.id.editAccountButton);
		editAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyAccountActivity.this, MyAccountEditActivity.class);
                startActivity(intent);
            }
        });
		
		View matchEditContainer = findViewById(R.id.matchEditContainer);
		
		// Without matches the whole match block is hidden. With matches, both tag views are filled
		// from the local match items on every resume.
		if (valrerenContext.hasMatches()) {
		
			matchSearch = (TagsView) findViewById(R.id.matchSearch);
			matchOffer = (TagsView) findViewById(R.id.matchOffer);
			
	        findViewById(R.id.editMatchSearchButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
	                // Both buttons open MatchEditListActivity; I_SEARCH true selects the search
	                // list and false (below) the offer list.
	                intent.putExtra(MatchEditListActivity.I_SEARCH, true);
	                startActivity(intent);
	            }
	        });
	        
	        findViewById(R.id.editMatchOfferButton).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                Intent intent = new Intent(MyAccountActivity.this, MatchEditListActivity.class);
	                intent.putExtra(MatchEditListActivity.I_SEARCH, false);
	                startActivity(intent);
	            }
	        });

			// Maps the attendee's search ids to MatchItem names from the local database, passing
			// null as the second argument to findByIds. The names become the tags, and the
			// not-filled string resource goes to setTags alongside them.
			ArrayList<MatchItem> matchesSearch = valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
			ArrayList<String> tags = new ArrayList<String>();
			for (MatchItem matchItem : matchesSearch) {
				tags.add(matchItem.name);
			}
	
			matchSearch.setTitle(getString(R.string.match_i_search_button));
			matchSearch.setTags(tags, getString(R.string.match_i_search_not_filled));
			
			ArrayList<MatchItem> matchesOffer = valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
			// A new list is built for the offer tags, so the list already passed to matchSearch is
			// left unchanged.
			tags = new ArrayList<String>();
			for (MatchItem matchItem : matchesOffer) {
				tags.add(matchItem.name);
			}
			matchOffer.setTitle(getString(R.string.match_i_offer_button));
			matchOffer.setTags(tags, getString(R.string.match_i_offer_not_filled));

		}
		else {
			matchEditContainer.setVisibility(View.GONE);
		}

	}


	@Override
	public void onTaskFinished(Integer taskId, Object data, ApiException exception) {
		 // 48: logout task
		 if (taskId == 48) {
			 // The exception is not checked, so local cleanup and the return to the splash screen
			 // happen even when the server logout failed. All other task ids are ignored.
			 localLogout();
		 }
	}
}
