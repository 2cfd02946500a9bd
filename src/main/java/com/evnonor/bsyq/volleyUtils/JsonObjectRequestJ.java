package com.evnonor.bsyq.volleyUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/** A JSON GET for the public mall lists: sends no token. */
public class JsonObjectRequestJ extends JsonObjectRequest {

    public JsonObjectRequestJ(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }
}
