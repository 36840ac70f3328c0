/*
 * A compound view that shows a comment's attached document: file name, formatted size, extension,
 * and either a progress spinner or a download button. All four constructors call initViews, which
 * inflates the layout into this view and keeps the child references. bindComment and
 * updateDownloadState depend on those references. bindComment fills the text from the comment's
 * file. updateDownloadState switches between spinner and button based on a DocumentFile.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.common.AppUtils;
import com.valreren.app.model.Comment;
import com.valreren.app.next.documents.DocumentFile;

public class DocumentCommentView extends LinearLayout {
    public DocumentCommentView(Context context) {
        super(context);
        initViews();
    }

    public DocumentCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DocumentCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public DocumentCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Passing this as parent with attach set to true adds the layout's contents straight into
        // this LinearLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_document_view, this, true);

        fileNameView = view.findViewById(R.id.file_name);
        progressBar = view.findViewById(R.id.progress_bar);
        // The MULTIPLY filter tints the spinner drawable with the constant colour.
        progressBar.getIndeterminateDrawable().setColorFilter(0xff4a4a4a, PorterDuff.Mode.MULTIPLY);
        sizeView = view.findViewById(R.id.size);
        extView = view.findViewById(R.id.ext);
        downloadButton = view.findViewById(R.id.download);
    }

    /**
     * These fields are set in initViews, which every constructor calls, so they are non-null by
     * the time any bind method runs.
     */
    private TextView fileNameView;
    private ProgressBar progressBar;
    private TextView sizeView;
    private TextView extView;
    private View downloadButton;

    public void bindComment(Comment comment) {
        fileNameView.setText(comment.getFile().getFilename());

        // The size is a Double and is cut to whole bytes before formatting; for example 2048.9
        // becomes 2048.
        final Double size_bytes = comment.getFile().getSize_bytes();

        if (size_bytes != null) {
            sizeView.setText(AppUtils.formatFileSize(size_bytes.longValue()));
        } else {
            // Clearing the text keeps a reused view from showing the size of the previous comment.
            sizeView.setText(null);
        }

        extView.setText(comment.getFile().getExtension());
    }

    public void updateDownloadState(DocumentFile documentFile) {
        // A null DocumentFile is handled like a downloaded one: the download button shows and the
        // spinner is hidden. Only a known file that is not yet downloaded shows the spinner.
        if (documentFile == null || documentFile.isDownloaded()) {
            progressBar.setVisibility(GONE);
            downloadButton.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            downloadButton.setVisibility(GONE);
        }
    }
}
