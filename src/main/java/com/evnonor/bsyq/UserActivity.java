/*
 * Profile-editing screen that shows the signed-in user's avatar, nickname, sex, home address and
 * push setting, and sends edits to the backend. onCreate fills the views from the "User"
 * preferences and sizes the image cache on a worker thread, which posts the result to the handler.
 * For a new avatar, a camera shot (request 1) or gallery pick (request 4) goes to startCrop
 * (request 3); onActivityResult then reads the cropped file through OutPutUrl, shows it and
 * uploads it. The upload reply sets ImageUrl and Imageid, which UpdataUser sends on submit. Every
 * request registers under _CurrentID, and requestSucceed tells replies apart by their tag object.
 */
package com.evnonor.bsyq;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.SharedPreferencesUtils;
import com.evnonor.bsyq.view.ActionSheetDialog;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyAlertDialog;
import com.evnonor.bsyq.view.View.CityPopupWindow;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row on the screen and as the network callback target, so
 * both dispatchers below branch on an id or tag rather than using separate listener objects.
 */
public class UserActivity extends Activity implements OnClickListener, NetVolleyManager.INetVolleyNotify {

    private RelativeLayout rlayimage;
    private ImageView ivleft;
    private RoundedImageView ivuser;
    private RelativeLayout rlayusername;
    private RelativeLayout rlaysex;
    private RelativeLayout rlayaddress;
    private RelativeLayout rlaysynchronous;
    private TextView tvusername;
    private TextView tvsex;
    /**
     * Key under which this activity registers with NetVolleyManager. The three tag UUIDs below
     * (_UpdataUser, _UploadBase and, further down, _UpdatePush) go out with each request as its
     * obj, and requestSucceed compares against them to know which call answered.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _UpdataUser = UUID.randomUUID().toString();
    private String _UploadBase = UUID.randomUUID().toString();
    private Bitmap bitmap;
    /**
     * Starts from the stored pictureUrl and is replaced only by a successful avatar upload;
     * UpdataUser sends whatever value it holds at submit time.
     */
    private String ImageUrl = "";
    private String bindWeixin;
    private String bindPhone;
    private TextView tvadress;
    private RelativeLayout rlayabout;
    private TextView tvexc;
    /**
     * Paired with ImageUrl: read from the stored pictureId, overwritten by the upload reply's
     * result.id, and sent as pictureId on submit.
     */
    private String Imageid = "";
    private RelativeLayout rlaycache;
    private TextView tvcache;
    /**
     * Receives the cache size from the worker thread started in onCreate, because views may only
     * be changed on the main thread. Only what == 1 is handled, and obj must be the formatted size
     * String.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 在这里更新缓存UI
            if (msg.what == 1) {
                String filesize = (String) msg.obj;
                tvcache.setText("缓存" + filesize);
            }
        }
    };
    private TextView tvSubmit;
    private String userId;
    private SharedPreferences share;
    private CityPopupWindow pop;
    private DialogUtils mWaitDialog;
    public String photopath;
    private RelativeLayout rlaypush;
    /**
     * Preference key for the push flag. Reads in onCreate and requestSucceed default to true when
     * it was never stored, so a fresh install shows push as on.
     */
    private String keyReceivePush = "keyReceivePush";
    private TextView tvpush;
    private String _UpdatePush = UUID.randomUUID().toString();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);
        rlayimage = (RelativeLayout) findViewById(R.id.rlayimage);
        rlayusername = (RelativeLayout) findViewById(R.id.rlayusername);
        rlaysex = (RelativeLayout) findViewById(R.id.rlaysex);
        rlayaddress = (RelativeLayout) findViewById(R.id.rlayaddress);
        ivuser = (RoundedImageView) findViewById(R.id.ivuser);
        tvusername = (TextView) findViewById(R.id.tvusername);
        tvsex = (TextView) findViewById(R.id.tvsex);
        tvadress = (TextView) findViewById(R.id.tvadress);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvexc = (TextView) findViewById(R.id.tvexc);
        rlaysynchronous = (RelativeLayout) findViewById(R.id.rlaysynchronous);
        rlayabout = (RelativeLayout) findViewById(R.id.rlayabout);
        rlaycache = (RelativeLayout) findViewById(R.id.rlaycache);
        tvcache = (TextView) findViewById(R.id.tvcache);
        rlaypush = (RelativeLayout) findViewById(R.id.rlaypush);
        tvpush = (TextView) findViewById(R.id.tvpush);

        rlaypush.setOnClickListener(this);
        rlaycache.setOnClickListener(this);
        rlayimage.setOnClickListener(this);
        rlayusername.setOnClickListener(this);
        rlaysynchronous.setOnClickListener(this);
        rlaysex.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        rlayaddress.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvexc.setOnClickListener(this);
        rlayabout.setOnClickListener(this);


        ivuser.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivuser.setCornerRadius(10);
        ivuser.setBorderWidth(0f);
        ivuser.setBorderColor(getResources().getColor(R.color.Imagebg));
        ivuser.mutateBackground(true);
        ivuser.setOval(true);

        // Profile fields come from the private "User" preferences; any missing key reads as an
        // empty string, so the views start blank instead of failing.
        share = getSharedPreferences("User", MODE_PRIVATE);
        userId = share.getString("userId", ""); //用户id
        String sex = share.getString("sex", "");
        bindWeixin = share.getString("bindWeixin", "");
        bindPhone = share.getString("bindPhone", "");
        String nickname = share.getString("nickname", "");
        String homeAddress = share.getString("homeAddress", "");
        share.getString("userId", "");
        Imageid = share.getString("pictureId", "");
        ImageUrl = share.getString("pictureUrl", "");

        // The stored flag comes back as an Object and is cast to boolean; the label reflects the
        // local preference, not a server value.
        Boolean isReceivePush = (boolean) SharedPreferencesUtils.getParam(this, keyReceivePush, new Boolean(true));

        tvpush.setText(isReceivePush ? "接收推送" : "不接收推送");

        ImageLoader.getInstance().displayImage(ImageUrl, ivuser, BsApplication.options);
        tvadress.setText(homeAddress);
        // A nickname stored as the literal text "null" is not shown, so the label keeps its layout
        // default in that case.
        if (!nickname.equals("null")) {
            tvusername.setText(nickname);
        }
        //1男2女0保密
        if (sex.equals("1")) {
            tvsex.setText("男");
        } else if (sex.equals("2")) {
            tvsex.setText("女");
        } else {
            // Any stored value other than "1" or "2", the empty string included, shows the 保密
            // label, which UpdataUser later maps back to code "0".
            tvsex.setText("保密");
        }
        // Sizes the image loader's disk cache off the main thread so file I/O does not block the
        // UI. The result reaches tvcache only through the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    File cacheDir = StorageUtils.getOwnCacheDirectory(
                            getApplication(), "imageloader/Cache");
                    Log.e("cacheDir", cacheDir.toString());
                    int size = 0;
                    // Only direct children of the cache directory are opened. Each file's
                    // available() byte count is added to an int total, and each stream is closed
                    // before the next one is opened.
                    for (int i = 0; i < cacheDir.listFiles().length; i++) {
                        File subFile = cacheDir.listFiles()[i];
                        FileInputStream fis = new FileInputStream(subFile);
                        // 以字节获取可读取的文件大小
                        int dataSize = fis.available();
                        fis.close();
                        size += dataSize;
                    } // 格式化文件大小
                    String fileSize = Formatter.formatFileSize(getApplication(),
                            size);
                    Log.e("size", "FileSize " + fileSize);
                    // what = 1 is the only code the handler acts on; obj carries the already
                    // formatted size text.
                    Message message = Message.obtain();
                    message.obj = fileSize;
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (
                        IOException e) {
                    e.printStackTrace();
                }

            }
        }).

                start();

    }

    /**
     * Base folder for photos: the DCIM directory on external storage. Captured and cropped images
     * go into its "appimages" subfolder.
     */
    private String path = Environment
            .getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
    /**
     * Shared between the capture and crop launchers and onActivityResult. Case 1 crops the photo
     * it points to; startCrop then repoints it at the crop destination so that case 3 can read the
     * cropped image.
     */
    private Uri OutPutUrl;

    /**
     * Makes the folder if needed, names the file IMG_ plus the current milliseconds so each shot
     * gets a new file, and launches the camera with request code 1. If the folder can be neither
     * found nor created, nothing is launched.
     */
    private void takeForPicture() {
        File dir = new File(path, "appimages");
        if (dir.exists() || dir.mkdirs()) {
            File outPutFile = new File(dir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上通过媒体库插入获取Uri
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.MediaColumns.DATA, outPutFile.getAbsolutePath());
                OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                OutPutUrl = Uri.fromFile(outPutFile);
            }
            photopath = outPutFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, OutPutUrl);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The sex, nickname and address rows only change their labels;
        // nothing reaches the server until tvSubmit calls UpdataUser.
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlayabout:
                Intent inabout = new Intent(getApplication(), AboutUsActivity.class);
                startActivity(inabout);
                break;
            case R.id.rlayaddress:
                // The touch listener on the popup's confirm control splits the chosen address on
                // spaces and shows the first three parts. For example "A B C" displays as "A B C".
                // Returning false leaves the touch unconsumed so the popup's own handling still
                // runs.
                pop = new CityPopupWindow(getApplicationContext());
                pop.showPopupwindow(v);
                pop.SetTvensureOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        String[] place = pop.Getaddress().split(" ");
                        tvadress.setText(place[0] + " " + place[1] + " " + place[2]);
                        return false;
                    }
                });
                break;
            case R.id.rlaycache:
                // Both the disk and memory caches are cleared, and the label is set straight to
                // zero rather than re-measured.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                tvcache.setText("缓存0MB");

                Toast.makeText(this, "清除完成", Toast.LENGTH_LONG).show();
                break;
            case R.id.rlayimage:
                // Avatar source sheet. Each item runs its action only when permission is already
                // granted; otherwise it requests permission, and onRequestPermissionsResult
                // resumes the same action once it is granted. In the no-more-request state only a
                // tip is shown.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                        addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        int authInfo = CommonRequestPermissionUtils.getCameraAuthInfo(UserActivity.this);
                                        if (authInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                            takeForPicture();
                                        } else if (authInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                                            CommonRequestPermissionUtils.requestCamera(UserActivity.this);
                                        } else if (authInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
                                            CommonRequestPermissionUtils.requestCamera(UserActivity.this);
                                        } else if (authInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                            CommonRequestPermissionUtils.showPermissionTip(UserActivity.this, Manifest.permission.CAMERA);
                                        }
                                    }
                                }).addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                int authInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(UserActivity.this);
                                if (authInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                    // Gallery pick returns under request code 4, which
                                    // onActivityResult forwards to startCrop.
                                    Intent pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(pictureIntent, 4);
                                } else if (authInfo == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                                    CommonRequestPermissionUtils.requestWriteStorage(UserActivity.this);
                                } else if (authInfo == CommonRequestPermissionUtils.AUTH_DENIED) {
                                    CommonRequestPermissionUtils.requestWriteStorage(UserActivity.this);
                                } else if (authInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                    CommonRequestPermissionUtils.showPermissionTip(UserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            }
                        }).show();
                break;

            case R.id.rlaypush:

                // Each choice stores the flag before calling updatePush, which reads it back for
                // the request. The label changes only when the reply arrives in requestSucceed.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("接收推送", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                SharedPreferencesUtils.setParam(UserActivity.this, keyReceivePush, new Boolean(true));
                                updatePush();
                            }
                        }).addSheetItem("不接受推送", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                SharedPreferencesUtils.setParam(UserActivity.this, keyReceivePush, new Boolean(false));
                                updatePush();
                            }
                        }).show();
                break;

            case R.id.rlaysex:

                // These items only change the label text. UpdataUser turns that text back into a
                // code, so the three strings here must match the ones it compares against.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("保密", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                tvsex.setText("保密");

                            }
                        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                tvsex.setText("女");
                            }
                        }).addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                tvsex.setText("男");

                            }
                        }).show();
                break;

            case R.id.rlaysynchronous:
                // 微信授权
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.rlayusername:
                // Opens an edit dialog prefilled with the current nickname; saving writes only to
                // tvusername.
                dialog("请输入昵称", tvusername, tvusername.getText().toString());
                break;
            case R.id.tvSubmit:
                // Disabled so a second tap cannot send a duplicate update; requestSucceed for the
                // update tag or requestFailure turns it back on.
                tvSubmit.setClickable(false);
                UpdataUser();
                break;
            case R.id.tvexc:
                new AlertDialog(this).builder().setTitle("温馨提示")
                        .setMsg("你确定要退出登录嘛？").setPositiveButton("确认退出", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout blanks the session keys to empty strings instead of removing
                        // them. commit() writes synchronously, so the values are cleared before
                        // the login screen starts. The next onCreate then reads an empty userId.
                        Editor editor = share.edit();
                        editor.putString("endtime", "");
                        editor.putString("userId", "");
                        editor.putString("phone", "");
                        editor.putString("accessToken", "");
                        editor.putString("encryptedAccessToken", "");
                        editor.putString("userId", "");
                        editor.putString("endtime", "");
                        editor.putString("OrdinaryLogin", "");
                        editor.putString("hasWeixinInfo", "");
                        editor.putString("isHuigongMember", "");
                        editor.putString("way", "");
                        editor.putString("CenterId", "");
                        editor.putString("CenterAccess", "");
                        editor.putString("CenterRefresh", "");
                        editor.putString("Salesmanid", "");
                        editor.commit();

                        // Clears the in-memory token kept on the application class along with the
                        // stored values.
                        BsApplication.token = "";

                        Intent Intent_login = new Intent(getApplication(),
                                CommonLoginActivity.class);
                        startActivity(Intent_login);
                        finish();
                    }
                }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
        }

    }

    /**
     * First step of the WeChat flow. A completed authorization immediately requests the user's
     * platform info, which arrives in umAuthListener1; errors and cancels only show a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            UMShareAPI.get(getApplication()).getPlatformInfo(UserActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener1);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplication(), "授权失败", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplication(), "授权取消", Toast.LENGTH_SHORT)
                    .show();
        }
    };
    /**
     * Receives the WeChat profile map. It builds a JSON-shaped string by concatenation, so a
     * missing key shows up as the text null inside quotes. Only the key names are logged.
     */
    private UMAuthListener umAuthListener1 = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            String jsonInfo = "{\"openid\":" + "\"" + data.get("openid") + "\","
                    + "\"nickname\":\"" + data.get("screen_name") + "\","
                    + "\"sex\":\"" + data.get("gender") + "\","
                    + "\"province\":\"" + data.get("province") + "\","
                    + "\"city\":\"" + data.get("city") + "\","
                    + "\"country\":\"" + data.get("country") + "\","
                    + "\"headimgur\":\"" + data.get("profile_image_url") + "\","
                    + "\"privilege\":[],"
                    + "\"unionid\":\"" + data.get("unionid") + "\"}";
            // 只记录字段名，不记录令牌等内容
            Log.e("onComplete", data.keySet().toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplication(), "获取用户信息失败", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplication(), "取消获取用户信息", Toast.LENGTH_SHORT)
                    .show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CommonRequestPermissionUtils.REQUEST_CODE_CAMERA:
                int authInfo = CommonRequestPermissionUtils.getCameraAuthInfo(this);
                if (authInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    takeForPicture();
                } else if (authInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(this, Manifest.permission.CAMERA);
                }
                break;
            case CommonRequestPermissionUtils.REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                int writeStroageAuthInfo = CommonRequestPermissionUtils.getWriteStorageAuthInfo(this);
                if (writeStroageAuthInfo == CommonRequestPermissionUtils.AUTH_GRANTED) {
                    Intent pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pictureIntent, 4);
                } else if (writeStroageAuthInfo == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                    CommonRequestPermissionUtils.showPermissionTip(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
        }
    }

    /**
     * Shows the wait dialog and posts the bitmap as base64 JPEG with the _UploadBase tag. The
     * reply is handled in requestSucceed, which closes the dialog and stores the returned url and
     * id for the later profile update.
     */
    private void Upload(Bitmap bitmap) {
        mWaitDialog.Show();
        Map<String, String> ImgInfo = new HashMap<String, String>();
        // bitmapToBase64 yields null for a null bitmap or a failed write, and that null is put
        // into the map as the base64 value.
        ImgInfo.put("base64", bitmapToBase64(bitmap));
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this,
                _CurrentID, _UploadBase,
                "https://www.backend.example/api/services/app/Picture/UploadBase64", ImgInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate so AppManager drops this screen when it is
        // destroyed.
        AppManager.getAppManager().finishActivity(this);
    }

    private void updatePush() {
        // Reads back the flag that the push sheet has just stored; the false default applies only
        // if nothing was stored. The flag is sent as the text "true" or "false" in the receivePush
        // query parameter under the _UpdatePush tag.
        String receivePush = (boolean) SharedPreferencesUtils.getParam(this, keyReceivePush, new Boolean(false)) ? "true" : "false";

        mWaitDialog.Show();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactToken(this,
                _CurrentID, _UpdatePush,
                "https://common.config.example/h5/home.config.json?" + "receivePush=" + receivePush);
    }


    /**
     * Builds the update from the current labels plus the avatar fields. If no upload succeeded
     * this session, ImageUrl and Imageid still hold the stored values. Sex is mapped by label: 男
     * gives "1", 女 gives "2", and anything else gives "0".
     */
    private void UpdataUser() {
        mWaitDialog.Show();
        Log.e("ImageUrl",ImageUrl);
        Map<String, String> ImgInfo = new HashMap<String, String>();
        ImgInfo.put("userId", userId);
        ImgInfo.put("pictureUrl", ImageUrl);
        ImgInfo.put("nickname", tvusername.getText().toString());
        ImgInfo.put("pictureId", Imageid);
        ImgInfo.put("bindWeixin", bindWeixin);
        if (tvsex.getText().toString().equals("男")) {
            ImgInfo.put("sex", "1");
        } else if (tvsex.getText().toString().equals("女")) {
            ImgInfo.put("sex", "2");
        } else {
            ImgInfo.put("sex", "0");
        }
        ImgInfo.put("homeAddress", tvadress.getText().toString());
        ImgInfo.put("bindWeixin", bindWeixin);
        ImgInfo.put("bindPhone", bindPhone);

        Log.e("UpdataUser", ImgInfo.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().PutObjectToken(this,
                _CurrentID, _UpdataUser,
                "https://www.backend.example/api/services/app/NormalUserMember/UpdateBasicInfo", ImgInfo);

    }


    /**
     * Compresses to JPEG at quality 100 and Base64-encodes with DEFAULT flags, which wrap the
     * output with line breaks. Returns null when the bitmap is null or an IOException occurs.
     * Closing a ByteArrayOutputStream has no effect, so toByteArray still works after close and
     * the second close in finally is harmless.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Generic single-field edit dialog prefilled with text. Save copies the dialog's result into
     * tv, and Cancel changes nothing. The dialog variable is final so the Save listener can read
     * getResult from it.
     */
    private void dialog(String title, final TextView tv, String text) {
        final MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle(title).setEditText(text)
                .setNegativeButton("取消", new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.setPositiveButton("保存", new OnClickListener() {
            @Override
            public void onClick(View v) {

                tv.setText(dialog.getResult());
            }
        });
        dialog.show();
    }

    /**
     * Takes the camera thumbnail bitmap from the "data" extra and scales it to half size in both
     * directions. For example, 200×150 becomes 100×75.
     */
    private Bitmap getbitmap(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        //缩小
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        bitmap = bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Returns 1 when either target is zero or when the image already fits both targets. Otherwise
     * it takes the smaller of the rounded height and width ratios. Example: 1000 wide and 800 high
     * with a 100×100 target gives heightRatio 8 and widthRatio 10, so the result is 8.
     */
    private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //计算图片的缩放值
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    //按目标宽高对Bitmap进行采样压缩
    private Bitmap compressBitmap(String pathname, int reqWidth, int reqHeight) {
        // Two-pass decode. The first pass, with inJustDecodeBounds set, returns no bitmap but
        // fills outWidth and outHeight for caculateInSampleSize. The second pass decodes pixels at
        // that sample size. The result is null if the file cannot be decoded.
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        bitmap = BitmapFactory.decodeFile(pathname, options);
        options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathname, options);
        return bitmap;
    }

    /**
     * Resolves a picked content Uri to a file path through its first row's DATA column, then
     * decodes that file aimed at about 100×100.
     */
    private Bitmap GetBitmap(Intent data) {
        Bitmap bitmap = null;
        Uri uri = data.getData();
        String[] pro = {MediaStore.Images.Media.DATA};
        android.database.Cursor cursor = getContentResolver().query(uri, pro, null, null, null);
        cursor.moveToFirst();
        int index = cursor.getColumnIndex(pro[0]);
        String pathname = cursor.getString(index);
        bitmap = compressBitmap(pathname, 100, 100);
        return bitmap;
    }

    /**
     * Prepares a timestamped output file and its Uri the same way takeForPicture does (a
     * MediaStore row from 7.0 on, otherwise a file Uri) but launches nothing. The path goes to
     * BsApplication.photopath.
     */
    private void OutPut() {
        File dir = new File(path, "appimages");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        File outPutFile = new File(dir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上通过媒体库插入获取Uri
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.MediaColumns.DATA, outPutFile.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            OutPutUrl = Uri.fromFile(outPutFile);
        }
        BsApplication.photopath = outPutFile.getAbsolutePath();

    }

    /**
     * Creates the crop destination file, points OutPutUrl at it so that case 3 of onActivityResult
     * can read the result, and starts UCrop with request code 3. If the folder cannot be created,
     * no crop starts.
     */
    private void startCrop(Uri sourceUri) {
        File dir = new File(path, "appimages");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return;
            }
        }
        File outPutFile = new File(dir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0以上通过媒体库插入获取Uri
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.MediaColumns.DATA, outPutFile.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            OutPutUrl = Uri.fromFile(outPutFile);
        }
        BsApplication.photopath = outPutFile.getAbsolutePath();
        // UCrop writes to the file Uri directly, while OutPutUrl (a MediaStore Uri from 7.0 on)
        // names the same path for reading back.
        UCrop ucrop = UCrop.of(sourceUri, Uri.fromFile(outPutFile));
        UCrop.Options options = new UCrop.Options();
        // 400:400 is a 1:1 ratio, so the crop box is always square to suit the oval avatar view.
        options.withAspectRatio(400, 400);//设置固定的裁剪宽高比
        options.setImageToCropBoundsAnimDuration(666);//动画的持续时间
        options.setMaxScaleMultiplier(4);//最大图片缩放倍数
        options.setCropGridColumnCount(2);//裁剪网格区域的列数
        options.setCropGridRowCount(2);//裁剪网格区域的行数
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.orange));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.orange));
        options.setHideBottomControls(true);
        ucrop.withOptions(options);
        //压缩图片的质量
        options.setCompressionQuality(0);
        ucrop.start(UserActivity.this, 3);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String state = Environment.getExternalStorageState();  //拿到sdcard是否可用的状态码
        ContentResolver resolver = getContentResolver();
        if (resultCode == Activity.RESULT_OK) {
            if (!state.equals(Environment.MEDIA_MOUNTED)) { //SD卡不可用时记录提示
                Log.i("内存卡错误", "请检查你的内存卡");
                return;
            }
            switch (requestCode) {
                case 1:
                    startCrop(OutPutUrl);
                    break;
                case 3:
                    try {
                        if (OutPutUrl == null) {
                            Toast.makeText(getApplication(), "图片为空 请重新选择", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Loads the full cropped image through the resolver, then shows it and
                        // uploads it; an IOException is only printed.
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, OutPutUrl);
                        ivuser.setImageBitmap(bitmap);
                        Upload(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    Uri uri = data.getData();
                    // For picks whose Uri text contains that gallery authority, the Uri is turned
                    // into a real file path and then into a MediaStore content Uri before
                    // cropping. If the path cannot be found, the original Uri is cropped instead.
                    if (uri.toString().contains("com.miui.gallery.open")) {
                        String realPath = getRealFilePath(this, uri);
                        if (realPath == null) {
                            startCrop(uri);
                            break;
                        }
                        File f = new File(realPath);
                        Uri contentUri = getImageContentUri(this, f);
                        startCrop(contentUri);
                    } else {
                        startCrop(uri);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's path and returns the images
     * base Uri with that _ID appended; for example, id 42 yields the base Uri followed by /42. If
     * there is no row and the file exists, it inserts a new row and returns its Uri. Otherwise it
     * returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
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
     * Returns null for a null Uri. A Uri with no scheme or the file scheme yields its path part; a
     * content Uri yields the DATA column of its first row. Any other scheme, or a missing row or
     * column, gives null. The cursor is always closed.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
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

    //获取当前时间
    public static Long getData() {
        //获取当前时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String time = sdf.format(new Date());
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        long ts = date.getTime();
        return ts;
    }

    @Override
    public void requestSucceed(String uniquekey, Object obj, HashMap responseHeaders, String result) {
        Log.e("stringResult", result);
    }

    @Override
    public void requestSucceed(String uniquekey, Object obj, JSONArray result) {
        Log.e("arrayResult", result.toString());
    }

    @Override
    public void requestSucceed(String uniquekey, Object obj, JSONObject result) {
        Log.e("objectResult", result.toString());
        mWaitDialog.closeDialog();
        if (uniquekey.equals(_CurrentID) && obj.equals(_UpdataUser)) {
            try {
                tvSubmit.setClickable(true);
                String result1 = result.getString("success");
                String error = result.getString("error");
                // A successful profile update ends the screen; on failure the user stays here with
                // the submit button enabled again.
                if (result1.equals("true") && error.equals("null")) {
                    Toast.makeText(this, "修改完成", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    String details = result.getJSONObject("error")
                            .getString("details");
                    Toast.makeText(this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (uniquekey.equals(_CurrentID) && obj.equals(_UploadBase)) {
            try {
                String result1 = result.getString("success");
                String error = result.getString("error");
                if (result1.equals("true") && error.equals("null")) {
                    // Stores the uploaded picture's url and id; they reach the server only with
                    // the next UpdataUser submit.
                    ImageUrl = result.getJSONObject("result").getString("url");
                    Imageid = result.getJSONObject("result").getString("id");
                } else {
                    String details = result.getJSONObject("error")
                            .getString("details");
                    Toast.makeText(this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (uniquekey.equals(_CurrentID) && obj.equals(_UpdatePush)) {
            // Any successful reply to the push request refreshes the label from the locally stored
            // flag, not from the reply body.
            Boolean isReceivePush = (boolean) SharedPreferencesUtils.getParam(this, keyReceivePush, new Boolean(true));
            tvpush.setText(isReceivePush ? "接收推送" : "不接收推送");
        }

    }

    @Override
    public void requestFailure(String uniquekey, Object obj, String error) {
        mWaitDialog.closeDialog();
        tvSubmit.setClickable(true);
        Log.e("_Getsms", error);
        try {
            JSONObject jsonObject = new JSONObject(error);
            String err = jsonObject.getJSONObject("error").getString("message");
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
