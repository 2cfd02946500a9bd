/*
 * Runs the launch splash screen, which gates start-up on a stored privacy-consent flag. Until
 * consent is stored, it shows a dialog that loads the privacy page. Once consent is given, it
 * initialises the push, web and analytics SDKs, starts a once-a-second countdown, and requests an
 * opening-screen advert. An image advert replaces the splash image and schedules a five-second
 * jump to Main. The countdown, the skip label and a tap on the advert each lead to Main as well,
 * and each path cancels the timer and the delayed runnable so that only one jump takes effect.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnonor.bsyq.tool.SharedPreferencesUtils;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.PrivacyDialog;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity implements NetVolleyManager.INetVolleyNotify,View.OnClickListener {
    private ImageView ivicon;
    private TextView tv;
    private int screenWidth;
    /**
     * _CurrentID keys this activity's NetVolleyManager listener, and _GetOpen tags the advert
     * request; requestSucceed ignores any reply that lacks both.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetOpen = UUID.randomUUID().toString();
    private Bitmap currentBitmap;
    private DialogUtils mWaitDialog;
    private Handler handler;
    private Runnable runnable;
    /**
     * Countdown value shown on the skip label. The timer task decrements it, and navigation
     * happens when it reaches -1.
     */
    private int recLen = 5;
    Timer timer = new Timer();
    /**
     * Stays "" until an image advert reply arrives. After that it holds the advert's link, or the
     * text "null" when the JSON value is null. onClick relies on these three states.
     */
    private String jumpUrl="";
    private String keyAgreePrivacy = "keyAgreePrivacy";
    private PrivacyDialog privacyDialog;
    /**
     * Guards against running SDK initialisation and scheduling the timer task twice, since
     * onResume fires again whenever the activity returns to the front.
     */
    private boolean initStarted = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            // statusbar
            getWindow().getDecorView().setFitsSystemWindows(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ivicon=(ImageView)findViewById(R.id.ivicon);
        tv=(TextView)findViewById(R.id.tv);
        tv.setOnClickListener(this);
        ivicon.setOnClickListener(this);
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        //初始化启动图片
        Glide.with(this).load(R.mipmap.ivstart).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int bw = resource.getWidth();
                int bh = resource.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivicon.getLayoutParams();
                params.width=screenWidth;
                params.height=bh*screenWidth/bw;
                ivicon.setLayoutParams(params);
                ivicon.setImageBitmap(resource);//将图片放入imageView
                currentBitmap=resource;
            }
        });
        initPrivacyDialog();
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean firstFlag = (Boolean) SharedPreferencesUtils.getParam(StartActivity.this, keyAgreePrivacy, new Boolean(false));
        if (firstFlag) {
            if (initStarted) return;
            initStarted = true;
            BsApplication.initJPush();
            BsApplication.initX5();
            BsApplication.initUM();
            // A TimerTask can be scheduled only once, and a second schedule throws
            // IllegalStateException, so this line must stay behind the initStarted check.
            timer.schedule(task, 1000, 1000);//等待时间一秒，间隔时间一秒
            GetOpen();
        } else { //尚未同意隐私政策时显示PrivacyDialog
            privacyDialog.show();
            // The dialog's WebView is looked up after show(), and the privacy page is loaded into
            // it on each resume while consent is still missing.
            WebView webView = (WebView) privacyDialog.getRootView().findViewById(R.id.wb_privacy);
            webView.loadUrl("https://www.shop.example/article/privacy.html");
        }
    }
    /**
     * Builds the consent dialog. "Disagree" closes the splash without storing anything, so the
     * dialog returns on the next launch; "Agree" stores the flag and runs start-up directly.
     */
    private void initPrivacyDialog() {
        View contentView = View.inflate(StartActivity.this, R.layout.dialog_privacy, null);
        TextView title = (TextView) contentView.findViewById(R.id.txt_title);
        title.setText("隐私政策");
        Button btn_neg = (Button) contentView.findViewById(R.id.btn_neg);
        btn_neg.setText("不同意");
        Button btn_pos = (Button) contentView.findViewById(R.id.btn_pos);
        btn_pos.setText("同意");
        btn_neg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 不同意则关闭启动页
                finish();
            }
        });
        btn_pos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferencesUtils.setParam(StartActivity.this, keyAgreePrivacy, new Boolean(true));
                privacyDialog.dismiss();
                // Set here as well so that the onResume following the dialog's dismissal does not
                // start the SDKs or schedule the task a second time.
                initStarted = true;
                BsApplication.initJPush();
                BsApplication.initX5();
                BsApplication.initUM();
                timer.schedule(task, 1000, 1000);//等待时间一秒，间隔时间一秒
                GetOpen();
            }
        });

        privacyDialog = new PrivacyDialog(this);
        privacyDialog.setView(contentView);
        privacyDialog.builder();
    }
    //五秒定时器跳转
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    recLen--;
                    tv.setText("跳过 " + recLen);
                    if (recLen == -1) {
                        // Before leaving, it unregisters the network listener and drops the
                        // pending advert jump so that a late reply or the delayed runnable cannot
                        // start Main a second time.
                        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
                        if(runnable!=null){
                            handler.removeCallbacks(runnable);
                        }
                        Glide.clear(ivicon);
                        timer.cancel();
                        tv.setVisibility(View.GONE);
                        Intent intent = new Intent(getApplication(), Main.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    };
    private void GetOpen() {
        // mWaitDialog is created only here, so the callbacks and clicks that close it rely on
        // GetOpen having run.
        mWaitDialog = new DialogUtils(this);
        this.mWaitDialog.Show();
        Map<String, String> Params = new HashMap();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _GetOpen, "https://www.shop.example/api/services/app/OpenScreenAdvertsing/GetOpenScreenAd", Params);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if(runnable!=null){
            handler.removeCallbacks(runnable);
        }
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            ivicon.setImageBitmap(null);
            currentBitmap = null;
        }
        System.gc();
        Glide.with(getApplicationContext()).pauseRequests();
    }
    @Override
    public void requestSucceed(String url, Object loader, JSONObject result) {
        mWaitDialog.closeDialog();
        if(url.equals(_CurrentID)&&loader.equals(_GetOpen)) {
            Log.e("_GetOpen", result.toString());
            try {
                String success = result.getString("success");
                if(success.equals("true")) {
                    if(result.getString("result")!=null&&!result.getString("result").equals("null")) {
                        JSONObject jsonObject = result.getJSONObject("result");
                        // Only resourceType "1" is handled: its resourceUrl is loaded as the new
                        // splash image and sized with the same width-and-aspect rule as the launch
                        // image. Any other type also leaves the countdown in charge.
                        if (jsonObject.getString("resourceType").equals("1")) {
                            jumpUrl=jsonObject.getString("jumpUrl");
                            //加载广告图片
                            Glide.with(this).load(jsonObject.getString("resourceUrl")).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    int bw = resource.getWidth();
                                    int bh = resource.getHeight();
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivicon.getLayoutParams();
                                    params.width=screenWidth;
                                    params.height=bh*screenWidth/bw;
                                    ivicon.setLayoutParams(params);
                                    ivicon.setImageBitmap(resource);//将图片放入imageView
                                    currentBitmap=resource;
                                }
                            });
                            // With no link, the delayed runnable opens Main plainly. With a link,
                            // it stores the link in BsApplication.jumpUrl and also passes it as
                            // the "jumpUrl" extra. Both paths clear isstart and ismerchants.
                            if(jumpUrl.equals("null")){
                                BsApplication.isstart = false;
                                BsApplication.ismerchants =false;
                                // The five-second delay starts from the reply, so whichever fires
                                // first, this runnable or the countdown's -1 tick, opens Main. The
                                // runnable cancels the timer so the countdown cannot open it
                                // again.
                                handler.postDelayed(runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        startActivity(new Intent(getApplication(), Main.class));
                                        finish();
                                    }
                                }, 5000);//五秒定时跳转
                            }else{
                                BsApplication.isstart = false;
                                BsApplication.ismerchants =false;
                                BsApplication.jumpUrl=jumpUrl;
                                handler.postDelayed(runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        Intent intent = new Intent(getApplication(), Main.class);
                                        intent.putExtra("jumpUrl", jumpUrl);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 5000);//五秒定时跳转
                            }
                        }
                    }
                } else {
                    // On failure, the error details are shown, and the countdown still leads to
                    // Main.
                    Toast.makeText(this, result.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed reply skips the advert and goes straight to Main, clearing the
                // image, the timer and any pending jump.
                startActivity(new Intent(getApplication(), Main.class));
                finish();
                Glide.clear(ivicon);
                timer.cancel();
                if(runnable!=null){
                    handler.removeCallbacks(runnable);
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestSucceed(String url, Object loader, HashMap result, String message) {
    }

    @Override
    public void requestFailure(String url, Object loader, String error) {
        mWaitDialog.closeDialog();
    }

    @Override
    public void requestSucceed(String url, Object loader, JSONArray result) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivicon:
                // A tap before the advert reply arrives does nothing, because jumpUrl is still "".
                if (jumpUrl.equals(""))return;
                if(jumpUrl.equals("null")){
                    Glide.clear(ivicon);
                    // A tap on the advert sets isstart to true, while the automatic and skip paths
                    // set it to false. A linked advert passes its link only as the "jumpUrl"
                    // extra.
                    BsApplication.isstart =true;
                    BsApplication.ismerchants =false;
                    mWaitDialog.closeDialog();
                    startActivity(new Intent(getApplication(),Main.class));
                    finish();
                    if(runnable!=null){
                        handler.removeCallbacks(runnable);
                    }
                    timer.cancel();
                }else{
                    BsApplication.isstart =true;
                    BsApplication.ismerchants =false;
                    Intent intent = new Intent(getApplication(), Main.class);
                    intent.putExtra("jumpUrl", jumpUrl);
                    mWaitDialog.closeDialog();
                    startActivity(intent);
                    finish();
                    if (runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    timer.cancel();
                }
                break;
            case R.id.tv:
                // The skip label opens Main without an extra. When an advert reply has arrived, it
                // carries the link, or the text "null", through BsApplication.jumpUrl instead.
                if (!jumpUrl.equals("")) {
                    BsApplication.isstart = false;
                    BsApplication.ismerchants = false;
                    BsApplication.jumpUrl = jumpUrl;
                }
                Glide.clear(ivicon);
                mWaitDialog.closeDialog();
                startActivity(new Intent(getApplication(), Main.class));
                finish();
                if(runnable!=null){
                    handler.removeCallbacks(runnable);
                }
                timer.cancel();
                break;
            default:
                break;
        }
    }

    public native String stringFromJNI();
}
