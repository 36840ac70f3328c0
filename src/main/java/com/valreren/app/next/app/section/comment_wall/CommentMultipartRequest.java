/*
 * Volley request that assembles the whole multipart body in memory when Volley calls getBody,
 * sends it with a fixed Content-Type carrying the boundary, and hands the raw NetworkResponse to
 * the listener on success. The parts go in a fixed order: the form pairs, the three text fields,
 * the files, the image, then the closing delimiter. Any IOException while reading a file aborts
 * the body.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Multipart POST of a new comment: the given form pairs, "body", "thread_id", "response_id" as
 * text parts, each entry of files (read through the ContentResolver) under its key, and the image
 * as part "image". Authorised with "Authorization: Bearer <accessToken>".
 */
public class CommentMultipartRequest extends Request<NetworkResponse> {

	private static final String LINE_END = "\r\n";

	/**
	 * Fixed for the life of the request; getBodyContentType and every part delimiter must use this
	 * same value.
	 */
	private final String boundary = "valreren-" + System.currentTimeMillis();
	private final List<NameValuePair> data;
	private final String body, threadId, responseId, accessToken;
	private final ContentResolver contentResolver;
	private final Map<String, Uri> files;
	private final File image;
	private final Response.Listener<NetworkResponse> listener;

	public CommentMultipartRequest(List<NameValuePair> data, String url, String body, String threadId, String responseId, String accessToken,
								   ContentResolver contentResolver, Map<String, Uri> files, File image,
								   Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.data = data;
		this.body = body;
		this.threadId = threadId;
		this.responseId = responseId;
		this.accessToken = accessToken;
		this.contentResolver = contentResolver;
		this.files = files;
		this.image = image;
		this.listener = listener;
		// Uploads can be slow, and a retried POST would create the comment twice.
		setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
		// Each POST must reach the server instead of being answered from Volley's cache.
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		// Replaces Volley's default header map; this is the only header added.
		headers.put("Authorization", "Bearer " + accessToken);
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// data is optional; a null list adds no form pairs.
			if (data != null) {
				for (NameValuePair pair : data) {
					writeText(out, pair.getName(), pair.getValue());
				}
			}
			// writeText skips null values, so a missing thread_id or response_id leaves that part
			// out entirely.
			writeText(out, "body", body);
			writeText(out, "thread_id", threadId);
			writeText(out, "response_id", responseId);
			if (files != null) {
				for (Map.Entry<String, Uri> file : files.entrySet()) {
					Uri uri = file.getValue();
					// getType can return null for an unknown content type, hence the octet-stream
					// fallback below.
					String type = contentResolver.getType(uri);
					writeFile(out, file.getKey(), displayName(uri), type != null ? type : "application/octet-stream",
							contentResolver.openInputStream(uri));
				}
			}
			if (image != null) {
				// Guessed from the extension only, e.g. "photo.png" gives "image/png"; a name with
				// no known extension gives null and falls back to image/jpeg.
				String type = URLConnection.guessContentTypeFromName(image.getName());
				writeFile(out, "image", image.getName(), type != null ? type : "image/jpeg", new FileInputStream(image));
			}
			// The closing "--boundary--" ends the body and has to come after every part.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
		} catch (IOException e) {
			// Volley turns this into an error for the error listener.
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private void writeText(ByteArrayOutputStream out, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		// For body "Hi" this writes "--valreren-<millis>", the Content-Disposition line, the
		// Content-Type line, a blank line, then "Hi" and CRLF.
		out.write(("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
				+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
				+ value + LINE_END).getBytes("UTF-8"));
	}

	private void writeFile(ByteArrayOutputStream out, String name, String fileName, String type, InputStream in) throws IOException {
		out.write(("--" + boundary + LINE_END
				+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_END
				+ "Content-Type: " + type + LINE_END + LINE_END).getBytes("UTF-8"));
		// Copies the stream in 8192-byte chunks until read returns -1, so the whole file ends up
		// held in memory.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// CRLF after the data, so the next delimiter starts on its own line.
		out.write(LINE_END.getBytes("UTF-8"));
	}

	private String displayName(Uri uri) {
		// Uses the provider's display name; falls back to the last path segment when the cursor is
		// null, empty, or holds a null name.
		Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return uri.getLastPathSegment();
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		// Volley passes only 2xx answers here; any other status already goes to the error
		// listener.
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		// Volley calls this on the main thread by default.
		listener.onResponse(response);
	}
}
