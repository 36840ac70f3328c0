/*
 * Builds the detail screen for one exhibitor. onCreateView loads the exhibitor by the id the base
 * fragment supplies, then fills in the photo, header, social networks, description, maps and tags.
 * It keeps the exhibitor in a field that getObjectTitle and the photo click handler read later.
 * onResume runs after the view exists and, when notes are active, either shows a tappable preview
 * of the user's first note on this object or hides the preview. getSectionType reports this screen
 * to the base class as an exhibitor section.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.model.SocialNet;
import com.valreren.app.repository.NoteRepository;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;

public class ExhibitorDetailFragment
        extends ValrerenDetailFragment {

    /**
     * Set in onCreateView; getObjectTitle and the photo click listener both read it, so both
     * depend on onCreateView having run first.
     */
    Exhibitor exhibitor;
    ViewGroup description;
    View headerPart;

    /**
     * Inflates the shared label-and-text part without attaching it, so the caller must add it to
     * the description group itself. The label is hidden so only the description text shows, which
     * is handed to Tools.populateFromHTML.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Exhibitor exhibitor) {
        View partDescriptionView = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);

        TextView label = (TextView) partDescriptionView.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView body = (TextView) partDescriptionView.findViewById(R.id.text);
        Tools.populateFromHTML(body, exhibitor.description);
        return partDescriptionView;
    }

    @Override
    protected String getObjectTitle() {
        return exhibitor.name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_exhibitor, container, false);
        String id = getObjectId();
        // Looked up by the id from getObjectId; every later step dereferences exhibitor, so the
        // lookup must return an object for this id.
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(id);
        getActivity().setTitle(exhibitor.name);

        // The medium detail image is downloaded into this view using the current event and the
        // exhibitor-detail photo config.
        ImageView photo = (ImageView) rootView.findViewById(R.id.photo);
        (new ImageDownloader()).download(exhibitor.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(),
                valrerenContext.getPhotoManager().getExhibitorDetailConfig());

        // The full-size viewer is wired up only when the real URL is non-null and non-empty;
        // otherwise the photo stays non-clickable.
        if (exhibitor.getPhotoObject().real != null && exhibitor.getPhotoObject().real.length() > 0) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    // The viewer gets the URL under the plain key "url" and the exhibitor name as
                    // its title.
                    intent.putExtra("url", exhibitor.getPhotoObject().real);
                    intent.putExtra(ShowImageActivity.TITLE, exhibitor.name);
                    startActivity(intent);
                }
            });
        }

        headerPart = rootView.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType3(headerPart, exhibitor.name,null);

        ArrayList<SocialNet> mSocialNets = exhibitor.getSocialNetsObject();
        LinearLayout socialNetsWidget = (LinearLayout) rootView.findViewById(R.id.social_nets);
        populateSocialNets(socialNetsWidget, inflater,mSocialNets);

        description = (ViewGroup) rootView.findViewById(R.id.description);
        // container only supplies layout params during inflation; the part is added to the
        // description group, not to container.
        description.addView(renderDescriptionSection(inflater, container, exhibitor));
        // Maps are fetched by the ids stored on the exhibitor, then passed to the base class's
        // populateMaps together with the widget_maps view.
        ArrayList maps = valrerenContext.getDatabaseManager().getMapRepository().findByIds(
                exhibitor.getMapsIds());

        View mapWidget = rootView.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), mapWidget, container, maps, true);

        // Tags are looked up by both the event id and the exhibitor id through the
        // tag-to-exhibitor repository.
        populateTags(rootView, valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().getTags(exhibitor.appEventId, exhibitor.getId()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final View rootView = getView();
        // getView is null when no view has been created, and the preview lookup needs the root
        // view.
        if (notesActive() && rootView != null) {
            try {

                final TextView notePreview = (TextView) rootView.findViewById(R.id.note_preview);

                // Finds the first note for this user attendee and this object id. A SQLException
                // is only printed, which leaves the preview as it was.
                final Note note = NoteRepository.findFirstNote(getContext(), getUserAttendee().id, getObjectId());
                if (note != null && getView() != null) {
                    notePreview.setVisibility(View.VISIBLE);
                    notePreview.setText(note.content);

                    // Tapping opens NoteActivity on that note's id. The listener is set again on
                    // each resume, so it always refers to the note just found.
                    notePreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(NoteActivity.generateIntent(getActivity(), note.id));
                        }
                    });
                } else {
                    // With no note found, a preview shown on an earlier resume is hidden again.
                    notePreview.setVisibility(View.GONE);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String getSectionType() {
        // Section type string returned to the base fragment for this screen.
        return "exhibitor";
    }
}
