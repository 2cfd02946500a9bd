/*
 * Builds the home screen from two POST requests sent through the shared NetVolleyManager
 * singleton: a banner carousel with indicator dots, a horizontal category bar, and a two-column
 * grid of featured activities. Both requests use one listener ID. Their JSON replies come back to
 * requestSucceed, where the request key separates the featured list from the landing data.
 * Pull-down and pull-up gestures go through MyHandler, which resets or advances skipCount and then
 * reissues both requests. The carousel advances through the anonymous handler every AD_TIME
 * milliseconds while isRunning is true, and onDestroyView stops it and unregisters the listener.
 */
package com.evnonor.bsyq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.CardActivity;
import com.evnonor.bsyq.CommonLoginActivity;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.MyMessAgeHomeActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.SearchDetails;
import com.evnonor.bsyq.adapter.HomeFragmentAdapter;
import com.evnonor.bsyq.adapter.ViewPagerAdapter;
import com.evnonor.bsyq.model.Channel;
import com.evnonor.bsyq.model.MyFragmentModel;
import com.evnonor.bsyq.model.ShuffModels;
import com.evnonor.bsyq.view.HorizontalNavigationBar;
import com.evnonor.bsyq.view.MPullToRefreshView;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.view.MyHorizontalNavigationBar;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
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

public class HomeFragment extends Fragment implements HorizontalNavigationBar.OnHorizontalNavigationSelectListener,
        View.OnClickListener, MPullToRefreshView.OnFooterRefreshListener, MPullToRefreshView.OnHeaderRefreshListener, NetVolleyManager.INetVolleyNotify {

    private MyGridView gv;
    /**
     * Featured items collected across pages; the list is cleared only when a reply arrives while
     * skipCount is 0.
     */
    private ArrayList<MyFragmentModel> data = new ArrayList<>();
    private HomeFragmentAdapter adapter;
    private MPullToRefreshView pv;
    private EditText mEditText;
    private RelativeLayout rlayrotation, rlaysearch, rlayhot;
    private ImageView ivlogo, ivScan, ivMessage;
    private View view;
    //轮播图
    //广告条自动轮询
    private boolean isRunning = false;//定义一个变量,判断是否需要继续轮询
    /**
     * Index of the indicator dot that is currently enabled, so onPageSelected knows which dot to
     * switch off.
     */
    private int lastPosition; //上一个圆点的位置
    /**
     * Delay in milliseconds between automatic carousel moves.
     */
    private int AD_TIME = 4000;
    /**
     * Carousel pages; built only in the landing reply, so it stays null until that reply has been
     * handled.
     */
    private ArrayList<View> imageList;//数据源
    //头布局
    private ViewPager viewpager;
    private LinearLayout point_group;
    //滑动条
    private MyHorizontalNavigationBar bar;
    /**
     * Categories from the latest landing reply; select() indexes into this list with the bar
     * position.
     */
    private ArrayList<Channel> Top;
    /**
     * Listener ID registered with NetVolleyManager; both requests share it, so replies are told
     * apart by their key instead.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _GetChoiceness = UUID.randomUUID().toString();
    private String _HomeIndex = UUID.randomUUID().toString();
    /**
     * Page size for the featured list.
     */
    private int maxResultCount = 10;
    /**
     * Page index, not an item offset; GetChoiceness multiplies it by maxResultCount before
     * sending.
     */
    private int skipCount = 0;
    private SharedPreferences share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_homefragment, container, false);
        // init runs after view is assigned because every lookup in it calls findViewById on that
        // view.
        init();
        return view;
    }

    /**
     * 初始化
     */
    private void init() {
        mEditText = view.findViewById(R.id.edittext);
        rlaysearch = view.findViewById(R.id.rlaysearch);
        ivScan = view.findViewById(R.id.ivScan);
        bar = view.findViewById(R.id.bar);
        gv = view.findViewById(R.id.gv);
        pv = view.findViewById(R.id.pv);

        ivlogo = view.findViewById(R.id.ivlogo);
        ivMessage = view.findViewById(R.id.ivMessage);
        rlayhot = view.findViewById(R.id.rlayhot);
        rlayrotation = view.findViewById(R.id.rlayrotation);
        viewpager = view.findViewById(R.id.viewpager);
        point_group = view.findViewById(R.id.point_group);
        rlayhot.setOnClickListener(this);
        pv.setOnHeaderRefreshListener(this);
        pv.setOnFooterRefreshListener(this);
        ivlogo.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        rlaysearch.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        bar.setChannelSplit(true);
        mEditText.setOnClickListener(this);
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = rlayrotation.getLayoutParams();
        // The banner height is five eighths of the screen width, and the integer division happens
        // first: a width of 1080 gives 1080 / 8 = 135, and 135 * 5 = 675 pixels.
        lp.height = width / 8 * 5;
        rlayrotation.setLayoutParams(lp);
        // Both first-page requests start as soon as the views are wired; their replies fill the
        // grid, the category bar and the carousel.
        GetChoiceness();
        HomeIndex();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag and dropping any queued message 0 stops the carousel handler from
        // touching the destroyed ViewPager; unregistering the ID keeps late replies away from
        // views that no longer exist.
        isRunning = false;
        handler.removeMessages(0);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        super.onDestroyView();
    }

    /**
     * Nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Posts the landing request with an empty parameter map; its reply carries the category list
     * and the carousel entries. Removing the notify before setting it again keeps only one
     * registration for the ID.
     */
    private void HomeIndex() {
        Map<String, String> head = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(getActivity(), _CurrentID, _HomeIndex, "https://www.coupon-platform.example/api/services/app/LandingPage/Index", head);

    }

    /**
     * Requests one page of featured items. The offset sent is the page index times the page size:
     * skipCount 2 with maxResultCount 10 sends a skipCount parameter of 20.
     */
    private void GetChoiceness() {
        Map<String, String> map = new HashMap<>();
        map.put("maxResultCount", maxResultCount + "");
        map.put("skipCount", skipCount * maxResultCount + "");
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(getActivity(), _CurrentID, _GetChoiceness, "https://www.coupon-platform.example/api/services/app/LandingPage/ChoicenessList", map);
    }


    @Override
    public void onClick(View view) {
        // The message and scan icons need a non-empty BsApplication.token and open the login
        // screen without one. The hot area and the search box both open the search screen.
        switch (view.getId()) {
            case R.id.rlayhot:
                //热门
                startActivity(new Intent(getContext(), SearchDetails.class));
                break;
            case R.id.ivsearch:
                //搜索
                Toast.makeText(getActivity(), "搜索", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivMessage:
                // 消息
                if (!BsApplication.token.equals("")) {
                    startActivity(new Intent(getContext(), MyMessAgeHomeActivity.class));
                } else {
                    startActivity(new Intent(getContext(), CommonLoginActivity.class));
                }

                break;
            case R.id.ivScan:
                //扫描
                if (!BsApplication.token.equals("")) {
                    Intent intent = new Intent(getContext(), CardActivity.class);
                    intent.putExtra("filter", "2");

                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), CommonLoginActivity.class));

                }

                break;
            case R.id.edittext:
                //搜索
                startActivity(new Intent(getContext(), SearchDetails.class));

                break;
            default:
                break;
        }
    }

    /**
     * Returns the parsed time minus the current time in milliseconds, as a double; the value is
     * positive while the time is still ahead. Input must match the year-month-day hour:minute
     * pattern, and a parse failure or null result gives 0.
     */
    public double countDate(String time) {
        Date curdata = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date data = null;
        try {
            data = df.parse(time);
        } catch (ParseException e) {
            return 0;
        }
        if (data == null) {
            return 0;
        }
        return data.getTime() - curdata.getTime();
    }

    /**
     * Called by the navigation bar with a position into Top; opens MainActivity with a category
     * page address built from that channel's id.
     */
    @Override
    public void select(int index) {
        Channel c = Top.get(index);
        Intent intent = new Intent();
        intent.putExtra("Url", "https://www.coupon-platform.example/index.html#/consumer/categoryResult?id=" + c.getId());//传输字符串
        intent.putExtra("Tag", "1");
        intent.setClass(getContext(), MainActivity.class);
        startActivity(intent);
    }


    @Override
    public void onFooterRefresh(MPullToRefreshView view) {
        // The one-millisecond post moves the work onto the UI thread's queue. The new MyHandler is
        // created there, so it binds to that thread's looper. A key of false means load the next
        // page.
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {

                MyHandler handler = new MyHandler();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("key", false);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }, 1);
    }

    @Override
    public void onHeaderRefresh(MPullToRefreshView view) {
        // A key of true means reload from the first page.
        pv.postDelayed(new Runnable() {
            @Override
            public void run() {

                MyHandler handler = new MyHandler();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("key", true);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }, 1);
    }

    /**
     * Finishes both refresh indicators, then sets the page: true resets skipCount to 0 and false
     * adds one. It then reissues both requests, so either gesture also refreshes the category bar
     * and the carousel.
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
            Bundle b = msg.getData();
            pv.onHeaderRefreshComplete();
            pv.onFooterRefreshComplete();
            if (b.getBoolean("key")) {
                skipCount = 0;
            } else {
                skipCount++;
            }
            GetChoiceness();
            HomeIndex();
        }
    }

    /**
     * 轮播图
     */
    private Handler handler = new Handler() {
        // Each message 0 moves the carousel one page forward.
        @Override
        public void handleMessage(Message msg) {
            //取出当前页面位置,跳到下一个页面
            int item = viewpager.getCurrentItem() + 1;
            System.out.println("p==" + item);
            // Wraps back to the first page: with 3 pages, moving on from page 2 gives item 3,
            // which equals the size and becomes 0.
            if (item == imageList.size()) {
                item = 0;
            }
            viewpager.setCurrentItem(item);
            // The handler reschedules itself only while isRunning is true, so clearing the flag
            // ends the loop after the current step.
            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, AD_TIME);
            }
        }
    };

    @Override
    public void requestSucceed(String RequestID, Object Key, JSONArray result) {

    }

    @Override
    public void requestSucceed(String RequestID, Object Key, JSONObject result) {
        // Handles the featured-list reply. A success needs success to read "true" and error to
        // read as the text null.
        if (RequestID.equals(_CurrentID) && Key.equals(_GetChoiceness)) {
            Log.e("_GetChoiceness", result.toString());

            try {
                String success = result.getString("success");
                String error = result.getString("error");
                if (success.equals("true") && (error.equals("null"))) {
                    JSONObject jsonObject = result.getJSONObject("result");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // A first-page reply replaces the list; later pages are appended to it.
                    if (skipCount == 0) {
                        data.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        MyFragmentModel dto = new MyFragmentModel();
                        dto.setActivityId(jsonObject.getInt("activityId"));
                        dto.setActivityName(jsonObject.getString("activityName"));
                        dto.setActivityUrl(jsonObject.getString("activityUrl"));
                        dto.setCondition(jsonObject.getInt("condition"));
                        dto.setStockOfFree(jsonObject.getInt("stockOfFree"));
                        dto.setLogoPicture(jsonObject.getString("logoPicture"));
                        dto.setEndTime(jsonObject.getString("endTime"));
                        dto.setFinished(jsonObject.getBoolean("finished"));
                        data.add(dto);
                    }
                    // The footer view is shown (0 is View.VISIBLE) only when more than two items
                    // are loaded.
                    if (data.size() > 2) {
                        pv.SetBottomView(0);

                    } else {
                        pv.SetBottomView(View.GONE);
                    }
                    // A new adapter over the whole collected list is set on every reply.
                    adapter = new HomeFragmentAdapter(getContext(), data, new ArrayList<>(), null);
                    gv.setAdapter(adapter);
                    gv.setNumColumns(2);

                } else {
                    // Shows the server's error details; if error is not an object, getJSONObject
                    // throws and the catch below logs it.
                    Toast.makeText(getContext(), result.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Handles the landing reply: it rebuilds the category bar first, then the carousel pages
        // and their dots.
        if (RequestID.equals(_CurrentID) && Key.equals(_HomeIndex)) {
            try {
                Log.e("_HomeIndex", result.toString());
                String success = result.getString("success");
                String error = result.getString("error");
                if (success.equals("true") && (error.equals("null"))) {
                    JSONObject jsonObject = result.getJSONObject("result");
                    JSONArray jsonArray = jsonObject.getJSONArray("topCategoryList");
                    Top = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Channel ld = new Channel();
                        ld.setId(object.getInt("id"));
                        ld.setName(object.getString("name"));
                        ld.setPriority(object.getInt("priority"));
                        Top.add(ld);
                    }
                    bar.setItems(Top);
                    bar.addOnHorizontalNavigationSelectListener(this);
                    bar.setCurrentChannelItem(0);
                    JSONArray jsonArray1 = jsonObject.getJSONArray("carouselActivityList");
                    ArrayList<ShuffModels> shuffsList;
                    shuffsList = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        jsonObject = jsonArray1.getJSONObject(i);
                        ShuffModels ld = new ShuffModels();
                        ld.setActivityId(jsonObject.getInt("activityId"));
                        ld.setActivityUrl(jsonObject.getString("activityUrl"));
                        ld.setLogoPicture(jsonObject.getString("logoPicture"));
                        ld.setPriority(jsonObject.getInt("priority"));
                        shuffsList.add(ld);
                    }
                    // Carousel views and dots are rebuilt from scratch. lastPosition goes back to
                    // 0 because the first new dot starts enabled.
                    imageList = new ArrayList<View>();
                    point_group.removeAllViews();
                    lastPosition = 0;
                    for (int i = 0; i < shuffsList.size(); i++) {
                        final ShuffModels item = shuffsList.get(i);
                        //初始化广告条目中的内容
                        ImageView image = new ImageView(getContext());
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        ImageLoader.getInstance().displayImage(item.getLogoPicture(), image, BsApplication.options);
                        // The listener captures this entry's item, so each page opens its own
                        // activity address in MainActivity.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("Url", item.getActivityUrl());//传输字符串
                                intent.putExtra("Tag", "1");
                                intent.setClass(getContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        });


                        imageList.add(image);
                        //绘制小圆点
                        ImageView point = new ImageView(getContext());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.rightMargin = 20;
                        point.setLayoutParams(params);
                        point.setBackgroundResource(R.drawable.point_bg);
                        // Only the first dot starts enabled, matching current item 0.
                        if (i == 0) {
                            //默认第一个点是打开的
                            point.setEnabled(true);
                        } else {
                            point.setEnabled(false);
                        }
                        point_group.addView(point);
                    }

                    //设置ViewPager
                    viewpager.setAdapter(new ViewPagerAdapter(imageList));
                    viewpager.setCurrentItem(0);
                    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        // Moves the enabled state from the dot at lastPosition to the dot for the
                        // new page. The modulo keeps the index inside the dot count: with 3 pages,
                        // position 4 maps to dot 1.
                        @Override
                        public void onPageSelected(int position) {
                            //对position进行取模,求出虚拟position
                            position %= imageList.size();
                            //开启新选中的小圆点
                            point_group.getChildAt(position).setEnabled(true);
                            //去除旧的被开启的小圆点
                            point_group.getChildAt(lastPosition).setEnabled(false);
                            //记录新的位置
                            lastPosition = position;
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    //开启自动轮询
                    isRunning = true;
                    //丢弃上一轮未执行的轮询,避免刷新后叠加
                    handler.removeMessages(0);
                    // The first automatic move comes AD_TIME (4000 ms) after the carousel is
                    // built.
                    handler.sendEmptyMessageDelayed(0, AD_TIME);
                } else {
                    Toast.makeText(getContext(), result.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void requestSucceed(String RequestID, Object Key, HashMap head, String result) {

    }


    /**
     * A failed featured-page request undoes the footer's skipCount increment, so the next pull-up
     * asks for the same page again: a skipCount of 2 goes back to 1. A toast appears only when the
     * failure text is JSON with error.message; any other text is only logged.
     */
    @Override
    public void requestFailure(String RequestID, Object Key, String msg) {
        Log.e("_Getsms", msg);
        if (_GetChoiceness.equals(Key) && skipCount > 0) {
            skipCount--;
        }
        try {
            msg = new JSONObject(msg).getJSONObject("error").getString("message");
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 999 with RESULT_OK shows the data_return extra as a long toast; other codes
        // are ignored.
        switch (requestCode) {
            case 999:
                // 显示扫描到的内容
                Activity activity = getActivity();
                if (resultCode == activity.RESULT_OK) {
                    String message = data.getStringExtra("data_return");
                    Toast.makeText(getContext(), message,
                            Toast.LENGTH_LONG).show();
                }
                break;

        }


    }


}
