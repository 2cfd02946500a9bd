/*
 * Runs the merchant dashboard screen inside a parent activity. On each resume it checks the stored
 * merchant session, then loads the profile and the shop, activity and visitor counts from the
 * server. Each tile tap opens a native screen or starts MainActivity with a portal URL. Every
 * request goes through NetVolleyManager under one notify key, _CurrentID, and requestSucceed tells
 * the replies apart by their per-request UUID tags. A profile reply can start a coupon check, an
 * offer popup and a service-open request, with the outcome kept per user in DatabaseHelper. A scan
 * result starts a second chain: ticket lookup, confirmation dialog, redemption.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.ScanCodeActivity;
import com.evnonor.bsyq.adapter.MerchantHomeAdapter;
import com.evnonor.bsyq.db.DatabaseHelper;
import com.evnonor.bsyq.listener.ReturnHome;
import com.evnonor.bsyq.merchants.MarketActivity;
import com.evnonor.bsyq.merchants.MerchantsBasisActivity;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.evnonor.bsyq.model.DbUser;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.view.PullToRefreshView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the network callback and the pull-to-refresh listener, so all server replies and
 * refresh gestures come back into this one object.
 */
public class MerchantHomeActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private ImageView tvback, ivsweep, circularbg, ivicon, ivrelease, ivaudit, ivmember, ivstores, ivimage;
    private LinearLayout rlayrelease, rlaymember, rlaystores, rlayimage, rlayaudit, rlayguide, rlayteam, rlaynull;//发布活动，审核，会员管理，店铺管理，美图制作，营销指南，我的团队,优惠券
    private TextView tvcompany, tvstorenum, tvactivitynum, tvvisitors, tvperfect, tvstore, tvMore;//公司名称，我的店铺，正在进行中的活动，点击量，完善公司信息,更多
    /**
     * Pull-to-refresh container: a header pull reloads the profile and statistics, while a footer
     * pull only ends the gesture.
     */
    PullToRefreshView pv;
    private MyGridView gv;
    private ReturnHome exit;
    private RelativeLayout rlayMessage, rlayadvertising;//店铺消息,广告位
    /**
     * Shown by GetStatistics and GetConpons and closed at the start of every success or failure
     * callback.
     */
    private DialogUtils mWaitDialog;
    private RoundedImageView ivcompany;
    /**
     * Each tag is a fresh random UUID for this instance, so a reply carrying a tag from another
     * instance of this screen matches no branch of requestSucceed.
     */
    private String _GetStatistics = UUID.randomUUID().toString();//获取首页统计数据
    private String _GetConpons = UUID.randomUUID().toString();//获取用户余券
    private String _GetUser = UUID.randomUUID().toString();//获取用户信息
    private String _Open = UUID.randomUUID().toString();//开通保险
    /**
     * Notify key passed as the strUrl argument of every request. Because it is the same for all of
     * them, each call first removes and then re-registers this activity under it, and replies are
     * told apart only by objTag.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetTicket = UUID.randomUUID().toString();//判断券信息
    private String _Exchange = UUID.randomUUID().toString();//券核销
    /**
     * Read from the "merchantsuserId" preference in init, onResume and a header refresh; an empty
     * value skips the profile and statistics loads.
     */
    private String userId;
    private MerchantHomeAdapter adapter;
    /**
     * The "User" preferences file, opened in init. It holds the session end time, the user id, the
     * child-account flag and the profile fields cached after a profile reply.
     */
    private SharedPreferences share;
    private int width;
    private ArrayList<String> data;
    private DatabaseHelper databaseHelper;
    /**
     * Set from each profile reply. In the _Open reply it decides whether a successful open is
     * recorded in the database or followed by pop().
     */
    private Boolean isChinaMobile = false;
    /**
     * Shared by popsecurities, pop and dialog. Each assigns its new window here, and the click
     * handlers and reply branches dismiss whichever window it points to at that moment.
     */
    private PopupWindow mPopWindow = null;
    public void Setexit(ReturnHome exit) {
        this.exit = exit;
    }

    /**
     * The title feature has to be requested before setContentView. init must run here because
     * onResume, which follows onCreate, reads from share.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_merchanthome);
        init();
    }

    /**
     * Runs each time the screen comes to the front, so a session that expired while the screen was
     * in the background is caught here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The session end time is stored as "yyyy-MM-dd HH:mm" text. An empty value means no
        // merchant is logged in, so the login screen opens with Type "0".
        String merchantsendtime = share.getString("merchantsendtime", "");
        userId = share.getString("merchantsuserId", "");
        if (merchantsendtime.equals("")) {
            Intent intent = new Intent(this, HomeLoginActivity.class);
            intent.putExtra("Type", "0");
            startActivity(intent);
        } else {
            // countDate gives the milliseconds left until the end time, or 0 when the text does
            // not parse, so unreadable text is treated like an expired session.
            Double merchants = countDate(merchantsendtime);
            if (merchants <= 0) {
                // Both stored keys and the in-memory token are cleared before the login screen
                // opens, so the next resume takes the empty-time branch instead of checking a
                // stale time.
                SharedPreferences.Editor editor = share.edit();
                editor.putString("merchantsendtime", "");
                editor.putString("merchantsuserId", "");
                editor.commit();
                BsApplication.merchantstoken = "";
                Intent intent = new Intent(this, HomeLoginActivity.class);
                intent.putExtra("Type", "0");
                startActivity(intent);
            } else {
                // Both loads share one notify key; requestSucceed tells their replies apart by
                // tag.
                if (!userId.equals("")) {
                    GetUser(userId);//获取用户信息
                    GetStatistics();//获取数据
                }
            }
        }
    }


    /**
     * Shows the full-screen coupon offer. Tapping the background or the close icon counts as
     * declining for today: it writes issecurities 0 with today's date for this user. Later profile
     * replies use that record to skip the coupon check until a later day. Confirm only sends Open
     * and closes the popup; the database is written when the open reply arrives.
     */
    private void popsecurities() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_securities, null);
        // The popup is as large as the screen and focusable, so taps around the content reach
        // rlaybg rather than the page behind it.
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(view);
        ImageView exchange_cha = view.findViewById(R.id.ivexc);
        RelativeLayout bg = view.findViewById(R.id.rlaybg);
        TextView Confirm = view.findViewById(R.id.tvconfirm);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbUser user = databaseHelper.find(userId);
                // find returns null for a user with no row yet, so a new row is inserted;
                // otherwise the existing row is overwritten with the same values.
                if (user == null) {
                    user = new DbUser();
                    user.setTime(GetTime());
                    user.setIssecurities(0);
                    user.setId(userId);
                    databaseHelper.insert(user);
                } else {
                    user.setIssecurities(0);
                    user.setTime(GetTime());
                    user.setId(userId);
                    databaseHelper.update(user);
                }
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        // Writes the same record as the background tap, so both ways of closing the popup count as
        // the same decline.
        exchange_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//叉
                DbUser user = databaseHelper.find(userId);
                if (user == null) {
                    user = new DbUser();
                    user.setTime(GetTime());
                    user.setIssecurities(0);
                    user.setId(userId);
                    databaseHelper.insert(user);
                } else {
                    user.setIssecurities(0);
                    user.setTime(GetTime());
                    user.setId(userId);
                    databaseHelper.update(user);
                }
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确认开通
                // Open is sent before the popup closes, and its reply arrives later in the _Open
                // branch of requestSucceed.
                Open();
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        if (mPopWindow != null) {
            mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Posts the open request with the fixed service id "8", payment type "1" and an empty order
     * number; the reply is handled in the _Open branch.
     */
    private void Open() {//开通保险
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("vipServiceId", "8");
        params.put("paymentType", "1");//支付方式
        params.put("orderNumber", "");
        // Clears any earlier registration under the shared key before this activity registers
        // again, whichever request used the key last.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectmToken(this, _CurrentID, _Open, "https://www.merchant-portal.example/api/services/app/VipService/Open", params, null);//开通
    }

    /**
     * Requests the profile of the given merchant id with a token-carrying GET. The _GetUser branch
     * fills the header from the reply and caches its fields.
     */
    private void GetUser(String id) {
        Map<String, String> params = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _GetUser, "https://www.merchant-portal.example/api/services/app/ShopManagerMember/GetBasicInfo?Id=" + id);//获取用户信息
    }

    /**
     * Binds views and listeners, opens the preferences and sizes the tiles. It runs once from
     * onCreate, before any request is made.
     */
    private void init() {
        // The wait dialog is built on the parent activity that hosts this screen, and it starts
        // closed.
        mWaitDialog = new DialogUtils(getParent());
        mWaitDialog.closeDialog();//加载等待框
        databaseHelper = new DatabaseHelper(this);
        //标题UI找布局文件
        rlayrelease = (LinearLayout) findViewById(R.id.rlayrelease);
        rlayaudit = (LinearLayout) findViewById(R.id.rlayaudit);
        rlaymember = (LinearLayout) findViewById(R.id.rlaymember);
        rlaystores = (LinearLayout) findViewById(R.id.rlaystores);
        rlayimage = (LinearLayout) findViewById(R.id.rlayimage);
        rlayguide = (LinearLayout) findViewById(R.id.rlayguide);
        rlayteam = (LinearLayout) findViewById(R.id.rlayteam);

        ivrelease = (ImageView) findViewById(R.id.ivrelease);
        ivaudit = (ImageView) findViewById(R.id.ivaudit);
        ivmember = (ImageView) findViewById(R.id.ivmember);
        ivstores = (ImageView) findViewById(R.id.ivstores);
        ivimage = (ImageView) findViewById(R.id.ivimage);
        circularbg = (ImageView) findViewById(R.id.circularbg);

        tvback = (ImageView) findViewById(R.id.ivleft);
        tvcompany = (TextView) findViewById(R.id.tvcompany);
        ivsweep = (ImageView) findViewById(R.id.ivsweep);
        ivicon = (ImageView) findViewById(R.id.ivicon);
        ivcompany = (RoundedImageView) findViewById(R.id.ivcompany);
        tvstorenum = (TextView) findViewById(R.id.tvstorenum);
        tvactivitynum = (TextView) findViewById(R.id.tvactivitynum);
        tvvisitors = (TextView) findViewById(R.id.tvvisitors);
        tvperfect = (TextView) findViewById(R.id.tvperfect);
        pv = (PullToRefreshView) findViewById(R.id.pv);
        rlayMessage = (RelativeLayout) findViewById(R.id.rlayMessage);
        rlaynull = (LinearLayout) findViewById(R.id.rlaynull);
        tvMore = (TextView) findViewById(R.id.tvMore);
        gv = (MyGridView) findViewById(R.id.gv);
        rlayadvertising = (RelativeLayout) findViewById(R.id.rlayadvertising);
        tvback.setOnClickListener(this);
        ivsweep.setOnClickListener(this);
        tvperfect.setOnClickListener(this);
        ivicon.setOnClickListener(this);
        rlayrelease.setOnClickListener(this);
        rlayaudit.setOnClickListener(this);
        rlayguide.setOnClickListener(this);
        rlaymember.setOnClickListener(this);
        rlaystores.setOnClickListener(this);
        rlayimage.setOnClickListener(this);
        rlayteam.setOnClickListener(this);
        pv.setOnFooterRefreshListener(this);
        pv.setOnHeaderRefreshListener(this);
        rlayMessage.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        rlayadvertising.setOnClickListener(this);
        pv.SetHeadVisible(View.INVISIBLE);
        //用户头像设置
        ivcompany.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivcompany.setCornerRadius(10);
        ivcompany.setBorderWidth(0f);
        ivcompany.setBorderColor(this.getResources().getColor(R.color.Imagebg));
        ivcompany.mutateBackground(true);
        // The avatar is drawn oval with no border; its picture is set later from the pictureUrl in
        // the profile reply.
        ivcompany.setOval(true);
        // Must be opened here because onResume reads session data from share right after onCreate.
        share = getSharedPreferences("User", Context.MODE_PRIVATE);
        userId = share.getString("merchantsuserId", "");

        width = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        // v is four times the x10 dimension: the total horizontal spacing subtracted from the
        // screen width before the width is split into thirds.
        float v = (getResources().getDimension(R.dimen.x10) + getResources().getDimension(R.dimen.x10)) * 2;

        Log.e("总的边距", v + "");
        //重新布局标题控件
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) rlaystores.getLayoutParams();
        // Every tile gets the same height, a third of the width left after spacing. Example: a
        // width of 1080 px and x10 of 10 px give v = 40, and integer division makes the height
        // (1080 - 40) / 3 = 346 px.
        layoutParams2.height = ((width - (int) v) / 3);
        rlaystores.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) rlayrelease.getLayoutParams();
        layoutParams3.height = ((width - (int) v) / 3);
        rlayrelease.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) rlayaudit.getLayoutParams();
        layoutParams4.height = ((width - (int) v) / 3);
        rlayaudit.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) rlaymember.getLayoutParams();
        layoutParams5.height = ((width - (int) v) / 3);
        rlaymember.setLayoutParams(layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) rlayimage.getLayoutParams();
        layoutParams6.height = ((width - (int) v) / 3);
        rlayimage.setLayoutParams(layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = (LinearLayout.LayoutParams) rlayguide.getLayoutParams();
        layoutParams7.height = ((width - (int) v) / 3);
        rlayguide.setLayoutParams(layoutParams7);
        LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) rlayteam.getLayoutParams();
        layoutParams8.height = ((width - (int) v) / 3);
        rlayteam.setLayoutParams(layoutParams8);
        //默认设置
        rlaymember.setVisibility(View.VISIBLE);
        rlayteam.setVisibility(View.VISIBLE);
        rlaynull.setVisibility(View.GONE);
        gv.setVisibility(View.GONE);
        // A child account is stored as the string "true" and loses the member tile. Any other
        // value, including the empty default, keeps the tile.
        String childaccount = share.getString("childaccount", "");
        if (childaccount.equals("true")) {
            rlaymember.setVisibility(View.GONE);
        }
    }

    /**
     * 当前时间比date1多的天数
     *
     * @param date1
     * @return 解析失败时返回-1
     */
    public int getDateDays(String date1) {

        // The pattern matches the text GetTime writes, so a stored date parses back as midnight of
        // that day. Any parse failure is caught and returns -1.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy年MM月dd日");

        Date begin;

        try {

            begin = dfs.parse(date1);

            Date end = new Date(System.currentTimeMillis());

            long between = (end.getTime() - begin.getTime()) / 1000;//除以1000是为了转换成秒
            // Whole days by integer division. Example: yesterday's date parses to midnight, and
            // checked today at 10:00 the gap is 34 hours, giving 1. The same day gives 0, so the
            // coupon check stays off until the next calendar day.
            long day1 = between / (24 * 3600);

            Log.e("betweenTime", day1 + " ");
            return (int) day1;
        } catch (Exception e) {

            return -1;

        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 15 dp at density
        // 1.5 is 22.5, plus 0.5 is 23.0, giving 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Shows the wait dialog and fetches the shop, activity and visitor counts. The matching
     * success or failure callback closes the dialog.
     */
    private void GetStatistics() {//获取首页统计
        mWaitDialog.Show();
        Map<String, String> params = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _GetStatistics, "https://www.merchant-portal.example/api/services/app/Activity/GetSpreadActivityStatistics");
    }

    /**
     * Asks for the user's remaining coupons. It is called only from the profile reply, and an
     * empty coupons array in the reply opens popsecurities.
     */
    private void GetConpons() {
        mWaitDialog.Show();
        Map<String, String> params = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _GetConpons, "https://www.merchant-portal.example/api/services/app/VipService/GetConpons");
    }

    /**
     * Returns today's date in the same pattern that getDateDays parses. DbUser stores it as the
     * day the offer was last declined or first recorded after an open.
     */
    private String GetTime() {//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Web tiles start MainActivity with the portal page in "Url" and Tag "2", while native screens
     * start directly. The Intent built up front is filled only by the web cases.
     */
    @Override
    public void onClick(View v) {//点击事件
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ivicon://设置
                startActivity(new Intent(MerchantHomeActivity.this, MerchantsSetActivity.class));
                break;
            case R.id.ivleft://退出
                ((ReleaseActivity) getParent()).Back();
                break;
            case R.id.tvMore://更多
                startActivity(new Intent(getApplication(), MarketActivity.class));
                break;
            case R.id.ivsweep://扫码
                // The scanner is started from the parent activity with request code 999.
                // onActivityResult here acts on result code 999 and passes the scanned text to
                // GetTicket.
                getParent().startActivityForResult(new Intent(this, ScanCodeActivity.class), 999);
                break;
            case R.id.tvperfect://完善
                startActivity(new Intent(MerchantHomeActivity.this, MerchantsBasisActivity.class));
                break;
            case R.id.rlayrelease://发布
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/activity/Edit");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayaudit://审核
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/activity/List");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayguide://营销
                intent.putExtra("Url", "https://www.merchant-portal.example/article/guide.html");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlaymember://会员
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/salesmanManage/memberCenter");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlaystores://店铺管理
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/store/list");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayimage://数据统计
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/dataStat/list");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayteam://我的团队
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/BusinessTeam/index");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            // Opens the same basic-info screen as the company-name text.
            case R.id.rlayMessage://公司LOGO
                startActivity(new Intent(MerchantHomeActivity.this, MerchantsBasisActivity.class));
                break;
            case R.id.rlayadvertising://广告
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/Boguide/adprice");
                intent.putExtra("Tag", "2");
                intent.setClass(MerchantHomeActivity.this, MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the end time minus the current time in milliseconds, as a double. It is positive
     * while the session lasts, zero or negative once the time has passed, and 0 when the text does
     * not match "yyyy-MM-dd HH:mm". Example: an end two minutes from now gives about 120000.
     */
    public double countDate(String time) {//将服务器时间与当前时间作对比
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date2 = null;
        try {
            date2 = formatter.parse(time);
        } catch (ParseException e) {
            return 0;
        }
        if (date2 == null) {
            return 0;
        }
        long l = date2.getTime() - curDate.getTime();
        return (double) l;
    }

    /**
     * Closes the wait dialog, then runs each branch whose tag matches. Every branch requires
     * success to read "true" and error to read "null", which is how getString renders a JSON null.
     * A missing field throws JSONException, which is caught and ends that branch.
     */
    @Override
    public void requestSucceed(String strUrl, Object objTag, JSONObject json) {//正确返回结果
        mWaitDialog.closeDialog();
        Log.e("JSONObject", json.toString());
        // All tags share _CurrentID, so the strUrl test only confirms the reply came through this
        // screen's key; objTag picks the branch.
        if (strUrl.equals(_CurrentID) && objTag.equals(_GetStatistics)) {//获取首页统计 店铺数 活动数 点击量
            JSONObject _GetChoiceness = json;
            Log.e("_GetChoiceness", _GetChoiceness.toString());
            try {
                String succeed = _GetChoiceness.getString("success");
                String err = _GetChoiceness.getString("error");
                // The counts are shown as the returned text. Any other outcome shows error.details
                // in a toast.
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _GetChoiceness.getJSONObject("result");
                    tvstorenum.setText(result.getString("shopCount"));
                    tvactivitynum.setText(result.getString("spreadActivityCount"));
                    tvvisitors.setText(result.getString("guestCount"));
                } else {
                    JSONObject error = _GetChoiceness.getJSONObject("error");
                    String details = error.getString("details");
                    Toast.makeText(MerchantHomeActivity.this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (strUrl.equals(_CurrentID) && objTag.equals(_GetUser)) {//获取用户信息
            JSONObject _GetUser = json;
            Log.e("_GetUser", _GetUser.toString());
            try {
                String succeed = _GetUser.getString("success");
                String err = _GetUser.getString("error");
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _GetUser.getJSONObject("result");
                    String categoryName = result.getString("categoryName");
                    String accountNumber = result.getString("accountNumber");
                    String pictureUrl = result.getString("pictureUrl");
                    String pictureId = result.getString("pictureId");
                    String enterpriseName = result.getString("enterpriseName");
                    String categoryId = result.getString("categoryId");
                    String nickname = result.getString("nickname");
                    // getBoolean throws if isChinaMobile or isVip is missing. That jumps to the
                    // catch and skips the header update, the caching and the coupon check.
                    isChinaMobile = result.getBoolean("isChinaMobile");
                    Boolean isVip = result.getBoolean("isVip");
                    String childaccount = share.getString("childaccount", "");
                    if (isVip) {//是否vip
                        circularbg.setVisibility(View.VISIBLE);
                    } else {
                        circularbg.setVisibility(View.GONE);
                    }
                    // Only the string "false" shows the enterprise name, or a prompt to fill it
                    // in. Any other value, including the empty default, shows the sub-account
                    // nickname.
                    if (childaccount.equals("false")) {
                        tvcompany.setText(accountNumber);
                        if (!enterpriseName.equals("null")) {
                            tvperfect.setText(enterpriseName);
                            tvperfect.setVisibility(View.VISIBLE);
                        } else {
                            tvperfect.setText("请完善公司名称>");
                        }
                    } else {
                        tvcompany.setText(accountNumber);
                        tvperfect.setText("子账号:" + nickname);
                    }
                    ImageLoader.getInstance().displayImage(pictureUrl, ivcompany, BsApplication.options);
                    SharedPreferences.Editor editor = share.edit();
                    editor.putBoolean("isChinaMobile", isChinaMobile);
                    editor.putString("categoryName", categoryName);
                    editor.putString("accountNumber", accountNumber);
                    editor.putString("pictureUrl", pictureUrl);
                    editor.putString("pictureId", pictureId);
                    editor.putString("enterpriseName", enterpriseName);
                    editor.putString("categoryId", categoryId);
                    editor.commit();//优惠券弹框
                    // The coupon check runs when this user has no row, or when the row records a
                    // decline (issecurities 0) from an earlier day. A row with issecurities 1, a
                    // decline made today, or a stored date that fails to parse (-1) skips the
                    // check.
                    DbUser user = databaseHelper.find(userId);
                    if (user == null) {
                        GetConpons();
                    } else if (user.isIssecurities() == 0 && getDateDays(user.getTime()) > 0) {
                        GetConpons();
                    }
                } else {
                    JSONObject error = _GetUser.getJSONObject("error");
                    String details = error.getString("details");
                    Toast.makeText(MerchantHomeActivity.this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (strUrl.equals(_CurrentID) && objTag.equals(_GetTicket)) {//判断扫码 券类型
            JSONObject _GetTicket = json;
            try {
                Log.e("_GetTicket", _GetTicket.toString());
                String succeed = _GetTicket.getString("success");
                String err = _GetTicket.getString("error");//错误信息
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _GetTicket.getJSONObject("result");
                    int code = result.getInt("code");//-1代表失败
                    if (code == -1) {
                        String message = result.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog(result);//上面的是判断失败的  下面是判断成功就先弹窗
                    }
                } else {
                    JSONObject error = _GetTicket.getJSONObject("error");
                    String details = error.getString("details");
                    Toast.makeText(MerchantHomeActivity.this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (strUrl.equals(_CurrentID) && objTag.equals(_Exchange)) {//核销券
            JSONObject _Exchange = json;
            try {
                Log.e("_Exchange", _Exchange.toString());
                String succeed = _Exchange.getString("success");
                String err = _Exchange.getString("error");//错误信息
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _Exchange.getJSONObject("result");
                    int code = result.getInt("code");//-1代表失败
                    if (code == -1) {
                        String message = result.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        // On any code other than -1 the current popup reference is dismissed; the
                        // confirm handler in dialog has already closed the ticket window by then.
                        Toast.makeText(this, "核销成功", Toast.LENGTH_LONG).show();
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                    }
                } else {
                    JSONObject error = _Exchange.getJSONObject("error");
                    String details = error.getString("details");
                    Toast.makeText(MerchantHomeActivity.this, details, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (strUrl.equals(_CurrentID) && objTag.equals(_GetConpons)) {//免费领取优惠券
            JSONObject _GetConpons = json;
            Log.e("_GetConpons", _GetConpons.toString());
            try {
                String succeed = _GetConpons.getString("success");
                String err = _GetConpons.getString("error");
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _GetConpons.getJSONObject("result");
                    JSONArray coupons = result.getJSONArray("coupons");
                    // Only an empty coupons array opens the offer popup; any other length, or an
                    // unsuccessful reply, shows nothing.
                    if (coupons.length() == 0) {
                        popsecurities();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (strUrl.equals(_CurrentID) && objTag.equals(_Open)) {//开通确认
            JSONObject _Open = json;
            Log.e("_Open", _Open.toString());
            try {
                String succeed = _Open.getString("success");
                String err = _Open.getString("error");
                if (succeed.equals("true") && err.equals("null")) {
                    JSONObject result = _Open.getJSONObject("result");
                    int code = result.getInt("code");
                    // Code 0 means success. Without the isChinaMobile flag, the user is recorded
                    // with issecurities 1, which keeps later profile replies from running the
                    // coupon check; an existing row keeps its stored date. With the flag set,
                    // pop() is shown instead and nothing is written.
                    if (code == 0) {//开通成功
                        if (!isChinaMobile) {
                            DbUser user = databaseHelper.find(userId);
                            if (user == null) {
                                user = new DbUser();
                                user.setTime(GetTime());
                                user.setIssecurities(1);
                                user.setId(userId);
                                databaseHelper.insert(user);
                            } else {
                                user.setIssecurities(1);
                                databaseHelper.update(user);
                            }
                            Toast.makeText(MerchantHomeActivity.this, "领取成功", Toast.LENGTH_LONG).show();
                            BsApplication.iscard = false;
                        } else {//成功领取保险
                            pop();
                        }
                    } else {
                        String message = result.getString("message");
                        Toast.makeText(MerchantHomeActivity.this, message, Toast.LENGTH_SHORT).show();
                        if (mPopWindow != null) {
                            mPopWindow.dismiss();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full-screen popup shown after a successful open when isChinaMobile is set. The close icon
     * and the background only dismiss it; the receive image opens the same activity-edit page as
     * the release tile and then dismisses it.
     */
    private void pop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_main, null);
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(view);
        ImageView exchange_cha = view.findViewById(R.id.ivexc);
        ImageView exchange_que = view.findViewById(R.id.ivreceive);

        RelativeLayout bg = view.findViewById(R.id.rlaybg);
        exchange_cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//叉
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        exchange_que.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("Url", "https://www.merchant-portal.example/index.html#/activity/Edit");
                intent.putExtra("Tag", "2");
                intent.setClass(getApplication(), MainActivity.class);
                startActivity(intent);
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
            }
        });
        if (mPopWindow != null) {
            // Anchored to tvback so the popup uses this activity's window.
            mPopWindow.showAtLocation(tvback, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Back is handed to the parent's BackHome, and the method returns false for every key, back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((ReleaseActivity) getParent()).BackHome();
        }
        return false;
    }

    /**
     * Array replies are ignored on this screen.
     */
    @Override
    public void requestSucceed(String strUrl, Object objTag, JSONArray json) {

    }


    /**
     * Closes the wait dialog, then expects a JSON body with error.message and shows that message
     * in a toast. Text that is not such JSON only prints a stack trace.
     */
    @Override
    public void requestFailure(String strUrl, Object objTag, String text) {
        mWaitDialog.closeDialog();//关闭等待框
        Log.e("_Getsms", text);
        try {
            JSONObject result = new JSONObject(text);
            JSONObject error = result.getJSONObject("error");
            String message = error.getString("message");
            Toast.makeText(MerchantHomeActivity.this, message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Map replies are ignored on this screen.
     */
    @Override
    public void requestSucceed(String strUrl, Object objTag, HashMap mapReplay, String requestType) {

    }


    /**
     * Reacts to result code 999 whatever the request code, reading the scanned text from the
     * "result" extra and looking it up as verification type "1".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 999) {
            String result = data.getStringExtra("result");
            GetTicket("1", "", "", result);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up a ticket before redeeming it, with the reply handled in the _GetTicket branch. Only
     * VerificationType and Guid reach the query, and the Guid is URL-encoded because scanned text
     * can hold characters not allowed in a query.
     */
    public void GetTicket(final String VerificationType, String pic, String voucher, String Guid) {//判断券
        Map<String, String> params = new HashMap<>();

        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _GetTicket, "https://www.merchant-portal.example/api/services/app/Exchange/GetTicketBeforeExchange?VerificationType=" + VerificationType + "&Guid=" + Uri.encode(Guid));//获取券信息
    }

    /**
     * Fills the ticket popup from result.data: picture, activity name, ticket name and validity
     * range. Confirm captures orderNo for Exchange. If any field is missing, the JSONException
     * stops the filling at that point and cancel and confirm get no listeners, yet the popup still
     * shows and a background tap still closes it.
     */
    private void dialog(JSONObject json) {
        final RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_cancel, null);

        mPopWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setContentView(root);
        RelativeLayout rlaybg = root.findViewById(R.id.rlaybg);
        TextView title = root.findViewById(R.id.tvtitle);
        RoundedImageView icon = root.findViewById(R.id.icon);
        TextView company = root.findViewById(R.id.tvmarketPrice);
        TextView time = root.findViewById(R.id.tvtime);
        TextView esc = root.findViewById(R.id.tvesc);
        TextView confirm = root.findViewById(R.id.tvconfirm);

        icon.setCornerRadius(10);
        icon.setBorderWidth(2f);
        icon.setBorderColor(Color.WHITE);
        try {
            JSONObject data = json.getJSONObject("data");
            final String orderNo = data.getString("orderNo");
            String pictureUrl = data.getString("pictureUrl");//图片
            ImageLoader.getInstance().displayImage(pictureUrl, icon, BsApplication.options);
            String activityName = data.getString("activityName");
            title.setText(activityName);
            String ticketName = data.getString("ticketDisplayName");
            company.setText(ticketName);
            String beginIndate = data.getString("beginIndate");
            String endIndate = data.getString("endIndate");
            time.setText("有效期:\n" + beginIndate + "至" + endIndate);
            esc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//取消关闭window
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//确认核销并关闭window
                    Exchange(orderNo);
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rlaybg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击背景关闭
                mPopWindow.dismiss();
            }
        });

        mPopWindow.setContentView(root);
        getParent().getWindow().setGravity(Gravity.CENTER);
        // Anchored to tvback so the popup uses this activity's window; it fills the screen, so the
        // position only sets its origin.
        mPopWindow.showAtLocation(tvback, Gravity.CENTER, 0, 0);
    }

    /**
     * Redeems the ticket by order number with verification type "1", the same type used for the
     * lookup; the reply is handled in the _Exchange branch.
     */
    public void Exchange(String orderNo) {//核销券
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("verificationType", "1");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectmToken(this, _CurrentID, _Exchange, "https://www.merchant-portal.example/api/services/app/Exchange/Exchange", params, null);
    }

    /**
     * The footer pull has nothing more to load: its message carries key false, which only ends the
     * refresh animations.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {//加载更多
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler dHandler = new MyHandler();//更新数据
                android.os.Message ms = new android.os.Message();
                Bundle dbd = new Bundle();
                dbd.putBoolean("key", false);
                ms.setData(dbd);
                dHandler.sendMessage(ms);
            }
        }, 1L);
    }

    /**
     * The posted runnable runs on the UI thread, so the MyHandler created in it binds to the main
     * looper and may update views.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {//刷新
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler dHandler = new MyHandler();
                android.os.Message ms = new android.os.Message();
                Bundle dbd = new Bundle();
                dbd.putBoolean("key", true);
                ms.setData(dbd);
                dHandler.sendMessage(ms);
            }
        }, 1L);
    }

    /**
     * For every message it ends both the header and footer refresh states, then reloads the
     * profile and statistics only when the "key" extra is true.
     */
    public class MyHandler extends android.os.Handler {
        public MyHandler() {

        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 此处可以更新UI
            Bundle b = msg.getData();
            pv.onHeaderRefreshComplete();
            pv.onFooterRefreshComplete();
            boolean key = b.getBoolean("key");
            if (key) {//刷新
                // The user id is read again because the preferences may have changed since the
                // last resume.
                userId = share.getString("merchantsuserId", "");
                if (!userId.equals("")) {
                    GetUser(userId);//获取用户信息
                    GetStatistics();//获取数据
                }
            }
        }
    }
}
