/*
 * Builds Volley JSON requests that carry BsApplication.merchantstoken as a bearer credential, in
 * the same way as the user-token request. Both constructors forward unchanged to
 * JsonObjectRequest.
 */
package com.evnonor.bsyq.volleyUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evnonor.bsyq.BsApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A JSON request that sends the signed-in merchant's token in the Authorization header. */
public class mJsonObjectRequest extends JsonObjectRequest {

    public mJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    public mJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Volley reads the headers when the request is sent, so merchantstoken at that moment is used.
     * The fresh map holds only Authorization, replacing the base class's empty header set.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + BsApplication.merchantstoken);
        return headers;
    }
}
