/*
 * Builds a shareable product card from the JSON passed in the "json" intent extra, asks the server
 * for a QR code for the product's activity id, and draws the returned image into the card. When
 * the code arrives, the card layout is captured as a bitmap and sent through the WeChat SDK with a
 * downscaled, size-limited thumbnail, and then the screen closes. The save button repeats the same
 * capture-and-send on demand. Network replies arrive through the INetVolleyNotify callbacks, which
 * are matched by the listener id and the request tag that GetCode registers.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareLineActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify {
    private ImageView ivleft,ivproduct,ivcode;
    private RelativeLayout rlaycontent;
    private TextView tvproduct,tvnumber,tvprovide, ivsave;
    private int width,height;
    private String json="";
    /**
     * _CurrentID keys this activity's listener in NetVolleyManager, and _GetCode tags the QR
     * request; requestSucceed acts only when both come back unchanged, so replies meant for other
     * listeners or requests are ignored.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetCode = UUID.randomUUID().toString();
    private DialogUtils mWaitDialog;
    String  ShareText,shareTitle,shareDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shareline);
        init();
    }
    /**
     * Registers the activity with AppManager, which onDestroy balances with finishActivity, wires
     * the views, and fills the card from the intent JSON before starting the QR request.
     */
    private void init(){
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft=(ImageView)findViewById(R.id.ivleft);
        rlaycontent=(RelativeLayout)findViewById(R.id.rlaycontent);
        ivproduct=(ImageView)findViewById(R.id.ivproduct);
        tvproduct=(TextView)findViewById(R.id.tvproduct);
        tvnumber=(TextView)findViewById(R.id.tvnumber);
        tvprovide=(TextView)findViewById(R.id.tvprovide);
        ivcode=(ImageView)findViewById(R.id.ivcode);
        ivsave=(TextView)findViewById(R.id.ivsave);
        ivsave.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width=windowManager.getDefaultDisplay().getWidth();
        height=windowManager.getDefaultDisplay().getHeight();
        json=getIntent().getStringExtra("json");
        try {
            // If any key read below is absent, getString throws, the catch only logs, and GetCode
            // is never reached, so no QR request is made and the card keeps no code.
            JSONObject jsonObject=new JSONObject(json);
            ImageLoader.getInstance().displayImage(jsonObject.getString("logoPictureUrl"), ivproduct, BsApplication.options);
            tvproduct.setText(jsonObject.getString("productName"));
            tvnumber.setText("需"+jsonObject.getString("lowerLimitOfFree")+"人查看");
            tvprovide.setText("由"+jsonObject.getString("shopNames")+"提供");
            ShareText=jsonObject.getString("productName");
            shareTitle=jsonObject.getString("shareTitle");
            shareDesc=jsonObject.getString("shareDesc");
            GetCode(jsonObject.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the wait dialog, which either requestSucceed or requestFailure closes, and issues the
     * QR request with the activity id both in the query string and in Params.
     */
    private void GetCode(String actid){
        this.mWaitDialog.Show();
        Map<String, String> Params = new HashMap();
        Params.put("activityId", actid);
        // Removing any earlier listener under the same id before registering keeps exactly one
        // notify target for _CurrentID.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(this, _CurrentID, _GetCode, "https://www.shop.example/api/services/app/Activity/GetWxQrCodeOfActivityDetailPage?activityId=" + actid, Params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivsave:
                // Captures the card as currently drawn, QR code included if it has loaded, and
                // sends it as an image message with a thumbnail produced by comp.
                currentBitmap=getScreenShot(rlaycontent);
                ByteArrayOutputStream localByteArrayOutputStream1 = new ByteArrayOutputStream();
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream1);
                WXImageObject localWXImageObject = new WXImageObject(currentBitmap);
                WXMediaMessage localWXMediaMessage = new WXMediaMessage();
                localWXMediaMessage.mediaObject = localWXImageObject;
                Bitmap localBitmap =comp(currentBitmap);
                localWXMediaMessage.setThumbImage(localBitmap);
                SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                localReq.message = localWXMediaMessage;
                localReq.scene = 1;
                IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
                api.registerApp("WECHAT_APP_ID");
                api.sendReq(localReq);
                break;
            default:
                break;
        }
    }
    /**
     * Makes the thumbnail in two stages: it subsamples the decoded image and then shrinks its JPEG
     * quality. If the lossless JPEG of the input exceeds 1024 KB, it is re-encoded at quality 50
     * first.
     */
    private Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        if( baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // Because hh and ww are a tenth of the bitmap's own size, any image wider than it is tall
        // passes the first test. For example, a 1080x1920 capture takes the second branch, where
        // 1920 > 192 gives be = 1920 / 192 = 10.
        float hh = h / 10;//原高度的十分之一
        float ww = w / 10;//原宽度的十分之一
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // A square image matches neither branch and keeps be = 1, and values below 1 are also
        // forced back to 1.
        if (be <= 0)
            be = 1;//设置缩放比例
        // BitmapFactory rounds inSampleSize down to a power of two, so be = 10 decodes at one
        // eighth, turning 1080x1920 into 135x240.
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        return compressImage(bitmap);
    }
    /**
     * Repeatedly re-encodes the bitmap as JPEG until the output is at most 128 KB, then decodes
     * those bytes into the returned bitmap.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // The quality steps 100, 90, 80 and so on across iterations. The first pass repeats
        // quality 100, so an image of, say, 300 KB at 100 is first retried unchanged and then at
        // 90.
        while ( baos.toByteArray().length / 1024>128) {  //循环判断如果压缩后图片是否大于128kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }
    private Bitmap currentBitmap;
    /**
     * Copies the view's drawing cache into a bitmap of the view's current width and height. The
     * view must already be laid out, or getWidth and getHeight are zero.
     */
    private Bitmap getScreenShot(RelativeLayout ll_root_view) {
        ll_root_view.setDrawingCacheEnabled(true);//启用drawing cache
        ll_root_view.buildDrawingCache();//重新生成drawing cache
        //读取ll_root_view视图生成的drawing cache到bitmap中
        Bitmap bitmap = Bitmap.createBitmap(ll_root_view.getDrawingCache(), 0, 0, ll_root_view.getWidth(), ll_root_view.getHeight());
        // The copy is taken before the cache is destroyed, so the returned bitmap stays usable
        // after this call.
        ll_root_view.destroyDrawingCache();//销毁当前视图的drawing cache
        return bitmap;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentBitmap holds the last capture. It is released here only if the share path has not
        // already recycled it.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        System.gc();
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public void requestSucceed(String url, Object loader, JSONObject result) {
        Log.e("_GetCode",result.toString());
        mWaitDialog.closeDialog();
        // Only the reply to this activity's own QR request is handled. The dialog is closed for
        // every reply.
        if(url.equals(_CurrentID)&&loader.equals(_GetCode)) {
            try {
                String success = result.getString("success");
                String error=result.getString("error");
                // A JSON null read through getString comes back as the text "null", so a
                // successful reply must carry exactly that in "error".
                if (success.equals("true")&&error.equals("null")) {
                    JSONObject jsonObject=result.getJSONObject("result");
                    int code=jsonObject.getInt("code");
                    // code -1 means "data" holds a message for the user, not an image.
                    if(code==-1) {
                        Toast.makeText(this,jsonObject.getString("data"), Toast.LENGTH_LONG).show();
                    }else{
                        // The decoded code is shown in ivcode, and then the card is captured so
                        // that the code appears in the shared image. currentBitmap is reassigned
                        // from the code bitmap to that capture.
                        currentBitmap=stringtoBitmap(jsonObject.getString("data"));
                        ivcode.setImageBitmap(currentBitmap);
                        currentBitmap=getScreenShot(rlaycontent);
                        ByteArrayOutputStream localByteArrayOutputStream1 = new ByteArrayOutputStream();
                        currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream1);
                        WXImageObject localWXImageObject = new WXImageObject(currentBitmap);
                        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
                        localWXMediaMessage.mediaObject = localWXImageObject;
                        Bitmap localBitmap =comp(currentBitmap);
                        localWXMediaMessage.setThumbImage(localBitmap);
                        currentBitmap.recycle();
                        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
                        localReq.message = localWXMediaMessage;
                        localReq.scene = 1;
                        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", true);
                        api.registerApp("WECHAT_APP_ID");
                        api.sendReq(localReq);
                        // The activity closes right after sending, so this automatic share happens
                        // once per opening.
                        finish();
                    }
                } else {
                    Toast.makeText(this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing "success", "error", "result", "code" or "data" key lands here, and the
                // user sees a generic failure message.
                Toast.makeText(this, "获取二维码失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void requestSucceed(String url, Object loader, HashMap result, String message) {
    }
    /**
     * Returns null when the text is not valid Base64 (the exception is caught and logged) or when
     * the decoded bytes are not an image BitmapFactory can read.
     */
    public Bitmap stringtoBitmap(String string){
        //将Base64字符串转换成Bitmap类型
        Bitmap bitmap=null;
        try {
            byte[]bitmapArray;
            bitmapArray= Base64.decode(string, Base64.DEFAULT);
            bitmap= BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;

    }
    @Override
    public void requestFailure(String url, Object loader, String error) {
        // A failed QR request only closes the dialog: nothing is retried and the card keeps no
        // code.
        mWaitDialog.closeDialog();
    }

    @Override
    public void requestSucceed(String url, Object loader, JSONArray result) {

    }
}
