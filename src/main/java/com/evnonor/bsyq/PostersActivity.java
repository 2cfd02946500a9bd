/*
 * Shows a shareable poster for one activity and lets the user save it to the photo gallery. init
 * parses the "json" Intent extra into the product, shop and reward texts, then calls GetCode,
 * which asks the server for a QR code. The JSONObject form of requestSucceed receives that reply
 * and decodes the Base64 image into ivcode. Tapping save draws rlaycontent into a bitmap, writes
 * it as a JPEG under DCIM/Bs, registers it with the media store and opens a confirmation popup.
 * shareBitmap holds whichever bitmap was set last, and onDestroy recycles it.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CustomImageSpan;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostersActivity extends Activity implements View.OnClickListener,NetVolleyManager.INetVolleyNotify{
    /**
     * Raw activity JSON taken from the Intent in init; all poster texts and the activity id for
     * the QR request come from it.
     */
    private String json="";
    private ImageView ivleft,ivproduct,ivcode;
    private TextView tvproduct,tvnumber,tvprovide,tvphone,tvaddress,ivsave,tvvice;
    private RelativeLayout rlaycontent;
    /**
     * Random per-instance tags: _CurrentID keys this listener in NetVolleyManager and _GetCode
     * marks the QR request, so requestSucceed only reacts to replies that carry both.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetCode= UUID.randomUUID().toString();
    private DialogUtils mWaitDialog;
    /**
     * Set first to the decoded QR code and then to each screenshot, so a save replaces the
     * reference to the QR bitmap; onDestroy recycles only the current value.
     */
    private Bitmap shareBitmap;
    private PopupWindow mPopWindow=null;
    /**
     * Base folder for saved posters; onClick adds the "Bs" subfolder and creates it on the first
     * save.
     */
    private String path = Environment.getExternalStorageDirectory() +File.separator + Environment.DIRECTORY_DCIM + File.separator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posters);
        init();
    }
    /**
     * Registers with AppManager before anything else so onDestroy's finishActivity has a matching
     * entry. Any missing key throws JSONException, which skips the rest of the setup, including
     * the QR request.
     */
    private void init(){
        AppManager.getAppManager().addActivity(this);
        ivleft=(ImageView) findViewById(R.id.ivleft);
        rlaycontent=(RelativeLayout) findViewById(R.id.rlaycontent);
        ivproduct=(ImageView) findViewById(R.id.ivproduct);
        tvproduct=(TextView) findViewById(R.id.tvproduct);
        tvnumber=(TextView) findViewById(R.id.tvnumber);
        tvprovide=(TextView) findViewById(R.id.tvprovide);
        tvphone=(TextView) findViewById(R.id.tvphone);
        tvaddress=(TextView) findViewById(R.id.tvaddress);
        ivcode=(ImageView) findViewById(R.id.ivcode);
        ivsave=(TextView) findViewById(R.id.ivsave);
        tvvice=(TextView) findViewById(R.id.tvvice);
        ivsave.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        mWaitDialog=new DialogUtils(this);
        mWaitDialog.closeDialog();
        json=getIntent().getStringExtra("json");
        Log.e("json",json);
        try {
            JSONObject jsonObject=new JSONObject(json);
            ImageLoader.getInstance().displayImage(jsonObject.getString("logoPictureUrl"),ivproduct);
            tvproduct.setText(jsonObject.getString("productName"));
            tvnumber.setText("需"+jsonObject.getString("lowerLimitOfFree")+"人查看");
            tvprovide.setText("由"+jsonObject.getString("shopNames")+"提供");
            tvaddress.setText("地址："+jsonObject.getString("shopAddress"));
            tvphone.setText("电话："+jsonObject.getString("shopPhone"));
            // Drops the first three characters of activityName, so the name must have at least
            // three; for example "ABCgift" becomes "gift". lowerLimitOfFree fills the first
            // placeholder.
            String aim=String.format("传播%s人查看获%s",jsonObject.getString("lowerLimitOfFree"),
                    jsonObject.getString("activityName").substring(3,jsonObject.getString("activityName").length()));
            // The leading "1" is only a placeholder; the span over index 0 to 1 replaces it with
            // an icon, and this text overwrites the plain productName set above.
            SpannableString spannableString = new SpannableString("1" + aim);
            spannableString.setSpan(new CustomImageSpan(this, R.mipmap.ivshareseed, CustomImageSpan.ALIGN_BASELINE, tvproduct), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvproduct.setText(spannableString);
            // Discount fraction to tenths, truncated: "0.85" becomes 8.50, then 8.5 with
            // ROUND_DOWN, shown as "8.5". The price is the raw fraction times the market price,
            // e.g. 0.85 × 100 = 85, shown as "85" by the "#.##" pattern.
            BigDecimal disco=new BigDecimal(jsonObject.getString("discount"));
            BigDecimal discount=disco.multiply(new BigDecimal(10)).setScale(1,BigDecimal.ROUND_DOWN);
            // Built from a double, so the product can carry long binary digits; the DecimalFormat
            // below rounds it to at most two decimals.
            BigDecimal marketPrice=new BigDecimal(jsonObject.getDouble("marketPriceOfDiscount"));
            DecimalFormat df=new DecimalFormat("#.##");
            String sptwo=df.format(discount.doubleValue())+"折"+df.format(disco.multiply(marketPrice).doubleValue())+"元(原价"+jsonObject.getString("marketPriceOfDiscount")+"元)"+jsonObject.getString("productNameOfDiscount");
            String twoge=String.format("传播%s人查看获%s折%s元（原价%s元）的%s",jsonObject.getString("lowerLimitOfDiscount"),
                    df.format(discount.doubleValue()),df.format(disco.multiply(marketPrice).doubleValue()),jsonObject.getString("marketPriceOfDiscount"),jsonObject.getString("productNameOfDiscount"));
            SpannableString spannablvice = new SpannableString("1" + twoge);
            spannablvice.setSpan(new CustomImageSpan(this, R.mipmap.ivsharefold, CustomImageSpan.ALIGN_BASELINE, tvvice), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvvice.setText(spannablvice);
            // The second reward line is hidden when the discounted product is the same as the main
            // product.
            if (jsonObject.getString("productName").equals(jsonObject.getString("productNameOfDiscount"))){
                tvvice.setVisibility(View.GONE);
            }else {
                tvvice.setVisibility(View.VISIBLE);
            }
            // Only reached when every field above parsed; the QR request uses the activity id with
            // QR code type "2".
            GetCode(jsonObject.getString("id"),"2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //生成二维码
    private void GetCode(String id,String Type){
        mWaitDialog.Show();
        Map map=new HashMap();
        map.put("activityId",id);
        Log.e("GetCode",map.toString());
        // Removing before setting keeps a single registration for _CurrentID if GetCode runs
        // again.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this,_CurrentID,_GetCode,"https://www.shop-portal.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId="+id+"&QrCodeType="+Type);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivsave:
                // rlaycontent must already be laid out: createBitmap rejects a zero width or
                // height.
                shareBitmap=getScreenShot(rlaycontent);
                File appDir = new File(path, "Bs");
                if (!appDir.exists()) {
                    // If the folder can't be created, the save stops silently with no toast.
                    if (!appDir.mkdirs()) {
                        return;
                    }
                }
                String fileName = "IMG_"+System.currentTimeMillis() + ".jpg";
                File file = new File(appDir.getPath()+File.separator, fileName);
                saveImageToGallery(this, file,fileName, shareBitmap);
                // saveImageToGallery deletes the file when writing fails, so this existence check
                // is what tells success from failure here.
                if (!file.exists()) {
                    Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(this,"保存成功",Toast.LENGTH_SHORT).show();
                shareView();
                break;
        }
    }
    //截图弹层
    private void shareView(){
        View parent = LayoutInflater.from(this).inflate(R.layout.share_con,null);
        mPopWindow = new PopupWindow(parent,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        mPopWindow.setContentView(parent);
        TextView tvshare = (TextView) parent.findViewById(R.id.tvshare);
        RelativeLayout rlaybg=(RelativeLayout)parent.findViewById(R.id.rlaybg);
        rlaybg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        tvshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    //截图
    private Bitmap getScreenShot(RelativeLayout ChengView) {
        View view  = ChengView;
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap tBitmap = null;
        tBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tBitmap);
        if (Build.VERSION.SDK_INT >= 11) {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getHeight(),
                            View.MeasureSpec.EXACTLY));
        } else {
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(),
                    view.getMeasuredHeight());
        }
        view.draw(canvas);
        return tBitmap;
    }
    //保存截图到本地
    public  void saveImageToGallery(Context context, File file, String fileName, Bitmap bmp) {
        // 首先保存图片
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file.delete();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return;
        } finally {
            // Runs after the close in the try block too. Closing a FileOutputStream a second time
            // has no effect, so this only matters when compress or flush threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 其次把文件插入到系统图库
        String uri = null;
        try {
            // insertImage returns the new content URI, or null when it fails; a missing file is
            // caught here and also leaves uri null.
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新 (only when the insert failed, else the gallery shows the picture twice)
        if (uri == null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only the bitmap last stored in shareBitmap and clears the field so it is not
        // recycled twice.
        if (shareBitmap != null && !shareBitmap.isRecycled()){
            shareBitmap.recycle();
            shareBitmap = null;
        }
        System.gc();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void requestSucceed(String requestId, Object requestType, HashMap map, String results) {

    }

    @Override
    public void requestSucceed(String requestId, Object requestType, JSONArray array) {

    }

    /**
     * Closes the wait dialog for every JSON object reply, then handles only the QR reply tagged
     * with _CurrentID and _GetCode.
     */
    @Override
    public void requestSucceed(String requestId, Object requestType, JSONObject object) {
        mWaitDialog.closeDialog();
        if (requestId.equals(_CurrentID)){
            if (requestType.equals(_GetCode)){
                try {
                    String success=object.getString("success");
                    String error=object.getString("error");
                    Log.e("_GetCode",object.toString());
                    // getString returns "null" for a JSON null, so "error" must literally be null
                    // for the reply to count as a success.
                    if (success.equals("true")&&error.equals("null")){
                        JSONObject jsonObject=object.getJSONObject("result");
                        // A code of -1 means no image: its message is shown for the long duration
                        // (1). Any other code carries Base64 image data in "data".
                        if (jsonObject.getInt("code")==-1){
                            Toast.makeText(this,jsonObject.getString("message"),1).show();
                        }else {
                            shareBitmap=stringtoBitmap(jsonObject.getString("data"));
                            ivcode.setImageBitmap(shareBitmap);
                        }
                    }else {
                        // A 0 duration is Toast.LENGTH_SHORT; this path reads "message" from the
                        // top level of the reply.
                        Toast.makeText(this,object.getString("message"),0).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this,"获取二维码失败",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //二维码string转Bitmap
    public Bitmap stringtoBitmap(String string){
        Bitmap bitmap=null;
        try {
            byte[] bitmapArray;
            bitmapArray= Base64.decode(string,Base64.DEFAULT);
            bitmap=BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * On failure the dialog is only closed; the QR code area stays empty and no message is shown.
     */
    @Override
    public void requestFailure(String requestId, Object requestType, String error) {
        mWaitDialog.closeDialog();
    }
}
