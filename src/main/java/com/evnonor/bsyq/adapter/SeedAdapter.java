/*
 * Shows a list of SeedModel promotions as rows and lets the user share one. getView reuses row
 * views through ViewHolder, resets each row's state, marks items that are finished, fully joined
 * or out of stock, and starts a MyCountDownTimer for each active row from the item's end time.
 * Tapping a row opens MainActivity with the item's URL. Tapping share opens a full-screen popup
 * built by Show, whose buttons either send a WeChat mini-program card through shareUMMin or post a
 * message with what 9 and the item to the Handler passed in. shareUMMin downloads the logo with
 * Glide, shrinks it with Compressor and uses it as the card's thumbnail.
 */
package com.evnonor.bsyq.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.SeedModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SeedAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SeedModel> data;
    /**
     * Stored from the constructor; the share path reads its own user id from SharedPreferences
     * instead of this value.
     */
    private String rid;
    /**
     * Holds the popup from the most recent Show call; each call replaces it, and the popup's click
     * handlers dismiss whichever one is current.
     */
    private PopupWindow mPopWindow = null;
    /**
     * Receives a Message with what 9 and the SeedModel as obj when either line-share control in
     * the popup is tapped, so the owner's handler must recognise that code.
     */
    private Handler mHandler;
    private String filter;

    public SeedAdapter(Context context, ArrayList<SeedModel> data, String rid, Handler mHandler, String filter) {
        this.mContext = context;
        this.data = data;
        this.rid = rid;
        this.mHandler = mHandler;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View seedView = convertView;
        // A new row is inflated only when no recycled view is offered. The holder caches the child
        // lookups and the layout's own defaults for tvshare's background and ivtake's visibility,
        // so later binds can restore them.
        if (seedView == null) {
            seedView = LayoutInflater.from(mContext).inflate(R.layout.item_seed, null);
            holder = new ViewHolder();
            holder.rlayitem = (RelativeLayout) seedView.findViewById(R.id.rlayitem);
            holder.ivicon = (RoundedImageView) seedView.findViewById(R.id.ivicon);
            holder.tvtime = (TextView) seedView.findViewById(R.id.tvtime);
            holder.tvname = (TextView) seedView.findViewById(R.id.tvname);
            holder.ivtake = (ImageView) seedView.findViewById(R.id.ivtake);
            holder.tvRepertory = (TextView) seedView.findViewById(R.id.tvRepertory);
            holder.tvpoor = (TextView) seedView.findViewById(R.id.tvpoor);
            holder.tvshare = (TextView) seedView.findViewById(R.id.tvshare);
            holder.shareBg = holder.tvshare.getBackground();
            holder.ivtakeVisibility = holder.ivtake.getVisibility();
            seedView.setTag(holder);

        } else {
            holder = (ViewHolder) seedView.getTag();
        }
        // A recycled row still carries the previous item's timer; cancelling it first keeps two
        // timers from writing into the same tvtime.
        if (holder.timer != null) {
            holder.timer.cancel();
            holder.timer = null;
        }
        // Undoes whatever a finished, sold-out or fully-joined item changed on this view before,
        // because the checks below only ever switch those states on.
        holder.tvtime.setVisibility(View.VISIBLE);
        holder.ivtake.setVisibility(holder.ivtakeVisibility);
        holder.tvshare.setBackgroundDrawable(holder.shareBg);
        holder.ivicon.setAlpha(255);
        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.tvname.setText(data.get(position).getActivityName());
        holder.tvRepertory.setText("剩余库存:" + data.get(position).getStockOfFree() + "件");
        holder.tvpoor.setText("还差" + data.get(position).getGap() + "人");
        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(Color.WHITE);
        // The three state checks run in order and each overwrites the same views, so when several
        // hold, the last one wins: finished beats out of stock, which beats gap reached. For
        // example, gap 0 with stock 0 shows the takewhat image.
        if (data.get(position).getGap() == 0) {
            holder.tvtime.setText("活动已完成");
            holder.tvtime.setVisibility(View.GONE);
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.take);
            holder.tvshare.setBackgroundResource(R.drawable.btn_bg8);
            holder.tvshare.setClickable(false);
            holder.ivicon.setAlpha(127);
        }
        if (data.get(position).getStockOfFree() == 0) {
            holder.tvtime.setText("活动已拿完");
            holder.tvtime.setVisibility(View.GONE);
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.takewhat);
            holder.tvshare.setBackgroundResource(R.drawable.btn_bg8);
            holder.tvshare.setClickable(false);
            holder.ivicon.setAlpha(127);
        }
        // Only a finished item drops the row click and skips the listeners and the countdown; the
        // other two states keep both.
        if (data.get(position).isFinished()) {
            holder.tvtime.setText("活动已结束");
            holder.tvtime.setVisibility(View.GONE);
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.ivend);
            holder.tvshare.setBackgroundResource(R.drawable.btn_bg8);
            holder.tvshare.setClickable(false);
            holder.ivicon.setAlpha(127);
            holder.rlayitem.setOnClickListener(null);
        } else {
            // Listeners are set again on every bind, so the captured position always matches the
            // item now shown in this recycled row.
            holder.rlayitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", data.get(position).getActivityUrl());
                    intent.putExtra("Tag", "1");
                    intent.setClass(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }
            });

            holder.tvshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens only when the item is not sold out; otherwise a toast
                    // appears instead.
                    if (!data.get(position).isIsSoldOut()) {
                        Show(data.get(position));
                    } else {
                        Toast.makeText(mContext, "活动已结束", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //判斷時間

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date now = null;
            Date d1 = null;
            try {
                // End time must be "yyyy-MM-dd HH:mm". On any exception, tvtime is cleared and
                // no timer starts.
                d1 = d.parse(data.get(position).getEndTime());
                Date youxuanTime = d1;
                now = new Date();
                // Worked example: l = 90,061,000 ms gives day 1, hour 1, min 1, s 1 and daoJiShi
                // 90061 seconds.
                long l = youxuanTime.getTime() - now.getTime();
                long day = l / (24 * 60 * 60 * 1000);
                long hour = (l / (60 * 60 * 1000) - day * 24);
                long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
                long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                long daoJiShi = l / 1000;
                // The timer takes its duration in seconds and multiplies by 1000 itself, ticking
                // once a second. Seconds start at 0 here, so the first tick borrows a minute. A
                // past end time gives a negative duration, and CountDownTimer then calls onFinish
                // straight away, which shows 已结束.
                MyCountDownTimer myCountDownTimer = new MyCountDownTimer(daoJiShi, 1, holder.tvtime, day, hour, min, 0, false);
                myCountDownTimer.start();
                holder.timer = myCountDownTimer;
            } catch (Exception e) {
                holder.tvtime.setText("");
            }
        }
        return seedView;
    }

    /**
     * Returns the milliseconds from now until endTime as a double, negative once that time has
     * passed, or 0 when the text cannot be parsed as yyyy-MM-dd HH:mm. Show treats 0 and below
     * alike as ended.
     */
    public double countDate(String endTime) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date end = null;
        try {
            end = st.parse(endTime);
        } catch (ParseException e) {
            return 0;
        }
        if (end == null) {
            return 0;
        }
        long times = end.getTime() - now.getTime();
        return times;
    }

    /**
     * Cached on each row view through setTag. shareBg and ivtakeVisibility are captured once at
     * inflation as the reset values, and timer is the countdown currently driving tvtime.
     */
    class ViewHolder {
        RelativeLayout rlayitem;
        RoundedImageView ivicon;
        TextView tvname;
        TextView tvtime;
        ImageView ivtake;
        TextView tvRepertory;
        TextView tvpoor;
        TextView tvshare;
        Drawable shareBg;
        int ivtakeVisibility;
        MyCountDownTimer timer;
    }

    /**
     * Builds a full-screen, focusable popup for one item: a line with the friends still needed and
     * the discount, the time left, and the share controls. rlaywc and tvshare share through
     * shareUMMin, rlayline and tvshareLine post to mHandler, and rlaybg only dismisses.
     */
    private void Show(final SeedModel item) {
        Log.e("item", item.toString());
        View popView = LayoutInflater.from(mContext).inflate(R.layout.seedpop, null);
        mPopWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                , true);
        mPopWindow.setContentView(popView);
        ImageView ivwc = (ImageView) popView.findViewById(R.id.ivwc);
        TextView tvshare = (TextView) popView.findViewById(R.id.tvshare);
        TextView tvshareLine = (TextView) popView.findViewById(R.id.tvshareLine);
        RelativeLayout rlaybg = (RelativeLayout) popView.findViewById(R.id.rlaybg);
        TextView tvnumber = (TextView) popView.findViewById(R.id.tvnumber);
        TextView tvtime = (TextView) popView.findViewById(R.id.tvtime);
        RelativeLayout rlaywc = (RelativeLayout) popView.findViewById(R.id.rlaywc);
        RelativeLayout rlayline = (RelativeLayout) popView.findViewById(R.id.rlayline);
        // Going through Double.toString keeps the decimal as written: 0.85 becomes 8.50, then 8.5
        // after ROUND_DOWN to one place. new BigDecimal(0.85) would hold 0.8499999… and round down
        // to 8.4.
        BigDecimal getDiscount = new BigDecimal(Double.toString(item.getDiscount())).multiply(new BigDecimal(10)).setScale(1, BigDecimal.ROUND_DOWN);
        Log.e("getDiscount", item.getDiscount() + " " + getDiscount.toString());
        // The #.# pattern drops a trailing zero, so 8.0 prints as 8 and 8.5 as 8.5.
        DecimalFormat df = new DecimalFormat("#.#");
        tvnumber.setText("邀请" + item.getGap() + "位好友查看,传播拿" + df.format(getDiscount.doubleValue()) + "折");

        double v = countDate(item.getEndTime());
        // A parse failure also lands here, because countDate returns 0 for it.
        if (v <= 0) {
            tvtime.setText("活动已结束");
        } else {
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                Date endTime = df1.parse(item.getEndTime());
                Date now = new Date();
                // Example: diff 90,061,000 ms gives days 1, hours 1 and minutes 1, so the text
                // reads 剩余1天1时1分. Unlike the row, this text is set once and does not count down.
                long diff = endTime.getTime() - now.getTime();
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                long s = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
                long daoJiShi = diff / 1000;
                try {
                    tvtime.setText("剩余" + days + "天" + hours + "时" + minutes + "分");
                } catch (Exception e) {
                }
            } catch (Exception e) {
            }
        }
        rlaywc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both WeChat controls pass the same arguments: the title joined to the
                // description with a comma, an empty ph, and the activity id turned into a string.
                shareUMMin((Activity) mContext, SHARE_MEDIA.WEIXIN, item.getShareUrl(), item.getLogoPicture(), item.getShareTitle() + "," + item.getShareDesc(), item.getShareDesc(), "", "" + item.getActivityId(), item.getSerialNumber());
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        rlayline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both line-share controls send the identical message, so the handler cannot tell
                // which one was tapped.
                Message message = new Message();
                message.obj = item;
                message.what = 9;
                mHandler.sendMessage(message);
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        tvshareLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = new Message();
                message.obj = item;
                message.what = 9;
                mHandler.sendMessage(message);
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        tvshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUMMin((Activity) mContext, SHARE_MEDIA.WEIXIN, item.getShareUrl(), item.getLogoPicture(), item.getShareTitle() + "," + item.getShareDesc(), item.getShareDesc(), "", "" + item.getActivityId(), item.getSerialNumber());
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        // rlaybg is the full-screen backdrop, so tapping outside the content closes the popup.
        rlaybg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        mPopWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }


    /**
     * Keeps its own day, hour, minute and second counters and steps them down by one second on
     * each tick, rather than reading millisUntilFinished.
     */
    class MyCountDownTimer extends CountDownTimer {
        private long days;
        private long hours;
        private long minutes;
        private long seconds;
        /**
         * 是否用冒号 true是用冒号 false是用字
         */
        private boolean withColon;
        private TextView textView;

        public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, long days, long hours,
                                long minutes, long seconds, boolean withColon) {
            // Converts millisInFuture and countDownInterval from seconds to milliseconds, so
            // callers pass seconds for both.
            super(millisInFuture * 1000, 1000 * countDownInterval);
            this.textView = textView;
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.withColon = withColon;
        }

        @Override
        public void onFinish() {
            // Replaces the countdown text once the full duration has run out.
            textView.setText("已结束");

        }


        @Override
        public void onTick(long millisUntilFinished) {

            // Borrows like a clock: 1 day 0:00:00 steps to 0 days 23:59:59. When every field is
            // already zero, they are held at zero instead of wrapping.
            if (seconds == 0) {
                seconds = 59;
                if (minutes != 0) {
                    minutes = minutes - 1;
                } else {
                    minutes = 59;
                    if (hours != 0) {
                        hours = hours - 1;
                    } else {
                        hours = 23;
                        if (days != 0) {
                            days = days - 1;
                        } else {
                            days = 00;
                            hours = 00;
                            minutes = 00;
                            seconds = 00;
                        }
                    }
                }
            } else {
                seconds = seconds - 1;
            }
            // Seconds are counted but not shown; withColon only adds a colon after 剩余.
            if (!withColon) {
                textView.setText("剩余" + days + "天" + hours + "时" + minutes + "分");
            } else {
                textView.setText("剩余:" + days + "天" + hours + "时" + minutes + "分");
            }
        }

    }

    /**
     * Re-encodes as JPEG while the size is over aa kilobytes, with quality 100, 90, … down to 0.
     * If even quality 0 is over the limit, those last bytes are returned. Sizes use integer KB, so
     * 130,047 bytes counts as 126 KB.
     */
    public static byte[] bitmap2Bytes(Bitmap bm, int aa) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Log.e("图片大小：", baos.toByteArray().length / 1024 + "kb");
        int i = 100;
        // The first pass repeats quality 100, so the quality only starts dropping on the second
        // pass.
        while (baos.toByteArray().length / 1024 > aa && i >= 0) {
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, i, baos);
            i -= 10;
        }

        return baos.toByteArray();
    }

    /**
     * Scales to exactly 800×500 whatever the aspect ratio: a 1600×2000 source uses factors 0.5 and
     * 0.25. With needRecycle set, the source is recycled and the caller must not use it again.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitmap, boolean needRecycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 800;
        int newHeight = 500;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        if (needRecycle) {
            bitmap.recycle();
        }
        return newBitMap;
    }

    /**
     * Starts an asynchronous Glide download of imgUrl and returns at once. The whole share, from
     * decoding through sendReq, happens later inside onResourceReady.
     */
    private void shareUMMin(final Activity activity, final SHARE_MEDIA platform, final String url, final String imgUrl, final String title, final String des, final String ph, final String id, final String yqm) {

        // Glide drives this target only through its callbacks. The Future-style methods return
        // fixed answers, and the lifecycle hooks do nothing.
        Glide.with(activity).load(imgUrl).downloadOnly(new FutureTarget<File>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public void setRequest(Request request) {

            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public File get() throws InterruptedException, ExecutionException {
                return null;
            }

            @Override
            public File get(long time, @NonNull TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
                return null;
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                try {
                    // The user id comes from the User preferences file, with an empty default, and
                    // this local shadows the adapter's rid field.
                    String rid = activity.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userId", "");
                    Bitmap varBitmap = BitmapFactory.decodeFile(String.valueOf(resource));
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // This first JPEG encode at quality 100 serves only to measure the image in
                    // KB.
                    varBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

                    int varBitmapWidth = varBitmap.getWidth();
                    int varBitmapHeight = varBitmap.getHeight();

                    Log.e("原始bitmap的大小", (output.toByteArray().length / 1024) + "");
                    // Picks the shrink divisor from the size: 400 KB gives 12, which is halved to
                    // 6, so both maximum dimensions become a sixth. Anything under 96 KB gives bl
                    // 0 to 2, the halving test then sets 1, and the size is kept.
                    int bl = output.toByteArray().length / 1024 / 32;

                    Log.e("倍数 ", bl + " " + varBitmapWidth + " " + varBitmapHeight);
                    if (bl / 2 == 0) {
                        bl = 1;
                    } else {
                        bl = bl / 2;
                    }
                    // Compressor writes a WEBP copy, capped at the shrunk dimensions, into the
                    // public Pictures directory; that file is then decoded back to serve as the
                    // thumbnail.
                    File newFile = new Compressor(activity)
                            .setMaxWidth(varBitmapWidth / bl)
                            .setMaxHeight(varBitmapHeight / bl)
                            .setQuality(100)
                            .setCompressFormat(Bitmap.CompressFormat.WEBP)
                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES).getAbsolutePath())
                            .compressToFile(resource);
                    Bitmap bitmap = BitmapFactory.decodeFile(newFile.getAbsolutePath());
                    long length = newFile.length();
                    Log.e("bitmap的大小", (length / 1024) + "");
                    // Builds the mini-program card: url goes in webpageUrl, and the page path
                    // carries the activity id, the user id and the serial number as query
                    // parameters.
                    WXMiniProgramObject object;
                    object = new WXMiniProgramObject();
                    object.webpageUrl = url;
                    object.miniprogramType = BsApplication.SmallVersion;
                    object.userName = "YOUR_MINIPROGRAM_ID";
                    object.path = "/pages/home?from=share&id=" + id + "&rid=" + rid + "&serialNumber=" + yqm;
                    WXMediaMessage msg = new WXMediaMessage(object);
                    msg.title = title;
                    msg.description = des;
                    msg.setThumbImage(bitmap);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.message = msg;
                    // Scene 0 equals the SDK's WXSceneSession value, so the card is sent to a
                    // chat.
                    req.scene = 0;
                    int wxSdkVersion = BsApplication.wx_api.getWXAppSupportAPI();
                    BsApplication.wx_api.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getSize(SizeReadyCallback cb) {
                // Reporting SIZE_ORIGINAL asks Glide for the full-size file, and the request
                // begins once this callback fires.
                cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
            }

            @Override
            public boolean cancel(boolean b) {
                return false;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void clear() {

            }
        });
    }

    /**
     * Decodes the file in two passes: the first reads only the bounds, and the second decodes with
     * a sample size chosen from them. The sampled bitmap then goes through compressImage for the
     * 128 KB limit.
     */
    private Bitmap getimage(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        BitmapFactory.decodeFile(path, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;
        float ww = 480f;
        int be = 1;
        // Example: 1920×1080 landscape gives 1920/480 = 4; 1080×1920 portrait gives 1920/800 = 2
        // after truncation; a square image matches neither branch and keeps 1.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Same sampling scheme as getimage, but it starts from an in-memory bitmap, first halves JPEG
     * quality for anything over 1 MB, and aims at a smaller 250×400 box.
     */
    private Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        // The JPEG bytes are decoded twice from separate streams, because the bounds-only pass
        // consumes the first one.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 400f;
        float ww = 250f;
        int be = 1;
        // Example: 1000×600 is wider than 250, so be = 1000/250 = 4.
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率

        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    /**
     * Lowers quality by 10 from 100 until the JPEG is at most 128 KB, then decodes those bytes
     * into a new bitmap; the bitmap passed in is not recycled.
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;

        // As in bitmap2Bytes, the first pass repeats quality 100 before the quality starts to
        // fall.
        while (baos.toByteArray().length / 1024 > 128) {  //循环判断如果压缩后图片是否大于128kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Formats the current time with Chinese year, month and day markers and 24-hour hours, minutes
     * and seconds.
     */
    private String GetTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * Share callback that reports success, error (with the throwable's message) and cancel as long
     * toasts on the context it was given. Its own mContext shadows the adapter's field.
     */
    public class umShareListener implements UMShareListener {
        private Context mContext;

        public umShareListener(Context context) {
            this.mContext = context;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.e("onCancel", "onCancel");
            Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();
        }
    }
}
