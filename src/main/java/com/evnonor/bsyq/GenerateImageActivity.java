/*
 * Builds a shareable poster from a JSON string passed in the "json" intent extra. Init fills in
 * the activity title and logo, draws a QR code for the activity Url, and lists the products from
 * SpreadProdModels in a grid, totalling their quantities into a caption. The QQ and WeChat buttons
 * take a bitmap of the rl_water layout and hand it to the Umeng ShareAction. The save button
 * writes the same bitmap as a JPEG under DCIM/Bs and registers it with the gallery. data and
 * Quantity are filled only during Init, and the inner adapter reads data for every grid cell.
 */
package com.evnonor.bsyq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.listener.umShareListener;
import com.evnonor.bsyq.model.ProdModels;
import com.evnonor.bsyq.qr.BGAQRCodeUtil;
import com.evnonor.bsyq.qr.QRCodeEncoder;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateImageActivity extends Activity implements View.OnClickListener {
    private ImageView ivlogo;
    private ImageView ivgift;
    private TextView tvName;
    private ImageView ivimage;
    private RelativeLayout rlaywechat;
    private RelativeLayout rlayQQ;
    private RelativeLayout rlaysave;
    private String json = "" ;
    private TextView textView26;
    private TextView textView27;
    private RelativeLayout rl_water;
    private Dialog mWaitDialog;
    private MyGridView lv;
    private TextView tvtitle;
    private TextView tvcopies;
    /**
     * Link encoded into the QR code; filled from the "Url" field in Init and passed to share,
     * where the visible poster is what gets sent.
     */
    String Url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generateimage);
        Init();
    }

    private void Init(){
        AppManager.getAppManager().addActivity(this);
        json = getIntent().getStringExtra("json");
        tvcopies = findViewById(R.id.tvcopies);
        tvtitle = findViewById(R.id.tvtitle);
        ivlogo = findViewById(R.id.ivlogo);
        ivgift = findViewById(R.id.ivgift);
        tvName = findViewById(R.id.tvName);
        ivimage = findViewById(R.id.ivimage);
        rlaywechat = findViewById(R.id.rlaywechat);
        rlayQQ = findViewById(R.id.rlayQQ);
        rlaysave = findViewById(R.id.rlaysave);
        rl_water = findViewById(R.id.rl_water);
        lv = findViewById(R.id.lv);
        rlayQQ.setOnClickListener(this);
        rlaysave.setOnClickListener(this);
        rlaywechat.setOnClickListener(this);
        textView27 = findViewById(R.id.textView27);
        textView26 = findViewById(R.id.textView26);
        textView27.setText("保存图片,打开微信" + "\n" +
                "将图片发给自己的微信号.识别图中二维码，即可参与传播礼活动");
        textView26.setText("掌柜的！" + "\n" +
                "此图务必优先发给已录入的VIP手机号码所属的微信/QQ");
        Log.e("json", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            tvtitle.setText(jsonObject.getString("ActivityName"));
            // BsApplication.options supplies the shared ImageLoader display settings, also used
            // for each product image in the adapter.
            ImageLoader.getInstance().displayImage(jsonObject.getString("ImageUrl"), ivlogo, BsApplication.options);
            Url = jsonObject.getString("Url");
            // The QR bitmap is sized by converting 150 dp to pixels, so it keeps the same
            // on-screen size across screen densities.
            ivimage.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(Url, BGAQRCodeUtil.dp2px(this, 150)));
            JSONArray array = jsonObject.getJSONArray("SpreadProdModels");
            // Each product object must have every field read below; a missing one throws, leaves
            // the products parsed so far in data, and skips setting the adapter.
            for (int i = 0; i < array.length(); i++) {
                JSONObject data = array.getJSONObject(i);
                ProdModels models = new ProdModels();
                models.SpreadProdID = data.getString("SpreadProdID");
                models.ImageUrl = data.getString("ImageUrl");
                models.ProductID = data.getString("ProductID");
                models.ProductName = data.getString("ProductName");
                models.RuleTotal = data.getString("RuleTotal");
                models.Quantity = data.getString("Quantity");
                // Quantity is read twice, once as text for the model and once as an int for the
                // running total, e.g. two products with 3 and 5 give 8.
                Quantity += data.getInt("Quantity");
                models.MarketPrice = data.getString("MarketPrice");
                models.Instruction = data.getString("Instruction");
                models.WaitSendGoodsExpireDate = data.getString("WaitSendGoodsExpireDate");
                models.WhiteList = data.getString("WhiteList");
                models.Type = data.getString("Type");
                models.SharePhotoForegrounds = data.getString("SharePhotoForegrounds");
                this.data.add(models);
            }
            Log.e("data", this.data.size() + "");
            adapter adapter = new adapter();
            lv.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try, so after a parse error the caption shows whatever total was
        // reached, or 0 when parsing failed early.
        tvcopies.setText("传播礼" + Quantity+"份礼品");
    }

    @Override
    protected void onResume() {
        // Clears any wait dialog shown before a share, once the user returns from the sharing app.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
        super.onResume();
    }

    //按钮监听
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayQQ:
                if (mWaitDialog != null) {
                    mWaitDialog.show();
                }
                share(GenerateImageActivity.this, SHARE_MEDIA.QQ, Url, "传播礼", "", "");
                break;
            case R.id.rlaywechat:
                if (mWaitDialog != null) {
                    mWaitDialog.show();
                }
                share(GenerateImageActivity.this, SHARE_MEDIA.WEIXIN, Url, "传播礼", "", "");
                break;
            case R.id.rlaysave:   //保存
                Toast.makeText(this,"保存",Toast.LENGTH_SHORT).show();
                // The poster is captured from the laid-out rl_water view, so the saved image
                // matches what is on screen.
                Bitmap m = getScreenShot(rl_water);//截屏
                //创建目录
                File path = new File(this.path, "Bs");
                if (path.exists() || path.mkdirs()) {
                    // Millisecond timestamps keep names distinct, e.g. IMG_1700000000000.jpg,
                    // unless two saves land in the same millisecond.
                    String s = "IMG_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(path.getPath() + File.separator, s);
                    saveImageToGallery(this, file, s, m);
                    // saveImageToGallery deletes the file when the JPEG write fails, so this check
                    // shows the success toast only when a file is left behind.
                    if (file.exists()) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    /**
     * url and text are passed in but only the captured bitmap, title and description are attached;
     * the share result goes to umShareListener with mHandler.
     */
    private void share(Activity activity, SHARE_MEDIA media, String url, String title, String description, String text) {
        //分享截图
        Bitmap bitmap = getScreenShot(rl_water);
        UMImage image = new UMImage(activity,bitmap);
        image.setTitle(title);//标题
        image.setDescription(description);//描述
        new ShareAction(activity).setPlatform(media)//传入平台
                .withText(text)//分享内容
                .withMedia(image)
                .setCallback(new umShareListener(activity, mHandler))
                .share();
    }
    /**
     * Supplies one grid cell per entry in data, showing the product image and name.
     */
    class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ProdModels getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates item_image only when there is no recycled view and keeps its two child
            // views in a ViewHolder tag, so later calls skip findViewById.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(GenerateImageActivity.this)
                        .inflate(R.layout.item_image, null);
                viewHolder.ivicon = (ImageView) view.findViewById(R.id.ivgift);
                viewHolder.tvview = (TextView) view.findViewById(R.id.tvName);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ImageLoader.getInstance().displayImage(getItem(i).ImageUrl, viewHolder.ivicon, BsApplication.options);
            viewHolder.tvview.setText(getItem(i).ProductName);
            return view;
        }

        class ViewHolder {
            ImageView ivicon;
            TextView tvview;
        }
    }
    /**
     * Filled once in Init and read by the adapter; it is not reloaded while the activity lives.
     */
    private ArrayList<ProdModels> data = new ArrayList<>();
    private int Quantity = 0;

    /**
     * Given to umShareListener as the handler for share callbacks; no message codes are handled
     * here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };

    /**
     * 截取布局的屏幕
     **/
    private Bitmap getScreenShot(RelativeLayout scrollView) {
        // Relies on the drawing cache, so the view must already be laid out; a zero width or
        // height makes createBitmap throw IllegalArgumentException.
        scrollView.setDrawingCacheEnabled(true);
        scrollView.buildDrawingCache();
        // The bitmap is cut to the view's current width and height from the top-left corner of the
        // cache.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getDrawingCache(), 0, 0, scrollView.getWidth(), scrollView.getHeight());
        scrollView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, registers it with MediaStore under name and, only
     * if that fails, asks the media scanner to index the file. Failures are logged, and a failed
     * write leaves no file behind.
     */
    public void saveImageToGallery(Context context, File file, String name, Bitmap bitmap) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            boolean written;
            // The inner finally closes the stream even when compress or flush throws, before the
            // outer handlers run.
            try {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            if (!written) {
                file.delete();
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return;
        }
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // insertImage returns null or throws when it cannot add the image, and only then is the
        // scanner broadcast sent.
        if (uri == null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Hands every activity result to UMShareAPI so the Umeng SDK can finish shares that went
        // through another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Initialised when the activity object is built, pointing at the DCIM directory on external
     * storage with a trailing separator.
     */
    private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;

    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
