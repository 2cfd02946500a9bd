/*
 * Hosts the app's web pages in an X5 WebView and does the native work they ask for: session
 * cookies, photo capture and cropping, contact picking, WeChat payment and WeChat sharing. Page
 * scripts call the "control" JavaScript bridge, which hands messages to mHandler; its cases parse
 * JSON and start share, dialog or navigation flows. QR-code shares go out through NetVolleyManager
 * and come back in requestSucceed, routed by each request's UUID tag, then capture a layout, save
 * and compress it, and send it to WeChat. Activity results return images or contacts to the page
 * through javascript: URLs, while the shared bitmap, the share fields and OutPutUrl carry state
 * between steps.
 */
package com.evnonor.bsyq;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.evnonor.bsyq.js.ContactJS;
import com.evnonor.bsyq.listener.CancelEncode;
import com.evnonor.bsyq.listener.umShareListener;
import com.evnonor.bsyq.model.NewShareProductHome;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.CustomImageSpan;
import com.evnonor.bsyq.tool.SharePop;
import com.evnonor.bsyq.tool.TopDomainUtil;
import com.evnonor.bsyq.view.ActionSheetDialog;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.NewShareDialog;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.JSMessageEvent;

/**
 * Implements INetVolleyNotify so NetVolleyManager can report request outcomes to requestSucceed
 * and requestFailure. Every request in this class registers under the same _CurrentID key, so the
 * Tag UUID passed with each request is what tells the reply branches apart.
 */
public class MainActivity extends AppCompatActivity implements NetVolleyManager.INetVolleyNotify {
    private static final String TAG= MainActivity.class.getSimpleName();
    private CancelEncode service = null;
    private int isalipay = 0;
    private long start;
    private DialogUtils mWaitDialog;
    private NewShareDialog newShareDialog;
    /**
     * Destination of the latest crop, set by startCrop or OutPut. The results for request codes
     * 101 and 3 read the cropped image back from it, so one of those two methods must have run
     * before such a result arrives; a null value shows a toast and stops.
     */
    private Uri OutPutUrl;
    PosterShareDialog posterShareDialog;
    private RelativeLayout rlayitem;
    /**
     * Serial number from the last ShareLine message; it is appended to that flow's QR request as
     * SerialNumber.
     */
    private String serialNumber;
    private ImageView ivleft;
    private long exitTime;
    /**
     * Screen size in pixels, read in onCreate and again at the start of each line-share method.
     * Poster backgrounds are scaled to exactly this width, with the height following the image's
     * aspect ratio.
     */
    private int width;
    /**
     * Decides what the _GetCodeWc reply does with the ShareUrl id: 2 (set in case 18) fetches a QR
     * poster for the timeline through Getbg, any other value (1 from case 17) sends a mini program
     * card to a chat.
     */
    private int sharetype = 0;
    /**
     * User preferences handle. SetCookie and several handler cases assign it; ShareLine,
     * ShareToLine, ShareWcLine and sharedetail read it without assigning it first, so they depend
     * on SetCookie having run at least once.
     */
    private SharedPreferences share;

    private int height;
    private PopupWindow mpopupWindow;
    private RelativeLayout rlayitile;
    private FrameLayout fl_video;
    private RelativeLayout rlayweb;
    private RelativeLayout rlaycontent;
    private ImageView ivproduct;

    public void SetBackService(CancelEncode service)
    {
        this.service = service;
    }

    private TextView tvproduct;
    private TextView tvnumber;
    private TextView tvprovide;
    private ImageView ivcode;
    private ImageView ivcodeimg;

    private TextView tvphone;
    private TextView tvvice;
    private TextView tvaddress;
    private TextView ivsave;
    private ImageView ivbgimg;
    private ImageView ivshare;

    private RelativeLayout rlaycontentcode;
    /**
     * Share fields filled by the latest share message (handler cases 15 to 18 and shareCard). The
     * Glide, share-board and request callbacks read them later, so a newer message overwrites what
     * a still-running earlier flow will use.
     */
    private String shareTitle;
    private String shareImgUrl;
    private String backgroundImgUrl;
    private String shareUrl;

    private boolean loadError = false;
    private Boolean isfirst = true;
    /**
     * Counts page load errors; the timeout dialog is shown only while the count is still 0, and
     * nothing in the class resets it, so the dialog appears at most once per activity instance.
     */
    private int couunt = 0;
    private int tag = -1;
    boolean isgoback = false;

    // 处理网页通过 JS 接口发来的消息
    private Handler mHandler = new Handler() {
        // Runs on the main thread, since the handler is created during construction of the
        // activity, so every case may touch views. msg.what chooses the action; msg.obj, where
        // read, carries the JSON or plain string sent by the page through ContactJS.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases 0 and 1 let the page hide or show the shared wait dialog.
                case 0:
                    mWaitDialog.closeDialog();
                    break;
                case 1:
                    mWaitDialog.Show();
                    break;
                // Opens CutImageActivity; its result returns to onActivityResult as request 100,
                // which reads the image, creates OutPutUrl and forwards it to the system crop
                // screen.
                case 2: {
                    Intent intent = new Intent(MainActivity.this, CutImageActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                }
                // Asks the Main activity tracked by AppManager to go back; GetActivity has to
                // return a Main instance here, otherwise the cast throws.
                case 3:
                    ((Main) AppManager.getAppManager().GetActivity(Main.class)).Back();
                    break;
                case 4:
                    weall.goBack();
                    break;
                // Cases 5 and 6 behave the same: show the title bar, whose ivleft button hides it
                // again and goes back one page, then open the hosted customer-service chat page in
                // this WebView.
                case 5:
                    rlayitile.setVisibility(View.VISIBLE);
                    weall.loadUrl("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=android_1");
                    break;
                case 6:
                    rlayitile.setVisibility(View.VISIBLE);
                    weall.loadUrl("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=android_1");
                    break;
                // Page-initiated back: WebView history first, then the parent Main activity when
                // this activity is embedded in it, otherwise this activity finishes.
                case 7:
                    if (weall.canGoBack()) {
                        weall.goBack();
                    } else if (getParent() != null && getParent().getComponentName().getClassName().equals("com.evnonor.bsyq.Main")) {
                        ((Main) AppManager.getAppManager().GetActivity(Main.class)).Back();
                    } else {
                        finish();
                    }
                    break;
                // Cases 9, 10 and 20 fill the rlaycontent poster from the message and request a QR
                // code; the poster is only captured and shared later, when requestSucceed receives
                // the code.
                case 9: {
                    String message = msg.obj.toString();
                    Log.e("调用分享传值过来的数据", message);
                    ShareLine(message);
                    break;
                }
                case 10: {
                    String message = msg.obj.toString();
                    Log.e("调用分享传值过来的数据", message);
                    ShareToLine(message);
                    break;
                }
                // Confirms a saved image to the user; the text names the AppImages folder on
                // external storage.
                case 11:
                    Toast.makeText(getApplication(), "已经保存至手机根目录下的AppImages文件夹中", Toast.LENGTH_LONG).show();
                    break;
                // Each getString throws JSONException when its key is missing, so the discarded
                // activityName read still acts as a required-field check: a message without it
                // aborts before any download or share starts.
                case 12:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String activityId = jsonObject.getString("activityId");
                        jsonObject.getString("activityName");
                        String link = jsonObject.getString("url");
                        String activityImage = jsonObject.getString("activityImage");
                        String desc = jsonObject.getString("shareDesc");
                        String title = jsonObject.getString("shareTitle");
                        String number = jsonObject.getString("serialNumber");
                        shareActivityToWX(MainActivity.this, SHARE_MEDIA.WEIXIN, link, activityImage, title, desc, "", activityId, number);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // As in case 12, the reads whose results are dropped only require those keys to
                // exist. The card title is detailShareTitle, not shareTitle, and the image is
                // logoPictureUrl.
                case 13:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String link = jsonObject.getString("url");
                        jsonObject.getString("shopNames");
                        jsonObject.getString("activityName");
                        String logoPictureUrl = jsonObject.getString("logoPictureUrl");
                        jsonObject.getString("productName");
                        jsonObject.getString("shareTitle");
                        String desc = jsonObject.getString("shareDesc");
                        String id = jsonObject.getString("id");
                        String detailShareTitle = jsonObject.getString("detailShareTitle");
                        sharedetail(MainActivity.this, SHARE_MEDIA.WEIXIN, link, logoPictureUrl, detailShareTitle, desc, "", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Opens the share board for WeChat chat and timeline; the send itself happens in
                // shareBoardlistener once the user taps a platform.
                case 14:
                    shareCard(msg.obj.toString());
                    break;
                // Stores the share fields and asks the server for a ShareUrl id; the _GetWEIXIN
                // reply uses that id as the mini program page id and shareImgUrl as the thumbnail.
                case 15:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        shareTitle = jsonObject.getString("shareTitle");
                        shareImgUrl = jsonObject.getString("shareImgUrl");
                        backgroundImgUrl = jsonObject.getString("backgroundImgUrl");
                        shareUrl = jsonObject.getString("shareUrl");
                        GetCodeWEIXIN("0", shareUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Timeline poster share: the background is loaded first so ivbgimg has its final
                // size before the chain runs (ShareUrl/Create, then the QR code, then a capture of
                // rlaycontentcode).
                case 16:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        shareTitle = jsonObject.getString("shareTitle");
                        shareImgUrl = jsonObject.getString("shareImgUrl");
                        backgroundImgUrl = jsonObject.getString("backgroundImgUrl");
                        shareUrl = jsonObject.getString("shareUrl");
                        mWaitDialog.Show();
                        Glide.with(MainActivity.this)
                                .load(backgroundImgUrl).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        int w = resource.getWidth();
                                        int h = resource.getHeight();
                                        Log.e("w+h", w + " " + h);
                                        Log.e("width+height", MainActivity.this.width + " " + MainActivity.this.height);
                                        ViewGroup.LayoutParams para = ivbgimg.getLayoutParams();
                                        para.width = MainActivity.this.width;
                                        // Keeps the image aspect ratio at screen width with
                                        // integer maths: a 750 x 1334 image on a 1080-wide screen
                                        // gets 1080 x 1334 / 750 = 1920 (1920.96 truncated). A
                                        // zero-width image would divide by zero here.
                                        para.height = (MainActivity.this.width * h) / w;
                                        ivbgimg.setLayoutParams(para);
                                        ivbgimg.setImageBitmap(resource);
                                        // This is the two-argument GetCodeTobg, which posts to
                                        // ShareUrl/Create under _GetID; the three-argument
                                        // overload is called afterwards from requestSucceed with
                                        // the returned id.
                                        GetCodeTobg("0", shareUrl);
                                        bitmap = resource;
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Tags the link with the user's salesmanId, joining with & when the URL already
                // has a query and with ? otherwise: page?a=1 becomes page?a=1&salesmanId=42, and
                // page becomes page?salesmanId=42.
                case 17:
                    try {
                        share = getSharedPreferences("User", MODE_PRIVATE);
                        String userId = share.getString("userId", "");
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        shareTitle = jsonObject.getString("shareTitle");
                        shareImgUrl = jsonObject.getString("shareImgUrl");
                        backgroundImgUrl = jsonObject.getString("backgroundImgUrl");
                        shareUrl = jsonObject.getString("shareUrl");
                        String link = shareUrl.contains("?")
                                ? shareUrl + "&salesmanId=" + userId
                                : shareUrl + "?salesmanId=" + userId;
                        // sharetype 1 makes the _GetCodeWc reply send a mini program card to a
                        // chat rather than build a poster; it has to be set before GetCodeWc
                        // because the reply branches on it.
                        sharetype = 1;
                        GetCodeWc("0", link);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same background loading as case 16, but the id comes from GetCodeWc with
                // sharetype 2, so the reply goes on to Getbg and the poster's mini program path
                // uses PromotionUrlId.
                case 18:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        shareTitle = jsonObject.getString("shareTitle");
                        shareImgUrl = jsonObject.getString("shareImgUrl");
                        backgroundImgUrl = jsonObject.getString("backgroundImgUrl");
                        shareUrl = jsonObject.getString("shareUrl");
                        mWaitDialog.Show();
                        Glide.with(MainActivity.this)
                                .load(backgroundImgUrl).asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        int w = resource.getWidth();
                                        int h = resource.getHeight();
                                        Log.e("w+h", w + " " + h);
                                        Log.e("width+height", MainActivity.this.width + " " + MainActivity.this.height);
                                        ViewGroup.LayoutParams para = ivbgimg.getLayoutParams();
                                        para.width = MainActivity.this.width;
                                        para.height = (MainActivity.this.width * h) / w;
                                        ivbgimg.setLayoutParams(para);
                                        ivbgimg.setImageBitmap(resource);
                                        share = getSharedPreferences("User", MODE_PRIVATE);
                                        String userId = share.getString("userId", "");
                                        String link = shareUrl.contains("?")
                                                ? shareUrl + "&salesmanId=" + userId
                                                : shareUrl + "?salesmanId=" + userId;
                                        // Set inside the image callback just before the request,
                                        // so the _GetCodeWc reply for this flow reads 2.
                                        sharetype = 2;
                                        GetCodeWc("0", link);
                                        bitmap = resource;
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Mini program card to a chat for an activity, using shareUrl as the fallback web
                // page and logoPicture as the thumbnail source.
                case 19:
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        String activityId = jsonObject.getString("activityId");
                        String link = jsonObject.getString("shareUrl");
                        String logoPicture = jsonObject.getString("logoPicture");
                        String desc = jsonObject.getString("shareDesc");
                        String detailShareTitle = jsonObject.getString("detailShareTitle");
                        shareActivityWX(MainActivity.this, SHARE_MEDIA.WEIXIN, link, logoPicture, detailShareTitle, desc, "", activityId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    ShareWcLine(msg.obj.toString());
                    break;
                // Persists the shop token synchronously with commit; SetCookie later sends it as
                // the shoptoken cookie for Tag 1 and Tag 2 sessions.
                case 21: {
                    SharedPreferences.Editor editor = getSharedPreferences("User", MODE_PRIVATE).edit();
                    editor.putString("shoptoken", msg.obj.toString());
                    editor.commit();
                    break;
                }
                // isPosterShare 0 or 2 opens the product share dialog, 1 opens the poster dialog,
                // and any other value shows nothing. show is skipped when the dialog is already
                // up, so a repeated message only refreshes its data. Both dialogs are created in
                // initView.
                case 22: {
                    NewShareProductHome home = new Gson().fromJson(msg.obj.toString(), NewShareProductHome.class);
                    if (home.isPosterShare == 0 || home.isPosterShare == 2) {
                        newShareDialog.setProductJson(home);
                        if (!newShareDialog.isShow()) {
                            newShareDialog.show();
                        }
                    } else if (home.isPosterShare == 1) {
                        posterShareDialog.setProductJson(home);
                        if (!posterShareDialog.isShow()) {
                            posterShareDialog.show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the window, reads Url and Tag from the launching intent, configures the WebView and
     * the JavaScript bridge, then calls initView, which writes cookies and loads the page. url and
     * Tag must be assigned before initView because SetCookie and loadUrl read them.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//设置输入框不占屏幕
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);  //将窗口设置为半透明
        // Main.isadd decides whether AppManager tracks this activity; onDestroy asks AppManager to
        // finish it either way.
        if (Main.isadd){
            AppManager.getAppManager().addActivity(this);
        }
        // Subscribes to JSMessageEvent posts handled by onJsMessageEvent; onDestroy unregisters,
        // so each create is matched by one unregister.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // The wait dialog starts closed; the request methods show it and requestSucceed or
        // requestFailure close it.
        mWaitDialog= new DialogUtils(this);
        mWaitDialog.closeDialog();
        url = intent.getStringExtra("Url");
        Tag = intent.getStringExtra("Tag");
        // Clears the static camera and login-return flags so the first onResume of this instance
        // writes cookies normally.
        BsApplication. iscamera = false;
        BsApplication. isLoginBack = false;
        // Pixel size of the default display; poster backgrounds are scaled to this width.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        weall = (X5WebView) findViewById(R.id.weall);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        ivshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePop.ShareWindow(MainActivity.this,"","","","","");
            }
        });
        rlayitem = (RelativeLayout) findViewById(R.id.rlayitem);
        rlayitile = (RelativeLayout) findViewById(R.id.rlayitile);
        rlaycontentcode = (RelativeLayout) findViewById(R.id.rlaycontentcode);
        ivbgimg = (ImageView) findViewById(R.id.ivbgimg);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        rlayweb = (RelativeLayout) findViewById(R.id.rlayweb);
        ivcodeimg = (ImageView) findViewById(R.id.ivcodeimg);
        rlayitile.setVisibility(View.GONE);
        ivleft=(ImageView)findViewById(R.id.ivleft);
        ivleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlayitile.setVisibility(View.GONE);
                weall.goBack();
            }
        });
        // OpenFileChromeClient answers page file inputs and fullscreen video; initListener
        // installs a new instance of it again later.
        weall.setWebChromeClient(new OpenFileChromeClient());
        weall.getSettings().setJavaScriptEnabled(true);

        // From API 21 third-party cookies are opt-in per WebView, so they are enabled explicitly
        // here.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(weall ,true);
        }
        weall.setDrawingCacheEnabled(true);
        WebSettings webSetting = weall.getSettings();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // 不允许混合内容
            weall.getSettings().setMixedContentMode(1);
        }
        IX5WebViewExtension ix5 = weall.getX5WebViewExtension();
        if(ix5 != null) {
            ix5.setScrollBarFadingEnabled(false);
        }
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        // initWebSettings later sets LOAD_DEFAULT on the same settings object; the later call is
        // the mode in effect.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        webSetting.setDomStorageEnabled(true);  // 打开本地缓存提供JS调用
        String dir = getFilesDir().getAbsolutePath() + "/cache"; //设置数据库路径
        webSetting.setDatabasePath(dir);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setPluginsEnabled(true);
        // Zoom controls were enabled a few lines above and are switched off here; the last setting
        // applies.
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
        // Exposes ContactJS to page scripts under the name control; it receives mHandler, so page
        // calls become messages handled in handleMessage. initinject registers the same name again
        // from initView.
        weall.addJavascriptInterface(new ContactJS(this, mHandler,weall), "control");
        // The user agent is replaced by a fixed string and the app version is appended once; the
        // contains check keeps initWebSettings from adding the suffix a second time, giving
        // "bsyq,android Android_app/<versionName>".
        webSetting.setUserAgentString("bsyq,android");
        String ua=weall.getSettings().getUserAgentString();
        String versionName="";
        // A NameNotFoundException leaves versionName empty, so the suffix is just "Android_app/".
        try {
            versionName= this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!ua.contains("Android_app")){
            weall.getSettings().setUserAgentString(ua+" Android_app/"+versionName);
            Log.e("ua",ua);
        }
        initView();
    }

    /**
     * Reuses this activity for a new Url and Tag; setIntent keeps getIntent current. The page is
     * loaded without rewriting cookies. url must not be null, because Log.e throws on a null
     * message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        url = intent.getStringExtra("Url");
        Tag = intent.getStringExtra("Tag");
        Log.e("重载的了的参数",url);
        weall.loadUrl(url);
    }

    /**
     * Bridges page file inputs to the camera and album sheet and switches video between the page
     * and fullscreen. The file callback is kept in the static mFilePathCallback and answered later
     * from onActivityResult.
     */
    public class OpenFileChromeClient extends WebChromeClient {



        private View view;
        private IX5WebChromeClient.CustomViewCallback mCallBack;

        /**
         * Legacy chooser entry points: both store a single-Uri callback. takePhotoResult and
         * takePictureResult pass a bare Uri only on API 18 and below and an array above that.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            showDialog();
                mFilePathCallback = uploadMsg;
            super.openFileChooser(uploadMsg, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            showDialog();
                mFilePathCallback = valueCallback;
                super.openFileChooser(valueCallback, acceptType, acceptType);
        }

        /**
         * Returning true tells the WebView the app will answer filePathCallback; each path must
         * answer it once, with null when the user cancels (see cancelFilePathCallback).
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.e(TAG, "--------调用onShowFileChooser");
            showDialog();
            mFilePathCallback = filePathCallback;
            super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * With the X5 core the switch to fullscreen is delegated to its video parameters; with the
         * system WebView the video view is moved into fl_video, the web layout is hidden and the
         * screen turns landscape. isfullscreen lets onKeyDown leave fullscreen on back.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            Log.e("onShowCustomView","1111111111111");
            isfullscreen = true;
            if (weall.getX5WebViewExtension() != null) {
                enableX5FullscreenFunc();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                rlayweb.setVisibility(View.GONE);
                this.view = view;
                fl_video.setVisibility(View.VISIBLE);
                fl_video.addView(view);
                this.mCallBack = customViewCallback;
            }
            super.onShowCustomView(view, customViewCallback);
        }

        /**
         * Reverses onShowCustomView: portrait orientation, tell the page the custom view is gone,
         * remove the video view and show the web layout again. The X5 path only resets its video
         * parameters.
         */
        @Override
        public void onHideCustomView() {
            isfullscreen=false;
            Log.e("onHideCustomView","1111111111111");
            if (weall.getX5WebViewExtension() != null) {
                enablePageVideoFunc();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (mCallBack!=null){
                    mCallBack.onCustomViewHidden();
                }
                fl_video.removeView(this.view);
                rlayweb.setVisibility(View.VISIBLE);
                fl_video.removeAllViews();
                fl_video.setVisibility(View.GONE);
            }
            super.onHideCustomView();
        }
    }


    /**
     * Sends setVideoParams to the X5 extension with DefaultVideoScreen 1; used when fullscreen
     * ends. Does nothing when the X5 core is absent.
     */
    private void enablePageVideoFunc() {
        if (weall.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);

            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }


    /**
     * Same call with DefaultVideoScreen 2, used when fullscreen starts.
     */
    private void enableX5FullscreenFunc() {

        if (weall.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 2);
            weall.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }



    /**
     * Stores the share fields so shareBoardlistener, which runs after the user taps a platform,
     * can read them. The UMWeb built here carries the title and thumbnail the board shows.
     */
    private void shareCard(String message) {
        try {
            JSONObject jsonObject=new JSONObject(message);
             shareTitle=jsonObject.getString("shareTitle");
             shareImgUrl=jsonObject.getString("shareImgUrl");
            backgroundImgUrl=jsonObject.getString("backgroundImgUrl");
             shareUrl=jsonObject.getString("shareUrl");
            UMImage imagelogo=new UMImage(MainActivity.this, shareImgUrl);
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);//标题
            web.setThumb(imagelogo);  //缩略图
            web.setDescription("");//描述
            new ShareAction(MainActivity.this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(shareBoardlistener)
                    .setCallback(new umShareListener(MainActivity.this,mHandler))
                    .open();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the product poster in rlaycontent from the message, then asks for an activity QR code;
     * the poster is captured and shared in the _GetWxCode branch of requestSucceed.
     */
    private void ShareWcLine(String message) {
        mWaitDialog.Show();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        try {
            JSONObject jsonObject=new JSONObject(message);
            ImageLoader.getInstance().displayImage(jsonObject.getString("logoPicture"),ivproduct);
            tvproduct.setText(jsonObject.getString("productName"));
            tvnumber.setText("需"+jsonObject.getString("gap")+"人查看");
            tvprovide.setText("由"+jsonObject.getString("shopName")+"提供");
            tvaddress.setText("地址："+jsonObject.getString("shopAddress"));
            tvphone.setText("电话："+jsonObject.getString("shopPhone"));
            // The leading "1" is a placeholder character that the image span over index 0 to 1
            // draws as an icon, so the product text follows the icon.
            final SpannableString ss = new SpannableString("1" +jsonObject.getString("productName"));
            ss.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivshareseed, 1, tvproduct), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvproduct.setText(ss);

            // discount is a fraction: "0.85" x 10 = 8.50, cut to one decimal rounding down gives
            // 8.5; "0.856" would also give 8.5. With marketPriceOfDiscount 100 the price is 85,
            // formatted with #.## as "85", giving "8.5折85元(原价100元)" followed by the discounted
            // product name.
            BigDecimal otherprice=new BigDecimal(jsonObject.getString("discount"));
            BigDecimal price2= otherprice.multiply(new BigDecimal(10)).setScale(1,BigDecimal.ROUND_DOWN);
            BigDecimal productprice=new BigDecimal(jsonObject.getDouble("marketPriceOfDiscount"));
            DecimalFormat df=new DecimalFormat("#.##");
            String discountText =df.format(price2.doubleValue())+"折"+df.format(otherprice.multiply(productprice).doubleValue())+"元"+"(原价"+jsonObject.getString("marketPriceOfDiscount") +"元)"+jsonObject.getString("productNameOfDiscount");

            final SpannableString ffg = new SpannableString("1" +discountText);
            ffg.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivsharefold, 1, tvvice), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvvice.setText(ffg);
            // The second line is hidden when the discounted product is the same product.
            if (jsonObject.getString("productName").equals(jsonObject.getString("productNameOfDiscount"))){
                tvvice.setVisibility(View.GONE);
            }else{
                tvvice.setVisibility(View.VISIBLE);
            }
            ShareText=jsonObject.getString("productName");
            shareTitle=jsonObject.getString("shareTitle");
            shareDesc=jsonObject.getString("shareDesc");
            // The stored userId becomes SalesmanId in the QR request; share must already be set by
            // SetCookie.
            GetWxCode(jsonObject.getString("activityId"),"2",share.getString("userId",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same poster fill as ShareWcLine with spread texts; the QR code is requested through GetCode
     * and handled in the _GetCode branch.
     */
    private void ShareToLine(String message) {
        mWaitDialog.Show();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        Log.e("json",message);
        try {
            JSONObject jsonObject=new JSONObject(message);
            ImageLoader.getInstance().displayImage(jsonObject.getString("logoPictureUrl"),ivproduct);
            tvproduct.setText(jsonObject.getString("productName"));
            tvnumber.setText("需"+jsonObject.getString("lowerLimitOfFree")+"人查看");
            tvprovide.setText("由"+jsonObject.getString("shopNames")+"提供");
            tvaddress.setText("地址："+jsonObject.getString("shopAddress"));
            tvphone.setText("电话："+jsonObject.getString("shopPhone"));

            // activityName must be at least three characters long, because its first three are
            // dropped. A shorter name throws StringIndexOutOfBoundsException, which the
            // JSONException catch does not cover.
            String spreadText=String.format("传播%s人查看获%s",jsonObject.getString("lowerLimitOfFree"),jsonObject.getString("activityName").substring(3,jsonObject.getString("activityName").length()));

            final SpannableString ss = new SpannableString("1" +spreadText);
            ss.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivshareseed, 1, tvproduct), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvproduct.setText(ss);

            BigDecimal otherprice=new BigDecimal(jsonObject.getString("discount"));
            BigDecimal price2= otherprice.multiply(new BigDecimal(10)).setScale(1,BigDecimal.ROUND_DOWN);
            BigDecimal productprice=new BigDecimal(jsonObject.getDouble("marketPriceOfDiscount"));
            DecimalFormat df=new DecimalFormat("#.##");
            String discountText =df.format(price2.doubleValue())+"折"+df.format(otherprice.multiply(productprice).doubleValue())+"元"+"(原价"+jsonObject.getString("marketPriceOfDiscount") +"元)"+jsonObject.getString("productNameOfDiscount");

            // Example: lowerLimitOfDiscount 20, discount 0.85, market price 100 and name X give
            // "传播20人查看获8.5折85元（原价100元）的X".
            String discountSpreadText=String.format("传播%s人查看获%s折%s元（原价%s元）的%s",jsonObject.getString("lowerLimitOfDiscount"),df.format(price2.doubleValue()),df.format(otherprice.multiply(productprice).doubleValue()),jsonObject.getString("marketPriceOfDiscount"),jsonObject.getString("productNameOfDiscount"));
            final SpannableString ffg = new SpannableString("1" +discountSpreadText);
            ffg.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivsharefold, 1, tvvice), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvvice.setText(ffg);
            if (jsonObject.getString("productName").equals(jsonObject.getString("productNameOfDiscount"))){
                tvvice.setVisibility(View.GONE);
            }else{
                tvvice.setVisibility(View.VISIBLE);
            }
            ShareText=jsonObject.getString("productName");
            shareTitle=jsonObject.getString("shareTitle");
            shareDesc=jsonObject.getString("shareDesc");
            GetCode(jsonObject.getString("id"),"2",share.getString("userId",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity variant of the line share: it keeps serialNumber in a field and sends it with the
     * QR request, whose reply is handled in the _GetCode branch.
     */
    private void ShareLine(String message) {
        mWaitDialog.Show();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        try {
            JSONObject jsonObject=new JSONObject(message);
            ImageLoader.getInstance().displayImage(jsonObject.getString("activityImage"),ivproduct);
            serialNumber=jsonObject.getString("serialNumber");
            tvnumber.setText("需"+jsonObject.getString("gap")+"人查看");
            tvprovide.setText("由"+jsonObject.getString("shopName")+"提供");
            tvaddress.setText("地址："+jsonObject.getString("shopAddress"));
            tvphone.setText("电话："+jsonObject.getString("shopPhone"));

            String spreadText=String.format("传播%s人查看获%s",jsonObject.getString("lowerLimitOfFree"),jsonObject.getString("activityName").substring(3,jsonObject.getString("activityName").length()));

            final SpannableString ss = new SpannableString("1" +spreadText);
            ss.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivshareseed, 1, tvproduct), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvproduct.setText(ss);
            // discount is read with getDouble here, so the BigDecimal holds the exact binary value
            // of the double rather than the decimal text used by the other two line-share methods.
            BigDecimal otherprice=new BigDecimal(jsonObject.getDouble("discount"));
            BigDecimal price2= otherprice.multiply(new BigDecimal(10)).setScale(1,BigDecimal.ROUND_DOWN);
            BigDecimal productprice=new BigDecimal(jsonObject.getDouble("marketPriceOfDiscount"));
            DecimalFormat df=new DecimalFormat("#.##");
            String discountText =df.format(price2.doubleValue())+"折"+df.format(otherprice.multiply(productprice).doubleValue())+"元"+"(原价"+jsonObject.getString("marketPriceOfDiscount") +"元)"+jsonObject.getString("productNameOfDiscount");
            String discountSpreadText=String.format("传播%s人查看获%s折%s元（原价%s元）的%s",jsonObject.getString("lowerLimitOfDiscount"),df.format(price2.doubleValue()),df.format(otherprice.multiply(productprice).doubleValue()),jsonObject.getString("marketPriceOfDiscount"),jsonObject.getString("productNameOfDiscount"));
            final SpannableString ffg = new SpannableString("1" +discountSpreadText);
            ffg.setSpan(new CustomImageSpan(MainActivity.this, R.mipmap.ivsharefold, 1, tvvice), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvvice.setText(ffg);
            if (jsonObject.getString("productName").equals(jsonObject.getString("productNameOfDiscount"))){
                tvvice.setVisibility(View.GONE);
            }else{
                tvvice.setVisibility(View.VISIBLE);
            }
            shareTitle=jsonObject.getString("shareTitle");
            shareDesc=jsonObject.getString("shareDesc");
            GetserialNumber(jsonObject.getString("activityId"),"1",share.getString("userId",""),serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * GET for an activity QR image, answered under _GetWxCode. str becomes QrCodeType and userId
     * SalesmanId; the map is only logged, the parameters travel in the query string.
     */
    private void GetWxCode(String activityId, String str, String userId) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("activityId",activityId);
        Log.e("GetCode", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetWxCode,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+activityId+"&QrCodeType="+str+"&SalesmanId="+userId);
    }



    /**
     * Same request answered under _GetCode; the third argument is sent as SalesmanId.
     */
    private void GetCode(String id,String code,String type) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("activityId",id);
        Log.e("GetCode", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCode,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&SalesmanId="+type);
    }

    /**
     * Adds SerialNumber to the query and uses the same _GetCode tag, so its reply takes the same
     * capture-and-share path.
     */
    private void GetserialNumber(String id,String code,String type ,String serialNumber) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("activityId",id);
        Log.e("GetCode", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCode,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&SalesmanId="+type+"&SerialNumber="+serialNumber);
    }


    /**
     * Second step of the poster flow: requests the QR for the PromotionUrlId that ShareUrl/Create
     * returned; the _GetCodeTobg reply captures rlaycontentcode.
     */
    private void GetCodeTobg(String id, String code, String s) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCodeTobg,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&PromotionUrlId="+s);
    }

    String PromotionUrlId="";
    /**
     * Like GetCodeTobg, but keeps PromotionUrl in PromotionUrlId first, because the _Getbg reply
     * builds the mini program path from it.
     */
    private void Getbg(String id, String code, String PromotionUrl) {
        mWaitDialog.Show();
        PromotionUrlId=PromotionUrl;
        Map<String, String> map=new HashMap<>();

        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _Getbg,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&PromotionUrlId="+PromotionUrl);
    }


    /**
     * QR request for a PromotionUrlId answered under _GetCodebg1, whose mini program path also
     * carries the user's salesmanId.
     */
    private void GetCodebg(String id, String code, String ff) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();

        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCodebg1,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&PromotionUrlId="+ff);
    }

    private void GetCodeToWEIXIN(String id, String code, String ff) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this, _CurrentID, _GetCodeToWEIXIN,"https://www.app-one.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+code+"&PromotionUrlId="+ff);
    }

    /**
     * POSTs the id and tagged link to ShareUrl/Create; the integer result is the id used next, and
     * the _GetCodeWc branch chooses its path by sharetype.
     */
    private void GetCodeWc(String id, String string) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("id",id);
        map.put("url",string);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetCodeWc,"https://www.app-one.example/api/services/app/ShareUrl/Create", map, null);
    }

    /**
     * Same ShareUrl/Create call answered under _GetWEIXIN, which sends a mini program card whose
     * page id is the returned integer.
     */
    private void GetCodeWEIXIN(String id, String string) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("id",id);
        map.put("url",string);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetWEIXIN,"https://www.app-one.example/api/services/app/ShareUrl/Create", map, null);
    }

    /**
     * Same call answered under _GetCodebg, which passes the id to the three-argument GetCodebg
     * with QrCodeType 3.
     */
    private void GetCodebg(String id, String string) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("id",id);
        map.put("url",string);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetCodebg,"https://www.app-one.example/api/services/app/ShareUrl/Create", map, null);
    }

    /**
     * Same call answered under _GetID, which passes the id to the three-argument GetCodeTobg with
     * QrCodeType 3.
     */
    private void GetCodeTobg(String id, String string) {
        mWaitDialog.Show();
        Map<String, String> map=new HashMap<>();
        map.put("id",id);
        map.put("url",string);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(this, _CurrentID, _GetID,"https://www.app-one.example/api/services/app/ShareUrl/Create", map, null);
    }


    /**
     * Looks up the views again, applies the second settings pass, the clients and the bridge,
     * creates both share dialogs, then writes cookies and loads url. The dialogs must exist before
     * handler case 22 arrives.
     */
    private void initView() {
        weall=(X5WebView)findViewById(R.id.weall);
        rlayitem=(RelativeLayout)findViewById(R.id.rlayitem);
        rlayitile=(RelativeLayout)findViewById(R.id.rlayitile);
        rlayitile.setVisibility(View.GONE);
        ivleft=(ImageView)findViewById(R.id.ivleft);
        ivleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlayitile.setVisibility(View.GONE);
                weall.goBack();
            }
        });

         ivleft=(ImageView)findViewById(R.id.ivleft);
        rlaycontent=(RelativeLayout)findViewById(R.id.rlaycontent);
        ivproduct=(ImageView)findViewById(R.id.ivproduct);
        tvproduct =(TextView)findViewById(R.id.tvproduct);
        tvnumber =(TextView)findViewById(R.id.tvnumber);
        tvprovide =(TextView)findViewById(R.id.tvprovide);
        ivcode =(ImageView)findViewById(R.id.ivcode);
        tvphone =(TextView)findViewById(R.id.tvphone);
        tvvice =(TextView)findViewById(R.id.tvvice);
        tvaddress =(TextView)findViewById(R.id.tvaddress);
        ivsave=(TextView)findViewById(R.id.ivsave);
        initWebSettings();
        initListener();
        initinject();
        // Turns off universal file-URL access on the X5 settings through reflection; getMethod
        // throws NoSuchMethodException rather than returning null when the method is missing, and
        // that is caught below.
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                Method m = weall.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if(m != null){
                    m.invoke(weall.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if(weall.getX5WebViewExtension() != null) {
            Log.e("X5WebView", "已加载了x5内核webview");
        } else {
            Log.e("X5WebView", "没有加载\uf9bax5内核webview");
        }
        newShareDialog=new NewShareDialog(MainActivity.this);
        posterShareDialog=new PosterShareDialog(MainActivity.this);
        // Cookies are cleared and rewritten before the first load; on API 21 and later the write
        // happens inside the removal callback.
        addCookies();
        weall.loadUrl(url);
    }

    /**
     * SafeWebViewClient handles navigation, payment schemes and load errors; the chrome client is
     * replaced with a fresh OpenFileChromeClient.
     */
    private void initListener() {
        weall.setWebViewClient(new SafeWebViewClient());
        weall.setWebChromeClient(new OpenFileChromeClient());
    }

    private void initinject() {
        weall.addJavascriptInterface(new ContactJS(this,mHandler,weall),"control");
    }


       /**
        * Builds the cookie origin from url: the text before the top domain returned by
        * TopDomainUtil, plus that domain, so any path is cut off. The domain must occur in url, or
        * indexOf gives -1 and substring throws. Tag selects the account: "1" user, "2" merchant,
        * anything else the center account; Tag must not be null.
        */
       public void SetCookie()
    {
        TopDomainUtil topDomain = new TopDomainUtil();
        String s = topDomain.getTopDomain(url);
        int i=url.indexOf(s);

        String sss=url.substring(0,i);


        String Secret = sss+s;
        String shopToken=getSharedPreferences("User",MODE_PRIVATE).getString("shoptoken","");
        Log.e("域名",Secret);
        share = getSharedPreferences("User",MODE_PRIVATE);
        // User session: the access token goes out as both token and Authorization with a Bearer
        // prefix, and the expiry under both Expires and expireDate.
        if (Tag.equals("1")) {
            String endtime= share.getString("endtime","");
            String accessToken= share.getString("accessToken","");
            String useId= share.getString("userId","");
            String phone= share.getString("phone","");
            Log.e("userId",useId);
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token","Bearer "+accessToken);
            maps.put("Authorization","Bearer "+accessToken);
            maps.put("userId",useId);
            maps.put("userName", phone);
            maps.put("Expires",endtime);
            maps.put("expireDate",endtime);
            maps.put("shoptoken",shopToken);
            maps.put("hasWeixinInfo",share.getString("hasWeixinInfo",""));
            maps.put("isHuigongMember",share.getString("isHuigongMember",""));
            maps.put("CityCode", BsApplication.code);
            setCookie(Secret, maps);
        } else if (Tag.equals("2")) {
            String endtime= share.getString("merchantsendtime","");
            share.getString("merchantsType","");
            String accessToken= share.getString("merchantsaccessToken","");
            String useId= share.getString("merchantsuserId","");
            String phone= share.getString("merchantsphone","");
            Log.e("merchantsuserId",useId);
            String account = share.getString("childaccount", "");

            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token","Bearer "+accessToken);
            maps.put("Authorization","Bearer "+accessToken);
            maps.put("userId",useId);
            maps.put("userName", phone);
            maps.put("Expires",endtime);
            maps.put("shoptoken",shopToken);
            maps.put("expireDate",endtime);
            maps.put("CityCode", BsApplication.code);

            if (account.equals("true")) {
                maps.put("isSubUser", "true");
            }
            else
            {
                maps.put("isSubUser", "false");
            }
            setCookie(Secret, maps);
        }
        else {
            String Userid = share.getString("CenterId", "");
            String AccessToken = share.getString("CenterAccess", "");
            String Refresh = share.getString("CenterRefresh", "");
            String latitude = share.getString("latitude", "");
            String longitude = share.getString("longitude", "");
            String phone = share.getString("phone", "");
            Map<String, String> maps = new HashMap<>();
            maps.put("clientUserId", Userid);
            maps.put("token",AccessToken);
            maps.put("latitude", latitude);
            maps.put("longitude", longitude);
            maps.put("phone", phone);
            setCookie(Secret, maps);
        }
    }


    /**
     * Variant run for each navigation: the scheme and subdomain come from the target url, but the
     * top domain from the activity's own url, so cookies land on the base domain of the first
     * page. The Tag branches match SetCookie().
     */
    public void SetCookie(String url)
    {
        Log.e("SetCookie","URL:"+url);
        TopDomainUtil topDomain = new TopDomainUtil();
        String s = topDomain.getTopDomain(url);
        int i=url.indexOf(s);

        String sss=url.substring(0,i);


        String Secret = sss+topDomain.getTopDomain(MainActivity.this.url);
        String shopToken=getSharedPreferences("User",MODE_PRIVATE).getString("shoptoken","");
        Log.e("域名",Secret);
        share = getSharedPreferences("User",MODE_PRIVATE);
        if (Tag.equals("1")) {
            String endtime= share.getString("endtime","");
            String accessToken= share.getString("accessToken","");
            String useId= share.getString("userId","");
            String phone= share.getString("phone","");
            Log.e("userId",useId);
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token","Bearer "+accessToken);
            maps.put("Authorization","Bearer "+accessToken);
            maps.put("userId",useId);
            maps.put("userName", phone);
            maps.put("Expires",endtime);
            maps.put("expireDate",endtime);
            maps.put("shoptoken",shopToken);
            maps.put("hasWeixinInfo",share.getString("hasWeixinInfo",""));
            maps.put("isHuigongMember",share.getString("isHuigongMember",""));
            maps.put("CityCode",BsApplication.code);
            setCookie(Secret,maps);
        }else if (Tag.equals("2")) {
            String endtime= share.getString("merchantsendtime","");
            share.getString("merchantsType","");
            String accessToken= share.getString("merchantsaccessToken","");
            String useId= share.getString("merchantsuserId","");
            String phone= share.getString("merchantsphone","");
            Log.e("merchantsuserId",useId);
            String account = share.getString("childaccount", "");

            Map<String, String> maps = new HashMap<String, String>();
            maps.put("token","Bearer "+accessToken);
            maps.put("Authorization","Bearer "+accessToken);
            maps.put("userId",useId);
            maps.put("userName", phone);
            maps.put("Expires",endtime);
            maps.put("shoptoken",shopToken);
            maps.put("expireDate",endtime);
            maps.put("CityCode", BsApplication.code);

            if (account.equals("true")) {
                maps.put("isSubUser", "true");
            }
            else
            {
                maps.put("isSubUser", "false");
            }
            setCookie(Secret,maps);
        }
        else {
            String Userid = share.getString("CenterId", "");
            String AccessToken = share.getString("CenterAccess", "");
            String Refresh = share.getString("CenterRefresh", "");
            String latitude = share.getString("latitude", "");
            String longitude = share.getString("longitude", "");
            String phone = share.getString("phone", "");
            Map<String, String> maps = new HashMap<>();
            maps.put("clientUserId", Userid);
            maps.put("token",AccessToken);
            maps.put("latitude", latitude);
            maps.put("longitude", longitude);
            maps.put("phone", phone);
            setCookie(Secret, maps);
        }
    }

    /**
     * Clears all cookies and writes the current account's set. On API 21 and later removal is
     * asynchronous, so SetCookie runs from its callback; older versions remove and write in
     * sequence.
     */
    private void addCookies()
    {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    SetCookie();
                }
            });
        } else {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            SetCookie();
        }
    }

    /**
     * Second settings pass, run from initView after onCreate's; its cache mode and app cache
     * settings are the ones in effect afterwards. Returns early if the WebView has no settings
     * object.
     */
    private void initWebSettings() {
        WebSettings webSettings = weall.getSettings();
        if (webSettings == null) return;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // 不允许混合内容
            webSettings.setMixedContentMode(1);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setGeolocationEnabled(true);

        //开启JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //  允许使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // App cache capped at 8 x 1024 x 1024 = 8,388,608 bytes, stored under the app's files
        // directory.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "/AbsolutePath");

        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        String ua=webSettings.getUserAgentString();
        String versionName="";
        try {
            versionName= this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!ua.contains("Android_app")){
            webSettings.setUserAgentString(ua+" Android_app/"+versionName);
        }
        // 隐藏 X5 内核显示的 "QQ浏览器" 字样
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
               @Override
               public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldleft, int oldTop, int oldRight, int oldBottom) {
                   // The listener runs after every layout change of the window, so the first view
                   // found with that text is hidden again whenever the X5 core adds it.
                   ArrayList<View> outView = new ArrayList<View>();
                   getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                   if (outView.size() > 0) {
                       outView.get(0).setVisibility(View.GONE);
                   }
               }
           });
    }

    /**
     * Height from Display.getHeight, which can exclude system decoration; getHasVirtualKey returns
     * the full panel height.
     */
    public int getNoHasVirtualKey() {

        Display dpy = getWindowManager().getDefaultDisplay();
        int h = dpy.getHeight();
        return h;
    }


    /**
     * Calls Display.getRealMetrics through reflection and returns heightPixels; any failure
     * returns 0.
     */
    private int getHasVirtualKey() {

        Display dpy = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        int realHeight = 0;

        @SuppressWarnings("rawtypes")

        Class c = null;



        try {

            c = Class.forName("android.view.Display");

            @SuppressWarnings("unchecked")

            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);

            method.invoke(dpy, dm);

            realHeight = dm.heightPixels;

        } catch (Exception e) {

            e.printStackTrace();

        }



        return realHeight;

    }

    /**
     * Runs page functions after a push: removeLocationStore only the first time in the process,
     * since isMerchant stays true afterwards, then refreshToken every time.
     */
    private void Load() {
        if (!BsApplication.isMerchant){
            BsApplication.isMerchant = true;
            String urlget = String.format("javascript:removeLocationStore();");
            Log.e("JS=", urlget.toString());
            weall.loadUrl(urlget.toString());
        }

        String urlget = String.format("javascript:refreshToken();");
        Log.e("JS=", urlget.toString());
        weall.loadUrl(urlget.toString());
    }

    /**
     * Cookies are rewritten on every resume except when returning from the camera or from login.
     * The login case clears its flag, rewrites cookies and reloads, so the page picks up the new
     * session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("this.url ",this.url+" ");
        if (!BsApplication.iscamera&&!BsApplication.isLoginBack){
            addCookies();
        }
        //  启动定时器
        if (BsApplication.iscard == false){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BsApplication.iscard = true;
                    pop();
                }
            }, 3000);
        }



        if (BsApplication.isLoginBack){
            Log.e("登录返回","111");
            BsApplication.isLoginBack = false;
            addCookies();
            weall.reload();
        }

        // ispush calls Load after a 3 s delay, once per push flag.
        if (BsApplication.ispush){
            BsApplication.ispush = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Load();
                }
            }, 3000);

        }

    }

    /**
     * Full-screen focusable popup from pop_main: the close icon and background dismiss it, and the
     * receive image opens the activity edit page before dismissing. It is anchored to weall, so
     * the web view must be attached.
     */
    private void pop() {
        View view = LayoutInflater.from (this)
                .inflate(R.layout.pop_main, null);
        mPopWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        mPopWindow.setContentView(view);
        ImageView exc = (ImageView) view.findViewById(R.id.ivexc);
        ImageView receive = (ImageView) view.findViewById(R.id.ivreceive);
        RelativeLayout rlaybg = (RelativeLayout)view.findViewById(R.id.rlaybg);

        exc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                    }
            }
        });

        rlaybg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });

        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weall.loadUrl("https://www.app-one.example/index.html#/activity/Edit");
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });

        if (mPopWindow != null && weall != null) {
            mPopWindow.showAtLocation(weall, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns target time minus now in milliseconds as a double: a time one hour ahead gives about
     * 3,600,000, a past time a negative value, and text not matching yyyy-MM-dd HH:mm gives 0.
     */
    public double countDate(String time) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date inTime = null;

        try {
            inTime = simpleDateFormat.parse(time);
        } catch (ParseException e) {
            return 0.00;
        }

        if (inTime != null){
            return inTime.getTime()-date.getTime();
        }else {
            return 0.00;
        }
    }

    /**
     * Origins that receive every cookie from setCookie in addition to the page's own site;
     * repeated entries only write the same cookies again.
     */
    private String[] WEB_COOKIE_DOMAIN = {
            "https://common.app-two.example",
            "https://common.app-two.example/mall-web",
            "https://common.app-two.example",
            "https://www.app-one.example",
            "https://common.app-two.example",
    };

    private PopupWindow mPopWindow = null;

    /**
     * External DCIM directory with a trailing separator; AppImages under it holds camera and crop
     * files, Bs holds captured posters.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DCIM + File.separator;

    /**
     * Writes each header as name=value to every WEB_COOKIE_DOMAIN origin, then to site with Path=/
     * so every path of the site sees it, and finally flushes (API 21 and later) or syncs the
     * cookie store.
     */
    private void setCookie(String site, Map<String, String> headers) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (int x = 0; x < WEB_COOKIE_DOMAIN.length; x++)
        {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String value = header.getKey() + "=" + header.getValue();
                cookieManager.setCookie(WEB_COOKIE_DOMAIN[x], value);
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            String value = header.getKey() + "=" + header.getValue();
            cookieManager.setCookie(site, value + ";Path = /");
        }
        if (Build.VERSION.SDK_INT >= 21){
            CookieManager.getInstance().flush();
        }else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Timeout prompt whose only button reloads the current page.
     */
    public void Dialog() {
        new AlertDialog(this).builder().setTitle("温馨提示").setMsg("加载超时。。。请刷新！")
                .setPositiveButton("刷新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weall.reload();
                    }
                }).show();
    }
    /**
     * Request codes for the camera capture and album pick started by takeForPicture and
     * showDialog; onActivityResult branches on them.
     */
    private static final int REQUEST_CODE_TAKE_PICETURE = 11;
    private static final int REQUEST_CODE_PICK_PHOTO = 12;
    private static final int REQUEST_CODE_PERMISSION = 13;
    /**
     * Pending page file callback, static so every instance shares it. It holds a Uri or Uri[]
     * callback depending on which chooser entry stored it, and is set to null once answered with
     * null.
     */
    public static ValueCallback mFilePathCallback;

    /**
     * Resumes the action that asked for permission. Cases using CommonRequestPermissionUtils codes
     * recheck the status; the numeric cases read grantResults[0], which needs a non-empty result
     * array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Camera granted: capture straight away; permanently denied: show the tip instead of
            // asking again.
            case CommonRequestPermissionUtils.REQUEST_CODE_CAMERA: // 相机权限
                if (CommonRequestPermissionUtils.getCameraAuthInfo(MainActivity.this) == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    // take photo
                    takeForPicture();
                } else if (CommonRequestPermissionUtils.getCameraAuthInfo(MainActivity.this) == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(MainActivity.this, Manifest.permission.CAMERA);
                }
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE: // 存储权限
                int status = CommonRequestPermissionUtils.getWriteStorageAuthInfo(MainActivity.this);
                if (status == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    // pick photo
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                } else if (status == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_READ_CONTACTS: // 通讯录权限
                int readContactsAuthInfo = CommonRequestPermissionUtils.getReadContactsAuthInfo(MainActivity.this);
                if (readContactsAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Intent intent = new Intent(this.getApplication(), PhoneNumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", BsApplication.data);
                    bundle.putString("json", "");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 150);

                } else if (readContactsAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    Log.e("ZFL", "联系人权限已拒绝，用户禁止再次询问");
                    CommonRequestPermissionUtils.showPermissionTip(MainActivity.this, Manifest.permission.READ_CONTACTS);
                }
                break;
            // Album permission for request 14 opens the picker under REQUEST_CODE_PICK_PHOTO,
            // which goes on to UCrop.
            case 14:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pick photo
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                } else {
                    Toast.makeText(getApplicationContext(), "读取相册权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                }
                return;
            // Camera capture into a new DCIM/AppImages file; the result returns as request 20,
            // which hands the photo to the page file callback.
            case 16:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "拍照权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(path, "AppImages");

                    if (file.exists()||file.mkdirs()){
                        //  照片 文件
                        File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");

                        //  初始化 意图 拍照
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT>=24){

                            //  创建内容
                            ContentValues contentValues =new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                            BsApplication.photoUri= getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        }else {
                            BsApplication.photoUri = Uri.fromFile(image);
                        }
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, BsApplication.photoUri);
                        startActivityForResult(mIntent, 20);
                    }
                }
                break;
            // Album pick returning as request 15, which passes the Uri to the page file callback
            // without cropping.
            case 17:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "读取相册权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    this.startActivityForResult(intent, 15);
                }
                break;
            // Storage granted for request 18 starts the camera capture of takeForPicture.
            case 18:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "读取sd卡权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                } else {
                    takeForPicture();
                }
                break;
            case 19:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "读取sd卡权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                }
                break;

            // Camera capture returning as request 99, which sends the photo to the system crop
            // screen.
            case 20:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "拍照权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(path, "AppImages");

                    if (file.exists()||file.mkdirs()){
                        //  照片 文件
                        File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");

                        //  初始化 意图 拍照
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT>=24){

                            //  创建内容
                            ContentValues contentValues =new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                            BsApplication.photoUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        }else {
                            BsApplication.photoUri = Uri.fromFile(image);
                        }
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, BsApplication.photoUri);
                        startActivityForResult(mIntent, 99);
                    }
                }
                break;

            // Camera capture returning as request 100, which reads data.getData() for the image to
            // crop.
            case 21:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "读取相册权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                } else {

                    File file = new File(path, "AppImages");

                    if (file.exists()||file.mkdirs()){
                        //  照片 文件
                        File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");

                        //  初始化 意图 拍照
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (Build.VERSION.SDK_INT>=24){

                            //  创建内容
                            ContentValues contentValues =new ContentValues(1);
                            contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                            BsApplication.photoUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        }else {
                            BsApplication.photoUri = Uri.fromFile(image);
                        }
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, BsApplication.photoUri);
                        startActivityForResult(mIntent, 100);

                    }
                }
                break;
            // Contacts granted: opens PhoneNumActivity, whose picks return as request 150.
            case 99:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this.getApplication(), PhoneNumActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", BsApplication.data);
                    bundle.putString("json", "");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 150);
                }else
                    Toast.makeText(getApplicationContext(), "你拒绝了读取通讯录的权限", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Routes results by request code: contacts (150, 151) go to the page as JSON, images go on to
     * cropping or to the page file callback, and a cancelled result answers the callback with
     * null. UMShareAPI sees every result first so share SDK callbacks complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        ContentResolver contentResolver = MainActivity.this.getContentResolver();
        //选择的联系人传给页面
        if (requestCode == 150 && resultCode == 160) {
            ArrayList<ContentValues> addphonelist = (ArrayList<ContentValues>) data
                    .getSerializableExtra("Contacts");

            // Builds [{name, phone}] for getContactsFromApp. Backslashes are doubled before quotes
            // are escaped, because the other order would double the backslash added for each
            // quote; a name a'b ends up as a\'b inside the single-quoted argument.
            JSONArray jsonArray = new JSONArray();

            for(int i=0;i<addphonelist.size();i++){
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("name", addphonelist.get(i).getAsString("name"));
                    jsonObject.put("phone", addphonelist.get(i).getAsString("number"));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 转义后放入 JS 单引号字符串
            String js = String.format("javascript:getContactsFromApp('%s');",
                    jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'"));
            Log.e("getContactsFromApp", js);
            weall.loadUrl(js);
        }
        // Same conversion for request 151, which returns with result 161.
        if (requestCode == 151 && resultCode == 161) {
            ArrayList<ContentValues> addphonelist = (ArrayList<ContentValues>) data
                    .getSerializableExtra("Contacts");
            JSONArray jsonArray = new JSONArray();

            for(int i=0;i<addphonelist.size();i++){
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("name", addphonelist.get(i).getAsString("name"));
                    jsonObject.put("phone", addphonelist.get(i).getAsString("number"));
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 转义后放入 JS 单引号字符串
            String js = String.format("javascript:getContactsFromApp('%s');",
                    jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'"));
            Log.e("getContactsFromApp", js);
            weall.loadUrl(js);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_PHOTO:

                    // Album Uris from the gallery provider named in the check are turned into a
                    // MediaStore content Uri through the file path; if no path is found the
                    // original Uri is kept. data must carry a Uri.
                    Uri uri = data.getData();
                    String uriStr=uri.toString();
                    if (uriStr.contains("com.miui.gallery.open")) {
                        String realFilePath = getRealFilePath(this, uri);
                        if (realFilePath != null) {
                            uri = getImageContentUri(this, new File(realFilePath));
                        }
                    }

                    startCrop(uri);
                    break;
                // The camera wrote to the photoUri chosen by takeForPicture, so data is not read.
                case REQUEST_CODE_TAKE_PICETURE:
                    startCrop(BsApplication.photoUri);
                    break;
                // Album pick for a page file input: the Uri goes to the file callback without
                // cropping.
                case 15:

                    Uri uri2 = data.getData();
                    String uriStr2 =uri2.toString();
                    if (uriStr2.contains("com.miui.gallery.open")) {
                        String realFilePath = getRealFilePath(this, uri2);
                        if (realFilePath != null) {
                            uri2 = getImageContentUri(this, new File(realFilePath));
                        }
                    }
                    takePhotoResult(uri2);
                    break;

                // Camera shot for a page file input; a read failure answers the callback with null
                // instead.
                case 20:
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, BsApplication.photoUri);
                        takePictureResult();
                    } catch (IOException e) {
                        e.printStackTrace();
                        cancelFilePathCallback();
                    }
                    break;

                // System crop of the camera photo into a fresh OutPutUrl, returning as 101. Later
                // putExtra calls replace earlier ones with the same key, so the final aspect is
                // either the manufacturer-specific pair or width:width, a square.
                case 99: {

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, BsApplication.photoUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                    // OutPut must run before the intent is built, because it creates the OutPutUrl
                    // the crop writes to.
                    OutPut();
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(BsApplication.photoUri, "image/*");
                    intent.putExtra("crop", true);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("circleCrop", false);
                    intent.putExtra("aspectY", 1);
                    if (Build.MANUFACTURER.equals("HUAWEI")) {
                        intent.putExtra("aspectX", 9998);
                        intent.putExtra("aspectY", 9999);
                    } else {
                        intent.putExtra("aspectX", bitmap.getWidth());
                        intent.putExtra("aspectY", bitmap.getWidth());
                    }
                    intent.putExtra("outputX", bitmap.getWidth());
                    intent.putExtra("outputY", bitmap.getWidth());
                    intent.putExtra("output", OutPutUrl);
                    intent.putExtra("scale", false);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra("return-data", false);
                    BsApplication.photoUri = OutPutUrl;
                    startActivityForResult(intent, 101);
                    break;
                }
                // Image from CutImageActivity or the camera path: the Uri is resolved, read to
                // learn its width, then cropped into OutPutUrl at BsApplication.size square,
                // returning as 101.
                case 100:
                    try {
                        Uri uri1 = data.getData();
                        if (uri1.toString().contains("com.miui.gallery.open")) {
                            String realFilePath = getRealFilePath(this, uri1);
                            if (realFilePath != null) {
                                uri1 = getImageContentUri(this, new File(realFilePath));
                            }
                        }

                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri1);
                        OutPut();
                        BsApplication.photoUri = uri1;
                        Intent intent = new Intent("com.android.camera.action.CROP");
                        intent.setDataAndType(uri1, "image/*");
                        intent.putExtra("crop", true);
                        intent.putExtra("output", OutPutUrl);
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("circleCrop", false);
                        intent.putExtra("aspectY", 1);
                        if (Build.MANUFACTURER.equals("HUAWEI")) {
                            intent.putExtra("aspectX", 9998);
                            intent.putExtra("aspectY", 9999);
                        } else {
                            intent.putExtra("aspectX", bitmap.getWidth());
                            intent.putExtra("aspectY", bitmap.getWidth());
                        }
                        intent.putExtra("outputX", BsApplication.size);
                        intent.putExtra("outputY", BsApplication.size);
                        intent.putExtra("scale", false);
                        BsApplication.photoUri = OutPutUrl;
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        intent.putExtra("return-data", false);

                        startActivityForResult(intent, 101);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                // Reads the crop output and sends it to the page's takePhoto as base64 JPEG.
                // zoomImg with the bitmap's own size has scale 1, so it only copies.
                // Base64.DEFAULT inserts line breaks, which are removed so the value stays inside
                // one single-quoted JS string.
                case 101:
                    try {
                        if (OutPutUrl == null) {
                            Toast.makeText(this.getApplication(), "图片为空 请重新选择", Toast.LENGTH_LONG).show();
                            return;
                        }

                        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, OutPutUrl);
                        bitmap = zoomImg(bitmap, bitmap.getWidth(), bitmap.getHeight());
                        // The local url shadows the field of the same name; the page address stays
                        // unchanged.
                        String url = String.format("javascript:takePhoto('%s');",
                                bitmapToBase64(bitmap).trim().replace("\r", "").replace("\n",""));
                        Log.e("takePhoto", url);
                            weall.loadUrl(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                 // UCrop result: startCrop pointed OutPutUrl and the UCrop output at the same file
                 // path, so the cropped image is read from OutPutUrl; iscamera is cleared so the
                 // next resume writes cookies again.
                 case 3:
                     //UCrop 裁剪返回
                     try {
                         if (OutPutUrl == null) {
                             Toast.makeText(this.getApplication(), "图片为空 请重新选择", Toast.LENGTH_LONG).show();
                             return;
                         }

                         bitmap = MediaStore.Images.Media.getBitmap(contentResolver, OutPutUrl);
                         String url = String.format("javascript:takePhoto('%s');",
                                 bitmapToBase64(bitmap).trim().replace("\r", "").replace("\n",""));
                         Log.e("takePhoto", url);
                         weall.loadUrl(url);
                         BsApplication.iscamera = false;
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                    break;
            }
        }

        // Result code 0 is RESULT_CANCELED: the pending file callback gets null so the page can
        // ask again. onActivityResult runs before onResume, so clearing iscamera 1 s later lets
        // that onResume still see the flag.
        if (resultCode == 0) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    BsApplication.iscamera = false;
                }
            }, 1000);
        }
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Scales by independent factors: 1080 x 1920 to 540 x 960 uses 0.5 on both axes, with
     * filtering on.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
// 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
// 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
// 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
// 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Creates DCIM/AppImages/IMG_<millis>.jpg, points OutPutUrl at it (a MediaStore row on API 24
     * and later), and starts UCrop writing to the file Uri with request code 3. Nothing starts if
     * the directory can't be created.
     */
    private void startCrop(Uri uri) {
        File file = new File(path, "AppImages");

        if (file.exists()||file.mkdirs()){
            //  照片 文件
            File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");
            if (Build.VERSION.SDK_INT>=24){

                //  创建内容
                ContentValues contentValues =new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                OutPutUrl= getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            }else {
                OutPutUrl = Uri.fromFile(image);
            }
            BsApplication.photopath = image.getAbsolutePath();
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(image) );
            UCrop.Options options = new UCrop.Options();

            // BsApplication.size picks the crop frame: 250 uses 400:400, 500 uses 500:500, 800
            // uses 800:500, 920 uses 800:920, 1006 uses 800:1006; any other size, such as the 100
            // set by showDialog, sets no ratio.
            if(BsApplication.size ==250) {
                options.withAspectRatio(400, 400);
            }else   if(BsApplication.size==500){
                options.withAspectRatio(500, 500);
            }else   if(BsApplication.size==800){
                options.withAspectRatio(800, 500);
            }else   if(BsApplication.size==920){
                options.withAspectRatio(800, 920);
            }else   if(BsApplication.size==1006){
                options.withAspectRatio( 800, 1006);
            }
            //设置图片在切换比例时的动画时长
            options.setImageToCropBoundsAnimDuration( 666 );
            //设置最大缩放倍数
            options.setMaxScaleMultiplier( 4 );
            //设置裁减网格列数
            options.setCropGridColumnCount( 2 );
            //设置裁减网格行数
            options.setCropGridRowCount( 2 );
            //设置裁剪图片可操作的手势
            options.setAllowedGestures( UCropActivity.SCALE, UCropActivity.ROTATE,
                    UCropActivity.ALL );
            options.setToolbarColor( ActivityCompat.getColor( this, R.color.orange ) );
            options.setStatusBarColor( ActivityCompat.getColor( this, R.color.orange) );
            options.setHideBottomControls( true );
            uCrop.withOptions( options );
            options.setCompressionQuality(0);
            uCrop.start(this, 3);
        }
    }

    /**
     * Creates the next AppImages file and points OutPutUrl and photopath at it, the same way
     * startCrop does, without starting a crop.
     */
    private void OutPut() {
        File file = new File(path, "AppImages");

        if (file.exists()||file.mkdirs()){
            //  照片 文件
            File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");
            if (Build.VERSION.SDK_INT>=24){

                //  创建内容
                ContentValues contentValues =new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                OutPutUrl= getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            }else {
                OutPutUrl = Uri.fromFile(image);
            }
            BsApplication.photopath=image.getAbsolutePath();
        }
    }

    /**
     * 将bitmap 转成 base64
     *
     * @param btp 需要上传的bitmap文件
     * @return 转化为base字符串
     */
    public static String bitmapToBase64(Bitmap btp) {
        // Encodes as JPEG at quality 30, then Base64 with line breaks; a null bitmap or an
        // IOException returns null.
        String value = "";
        if (btp != null) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                btp.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                baos.flush();
                baos.close();
                byte[] btpBytes = baos.toByteArray();
                value = Base64.encodeToString(btpBytes, Base64.DEFAULT);
                return value;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * 获取文件的真实路径
     *
     * @param context The context.
     * @param uri     形如new Uri="content://media/external/images/media/52358"
     *                类似这种形式的Uri获取不到真实路径，
     *                所以在上传图片时不能直接使用uri拼接的路径上传图片
     * @return 文件的真实路径
     */
    public static String getRealFilePath(
            final Context context,
            final Uri uri) {
        // A null scheme or file scheme returns the Uri path; content Uris query the DATA column
        // and give null when the row or column is missing; any other scheme returns null.
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver()
                    .query(
                            uri,
                            new String[]{
                                    MediaStore.Images.ImageColumns.DATA
                            },
                            null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }


    /**
     * Convert File into Uri.
     *
     * @param context 上下文
     * @param file    文件
     * @return 内容url
     */
    public static Uri getImageContentUri(Context context, File file) {
        // Looks up the MediaStore row whose DATA equals the absolute path and builds a content Uri
        // from its _ID. When no row exists, an existing file gets a new row; a missing file gives
        // null.
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * Answers the page file callback with the chosen Uri: an array above API 18, a single Uri
     * otherwise.
     */
    private void takePhotoResult(Uri uri) {
        if (mFilePathCallback != null) {
            if (Build.VERSION.SDK_INT > 18) {
                mFilePathCallback.onReceiveValue(new Uri[]{uri});
            } else {
                mFilePathCallback.onReceiveValue(uri);
            }
        }
    }
    /**
     * Same as takePhotoResult for the camera photo held in BsApplication.photoUri.
     */
    private void takePictureResult() {
        ContentResolver contentResolver = getContentResolver();
        if (mFilePathCallback != null) {
            if (Build.VERSION.SDK_INT > 18) {
                mFilePathCallback.onReceiveValue(new Uri[]{BsApplication.photoUri});
            } else {
                mFilePathCallback.onReceiveValue(BsApplication.photoUri);
            }
        }
    }


    /**
     * True between onShowCustomView and onHideCustomView; the key handler uses it to leave
     * fullscreen instead of navigating.
     */
    private boolean isfullscreen=false;
    /**
     * Any key hides the title bar. In fullscreen any key leaves it and is consumed. Otherwise back
     * walks page history, stepping over extra entries on payment pages and asking edit pages to
     * save, and finishes or returns to Main when there is no history; other keys go to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        rlayitile.setVisibility(View.GONE);
        if (isfullscreen){
            isfullscreen = false;
            // leaves fullscreen on the X5 core and on the system WebView alike
            weall.getWebChromeClient().onHideCustomView();
            return true;
        }else {
            // Payment pages leave extra history entries, so the matching branch goes back more
            // than once; the checks run in order and the first match wins.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && weall.canGoBack()) {
                isgoback=true;
                if(weall.getUrl().contains("https://openapi.alipay.com/gateway.do?charset=UTF-8")){
                    weall.goBack();
                }else if (weall.getUrl().contains("mclient.alipay.com/cashier/mobilepay")){
                    weall.goBack();
                    weall.goBack();
                }else if (weall.getUrl().contains("https://mclient.alipay.com/cashier/mobilepay.htm?alipay")){
                    weall.goBack();
                    weall.goBack();
                    weall.goBack();
                }else if (weall.getUrl().contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?")){
                    weall.goBack();
                }else if (weall.getUrl().contains("https://www.app-one.example/index.html#/common/payResult?id")){
                    weall.goBack();
                    weall.goBack();
                }else{
                    // Edit pages are asked to save through saveRealTimeData before the navigation
                    // starts.
                    if (weall.getUrl().equals("https://www.app-one.example/index.html#/store/edit")) {
                        String url = String.format("javascript:saveRealTimeData();");
                        Log.e("JS=", url.toString());
                        weall.loadUrl(url.toString());
                    }
                    if (weall.getUrl().equals("https://www.app-one.example/index.html#/activity/Edit")) {
                        String url = String.format("javascript:saveRealTimeData();");
                        Log.e("JS=", url.toString());
                        weall.loadUrl(url.toString());
                    }
                    weall.goBack();
                }
                return true;

            } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !weall.canGoBack()) {
                // Without history, the cart page inside Main returns to Main; any other page saves
                // edits and finishes.
                if (keyCode == KeyEvent.KEYCODE_BACK && weall.getUrl().toString().equals("https://common.mall-backend.example/mall-h5/#/shopcart/index") && getParent() != null){
                    ((Main)MainActivity.this.getParent()).Back();
                }else {
                    if (weall.getUrl().equals("https://www.app-one.example/index.html#/store/edit")) {
                        String url = String.format("javascript:saveRealTimeData();");
                        Log.e("JS=", url.toString());
                        weall.loadUrl(url.toString());
                    }
                    if (weall.getUrl().equals("https://www.app-one.example/index.html#/activity/Edit")) {
                        String url = String.format("javascript:saveRealTimeData();");
                        Log.e("JS=", url.toString());
                        weall.loadUrl(url.toString());
                    }
                    finish();
                }
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * 选择相册或相机
     */
    private void showDialog() {
        // Camera and album sheet for page file inputs. It can't be dismissed by back or outside
        // taps, so the user picks an entry or cancels, and cancel answers the file callback with
        // null. Both entries set BsApplication.size to 100 and ask for permission when needed; the
        // permission result resumes the action.
        ActionSheetDialog addDialog = new ActionSheetDialog(MainActivity.this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if(CommonRequestPermissionUtils.getCameraAuthInfo(MainActivity.this) == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                    BsApplication.size = 100;
                                    //  若ture 直接 开启拍照 获取数据
                                    takeForPicture();

                                } else if(CommonRequestPermissionUtils.getCameraAuthInfo(MainActivity.this) == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                    CommonRequestPermissionUtils.showPermissionTip(MainActivity.this, Manifest.permission.CAMERA);
                                }else {
                                    CommonRequestPermissionUtils.requestCamera(MainActivity.this);
                                }
                            }
                        }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                int status = CommonRequestPermissionUtils.getWriteStorageAuthInfo(MainActivity.this);
                                if(status == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                    BsApplication.size = 100;
                                    // pick photo
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                                } else if(status == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                                    CommonRequestPermissionUtils.requestWriteStorage(MainActivity.this);
                                } else if(status == CommonRequestPermissionUtils.AUTH_DENIED) {
                                    CommonRequestPermissionUtils.requestWriteStorage(MainActivity.this);
                                } else if(status == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                    CommonRequestPermissionUtils.showPermissionTip(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                        }).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelFilePathCallback();
                    }
                });
        addDialog.show();
    }

    /**
     * Opens the album picker under REQUEST_CODE_PICK_PHOTO, whose result goes on to UCrop.
     */
    private void takeForPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    /**
     * Camera capture into a new AppImages file; photoUri and photopath are stored on BsApplication
     * so the result for REQUEST_CODE_TAKE_PICETURE can crop that file.
     */
    private void takeForPicture() {
        File file = new File(path, "AppImages");

        if (file.exists()||file.mkdirs()){
            //  照片 文件
            File image =new File(file.getPath() + File.separator+"IMG_"+ System.currentTimeMillis()+".jpg");

            //  初始化 意图 拍照
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT>=24){

                //  创建内容
                ContentValues contentValues =new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());

                BsApplication.photoUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            }else {
                BsApplication.photoUri = Uri.fromFile(image);
            }
            BsApplication.photopath = image.getAbsolutePath();
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, BsApplication.photoUri);
            startActivityForResult(mIntent, REQUEST_CODE_TAKE_PICETURE);
        }
    }


    /**
     * Answers the pending callback with null and clears it, so the next chooser request stores a
     * fresh callback.
     */
    private void cancelFilePathCallback() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }


    /**
     * Formats now with second precision and parses it back, so the result is the current time with
     * milliseconds dropped: a clock at ...:05.789 gives ...:05.000. A parse failure returns 0.
     */
    public static Long getData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String f = "yyyy年MM月dd HH:mm:ss";
        SimpleDateFormat sdf2 = new SimpleDateFormat(f);
        String currentTime = sdf2.format(new Date()); // 获取当前的系统时间
        Date date = null;
        try {
            date = sdf.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        return date.getTime();
    }

    /**
     * 判断是否安装目标应用
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true 为安装了该App,false为未安装
     */
    public static boolean isAppAvilible(Context context, String packageName) {
        // Scans every installed package for an exact name match; a null list returns false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String str = packageInfos.get(i).packageName;
                if (str.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes session cookies only, keeping persistent ones.
     */
    private void ClearCookie()
    {
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
    }

    /**
     * Releases in order: EventBus and share SDK, cookie and WebView teardown, the shared bitmap,
     * then pausing Glide and removing this activity from AppManager. weall is nulled after
     * destroy, so later callbacks must not use it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this).release();
        BsApplication. iscamera = false;
        if (weall != null) {
            ClearCookie();
            weall.stopLoading();
            weall.removeAllViews();
            if (Build.VERSION.SDK_INT < 18) {
                weall.removeJavascriptInterface("control");
            }
            weall.destroy();
        }
        if (bitmap != null&&!bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap=null;
        }
        System.gc();
        weall = null;
        Glide.with(getApplicationContext()).pauseRequests();
        AppManager.getAppManager().finishActivity(this);
    }
    /**
     * Native method; a library providing it must be loaded before it is called.
     */
    public native String stringFromJNI();



    /**
     * Runs after the user taps a platform on shareCard's board: WeChat chat requests a ShareUrl id
     * and sends a mini program card, WeChat timeline loads the background and starts the poster
     * chain like handler case 16.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if (share_media.equals(SHARE_MEDIA.WEIXIN)){
                    GetCodeWEIXIN("0", MainActivity.this.shareUrl);
                }
            if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
                mWaitDialog.Show();
 Glide.with(MainActivity.this)
                .load(backgroundImgUrl) .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        //获取到背景图后按屏幕宽度等比显示

                        int w = resource.getWidth();
                        int h = resource.getHeight();
                        Log.e("w+h",w + " "+h);
                        Log.e("width+height",width + " "+height);
                        ViewGroup.LayoutParams para;
                        para = ivbgimg.getLayoutParams();
                        para.width = width;
                        // Same aspect-preserving height as in case 16: width x h / w in integer
                        // maths.
                        para.height = ( width*h)/w;


                        ivbgimg.setLayoutParams(para);
                        ivbgimg.setImageBitmap(resource);
                        GetCodeTobg("0", MainActivity.this.shareUrl);
            bitmap=resource;
                    }
                });


            }

        }
    };


    /**
     * Handles navigation inside the web view: cookies per target, payment and phone schemes sent
     * to other apps, WeChat pay pages with extra headers, load timing and error dialogs.
     */
    public class SafeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Start time for the load-duration log in onPageFinished.
            MainActivity.this.start = System.currentTimeMillis();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("结束加载 ",url+" "+(System.currentTimeMillis()-MainActivity.this.start));

        }

        /**
         * String-URL callback: every URL is consumed (true) and, unless sent to another app,
         * loaded again by this view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isloadUrl=true;
            // Cookies for the target are written before its load so the new page starts with the
            // session.
            SetCookie(url);
            // A hit test of UNKNOWN_TYPE means no tapped element and is logged as a redirect; the
            // result only affects logging.
            WebView.HitTestResult hr = view.getHitTestResult();
            if (hr.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                Log.e("WebViewManger", "没有进行重定向操作");
            } else {
                Log.e("WebViewManger", "进行了重定向操作");
            }
            Log.e("should", url);

            if (isgoback) {
                if (url.startsWith("weixin://") || url.startsWith("weixin://")) {
                    weall.goBack();
                    isgoback=false;
                    return true;
                }
            }
            //跳转到支付页面
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("alipays:")||url.startsWith("alipay")){
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    new android.app.AlertDialog.Builder(MainActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                }}).setNegativeButton("取消", null).show();
                }
                return true;
            } else if (url.startsWith("tel:")) {
                Log.i("电话", url);
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else if (url.contains("wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap();
                extraHeaders.put("Referer","https://www.app-one.example");
                extraHeaders.put("UserAgent", "bsyq");
                view.loadUrl(url, extraHeaders);
                return true;
            } else {

                // Every other URL stays in this WebView; returning true keeps the view from
                // loading it a second time.
                view.loadUrl(url);

                return true;
            }
        }


        /**
         * Request-based callback. Unlike the String variant it does not write cookies before
         * loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            isloadUrl=true;
            WebView.HitTestResult hr = view.getHitTestResult();
//            hr.getType()获取到的测试类型是HitTestResult的类型
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                // Below API 21 request.toString() is used as the URL text.
                url = request.toString();
            }

            if (url.contains("https://www.app-one.example/index.html#/common/payResult?id")){
                isgoback=true;
                weall.goBack();
                weall.goBack();
                weall.goBack();
            }


            if (hr.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                //没有进行任何操作
                Log.e("WebViewManger", "没有进行重定向操作");
            } else {
                //该版本的api是由重定向行为的
                Log.e("WebViewManger", "进行了重定向操作");
            }
            if (isgoback) {
                if ((url.startsWith("weixin://") || url.startsWith("weixin://"))||(isgoback&&url.contains("wx.tenpay.com"))) {
                    weall.goBack();
                    isgoback=false;
                    return true;
                }
            }

            if (isgoback) {
                if (url.startsWith("alipays:")) {
                    weall.goBack();
                    isgoback=false;
                    return true;
                }
            }
            Log.e("UrlLoading", url);

            if (url.startsWith("tel:")) {
                Log.e("电话", url);
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            } else if (url.startsWith("weixin://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.startsWith("alipays:")) {
                Intent intent = new Intent();
                //H5 启动支付宝客户端必须设置的Action
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // After starting the Alipay app, the default decision is returned; a missing app
                // is only logged here.
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.contains("wx.tenpay.com")) {
                Map<String, String> extraHeaders = new HashMap();
                extraHeaders.put("Referer","https://www.app-one.example");
                extraHeaders.put("UserAgent", "bsyq");
                view.loadUrl(url, extraHeaders);
                return true;
            } else {

                view.loadUrl(url);

                return true;
            }

        }

        /**
         * Error code -8 on the first error shows the reload dialog; couunt grows on every error,
         * so later errors show nothing.
         */
        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.e("onReceivedError 6.0以上","loadError+"+ loadError+" ");
            if (error.getErrorCode() == -8  &&couunt==0){
                Dialog();
            }
            couunt++;
        }


        /**
         * Pre-API-23 twin of the callback above, with the same first-error rule.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("onReceivedError 6.0以下","loadError+"+ loadError);
            if (errorCode == -8  &&couunt==0){
                Dialog();
            }
            couunt++;
        }

        /**
         * Every certificate error cancels the load.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.e("onReceivedSslError","loadError+"+ loadError);
            handler.cancel();

        }
    }
    /**
     * Random per instance: _CurrentID is the listener key for all requests, and the other UUIDs
     * are Tag values telling requestSucceed which request answered.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetCode = UUID.randomUUID().toString();
    private String _GetWxCode = UUID.randomUUID().toString();
    private String _GetCodeTobg = UUID.randomUUID().toString();
    private String _Getbg = UUID.randomUUID().toString();
    private String _GetCodebg1 = UUID.randomUUID().toString();
    private String _GetID = UUID.randomUUID().toString();
    private String _GetCodebg = UUID.randomUUID().toString();
    private String _GetWEIXIN = UUID.randomUUID().toString();
    private String _GetCodeWc = UUID.randomUUID().toString();
    private String _GetCodeToWEIXIN = UUID.randomUUID().toString();
    /**
     * Closes the wait dialog, then runs the branch whose Tag matches; Tag here is the parameter,
     * not the Tag field. A reply counts as successful when success is "true" and error is JSON
     * null, which getString renders as "null".
     */
    @Override
    public void requestSucceed(String RequestID, Object Tag, JSONObject jsonObject) {
        mWaitDialog.closeDialog();
        Log.e("_GetCode", jsonObject.toString());
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetCode)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    JSONObject result = jsonObject.getJSONObject("result");
                    // code -1 shows the server's message instead of a QR image.
                    int code = result.getInt("code");
                    if (code == -1) {


                        Toast.makeText(MainActivity.this,result.getString("message"),Toast.LENGTH_LONG).show();
                    } else {
                        // The QR arrives as base64 in result.data and is drawn into ivcode inside
                        // rlaycontent.
                        bitmap= stringtoBitmap(result.getString("data"));
                        ivcode.setImageBitmap(bitmap);
                        // The capture waits 1 s so the new QR bitmap has been laid out and drawn
                        // into rlaycontent before it is copied.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    bitmap = getScreenShot(rlaycontent);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    // Shrink factor from the JPEG size: 500 KB gives 500 / 32 =
                                    // 15, then 15 / 2 = 7, so max width is the layout width / 7;
                                    // below 64 KB the halved value is 0 and the factor is 1.
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }

                                    File file = new File(path, "Bs");

                                    if (file.exists()||file.mkdirs()){
                                    //  照片 文件
                                        String name = "IMG_"+ System.currentTimeMillis()+".jpg";
                                        File image =new File(file.getPath() + File.separator,name);
                                        // The full-quality capture is written to DCIM/Bs, then
                                        // Compressor writes a smaller copy to the public Pictures
                                        // directory for the thumbnail.
                                        FileOutputStream fileOutputStream = new FileOutputStream(image);

                                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);



                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        Log.e("save","保存成功");
                                        File files =new Compressor(MainActivity.this)
                                                .setMaxWidth(rlaycontent.getWidth()/zoom)
                                                .setMaxHeight(rlaycontent.getHeight()/zoom)
                                                .setQuality(100)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                                .compressToFile(image);
                                        Log.e("File","压缩");
                                        Bitmap thumbBmp =BitmapFactory.decodeFile(files.getAbsolutePath());
                                        Log.e("bitmap的大小",""+files.length()/1024);

                                        // The full capture is the image and the compressed copy
                                        // the thumbnail; the request goes to the WeChat timeline.
                                        WXImageObject imgObj = new WXImageObject(bitmap);
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.mediaObject = imgObj;
                                        msg.setThumbImage(thumbBmp);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                                        boolean regappresult = api.registerApp("YOUR_WX_APP_ID");
                                        api.sendReq(req);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);



                    }
                }else {
                    Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        // Same as the _GetCode branch for rlaycontentcode; when data does not decode, a default
        // image is shown but the capture still runs.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetCodeTobg)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {


                        Toast.makeText(MainActivity.this,result.getString("message"),Toast.LENGTH_LONG).show();
                    } else {
                        bitmap= stringtoBitmap(result.getString("data"));
                        if (bitmap == null) {
                            ivcodeimg.setImageResource(R.mipmap.ivdefault);
                        }else {
                            ivcodeimg.setImageBitmap(bitmap);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    bitmap = getScreenShot(rlaycontentcode);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }

                                    File file = new File(path, "Bs");

                                    if (file.exists()||file.mkdirs()){
                                        //  照片 文件
                                        String name = "IMG_"+ System.currentTimeMillis()+".jpg";
                                        File image =new File(file.getPath() + File.separator,name);
                                        FileOutputStream fileOutputStream = new FileOutputStream(image);

                                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);



                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        Log.e("save","保存成功");
                                        File files =new Compressor(MainActivity.this)
                                                .setMaxWidth(rlaycontentcode.getWidth()/zoom)
                                                .setMaxHeight(rlaycontentcode.getHeight()/zoom)
                                                .setQuality(100)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                                .compressToFile(image);
                                        Log.e("File","压缩");
                                        Bitmap thumbBmp =BitmapFactory.decodeFile(files.getAbsolutePath());
                                        Log.e("bitmap的大小",""+files.length()/1024);

                                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                        miniProgramObj.webpageUrl = shareUrl; // 兼容低版本的网页链接
                                        miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                                        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                                        miniProgramObj.path ="/pages/home?from=web&id="+shareUrl;            //小程序页面路径
                                        WXImageObject imgObj = new WXImageObject(bitmap);
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.mediaObject = imgObj;
                                        msg.setThumbImage(thumbBmp);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                                        boolean regappresult = api.registerApp("YOUR_WX_APP_ID");
                                        api.sendReq(req);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);



                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        // ShareUrl/Create returns an integer id in result; it becomes the PromotionUrlId for the
        // poster QR.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetID)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    int code = jsonObject.getInt("result");
                    GetCodeTobg("0", "3",""+code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
        // Downloads shareImgUrl at original size, shrinks it to a WEBP thumbnail and sends a mini
        // program card, whose page id is the ShareUrl id, to a WeChat chat.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetWEIXIN)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                   final int code = jsonObject.getInt("result");
                    Log.e("result",""+code);
                    Glide.with(this)
                            .load(shareImgUrl).downloadOnly(new FutureTarget<File>() {
                        @Override
                        public File get() throws InterruptedException, ExecutionException {
                            return null;
                        }

                        @Override
                        public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                            return null;
                        }

                        @Override
                        public boolean cancel(boolean mayInterruptIfRunning) {
                            return false;
                        }

                        @Override
                        public boolean isCancelled() {
                            return false;
                        }

                        @Override
                        public boolean isDone() {
                            return false;
                        }

                        @Override
                        public void clear() {

                        }

                        @Override
                        public void getSize(SizeReadyCallback cb) {
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        }

                        @Override
                        public void setRequest(com.bumptech.glide.request.Request request) {

                        }

                        @Override
                        public com.bumptech.glide.request.Request getRequest() {
                            return null;
                        }

                        @Override
                        public void onDestroy() {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            try {
                                // The downloaded file is decoded into the shared bitmap field,
                                // which the thumbnail then replaces.
                                bitmap=BitmapFactory.decodeFile(String.valueOf(resource));
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                ByteArrayOutputStream out = new ByteArrayOutputStream();


                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                int zoom = out.toByteArray().length/1024/32;
                                Log.e("倍数",""+zoom);
                                if (zoom /2 == 0){
                                    zoom = 1;
                                }else {
                                    zoom = zoom /2;
                                }
                                File files =new Compressor(MainActivity.this)
                                        .setMaxWidth(w/zoom)
                                        .setMaxHeight(h/zoom)
                                        .setQuality(100)
                                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                        .compressToFile(resource);
                                bitmap =BitmapFactory.decodeFile(files.getAbsolutePath());
                                Log.e("bitmap的大小",""+files.length()/1024);
                                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                miniProgramObj.webpageUrl = MainActivity.this.shareUrl; // 兼容低版本的网页链接
                                miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                                miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                                miniProgramObj.path = "/pages/home?from=web&id="+code;            //小程序页面路径

                                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                                msg.title = MainActivity.this.shareTitle;                    // 小程序消息title
                                msg.description = "";               // 小程序消息desc
                                msg.setThumbImage(bitmap);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.message = msg;
                                req.scene =SendMessageToWX.Req.WXSceneSession;
                                BsApplication.wx_api.getWXAppSupportAPI();
                                BsApplication.wx_api.sendReq(req);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
            }
        }


        // The ShareUrl id either continues the timeline poster through Getbg (sharetype 2) or
        // becomes the page id of a mini program card sent to a chat.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetCodeWc)) {
            try {
                Log.e("_GetCodeWc",jsonObject.toString());
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    final int code = jsonObject.getInt("result");
                    if (sharetype==2)
                    {
                        Getbg("0", "3",""+code);
                    }
                    else {
                        Glide.with(this)
                                .load(shareImgUrl).downloadOnly(new FutureTarget<File>() {
                            @Override
                            public File get() throws InterruptedException, ExecutionException {
                                return null;
                            }

                            @Override
                            public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                                return null;
                            }

                            @Override
                            public boolean cancel(boolean mayInterruptIfRunning) {
                                return false;
                            }

                            @Override
                            public boolean isCancelled() {
                                return false;
                            }

                            @Override
                            public boolean isDone() {
                                return false;
                            }

                            @Override
                            public void clear() {

                            }

                            @Override
                            public void getSize(SizeReadyCallback cb) {
                                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            }

                            @Override
                            public void setRequest(com.bumptech.glide.request.Request request) {

                            }

                            @Override
                            public com.bumptech.glide.request.Request getRequest() {
                                return null;
                            }

                            @Override
                            public void onDestroy() {

                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onStop() {

                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                try {
                                    bitmap=BitmapFactory.decodeFile(String.valueOf(resource));
                                    int w = bitmap.getWidth();
                                    int h = bitmap.getHeight();
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();


                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }
                                    File files =new Compressor(MainActivity.this)
                                            .setMaxWidth(w/zoom)
                                            .setMaxHeight(h/zoom)
                                            .setQuality(100)
                                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                            .compressToFile(resource);
                                    bitmap =BitmapFactory.decodeFile(files.getAbsolutePath());
                                    Log.e("bitmap的大小",""+files.length()/1024);
                                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                    miniProgramObj.webpageUrl = MainActivity.this.shareUrl; // 兼容低版本的网页链接
                                    miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                                    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                                    miniProgramObj.path = "/pages/home?from=web&id="+code;            //小程序页面路径

                                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                                    msg.title = MainActivity.this.shareTitle;                    // 小程序消息title
                                    msg.description = "";               // 小程序消息desc
                                    msg.setThumbImage(bitmap);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.message = msg;
                                    req.scene =SendMessageToWX.Req.WXSceneSession;
                                    BsApplication.wx_api.getWXAppSupportAPI();
                                    BsApplication.wx_api.sendReq(req);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        // ShareUrl id passed to the three-argument GetCodebg with QrCodeType 3.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetCodebg)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    int code = jsonObject.getInt("result");
                    GetCodebg("0", "3",""+code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }



        // Poster capture like _GetCodeTobg, with the user's salesmanId appended to the mini
        // program path.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetCodebg1)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {


                        Toast.makeText(MainActivity.this,result.getString("message"),Toast.LENGTH_LONG).show();
                    } else {
                        bitmap= stringtoBitmap(result.getString("data"));
                        if (bitmap == null) {
                            ivcodeimg.setImageResource(R.mipmap.ivdefault);
                        }else {
                            ivcodeimg.setImageBitmap(bitmap);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    bitmap = getScreenShot(rlaycontentcode);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }

                                    File file = new File(path, "Bs");

                                    if (file.exists()||file.mkdirs()){
                                        //  照片 文件
                                        String name = "IMG_"+ System.currentTimeMillis()+".jpg";
                                        File image =new File(file.getPath() + File.separator,name);
                                        FileOutputStream fileOutputStream = new FileOutputStream(image);

                                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);



                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        Log.e("save","保存成功");
                                        File files =new Compressor(MainActivity.this)
                                                .setMaxWidth(rlaycontentcode.getWidth()/zoom)
                                                .setMaxHeight(rlaycontentcode.getHeight()/zoom)
                                                .setQuality(100)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                                .compressToFile(image);
                                        Log.e("File","压缩");
                                        Bitmap thumbBmp =BitmapFactory.decodeFile(files.getAbsolutePath());
                                        Log.e("bitmap的大小",""+files.length()/1024);
                                        share = getSharedPreferences("User",MODE_PRIVATE);
                                        String userId = share.getString("userId","");

                                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                        miniProgramObj.webpageUrl = shareUrl; // 兼容低版本的网页链接
                                        miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                                        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                                        miniProgramObj.path ="/pages/home?from=web&id="+shareUrl + "&salesmanId=" + userId;            //小程序页面路径
                                        WXImageObject imgObj = new WXImageObject(bitmap);
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.mediaObject = imgObj;
                                        msg.setThumbImage(thumbBmp);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                                        boolean regappresult = api.registerApp("YOUR_WX_APP_ID");
                                        api.sendReq(req);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);



                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }


        // Poster capture like _GetCodeTobg; the path uses the PromotionUrlId stored by Getbg.
        if (RequestID.equals(_CurrentID) && Tag.equals(_Getbg)) {
            try {
                Log.e("_Getbg",jsonObject.toString());
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {


                        Toast.makeText(MainActivity.this,result.getString("message"),Toast.LENGTH_LONG).show();
                    } else {
                        bitmap= stringtoBitmap(result.getString("data"));
                        if (bitmap == null) {
                            ivcodeimg.setImageResource(R.mipmap.ivdefault);
                        }else {
                            ivcodeimg.setImageBitmap(bitmap);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    bitmap = getScreenShot(rlaycontentcode);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }

                                    File file = new File(path, "Bs");

                                    if (file.exists()||file.mkdirs()){
                                        //  照片 文件
                                        String name = "IMG_"+ System.currentTimeMillis()+".jpg";
                                        File image =new File(file.getPath() + File.separator,name);
                                        FileOutputStream fileOutputStream = new FileOutputStream(image);

                                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);



                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        Log.e("save","保存成功");
                                        File files =new Compressor(MainActivity.this)
                                                .setMaxWidth(rlaycontentcode.getWidth()/zoom)
                                                .setMaxHeight(rlaycontentcode.getHeight()/zoom)
                                                .setQuality(100)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                                .compressToFile(image);
                                        Log.e("File","压缩");
                                        Bitmap thumbBmp =BitmapFactory.decodeFile(files.getAbsolutePath());
                                        Log.e("bitmap的大小",""+files.length()/1024);

                                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                                        miniProgramObj.webpageUrl = shareUrl; // 兼容低版本的网页链接
                                        miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                                        miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                                        miniProgramObj.path ="/pages/home?from=web&id="+PromotionUrlId;            //小程序页面路径
                                        WXImageObject imgObj = new WXImageObject(bitmap);
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.mediaObject = imgObj;
                                        msg.setThumbImage(thumbBmp);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                                        boolean regappresult = api.registerApp("YOUR_WX_APP_ID");
                                        api.sendReq(req);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);



                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        // Same capture-and-share path as _GetCode for the ShareWcLine poster.
        if (RequestID.equals(_CurrentID) && Tag.equals(_GetWxCode)) {
            try {
                String suc= jsonObject.getString("success");
                String error= jsonObject.getString("error");
                if (suc.equals("true")&&error.equals("null")){
                    JSONObject result = jsonObject.getJSONObject("result");
                    int code = result.getInt("code");
                    if (code == -1) {
                        Toast.makeText(MainActivity.this,result.getString("message"),Toast.LENGTH_LONG).show();
                    } else {
                        bitmap= stringtoBitmap(result.getString("data"));
                        ivcode.setImageBitmap(bitmap);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    bitmap = getScreenShot(rlaycontent);
                                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                                    int zoom = out.toByteArray().length/1024/32;
                                    Log.e("倍数",""+zoom);
                                    if (zoom /2 == 0){
                                        zoom = 1;
                                    }else {
                                        zoom = zoom /2;
                                    }

                                    File file = new File(path, "Bs");

                                    if (file.exists()||file.mkdirs()){
                                        //  照片 文件
                                        String name = "IMG_"+ System.currentTimeMillis()+".jpg";
                                        File image =new File(file.getPath() + File.separator,name);
                                        FileOutputStream fileOutputStream = new FileOutputStream(image);

                                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);



                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        Log.e("save","保存成功");
                                        File files =new Compressor(MainActivity.this)
                                                .setMaxWidth(rlaycontent.getWidth()/zoom)
                                                .setMaxHeight(rlaycontent.getHeight()/zoom)
                                                .setQuality(100)
                                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                                .compressToFile(image);
                                        Log.e("File","压缩");
                                        Bitmap thumbBmp =BitmapFactory.decodeFile(files.getAbsolutePath());
                                        Log.e("bitmap的大小",""+files.length()/1024);

                                        WXImageObject imgObj = new WXImageObject(MainActivity.this.bitmap);
                                        WXMediaMessage msg = new WXMediaMessage();
                                        msg.mediaObject = imgObj;
                                        msg.setThumbImage(thumbBmp);
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        final IWXAPI api = WXAPIFactory.createWXAPI(MainActivity.this, "YOUR_WX_APP_ID", true);
                                        boolean regappresult = api.registerApp("YOUR_WX_APP_ID");
                                        api.sendReq(req);
                                    }
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1000);


                    }
                }else {
                    Toast.makeText(this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }



    }

    /**
     * Base64 text to Bitmap; invalid Base64 is caught and gives null, and bytes that are not an
     * image also give null.
     */
    public Bitmap stringtoBitmap(String string) {
//将字符串转换成Bitmap类型
        Bitmap bitmap=null;
        try {
            byte[]bitmapArray;
            bitmapArray= Base64.decode(string,Base64.DEFAULT);
            bitmap= BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Re-encodes above 1 MB at quality 50, then decodes with a sample size near 10: a 4000 x 3000
     * image has ww 400 and be 10. A square image matches neither branch and keeps be 1. The result
     * then goes through compressImage.
     */
    private Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if( baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
//开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = h/10;
        float ww = w/10;
//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth/ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight/hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
//重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        try {
            isBm = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
//压缩好比例大小后再进行质量压缩
        return compressImage(bitmap);
    }

    /**
     * 质量压缩
     */
    private Bitmap compressImage(Bitmap image) {
        // Lowers JPEG quality until the data is at most 128 KB: the first pass re-encodes at 100,
        // then 90, 80 and so on.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 128) { //循环判断如果压缩后图片是否大于128kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * Draws the layout at its current size into a new ARGB_8888 bitmap; the layout must already
     * have non-zero width and height, or createBitmap throws.
     */
    private Bitmap getScreenShot(RelativeLayout layout) {
        Bitmap bitmap = Bitmap
                .createBitmap(layout.getWidth(), layout.getHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (Build.VERSION.SDK_INT >= 11) {
            layout.measure(View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(layout.getHeight(), View.MeasureSpec.EXACTLY)

            );
        }else{
            layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            layout.layout(0, 0, layout.getMeasuredWidth(),
                    layout.getMeasuredHeight());
        }

        layout.draw(canvas);
        return bitmap;
    }
    /**
     * 保存截屏后的图片至相册
     *
     * @param context
     * @param file     要保存的完整文件路径
     * @param fileName 要保存的图片文件名
     * @param map      要保存的Bitmap对象
     */
    public void saveImageToGallery(Context context, File file, String fileName, Bitmap map) {
        // Writes the bitmap as JPEG to file, then asks MediaStore to insert it under fileName.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                map.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The scan is only needed when the insert failed; else the gallery shows the picture twice.
        if (uri == null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
        }
    }

    /**
     * Shared across flows: crop, QR and share callbacks overwrite it, and onDestroy recycles the
     * last one.
     */
    private Bitmap bitmap = null;
    /**
     * Page address from the Url extra; SetCookie derives the cookie origin from it.
     */
    private String url="";
    /**
     * Account type from the Tag extra: "1", "2", or any other value for the center account.
     */
    private String Tag=null;
    private  X5WebView weall;

    @Override
    public void requestSucceed(String s, Object o, HashMap hashMap, String s1) {

    }

    /**
     * Closes the wait dialog so a failed request does not leave it showing.
     */
    @Override
    public void requestFailure(String RequestID, Object Tag, String Msg) {
        mWaitDialog.closeDialog();
        Log.e("requestFailure", Msg);
    }

    @Override
    public void requestSucceed(String s, Object o, JSONArray jsonObjects) {

    }


    boolean isloadUrl = false;
    /**
     * Downloads imgurl at original size, shrinks it to a WEBP thumbnail and sends a mini program
     * card to a WeChat chat, pointing at the detail page with the activity id and the user's
     * salesmanId.
     */
    private void shareActivityWX(final Activity mContext, SHARE_MEDIA string, final String url, String imgurl, String title, final String content, String oo, final String id){
        Glide.with(this)
                .load(imgurl).downloadOnly(new FutureTarget<File>() {
            @Override
            public File get() throws InterruptedException, ExecutionException {
                return null;
            }

            @Override
            public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return null;
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    bitmap=BitmapFactory.decodeFile(String.valueOf(resource));
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();


                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                    int zoom = out.toByteArray().length/1024/32;
                    Log.e("倍数",""+zoom);
                    if (zoom /2 == 0){
                        zoom = 1;
                    }else {
                        zoom = zoom /2;
                    }
                    File files =new Compressor(mContext)
                            .setMaxWidth(w/zoom)
                            .setMaxHeight(h/zoom)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                            .compressToFile(resource);
                    bitmap =BitmapFactory.decodeFile(files.getAbsolutePath());
                    Log.e("bitmap的大小",""+files.length()/1024);
                    final SharedPreferences preferences;
                    preferences=  mContext.getSharedPreferences("User", MODE_PRIVATE);
                    String userId = preferences.getString("userId", "");
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
                    miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                    miniProgramObj.path = "/pages/home?from=detail&id="+id+"&salesmanId="+userId;            //小程序页面路径

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = title;                    // 小程序消息title
                    msg.description = content;               // 小程序消息desc
                    msg.setThumbImage(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    BsApplication.wx_api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });



    }


    /**
     * Like shareActivityWX, but the path carries the user as rid plus serialNumber.
     */
    private void shareActivityToWX(final Activity mContext, SHARE_MEDIA string, final String url, String imgurl, String title, final String content, String oo, final String id, final String serialNumber){
        Glide.with(this)
                .load(imgurl).downloadOnly(new FutureTarget<File>() {
            @Override
            public File get() throws InterruptedException, ExecutionException {
                return null;
            }

            @Override
            public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return null;
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    bitmap=BitmapFactory.decodeFile(String.valueOf(resource));
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();


                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                    int zoom = out.toByteArray().length/1024/32;
                    Log.e("倍数",""+zoom);
                    if (zoom /2 == 0){
                        zoom = 1;
                    }else {
                        zoom = zoom /2;
                    }
                    File files =new Compressor(mContext)
                            .setMaxWidth(w/zoom)
                            .setMaxHeight(h/zoom)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                            .compressToFile(resource);
                    bitmap =BitmapFactory.decodeFile(files.getAbsolutePath());
                    Log.e("bitmap的大小",""+files.length()/1024);
                    final SharedPreferences preferences;
                    preferences=  mContext.getSharedPreferences("User", MODE_PRIVATE);
                    String userId = preferences.getString("userId", "");
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
                    miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id

                    //小程序页面路径
                    miniProgramObj.path = "/pages/home?from=share&id="+id+"&rid="+userId+"&serialNumber="+serialNumber;

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = title;                    // 小程序消息title
                    msg.description = content;               // 小程序消息desc
                    msg.setThumbImage(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    BsApplication.wx_api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });



    }

    String ShareText;
    String shareDesc;
    /**
     * Product variant: the path opens the detail page with the product id and salesmanId, read
     * from the share field set by SetCookie.
     */
    private void sharedetail(Activity activity, SHARE_MEDIA string, final String url, String imgurl, String title, final String content, String oo, final String id){
        Glide.with(this)
                .load(imgurl).downloadOnly(new FutureTarget<File>() {
            @Override
            public File get() throws InterruptedException, ExecutionException {
                return null;
            }

            @Override
            public File get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                return null;
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }

            @Override
            public void setRequest(com.bumptech.glide.request.Request request) {

            }

            @Override
            public com.bumptech.glide.request.Request getRequest() {
                return null;
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    bitmap=BitmapFactory.decodeFile(String.valueOf(resource));
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();


                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    Log.e("原始bitmap的大小",""+out.toByteArray().length/1024);
                    int zoom = out.toByteArray().length/1024/32;
                    Log.e("倍数",""+zoom);
                    if (zoom /2 == 0){
                        zoom = 1;
                    }else {
                        zoom = zoom /2;
                    }
                    File files =new Compressor(activity)
                            .setMaxWidth(w/zoom)
                            .setMaxHeight(h/zoom)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                            .compressToFile(resource);
                    bitmap =BitmapFactory.decodeFile(files.getAbsolutePath());
                    Log.e("bitmap的大小",""+files.length()/1024);

                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    String userId = share.getString("userId","");
                    miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
                    miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
                    miniProgramObj.path = "/pages/detail?id="+id + "&salesmanId=" + userId;            //小程序页面路径

                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = title;                    // 小程序消息title
                    msg.description = content;               // 小程序消息desc
                    msg.setThumbImage(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    BsApplication.wx_api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });



    }

    /**
     * Receives events posted by page bridges on the main thread. msgInt 14 is a WeChat payment:
     * OrderInfo holds a nested JSON string whose fields fill the PayReq; other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJsMessageEvent(JSMessageEvent event) {
        Log.e("JSMessageEvent","event:"+event.toString());
        switch (event.msgInt) {
            case 14:
                try {
                    JSONObject measureObject = new JSONObject(event.msgStr);
                    String type=measureObject.getString("TradeType");
                    String prepayId=measureObject.getString("PrepayId");
                    String OrderInfo=measureObject.getString("OrderInfo");
                    JSONObject mjsonObject=new JSONObject(OrderInfo);
                    String appid = mjsonObject.getString("appid");
                    String noncestr = mjsonObject.getString("noncestr");
                    String packageValue = mjsonObject.getString("package");
                    String partnerid = mjsonObject.getString("partnerid");
                    String prepayid = mjsonObject.getString("prepayid");
                    String sign = mjsonObject.getString("sign");
                    String timestamp = mjsonObject.getString("timestamp");
                    IWXAPI api = WXAPIFactory.createWXAPI(getApplication(), appid, true);
                    api.registerApp(appid);
                    PayReq request = new PayReq();
                    request.appId=appid;
                    request.nonceStr = noncestr;
                    request.packageValue = packageValue;
                    request.sign = sign;
                    request.partnerId = partnerid;
                    request.prepayId = prepayid;
                    request.timeStamp = timestamp;
                    api.registerApp(appid);
                    api.sendReq(request);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

}
