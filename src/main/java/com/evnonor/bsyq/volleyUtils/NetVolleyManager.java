/*
 * Sends HTTP requests through one shared Volley queue and hands each outcome to a listener
 * registered under a caller-chosen key. A caller registers an INetVolleyNotify with setNotify,
 * then calls a request method with the same actId. When the response or error arrives, the
 * listener is looked up in the table at that moment and receives the actId, the args value and
 * either the parsed body or an error text. Each request method sets a single-attempt retry policy,
 * and each success path logs the elapsed time. Listeners stay registered until reMoveNotify
 * removes them.
 */
package com.evnonor.bsyq.volleyUtils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton reached through GetInstance. It holds the listener table and the request queue, which
 * every request method shares.
 */
public class NetVolleyManager {
    /**
     * Set lazily by GetInstance. Because it is public and static, other code can also read or
     * overwrite it directly.
     */
    public static NetVolleyManager _NetVolleyManager;
    /**
     * Maps an actId to its listener, one listener per key. Hashtable methods are synchronized, and
     * Hashtable throws NullPointerException on a null key or value.
     */
    private Hashtable<String, INetVolleyNotify> _Table = new Hashtable<String,INetVolleyNotify>();
    private Dialog mWaitDialog;
    /**
     * The queue and the application context it was built from; getQueue compares the context by
     * identity to decide whether to rebuild.
     */
    private RequestQueue mQueue;
    private Context mQueueContext;

    /**
     * Synchronized on the manager, so concurrent callers cannot each build a queue at the same
     * moment.
     */
    private synchronized RequestQueue getQueue(Context context) {
        // One queue shared by all calls of one application, built on its context; a new
        // application gets a new queue and the old one is stopped.
        Context app = context.getApplicationContext();
        // getApplicationContext normally returns the same object on each call, so after the first
        // build this test fails and the existing queue is reused.
        if (mQueue == null || mQueueContext != app) {
            // Volley's stop halts the old queue's dispatchers, so requests still waiting in it are
            // not processed.
            if (mQueue != null)
                mQueue.stop();
            mQueue = Volley.newRequestQueue(app);
            mQueueContext = app;
        }
        return mQueue;
    }


    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NetVolleyManager GetInstance()
    {
        if(_NetVolleyManager == null)
            _NetVolleyManager = new NetVolleyManager();
        return _NetVolleyManager;
    }



    /**
     * Only the first listener for a key is kept. For example, registering A then B under "login"
     * leaves A in place until reMoveNotify("login") runs. A null key or listener makes Hashtable
     * throw NullPointerException.
     */
    public void setNotify(String key, INetVolleyNotify notify){
            if (!_Table.containsKey(key))
            {
                _Table.put(key, notify);
            }

    }

    /**
     * Writes an empty line to standard output and does nothing else; several callbacks call it
     * before handling the result.
     */
    public void Show(){
        System.out.println();
    }
    /**
     * 移除返回接口
     * @param key
     */
    public void reMoveNotify(String key){
        if (!isEmpty(key))
        {
            if (_Table.containsKey(key))
            {
                _Table.remove(key);
            }
        }

    }
    /**
     * Returns true for null, or when the string form is empty or contains only spaces, tabs,
     * carriage returns and line feeds. For example, " \t\n" gives true, while " a " gives false as
     * soon as the loop reaches 'a'.
     */
    public static boolean isEmpty(Object obj) {
        // Concatenating with "" calls the object's toString, so any object whose text is empty
        // counts as empty.
        if (obj == null || "".equals(obj + "")) return true;

        String str = obj + "";
        // Only these four characters count as blank; any other character, including other Unicode
        // whitespace, counts as content.
        char scus[] = new char[]{' ', '\t', '\r', '\n'};
        for (int i = 0; i < str.length(); i++) {
            char tempchar = str.charAt(i);
            boolean isNull = false;
            for (int m = 0; m < scus.length; m++) {
                if (tempchar == scus[m]) {
                    isNull = true;
                    break;
                }
            }
            // The first character not found in the blank set ends the scan with false.
            if (!isNull) {
                return false;
            }
        }
        // Reached only when every character was blank.
        return true;
    }

    /**
     * Sends a GET request whose body comes back as a string, with a 5-second timeout. On success
     * the listener gets the string-response overload, with params passed as its extraMap. On error
     * the listener gets the response body, or the error's text when no HTTP response arrived.
     */
    public void getStr(final Context context,final String actId, final String args, String url,final HashMap params){
        // Captured before the queue is fetched, so the logged time includes any queue setup.
        final Long start=System.currentTimeMillis();
        // All calls share one RequestQueue.
        RequestQueue queue = getQueue(context);
        MyStringRequest stringRequest = new MyStringRequest( Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Elapsed milliseconds from just before the queue was fetched to delivery of
                        // the response. Example: start 1000 and arrival 1350 log "350".
                        long time=System.currentTimeMillis()-start;
                        Log.e("请求时间",""+time);
                        NetVolleyManager.this.Show();
                        // The listener is fetched when the response arrives, not when the request
                        // is sent. A listener removed in between gets no call, and one registered
                        // after sending does get it.
                        INetVolleyNotify notify = _Table.get(actId);

                        if (notify!=null)
                        {
                            notify.requestSucceed(actId, args,params, s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                INetVolleyNotify notify = _Table.get(actId);

                if (notify!=null)
                {
                    // A null networkResponse means no HTTP response came back, for example on a
                    // timeout or a lost connection. In that case the message is the error's string
                    // form.
                    if (volleyError.networkResponse==null){
                        notify.requestFailure(actId, args,volleyError+"");
                    }else {
                        byte[] htmlBodyBytes = volleyError.networkResponse.data;

                        // The body bytes are decoded with the platform default charset.
                        notify.requestFailure(actId, args, new String(htmlBodyBytes));
                    }


                }
                // In this method params is emptied only on the error path; a successful response
                // passes the map to the listener with its contents intact.
                if (params!=null){
                    params.clear();
                }
                if (params!=null){
                    params.clear();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                NetVolleyManager.this.Show();
                Map<String, String> map = new HashMap<>();

                return params;
            }
        };
        // The arguments are a 5000 ms timeout, 0 retries and a backoff multiplier that has no
        // effect when there are no retries. If nothing arrives within 5000 ms, the error listener
        // runs once with a null networkResponse, so the listener gets the error's text.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * get方法获取数据
     */
    public  void getobjactHome(final Context context, final String actId, final String args, String url, final Map<String,String> params) {

        // Sends a GET through JsonObjectRequestJ and delivers a JSONObject. params is never sent;
        // it is only emptied after either callback. start need not be declared final because it is
        // effectively final, which lets the anonymous listener read it.
        Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        // A null second argument means no JSON request body is supplied.
        JsonObjectRequestJ ajsonObjectRequest = new JsonObjectRequestJ(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                // The map is cleared after the listener returns, so the caller's map is empty once
                // either callback has run.
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null){
                    // Same split as in getStr: the error text is used when no HTTP response
                    // exists, and the decoded body is used otherwise.
                    if (volleyError.networkResponse==null){
                        notify.requestFailure(actId, args,volleyError+"");
                    }else {
                        byte[] htmlBodyBytes = volleyError.networkResponse.data;
                        notify.requestFailure(actId, args, new String(htmlBodyBytes));
                    }

                }
                if (params!=null){
                    params.clear();
                }
            }
        });
        // 5-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }


    /**
     * get方法获取数据
     */
    public void get(final Context context, final String actId, final String args, String url, final Map<String,String> params) {

        // Sends a GET that expects a JSON array and reports success through the JSONArray
        // overload, with a 25-second timeout. params is not sent, only cleared after either
        // outcome.
        Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        // Volley's JsonArrayRequest parses the body as an array; a body that cannot be parsed that
        // way is reported through the error listener.
        JsonArrayRequest ajsonObjectRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Elapsed milliseconds from just before the queue was fetched until the array
                // arrived, logged under the same tag as the other methods.
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonArray);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                // When no HTTP response exists, networkResponse is null and reading .data throws
                // NullPointerException. The catch then reports an empty message. For example, a
                // timeout reaches the listener as "".
                try {
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }

            }

        });
        // 25000 ms timeout, no retries.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }


    /**
     * get方法获取数据
     */
    public  void getobjactToken(final Context context, final String actId, final String args, String url) {

        // Sends a GET through JsonObjectRequest1 with no body and no parameter map, so nothing is
        // cleared afterwards. Errors are reported through the same try/catch pattern as get.
        Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        JsonObjectRequest1 ajsonObjectRequest = new JsonObjectRequest1(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                // The listener is looked up by actId when the response arrives, as in the other
                // methods.
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                // A missing HTTP response throws here and the catch reports an empty message.
                try {
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }

            }
        });
        // Logs the request's toString under the tag "jreq" before the request is queued.
        Log.e("jreq",ajsonObjectRequest.toString());
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }

    /**
     * get方法获取数据
     */
    public  void getobjactHomeToken(final Context context, final String actId, final String args, String url) {

        // Same flow as getobjactToken, but the request is built with JsonObjectRequestMall.
        Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        JsonObjectRequestMall ajsonObjectRequest = new JsonObjectRequestMall(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                // A missing networkResponse throws here and is reported as an empty message in the
                // catch.
                try {
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }

            }
        });
        // Logs the request description under "jreq" before queuing it.
        Log.e("jreq",ajsonObjectRequest.toString());
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }

    /**
     * get方法获取数据
     */
    public  void getobjactmToken(final Context context, final String actId, final String args, String url) {

        // Same flow as getobjactToken, but the request is built with mJsonObjectRequest, and the
        // request description is not logged.
        Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        mJsonObjectRequest ajsonObjectRequest = new mJsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                // As in the other try-based handlers, a null networkResponse leads to an empty
                // failure message.
                try {
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }

            }
        });
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }


    /**
     * Formats the current moment with the default locale and time zone as year, month, day and
     * 24-hour time, using the Chinese date markers in the pattern.
     */
    private String GetTime()
    {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm:ss");
        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Sends a GET through Volley's own JsonObjectRequest. params is not sent; it is emptied after
     * either outcome. Volley picks GET for this constructor because the request body is null.
     */
    public void getobjact(final Context context, final String actId, final String args, String url, final Map<String,String> params){

        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        // With this Volley constructor, a null JSON body selects GET and a non-null body would
        // select POST.
        JsonObjectRequest ajsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                INetVolleyNotify notify = _Table.get(actId);
                // The try also covers the listener's own requestFailure. If that call throws, the
                // catch calls the listener a second time with an empty message.
                try{
                    if (notify!=null){
                        if (volleyError.networkResponse==null){
                            notify.requestFailure(actId, args,volleyError+"");
                        }else {
                            byte[] htmlBodyBytes = volleyError.networkResponse.data;
                            notify.requestFailure(actId, args, new String(htmlBodyBytes));
                        }

                    }

                }catch (Exception e){
                    INetVolleyNotify not = _Table.get(actId);
                    if (not!=null){
                        not.requestFailure(actId,args,"");
                    }
                }
                // Runs whichever branch reported the failure, so the caller's map is always empty
                // after an error.
                if (params!=null){
                    params.clear();
                }

            }
        });
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }


    /**
     * POSTs params as a JSON body through JsonObjectRequest1 and reports a JSONObject result.
     * params is emptied after either outcome, and errors follow the try/catch pattern.
     */
    public void postObjectToken(final Context context, final String actId, final String args, String url, final Map<String,String> params, Map<String,String> par){

        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);

        // Each map entry becomes a string property of the body. For example, {"id":"7"} is sent as
        // the JSON object {"id":"7"}.
        JSONObject paramJson= new JSONObject(params);
        JsonObjectRequest1 ajsonObjectRequest = new JsonObjectRequest1(Request.Method.POST,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                // Cleared only after the listener has run, so the request body was already built
                // from the filled map.
                if (params!=null){
                    params.clear();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A null networkResponse throws here, and the listener then receives an empty
                    // message.
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }


    /**
     * Same as postObjectToken, but the request is built with mJsonObjectRequest.
     */
    public void postObjectmToken(final Context context, final String actId, final String args, String url, final Map<String,String> params, Map<String,String> par){

        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);

        // The JSON body is built from params before the request is queued.
        JSONObject paramJson= new JSONObject(params);
        mJsonObjectRequest ajsonObjectRequest = new mJsonObjectRequest(Request.Method.POST,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // As above, a missing HTTP response makes the listener receive "".
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }
    /**
     * post方法
     * @param context
     * @param actId
     * @param args
     * @param extraMap
     * @param url
     * @param params
     */
    public void post(final Context context, final String actId, final String args, final HashMap<?, ?> extraMap, String url, final Map<String,String> params) {
        // POSTs a request that returns a string, sending params through getParams. On success the
        // listener gets the string overload with extraMap attached. Both maps are cleared only on
        // the error path.
        final Long start=System.currentTimeMillis();
        RequestQueue queue = getQueue(context);
        MyStringRequest stringRequest = new MyStringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        long time=System.currentTimeMillis()-start;
                        Log.e("请求时间",""+time);
                        NetVolleyManager.this.Show();

                        INetVolleyNotify notify = _Table.get(actId);

                        if (notify!=null){
                            // extraMap reaches the listener unchanged; this success path clears
                            // neither extraMap nor params.
                            notify.requestSucceed(actId,args,extraMap,s);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A null networkResponse throws here and is reported as an empty message.
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                // After an error, both the extra map and the parameter map are emptied, in that
                // order.
                if (extraMap!=null){
                    extraMap.clear();
                }
                if (params!=null){
                    params.clear();
                }



            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's params map to Volley as the request parameters.
                NetVolleyManager.this.Show();

                Map<String, String> map = new HashMap<>();
                return params;
            }
        };

        // 25-second timeout with a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(stringRequest);
    }


    /**
     *  post方法获取数据
     */
    public void postObject(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // POSTs params as a JSON body through Volley's JsonObjectRequest and reports a JSONObject.
        // On error, the text is chosen by whether an HTTP response exists. params is cleared after
        // either outcome.
        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);
        // The explicit POST method overrides the GET/POST choice Volley would otherwise make from
        // the body.
        JsonObjectRequest ajsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                // The try also covers the listener's own requestFailure call. If anything here
                // throws, the listener is called again from the catch with a fixed message instead
                // of an empty one.
                try{
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        if (volleyError.networkResponse==null){
                            notify.requestFailure(actId, args,volleyError+"");
                        }else {
                            byte[] htmlBodyBytes = volleyError.networkResponse.data;
                            notify.requestFailure(actId, args, new String(htmlBodyBytes));
                        }

                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        // Unlike the other handlers, this catch sends a fixed non-empty text.
                        notify.requestFailure(actId,args,"错误");
                    }
                }

                if (params!=null){
                    params.clear();
                }



            }
        });
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }


    /**
     * put方法获取数据
     */
    public void PutObject(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // Sends a PUT with params as the JSON body through Volley's JsonObjectRequest. params is
        // emptied after either callback.
        final Long start=System.currentTimeMillis();
        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);
        // The method is set explicitly to PUT, so the body is sent with that method.
        JsonObjectRequest ajsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A missing HTTP response throws here and is reported as "".
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }

    /**
     *  put方法获取数据
     */
    public void PutObjectToken(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // Same PUT flow as PutObject, but the request is built with JsonObjectRequest1.
        final Long start=System.currentTimeMillis();
        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);
        // The body comes from params, converted just above.
        JsonObjectRequest1 ajsonObjectRequest = new JsonObjectRequest1(Request.Method.PUT,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A null networkResponse sends the listener an empty message through the
                    // catch.
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }

    /**
     *  put方法获取数据
     */
    public void PutObjectmToken(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // Same PUT flow as PutObject, but the request is built with mJsonObjectRequest.
        final Long start=System.currentTimeMillis();
        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);
        mJsonObjectRequest ajsonObjectRequest = new mJsonObjectRequest(Request.Method.PUT,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // As with the other PUT variants, a missing HTTP response ends up as "".
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }

    /**
     * delete方法获取数据
     */
    public void DeteleObject(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // Sends a DELETE carrying params as a JSON body through JsonObjectRequest1, and reports a
        // JSONObject. params is cleared after either callback.
        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);

        // The method is DELETE, and the converted params are passed as its body.
        JsonObjectRequest1 ajsonObjectRequest = new JsonObjectRequest1(Request.Method.DELETE,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A null networkResponse throws here, and the listener receives "" from the
                    // catch.
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        // 25-second timeout with a single attempt.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }

    /**
     * delete方法获取数据
     */
    public void DeteleObjectm(final Context context, final String actId, final String args, String url, final Map<String,String> params){
        // Same DELETE flow as DeteleObject, but the request is built with mJsonObjectRequest.
        final Long start=System.currentTimeMillis();
        RequestQueue queue = getQueue(context);

        JSONObject paramJson= new JSONObject(params);
        mJsonObjectRequest ajsonObjectRequest = new mJsonObjectRequest(Request.Method.DELETE,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetVolleyManager.this.Show();

                try {
                    // A missing HTTP response yields an empty failure message here as well.
                    byte[] htmlBodyBytes = volleyError.networkResponse.data;
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,new String(htmlBodyBytes));
                    }
                }catch (Exception e){
                    INetVolleyNotify notify = _Table.get(actId);
                    if (notify!=null){
                        notify.requestFailure(actId,args,"");
                    }
                }
                if (params!=null){
                    params.clear();
                }


            }
        });
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 0, 1.0f));
        queue.add(ajsonObjectRequest);

    }

    /*
       post 方法获取数据
        */
    public void postWithObjectMap(final Context context, final String actId, final String args, String url, final Map<String,Object> params){
        // POSTs a JSON body built from a map whose values are not limited to strings, through
        // JsonObjectRequestMall. It uses a 15-second timeout and clears the map after either
        // outcome.
        final Long start=System.currentTimeMillis();

        RequestQueue queue = getQueue(context);
        // Values are typed as Object, so the map can hold non-string values such as numbers or
        // booleans, and JSONObject converts them into the body.
        JSONObject paramJson= new JSONObject(params);


        JsonObjectRequestMall ajsonObjectRequest = new JsonObjectRequestMall(Request.Method.POST,url,paramJson, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                long time=System.currentTimeMillis()-start;
                Log.e("请求时间",""+time);
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null)
                {
                    notify.requestSucceed(actId,args,jsonObject);
                }
                if (params!=null){
                    params.clear();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No try here. A null networkResponse is tested directly, so the listener gets the
                // error's text rather than an empty string.
                INetVolleyNotify notify = _Table.get(actId);
                if (notify!=null){
                    if (volleyError.networkResponse==null){
                        notify.requestFailure(actId, args,volleyError+"");
                    }else {
                        byte[] htmlBodyBytes = volleyError.networkResponse.data;
                        notify.requestFailure(actId, args, new String(htmlBodyBytes));
                    }

                }

                // The map is emptied after the failure has been reported.
                if (params!=null){
                    params.clear();
                }


            }
        });
        // 15000 ms timeout with no retries: one attempt, after which a missing response reaches
        // the error listener.
        ajsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        queue.add(ajsonObjectRequest);
    }


    /**
     * Callbacks for a registered actId. Which success overload fires depends on the request
     * method: getStr and post use the string overload, get uses the array overload, and every
     * other method uses the object overload.
     */
    public interface INetVolleyNotify
    {
        /**
         * extraMap is the params map in getStr and the extraMap argument in post; response is the
         * raw response body text.
         */
        void requestSucceed(String actId, Object args,HashMap extraMap,String response);
        /**
         * Receives the parsed object from every JSON-object request method, whatever HTTP method
         * it used.
         */
        void requestSucceed(String actId, Object args, JSONObject response);
        /**
         * Called only by get, with the parsed JSON array.
         */
        void requestSucceed(String actId, Object args, JSONArray response);
        /**
         * err is the response body decoded as text, the error's string form, an empty string, or
         * postObject's fixed text, depending on the method and on whether an HTTP response
         * arrived.
         */
        void requestFailure(String actId, Object args,String err);
    }
}
