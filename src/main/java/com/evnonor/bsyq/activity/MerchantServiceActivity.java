/*
 * Shows a web chat page in an embedded web view inside a parent activity, and supplies images when
 * the page asks for a file. The chrome client stores the page's callback in the static
 * mFilePathCallback and posts a message so the handler opens a popup offering the camera or the
 * gallery. Either choice checks permissions through CommonRequestPermissionUtils and then starts
 * the camera or picker through getParent(). onActivityResult then hands a content URI to the
 * stored callback and clears it. Dismissing the popup or cancelling the picker answers the
 * callback with null, and back navigation goes to the parent's BackHome.
 */
package com.evnonor.bsyq.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.KeyBoardListener;
import com.evnonor.bsyq.x5webview.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 在线客服页面Activity
 */
@SuppressLint("SetJavaScriptEnabled")
public class MerchantServiceActivity extends Activity implements OnClickListener {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Only
     * what == 0 shows the popup; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Pop();
            }
        }
    };

    /**
     * Builds a new full-screen, focusable popup on every call and assigns it to mPopWindow. The
     * background and the cancel button dismiss it and answer the page's pending chooser with
     * nothing.
     */
    private void Pop() {
        // With a null root, the layout's own root size is not applied, so the PopupWindow
        // constructor below sets the full-screen size.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_merchantservice, null);
        // Passing true makes the popup focusable, so it takes touches and the back key while it is
        // shown.
        mPopWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(view);
        TextView txtCamera = (TextView) view.findViewById(R.id.txt_camera);
        TextView txtPicture = (TextView) view.findViewById(R.id.txt_picture);
        RelativeLayout rlaybg = (RelativeLayout) view.findViewById(R.id.rlaybg);
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        // The full-screen background and the cancel text share the same handler, so tapping
        // outside the choices cancels just like the cancel button.
        rlaybg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelFilePathCallback();
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        txt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelFilePathCallback();
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        // In every permission branch the popup is dismissed but the callback is not answered; it
        // stays pending until a camera result or a cancelled result arrives.
        txtCamera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int state = CommonRequestPermissionUtils.getCameraAuthInfo(MerchantServiceActivity.this);
                if (state == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                    Log.e("PermissionLog", "相机权限还未请求");
                    CommonRequestPermissionUtils.requestCamera(MerchantServiceActivity.this);
                } else if (state == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Log.e("PermissionLog", "相机权限已授予");
                    takeForPicture();
                } else if (state == CommonRequestPermissionUtils.AUTH_DENIED) {
                    Log.e("PermissionLog", "相机权限已拒绝");
                    CommonRequestPermissionUtils.requestCamera(MerchantServiceActivity.this);
                } else if (state == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    Log.e("PermissionLog", "相机权限已拒绝，用户禁止再次询问");
                    // 相机权限已拒绝，用户禁止再次询问.
                    CommonRequestPermissionUtils.showPermissionTip(MerchantServiceActivity.this, Manifest.permission.CAMERA);
                }
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });

        // The gallery path is gated on write-storage permission, not on read permission; once it
        // is granted, the system image picker opens.
        txtPicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int state = CommonRequestPermissionUtils.getWriteStorageAuthInfo(MerchantServiceActivity.this);
                if (state == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                    Log.e("PermissionLog", "写权限还未请求");
                    // 写权限还未请求.
                    CommonRequestPermissionUtils.requestWriteStorage(MerchantServiceActivity.this);
                } else if (state == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Log.e("PermissionLog", "写权限已授予");
                    // 写权限已授予.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The picker is started from the parent activity with request code 12, so its
                    // result is delivered to the parent first.
                    getParent().startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO); // 手机相册
                } else if (state == CommonRequestPermissionUtils.AUTH_DENIED) {
                    Log.e("PermissionLog", "写权限已拒绝");
                    // 写权限已拒绝
                    CommonRequestPermissionUtils.requestWriteStorage(MerchantServiceActivity.this);
                } else if (state == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    Log.e("PermissionLog", "写权限已拒绝，用户禁止再次询问");
                    // 写权限已拒绝，用户禁止再次询问
                    CommonRequestPermissionUtils.showPermissionTip(MerchantServiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });

        // mPopWindow was assigned a few lines above, so this check always passes here.
        if (mPopWindow != null) {
            mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * 请求执行拍摄照片.
     */
    private static final int REQUEST_CODE_TAKE_PICETURE = 11;
    /**
     * 请求执行从相册选择照片.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 12;
    /**
     * 权限申请的请求code.
     */
    private static final int REQUEST_CODE_PERMISSION = 13;
    /**
     * The log tag is MainActivity's simple name, so log lines from this class appear under that
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so all instances share it. It is left as a raw type so it can hold either the
     * ValueCallback<Uri> from openFileChooser or the ValueCallback<Uri[]> from onShowFileChooser.
     * Each consumer must set it back to null after answering.
     */
    public static ValueCallback mFilePathCallback;

    private ImageView ivleft;
    private RelativeLayout rlayitem;
    /**
     * Replaced with a new popup every time Pop runs.
     */
    private PopupWindow mPopWindow = null;

    /**
     * The camera output target, set by takeForPicture. onActivityResult decodes it and
     * takePictureResult hands it to the page.
     */
    private Uri OutPutUrl;
    /**
     * Absolute path of the last file prepared for the camera.
     */
    public String photopath;
    private X5WebView wvAll;
    /**
     * The first successful REQUEST_CODE_PERMISSION result only clears this flag without opening
     * the camera. Later grants open it directly.
     */
    private Boolean isfirst = true;
    /**
     * The DCIM folder on external storage, with a trailing separator.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator; // 获取外部存储目录即SDCard
    /**
     * Holds the last captured image until onDestroy recycles it.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_merchantservice);
        KeyBoardListener.getInstance(this).init();
        init();
    }

    private void init() {
        rlayitem = (RelativeLayout) findViewById(R.id.rlayitem);
        wvAll = (X5WebView) findViewById(R.id.wvAll);
        // The chrome client supplies the file-chooser hooks that start the whole image flow.
        wvAll.setWebChromeClient(new OpenFileChromeClient());
        wvAll.loadUrl("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&robotFlag=2&source=2");
        wvAll.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links open the dialer instead of loading in the page.
                if (url.startsWith("tel:")) {
                    // 处理点击网页中的电话号码的点击事件
                    Log.i("电话", url);
                    // ACTION_DIAL only pre-fills the number, so no call permission is needed.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    return true;
                } else {
                    // Any other URL is loaded again by the view itself with extra headers. The
                    // UserAgent key travels as its own header named exactly that; the web view's
                    // User-Agent string is not changed.
                    Map<String, String> map = new HashMap<>();
                    // 请求头
                    map.put("Referer", "https://www.vendor.example");
                    map.put("UserAgent", "bsyq");
                    view.loadUrl(url, map);
                }

                // True because the view has already started the load itself.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                // On API 21 and up the URL comes from the request; on older versions the request's
                // string form is used.
                if (Build.VERSION.SDK_INT >= 21) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }
                Log.e("UrlLoading", url);
                if (url.startsWith("tel:")) {
                    // 处理点击网页中的电话号码的点击事件
                    Log.e("电话", url);
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialIntent);
                    return true;
                } else {
                    Map<String, String> map = new HashMap<>();
                    // 请求头
                    map.put("Referer", "https://www.vendor.example");
                    map.put("UserAgent", "bsyq");
                    view.loadUrl(url, map);
                }

                // The URL has already been loaded with headers, so the web view must not load it
                // again.
                return true;
            }
        });
        // JavaScript is required by the chat page, and all zoom controls are turned off.
        WebSettings webSettings = wvAll.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置是否出现缩放工具
        webSettings.setBuiltInZoomControls(false);
        //设置是否支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);//去除缩放工具
        //设置混合内容模式为1(不允许http与https混合内容)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wvAll.getSettings().setMixedContentMode(1);
        }

        // The back arrow in the layout goes to the parent's BackHome through onClick.
        ivleft = (ImageView) findViewById(R.id.ivleft);
        ivleft.setOnClickListener(this);

        // The back key's ACTION_UP calls BackHome on the parent and is consumed. Other keys and
        // key downs are not consumed.
        wvAll.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((ReleaseActivity) getParent()).BackHome();
                    return true;
                }
                return false;
            }
        });
        // The web view must be focusable for its key listener to receive the back key.
        wvAll.setFocusable(true);
    }

    /**
     * The popup is deferred to the handler instead of being built inside the chooser callback.
     * Because the message is queued, the chooser method stores its callback before Pop runs when
     * both run on the handler's thread.
     */
    private void showDialog() {
        Message msg = new Message();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    /**
     * Handles four request codes. Codes 13 and 14 read grantResults[0] directly. The helper's
     * camera and storage codes ask the helper for the current state again, so an AUTH_DENIED
     * result there does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //结果集grantResults[0]=0 即允许权限,其他则不允许
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults[0] == 0) {
                    if (!isfirst) {
                        takeForPicture();
                    }
                    isfirst = false;
                } else {
                    Toast.makeText(this, "拍照权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                }
                break;
            // 14 has no named constant in this class. A grant opens the gallery picker through the
            // parent.
            case 14:
                if (grantResults[0] == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getParent().startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO); // 手机相册
                } else {
                    Toast.makeText(getApplicationContext(), "读取相册权限被禁用，请在权限管理修改", Toast.LENGTH_SHORT).show();
                }
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_CAMERA:
                // On a grant the camera opens, and isfirst is cleared so later code-13 grants also
                // open it.
                int state = CommonRequestPermissionUtils.getCameraAuthInfo(MerchantServiceActivity.this);
                if (state == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    takeForPicture();// 拍照
                    isfirst = false;
                } else if (state == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(MerchantServiceActivity.this, Manifest.permission.CAMERA);
                }
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                // Mirrors the camera case: a grant opens the picker, and a permanent denial shows
                // the settings tip.
                int state1 = CommonRequestPermissionUtils.getWriteStorageAuthInfo(MerchantServiceActivity.this);
                if (state1 == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getParent().startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO); // 手机相册
                } else if (state1 == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    Log.e("PermissionLog", "写权限已拒绝，用户禁止再次询问");
                    // 写权限已拒绝，用户禁止再次询问
                    CommonRequestPermissionUtils.showPermissionTip(MerchantServiceActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 执行拍摄照片.
     */
    private void takeForPicture() {
        // Photos go into a subfolder named vendor under DCIM.
        File filedir = new File(path, "vendor");
        // 创建文件的存储目录
        if (!filedir.exists()) {
            // If the folder cannot be created, the method returns without starting the camera and
            // mFilePathCallback is left as it is.
            if (!filedir.mkdirs()) {
                return;
            }
        }
        // 用系统时间为图片起名字，方便后面提取
        File out = new File(filedir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        // 调取摄像头
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, out.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            // Below API 24 a plain file URI is accepted.
            OutPutUrl = Uri.fromFile(out);
        }
        photopath = out.getAbsolutePath();
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, OutPutUrl);
        // Started from the parent activity with request code 11; the camera writes the image to
        // OutPutUrl.
        getParent().startActivityForResult(cameraintent, REQUEST_CODE_TAKE_PICETURE); // 拍照
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed first, then any held bitmap is recycled and a collection is
        // requested.
        wvAll.destroy();

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
    }

    /**
     * These lifecycle overrides only forward to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Answers the page with null and clears the field, so this path answers a callback at most
     * once.
     */
    private void cancelFilePathCallback() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivleft) {
            ((ReleaseActivity) getParent()).BackHome();
        }
    }

    /**
     * Returns true for every key, so no key-down reaches the default handling. The back key goes
     * to the parent's BackHome.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((ReleaseActivity) getParent()).BackHome();

        }
        return true;
    }

    //相机，相册回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code leaves the page's
        // callback pending.
        ContentResolver resolver = getContentResolver();
        if (resultCode == RESULT_OK) {
            Uri originalUri;
            switch (requestCode) {
                // The image is read from OutPutUrl, not from data, because EXTRA_OUTPUT was set.
                case REQUEST_CODE_TAKE_PICETURE:// 拍照
                    try {
                        // The bitmap is decoded from OutPutUrl and kept until onDestroy recycles
                        // it. The page receives the URI, not the bitmap. On IOException the
                        // callback is answered with null.
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, OutPutUrl);// 生成图片
                        takePictureResult();
                    } catch (IOException e) {
                        // 读取图片失败时回传空结果
                        cancelFilePathCallback();
                    }
                    break;
                case REQUEST_CODE_PICK_PHOTO:// 手机相册
                    // The picker returns the chosen image's URI in the result intent.
                    originalUri = data.getData();// 获得图片的url
                    //小米相册返回的uri需转换为媒体库uri
                    if (originalUri.toString().contains("com.miui.gallery.open") && getRealFilePath(this, originalUri) != null) {
                        originalUri = getImageContentUri(this, new File(getRealFilePath(this, originalUri)));
                    }

                    // Passes the URI to the page and clears the callback.
                    takePhotoResult(originalUri);
                    break;
                default:
                    break;
            }
        }

        // A cancelled camera or picker answers the page with null, so its file input can be used
        // again.
        if (resultCode == RESULT_CANCELED) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider lacks the DATA column, and the
                    // result then stays null.
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        // The cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(
                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }


    /**
     * Two ways into the same flow: onShowFileChooser uses a Uri[] callback, while the
     * openFileChooser overloads use a single-Uri callback. Each one shows the popup and then
     * stores its callback.
     */
    public class OpenFileChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            Log.e(TAG, "--------调用onShowFileChooser");
            showDialog();

            // Returning true tells the web view this class will answer the callback; a callback
            // stored earlier is simply replaced.
            mFilePathCallback = filePathCallback;

            return true;
        }

        @Override
        public void openFileChooser(
                ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.e(TAG, "--------调用openFileChooser");

            showDialog();

            mFilePathCallback = uploadMsg;


        }

        /**
         * Same behaviour as the three-argument overload, for callers that pass fewer arguments.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {


            showDialog();

            mFilePathCallback = uploadMsg;

        }


        /**
         * Single-argument form of the same hook.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {


            showDialog();

            mFilePathCallback = uploadMsg;

        }

        /**
         * Only forwards to the superclass.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Logs load progress from 0 to 100; the page display is not changed.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.e("onProgressChanged", newProgress + "");
        }

    }

    /**
     * Above API 18 the URI is wrapped in a one-element array, for example [uri]; otherwise the
     * bare Uri is passed. In both cases the field is cleared afterwards.
     */
    private void takePhotoResult(Uri URL) {

        if (mFilePathCallback != null) {
            if (Build.VERSION.SDK_INT > 18) {
                Uri[] results = new Uri[]{URL};
                mFilePathCallback.onReceiveValue(results);
            } else {
                mFilePathCallback.onReceiveValue(URL);
            }
            mFilePathCallback = null;
        } else {
            mFilePathCallback = null;
        }
    }

    /**
     * Same delivery as takePhotoResult, but with the camera target OutPutUrl.
     */
    private void takePictureResult() {
        ContentResolver resolver = getContentResolver();
        if (mFilePathCallback != null) {
            if (Build.VERSION.SDK_INT > 18) {
                Uri[] results = new Uri[]{OutPutUrl};
                mFilePathCallback.onReceiveValue(results);
            } else {
                mFilePathCallback.onReceiveValue(OutPutUrl);
            }
            mFilePathCallback = null;
        } else {
            mFilePathCallback = null;
        }
    }

}
