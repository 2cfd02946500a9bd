/*
 * Bridges JavaScript in a WebView to native Android actions: most @JavascriptInterface methods
 * take a string from the page (JSON, Base64 image data or a plain flag) and then start an
 * Activity, share through the Umeng or WeChat SDKs, write a file, or post a numbered Message to
 * the Handler given by the host. The host has to keep two contracts with this class: its Handler
 * must act on each message code sent here, and its onActivityResult must handle request codes 150,
 * 151, 11 and 12. Many methods check a runtime permission and do their work only if it is already
 * granted; otherwise they request it or show a tip and return. State is shared with the rest of
 * the app through static BsApplication fields (token, photo Uri and path, size, page status,
 * WeChat API) and the "User" SharedPreferences file. A photo captured through AppTokePhoto is
 * later removed by AppDeletePhotoCrop using the path stored there.
 */
package com.evnonor.bsyq.js;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CancelActivity;
import com.evnonor.bsyq.CardActivity;
import com.evnonor.bsyq.CommonLoginActivity;
import com.evnonor.bsyq.PhoneNumActivity;
import com.evnonor.bsyq.PostersActivity;
import com.evnonor.bsyq.SearchDetails;
import com.evnonor.bsyq.SelectContactsActivity;
import com.evnonor.bsyq.StoredetailsActivity;
import com.evnonor.bsyq.VipUserActivity;
import com.evnonor.bsyq.listener.umShareListener;
import com.evnonor.bsyq.merchants.ShopDetailsActivity;
import com.evnonor.bsyq.model.CardItem;
import com.evnonor.bsyq.tool.CheckUtils;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.SharePop;
import com.evnonor.bsyq.view.ActionSheetDialog;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.JSMessageEvent;
import ph.PayResultsActivity;

public class ContactJS {

    /**
     * Context for every Intent, Toast, dialog, permission request and share started here; the
     * methods that call finish() close this Activity.
     */
    private Activity app;
    /**
     * Target of the numbered Messages; the page calls bridge methods on the WebView's background
     * thread, so work posted here runs on the Handler's own thread.
     */
    private Handler mHandler;
    /**
     * Set only by the three-argument constructor and left null when the two-argument one is used.
     */
    private X5WebView weall;
    /**
     * DCIM directory on external storage, ending in a separator; SaveImage, SaveImagePhoto and
     * takeForPicture create the "jmzbo" folder under it.
     */
    private String path;

    public ContactJS(Activity app, Handler mHandler, X5WebView weall) {
        // Both constructors build path the same way, so image saves and camera output share one
        // folder whichever is used.
        this.path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        this.app = app;
        this.mHandler = mHandler;
        this.weall = weall;
    }

    public ContactJS(Activity app, Handler mHandler) {
        this.path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        this.app = app;
        this.mHandler = mHandler;
    }


    // 供网页调用，打开选择联系人页面
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SelectContacts(String Msg) {
        // The page's JSON is passed on unchanged under key "json"; the picked contacts come back
        // to the host's onActivityResult under request code 151.
        Log.e("SelectContacts", Msg);
        Intent intent = new Intent(app, SelectContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("json", Msg);
        intent.putExtras(bundle);
        app.startActivityForResult(intent, 151);
    }

    //web调用，JSAppCancel方法 退款跳转
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void onJSAppCancel(String Msg) {
        // Builds a CardItem from the page JSON and opens CancelActivity with it. Every key read is
        // required: a missing key or a wrong type throws JSONException, which is only printed, so
        // nothing opens.
        Log.e("onJSAppCancel", Msg);
        try {
            JSONObject jsonObject = new JSONObject(Msg);
            CardItem item = new CardItem();
            item.setOrderId(jsonObject.getInt("orderId"));
            item.setCouponName(jsonObject.getString("couponName"));
            item.setBeginIndate(jsonObject.getString("beginIndate"));
            item.setEndIndate(jsonObject.getString("endIndate"));
            item.setIndex(jsonObject.getInt("index"));
            item.setOrderNo(jsonObject.getString("orderNo"));
            item.setTitle(jsonObject.getString("title"));
            item.setOrderStatus(jsonObject.getInt("status"));
            item.setProductType(jsonObject.getInt("productType"));
            // Fields the JSON does not carry get placeholder values (empty strings, -1) so
            // CancelActivity receives a fully set item.
            item.setActivityUrl("");
            item.setLogoPicture("");
            item.setQuantity(-1);
            item.setSpreadActivityId(-1);
            Intent intent = new Intent(app, CancelActivity.class);
            intent.putExtra("CardItem", item);
            app.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //web调用，检查联系人权限后打开通讯录页面
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void onJSAppGetContacts(String Msg) {
        // Branches on the contacts permission state. Only AUTH_GRANTED opens PhoneNumActivity in
        // this call, with the JSON under "json" and request code 150. Both the not-requested and
        // denied cases store 20 in the shared BsApplication.data field and then request the
        // permission, so the page's request is not replayed here once granted.
        Log.e("onJSAppGetContacts", Msg);
        int preAuthInfo = CommonRequestPermissionUtils.getReadContactsAuthInfo(app);
        if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
            Log.e("Permission", "联系人权限还未请求");
            BsApplication.data = 20;
            CommonRequestPermissionUtils.requestReadContacts(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("Permission", "联系人权限已授予");
            Intent intent = new Intent(app, PhoneNumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("json", Msg);
            intent.putExtras(bundle);
            app.startActivityForResult(intent, 150);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("Permission", "联系人权限已拒绝");
            BsApplication.data = 20;
            CommonRequestPermissionUtils.requestReadContacts(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("Permission", "联系人权限已拒绝，用户禁止再次询问");
            CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.READ_CONTACTS);
        }

    }

    /**
     * Test hook: shows a short Toast with the passed text appended.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void demo(String con) {
        Toast.makeText(app, "测试demo" + con, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void GoBackAppMethod(final String str) {
        // The exact string "string" posts code 3, anything else code 7; equals is case-sensitive,
        // so "String" takes the code-7 path. The Handler does the actual navigation.
        Log.e("GoBackAppMethod", str);
        if (str.equals("string")) {
            Message message = new Message();
            message.what = 3;
            mHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 7;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //返回首页
    public void AppHomePage(final String str) {
        // For any value except "shop", broadcasts action "HomeReceiver" with "tpye" 0 before
        // finishing; "shop" skips the broadcast and only finishes this Activity.
        Log.e("AppHomePage", str);
        if (!str.equals("shop")) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("HomeReceiver");
            intent.putExtra("tpye", 0);
            app.sendBroadcast(intent);
            app.finish();
        } else {
            app.finish();
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SendToVipUser(final String str) {
        // Forwards the raw string under extra "string" without parsing it.
        Log.e("SendToVipUser", str);
        Intent intent = new Intent(app, VipUserActivity.class);
        intent.putExtra("string", str);
        app.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppServicePage(final String str) {
        // "shop" posts code 5, any other value code 6.
        Log.e("AppServicePage", str);
        if (str.equals("shop")) {
            Message message = new Message();
            message.what = 5;
            mHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 6;
            mHandler.sendMessage(message);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享活动到微信
    public void ShareActivityToWX(final String string) {
        // The raw string goes to the Handler as message.obj with code 12; parsing happens there.
        Log.e("ShareActivityToWX", string);
        Message message = new Message();
        message.what = 12;
        message.obj = string;
        mHandler.sendMessage(message);
    }


    /**
     * Sets the shared token to an empty string before opening the login screen, so any later
     * reader of BsApplication.token gets an empty value; the argument is ignored.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppLogin(final String str) {
        //清空token  跳转Login页面
        BsApplication.token = "";
        Intent intent = new Intent(app, CommonLoginActivity.class);
        app.startActivity(intent);
    }

    /**
     * Posts code 1 to the host Handler; cloce below posts code 0.
     */
    private void Show() {
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    /**
     * Posts code 0, the counterpart of Show's code 1.
     */
    private void cloce() {
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessage(message);
    }


    //分享到微信
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ShareToWX(final String str) {
        // Posts code 13 with the raw string as obj.
        Log.e("ShareToWX", str);
        Message message = new Message();
        message.what = 13;
        message.obj = str;
        mHandler.sendMessage(message);
    }


    //分享到Line
    @JavascriptInterface
    public void ShareLine(final String str) {
        // Posts code 9 with the raw string as obj; the log line records only the method name, not
        // the payload.
        Log.e("ShareLine", "ShareLine");
        Message message = new Message();
        message.obj = str;
        message.what = 9;
        mHandler.sendMessage(message);
    }

    //分享到微信朋友圈
    @JavascriptInterface
    public void ShareWXTimeLine(final String str) {
        // Posts code 10 with the raw string as obj.
        Log.e("ShareWXTimeLine", "ShareWXTimeLine");
        Message message = new Message();
        message.obj = str;
        message.what = 10;
        mHandler.sendMessage(message);
    }


    /**
     * Requires write-storage permission; only when it is already granted is the JSON parsed and a
     * web link shared to QQ through share(). Keys Url, Content, ActivityName and ShareText must
     * all exist, but Content and ActivityName are only logged. ShareText becomes the link title,
     * the thumbnail URL and description are fixed strings, and the extra text is empty.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ShareToQQ(final String str) {
        Log.e("ShareToQQ", str);
        int preAuthInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(app);
        if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
            Log.e("Permission", "写权限还未请求");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("Permission", "写权限已授予");
            try {
                JSONObject jsonObject = new JSONObject(str);
                String url = jsonObject.getString("Url");
                String name = jsonObject.getString("Content");
                String activityName = jsonObject.getString("ActivityName");
                String text = jsonObject.getString("ShareText");
                Log.e("Content name", name + " " + activityName);
                share(app, SHARE_MEDIA.QQ, url, "https://static.example/images/logo.jpg", text, "拉人来抢电子券！店铺消费马上抵钱，快来播！", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("Permission", "写权限已拒绝");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("Permission", "写权限已拒绝，用户禁止再次询问");
            CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Decodes the Base64 payload to a Bitmap, re-encodes it as JPEG through bitmap2Bytes with a 32
     * KB cap, decodes that back, and shares the result to WeChat through Umeng with
     * umShareListener reporting through mHandler. Decoding the capped bytes means the shared
     * bitmap carries the quality loss of the cap.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享图片到微信
    public void ShareImageToWX(final String str) {
        Log.e("ShareImageToWX", str);
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        Bitmap codebitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        // bitmap2Bytes stops at quality 0, so a very large image can still come back above 32 KB.
        byte[] bytes = bitmap2Bytes(codebitmap, 32);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        UMImage image = new UMImage(app, bitmap);
        image.setTitle("传播礼");
        image.setDescription("");
        new ShareAction(app)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("")//分享内容
                .withMedia(image).setCallback(new umShareListener(app, mHandler)).share();
    }

    /**
     * Same decode, 32 KB re-encode and share pipeline as ShareImageToWX, but the platform is QQ.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ShareImageToQQ(final String str) {
        Log.e("ShareImageToQQ", str);
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        Bitmap codebitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        byte[] bytes = bitmap2Bytes(codebitmap, 32);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        UMImage image = new UMImage(app, bitmap);
        image.setTitle("传播礼");
        image.setDescription("");
        new ShareAction(app)
                .setPlatform(SHARE_MEDIA.QQ)
                .withText("")//分享内容
                .withMedia(image).setCallback(new umShareListener(app, mHandler)).share();
    }

    /**
     * Writes a Base64-encoded image to DCIM/jmzbo as IMG_<current millis>.jpg, but only when write
     * permission is already granted; other permission states request it or show a tip and return.
     * If the folder cannot be created the method returns silently.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SaveImage(final String str) {
        Log.e("SaveImage", str);
        int preAuthInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(app);
        if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
            Log.e("Permission", "写权限还未请求");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("Permission", "写权限已授予");
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            Bitmap codebitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            File appDir = new File(path, "jmzbo");
            if (!appDir.exists()) {
                if (!appDir.mkdirs()) {
                    return;
                }
            }
            // Millisecond names keep two saves from colliding unless both happen in the same
            // millisecond.
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir.getPath() + File.separator, fileName);
            saveImageToGallery(app, file, fileName, codebitmap);
            // saveImageToGallery deletes the file after a write error, so this Toast shows only
            // after a successful write.
            if (file.exists()) {
                Toast.makeText(app, "保存成功", Toast.LENGTH_SHORT).show();
            }
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("Permission", "写权限已拒绝");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("Permission", "写权限已拒绝，用户禁止再次询问");
            CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Formats today's date as yyyy-MM-dd with the default locale and time zone; SaveXLS uses it as
     * the file name.
     */
    public static String getTimeString() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        return df.format(Calendar.getInstance().getTime());//获取当前时间
    }

    /**
     * Writes the decoded bytes unchanged to jmzbo/<date>.xls at the external storage root, not
     * under DCIM as images are, and checks no permission itself. The name has day resolution and
     * FileOutputStream truncates, so a second export on the same day replaces the first. On
     * success the absolute path is posted as code 11; on an I/O error nothing is posted.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //保存Xls表格
    public void SaveXLS(final String str) {
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "jmzbo");
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return;
            }
        }
        String fileName = getTimeString() + ".xls";
        File file = new File(appDir.getPath(), fileName);
        try {
            // finally closes the stream even when write or flush throws; the exception still
            // reaches the outer catch, which skips the message.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(decode);
                fos.flush();
            } finally {
                fos.close();
            }
            Log.e("SaveXLS", file.toString());
            Message message = new Message();
            message.what = 11;
            message.obj = file.toString();
            mHandler.sendMessage(message);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveImageToGallery(Context context, File file, String fileName, Bitmap bmp) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return;
        }
        String insertedUri = null;
        try {
            insertedUri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (insertedUri == null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
        }
    }

    /**
     * Lowers JPEG quality in steps of 10 until the size in whole kilobytes (integer division) is
     * at most maxKb or quality has gone below 0. The first loop pass encodes at 100 again because
     * options is lowered after compressing. Example with maxKb 32: 33,000 bytes counts as 32 KB,
     * so the loop never runs; a 90 KB image tries 100, 90, 80 and so on. After the pass at quality
     * 0 the loop ends even if the result is still above maxKb.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
        Log.e("图片大小：", baos.toByteArray().length / 1024 + "");
        while (baos.toByteArray().length / 1024 > maxKb && options >= 0) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        Log.e("图片大小：", baos.toByteArray().length / 1024 + "");
        return baos.toByteArray();
    }

    //分享到小程序
    private void shareActivityToWX(final Activity mContext, SHARE_MEDIA media, String url, String imageurl, String urltitle, String urlDescription, String tag3, String id) {
        // Builds a WeChat mini-program card. Glide first loads the image as a Bitmap only to learn
        // its size; then a new thread fetches the same URL as a file, because
        // downloadOnly(...).get() blocks until the download ends. Compressor writes a copy with
        // each side capped at a quarter into the public Pictures folder, and that copy becomes the
        // card thumbnail.
        Glide.with(mContext).load(imageurl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Log.e("bitmap", "1111111111111111111");
                            File file = Glide.with(mContext).load(imageurl).downloadOnly(width, height).get();
                            // Example: an 800 x 600 source is limited to 200 x 150; quality stays
                            // 100, so only the size reduction makes the file smaller.
                            File file1 = new Compressor(mContext).setMaxWidth(width / 4).setMaxHeight(height / 4)
                                    .setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                            .getAbsolutePath()).compressToFile(file);
                            Bitmap bitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
                            Log.e("bitmap的大小", file1.length() / 1024 + "");

                            // rid is the userId from the "User" preferences, or an empty string if
                            // none is stored, so the card path still forms.
                            SharedPreferences preferences = mContext.getSharedPreferences("User", Activity.MODE_PRIVATE);
                            String shareid = preferences.getString("userId", "");
                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                            miniProgramObj.webpageUrl = url;
                            // The shared SmallVersion field selects which build of the mini
                            // program the card opens.
                            miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                            miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
                            miniProgramObj.path = "/pages/home?from=share&id=" + id + "&rid=" + shareid;            //小程序页面路径

                            //初始化WXMediaMessage对象,将miniProgramObj填充进去
                            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                            msg.title = urltitle;
                            msg.description = urlDescription;     // 小程序消息desc
                            msg.setThumbImage(bitmap1);
                            //初始化一个SendMessageToWX.Req对象;
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            // WXSceneSession sends the card to a chat session.
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            //调用api的sendReq()，向微信客户端发送请求;
                            BsApplication.wx_api.sendReq(req);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }


    //分享详情到小程序
    private void sharedetail(final Activity mContext, SHARE_MEDIA media, String url, String imageurl, String urltitle, String urlDescription, String tag3, String id) {

        // Same two-stage load and quarter-size compression as shareActivityToWX, but the card
        // opens the detail page with only the id, so no user id is read from preferences.
        Glide.with(mContext).load(imageurl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            File file = Glide.with(mContext).load(imageurl).downloadOnly(width, height).get();
                            File file1 = new Compressor(mContext).setMaxWidth(width / 4).setMaxHeight(height / 4)
                                    .setQuality(100).setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                            .getAbsolutePath()).compressToFile(file);
                            Bitmap bitmap1 = BitmapFactory.decodeFile(file1.getAbsolutePath());
                            Log.e("bitmap的大小", file1.length() / 1024 + "");

                            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                            miniProgramObj.webpageUrl = url;
                            miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                            miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
                            miniProgramObj.path = "/pages/detail?id=" + id;            //小程序页面路径


                            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                            msg.title = urltitle;
                            msg.description = urlDescription;     // 小程序消息desc
                            msg.setThumbImage(bitmap1);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;

                            BsApplication.wx_api.sendReq(req);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }

    // 分享到小程序，在子线程加载bitmap
    private void shareUMMin(final Activity mContext, SHARE_MEDIA media, String url, final String imageurl, String urltitle, String urlDescription, String tag3, String id) {
        // ImageLoader.loadImageSync blocks until the image is loaded, so the whole card build runs
        // on a new thread. The bitmap is shrunk by comp before it becomes the thumbnail; the path
        // and fields match shareActivityToWX, including rid from the "User" preferences.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageurl);
                Bitmap bitmap1 = comp(bitmap);
                SharedPreferences preferences = mContext.getSharedPreferences("User", Activity.MODE_PRIVATE);
                String shareid = preferences.getString("userId", "");
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = url;
                miniProgramObj.miniprogramType = BsApplication.SmallVersion;// 正式版:0，测试版:1，体验版:2
                miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
                miniProgramObj.path = "/pages/home?from=share&id=" + id + "&rid=" + shareid;            //小程序页面路径


                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = urltitle;
                msg.description = urlDescription;     // 小程序消息desc
                msg.setThumbImage(bitmap1);
                //初始化一个SendMessageToWX.Req对象;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //调用api的sendReq()，向微信客户端发送请求;
                BsApplication.wx_api.sendReq(req);
            }
        }).start();
    }

    /**
     * Re-encodes the image as JPEG, reads only its bounds, decodes again with an integer
     * inSampleSize taken from the longer side against 250 wide or 400 high, and then hands the
     * result to compressImage. Example: 1000 x 800 gives be = 1000 / 250 = 4; 600 x 1200 gives be
     * = 1200 / 400 = 3. A square image matches neither branch and keeps be = 1.
     */
    private Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // If quality 100 gives more than 1024 KB, the image is re-encoded at 50 before the bounds
        // are read.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds true this call fills outWidth and outHeight and returns no
        // pixels; the stream is then used up, so a fresh one is made for the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 400f;//这里设置高度为400f
        float ww = 250f;//这里设置宽度为250f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if ( w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if ( w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Steps JPEG quality down by 10 until the encoding is at most 128 KB, with the first loop pass
     * again at 100, then decodes the final bytes into a new Bitmap. An image already within 128 KB
     * at quality 100 comes back as a re-decoded copy.
     */
    private Bitmap compressImage(Bitmap image) {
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

    //分享网页链接
    private void share(Activity mContext, SHARE_MEDIA media, String url, String imageurl, String urltitle, String urlDescription, String tag3) {
        // Shares a web link through Umeng: url becomes a UMWeb, imageurl serves as the web
        // thumbnail and also as that image's own thumb, and tag3 is sent as the accompanying text.
        // Share results go to umShareListener built with mHandler.
        UMImage image = new UMImage(mContext, imageurl);//网络图片
        image.setThumb(new UMImage(mContext, imageurl));
        UMWeb web = new UMWeb(url);
        web.setTitle(urltitle);//标题
        web.setThumb(image);  //缩略图
        web.setDescription(urlDescription);//描述

        new ShareAction(mContext).setPlatform(media)
                .withText(tag3)
                .withMedia(web)
                .setCallback(new umShareListener(mContext, mHandler)).share();
    }

    /**
     * Takes a string and an int from the page and stores them in BsApplication.boo and
     * BsApplication.Which, overwriting earlier values, for other code to read; nothing else
     * happens.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void onJSAppGetPageStatus(String pagestutas, int flag) {
        BsApplication.boo = pagestutas;
        BsApplication.Which = flag;
        Log.e("isPreview", pagestutas + flag);
    }

    //分享
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ShareActivity(final String str) {
        // Opens PostersActivity with the raw string under "json".
        Log.e("ShareActivity", str);
        Intent intent = new Intent(app, PostersActivity.class);
        intent.putExtra("json", str);
        app.startActivity(intent);
    }

    //H5调用群发短信
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SendSmsContacts(String msg) {
        // Expects "phoneNumber" as a comma-separated list and "sms" as the message body. The
        // numbers are joined with ';' into one smsto: URI for several recipients; for "a,b" the
        // URI is smsto:a;b; with a trailing separator. A missing key shows a parse-error Toast and
        // opens nothing.
        Log.e("SendSmsContacts", msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String[] expList = jsonObject.getString("phoneNumber").split(",");
            String sms = jsonObject.getString("sms");
            String str = "";
            for (int i = 0; i < expList.length; i++) {
                str += expList[i] + ";";
            }
            Log.e("Number", str);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + str));
            intent.putExtra("sms_body", sms);
            app.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(app, "数据解析出错", Toast.LENGTH_LONG).show();
        }

    }


    //H5调用群发短信
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SendContacts(String msg) {
        // Same SMS intent as SendSmsContacts, but the numbers come from the "phone" field of each
        // object in the "whiteList" array; an empty array gives a bare "smsto:" URI.
        Log.e("SendContacts", msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray jsonArray = jsonObject.getJSONArray("whiteList");
            String str = "";
            String sms = jsonObject.getString("sms");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                str += json.getString("phone") + ";";
            }
            Log.e("phoneNumber", str);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + str));
            intent.putExtra("sms_body", sms);
            app.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(app, "数据解析出错", Toast.LENGTH_LONG).show();
        }
    }

    //拍照
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppTokePhoto(String str) {
        // Sets BsApplication.iscamera and stores the parsed size before showing a non-cancellable
        // sheet with camera and album items. A non-numeric string throws NumberFormatException
        // from parseInt after iscamera has been set, so the sheet never appears. Each item checks
        // its own permission and goes on only when it is already granted.
        BsApplication.iscamera = true;
        Log.e("AppTokePhoto", str);
        BsApplication.size = Integer.parseInt(str);
        new ActionSheetDialog(app)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Only the granted state starts the camera; the other states
                                // request CAMERA or show the tip, and the user has to pick the
                                // item again.
                                int preAuthInfo = CommonRequestPermissionUtils.getCameraAuthInfo(app);
                                if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
                                    Log.e("Permission", "相机权限还未请求");
                                    CommonRequestPermissionUtils.requestCamera(app);
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                    Log.e("Permission", "相机权限已授予");
                                    takeForPicture();
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
                                    Log.e("Permission", "相机权限已拒绝");
                                    CommonRequestPermissionUtils.requestCamera(app);
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                    Log.e("Permission", "相机权限已拒绝，用户禁止再次询问");
                                    CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.CAMERA);
                                }
                            }
                        })
                .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The album item checks write-storage permission; only the granted
                                // state calls takeForPhoto.
                                int preAuthInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(app);
                                if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
                                    Log.e("Permission", "写权限还未请求");
                                    CommonRequestPermissionUtils.requestWriteStorage(app);
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                    Log.e("Permission", "写权限已授予");
                                    takeForPhoto();
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
                                    Log.e("Permission", "写权限已拒绝");
                                    CommonRequestPermissionUtils.requestWriteStorage(app);
                                } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                    Log.e("Permission", "写权限已拒绝，用户禁止再次询问");
                                    CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                        })
                .setOnClickListener(new View.OnClickListener() {
                    // The cancel listener is empty, so iscamera and size set above keep their
                    // values after a cancel.
                    @Override
                    public void onClick(View v) { //取消按钮
                    }
                }).show();
    }

    /**
     * Creates DCIM/jmzbo, picks IMG_<millis>.jpg, and starts the camera with EXTRA_OUTPUT pointing
     * there under request code 11. The Uri and absolute path go into BsApplication so the result
     * handling and AppDeletePhotoCrop can find the photo. If the folder cannot be created it
     * returns without launching.
     */
    private void takeForPicture() {
        final File appDir = new File(path, "jmzbo");
        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                return;
            }
        }
        //保存图片名字
        final String photoFileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir.getPath() + File.separator + photoFileName);
        //打开照相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            BsApplication.photoUri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            BsApplication.photoUri = Uri.fromFile(file);
        }
        BsApplication.photopath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, BsApplication.photoUri);
        app.startActivityForResult(intent, 11);
    }

    private void takeForPhoto() {
        // Opens the system image picker; the chosen image comes back to the host under request
        // code 12.
        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        app.startActivityForResult(pickIntent, 12);
    }

    //删除拍照返回相册的照片
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppDeletePhotoCrop(String str) {
        // Removes the photo whose path takeForPicture stored in BsApplication.photopath: first its
        // media-store row, matched on DATA through a bound argument, then the file, then a scanner
        // broadcast so the gallery drops it. The argument is ignored; the path must have been set
        // by an earlier capture.
        ContentResolver resolver = app.getContentResolver();
        //照片的原始资源地址
        Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String url = BsApplication.photopath;
        Log.e("AppDeletePhotoCrop", MediaStore.Images.ImageColumns.DATA + "='" + url + "'");
        //从媒体库中删除该照片的记录
        resolver.delete(originalUri, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{url});
        File file = new File(url);
        if (file.exists()) {
            file.delete();
        }
        //发送广播通知更新数据库
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    //点击搜索结果
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppSearchResult(final String str) {
        // Ignores the argument and opens SearchDetails with fixed "code" and "tag" extras.
        Log.e("AppSearchResult", "AppSearchResult");
        Intent intent = new Intent(app, SearchDetails.class);
        intent.putExtra("code", "4509");
        intent.putExtra("tag", "3");
        app.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //打开订单页面
    public void AppMyOrder(final String order) {
        // Opens CardActivity with filter "0"; the order string is only logged.
        Log.e("AppMyOrder", order);
        Intent intent = new Intent(app, CardActivity.class);
        intent.putExtra("filter", "0");
        app.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //打开app直接打开铺子详情
    public void AppShopActivityMyOrder(final int id) {
        // The int id is turned into a String extra, so StoredetailsActivity has to read "id" as
        // text.
        Log.e("AppShopActivityMyOrder", "id=" + id);
        Intent intent = new Intent(app, StoredetailsActivity.class);
        intent.putExtra("id", id + "");
        app.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //打开app跳转铺子详情
    public void AppShopDetails(int id) {
        // Same id handling as AppShopActivityMyOrder, but opens ShopDetailsActivity.
        Log.e("AppShopActivityMyOrder", "id=" + id);
        Intent intent = new Intent(app, ShopDetailsActivity.class);
        intent.putExtra("id", id + "");
        app.startActivity(intent);
    }

    //分享
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ThemeShareMethod(final String str) {
        // Posts Handler code 14 with the raw string; this is separate from the EventBus code 14
        // used in OrderPayMethod.
        Log.e("ThemeShareMethod ", str);
        Message message = new Message();
        message.obj = str;
        message.what = 14;
        mHandler.sendMessage(message);
    }

    //分享
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void WebCallShareMethod(final String str) {
        // All five share keys must be present; a missing one throws JSONException, which is only
        // printed, so no popup appears. shareType is passed to SharePop as a string.
        Log.e("WebCallShareMethod", str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            String title = jsonObject.getString("shareTitle");
            String ShareDes = jsonObject.getString("shareDes");
            String Url = jsonObject.getString("shareImage");
            String link = jsonObject.getString("shareUrl");
            String type = jsonObject.getString("shareType");
            SharePop.ShareWindow(app, title, ShareDes, Url, link, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //网页调用外部地图
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void WebCallAppLocationMethod(final String str) {
        // Reads name, lat and lng, checks three map apps by package name, and shows a sheet
        // listing only the installed ones in a fixed order; with none installed it shows a Toast
        // only. lat and lng stay strings, and only the Baidu branch parses them, so a non-numeric
        // value fails only there.
        Log.e("AppLocationMethod", str);
        //地点信息
        try {
            JSONObject jsonObject = new JSONObject(str);
            final String title = jsonObject.getString("name");
            final String mLat = jsonObject.getString("lat");
            final String mLng = jsonObject.getString("lng");
            boolean baidu = CheckUtils.isApplicationInstall("com.baidu.BaiduMap");
            boolean gaode = CheckUtils.isApplicationInstall("com.autonavi.minimap");
            boolean tengxun = CheckUtils.isApplicationInstall("com.tencent.map");
            if (!baidu && !gaode && !tengxun) {
                Toast.makeText(app, "并没有安装有任何地图", Toast.LENGTH_LONG).show();
            } else {
                // The labels added here are compared again in onClick, so a label must be spelled
                // the same in both places.
                final List<String> data = new ArrayList<>();
                if (baidu) {
                    data.add("百度地图");
                }
                if (gaode) {
                    data.add("高德地图");
                }
                if (tengxun) {
                    data.add("腾讯地图");
                }
                new ActionSheetDialog(app).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(data, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // which is treated as 1-based: which 1 selects
                                        // data.get(0).
                                        if (data.get(which - 1).equals("百度地图")) {
                                            // 坐标偏移转换为百度坐标
                                            double x = Double.parseDouble(mLng);
                                            double y = Double.parseDouble(mLat);
                                            // Shifts the point in polar form: z is the radius plus
                                            // a small sine term, theta the angle plus a small
                                            // cosine term, then fixed offsets are added. Trace for
                                            // lng 0, lat 0: z = 0, theta = 0 + cos(0) x 3e-06 =
                                            // 3e-06, so bdLng = 0.0065 and bdLat = 0.006.
                                            double z = Math.sqrt(x * x + y * y) + Math.sin(y * Math.PI * 3000.0 / 180.0) * 2e-05;
                                            double theta = Math.atan2(y, x) + Math.cos(x * Math.PI * 3000.0 / 180.0) * 3e-06;
                                            double bdLng = Math.cos(theta) * z + 0.0065;
                                            double bdLat = z * Math.sin(theta) + 0.006;
                                            Uri uri = Uri.parse("baidumap://map/navi?src=com.evnonor.bsyq&query=" + title + "&mLat=" + bdLat + "&mLng=" + bdLng);
                                            Log.e("baidu", uri.toString());
                                            // 打开百度地图
                                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                                            app.startActivity(intent); // 启动调用
                                        } else if (data.get(which - 1).equals("高德地图")) {
                                            // Passes lat and lon unconverted; setPackage limits
                                            // the intent to that one app.
                                            StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=");
                                            stringBuffer.append("com.evnonor.bsyq").append("&lat=").append(mLat)
                                                    .append("&lon=").append(mLng).append("&dev=").append(0)
                                                    .append("&style=").append(2);
                                            Log.e("stringBuffer", stringBuffer.toString());
                                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                                            intent.setPackage("com.autonavi.minimap");
                                            app.startActivity(intent);
                                        } else if (data.get(which - 1).equals("腾讯地图")) {
                                            // Passes the coordinates unconverted as "lat,lng", and
                                            // the title goes into the URI as given.
                                            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + title + "&tocoord=" + mLat + "," + mLng + "&policy=0&referer=com.evnonor.bsyq");
                                            Log.e("Myurl", uri.toString());
                                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                                            app.startActivity(intent);
                                        }
                                    }
                                }).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void ShareImageToWEIXIN(final String imge) {
        Log.e("ShareImageToWEIXIN", imge);
        // Drops the first 22 characters before Base64 decoding, so the page has to send a prefix
        // of that length before the data; a shorter string throws StringIndexOutOfBoundsException.
        // Unlike ShareImageToWX, the bitmap is shared at its decoded size, without the 32 KB
        // re-encode.
        String notXY = imge.substring(22, imge.length());
        byte[] decode = Base64.decode(notXY, Base64.DEFAULT);
        Bitmap codebitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        UMImage image = new UMImage(app, codebitmap);
        image.setTitle("传播礼");
        image.setDescription("");
        new ShareAction(app)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText("")//分享内容
                .withMedia(image)
                .setCallback(new umShareListener(app, mHandler))
                .share();
    }

    //拍照生成图片
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SaveImagePhoto(final String str) {
        Log.e("SaveImage", str);
        // Same save as SaveImage after dropping the first 22 characters. The substring runs before
        // the permission check, so a string shorter than 22 characters throws even when permission
        // is missing.
        String notXY = str.substring(22, str.length());
        int preAuthInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(app);
        if (preAuthInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) { //表示权限还未请求
            Log.e("Permission", "写权限还未请求");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
            Log.e("Permission", "写权限已授予");
            byte[] decode = Base64.decode(notXY, Base64.DEFAULT);
            Bitmap codebitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            File appDir = new File(path, "jmzbo");
            if (!appDir.exists()) {
                if (!appDir.mkdirs()) {
                    return;
                }
            }
            //保存图片名字
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            File file = new File(appDir.getPath() + File.separator, fileName);
            saveImageToGallery(app, file, fileName, codebitmap);
            if (file.exists()) {
                Toast.makeText(app, "图片已保存到本地相册", Toast.LENGTH_SHORT).show();
            }
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
            Log.e("Permission", "写权限已拒绝");
            CommonRequestPermissionUtils.requestWriteStorage(app);
        } else if (preAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
            Log.e("Permission", "写权限已拒绝，用户禁止再次询问");
            CommonRequestPermissionUtils.showPermissionTip(app, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享到微信
    public void ThemeShareToWc(final String str) {
        // Posts code 15 with the raw string as obj.
        Log.e("ThemeShareToWc", str);
        Message message = new Message();
        message.obj = str;
        message.what = 15;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享到Line
    public void ThemeShareToLine(final String str) {
        // Posts code 16 with the raw string as obj.
        Log.e("ThemeShareToWc", str);
        Message message = new Message();
        message.obj = str;
        message.what = 16;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享卡片到微信朋友
    public void ThemeShareWc(final String str) {
        // Posts code 17 with the raw string as obj and logs nothing.
        Message message = new Message();
        message.obj = str;
        message.what = 17;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享卡片到Line
    public void ThemeShareLine(final String str) {
        // Posts code 18 with the raw string as obj.
        Log.e("ThemeShareLine", str);
        Message message = new Message();
        message.obj = str;
        message.what = 18;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享卡片到微信朋友
    public void DetailsShareWc(final String str) {
        // Posts code 19 with the raw string as obj.
        Log.e("DetailsShareWc", str);
        Message message = new Message();
        message.obj = str;
        message.what = 19;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享卡片到Line
    public void DetailsShareLine(final String str) {
        // Posts code 20 with the raw string as obj.
        Log.e("DetailsShareLine", str);
        Message message = new Message();
        message.obj = str;
        message.what = 20;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享卡片到微信朋友
    public void SendMessageToWc(final String str) {
        // Posts code 17, the same code as ThemeShareWc, so the Handler handles both calls alike.
        Message message = new Message();
        message.obj = str;
        message.what = 17;
        mHandler.sendMessage(message);
    }

    private String buildTransaction(final String type) {
        // Appends the current millis to type, or returns the millis alone for null: "img" at 1700
        // ms gives "img1700".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void SaveShopTokenMethod(final String obj) {
        // The "" + prefix turns a null argument into "null", so Log.e never gets a null message;
        // the value itself is posted as code 21.
        Log.e("SaveShopTokenMethod", "" + obj);
        Message message = new Message();
        message.what = 21;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享商品
    public void AppShareProductMethod(final String str) {
        // Posts code 22 with the raw string as obj.
        Log.e("AppShareProductMethod", str);
        Message message = new Message();
        message.obj = str;
        message.what = 22;
        mHandler.sendMessage(message);
    }


    //进入商铺管理页面
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void GoShopManageMethod() {
        // Takes no argument: broadcasts "HomeReceiver" with "tpye" 6, then finishes this Activity.
        Log.e("GoShopManageMethod", "11111111111");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("HomeReceiver");
        intent.putExtra("tpye", 6);
        app.sendBroadcast(intent);
        app.finish();
    }

    //进入首页
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void GoHomePageMethod(final String str) {
        // Same as AppHomePage's non-shop path, "tpye" 0 and then finish; the argument is ignored.
        Log.e("GoShopManageMethod", "11111111111");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("HomeReceiver");
        intent.putExtra("tpye", 0);
        app.sendBroadcast(intent);
        app.finish();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //进入个人中心
    public void GoPersonCenterMethod(final String str) {
        // Broadcasts "HomeReceiver" with "tpye" 4, then finishes this Activity; the argument is
        // ignored.
        Log.e("GoPersonCenterMethod", "11111111111");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("HomeReceiver");
        intent.putExtra("tpye", 4);
        app.sendBroadcast(intent);
        app.finish();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void AppNavigateMethod(final String str) {
        // Same map chooser as WebCallAppLocationMethod, but the JSON keys are shopName, latitude
        // and longitude.
        Log.e("AppNavigateMethod", str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            final String title = jsonObject.getString("shopName");
            final String mLat = jsonObject.getString("latitude");
            final String mLng = jsonObject.getString("longitude");
            boolean baidu = CheckUtils.isApplicationInstall("com.baidu.BaiduMap");
            boolean gaode = CheckUtils.isApplicationInstall("com.autonavi.minimap");
            boolean tengxun = CheckUtils.isApplicationInstall("com.tencent.map");
            if (!baidu && !gaode && !tengxun) {
                Toast.makeText(app, "并没有安装有任何地图", Toast.LENGTH_LONG).show();
            } else {
                final List<String> data = new ArrayList<>();
                if (baidu) {
                    data.add("百度地图");
                }
                if (gaode) {
                    data.add("高德地图");
                }
                if (tengxun) {
                    data.add("腾讯地图");
                }
                new ActionSheetDialog(app).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(data, ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // which is treated as 1-based here too: which 1 selects
                                        // data.get(0).
                                        if (data.get(which - 1).equals("百度地图")) {
                                            // 坐标偏移转换为百度坐标
                                            double x = Double.parseDouble(mLng);
                                            double y = Double.parseDouble(mLat);
                                            // Polar shift using the sine and cosine of y x PI and
                                            // x x PI; at lng 0, lat 0 it still gives bdLng 0.0065
                                            // and bdLat 0.006.
                                            double z = Math.sqrt(x * x + y * y) + Math.sin(y * Math.PI) * 2e-05;
                                            double theta = Math.atan2(y, x) + Math.cos(x * Math.PI) * 3e-06;
                                            double bdLng = Math.cos(theta) * z + 0.0065;
                                            double bdLat = z * Math.sin(theta) + 0.006;
                                            Uri uri = Uri.parse("baidumap://map/navi?src=com.evnonor.bsyq&query=" + title + "&mLat=" + bdLat + "&mLng=" + bdLng);
                                            Log.e("baidu", uri.toString());
                                            // 打开百度地图
                                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                                            app.startActivity(intent); // 启动调用
                                        } else if (data.get(which - 1).equals("高德地图")) {
                                            StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=");
                                            stringBuffer.append("com.evnonor.bsyq").append("&lat=").append(mLat)
                                                    .append("&lon=").append(mLng).append("&dev=").append(0)
                                                    .append("&style=").append(2);
                                            Log.e("stringBuffer", stringBuffer.toString());
                                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                                            intent.setPackage("com.autonavi.minimap");
                                            app.startActivity(intent);
                                        } else if (data.get(which - 1).equals("腾讯地图")) {
                                            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + title + "&tocoord=" + mLat + "," + mLng + "&policy=0&referer=com.evnonor.bsyq");
                                            Log.e("Myurl", uri.toString());
                                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                                            app.startActivity(intent);
                                        }
                                    }
                                }).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void OrderPayMethod(final String str) {
        // payData, orderId and payType are all required. payType 11 goes through PayActivity,
        // whose callbacks open PayResultsActivity with state 0 on success, or state 1 plus payType
        // and payData on error. Any other type stores orderId in the "User" preferences and posts
        // a JSMessageEvent on EventBus with msgInt 14 and payData for a subscriber to handle.
        Log.e("OrderPayMethod", str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            final String payData = jsonObject.getString("payData");
            final int orderId = jsonObject.getInt("orderId");
            final int payType = jsonObject.getInt("payType");
            if (payType == 11) {
                PayActivity.openPayActivity(app, payData, new OrderResultCallBack() {
                    @Override
                    public void onSuccess(PayResultVO payResultVO) {
                        Toast.makeText(app, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(app, PayResultsActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("state", 0);
                        app.startActivity(intent);
                    }

                    @Override
                    public void onError(PayResultVO payResultVO) {
                        // The error Toast shows the SDK's tranCode and tranMsg.
                        Toast.makeText(app, " " + payResultVO.tranCode + " " + payResultVO.tranMsg, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(app, PayResultsActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("state", 1);
                        intent.putExtra("payType", payType);
                        intent.putExtra("payData", payData);
                        app.startActivity(intent);
                    }
                });
            } else {
                SharedPreferences preferences = app.getSharedPreferences("User", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("orderId", orderId);
                // commit writes synchronously, so orderId is saved before the event below is
                // posted and a subscriber reading it sees the new value.
                editor.commit();
                JSMessageEvent js = new JSMessageEvent();
                js.msgInt = 14;
                js.msgStr = payData;
                EventBus.getDefault().post(js);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //分享文字到微信好友
    public void ShareToWechatSessionMethod(final String str) {
        // Shares the raw string as plain text to WeChat through Umeng; the log records only a
        // fixed tag.
        Log.e("ToWechatSessionMethod", "string");
        new ShareAction(app)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withText(str).setCallback(new umShareListener(app, mHandler)).share();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    //打开小程序直播页面
    public void GoWechatRoomMethod(final String str) {
        // Opens the released mini program at pages/golive with the string as id; the type is fixed
        // to release, not read from SmallVersion.
        Log.e("GoWechatRoomMethod", str);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINIPROGRAM_ID"; // 小程序原始id
        req.path = "pages/golive?id=" + str;                //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        BsApplication.wx_api.sendReq(req);
    }

    /**
     * 跳转微信小程序
     *
     * @param wxMiniProgramInfo
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void GoWXMiniProgramMethod(final String wxMiniProgramInfo) {
        Log.e("GoWXMiniProgramMethod", wxMiniProgramInfo);
        // Parses a custom string: appID runs from index 2 to the first ',', userName from after
        // that comma to the first '}', and path is everything after '}'. Example:
        // "ABapp1,user1}pages/a" gives appID "app1", userName "user1", path "pages/a". A string
        // with no ',' or no '}' throws StringIndexOutOfBoundsException. appID is only logged.
        String appID = wxMiniProgramInfo.substring(2, wxMiniProgramInfo.indexOf(","));
        String userName = wxMiniProgramInfo.substring(wxMiniProgramInfo.indexOf(",") + 1, wxMiniProgramInfo.indexOf("}"));
        String path = wxMiniProgramInfo.substring(wxMiniProgramInfo.indexOf("}") + 1, wxMiniProgramInfo.length());
        Log.e("OnBannerClick", appID + " " + userName + " " + path);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        // An empty path leaves req.path unset rather than sending an empty string.
        if (path.length() != 0) {
            req.path = path;
        }
        // Unlike GoWechatRoomMethod, the build type comes from the shared SmallVersion field.
        req.miniprogramType = BsApplication.SmallVersion;// 可选打开 开发版，体验版和正式版
        BsApplication.wx_api.sendReq(req);
    }

}
