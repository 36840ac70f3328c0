/*
 * Shows one Communication, passed whole as a serializable intent extra, with its title, subtitle
 * and HTML description. If the communication refers to a file, the matching Document is looked up
 * in the local database. A button is labelled Open or Download depending on whether the
 * DocumentManager already holds that file. Clicking opens the local file, or starts a download
 * when a connection exists. When task 2 finishes, the label is refreshed and the document opened.
 * onResume refreshes the label again.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class CommunicationDetailActivity extends ValrerenActionBarActivity {

    Communication communication;
    Document document;
    /**
     * Field initialization runs before onCreate, so valrerenContext must already be set by the base
     * class constructor.
     */
    DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();
    /**
     * Intent extra key under which callers must put the Communication. onCreate reads it without a
     * null check.
     */
    public static final String COMMUNICATION = "com.valreren.app.activity.CommunicationDetailActivity.COMMUNICATION";
    View downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communcation_detail);


        // The intent must carry extras holding a Communication under COMMUNICATION, otherwise
        // setTitle throws on a null reference.
        communication = (Communication) getIntent().getExtras().getSerializable(COMMUNICATION);

        setTitle(communication.title);

        View headerPart = findViewById(R.id.headerPart);
        ((TextView) headerPart.findViewById(R.id.title)).setText(communication.title);
        ((TextView) headerPart.findViewById(R.id.subtitle)).setText(communication.subtitle);

        View descriptionPart = findViewById(R.id.descriptionPart);
        ((TextView) descriptionPart.findViewById(R.id.label)).setVisibility(View.GONE);
        // The label row of the description section is hidden, and the description is rendered as
        // HTML rather than plain text.
        Tools.populateFromHTML((TextView) descriptionPart.findViewById(R.id.text), communication.description);

        // Without a file id the button keeps its layout visibility and no click handler is set.
        if (communication.file != null) {
            downloadButton = findViewById(R.id.button);
            downloadButton.setVisibility(View.VISIBLE);
            // A document row not stored locally leaves document null, and the button is hidden.
            document = ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);

            if (document == null) {
                downloadButton.setVisibility(View.GONE);
            } else if (document.url != null) {
                checkIfDownloaded();
            }

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // document is not null here, because the button is hidden when the lookup
                    // fails. A local copy is opened directly, with no network needed.
                    if (documentManager().documentExists(document.url, document.getSuffix())) {
                        FileUtils.starActivityFromOpenable(CommunicationDetailActivity.this, document);
                    } else {
                        if (Tools.existConnection(CommunicationDetailActivity.this)) {
                            // The download result comes back through processTaskFinish. The third
                            // argument is passed as null.
                            getApiTaskFragment().downloadDocument(document.url, document.getSuffix(), null);
                        } else {
                            UITools.alertUser(CommunicationDetailActivity.this, getString(R.string.error_no_connection), true, null, null);
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the label on each resume, since the file may have been downloaded or removed
        // while the screen was away.
        if (document != null && document.url != null) {
            checkIfDownloaded();
        }
    }

    private void checkIfDownloaded() {
        if (documentManager().documentExists(document.url, document.getSuffix())) {
            ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.open));
        } else {
            ((TextView) downloadButton.findViewById(R.id.download_text)).setText(getString(R.string.download));
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object o) {
        switch (taskId) {
            // Task id 2 relabels the button and then opens the document with
            // starActivityFromDocument, unlike the click path, which uses
            // starActivityFromOpenable.
            case 2:
                checkIfDownloaded();
                FileUtils.starActivityFromDocument(this, this.document);
                break;
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private DocumentManager documentManager() {
        return valrerenContext.getDocumentManager();
    }
}
