/*
 * Fragment showing one attendee's details. onCreateView reads the object id, loads the attendee
 * and binds the views. onActivityCreated downloads the photo and lays a blurred copy behind the
 * header. Each onResume reloads the attendee from the database and fills the name, title, message,
 * profile and meeting buttons, bio, social networks, tags, match lists and note preview. The
 * meeting button stays hidden until an asynchronous request returns the meeting count. A tag click
 * opens the attendee list filtered by that tag.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Note;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.User;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.sql.SQLException;
import java.util.ArrayList;

public class AttendeeDetailFragment extends ValrerenDetailFragment {	
	
	View part_info_container;
	TextView name;
	TextView title;
	ImageView photo;
	/**
	 * Kept so that onResume can reload the attendee by id.
	 */
	String attendeeId;
	Attendee attendee;
	
	ViewGroup sendMessageContainer;
	ImageView sendMessageImage;
	TextView sendMessageText;
	View bioContainer;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_detail_attendee, container, false);
		
		this.attendeeId = this.getObjectId();
		// Loaded here, not only in onResume, because getObjectTitle and onActivityCreated read the
		// attendee before the first resume.
		this.attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);

        this.bioContainer = rootView.findViewById(R.id.bioContainer);
		this.name = (TextView) rootView.findViewById(R.id.part_info_photo_text1);	
		this.title = (TextView) rootView.findViewById(R.id.part_info_photo_text2);	
		this.photo = (ImageView) rootView.findViewById(R.id.part_info_photo_image1);
		this.part_info_container = rootView.findViewById(R.id.part_info_container);
		this.sendMessageContainer = (ViewGroup) rootView.findViewById(R.id.sendMessageContainer);
		this.sendMessageImage = (ImageView) rootView.findViewById(R.id.part_action_type_1_image);
		this.sendMessageText = (TextView) rootView.findViewById(R.id.part_action_type_1_text);
		
		return rootView;
	}

	@Override
	protected String getObjectTitle() {
		// Returns the attendee's job title field, not the name.
		return attendee.title;
	}

	@Override
	protected String getSectionType() {
		return "attendees";
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The Runnable given to the downloader rebuilds the header background from the bitmap read
		// back through PhotoManager for the same path and event.
		new ImageDownloader().download(attendee.getPhotoObject().detailMediumRect, this.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {

			@Override
			public void run() {
				// The blur runs only on API 18 and newer; older devices keep the container's
				// layout background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if(attendee.getPhotoObject().detailMediumRect != null){
						PhotoManager photoManager = valrerenContext.getPhotoManager();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes with full 8-bit alpha and colour channels.
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap original = photoManager.getBitmap(attendee.getPhotoObject().detailMediumRect, valrerenContext.getCurrentAppEvent(), options);
						// The callback can arrive after the fragment is detached, when
						// getActivity() returns null; the blur is then skipped.
						if(original != null && getActivity() != null) {
							Bitmap blurred = BitmapTools.blurBitmap(getActivity(), original);
							BitmapDrawable blurredDrawable = new BitmapDrawable(getActivity().getResources(), blurred);
							// Alpha 100 of 255, so the blurred image is about 39% opaque.
							blurredDrawable.setAlpha(100);
							part_info_container.setBackground(blurredDrawable);			
						}				
					}				
				}
			}
			
		});

	}


	@Override
	public void onResume() {
		super.onResume();	
	
		View rootView = getView();
		
		// Re-read on every resume, so changes saved while another screen was open show up.
		this.attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);
		
		getActivity().setTitle(this.attendee.name);
		this.name.setText(this.attendee.name);		
		
		// Company "X" and title "CTO" give "X - CTO"; company only gives "X - "; neither gives an
		// empty string.
		String texttitle = "";
		if(attendee.company != null){
			texttitle += attendee.company+" - ";
		}
		if(attendee.title  != null){
			texttitle += attendee.title; 
		}		
		this.title.setText(texttitle);
		
		ViewGroup.LayoutParams params = photo.getLayoutParams();
		// 149 dp becomes 298 px at density 2.0.
		params.height = (int)Tools.dpToPx(getActivity(), 149);
		params.width = (int)Tools.dpToPx(getActivity(), 149);
		photo.setLayoutParams(params);
		
		// The listener passes the attendee id under "id" to the message screen; it is replaced on
		// each resume.
		this.sendMessageContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MessageCreateActivity.class);
				intent.putExtra("id", attendee.id);
				startActivity(intent);				
			}
			
		});

		// Disable message button if user can't send a message
		if(!valrerenContext.getUserManager().canSendMessage(this.attendee, this.valrerenContext.getCurrentAppEvent())) {
			this.sendMessageContainer.setVisibility(View.GONE);
		}


		// ---------    GO TO USER PROFILE BUTTON  ----------
		final View goProfile = rootView.findViewById(R.id.go_profile);
		// The profile shortcut is shown only when the user is logged in and this attendee is the
		// user's own.
		if(getUser().getLogged() && this.attendeeId.equals(getUser().getAttendee().id)){
			goProfile.setVisibility(View.VISIBLE);
			goProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MyAccountActivity.class);
					intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
					startActivity(intent);
				}
			});
		}


		// ---------    ASK FOR MEETING BUTTON  ----------
		final View go_meetings = rootView.findViewById(R.id.go_meetings);

		// If meetings are active and this is not the current user's attendee
		if(valrerenContext.isMeetingsActive() && getUser() != null && !this.attendeeId.equals(getUser().getAttendee().id)) {
			// What happens when clicked
			go_meetings.setVisibility(View.INVISIBLE); // hide it by default (async loader will display it)
			// Every "%ATTENDEE-ID%" in the current user's URL template is replaced by the viewed
			// attendee's id, e.g. ".../ask/%ATTENDEE-ID%" with id 17 becomes ".../ask/17".
			final String url = valrerenContext.getUserManager().getUser().getAttendee().getTowerplane_attendee_ask_for_meeting_url().replaceAll("%ATTENDEE-ID%", this.attendeeId);
			go_meetings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
					intent.putExtra(EmbedBrowserActivity.EXTRA_URL, url);
					intent.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
					intent.putExtra("com.valreren.app.activity.EmbedBrowserActivity.EXTRA_ACTIVE_CONTROLS", false);
					intent.putExtra(EmbedBrowserActivity.EXTRA_TITLE, getString(R.string.request_meeting_action));
					startActivity(intent);
				}
			});


			// Ask if a meeting is already set
			final TextView go_meetings_text = (TextView) rootView.findViewById(R.id.go_meetings_text);
			RequestQueue requestQueue = valrerenContext.getRequestQueue();
			// The count request uses the same placeholder substitution as the click URL.
			final String url_request = valrerenContext.getUserManager().getUser().getAttendee().getTowerplane_attendee_info_for_meeting_url().replaceAll("%ATTENDEE-ID%", this.attendeeId);
			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String responseString) {
					// Any successful response reveals the button with a 300 ms fade; fillAfter
					// keeps it fully opaque after the animation ends.
					go_meetings.setVisibility(View.VISIBLE);
					AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
					fadeInAnimation.setDuration(300);
					fadeInAnimation.setFillAfter(true);
					go_meetings.startAnimation(fadeInAnimation);

					Gson serializer = new Gson();
					// A TypeToken is needed because the list's element type is erased at runtime
					// and Gson needs it to build MeetingResponse objects.
					java.lang.reflect.Type listType = new TypeToken<ArrayList<MeetingResponse>>(){}.getType();
					ArrayList<MeetingResponse> responses = serializer.fromJson(responseString, listType);
					if(responses != null && responses.size() > 0) {
						// Only the first element's Total is used. For [{"Error":0,"Total":3}] the
						// text becomes the manage-meeting string formatted with "3"; with a Total
						// of 0 the layout text stays.
						int nbMeetings = responses.get(0).Total;
						if(nbMeetings > 0) {
							// The response can arrive after the view has left the window; the text
							// is then left untouched.
							if(go_meetings_text.isAttachedToWindow()) {
								go_meetings_text.setText(String.format(getString(R.string.manage_meeting_action), String.valueOf(nbMeetings)));
							}

						}
					}
				}
			};
			// With no error listener, a failed request leaves the button invisible.
			Response.ErrorListener errorListener = null;
			StringRequest request = new StringRequest(Request.Method.GET, url_request, listener, errorListener);
			requestQueue.add(request);


		}else{
			// GONE also frees the button's space, unlike the INVISIBLE state used while the
			// request is pending.
			go_meetings.setVisibility(View.GONE);
		}

		// -------------------------------


		PartUtil.populatePartDetailLabelAndTextType1(bioContainer, null, attendee.bio);	
	
		ArrayList<SocialNet> nets = this.attendee.getSocialNetsObject();		
        LinearLayout social_nets = (LinearLayout) rootView.findViewById(R.id.social_nets);
        populateSocialNets(social_nets, getLayoutInflater(), nets);
				
		// Tags
		// -------------------------------
		
		populateTags(rootView, valrerenContext.getDatabaseManager().getTagAttendeeRepository().getTags(valrerenContext.getCurrentAppEvent(), this.attendee.getId()));
		
		// -------------------------------
		
		if(valrerenContext.hasMatches()) {

			// Each list of match ids is turned into MatchItem names, and the matching "not filled"
			// string is passed as the second argument of setTags.
			TagsView matchSearch = (TagsView) rootView.findViewById(R.id.matchSearch);
			TagsView matchOffer = (TagsView) rootView.findViewById(R.id.matchOffer);

			ArrayList<MatchItem> studentsLookingFor = this.valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
			ArrayList<String> studentsLookingForStrings = new ArrayList<>();
			for (MatchItem student : studentsLookingFor){ studentsLookingForStrings.add(student.name); }
			matchSearch.setTitle(getString(R.string.match_i_search_button));
			matchSearch.setTags(studentsLookingForStrings, getString(R.string.match_i_search_not_filled));

			ArrayList<MatchItem> availabilities = this.valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
			ArrayList<String> availabilitiesStrings = new ArrayList<>();
			for (MatchItem availability : availabilities){ availabilitiesStrings.add(availability.name); }
			matchOffer.setTitle(getString(R.string.match_i_offer_button));
			matchOffer.setTags(availabilitiesStrings, getString(R.string.match_i_offer_not_filled));


		}
		
		// -------------------------------
		// NOTES
		// -------------------------------
		if (notesActive()) {
			try {
				// If this attendee has notes... display them
				final TextView note_preview = (TextView) rootView.findViewById(R.id.note_preview);
				// Looks up the first note the current user's attendee wrote about this attendee.
				final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
				// getView() is checked again because the lookup happens while the fragment may
				// already be leaving.
				if(note != null && getView() != null) {
					note_preview.setVisibility(View.VISIBLE);
					note_preview.setText(note.content);
					note_preview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(NoteActivity.generateIntent(getActivity(), note.id));
						}
					});
				} else {
					// Hidden when there is no note, so a preview from an earlier resume does not
					// stay on screen.
					note_preview.setVisibility(View.GONE);
				}
			} catch (SQLException e) {
				// A database error is only printed; the note preview keeps whatever state it had.
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tag) {

		final String listType = getSectionType();

		// The tag is stored as active for the "attendees" list before the list activity starts.
		valrerenContext.getTagManager().setActiveTag(listType, tag.getId());

		Intent intent = new Intent(getActivity(), Section.getActivityByType(listType));
		intent.putExtra("section_type", listType);
		// The list's sort type is passed on from this fragment's arguments, so they must have been set.
		intent.putExtra(AttendeeListFragment.FILTER_TYPE, getArguments().getInt(AttendeeListFragment.FILTER_TYPE));

		// Get CURRENT SECTION ID
		final Section section = ((ValrerenActionBarActivity)getActivity()).getSection();
		// A section id is added only when the host activity has a section. The cast requires the
		// host to be a ValrerenActionBarActivity.
		if(section != null) {
			intent.putExtra("section_id", section.id);
		}

		// If the list activity is already in the back stack, the activities above it are finished
		// and it is brought to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
				
	}

	private User getUser() {
		return valrerenContext.getUserManager().getUser();
	}

	/**
	 * Field names match the JSON keys "Error" and "Total", because Gson maps by field name; only
	 * Total is read.
	 */
	private static class MeetingResponse {
		int Error;
		int Total;
	}
}
