/*
 * Downloads a file as raw bytes through Volley, sending the bearer header on each attempt and
 * passing the body to the listener. Caching is switched off in the constructor, so each download
 * goes to the network.
 */
package com.valreren.app.next.documents;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a file as raw bytes, authorised with "Authorization: Bearer <accessToken>".
 */
public class DownloadFileRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> listener;
	private final String accessToken;

	public DownloadFileRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, String accessToken) {
		super(method, url, errorListener);
		this.listener = listener;
		this.accessToken = accessToken;
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", "Bearer " + accessToken);
		return headers;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// The body bytes are passed on unchanged. Nothing checks the content type or charset, so
		// whatever body a successful status carries reaches the listener as the file.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		listener.onResponse(response);
	}
}
