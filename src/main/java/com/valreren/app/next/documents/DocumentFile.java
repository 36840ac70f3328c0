/*
 * Stores one ORMLite row per comment attachment and writes the attachment's bytes to a file under
 * the app's files/documents directory. hydrate copies the comment's id, URL and filename into the
 * row. getLocalFile builds the path from commentId and filename, so both must be set before either
 * save overload runs. Both save overloads write through open, which creates the directory and
 * replaces any existing file. The downloaded flag changes only through setDownloaded.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.net.Uri;

import com.valreren.app.model.Comment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The document attached to a comment and its local copy (files/documents/); rows not yet
 * downloaded are fetched by DownloadDocumentFileService.
 */
@DatabaseTable
public class DocumentFile {

    public static final String COMMENT_ID = "commentId";

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField(columnName = COMMENT_ID)
    private String commentId;
    @DatabaseField
    private String url;
    @DatabaseField
    private String filename;
    @DatabaseField(columnName = "downloaded")
    private boolean downloaded;

    public void hydrate(Comment comment) {
        commentId = comment.id;
        url = comment.getFile().getUrl();
        filename = comment.getFile().getFilename();
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Where save() writes the document.
     */
    public File getLocalFile(Context context) {
        // The name joins commentId and filename with an underscore. For example, commentId "c7"
        // and filename "a.pdf" give files/documents/c7_a.pdf, so two rows with the same comment
        // and filename share one file.
        return new File(new File(context.getFilesDir(), "documents"), commentId + "_" + filename);
    }

    /**
     * Copies the content at uri (the file the user attached) to the document's local file.
     */
    public static void save(Context context, DocumentFile documentFile, Uri uri) throws IOException {
        // Try-with-resources closes both streams even when a read or write throws; a failure part
        // way through leaves a partial file behind.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = open(context, documentFile)) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1, writing only the n bytes each read
            // actually filled.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void save(Context context, DocumentFile documentFile, byte[] data) throws IOException {
        try (OutputStream out = open(context, documentFile)) {
            out.write(data);
        }
    }

    private static OutputStream open(Context context, DocumentFile documentFile) throws IOException {
        File file = documentFile.getLocalFile(context);
        // mkdirs creates the documents directory on first use; its result is ignored, so a failure
        // only shows up as the FileOutputStream error.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates an existing file, so saving again replaces the earlier copy
        // instead of appending.
        return new FileOutputStream(file);
    }
}
