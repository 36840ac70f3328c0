/*
 * The comments list is the single source for the adapter and for the map of document download
 * rows, which loadDocumentFiles rebuilds from it. onCreate requests the list; its result replaces
 * the comments, creates missing download rows, starts downloads and clears the unread badge where
 * the subclass asks for it. Sending builds a create-comment task from the text and the one pending
 * attachment; its result puts the new comment at the top and resets the form. The download
 * receiver is registered in onResume and unregistered in onPause, so rows are refreshed from the
 * database on every resume.
 */
package com.valreren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.media.VideoPlayerFragment;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.next.app.section.comment_wall.AttachmentSheet;
import com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoFragment;
import com.valreren.app.next.app.section.comment_wall.DocumentCommentView;
import com.valreren.app.next.app.section.comment_wall.VideoCommentView;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.utils.UITools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Comment wall of an agenda item ("agenda_id"): lists its comments from the server, newest first,
 * and posts new ones with an optional picture, file or video. Attachment pickers are started by
 * AttachmentSheet on this activity (results 100 to 400); a video is first checked by
 * CanProcessAndUploadVideoFragment. Document comments are downloaded by
 * DownloadDocumentFileService, whose broadcasts refresh the rows.
 */
public class CommentsWallActivity extends ValrerenDrawerActivity implements
        CanProcessAndUploadVideoFragment.CanProcessAndUploadListener {

    /**
     * May be null when the intent has no agenda_id; it is passed unchanged to both the list
     * request and the create request.
     */
    private String agendaId;
    /**
     * Index 0 is taken as the newest comment: new ones are inserted there and markCommentsRead
     * reads it as the latest.
     */
    private final List<Comment> comments = new ArrayList<>();
    /**
     * Download rows of the document comments, by comment id.
     */
    private final HashMap<String, DocumentFile> documentFiles = new HashMap<>();
    private CommentAdapter adapter;
    private EditText commentText;
    private TextView attachmentView;

    // The attachment sent with the next comment; at most one is set.
    private File pendingImage;
    private Uri pendingFile;
    private Uri pendingVideo;

    /**
     * Both the success and the error broadcast only re-read rows (createMissing false), so a
     * broadcast never starts new downloads.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A failed download's row is deleted by the service, so its button shows again.
            loadDocumentFiles(false);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getContentViewLayout() {
        return R.layout.h5b_activity_comments_wall;
    }

    /**
     * True where the list is the one the dashboard badge counts: seeing it clears the unread count.
     */
    protected boolean feedsUnreadBadge() {
        // CommentChannelActivity returns true; here the wall of an agenda item leaves the badge
        // alone.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        agendaId = getIntent().getStringExtra("agenda_id");
        Section section = getSection();
        // Without a section the generic comments_wall string is the title.
        setTitle(section != null ? section.name : getString(R.string.comments_wall));

        // The adapter is attached before the list request is sent, because the result handler
        // notifies it.
        adapter = new CommentAdapter();
        ((ListView) findViewById(R.id.h5b_comments_list)).setAdapter(adapter);

        commentText = (EditText) findViewById(R.id.h5b_comment_text);
        attachmentView = (TextView) findViewById(R.id.h5b_comment_attachment);
        // Tapping the attachment line drops the attachment.
        attachmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label 0 hides the attachment line and all three pending values become null.
                setAttachment(null, null, null, 0);
            }
        });
        findViewById(R.id.h5b_comment_attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachmentSheet.newInstance().show(getSupportFragmentManager(), "attachment_sheet");
            }
        });
        findViewById(R.id.h5b_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComment();
            }
        });

        // The list comes back in processTaskFinish under id 8, the case that casts the result to a
        // list of comments.
        apiTaskFragment.commentList(valrerenContext.getCurrentAppEvent(), agendaId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadDocumentFileService.ACTION_FILE_DOWNLOADED);
        filter.addAction(DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR);
        // From Android 14 a receiver registered at run time must say whether it is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
        // Downloads finished while paused were not heard.
        loadDocumentFiles(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(downloadReceiver);
    }

    private String getAppName() {
        // The private app's name keys both the per-app database helper and the create request.
        return valrerenContext.getPrivateAppConfig().getAPP_NAME();
    }

    /**
     * All three fields are replaced together, so choosing a new attachment drops any earlier one;
     * for example a file pick sets pendingFile and clears pendingImage and pendingVideo.
     */
    private void setAttachment(File image, Uri file, Uri video, int labelResId) {
        pendingImage = image;
        pendingFile = file;
        pendingVideo = video;
        if (labelResId != 0) {
            attachmentView.setText(labelResId);
            attachmentView.setVisibility(View.VISIBLE);
        } else {
            attachmentView.setVisibility(View.GONE);
        }
    }

    private void sendComment() {
        // Trimmed, so a body of only spaces counts as empty.
        String body = commentText.getText().toString().trim();
        // A comment needs text or an attachment; "   " with nothing attached sends nothing.
        if (body.length() == 0 && pendingImage == null && pendingFile == null && pendingVideo == null) {
            return;
        }
        if (!existsConnectionOrAlertUser()) {
            return;
        }
        // The form is not cleared here but only when result 9 arrives, so a failed send keeps the
        // text and attachment for another try.
        new ApiCreateCommentTask(apiTaskFragment, getAppName(), valrerenContext.getCurrentAppEvent(), body, agendaId,
                pendingImage, pendingFile, pendingVideo, null, null).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current attachment as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // The camera wrote the photo into the temp file it was given.
                setAttachment(ValrerenSelectPhotoActivity.getTempFile(this), null, null, R.string.h5b_attached_picture);
                break;
            case 200:
                // The comment request takes the picture as a file, so the chosen one is copied.
                File image = ValrerenSelectPhotoActivity.getTempFile(this);
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(image)) {
                    // The picture is copied in 8192-byte chunks, writing only the bytes read; a
                    // 20000-byte image takes 8192, 8192 and 3616.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    // Attached only after the whole copy; on an IOException the earlier attachment
                    // is kept.
                    setAttachment(image, null, null, R.string.h5b_attached_picture);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 300:
                // The file stays a content Uri; unlike a gallery picture it is not copied.
                setAttachment(null, data.getData(), null, R.string.h5b_attached_file);
                break;
            case 400:
                // The server decides first whether it can take the video.
                CanProcessAndUploadVideoFragment.newInstance(data.getData()).show(getSupportFragmentManager(), "can_process_video");
                break;
        }
    }

    @Override
    public void onFinishCanProcessAndUploadRequest(CanProcessAndUploadVideoFragment.CanProcessAndUploadResult result) {
        if (result.isSuccess()) {
            setAttachment(null, null, result.getVideoUri(), R.string.h5b_attached_video);
        } else {
            String message = result.getErrorMessage();
            // An empty or missing server message falls back to the generic not-accepted text.
            UITools.alertUser(this, message != null && message.length() > 0 ? message : getString(R.string.h5b_video_not_accepted),
                    true, null, null);
        }
    }

    @Override
    protected void processTaskFinish(Integer taskId, Object result) {
        switch (taskId) {
            case 8:
                // The server list replaces the local one entirely.
                comments.clear();
                comments.addAll((List<Comment>) result);
                // True creates rows for new document comments and starts the download service for
                // any not yet on disk.
                loadDocumentFiles(true);
                adapter.notifyDataSetChanged();
                // Called after the list is filled, since it reads the newest comment at index 0.
                markCommentsRead();
                break;
            case 9:
                // Inserted at the top to keep newest first without fetching the list again.
                comments.add(0, ((CommentCreateParser) result).getComment());
                commentText.setText("");
                setAttachment(null, null, null, 0);
                // False creates no row for the new comment's document, so its button shows as not
                // downloaded until tapped, which calls loadDocumentFiles(true).
                loadDocumentFiles(false);
                adapter.notifyDataSetChanged();
                markCommentsRead();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException exception) {
        switch (taskId) {
            case 8:
            case 9:
                // The list and the send failures share one alert: the exception's message when it
                // must reach the user, otherwise the generic not-sent text.
                UITools.alertUser(this, exception.mustAlertUser() ? exception.getMessage() : getString(R.string.h5b_comment_not_sent),
                        true, null, null);
                break;
            default:
                // Errors of any other task go to the base class.
                super.processTaskFinishError(taskId, result, exception);
        }
    }

    /**
     * Everything listed has been seen: the dashboard badge drops to 0 and the next check counts
     * from the newest comment.
     */
    private void markCommentsRead() {
        // An empty list leaves both the unread count and the last-check time untouched.
        if (feedsUnreadBadge() && !comments.isEmpty()) {
            valrerenContext.setNbUnreadComments(0);
            // The next check counts from this created_at value of the newest comment.
            valrerenContext.setLastCheckComments(comments.get(0).created_at);
        }
    }

    /**
     * Reads the download row of every document comment. With createMissing, a comment without a
     * row gets one, and the download service is started for the rows not downloaded yet.
     */
    private void loadDocumentFiles(boolean createMissing) {
        // Rebuilt from scratch on each call, so a row deleted by the service drops out of the map.
        documentFiles.clear();
        boolean pending = false;
        // One helper per call, closed in finally even when a query throws SQLException.
        AppDatabaseHelper helper = new AppDatabaseHelper(this, getAppName());
        try {
            for (Comment comment : comments) {
                // Only comments with a file have download rows.
                if (comment.getFile() == null) {
                    continue;
                }
                DocumentFile documentFile = helper.findByCommentId(comment.id);
                if (documentFile == null && createMissing) {
                    documentFile = new DocumentFile();
                    documentFile.hydrate(comment);
                    documentFile.setDownloaded(false);
                    // The new row is stored as not downloaded, which makes pending true below.
                    helper.getDao(DocumentFile.class).createOrUpdate(documentFile);
                }
                if (documentFile != null) {
                    documentFiles.put(comment.id, documentFile);
                    // pending becomes true if any row is not on disk yet.
                    pending |= !documentFile.isDownloaded();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }

        // Downloads start only with createMissing; reloads from the receiver or onResume never
        // start them.
        if (pending && createMissing) {
            startDownloads();
        }
    }

    private void startDownloads() {
        Token token = valrerenContext.getApiManager().getToken();
        // Without a token no download starts and the rows stay not downloaded.
        if (token != null) {
            DownloadDocumentFileService.startDownload(this, getAppName(), token.getAccessToken());
        }
    }

    /**
     * Download button of a document comment: opens the file once it is on disk, otherwise queues
     * it again (a failed download loses its row).
     */
    private void onDocumentClick(Comment comment) {
        DocumentFile documentFile = documentFiles.get(comment.id);
        // A comment without a row, or with one not downloaded, falls to the else branch.
        if (documentFile != null && documentFile.isDownloaded()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider" and must match the FileProvider
            // declared for the app; the MIME type comes from the file's extension.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", documentFile.getLocalFile(this)),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(comment.getFile().getExtension()));
            // The viewer app can read the file only through this granted Uri permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, null));
        } else {
            // Recreates the missing row and restarts downloads, then redraws the button state.
            loadDocumentFiles(true);
            adapter.notifyDataSetChanged();
        }
    }

    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids are not stable across an insertion at index 0.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every part below is either set or hidden to clear what a
                // previous comment left.
                convertView = getLayoutInflater().inflate(R.layout.h5b_list_item_comment, parent, false);
            }
            // created_at is read as seconds and multiplied by 1000 for Date's milliseconds, so 90
            // becomes 90000 ms; a null created_at leaves the date empty.
            final Comment comment = comments.get(position);

            ((TextView) convertView.findViewById(R.id.h5b_comment_author)).setText(comment.author != null ? comment.author.name : null);
            ((TextView) convertView.findViewById(R.id.h5b_comment_date)).setText(comment.created_at != null
                    ? DateHelper.formatDate(CommentsWallActivity.this, new Date(comment.created_at * 1000), "MMMM dd, y kk:mm", false)
                    : null);

            TextView bodyView = (TextView) convertView.findViewById(R.id.h5b_comment_body);
            bodyView.setText(comment.body);
            // A null or empty body hides the text view.
            bodyView.setVisibility(comment.body != null && comment.body.length() > 0 ? View.VISIBLE : View.GONE);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.h5b_comment_image);
            if (comment.image != null) {
                imageView.setVisibility(View.VISIBLE);
                // Glide loads the image's URL into the recycled view.
                Glide.with(CommentsWallActivity.this).load(comment.image.getUrl()).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            VideoCommentView videoView = (VideoCommentView) convertView.findViewById(R.id.h5b_comment_video);
            if (comment.hasVideo()) {
                videoView.setVisibility(View.VISIBLE);
                videoView.bindComment(comment, true);
                // The listener is set again on every bind so it plays the video of the comment
                // shown in this row.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoPlayerFragment.newInstance(Uri.parse(comment.getVideo().getUrl()))
                                .show(getSupportFragmentManager(), "video_player");
                    }
                });
            } else {
                videoView.setVisibility(View.GONE);
            }

            DocumentCommentView documentView = (DocumentCommentView) convertView.findViewById(R.id.h5b_comment_document);
            if (comment.getFile() != null) {
                documentView.setVisibility(View.VISIBLE);
                documentView.bindComment(comment);
                // With no row in the map the view receives null.
                documentView.updateDownloadState(documentFiles.get(comment.id));
                documentView.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap goes through onDocumentClick, which opens the file or queues its
                        // download again.
                        onDocumentClick(comment);
                    }
                });
            } else {
                documentView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
