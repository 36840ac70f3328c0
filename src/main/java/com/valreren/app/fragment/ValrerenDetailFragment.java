/*
 * Base for detail screens. It reads the object id and option flags from the fragment arguments and
 * logs a detail-view analytics event on the first resume. It renders clickable tag chips that
 * reopen the section's list filtered by that tag, and adds a comments-wall entry for agenda items.
 * Subclasses supply getSectionType and getObjectTitle, which feed both the analytics parameters
 * and the tag navigation. The populate helpers forward their arguments unchanged to PartUtil, so
 * section layout rules live there.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.ui.widget.PredicateLayout;
import com.valreren.app.ui.widget.TagTextView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public abstract class ValrerenDetailFragment extends ValrerenBaseFragment {

    public static final String OBJECT_ID = "id";
    public static final String SHOW_DETAIL_TAGS = "com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS";

    /**
     * Does nothing here; a subclass overrides it to react to a finished request's result or
     * ApiException.
     */
    public void onTaskFinished(Integer requestCode, Object returnObject, ApiException exception) {

    }

    protected ValrerenContext valrerenContext;

    public ValrerenDetailFragment() {
        super();
        // Fetched once at construction, so the context is available in every lifecycle method and
        // helper below.
        valrerenContext = ValrerenContext.getInstance();
    }

    protected boolean isTabletMode() {
        // True when the activity layout also contains the list fragment, meaning list and detail
        // are shown side by side.
        return getActivity().findViewById(R.id.list_fragment) != null;
    }

    protected String getObjectId() {
        // Requires arguments to be set; returns null when no id was supplied.
        return getArguments().getString(OBJECT_ID);
    }

    protected abstract String getSectionType();

    private String getFlurryName() {
        // The analytics event name is the section type itself.
        return getSectionType();
    }

    protected abstract String getObjectTitle();

    @Override
    public void onResume() {
        super.onResume();

        // Logging is gated by the inherited firstTimeFragmentCreated flag. The event id is sent as
        // null when no current event is selected.
        if (firstTimeFragmentCreated) {
            AppEvent currentAppEvent = valrerenContext.getCurrentAppEvent();
            FlurryTools.detailLogEvent(getFlurryName(), FlurryTools.getParams(getObjectId(), getSectionType(), getObjectTitle(), currentAppEvent != null ? currentAppEvent.id : null));
        }
    }

    private boolean isMultiPane() {
        return getActivity().findViewById(R.id.list_fragment) != null;
    }

    Attendee getUserAttendee() {
        // Returns an attendee only for a logged-in user; otherwise null, which also switches notes
        // off in notesActive.
        if (valrerenContext.getUserManager().getUser().getLogged()) {
            return valrerenContext.getUserManager().getUser().getAttendee();
        }
        return null;
    }

    boolean notesActive() {
        return valrerenContext.getApp().hasNotesEnabled() && getUserAttendee() != null;
    }

    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tag) {
        String sectionType = getSectionType();
        // Records the tag as active for this section type before launching the list, so the opened
        // screen can pick it up from the tag manager.
        valrerenContext.getTagManager().setActiveTag(sectionType, tag.getId());
        Intent i = new Intent(getActivity(), Section.getActivityByType(sectionType));
        i.putExtra("section_type", sectionType);

        Section section = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (section != null) {
            i.putExtra("section_id", section.id);
            // Sections grouped in categories open without the navigation drawer active.
            if (section.groupInCategories) {
                i.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
            }
        }

        i.putExtra(HomeActivity.EXTRA_CATEGORY_ID, getArguments().getString(ARG_CATEGORY_ID));

        // CLEAR_TOP reuses an existing instance of the list activity in the task and removes the
        // activities above it, instead of stacking a new list.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    protected void populateTags(View v, ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags) {
        // Returns before touching any view, so with no tags the label keeps whatever visibility
        // the layout gives it.
        if (tags == null || tags.size() == 0) {
            return;
        }

        v.findViewById(R.id.widget_tags_label).setVisibility(View.VISIBLE);
        PredicateLayout predicateLayout = (PredicateLayout) v.findViewById(R.id.tags);
        // 7dp converted to pixels once and applied on all four sides of every chip.
        int padding = Tools.dpToPx(getContext(), 7);
        for (final TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
            TagTextView tagView = new TagTextView(getActivity(), null);
            tagView.setText(tag.getName());
            tagView.setPadding(padding, padding, padding, padding);
            tagView.setTextColor(getResources().getColor(R.color.final_color_1));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(tag);
                }
            });
            predicateLayout.addView(tagView, new ViewGroup.LayoutParams(Tools.dpToPx(getActivity(), 10), Tools.dpToPx(getActivity(), 10)));
        }
    }

    protected boolean showDetailTags() {
        // Tags are shown unless the caller explicitly passed false.
        return getArguments().getBoolean(SHOW_DETAIL_TAGS, true);
    }

    protected void populateSocialMedia(Context context, View v, ViewGroup container, ArrayList<SocialMedia> socialMedia, boolean matchParent) {
        PartUtil.populateSocialMedia(context, v, container, socialMedia, matchParent);
    }

    protected void populateVideos(Context context, View v, ViewGroup container, ArrayList<Video> videos, boolean matchParent) {
        PartUtil.populateVideos(context, v, container, videos, matchParent);
    }

    protected void populateDocuments(Context context, View v, ViewGroup container, ArrayList<Document> documents, boolean matchParent) {
        PartUtil.populateDocuments(context, v, container, documents, matchParent);
    }

    protected void populateSpeakers(Context context, View v, ViewGroup container, ArrayList<Speaker> speakers, boolean matchParent) {
        PartUtil.populateSpeakers(context, v, container, speakers, matchParent);
    }

    protected void populateSponsors(Context context, View v, ViewGroup container, ArrayList<Sponsor> sponsors, boolean matchParent) {
        PartUtil.populateSponsors(context, v, container, sponsors, matchParent);
    }

    protected void populateExhibitors(Context context, View v, ViewGroup container, ArrayList<Exhibitor> exhibitors, boolean matchParent) {
        PartUtil.populateExhibitors(context, v, container, exhibitors, matchParent);
    }

    protected void populateGenericItems(Context context, View v, ViewGroup container, ArrayList<GenericItem> genericItems, boolean matchParent) {
        PartUtil.populateGenericItems(context, v, container, genericItems, matchParent);
    }

    protected void populateMaps(Context context, View v, ViewGroup container, ArrayList<Map> maps, boolean matchParent) {
        PartUtil.populateMaps(context, v, container, maps, matchParent);
    }

    protected void populateSurveys(Context context, View v, ViewGroup container, ArrayList<Survey> surveys, boolean matchParent) {
        PartUtil.populateSurveys(context, v, container, surveys, matchParent);
    }

    protected void populatePages(Context context, View v, ViewGroup container, ArrayList<Page> pages, boolean matchParent) {
        PartUtil.populatePages(context, v, container, pages, matchParent);
    }

    protected void populateSocialNets(LinearLayout placeHolderSocialNetworks, LayoutInflater layoutInflater, ArrayList<SocialNet> socialNets) {
        // Uses the host activity as the context, not a caller-supplied one like the other helpers.
        PartUtil.populateSocialNets(getActivity(), placeHolderSocialNetworks, layoutInflater, socialNets);
    }

    protected void populateAgendas(Context context, View v, ViewGroup container, ArrayList<AgendaItem> agendaItems, boolean matchParent) {
        PartUtil.populateAgendas(context, v, container, agendaItems, matchParent);
    }

    protected void populateComments(View v, LayoutInflater layoutInflater, final AgendaItem agendaItem) {
        ViewGroup commentsContainer = (ViewGroup) v.findViewById(R.id.comments_container);
        View contentItemView = layoutInflater.inflate(R.layout.part_detail_list_item_type_1, commentsContainer, false);

        // The comments entry appears only when the agenda item allows comments and the API reports
        // a logged-in user; otherwise the whole container is hidden.
        if (agendaItem.allowComments && valrerenContext.getApiManager().isUserLogged()) {

            // The click is attached to the whole container, so tapping anywhere in it opens the
            // wall for this agenda item with the drawer inactive.
            commentsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), CommentsWallActivity.class);
                    i.putExtra("agenda_id", agendaItem.id);
                    i.putExtra(ValrerenDrawerActivity.ACTIVE_DRAWER, false);
                    startActivity(i);
                }
            });
            TextView titleTextView = (TextView) contentItemView.findViewById(R.id.title);
            titleTextView.setText(R.string.comments_wall);
            TextView subtitleTextView = (TextView) contentItemView.findViewById(R.id.subtitle);
            subtitleTextView.setVisibility(View.GONE);
            ImageView imageView = (ImageView) contentItemView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.social_media_other);
            // The theme color string is parsed with Color.parseColor, which throws
            // IllegalArgumentException if the string is not a valid color.
            Tools.applyColor(imageView, Color.parseColor(ColorFaker.get_theme_ui_color()));
            commentsContainer.addView(contentItemView);
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }

}
