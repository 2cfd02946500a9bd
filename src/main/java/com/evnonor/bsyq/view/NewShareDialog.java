/*
 * Bottom-sheet share dialog offering four SHARE_MEDIA platforms, a poster share and a copy-link
 * action. Callers load data with setProductJson or setHomeJson, which store a NewShareProductHome
 * and set shareType (0 for product, 1 for home), then call show(). A click checks that data is
 * present, dispatches on the view id to ShareAction, PosterShareDialog or the clipboard, and then
 * dismisses.
 */
package com.evnonor.bsyq.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evnonor.bsyq.PosterShareDialog;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.NewShareProductHome;
import com.evnonor.bsyq.tool.ScreenUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class NewShareDialog implements View.OnClickListener {
    private AppCompatActivity activity;
    private Dialog dialog;
    LinearLayout        llSharePosters;

    private String productJson;
    private String homeJson;

    private NewShareProductHome newShareProductHome;

    // 分享类型：0 商品分享，1 首页邀请好友分享
    private int shareType;

    /**
     * Created once in init and reused; each poster click hands it the current share data.
     */
    PosterShareDialog                    posterShareDialog;


    public NewShareDialog(AppCompatActivity activity) {
        this.activity = activity;
        init();
    }


    private void init() {
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View contentView = View.inflate(activity, R.layout.dialog_new_share, null);

        contentView.findViewById(R.id.llShareWeixin).setOnClickListener(this);
        contentView.findViewById(R.id.llShareWeixinCircle).setOnClickListener(this);
        contentView.findViewById(R.id.llShareQQ).setOnClickListener(this);
        contentView.findViewById(R.id.llShareSpace).setOnClickListener(this);

        llSharePosters = contentView.findViewById(R.id.llSharePosters);
        llSharePosters.setOnClickListener(this);

        contentView.findViewById(R.id.llShareCopyUrl).setOnClickListener(this);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(this);


        // Measures the content with an unspecified height to learn its natural height, then sizes
        // the window to the full screen width at that height.
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(screenWidth, spec);

        int contentHeight = contentView.getMeasuredHeight();

        dialog.setContentView(contentView);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = win.getAttributes();

        // With BOTTOM gravity, zero offsets place the sheet flush against the bottom edge.
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = screenWidth;
        layoutParams.height = contentHeight;
        win.setAttributes(layoutParams);

        posterShareDialog = new PosterShareDialog(activity);

    }

    public void setProductJson(String json) {
        Gson gson = new Gson();
        // Cleared first so that empty input leaves no stale data from an earlier call, which makes
        // the buttons toast instead. Malformed JSON makes Gson throw JsonSyntaxException after
        // this clear.
        newShareProductHome = null;

        productJson = json;
        if (!TextUtils.isEmpty(productJson)) {
            Log.e("NewShareDialog", productJson);
            newShareProductHome = gson.fromJson(json, NewShareProductHome.class);
            // isPosterShare 2 hides the poster button and any other value shows it; for empty JSON
            // the visibility stays as it was.
            llSharePosters.setVisibility(newShareProductHome.isPosterShare == 2 ? View.GONE : View.VISIBLE);
        }

        shareType = 0;
    }


    /**
     * The argument must be non-null, because isPosterShare is read straight away.
     */
    public void setProductJson(NewShareProductHome json) {
        newShareProductHome = json;
        llSharePosters.setVisibility(newShareProductHome.isPosterShare == 2 ? View.GONE : View.VISIBLE);

        shareType = 0;
    }

    /**
     * Unlike the product setters, this leaves the poster button's visibility as it was.
     */
    public void setHomeJson(String json) {
        homeJson = json;
        Gson gson = new Gson();
        newShareProductHome = null;
        if (!TextUtils.isEmpty(homeJson)) {
            newShareProductHome = gson.fromJson(json, NewShareProductHome.class);
        }
        shareType = 1;
    }

    @Override
    public void onClick(View v) {
        boolean isEmpty = newShareProductHome == null;

        // Every button except Cancel needs share data. Without it the toast shows and the
        // dialog stays open, because this returns before dismiss().
        if (isEmpty && v.getId() != R.id.tvCancel) {
            Toast.makeText(activity, "分享内容为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only with data present, or for Cancel.
        switch (v.getId()) {
            case R.id.llSharePosters:
                posterShareDialog.setProductJson(newShareProductHome);
                posterShareDialog.show();
                break;
            case R.id.llShareWeixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.llShareWeixinCircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.llShareQQ:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.llShareSpace:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.llShareCopyUrl:
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = null;
                if (shareType == 0) {
                    mClipData = ClipData.newPlainText("shareUrl", newShareProductHome.shareUrl);
                } else if (shareType == 1) {
                    // A home share copies the share URL parsed from the home JSON.
                    mClipData = ClipData.newPlainText("shareUrl", newShareProductHome.shareUrl);
                }
                if (mClipData != null) {
                    cm.setPrimaryClip(mClipData);
                }

                Toast.makeText(activity, "复制链接成功！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvCancel:
                break;
        }
        // Every path past the check closes the sheet, including the poster button, which opens
        // PosterShareDialog first.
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
     * Covers both the back key and taps outside the sheet.
     */
    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(flag);
    }

    /**
     * To dismiss the dialog, use {@link #dismiss()}
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /**
     * Results go to umShareListener, which shows a toast. For product data, the web link is built
     * from shareUrl, with shareImgUrl as the thumbnail plus the title and description.
     */
    private void share(SHARE_MEDIA platform) {
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setCallback(umShareListener);
        shareAction.setPlatform(platform);
        if (shareType == 0) {
            UMImage thumb = new UMImage(activity, newShareProductHome.shareImgUrl);

            UMWeb web = new UMWeb(newShareProductHome.shareUrl);
            web.setTitle(newShareProductHome.shareTitle);//标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(newShareProductHome.shareDes);//描述
            shareAction.withMedia(web);
            shareAction.share();
        } else if (shareType == 1) {

        }
    }


    /**
     * onStart does nothing; success, error and cancel each show their own toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享取消！", Toast.LENGTH_SHORT).show();
        }
    };
}
