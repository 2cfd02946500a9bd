/*
 * Shows a merchant's home dashboard: the account name, the enterprise name, an avatar and three
 * activity counts, loaded by two web API requests whenever the fragment resumes, becomes visible
 * again or is pulled down from the top. Every request goes through the NetVolleyManager singleton
 * under one listener key, _CurrentID, and requestSucceed routes each reply by the request-type tag
 * it was sent with. Scanning a code leads through onActivityResult to a ticket lookup, then a
 * confirm dialog, then a posted exchange; results and server errors appear as toasts. Tiles open
 * web pages inside MainActivity. A merchant id stored in the "User" preferences decides whether
 * data loads or the login screen opens.
 */
package com.evnonor.bsyq.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.ScanCodeActivity;
import com.evnonor.bsyq.listener.ReturnHome;
import com.evnonor.bsyq.merchants.MerchantsBasisActivity;
import com.evnonor.bsyq.merchants.MerchantsSetActivity;
import com.evnonor.bsyq.view.PullToRefreshView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantHomeFragment extends Fragment implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, com.evnonor.bsyq.view.PullToRefreshView.OnHeaderRefreshListener, com.evnonor.bsyq.view.PullToRefreshView.OnFooterRefreshListener {
    private View view;
    private ImageView tvback;
    private TextView tvcompany, tvperfect, tvstorenum, tvactivitynum, tvvisitors;
    private ImageView ivsweep, ivicon;
    private RoundedImageView ivcompany;

    private ImageView ivrelease, ivaudit, ivmember, ivstores, ivimage;
    private LinearLayout rlaystores, rlayrelease, rlayaudit, rlaymember, rlayimage;
    private String userId;
    private SharedPreferences share;
    /**
     * Tags made in the constructor: _CurrentID is the key this fragment registers under as
     * listener, and each of the others marks which request a reply belongs to.
     */
    private String _CurrentID, _GetUser, _GetStatistics, _GetTicket, _Exchange;

    PullToRefreshView pv;

    /**
     * Callback for the back icon; Setexit must be called before that icon is tapped, since onClick
     * calls it without checking.
     */
    private ReturnHome exit;


    public void Setexit(ReturnHome exit) {
        this.exit = exit;
    }

    /**
     * Screen width in pixels, read in init to size the five tiles.
     */
    private int width;

    /**
     * A fresh random UUID per tag keeps each instance's keys distinct, so the equals checks in
     * requestSucceed only match replies this instance asked for under that tag.
     */
    public MerchantHomeFragment() {
        _GetStatistics = UUID.randomUUID().toString();
        _GetUser = UUID.randomUUID().toString();
        _CurrentID = UUID.randomUUID().toString();
        _GetTicket = UUID.randomUUID().toString();
        _Exchange = UUID.randomUUID().toString();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_merchanthome, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The id is read again on every resume, so a login completed in another screen takes
        // effect when this fragment returns; an empty id means no merchant is logged in.
        userId = share.getString("merchantsuserId", "");
        if (!"".equals(userId)) {
            GetUser(userId);
            GetStatistics();
        } else {
            // With no id, nothing is requested and the login screen opens with Type "0".
            Intent intent = new Intent(getContext(), HomeLoginActivity.class);
            intent.putExtra("Type", "0");
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        Log.e("onHiddenChanged", hidden + "");
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible again; unlike onResume, an empty id here
        // opens no login screen and simply skips the requests.
        if (!hidden) {
            userId = share.getString("merchantsuserId", "");
            if (!"".equals(userId)) {
                GetUser(userId);
                GetStatistics();
            }
        }
    }


    private void GetUser(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        // Unregistering and then registering again leaves this fragment as the listener for
        // _CurrentID; the _GetUser tag tells its reply apart from the statistics, ticket and
        // exchange replies that share the key.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);// 移除上个请求
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The merchant id goes into the query string and the params map is sent empty.
        NetVolleyManager.GetInstance().getobjact(getActivity(), _CurrentID, _GetUser, "https://www.shop.example/api/services/app/ShopManagerMember/GetBasicInfo?Id=" + userId, params);
    }


    private void init() {
        rlayrelease = (LinearLayout) view.findViewById(R.id.rlayrelease);
        rlayaudit = (LinearLayout) view.findViewById(R.id.rlayaudit);
        rlaymember = (LinearLayout) view.findViewById(R.id.rlaymember);
        rlaystores = (LinearLayout) view.findViewById(R.id.rlaystores);
        rlayimage = (LinearLayout) view.findViewById(R.id.rlayimage);
        ivrelease = (ImageView) view.findViewById(R.id.ivrelease);
        ivaudit = (ImageView) view.findViewById(R.id.ivaudit);
        ivmember = (ImageView) view.findViewById(R.id.ivmember);
        ivstores = (ImageView) view.findViewById(R.id.ivstores);
        ivimage = (ImageView) view.findViewById(R.id.ivimage);
        tvback = (ImageView) view.findViewById(R.id.ivleft);
        tvcompany = (TextView) view.findViewById(R.id.tvcompany);
        ivsweep = (ImageView) view.findViewById(R.id.ivsweep);
        ivicon = (ImageView) view.findViewById(R.id.ivicon);
        ivcompany = (RoundedImageView) view.findViewById(R.id.ivcompany);
        tvstorenum = (TextView) view.findViewById(R.id.tvstorenum);
        tvactivitynum = (TextView) view.findViewById(R.id.tvactivitynum);
        tvvisitors = (TextView) view.findViewById(R.id.tvvisitors);
        tvperfect = (TextView) view.findViewById(R.id.tvperfect);

        pv = (PullToRefreshView) view.findViewById(R.id.pv);


        tvback.setOnClickListener(this);
        ivsweep.setOnClickListener(this);
        tvperfect.setOnClickListener(this);
        ivicon.setOnClickListener(this);
        rlayrelease.setOnClickListener(this);
        rlayaudit.setOnClickListener(this);
        rlaymember.setOnClickListener(this);
        rlaystores.setOnClickListener(this);
        rlayimage.setOnClickListener(this);

        pv.setOnFooterRefreshListener(this);
        pv.setOnHeaderRefreshListener(this);

        pv.SetHeadVisible(View.INVISIBLE);

        ivcompany.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivcompany.setCornerRadius(10f);
        ivcompany.setBorderWidth(0f);
        ivcompany.setBorderColor(getResources().getColor(R.color.Imagebg));
        ivcompany.mutateBackground(true);
        ivcompany.setOval(true);
        // share must be set here because onResume, which runs after onCreateView, reads it; mode 0
        // opens the "User" file as private to the app.
        share = getContext().getSharedPreferences("User", 0);
        userId = share.getString("merchantsuserId", "");
        String childAccount = share.getString("childaccount", "");
        // Child accounts get no profile link here, and onClick also blocks the member tile for
        // them.
        if (childAccount.equals("true")) {
            tvperfect.setVisibility(View.GONE);
        }


        width = getContext().getResources().getDisplayMetrics().widthPixels;
        // The total side margin is four x10 dimensions, two x10 counted twice.
        float dimension = (getResources().getDimension(R.dimen.x10) + getResources().getDimension(R.dimen.x10)) * 2;
        Log.e("总的边距", dimension + "");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlaystores.getLayoutParams();
        // Each tile height is a third of the width left after margins, e.g. width 1080 px and x10
        // = 15 px give dimension 60 and (1080 - 60) / 3 = 340 px; the float margin is truncated to
        // int before subtracting, and the division drops any remainder.
        params.height = (width - (int) dimension) / 3;
        rlaystores.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rlayrelease.getLayoutParams();
        params.height = (width - (int) dimension) / 3;
        rlayrelease.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rlayaudit.getLayoutParams();
        params.height = (width - (int) dimension) / 3;
        rlayaudit.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rlaymember.getLayoutParams();
        params.height = (width - (int) dimension) / 3;
        rlaymember.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) rlayimage.getLayoutParams();
        params.height = (width - (int) dimension) / 3;
        rlayimage.setLayoutParams(params);
    }


    public int dip2px(Context ctx, float dp) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, cast to
        // 21.
        return (int) (dp * scale + 0.5f);
    }


    /*
      GetStatistics
       活动统计
     */
    private void GetStatistics() {
        Map<String, String> params = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);// 移除上个请求
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // Uses the token-carrying GET variant with no params; the reply carries shop, activity and
        // guest counts and is routed by the _GetStatistics tag.
        NetVolleyManager.GetInstance().getobjactmToken(getContext(), _CurrentID, _GetStatistics, "https://www.shop.example/api/services/app/Activity/GetSpreadActivityStatistics");
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ivleft:
                exit.BackHome();
                break;
            case R.id.ivsweep:
                // Request code 100; onActivityResult does not check it and treats any OK result as
                // a scanned code.
                startActivityForResult(new Intent(getContext(), ScanCodeActivity.class), 100);
                break;
            case R.id.tvperfect:
                startActivity(new Intent(getContext(), MerchantsBasisActivity.class));//完善资料
                break;
            case R.id.ivicon:
                startActivity(new Intent(getContext(), MerchantsSetActivity.class));//设置
                break;
            case R.id.rlayrelease:
                // Every web tile opens MainActivity with a page address in "Url" and Tag "2"; the
                // tiles differ only in the page.
                intent.putExtra("Url", "https://www.shop.example/index.html#/activity/Edit");
                intent.putExtra("Tag", "2");
                intent.setClass(getContext(), MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayaudit:
                intent.putExtra("Url", "https://www.shop.example/index.html#/activity/List");
                intent.putExtra("Tag", "2");
                intent.setClass(getContext(), MainActivity.class);
                startActivity(intent);

                break;
            case R.id.rlaymember:
                // Read at tap time, so the child-account flag in preferences decides access at the
                // moment of the tap rather than when init ran.
                String childAccount = share.getString("childaccount", "");
                if (!childAccount.equals("true")) {
                    intent.putExtra("Url", "https://www.shop.example/index.html#/memberCenter/index");
                    intent.putExtra("Tag", "2");
                    intent.setClass(getContext(), MainActivity.class);
                    startActivity(intent);

                }
                break;
            case R.id.rlaystores:
                intent.putExtra("Url", "https://www.shop.example/index.html#/store/list");
                intent.putExtra("Tag", "2");
                intent.setClass(getContext(), MainActivity.class);
                startActivity(intent);
                break;
            case R.id.rlayimage:
                intent.putExtra("Url", "https://www.shop.example/index.html#/dataStat/list");
                intent.putExtra("Tag", "2");
                intent.setClass(getContext(), MainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public double countDate(String time) {
        //定义SimpleDateFormat的时间转化的格式
        Date now = new Date(System.currentTimeMillis());
        Date d = null;
        // Returns milliseconds from now until a time written as yyyy-MM-dd HH:mm: positive for the
        // future and negative for the past, e.g. one hour ahead gives about 3600000; a string that
        // fails to parse gives 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            d = sdf.parse(time);
        } catch (ParseException e1) {
            return 0;
        }
        if (d == null) {
            return 0;
        } else {
            long m = d.getTime() - now.getTime();//放到long数据中方便换算
            return m;
        }
    }


    @Override
    public void requestSucceed(String CurrentID, Object requestType, JSONObject jsonObject) {
        Log.e("JSONObject", jsonObject.toString());

        // Each branch needs both the listener key and its own tag. A reply counts as good only
        // when success reads "true" and error reads as the text "null"; otherwise error.details is
        // toasted. A missing field throws JSONException, which is only printed.
        if (CurrentID.equals(_CurrentID) && requestType.equals(_GetStatistics)) {
            try {
                Log.e("_GetChoiceness", jsonObject.toString());
                String str = jsonObject.getString("success");
                String error_str = jsonObject.getString("error");
                if (str.equals("true") && error_str.equals("null")) {
                    JSONObject dataObj = null;
                    dataObj = jsonObject.getJSONObject("result");
                    // Counts are shown as the server's strings and are not parsed as numbers.
                    tvstorenum.setText(dataObj.getString("shopCount"));
                    tvactivitynum.setText(dataObj.getString("spreadActivityCount"));
                    tvvisitors.setText(dataObj.getString("guestCount"));
                } else {
                    Toast.makeText(getContext(), jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (CurrentID.equals(_CurrentID) && requestType.equals(_GetUser)) {
            try {
                Log.e("_GetUser", jsonObject.toString());
                String str = jsonObject.getString("success");
                String error_str = jsonObject.getString("error");
                if (str.equals("true") && error_str.equals("null")) {
                    JSONObject dataObj = null;
                    dataObj = jsonObject.getJSONObject("result");
                    String categoryName = dataObj.getString("categoryName");
                    String accountNumber = dataObj.getString("accountNumber");
                    String pictureUrl = dataObj.getString("pictureUrl");
                    String pictureId = dataObj.getString("pictureId");
                    String enterpriseName = dataObj.getString("enterpriseName");
                    String categoryId = dataObj.getString("categoryId");

                    tvcompany.setText(accountNumber);
                    // A JSON null enterpriseName reads as the text "null", so the prompt to
                    // complete the company name is shown instead.
                    if (!enterpriseName.equals("null")) {
                        tvperfect.setText(enterpriseName);
                    } else {
                        tvperfect.setText("请完善公司名称");
                    }

                    ImageLoader.getInstance().displayImage(pictureUrl, ivcompany, BsApplication.options);
                    // Profile fields are cached in the "User" preferences; commit writes them
                    // synchronously before returning.
                    SharedPreferences.Editor myeditor = share.edit();
                    myeditor.putString("categoryName", categoryName);
                    myeditor.putString("accountNumber", accountNumber);
                    myeditor.putString("pictureUrl", pictureUrl);
                    myeditor.putString("pictureId", pictureId);
                    myeditor.putString("enterpriseName", enterpriseName);
                    myeditor.putString("categoryId", categoryId);
                    myeditor.commit();


                } else {
                    Toast.makeText(getContext(), jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (CurrentID.equals(_CurrentID) && requestType.equals(_GetTicket)) {
            try {
                Log.e("_GetTicket", jsonObject.toString());
                String str = jsonObject.getString("success");
                String error_str = jsonObject.getString("error");
                if (str.equals("true") && error_str.equals("null")) {
                    JSONObject dataObj = null;
                    dataObj = jsonObject.getJSONObject("result");
                    // code -1 toasts result.message; any other code passes result to dialog, which
                    // reads its data object.
                    if (dataObj.getInt("code") == -1) {
                        Toast.makeText(getContext(), dataObj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        dialog(dataObj);
                    }
                } else {
                    Toast.makeText(getContext(), jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (CurrentID.equals(_CurrentID) && requestType.equals(_Exchange)) {
            try {
                Log.e("_Exchange", jsonObject.toString());
                String str = jsonObject.getString("success");
                String error_str = jsonObject.getString("error");
                if (str.equals("true") && error_str.equals("null")) {
                    JSONObject dataObj = null;
                    dataObj = jsonObject.getJSONObject("result");
                    // Same -1 rule as the ticket branch; any other code is reported as a completed
                    // exchange.
                    if (dataObj.getInt("code") == -1) {
                        Toast.makeText(getContext(), dataObj.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "核销成功", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), jsonObject.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestFailure(String CurrentID, Object requestType, String response) {
        Log.e("_Getsms", response);
        try {
            // The failure body is expected to be JSON holding error.message; a body that isn't
            // JSON only prints a stack trace, so no toast appears.
            JSONObject jsonObject = new JSONObject(response);
            String error = jsonObject.getJSONObject("error").getString("message");
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void requestSucceed(String CurrentID, Object requestType, JSONArray jsonObject) {

    }

    @Override
    public void requestSucceed(String CurrentID, Object requestType, HashMap map, String strVolleyNotify) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity a = getActivity();
        // Only RESULT_OK acts; the scanner's "result" extra becomes the ticket Guid with
        // verification type "1".
        if (resultCode == a.RESULT_OK) {
            String result = data.getStringExtra("result");
            Log.e("HomeFragment", result);
            // TicketCode and Mobile are passed empty; GetTicket puts only VerificationType and
            // Guid into the query.
            GetTicket("1", "", "", result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 核销前获取券信息
    public void GetTicket(String VerificationType, String TicketCode, String Mobile, String Guid) {
        Map<String, String> params = new HashMap<String, String>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);// 移除上个请求
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The reply is tagged _GetTicket, and its branch in requestSucceed either toasts a message
        // or opens dialog.
        NetVolleyManager.GetInstance().getobjactmToken(getContext(), _CurrentID, _GetTicket, "https://www.shop.example/api/services/app/Exchange/GetTicketBeforeExchange?VerificationType=" + VerificationType + "&Guid=" + Guid);
    }


    /**
     * Builds a centred dialog from result.data showing the picture, activity name, ticket name and
     * validity range; confirm dismisses it and then calls Exchange with the ticket's orderNo. If
     * data can't be read, the dialog still shows, but confirm has no listener.
     */
    private void dialog(final JSONObject mobj) {
        final Dialog dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_cancel, null);
        TextView tvtitle = (TextView) linearLayout.findViewById(R.id.tvtitle);
        ImageView icon = (ImageView) linearLayout.findViewById(R.id.icon);
        TextView tvmarketPrice = (TextView) linearLayout.findViewById(R.id.tvmarketPrice);
        TextView tvtime = (TextView) linearLayout.findViewById(R.id.tvtime);
        TextView tvesc = (TextView) linearLayout.findViewById(R.id.tvesc);
        TextView tvconfirm = (TextView) linearLayout.findViewById(R.id.tvconfirm);
        try {
            final JSONObject obj = mobj.getJSONObject("data");
            String pictureUrl = obj.getString("pictureUrl");
            ImageLoader.getInstance().displayImage(pictureUrl, icon, BsApplication.options);
            tvtitle.setText(obj.getString("activityName"));
            tvmarketPrice.setText(obj.getString("ticketDisplayName"));
            tvtime.setText("折扣卷有效日期:" + obj.getString("beginIndate") + "至" + obj.getString("endIndate"));
            tvesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            tvconfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    try {
                        Exchange(obj.getString("orderNo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The content is set after the try block, so the dialog appears with whatever fields were
        // filled before any read failed.
        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /*
      核销
     */
    public void Exchange(String orderNo) {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as the POST body: orderNo from the ticket reply and verification type "1", the same
        // type the scan path used.
        params.put("orderNo", orderNo);
        params.put("verificationType", "1");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);// 移除上个请求
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectmToken(getContext(), _CurrentID, _Exchange, "https://www.shop.example/api/services/app/Exchange/Exchange", params, null);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // postDelayed runs the runnable on the UI thread, so MyHandler binds to the main looper;
        // key false marks a footer pull, which only ends the indicators.
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler handler = new MyHandler();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key", false);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // key true marks a header pull, which also reloads the user info and statistics.
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler handler = new MyHandler();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("key", true);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }, 1);
    }

    /**
     * Ends both refresh indicators for any message, then reloads data only when key is true and a
     * merchant id is known.
     */
    public class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            pv.onHeaderRefreshComplete();
            pv.onFooterRefreshComplete();
            boolean b = bundle.getBoolean("key");
            //刷新
            if (b) {
                if (!"".equals(userId)) {
                    GetUser(userId);
                    GetStatistics();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops replies from reaching this fragment once it is destroyed; all requests share
        // _CurrentID, so one removal covers every request.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
    }
}
