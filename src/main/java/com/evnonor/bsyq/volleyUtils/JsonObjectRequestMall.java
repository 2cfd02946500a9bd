/*
 * Builds Volley JSON requests that carry BsApplication.mToken in a header named token. Both
 * constructors pass straight to JsonObjectRequest, and only the header map differs from the base
 * class.
 */
package com.evnonor.bsyq.volleyUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evnonor.bsyq.BsApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A JSON request that sends the user-centre (mall) token in the token header. */
public class JsonObjectRequestMall extends JsonObjectRequest {

    public JsonObjectRequestMall(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public JsonObjectRequestMall(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * The token is sent raw, with no "Bearer " prefix, unlike the Authorization requests. It is
     * read each time Volley asks for headers, so a later change to mToken reaches requests not yet
     * sent.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", BsApplication.mToken);
        return headers;
    }
}
