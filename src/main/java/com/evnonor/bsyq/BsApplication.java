package com.evnonor.bsyq;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.evnonor.bsyq.model.CityBean;
import com.evnonor.bsyq.tool.Constants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: shared state that the screens read as BsApplication.X, and the SDK set-up.
 */
public class BsApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static BsApplication instance;

    /** user token (prefs accessToken), sent by the user requests */
    public static String token = "";
    public static String AccessToken = "";
    /** mall / user-centre token (prefs CenterAccess) */
    public static String mToken = "";
    /** merchant token (prefs merchantsaccessToken), sent by the merchant requests */
    public static String merchantstoken = "";
    public static String merchantsAccessToken = "";
    /** city code of the lists */
    public static String code = "4509";
    /** the ad link of the splash screen, opened by Main when isstart */
    public static String jumpUrl = "";
    /** which screen waits for the WeChat auth reply (see wxapi.WXEntryActivity) */
    public static int tag = -1;
    public static int SmallVersion = 0;
    public static int data;
    public static int size;
    public static int Which;
    public static String boo = "";
    public static String photopath = "";
    public static Uri photoUri;
    public static boolean isLoginBack, isMerchant, isReview, iscamera, ishome, isloginmerchants,
            ismerchants, ispush, isstart;
    public static boolean iscard = true;
    public static IWXAPI wx_api;
    public static DisplayImageOptions options;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the tokens of the sessions kept from the last run
        SharedPreferences share = getSharedPreferences("User", MODE_PRIVATE);
        token = share.getString("accessToken", "");
        merchantstoken = share.getString("merchantsaccessToken", "");
        mToken = share.getString("CenterAccess", "");
        wx_api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wx_api.registerApp(WX_APP_ID);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
        loadCities();
    }

    /** Fills Constants.CITY_LIST from assets/city.json (provinces with their cities and codes). */
    private void loadCities() {
        try {
            InputStreamReader reader = new InputStreamReader(getAssets().open("city.json"), "UTF-8");
            List<CityBean> cities = new Gson().fromJson(reader, new TypeToken<List<CityBean>>() {
            }.getType());
            reader.close();
            Constants.CITY_LIST.clear();
            Constants.CITY_LIST.addAll(cities);
        } catch (Exception e) {
            Log.e("BsApplication", "city list", e);
        }
    }

    public static void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(instance);
    }

    public static void initX5() {
        QbSdk.initX5Environment(instance, null);
    }

    public static void initUM() {
        UMShareAPI.get(instance);
    }

    /** Appends a time-stamped line to the app's log file (files/bsyq_log.txt). */
    public static void writeTxtToFile(String text) {
        if (instance == null) return;
        try {
            FileWriter writer = new FileWriter(new File(instance.getFilesDir(), "bsyq_log.txt"), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e("BsApplication", "writeTxtToFile", e);
        }
    }
}
