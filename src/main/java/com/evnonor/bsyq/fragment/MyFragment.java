/*
 * Shows the signed-in user's profile, a paged two-column grid of featured activities, a set of
 * shortcut rows leading to other screens, and the WeChat bind and unbind controls. Every request
 * goes through the NetVolleyManager singleton under the one listener id _CurrentID, and each
 * carries its own random type tag. requestSucceed uses that tag to pick the parsing branch. State
 * is shared through the "User" SharedPreferences (userId, endtime and profile fields) and through
 * BsApplication.token, which gates each shortcut row. Binding runs from tvbind or a dialog to a
 * WeChat auth request; a broadcast with action "BindWeixinReceiver" carrying a "code" extra then
 * leads to BindWeixin, whose response stores new token data and reloads the profile.
 */
package com.evnonor.bsyq.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BingphoneActivity;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CardActivity;
import com.evnonor.bsyq.CollectionActivity;
import com.evnonor.bsyq.CommonLoginActivity;
import com.evnonor.bsyq.HistoryActivity;
import com.evnonor.bsyq.MyMessAgeHomeActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.SeedActivity;
import com.evnonor.bsyq.StoreActivity;
import com.evnonor.bsyq.UserActivity;
import com.evnonor.bsyq.adapter.MyFragmentAdapter;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.MPullToRefreshView;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener, NetVolleyManager.INetVolleyNotify, MPullToRefreshView.OnFooterRefreshListener, MPullToRefreshView.OnHeaderRefreshListener {
    private View view;
    private RoundedImageView ivuser;
    private TextView tvname;
    private ImageView ivset;
    /**
     * Each of these rows is registered with this fragment as click listener in init, and onClick
     * tells them apart by view id.
     */
    private RelativeLayout rlayaction, rlaystore, rlaybrowse, rlaygo, rlaymessage, rlayWait, rlayalready, rlayoverdue, rlayall, rlayuser;
    /**
     * Listener key under which this fragment registers with NetVolleyManager; every response is
     * checked against it. It is random per fragment instance, so responses tagged with another
     * instance's id fail every branch.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Each request-type tag is a fresh random string per instance, passed as the type with its
     * request and compared with equals in requestSucceed to choose the parser.
     */
    private String _GetUser = UUID.randomUUID().toString();//用户详情
    private String _GetChoiceness = UUID.randomUUID().toString();//首页精选
    private String _BindWeixin = UUID.randomUUID().toString();//绑定微信
    private String _UnBindWeixin = UUID.randomUUID().toString();//解绑微信
    /**
     * Set to -1 when the profile reports WeChat unbound and to 1 when bound; it stays 0 until the
     * first profile response. onClick starts WeChat auth only for -1 and otherwise calls
     * UnBindWeixin.
     */
    private int tag = 0;//判断绑定微信，还是切换微信绑定
    private SharedPreferences share;
    private String userId;
    private BindWeixinReceiver receiver;
    private MyGridView gv;
    /**
     * Page size; skipCount counts pages, not items, and GetChoiceness multiplies the two.
     */
    private int maxResultCount = 10;
    /**
     * Reset to 0 by header pull, onPause and onResume; raised by 1 on each footer pull.
     */
    private int skipCount = 0;
    /**
     * Accumulates every loaded page; only a response that arrives while skipCount is 0 clears it.
     */
    private ArrayList<MyFragmentModel> data = new ArrayList<>();
    private MyFragmentAdapter adapter;
    private MPullToRefreshView pv;
    private TextView tvbind;
    /**
     * Starts true, so onResume fetches nothing until onHiddenChanged(false) reports the fragment
     * as shown.
     */
    private boolean hidden = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_myfragment, container, false);
        // Widgets must be looked up and listeners attached before the view is handed back.
        init(view);
        return view;
    }

    /**
     * Fetches the profile by GET with the id in the query string. The answer is parsed in the
     * _GetUser branch of requestSucceed. The registration under _CurrentID is cleared and set
     * again before each send.
     */
    private void GetUser(String UserId) {
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjact(getActivity(), _CurrentID, _GetUser, "https://www.service-host.example/api/services/app/NormalUserMember/GetBasicInfo?Id=" + UserId, map);
    }

    private void init(View view) {
        ivuser = (RoundedImageView) view.findViewById(R.id.ivuser);
        tvname = (TextView) view.findViewById(R.id.tvname);
        ivset = (ImageView) view.findViewById(R.id.ivset);
        rlayaction = (RelativeLayout) view.findViewById(R.id.rlayaction);
        rlaystore = (RelativeLayout) view.findViewById(R.id.rlaystore);
        rlaybrowse = (RelativeLayout) view.findViewById(R.id.rlaybrowse);
        rlaygo = (RelativeLayout) view.findViewById(R.id.rlaygo);
        rlaymessage = (RelativeLayout) view.findViewById(R.id.rlaymessage);
        rlayWait = (RelativeLayout) view.findViewById(R.id.rlayWait);
        rlayalready = (RelativeLayout) view.findViewById(R.id.rlayalready);
        rlayoverdue = (RelativeLayout) view.findViewById(R.id.rlayoverdue);
        rlayall = (RelativeLayout) view.findViewById(R.id.rlayall);
        rlayuser = (RelativeLayout) view.findViewById(R.id.rlayuser);
        tvbind = (TextView) view.findViewById(R.id.tvbind);
        pv = (MPullToRefreshView) view.findViewById(R.id.pv);
        gv = (MyGridView) view.findViewById(R.id.gv);
        rlayuser.setOnClickListener(this);
        rlayaction.setOnClickListener(this);
        rlaystore.setOnClickListener(this);
        rlaybrowse.setOnClickListener(this);
        rlaygo.setOnClickListener(this);
        rlayWait.setOnClickListener(this);
        rlayalready.setOnClickListener(this);
        rlayoverdue.setOnClickListener(this);
        rlayall.setOnClickListener(this);
        tvbind.setOnClickListener(this);
        rlaymessage.setOnClickListener(this);

        ivset.setOnClickListener(this);
        // userId defaults to an empty string when the key is absent; an empty userId skips profile
        // requests throughout this class.
        share = getContext().getSharedPreferences("User", Context.MODE_PRIVATE);
        userId = share.getString("userId", "");
        // Replaces the list built at field initialisation, so the grid data starts empty each time
        // the view is created.
        data = new ArrayList<>();
        pv.setOnHeaderRefreshListener(this);
        pv.setOnFooterRefreshListener(this);

        ivuser.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivuser.setCornerRadius(10);
        ivuser.setBorderWidth(5f);
        ivuser.setBorderColor(getResources().getColor(R.color.Imagebg));
        ivuser.mutateBackground(true);
        ivuser.setOval(true);
        // Registered on the host activity rather than the fragment, and removed again in
        // onDestroy. The action string has to match the one the bind-code broadcast uses.
        receiver = new BindWeixinReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BindWeixinReceiver");
        // From Android 13 NOT_EXPORTED takes the WeChat code only from WXEntryActivity, inside this app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        //判断token是否过期，如果token过期清楚所有存在本地的遗留数据

        String SavaTime = share.getString("endtime", "");
        // With no saved endtime, both the expiry check and the profile request are skipped here.
        // The featured list is still fetched.
        if (!SavaTime.equals("")) {
            // Milliseconds until the saved expiry. Example: endtime "…10:30" read at 10:00 gives
            // 1,800,000, so the profile loads.
            double nd = countDate(SavaTime);
            // Zero also covers an unparseable endtime, because countDate returns 0 on parse
            // failure; all saved user data and the token are then dropped and the login screen
            // opens.
            if (nd <= 0) {
                share.edit().clear().commit();
                BsApplication.token = "";
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            } else {
                GetUser(userId);
            }
        }
//获取首页精选
        GetChoiceness();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both the profile and the first page are reloaded when the fragment pauses as well as
        // when it resumes.
        userId = share.getString("userId", "");
        Log.e("MyFragmentonPause", "执行到这了");
        userId = share.getString("userId", "");
        if (!userId.equals("")) {
            GetUser(userId);
        }
        // Page 0 makes the response handler clear data before adding items.
        skipCount = 0;
        GetChoiceness();
    }

    @Override
    public void onResume() {
        // Runs only while the fragment is shown. Otherwise nothing is fetched and only
        // super.onResume runs.
        if (!hidden) {
            // Reads the preferences again instead of the cached field, so a userId written by the
            // bind response is used.
            share = getContext().getSharedPreferences("User", Context.MODE_PRIVATE);
            userId = share.getString("userId", "");
            if (!userId.equals("")) {
                GetUser(userId);
            }
            skipCount = 0;
            GetChoiceness();
        }
        super.onResume();
    }

    /**
     * Parses SavaTime as "yyyy-MM-dd HH:mm" in the default time zone and returns that moment minus
     * now, in milliseconds, as a double. A parse failure returns 0, which init treats as expired.
     * Example: saved "…12:00" at 11:59 gives 60000.
     */
    public double countDate(String SavaTime) {
        java.util.Date now = new java.util.Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date mydate = null;
        try {
            mydate = simpleDateFormat.parse(SavaTime);
        } catch (ParseException e) {
            return 0;
        }
        if (mydate == null) {
            return 0;
        }
        double diff = mydate.getTime() - now.getTime();
        return diff;
    }

    /**
     * POSTs the paging window; the skip count sent is skipCount × maxResultCount. Example:
     * skipCount 2 sends maxResultCount "10" and skipCount "20". Results are parsed in the
     * _GetChoiceness branch.
     */
    private void GetChoiceness() {
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(getActivity(), _CurrentID, _GetChoiceness, "https://www.service-host.example/api/services/app/LandingPage/ChoicenessList", map);
    }

    @Override
    public void onClick(View v) {

        // One intent serves all four card rows; each row adds its own "filter" string before
        // starting it.
        Intent cardIntent = new Intent(getContext(), CardActivity.class);
        // Every case except tvbind needs a non-empty BsApplication.token, and opens the login
        // screen without it.
        switch (v.getId()) {
            case R.id.ivset:
            //我的资料
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), UserActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlayWait:
            //待启动
            if (!BsApplication.token.equals("")) {
                cardIntent.putExtra("filter", "2");
                startActivity(cardIntent);
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlayaction:
            //我参加的活动
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), CollectionActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlayall:
            //全部卡券
            if (!BsApplication.token.equals("")) {
                cardIntent.putExtra("filter", "0");
                startActivity(cardIntent);
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlayalready:
            if (!BsApplication.token.equals("")) {
                cardIntent.putExtra("filter", "4");
                startActivity(cardIntent);
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlaybrowse:
            //历史浏览
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), HistoryActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlaygo:
            //种子活动
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), SeedActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlaymessage:
            //我的消息
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), MyMessAgeHomeActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlayoverdue:
            //已失效
            if (!BsApplication.token.equals("")) {
                cardIntent.putExtra("filter", "7");
                startActivity(cardIntent);
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.rlaystore:
            //门店卡券
            if (!BsApplication.token.equals("")) {
                startActivity(new Intent(getContext(), StoreActivity.class));
            } else {
                startActivity(new Intent(getContext(), CommonLoginActivity.class));
            }
            break;
            case R.id.tvbind:
            //绑定微信，切换微信绑定
            if (tag == -1) {
                BsApplication.tag = 0;
                // The third argument asks the WeChat SDK to check the app signature.
                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "bs";
                api.sendReq(req);
            } else {
                UnBindWeixin();
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener registration so later responses are not delivered to this destroyed
        // fragment.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        try {
            // Any exception from unregistering, such as a receiver that is no longer registered,
            // is swallowed.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {

        }

    }

    /**
     * Token-authenticated POST with an empty map; the server works out the account itself. The
     * result is handled in the _UnBindWeixin branch.
     */
    private void UnBindWeixin() {
        Map<String, String> map = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(getActivity(), _CurrentID, _UnBindWeixin, "https://www.service-host.example/api/services/app/NormalUserMember/UnBindWeixin", map, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //不保存状态
    }

    /**
     * 第一个隐藏，切换回来才显示
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Stored for onResume. The userId is refreshed here, but nothing is fetched.
        this.hidden = hidden;
        Log.e("onHiddenChanged", hidden + "");
        userId = share.getString("userId", "");
        super.onHiddenChanged(hidden);
    }

    @Override
    public void requestSucceed(String CurrentID, Object Type, HashMap map, String result) {
        // String and array responses are only logged; all parsing happens in the JSONObject
        // overload.
        Log.e("stringResult", result.toString());
    }

    @Override
    public void requestSucceed(String CurrentID, Object Type, JSONArray result) {
        Log.e("JSONArray", result.toString());
    }

    @Override
    public void requestSucceed(String CurrentID, Object Type, JSONObject result) {
        // Each branch needs both the listener id and its type tag to match. Success means
        // "success" reads "true" and "error" reads "null", the string a JSON null gives through
        // getString.
        if (CurrentID.equals(_CurrentID) && Type.equals(_GetUser)) {
            //用户详情
            Log.e("_GetUser", result.toString());
            try {
                String resultstr = result.getString("success");
                String error = result.getString("error");
                if (resultstr.equals("true") && error.equals("null")) {
                    //解析json
                    JSONObject res = result.getJSONObject("result");
                    String bindWeixin = res.getString("bindWeixin");
                    String sex = res.getString("sex");
                    String pictureUrl = res.getString("pictureUrl");
                    String nickname = res.getString("nickname");
                    String pictureId = res.getString("pictureId");
                    String homeAddress = res.getString("homeAddress");
                    // Its value is unused; the call only makes the branch fail when the key is
                    // absent.
                    res.getString("userId");
                    String bindPhone = res.getString("bindPhone");
                    SharedPreferences.Editor share_ce = share.edit();
                    share_ce.putString("sex", sex);
                    share_ce.putString("bindWeixin", bindWeixin);
                    share_ce.putString("bindPhone", bindPhone);
                    share_ce.putString("pictureUrl", pictureUrl);
                    share_ce.putString("nickname", nickname);
                    share_ce.putString("homeAddress", homeAddress);
                    share_ce.putString("pictureId", pictureId);
                    // commit writes synchronously, so later reads in this class see the new
                    // profile fields.
                    share_ce.commit();
                    ImageLoader.getInstance().displayImage(pictureUrl, ivuser, BsApplication.options);
                    tvname.setText(nickname);
                    // The server value is compared as a string. This dialog reappears on every
                    // profile load while the account is unbound, and profile loads happen on each
                    // resume, pause and pull.
                    if (bindWeixin.equals("false")) {
                        //没有验证微信
                        tag = -1;
                        tvbind.setText("绑定微信");
                        new AlertDialog(getContext()).builder().setTitle("温馨提示").setMsg("密码容易忘！登录怕麻烦！\n微信一键绑定，登录操作不犯愁").setPositiveButton("绑定微信", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This entry point sets BsApplication.tag to 1 and a different
                                // state string from the tvbind path, which uses 0 and "bs".
                                BsApplication.tag = 1;
                                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
                                api.registerApp("YOUR_WECHAT_APP_ID");
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "wechat_sdk_demo_test";
                                api.sendReq(req);
                            }
                        }).show();
                    } else {
                        // Once bound, tvbind gets a new listener that starts a fresh auth request
                        // (state "bs", BsApplication.tag 0) in place of the fragment's listener.
                        tag = 1;
                        tvbind.setText("切换微信绑定");
                        tvbind.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BsApplication.tag = 0;
                                IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
                                api.registerApp("YOUR_WECHAT_APP_ID");
                                final SendAuth.Req req = new SendAuth.Req();
                                req.scope = "snsapi_userinfo";
                                req.state = "bs";
                                api.sendReq(req);
                            }
                        });
                    }
                    // Checked independently of the WeChat flag, so both dialogs can appear from
                    // one response.
                    if (bindPhone.equals("false")) {
                        new AlertDialog(getContext()).builder().setTitle("温馨提示").setMsg("密码容易忘！登录怕麻烦！手机号码一键绑定，登录操作不犯愁").setPositiveButton("绑定手机号码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getContext(), BingphoneActivity.class));
                            }
                        }).show();
                    }
                } else {
                    // Expects "error" to be an object with "details"; any other shape throws and
                    // is only printed.
                    Toast.makeText(getContext(), result.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (CurrentID.equals(_CurrentID) && Type.equals(_GetChoiceness)) {
            //精选
            Log.e("_GetChoiceness", result.toString());
            try {
                String resultstr = result.getString("success");
                String error = result.getString("error");
                if (resultstr.equals("true") && error.equals("null")) {
                    //解析json
                    JSONObject object = result.getJSONObject("result");
                    JSONArray arr = object.getJSONArray("items");
                    // Example: first load fills 10 items; a footer pull sets skipCount to 1, so
                    // the next 10 are appended, giving 20.
                    if (skipCount == 0) {
                        data.clear();
                    }
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object1 = arr.getJSONObject(i);
                        MyFragmentModel model = new MyFragmentModel();
                        model.setActivityId(object1.getInt("activityId"));
                        model.setActivityName(object1.getString("activityName"));
                        model.setActivityUrl(object1.getString("activityUrl"));
                        model.setCondition(object1.getInt("condition"));
                        model.setStockOfFree(object1.getInt("stockOfFree"));
                        model.setLogoPicture(object1.getString("logoPicture"));
                        model.setEndTime(object1.getString("endTime"));
                        model.setFinished(object1.getBoolean("finished"));
                        data.add(model);
                    }
                    // The bottom view is shown only when the list holds more than two items.
                    if (data.size() > 2) {
                        pv.SetBottomView(View.VISIBLE);
                    } else {
                        pv.SetBottomView(View.GONE);
                    }
                    // A new adapter over the whole accumulated list is set on each response, and
                    // the grid is set to two columns.
                    adapter = new MyFragmentAdapter(getContext(), data);
                    gv.setAdapter(adapter);
                    gv.setNumColumns(2);
                } else {
                    Toast.makeText(getContext(), result.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (CurrentID.equals(_CurrentID) && Type.equals(_BindWeixin)) {
            //绑定微信
            try {
                String resultstr = result.getString("success");
                String error = result.getString("error");
                if (resultstr.equals("true") && error.equals("null")) {
                    //解析json
                    result = result.getJSONObject("result");
                    String string = result.getString("data");
                    // With a null "data", nothing is stored, but the success toast and the profile
                    // reload with the current userId still happen.
                    if (!string.equals("null")) {
                        result = result.getJSONObject("data");
                        SharedPreferences.Editor share_new = share.edit();
                        share_new.putString("accessToken", result.getString("accessToken"));
                        userId = result.getString("userId");
                        share_new.putString("encryptedAccessToken", result.getString("encryptedAccessToken"));
                        share_new.putString("userId", result.getString("userId"));
                        // Expiry is stored as a minute-precision timestamp for countDate. Example:
                        // expireInSeconds 7200 received at 10:00 stores "…12:00".
                        share_new.putString("endtime", addDateMinut(result.getInt("expireInSeconds")));
                        share_new.putString("OrdinaryLogin", "true");
                        share_new.commit();
                    }
                    Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                    if (!userId.equals("")) {
                        GetUser(userId);
                    }
                } else {
                    // The failure path reads a top-level "message", unlike the profile and list
                    // branches, which read error.details.
                    Toast.makeText(getContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "绑定失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (CurrentID.equals(_CurrentID) && Type.equals(_UnBindWeixin)) {
            try {
                //解绑微信
                Log.e("_UnBindWeixin", result.toString());
                String resultstr = result.getString("success");
                String error = result.getString("error");
                if (resultstr.equals("true") && error.equals("null")) {
                    Toast.makeText(getContext(), "解绑成功", Toast.LENGTH_SHORT).show();
                    // Only a stored "phone" of exactly 11 characters keeps the user here. Any
                    // other value, including the empty default, opens the login screen.
                    String bindPhone = share.getString("phone", "");
                    if (bindPhone.length() != 11) {
                        startActivity(new Intent(getContext(), CommonLoginActivity.class));
                    } else {
                        if (!userId.equals("")) {
                            GetUser(userId);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "解绑失败", Toast.LENGTH_SHORT).show();
                // Even when parsing fails, the profile is reloaded so the bind button reflects the
                // server's state.
                if (!userId.equals("")) {
                    GetUser(userId);
                }
            }
        }
    }

    /**
     * Adds the argument to the current time as seconds through Calendar and formats the result to
     * the minute, dropping the seconds. Example: 90 at 10:00:45 gives "…10:02".
     */
    public String addDateMinut(int day) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        cal.add(java.util.Calendar.SECOND, day);//取得时间偏移
        date = cal.getTime();
        System.out.println("after:" + format1.format(date));  //显示更新后的日期

        return format.format(date);

    }

    /**
     * Sends the cached userId and the auth code on a token-authenticated POST; the reply is
     * handled in the _BindWeixin branch. A missing code extra arrives here as null.
     */
    private void BindWeixin(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("code", code);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObjectToken(getActivity(), _CurrentID, _BindWeixin, "https://www.service-host.example/api/TokenAuth/BindWexin", map, null);
    }

    @Override
    public void requestFailure(String CurrentID, Object Type, String result) {
        // Used for every request type without checking the id or tag. The body must be JSON with
        // error.message to show a toast; anything else is only logged.
        Log.e("_Getsms", result);
        try {
            JSONObject o = new JSONObject(result);
            JSONObject object = o.getJSONObject("error");
            String msg = object.getString("message");
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFooterRefresh(MPullToRefreshView view) {
        //上拉
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler myHandler = new MyHandler();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // false tells MyHandler to advance one page rather than restart.
                bundle.putBoolean("key", false);
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }
        }, 1);

    }

    @Override
    public void onHeaderRefresh(MPullToRefreshView view) {
        //下拉
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyHandler myHandler = new MyHandler();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // true tells MyHandler to restart from page 0.
                bundle.putBoolean("key", true);
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }
        }, 1);
    }

    /**
     * Ends both refresh indicators, sets skipCount from the "key" flag (true resets to 0, false
     * adds 1), then reloads the profile and the requested page.
     */
    public class MyHandler extends Handler {

        public MyHandler() {

        }

        public MyHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // Both indicators are completed whichever pull started the refresh.
            pv.onHeaderRefreshComplete();
            pv.onFooterRefreshComplete();
            if (bundle.getBoolean("key")) {
                skipCount = 0;
            } else {
                skipCount = skipCount + 1;
            }
            if (!userId.equals("")) {
                GetUser(userId);
            }
            GetChoiceness();
        }
    }

    /**
     * Passes the "code" extra of each matching broadcast straight to BindWeixin, which sends it
     * with the current userId.
     */
    class BindWeixinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String string = intent.getStringExtra("code");
            BindWeixin(string);
        }
    }

}
