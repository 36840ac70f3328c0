package com.valreren.app.next.request;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.response.StatusResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that parses the response body into a {@link StatusResponse} with the provided "authToken" as "Authorization" header
 * and Bearer prepended
 */
public class AuthorizedStatusRequest extends Request<StatusResponse> {

  /** Lock guarding the listener on delivery. */
  private final Object lock = new Object();

  /**
   * Sent as "Bearer " + authToken; a null token yields the literal "Bearer null".
   */
  private final String authToken;

  @GuardedBy("lock")
  @Nullable
  private final Response.Listener<StatusResponse> listener;

  /**
   * Creates a new status request.
   *
   * @param method the HTTP method to use
   * @param url URL to fetch the status at
   * @param authToken token to be added to request
   * @param listener Listener to receive the StatusResponse
   * @param errorListener Error listener, or null to ignore errors
   */
  public AuthorizedStatusRequest(int method, String url, String authToken, Response.Listener<StatusResponse> listener,
                         @Nullable Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.authToken = authToken;
    this.listener = listener;
  }

  // Volley Request
  @Override
  protected void deliverResponse(StatusResponse response) {
    // The listener is copied under the lock and called outside it, so the callback runs without
    // holding the lock.
    Response.Listener<StatusResponse> currentListener;
    synchronized (lock) {
      currentListener = listener;
    }
    if (currentListener != null) {
      currentListener.onResponse(response);
    }
  }

  // Volley Request
  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> headers = new HashMap<>();
    // Replaces any default headers with only the Authorization header.
    headers.put("Authorization", "Bearer " + this.authToken);
    return headers;
  }


  @Override
  protected Response<StatusResponse> parseNetworkResponse(NetworkResponse response) {

    StatusResponse parsedGSON;
    try {
      // The body is decoded with the charset from Content-Type; Volley falls back to ISO-8859-1
      // when none is given.
      parsedGSON = new Gson().fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), StatusResponse.class);
    } catch (UnsupportedEncodingException e) {
      // If the named charset is unsupported, the platform default charset is used.
      parsedGSON = new Gson().fromJson(new String(response.data), StatusResponse.class);
    }

    // Gson returns null for an empty body, so listeners can receive a null StatusResponse.
    return Response.success(parsedGSON, HttpHeaderParser.parseCacheHeaders(response));
  }
}
