/*
 * Lets a merchant view and edit the basic business-card data (avatar, account name, enterprise
 * name and industry) and send the changes to a remote service. init loads the current values from
 * the "User" SharedPreferences. Edits come back through onActivityResult from a name screen, an
 * industry screen, the camera, the gallery and a UCrop step; a cropped image is decoded from
 * OutPutUrl and uploaded as Base64. The upload and the final save both go through NetVolleyManager
 * under the same key _CurrentID, and requestSucceed tells them apart by tag. The upload only
 * updates ImageUrl and pictureId in memory; the save sends them and, on success, writes every
 * field back to preferences.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.ActionSheetDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyAlertDialog;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
 * 工商名片基本信息
 *
 */

public class MerchantsBasisActivity extends Activity implements NetVolleyManager.INetVolleyNotify, View.OnClickListener {

    private ImageView ivleft;

    private TextView tvtrade, tvname, tvuser, tvsubmit;

    private RoundedImageView ivuser;
    private RelativeLayout rlaybasis, rlayuser, rlayname, rlaytrade;

    /**
     * Registration key passed to NetVolleyManager for every request this screen makes; being a
     * fresh UUID per instance, callbacks meant for another instance never match it.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Request tag of the profile save, matched in requestSucceed to pick the save branch.
     */
    private String _UpdataUser = UUID.randomUUID().toString();
    /**
     * Request tag of the Base64 image upload, matched in requestSucceed to pick the upload branch.
     */
    private String _UploadBase = UUID.randomUUID().toString();

    private SharedPreferences share;
    /**
     * ImageUrl and pictureId start from preferences and are replaced by a successful upload; they
     * are sent with the save and persisted only when the save succeeds.
     */
    private String ImageUrl = "", userId, categoryId, pictureId = "";

    private Bitmap bitmap;

    /**
     * Target of the camera capture and of the crop, set by takeForPicture, startCrop or OutPut
     * before the result arrives and read in onActivityResult; it lives only in memory, so a null
     * value at the crop result leads to the retry toast there.
     */
    private Uri OutPutUrl;
    public String photopath;
    /**
     * Stored flag read in init; every editing action checks it equals exactly "false", so a
     * missing value (stored default "") is treated like a sub-account and refused.
     */
    private String childaccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantsbasis);
        init();
    }

    private DialogUtils mWaitDialog;
    /**
     * Base folder for images: the DCIM directory on external storage, under which the "jmzbo"
     * subfolder is created on demand.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

    private void init() {
        // Registers the screen with AppManager; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        // The wait dialog starts closed and is shown only while the save request is running.
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);

        rlaybasis = (RelativeLayout) findViewById(R.id.rlaybasis);
        ivuser = (RoundedImageView) findViewById(R.id.ivuser);
        rlayuser = (RelativeLayout) findViewById(R.id.rlayuser);
        tvuser = (TextView) findViewById(R.id.tvuser);
        rlayname = (RelativeLayout) findViewById(R.id.rlayname);
        tvname = (TextView) findViewById(R.id.tvname);
        rlaytrade = (RelativeLayout) findViewById(R.id.rlaytrade);
        tvtrade = (TextView) findViewById(R.id.tvtrade);
        tvsubmit = (TextView) findViewById(R.id.tvsubmit);

        ivleft.setOnClickListener(this);
        rlaybasis.setOnClickListener(this);
        rlayuser.setOnClickListener(this);
        rlayname.setOnClickListener(this);
        rlaytrade.setOnClickListener(this);
        tvsubmit.setOnClickListener(this);

        /**
         * 图片等比例放大放小并且保存原图的大小和比例
         */
        ivuser.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //设置图片圆角的半径大小
        ivuser.setCornerRadius(10f);
        //设置边框宽度
        ivuser.setBorderWidth(0f);
        //设置边框颜色
        ivuser.setBorderColor(getResources().getColor(R.color.Imagebg));
        // setOval(true) makes the avatar a circle, so the corner radius set above has no visible
        // effect.
        ivuser.mutateBackground(true);
        ivuser.setOval(true);
        // All values come from the "User" preferences; missing keys give "" rather than null, so
        // the later equals calls on these strings cannot throw.
        share = getSharedPreferences("User", 0);
        userId = share.getString("merchantsuserId", "");
        String categoryName = share.getString("categoryName", "");
        String accountNumber = share.getString("accountNumber", "");
        ImageUrl = share.getString("pictureUrl", "");
        pictureId = share.getString("pictureId", "");
        String enterpriseName = share.getString("enterpriseName", "");
        categoryId = share.getString("categoryId", "");

        // 个人头像
        ImageLoader.getInstance().displayImage(ImageUrl, ivuser, BsApplication.options);
        tvuser.setText(accountNumber);
        // The literal text "null" stored for the enterprise name is shown as an empty field
        // instead.
        if (enterpriseName.equals("null")) {
            tvname.setText("");  // 企业名
        } else {
            tvname.setText(enterpriseName);
        }
        tvtrade.setText(categoryName);
        childaccount = share.getString("childaccount", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        // Frees the avatar bitmap decoded in onActivityResult; the null check covers the case
        // where no image was ever picked.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();//回收图片所占的内存
            bitmap = null;
        }
        System.gc();//提醒系统及时回收
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startCrop(Uri uri) {

        // Builds a new file DCIM/jmzbo/IMG_<millis>.jpg, points OutPutUrl at it, then opens UCrop
        // with that file as output under request code 3. The crop result is later read from
        // OutPutUrl in onActivityResult, so both must name the same file. Returns without cropping
        // when the folder is missing and cannot be created.
        File file = new File(path, "jmzbo");
        File file1;
        if (!file.exists() && !file.mkdirs()) {
            return;
        } else {
            file1 = new File(file.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file1.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            OutPutUrl = Uri.fromFile(file1);
        }
//        头像裁剪
        BsApplication.photopath = file1.getAbsolutePath();
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(file1));
        UCrop.Options options = new UCrop.Options();
        // A 400:400 ratio is a square crop frame.
        options.withAspectRatio(400, 400);
        options.setImageToCropBoundsAnimDuration(666);
        options.setMaxScaleMultiplier(4);
        options.setCropGridColumnCount(2);
        options.setCropGridRowCount(2);
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.orange));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.orange));
        options.setHideBottomControls(true);// 是否隐藏底部工具
        uCrop.withOptions(options);
        /**
         * 设置裁剪后图片的压缩质量
         */
        options.setCompressionQuality(0);
        options.setFreeStyleCropEnabled(true);
        // Request code 3 routes the crop result to the decode-and-upload case in onActivityResult.
        uCrop.start(this, 3);   //带回调的开启剪切
    }

    //    完成修改
    private void UpdataUser() {
        // Sends the full card as a PUT with token: nickname is always empty, accountNumber comes
        // from the user field, and categoryId is the one last picked on the industry screen. The
        // reply arrives in requestSucceed under tag _UpdataUser, which persists the values and
        // closes the screen.
        mWaitDialog.Show();
        Log.e("ImageUrl", ImageUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("pictureUrl", ImageUrl);
        map.put("pictureId", pictureId);
        map.put("nickname", "");  // 昵称
        map.put("accountNumber", tvuser.getText().toString());
        map.put("enterpriseName", tvname.getText().toString());
        map.put("categoryId", categoryId);
        map.put("categoryName", tvtrade.getText().toString());
        map.put("isVip", "true");
        map.put("isChinaMobile", "true");

        Log.e("maps", map.toString());
        // Removing before adding keeps exactly one listener under _CurrentID even after repeated
        // submits.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().PutObjectmToken(this, _CurrentID, _UpdataUser, "https://www.shop.example/api/services/app/ShopManagerMember/UpdateBasicInfo", map);


    }

    //  子账号不能修改呢称
    private void UpSubUser() {
        // Same save as UpdataUser but to the sub-user endpoint: the user field is sent as nickname
        // and no accountNumber is sent. It reuses the _UpdataUser tag, so its reply takes the same
        // branch in requestSucceed.
        mWaitDialog.Show();
        Log.e("ImageUrl", ImageUrl);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("pictureUrl", ImageUrl);
        map.put("pictureId", pictureId);
        map.put("nickname", tvuser.getText().toString());  // 昵称
        map.put("enterpriseName", tvname.getText().toString());
        map.put("categoryId", categoryId);  // 修改所属行业id
        map.put("categoryName", tvtrade.getText().toString());  // 修改所属行业
        map.put("isVip", "true");
        map.put("isChinaMobile", "true");

        Log.e("maps", map.toString());
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().PutObjectmToken(this, _CurrentID, _UpdataUser, "https://www.shop.example/api/services/app/ShopManagerMember/UpdateSubUser", map);
    }

    /**
     * Handles both replies registered under _CurrentID; the tag chooses the branch. A reply counts
     * as success only when "success" reads "true" and "error" reads "null", which getString yields
     * for a JSON null. Otherwise "error" is read as an object and its "details" text is shown.
     */
    @SuppressWarnings("deprecation")

    @Override
    public void requestSucceed(String _Url, Object tag, JSONObject objectResult) {
        mWaitDialog.closeDialog();
        Log.e("objectResult", objectResult.toString());
        String success, error;
        // Save branch: on success all shown values plus ImageUrl and pictureId are committed to
        // preferences, so init shows them on the next visit, and the screen finishes.
        if (_Url.equals(_CurrentID) && tag.equals(_UpdataUser)) {
            try {
                tvsubmit.setClickable(true);
                success = objectResult.getString("success");
                error = objectResult.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    Toast.makeText(MerchantsBasisActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = share.edit();
                    editor.putString("accountNumber", tvuser.getText().toString());  //名片昵称
                    editor.putString("pictureUrl", ImageUrl);  // 名片头像
                    editor.putString("pictureId", pictureId);  // 图片id
                    editor.putString("enterpriseName", tvname.getText().toString());  // 企业名
                    editor.putString("categoryId", categoryId);  // 行业id
                    editor.putString("categoryName", tvtrade.getText().toString());  // 行业
                    editor.commit();
                    finish();
                } else {
                    Toast.makeText(MerchantsBasisActivity.this, objectResult.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Upload branch: keeps the returned url and id only in fields; they reach the server and
        // preferences only through the next submit.
        if (_Url.equals(_CurrentID) && tag.equals(_UploadBase)) {
            try {
                success = objectResult.getString("success");
                error = objectResult.getString("error");
                if (success.equals("true") && error.equals("null")) {
                    ImageUrl = objectResult.getJSONObject("result").getString("url");
                    pictureId = objectResult.getJSONObject("result").getString("id");
                } else {
                    Toast.makeText(MerchantsBasisActivity.this, objectResult.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The failure message is expected to be a JSON body with error.message; when it is not JSON,
     * the parse throws, the trace is printed and no toast appears.
     */
    @Override
    public void requestFailure(String _Url, Object tag, String msg) {
        mWaitDialog.closeDialog();
        tvsubmit.setClickable(true);
        Log.e("_Getsms", msg);
        try {
            JSONObject objectResult = new JSONObject(msg);
            Toast.makeText(MerchantsBasisActivity.this, objectResult.getJSONObject("error").getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Map-style and array-style replies are not used by this screen, so these callbacks do
     * nothing.
     */
    @Override
    public void requestSucceed(String url, Object tag, HashMap info, String content) {

    }

    @Override
    public void requestSucceed(String url, Object tag, JSONArray arrayResult) {

    }

    /**
     * Creates a timestamped JPEG path under DCIM/jmzbo, sets OutPutUrl to it (a MediaStore content
     * URI on N and later) and asks the camera app to write the full photo there under request code
     * 1. onActivityResult then crops from the same OutPutUrl. The method returns silently if the
     * folder cannot be created.
     */
    private void takeForPicture() {
        File file = new File(path, "jmzbo");
        File file1;
        if (!file.exists() && !file.mkdirs()) {
            return;
        } else {
            file1 = new File(file.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        }
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file1.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            OutPutUrl = Uri.fromFile(file1);
        }
        photopath = file1.getAbsolutePath();
        i.putExtra(MediaStore.EXTRA_OUTPUT, OutPutUrl);
        startActivityForResult(i, 1);
    }

    /**
     * Back finishes the screen; every other action first requires childaccount to be exactly
     * "false" and otherwise shows a no-permission toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                this.finish();
                break;
            case R.id.rlaybasis:
                if (childaccount.equals("false")) {
                    // The action sheet offers the camera (request 1) or the gallery picker
                    // (request 4); both end in startCrop through onActivityResult.
                    new ActionSheetDialog(this).builder()
                            .setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    takeForPicture();
                                }
                            })
                            .addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, 4);
                                }
                            }).show();
                } else {
                    Toast.makeText(this, "子账号没有权限", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rlayname:
                if (childaccount.equals("false")) {
                    Intent intent = new Intent(getApplication(), MerchantsNameActivity.class);
                    // Request code 2 matches the check in onActivityResult, which also requires
                    // the name screen to reply with result code 2.
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(this, "子账号没有权限", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rlaytrade:
                if (childaccount.equals("false")) {
                    Intent industry = new Intent(getApplication(), MerchantsIndustryActivity.class);
                    // The industry screen must reply with result code 3 carrying "id" and "name".
                    startActivityForResult(industry, 3);
                } else {
                    Toast.makeText(this, "子账号没有权限", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tvsubmit:  // 提交名片基本信息
                if (childaccount.equals("false")) {
                    UpdataUser();
                } else {
                    Toast.makeText(this, "子账号没有权限", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 对话框
     *
     * @param title：标题
     * @param textView：设置内容
     */
    private void dialog(String title, final TextView textView) {
        // Shows an input dialog that starts empty; Save copies the typed text into the given
        // TextView, Cancel changes nothing.
        final MyAlertDialog dialog = new MyAlertDialog(this).builder().setTitle(title).setEditText("").setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setText(dialog.getResult());
            }
        }).show();
    }

    /**
     * 从相机获取bitmap
     *
     * @param data
     * @return
     */

    private Bitmap getbitmap(Intent data) {
        // Reads the small preview bitmap the camera returns in the "data" extra and halves both
        // sides, e.g. 160x120 becomes 80x60.
        Bitmap bitmap2 = (Bitmap) data.getExtras().get("data");
        Matrix matix = new Matrix();
        matix.setScale(0.5f, 0.5f);
        Bitmap bitmap3 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matix, true);
        return bitmap3;
    }

    /**
     * 计算图片缩放倍数
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The local names are swapped against their content (width_y holds the height, sample_y
        // the width), but the result is the same: the smaller of the two rounded ratios. Example:
        // 800 wide, 1000 high, 100x100 requested gives min(round(800/100), round(1000/100)) = 8. A
        // zero requested side returns 1 to avoid dividing by zero.
        int width_y = options.outHeight;
        int sample_y = options.outWidth;
        int inSampleSize = 1;

        if (reqWidth == 0 || reqHeight == 0) {
            return 1;
        }
        if (width_y > reqHeight || sample_y > reqWidth) {
            int widthRatio = Math.round((float) width_y / (float) reqHeight);
            int heightRatio = Math.round((float) sample_y / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 按照缩放比例来压缩bitmap并返回
     *
     * @param filePath
     * @param width
     * @param height
     * @return
     */
    private Bitmap compressBitmap(String filePath, int width, int height) {
        // Two passes: the first decode only fills outWidth and outHeight, the second decodes
        // pixels subsampled by the computed factor, which the decoder may round down to a power of
        // two.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;  // 先读取图片参数 初始化options
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = caculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;  // 读取真实的图片
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 获取bitmap
     *
     * @param data
     * @return
     */
    private Bitmap GetBitmap(Intent data) {
        // Resolves the picked URI to a file path through the DATA column and decodes it subsampled
        // toward 100x100. The cursor must have a first row and the URI must be non-null, or this
        // throws.
        Uri uri = data.getData();
        String[] filePathColums = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(uri, filePathColums, null, null, null);
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(filePathColums[0]);
        String imagePath = c.getString(columnIndex);
        return compressBitmap(imagePath, 100, 100);
    }

    /**
     * 将bitmap转换成base64字符串
     *
     * @param bit
     * @return
     */
    public String bitmapToBase64(Bitmap bit) {
        // Null input gives null. Otherwise the bitmap is encoded as JPEG at quality 100, and the
        // bytes are encoded with Base64.DEFAULT, which inserts line breaks in the text.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bit != null) {
                baos = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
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
        return result;
    }

    /**
     * 上传图片资料
     */
    private void Upload(Bitmap bitmap) {
        // Posts the Base64 image under tag _UploadBase; the reply sets ImageUrl and pictureId in
        // requestSucceed.
        mWaitDialog.closeDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("base64", bitmapToBase64(bitmap));  // 图片的base64编码
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this, _CurrentID, _UploadBase, "https://www.shop.example/api/services/app/Picture/UploadBase64", map);

    }

    /**
     * Results from the name and industry screens are checked first, by their own result codes.
     * Because RESULT_OK is -1, the industry screen's result code 3 never reaches the switch below,
     * so request code 3 there is only the crop. Image results also require mounted external
     * storage, otherwise they are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String state = Environment.getExternalStorageState();// 获取外部存储的状态
        if (requestCode == 2 && resultCode == 2) {
            tvname.setText(data.getStringExtra("result"));
        }
        if (requestCode == 3 && resultCode == 3) {
            categoryId = data.getStringExtra("id");
            tvtrade.setText(data.getStringExtra("name"));
        }
        ContentResolver resolver = getContentResolver();
        if (resultCode == Activity.RESULT_OK) {
            if (!state.equals(Environment.MEDIA_MOUNTED)) {// 首先判断状态
                Log.i("内存卡错误", "请检查你的内存卡");
            } else {
                switch (requestCode) {
                    case 1:
                        // Camera photo written to OutPutUrl goes straight into cropping.
                        startCrop(OutPutUrl);
                        break;
                    case 3:
                        try {
                            if (OutPutUrl != null) {
                                // The crop wrote to the file behind OutPutUrl, so the cropped
                                // image is read from there, shown as the avatar and uploaded.
                                bitmap = MediaStore.Images.Media.getBitmap(resolver, OutPutUrl);
                                ivuser.setImageBitmap(bitmap);
                                Upload(bitmap);
                                // 获取图片成功
                            } else {
                                Toast.makeText(getApplication(), "图片为空 请重新选择", Toast.LENGTH_LONG).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        //Uri封装了资源的路径  ;	U盘   内存卡   网络   云盘
                        Uri uri = data.getData();
                        // 容错处理，不同版本相册不同获取Uri的方式，用判断并开启裁剪
                        if (uri.toString().contains("com.miui.gallery.open") && getRealFilePath(this, uri) != null) {
                            // For URIs from one particular gallery authority, the real file path
                            // is looked up and turned back into a MediaStore content URI before
                            // cropping; the path is queried twice, once for the check and once for
                            // the conversion.
                            uri = getImageContentUri(this, new File(getRealFilePath(this, uri)));// 获取URi
                        }
                        // 开始裁剪
                        startCrop(uri);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public static Uri getImageContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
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
     * Null URI gives null. A missing scheme or a file scheme returns the URI path; a content
     * scheme queries the DATA column of the first row, and gives null when there is no row or no
     * such column. Any other scheme gives null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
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
     * 图片输出
     */
    private void OutPut() {
        // Prepares the same kind of timestamped output file as takeForPicture and startCrop, sets
        // OutPutUrl and BsApplication.photopath to it, and starts no activity.
        File file = new File(path, "jmzbo");
        File file1;
        if (!file.exists() && !file.mkdirs()) {
            return;
        } else {
            file1 = new File(file.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file1.getAbsolutePath());
            OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            OutPutUrl = Uri.fromFile(file1);
        }
        BsApplication.photopath = file1.getAbsolutePath();
    }

    /**
     * Formats the current time with second precision and parses it back, so the millisecond part
     * is dropped: a time ending in 05.789 seconds comes back as 05.000. A parse failure returns 0.
     */
    public static Long getData() {
        SimpleDateFormat formatBuilder = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        String date = formatBuilder.format(new Date());
        java.util.Date d = null;
        try {
            d = formatBuilder.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0l;
        }
        return d.getTime();
    }
}
