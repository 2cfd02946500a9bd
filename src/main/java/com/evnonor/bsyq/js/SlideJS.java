/*
 * Lets page script in a WebView pass a share payload string to native code through
 * WebCallShareMethod, which forwards it to a Handler.
 */
package com.evnonor.bsyq.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class SlideJS {
    private Activity app;
    private Handler mHandler;

    public SlideJS(Activity app, Handler handler) {
        this.app = app;
        this.mHandler = handler;
    }

    /**
     * 分享到第三方
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void WebCallShareMethod(String data) {
        Log.e("WebCallShareMethod",data);
        Message message = new Message();
        message.obj = data;
        message.arg1 = 0;
        // Bridge calls arrive off the UI thread, so the payload is handed to the Handler, which
        // delivers obj with arg1 0 on its own looper.
        mHandler.sendMessage(message);
    }
}
