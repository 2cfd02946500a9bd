/*
 * Renders a product share poster from JSON passed in the launching Intent, then lets the user
 * share it as an image through the Umeng share SDK or save it as a JPEG. initData picks the mode
 * from which extra is present, and initView fills the poster views and draws a QR code for the
 * share URL. onViewClicked dispatches button taps. Sharing and saving both capture the poster by
 * drawing the whole ScrollView into a bitmap. The share bitmap is held in posterBitmap so the
 * share listener can recycle it when the share ends, while saving writes on an IO thread and
 * reports back on the main thread.
 */
package com.evnonor.bsyq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evnonor.bsyq.baseActivity.BaseActivity;
import com.evnonor.bsyq.model.NewShareProductHome;
import com.evnonor.bsyq.qrcode.CreateQRCode_Utils;
import com.evnonor.bsyq.tool.Constants;
import com.evnonor.bsyq.tool.FileUtil;
import com.evnonor.bsyq.tool.PermissionsUtil;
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

import java.io.File;
import java.io.FileOutputStream;

public class NewPostersActivity extends BaseActivity {

    @BindView(R.id.ivPosters)
    ImageView ivPosters;
    @BindView(R.id.ivQrCode)
    ImageView ivQrCode;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.svPosters)
    ScrollView svPosters;

    /**
     * Only one of these is set, depending on which Intent extra initData finds.
     */
    String productJson;
    String homeJson;
    /**
     * Ends with a separator because saveImage appends the file name directly, giving
     * SD_PATH/bsyq/BSYQ_SHARE_<millis>.jpg.
     */
    String defaultPath = Constants.SD_PATH + File.separator + "bsyq"
            + File.separator;
    int shareType; //0 产品  1 首页
    /**
     * Set by share and released by umShareListener when the share ends; saveImage uses its own
     * local bitmap instead.
     */
    Bitmap posterBitmap;

    /**
     * Each terminal callback shows a toast, then recycles posterBitmap and nulls it so the null
     * check in the other callbacks skips an already recycled bitmap.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
            if (posterBitmap != null) {
                posterBitmap.recycle();
                posterBitmap = null;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT).show();
            if (posterBitmap != null) {
                posterBitmap.recycle();
                posterBitmap = null;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mContext, "分享取消！", Toast.LENGTH_SHORT).show();
            if (posterBitmap != null) {
                posterBitmap.recycle();
                posterBitmap = null;
            }

        }
    };

    @Override
    protected void start() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_new_posters;
    }

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        // productJson wins when both extras are present; with neither, shareType keeps its default
        // of 0.
        if (intent.hasExtra("productJson")) {
            productJson = intent.getStringExtra("productJson");
            shareType = 0;
        } else if (intent.hasExtra("homeJson")) {
            homeJson = intent.getStringExtra("homeJson");
            shareType = 1;
        }
    }

    @Override
    protected void initView() {
        Gson gson = new Gson();
        if (shareType == 0) {
            NewShareProductHome entity = gson.fromJson(productJson, NewShareProductHome.class);
            Glide.with(mContext).load(entity.shareImgUrl).into(ivPosters);
            tvTitle.setText(entity.shareTitle);
            tvPrice.setText("¥" + entity.price);
            // The QR code is square, sized in pixels from the x180 dimension resource.
            int size = getResources().getDimensionPixelSize(R.dimen.x180);
            ivQrCode.setImageBitmap(CreateQRCode_Utils.create2DCoderBitmap(entity.shareUrl, size, size));

        } else if (shareType == 1) {
            //主页海报
        }
    }

    @OnClick({R.id.llShareWeixin, R.id.llShareWeixinCircle, R.id.llShareQQ, R.id.llShareSaveImage, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.llShareWeixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.llShareWeixinCircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.llShareQQ:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.llShareSaveImage:
                // saveImage is handed to the storage permission helper as the action to run rather
                // than called directly, since it writes to external storage.
                PermissionsUtil.requestReadWriteStorage(this, new Runnable() {
                    @Override
                    public void run() {
                        saveImage();
                    }
                });

                break;
            case R.id.tvCancel:
                finish();
                break;
        }
    }

    private void share(SHARE_MEDIA share_media) {
        // Capture happens at tap time, so the bitmap holds whatever image and text are loaded by
        // then; null means the ScrollView content has no height yet.
        posterBitmap = getScrollViewShot(svPosters);
        if (posterBitmap == null) {
            Toast.makeText(mContext, "海报图生成异常", Toast.LENGTH_SHORT).show();
            return;
        }
        ShareAction shareAction = new ShareAction(this);
        // The listener is set before share() so the bitmap is released on success, error or
        // cancel.
        shareAction.setCallback(umShareListener);
        shareAction.setPlatform(share_media);
        if (shareType == 0) {
            shareAction.withMedia(new UMImage(this, posterBitmap));
            shareAction.share();
        } else if (shareType == 1) {

        }
    }

    /**
     * 生成截屏图片
     */

    private Bitmap getScrollViewShot(ScrollView scrollView) {
        // Sums the heights of all children, so the bitmap covers the full scrollable content
        // rather than only the visible part; one child of height 2400 in a 1080-wide view gives a
        // 1080×2400 bitmap.
        int h = 0;
        Bitmap bitmap = null;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // 构建一个给定宽度和高度的位图。
        if (h > 0) {
            // RGB_565 stores 2 bytes per pixel with no alpha, so that 1080×2400 poster takes about
            // 5.2 MB instead of about 10.4 MB in ARGB_8888.
            bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
            final Canvas canvas = new Canvas(bitmap);
            scrollView.draw(canvas);

        }

        // Null when the height sum is 0; both callers treat that as a generation failure and show
        // a toast.
        return bitmap;
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    private void saveImage() {
        final Bitmap saveBitmap = getScrollViewShot(svPosters);
        if (saveBitmap == null) {
            Toast.makeText(mContext, "海报图生成异常", Toast.LENGTH_SHORT).show();
            return;
        }
        // File work runs on the IO scheduler and the toasts on the main thread; any exception
        // thrown inside subscribe, such as a failed FileOutputStream, reaches the error Consumer.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                FileUtil.makeFolders(defaultPath);
                // The millisecond timestamp gives each save its own file name.
                String savePath = defaultPath + "BSYQ_SHARE_" + System.currentTimeMillis() + ".jpg";
                File file = new File(savePath);
                FileOutputStream fos = new FileOutputStream(file);
                // The stream is closed in finally even if compress or flush throws; quality 100 is
                // the highest JPEG setting.
                try {
                    saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // Scanning registers the new file with the media store so gallery apps can list
                // it.
                MediaScannerConnection.scanFile(mContext, new String[]{savePath}, null, null);
                emitter.onNext(savePath);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Shows the saved path emitted by onNext.
                        Toast.makeText(mContext, "保存成功\n图片路径:" + s, Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
