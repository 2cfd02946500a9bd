/*
 * Builds a full-screen dialog that lays out a share poster from product or home data: image,
 * title, optional price, description and a QR code. It exports the poster by drawing its
 * ScrollView into a bitmap. The setters fill the views and set shareType, and setSalesManId has to
 * run before setHomeJson for the id to reach the QR code. Each click first checks write-storage
 * permission, then saves the poster as a JPEG, saves it and shares that file through UMeng to QQ,
 * or sends the bitmap to WeChat through its SDK. posterBitmap and shareImageFile carry the image
 * between these steps, and the dialog is dismissed after any click.
 */
package com.evnonor.bsyq;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evnonor.bsyq.model.NewShareProductHome;
import com.evnonor.bsyq.qrcode.CreateQRCode_Utils;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.tool.FileUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 海报分享
 */
public class PosterShareDialog implements View.OnClickListener {
    /**
     * Built once in the constructor, so every view field below is ready before any setter is
     * called.
     */
    private Dialog dialog;
    private AppCompatActivity activity;
    private ImageView ivPosters;        //产品海报
    private ImageView ivQrCode;         //二维码
    private TextView tvTitle;           //海报标题
    private TextView tvPrice;           //海报价格
    private TextView tvDesc;            //海报描述
    private ScrollView svPosters;
    private NewShareProductHome newShareProductHome;
    /**
     * Last poster captured by share or shareImgToWX. The UMeng listener recycles it and sets it to
     * null after each share outcome.
     */
    private Bitmap posterBitmap;
    /**
     * Set by saveImage on an io thread and read by share, which only runs after that write has
     * finished.
     */
    private File shareImageFile;        //临时图片文件
    /**
     * Starts empty, so setHomeJson adds no identity parameter unless setSalesManId was called
     * first.
     */
    private String salesManId = "";     //销售员ID
    private String productJson;         //产品数据
    private String homeJson;            //海报数据
    private int shareType;              //0产品海报 1首页海报
    /**
     * Folder under Constants.SD_PATH, ending in a separator so file names can be appended
     * directly.
     */
    String defaultPath = Constants.SD_PATH + File.separator + "bsyq" + File.separator;  //图片保存路径

    //ShareAction 监听
    private UMShareListener umShareListener = new UMShareListener() {
        // onResult, onError and onCancel each show a toast and release posterBitmap, so the large
        // capture does not outlive the share. onStart does nothing.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
            if (null != posterBitmap) {
                posterBitmap.recycle();
                posterBitmap = null;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败！", Toast.LENGTH_SHORT).show();
            if (null != posterBitmap) {
                posterBitmap.recycle();
                posterBitmap = null;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享取消！", Toast.LENGTH_SHORT).show();
            if (null != posterBitmap) {
                posterBitmap.recycle();
                posterBitmap = null;
            }
        }
    };

    public PosterShareDialog(AppCompatActivity activity) {
        this.activity = activity;
        // init runs here, so the dialog and its views exist as soon as the object is built.
        init();
    }

    private void init() {
        dialog = new Dialog(activity, R.style.PosterDialogStyle);
        View view = View.inflate(activity, R.layout.activity_new_posters, null);
        ivPosters = view.findViewById(R.id.ivPosters);
        ivQrCode = view.findViewById(R.id.ivQrCode);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvDesc = view.findViewById(R.id.tvDesc);
        svPosters = view.findViewById(R.id.svPosters);

        view.findViewById(R.id.llShareWeixin).setOnClickListener(this);
        view.findViewById(R.id.llShareWeixinCircle).setOnClickListener(this);
        view.findViewById(R.id.llShareQQ).setOnClickListener(this);
        view.findViewById(R.id.llShareSaveImage).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);

        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // setLayout comes after setContentView, so the window is stretched to fill the whole
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setProductJson(String json) {
        // Empty input shows a toast and returns, leaving whatever poster was shown before.
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(activity, "海报数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        this.productJson = json;
        shareType = 0;
        tvPrice.setVisibility(View.VISIBLE);
        // Gson maps the JSON fields onto NewShareProductHome. Fields missing from the JSON keep
        // their default values.
        newShareProductHome = new Gson().fromJson(json, NewShareProductHome.class);
        Glide.with(activity).load(newShareProductHome.shareImgUrl).into(ivPosters);
        tvTitle.setText(newShareProductHome.shareTitle);
        tvPrice.setText("¥" + newShareProductHome.price);
        tvDesc.setText(newShareProductHome.shareDes);
        // The QR bitmap is square, with both sides set to the x180 dimension converted to pixels
        // for this screen density.
        final int mDesiredWidth = activity.getResources().getDimensionPixelSize(R.dimen.x180);
        final int mDesiredHeight = mDesiredWidth;
        // Product posters encode the plain shareUrl, without the identity parameter that
        // setHomeJson adds.
        ivQrCode.setImageBitmap(CreateQRCode_Utils.create2DCoderBitmap(newShareProductHome.shareUrl, mDesiredWidth, mDesiredHeight));
    }

    /**
     * Fills the same views as the JSON overload, but from a ready object. There is no empty check,
     * so the argument must not be null, and productJson is left unchanged.
     */
    public void setProductJson(NewShareProductHome newShareProductHome) {
        shareType = 0;
        tvPrice.setVisibility(View.VISIBLE);
        this.newShareProductHome = newShareProductHome;
        Glide.with(activity).load(newShareProductHome.shareImgUrl).into(ivPosters);
        tvTitle.setText(newShareProductHome.shareTitle);
        tvPrice.setText("¥" + newShareProductHome.price);
        tvDesc.setText(newShareProductHome.shareDes);
        final int mDesiredWidth = activity.getResources().getDimensionPixelSize(R.dimen.x180);
        final int mDesiredHeight = mDesiredWidth;
        ivQrCode.setImageBitmap(CreateQRCode_Utils.create2DCoderBitmap(newShareProductHome.shareUrl, mDesiredWidth, mDesiredHeight));
    }

    public void setHomeJson(String json) {
        if (TextUtils.isEmpty(json)) {
            Toast.makeText(activity, "海报数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        this.homeJson = json;
        shareType = 1;
        // Home posters have no price, so the price line is removed from the layout with GONE.
        tvPrice.setVisibility(View.GONE);
        newShareProductHome = new Gson().fromJson(json, NewShareProductHome.class);
        Glide.with(activity).load(newShareProductHome.shareImgUrl).into(ivPosters);
        tvTitle.setText(newShareProductHome.shareTitle);
        tvDesc.setText(newShareProductHome.shareDes);
        final int mDesiredWidth = activity.getResources().getDimensionPixelSize(R.dimen.x180);
        final int mDesiredHeight = mDesiredWidth;
        // Example: shareUrl U and salesManId 42 give the QR text U?identity=42, while an empty id
        // leaves U unchanged.
        String filename = newShareProductHome.shareUrl;
        if (!TextUtils.isEmpty(salesManId)) {
            filename = filename + "?identity=" + salesManId;
        }
        ivQrCode.setImageBitmap(CreateQRCode_Utils.create2DCoderBitmap(filename, mDesiredWidth, mDesiredHeight));
    }

    public void setSalesManId(String salesManId) {
        this.salesManId = salesManId;
    }

    @Override
    public void onClick(View v) {
        // Every button, Cancel included, passes through this permission check before its action.
        int auth = CommonRequestPermissionUtils.getWriteStorageAuthInfo(activity);
        boolean isHasPermission = false;
        if (auth == CommonRequestPermissionUtils.AUTH_GRANTED) {
            isHasPermission = true;
        } else {
            // A first-time request and a plain denial both ask again. Only the no-more-requests
            // state falls back to a tip about the permission.
            if (auth == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                CommonRequestPermissionUtils.requestWriteStorage(activity);
            } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED) {
                CommonRequestPermissionUtils.requestWriteStorage(activity);
            } else if (auth == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                CommonRequestPermissionUtils.showPermissionTip(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        // The tapped action does not run even if the user then grants the request, so the user has
        // to tap again.
        if (!isHasPermission) {   //没有这个权限，就不分享
            dismiss();
            return;
        }

        switch (v.getId()) {
            case R.id.llShareSaveImage:         //保存图片到相册
                // Save only, with a toast on success or failure and no follow-up.
                saveImage(true, null);
                break;
            case R.id.llShareQQ:    //分享到QQ
                // For QQ, the poster is saved first without toasts. share runs in the callback
                // once the file exists, because UMeng is given the saved file.
                saveImage(false, new Runnable() {
                    @Override
                    public void run() {
                        share(SHARE_MEDIA.QQ);
                    }
                });
                break;
            case R.id.llShareWeixin:    //分享到微信
                // WeChat receives the bitmap itself, so these two buttons write no file.
                shareImgToWX(0);
                break;
            case R.id.llShareWeixinCircle:  //分享到微信朋友圈
                shareImgToWX(1);
                break;
            case R.id.tvCancel:             //取消
                dismiss();
                break;
        }
        // Dismiss runs after any button. A save started above keeps going on its io thread after
        // the dialog closes.
        dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * One flag controls both back-key cancel and touch-outside cancel.
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(flag);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    private void shareImgToWX(int scene) {
        //scene=0 微信好友列表 scene=1 微信朋友圈
        posterBitmap = getScrollViewShot(svPosters);
        if (null == posterBitmap) {
            Toast.makeText(activity, "海报图生成异常", Toast.LENGTH_SHORT).show();
            return;
        }
        int width = posterBitmap.getWidth();
        int height = posterBitmap.getHeight();

        //对图片进行一个压缩
        Matrix matrix = new Matrix();
        // The thumbnail starts at half size in each dimension and is halved again until its JPEG
        // data fits the SDK thumbnail limit. The full-size bitmap is still sent as the image itself.
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例
        // Example: a 1080x3000 capture becomes a 540x1500 starting thumbnail.
        Bitmap resizeBitmap = Bitmap.createBitmap(posterBitmap, 0, 0, width, height, matrix, false);

        WXImageObject imgObj = new WXImageObject(posterBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = bmpToThumbData(resizeBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Scene 1 posts to the WeChat timeline, and any other value, including 0, sends to a chat.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        // The API object is created and registered with the same app id before sendReq hands the
        // request to WeChat.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * Compresses at JPEG quality 85 and halves each side until the bytes fit in 32 KB or the image
     * is 1x1. Example: 540x1500 becomes 270x750, then 135x375, and so on. Math.max stops a side
     * from reaching 0, so 1x300 becomes 1x150.
     */
    private byte[] bmpToThumbData(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap thumb = bitmap;
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        while (baos.size() > 32 * 1024 && (thumb.getWidth() > 1 || thumb.getHeight() > 1)) {
            thumb = Bitmap.createScaledBitmap(thumb, Math.max(1, thumb.getWidth() / 2), Math.max(1, thumb.getHeight() / 2), true);
            // reset clears the previous, too-large attempt, so the size test measures only the new
            // JPEG.
            baos.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        return baos.toByteArray();
    }

    private void share(SHARE_MEDIA smb) {
        // The capture is null-checked here and later recycled by the listener. UMeng is given
        // shareImageFile, the JPEG that saveImage wrote.
        posterBitmap = getScrollViewShot(svPosters);
        if (null == posterBitmap) {
            Toast.makeText(activity, "海报图生成异常", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setCallback(umShareListener);
        shareAction.setPlatform(smb);
        if (shareType == 0) {   //产品海报
            shareAction.withMedia(new UMImage(activity, shareImageFile));
            shareAction.share();
        } else if (shareType == 1) {   //首页海报
            shareAction.withMedia(new UMImage(activity, shareImageFile));
            shareAction.share();
        }
    }

    private Bitmap getScrollViewShot(ScrollView scrollView) {
        int h = 0;
        Bitmap bitmap = null;
        // A ScrollView holds its content in a child, so the children's heights add up to the full
        // content height, including any part scrolled out of view.
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // A total height of zero, as before layout, returns null, which each caller checks before
        // use.
        if (h > 0) {
            // RGB_565 uses 2 bytes per pixel, so a 1080x3000 shot takes about 6.5 MB.
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);
        }
        return bitmap;
    }

    //保存图片
    @SuppressLint("CheckResult")
    private void saveImage(final boolean needToast, final Runnable runnable) {
        // Captured on the calling thread before the Observable starts, while the views are still
        // attached. Only the file write moves to the io thread.
        final Bitmap saveBitmap = getScrollViewShot(svPosters);
        if (null == saveBitmap) {
            if (needToast) {
                Toast.makeText(activity, "海报图生成异常", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                FileUtil.makeFolders(defaultPath);
                // The millisecond timestamp gives repeated saves separate files instead of
                // overwriting earlier posters.
                String filename = defaultPath + "BSYQ_SHARE_" + System.currentTimeMillis() + ".jpg";
                shareImageFile = new File(filename);
                FileOutputStream out = new FileOutputStream(shareImageFile);
                // Quality 100 keeps the poster at full quality. finally closes the stream even if
                // compress or flush throws, and that exception then reaches the error consumer.
                try {
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // Registers the new file with the media scanner so the gallery lists it. The scan
                // callback only logs the path.
                MediaScannerConnection.scanFile(activity, new String[]{filename},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("PosterShareDialog", "scan path:" + path);
                            }
                        });
                // Home posters also announce the saved path on the default EventBus as a plain
                // String event.
                if (shareType == 1) {   //首页海报
                    EventBus.getDefault().post(filename);
                }
                // The path reaches the consumer through observeOn on the main thread, where toasts
                // and the share callback must run.
                e.onNext(filename);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (needToast) {
                    Toast.makeText(activity, "图片已保存到本地相册\n图片路径:" + s, Toast.LENGTH_SHORT).show();
                }
                // The follow-up, such as the QQ share, runs only after a successful save. A failed
                // write skips it, and with needToast false no message appears.
                if (null != runnable) {
                    activity.runOnUiThread(runnable);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only the save button reports failures, so a failed save for QQ ends silently.
                if (needToast) {
                    Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
