/*
 * Posts a new comment to an event's comment endpoint through Volley, optionally with an image, a
 * file and a video, and blocks until the reply arrives. CommentCreateParser parses the reply. When
 * a file was attached, a DocumentFile record for the new comment is saved in the app's database
 * and marked as downloaded. The parser is the task's result, and a failed or interrupted request
 * becomes a FailRequestException.
 */
package com.valreren.app.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.database.AppDatabaseHelper;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.next.app.section.comment_wall.CommentMultipartRequest;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.CommentCreateParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiCreateCommentTask extends ApiTask {

    /**
     * evento a biense fijo de los comments
     */
    private AppEvent appEvent;

    /**
     * string con el mensaje o commment
     */
    private String body;

    /**
     * el id de la actividad
     */
    private String agenda_id;

    /**
     * la ruta del archivo a enviar.
     */
    private File image;

    /**
     * la ruta del archivo a enviar.
     */
    private Uri file;

    /**
     * id del thread al que respondera
     */
    private String thread_id;

    /**
     * id del response al que respondera
     */
    private String response_id;
    
    /**
     * Video en Path de URI
     */
    private Uri video;
    
    /**
     * App name used to open the AppDatabaseHelper that stores the attached document.
     */
    private final String app_name;

    /**
     * Constructor.
     *
     * @param listener Listener que será llamado desde la tarea.
     */
    public ApiCreateCommentTask(ApiTaskListener listener, String app_name, AppEvent appEvent, String body, String agenda_id, File image, Uri file, Uri video,
                                String thread_id, String response_id) {
        super(listener);
        this.app_name = app_name;
        this.appEvent = appEvent;
        this.body = body;
        this.agenda_id = agenda_id;
        this.image = image;
        this.file = file;
        this.thread_id = thread_id;
        this.response_id = response_id;
        this.video = video;
    }
    
    /**
     * Returns the context held by valrerenContext, used to open the database and save the document.
     */
    private Context getContext() {
        return valrerenContext.getContext();
    }

    @Override
    protected Object doAction() throws ApiException, FailRequestException, IOException {
        NetworkResponse answer = null;

        try {

            OAuth2Client oAuth2Client = valrerenContext.getApiManager().getClient();
            Token globalMainToken = oAuth2Client.getGlobalAccessToken();

            // The future serves as both the success and the error listener.
            RequestQueue requestQueue = valrerenContext.getRequestQueue();
            RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            ContentResolver contentResolver = valrerenContext.getContext().getContentResolver();

            // Attachments are sent as content URIs under the part names "file" and "video". Each
            // is added only when set, so the map may be empty; the image is passed separately as a
            // File.
            Map<String, Uri> mFilesToPost = new HashMap<String, Uri>();
            if(this.file != null)
                mFilesToPost.put("file", this.file);
            
            if(this.video != null)
                mFilesToPost.put("video", this.video);
            
            String apiURL = "/api/comment/%s/create";

            // Builds the absolute URL from the preferences' API base; for an event with id "12"
            // the path part is "/api/comment/12/create". appEvent must be non-null here.
            apiURL = valrerenContext.getAppPref().getApiUrl().concat(String.format(apiURL, this.appEvent.id));
            List<NameValuePair> data = valrerenContext.getBasicData(this.appEvent);
            if (this.agenda_id != null)
                data.add(new BasicNameValuePair("agenda_id", this.agenda_id));

            CommentMultipartRequest multipartRequest = new CommentMultipartRequest(data, apiURL, this.body, this.thread_id, this.response_id, globalMainToken.getAccessToken(), contentResolver,
                    mFilesToPost, this.image, future, future);

            requestQueue.add(multipartRequest);

            // get() blocks until Volley delivers the response or the error to the future, so
            // doAction must run off the main thread, where Volley delivers results by default. A
            // Volley error reaches here as an ExecutionException.
            answer = future.get();

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            throw new FailRequestException();
        }

        if (answer != null) {
            // The body bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            CommentCreateParser parser = new CommentCreateParser(new String(answer.data), this.appEvent);
            parser.parser();
            
            if(this.file != null) {
                // Inserción de los datos en la base de datos
                // Save document into DB.
                AppDatabaseHelper mHelper = new AppDatabaseHelper(getContext(), app_name);
                try {
                    Comment mComment = parser.getComment();
                    // Looks up a document already linked to the new comment's id; a new record is
                    // built only when none is found.
                    DocumentFile document = mHelper.findByCommentId(parser.getComment().id);

                    if (document == null) {
                        document = new DocumentFile();
                        document.hydrate(mComment);
                        document.setDownloaded(true);
                        // Serialization of document
                        DocumentFile.save(getContext(), document, this.file);
                            mHelper.getDao(DocumentFile.class).createOrUpdate(document);
                    }
                    // Update with download state.
                    document.setDownloaded(true);
                    mHelper.getDao(DocumentFile.class).createOrUpdate(document);
                } catch (java.sql.SQLException ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing in finally releases the helper whether or not the write fails.
                    mHelper.close();
                }
            }
            
                    
            return parser;
        } else {
            throw new ApiException();
        }
    }

    @Override
    protected Integer getAction() {
        return 9;
    }
}
