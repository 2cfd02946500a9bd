/*
 * Fetches a response body as text, picking the charset from the response headers instead of the
 * base StringRequest default.
 */
package com.evnonor.bsyq.volleyUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;

/** A plain-text request whose body is read as UTF-8 unless the server names another charset. */
public class MyStringRequest extends StringRequest {

    public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // parseCharset reads the charset parameter of Content-Type, for example "text/plain;
        // charset=GBK" gives GBK, and falls back to UTF-8 when none is named.
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        String parsed = new String(response.data, Charset.forName(charset));
        // The cache entry is built from the response headers, so Volley's cache follows what the
        // server sent.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
