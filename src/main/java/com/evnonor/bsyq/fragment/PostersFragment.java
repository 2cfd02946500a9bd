/*
 * Shows a carousel of activity posters fetched from the server, with one indicator dot per page
 * and automatic paging. Each onResume sends a request through the NetVolleyManager singleton under
 * this fragment's listener key. requestSucceed rebuilds the pages, dots, adapter and page listener
 * from the response and starts the timer. A Handler moves to the next page every AD_TIME
 * milliseconds and posts itself again while isRunning is true; onPause, onHiddenChanged and
 * onDestroy stop it. Tapping a poster opens MainActivity with that activity's URL.
 */
package com.evnonor.bsyq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.ViewPagerAdapter;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the manager's callback interface, so request results come back through the
 * requestSucceed and requestFailure methods below. Only the JSONObject variant acts on the data.
 */
public class PostersFragment extends Fragment implements NetVolleyManager.INetVolleyNotify {
    private View view;
    private ViewPager viewpager;
    private LinearLayout point_group;
    /**
     * Stays true while the carousel should keep paging. handleMessage schedules the next tick only
     * while it holds, so clearing it ends the chain even if a tick is already being handled.
     */
    private boolean isRunning = false;
    /**
     * Delay in milliseconds between automatic page turns. Every scheduled tick uses it with
     * message code 0.
     */
    private int AD_TIME = 4000;
    /**
     * Holds the page views in adapter order. Its size bounds the wrap-around in the handler and
     * the dot index in onPageSelected, and point_group holds one dot per entry at the same index.
     */
    private ArrayList<View> imageList = new ArrayList<View>();
    /**
     * Index of the dot that is currently enabled, so the page listener can disable it when another
     * page is selected. It goes back to 0 whenever the list is rebuilt, because the first dot
     * starts enabled.
     */
    private int lastPosition;
    /**
     * Random key for each instance. The fragment registers its listener and tags its requests
     * under it, so results for other listeners are ignored.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Random tag for the poster request. requestSucceed checks it together with _CurrentID before
     * it touches any view.
     */
    private String _Posters = UUID.randomUUID().toString();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_posters, container, false);
        init();
        return view;
    }

    /**
     * Restarts paging when pages already exist, then asks the server again, so each return to this
     * screen refreshes the carousel.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paging resumes only when the fragment is visible and has pages; an empty list has
        // nothing to turn.
        if (!isHidden() && !imageList.isEmpty()) {
            isRunning = true;
            // Pending ticks are cleared first so that only one chain runs. Without this, a second
            // chain would turn the page twice in each interval.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, AD_TIME);
        }
        GetPoster();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag and the message removal work together. Removing messages drops queued ticks,
        // and the flag stops a tick that is already running from posting another.
        isRunning = false;
        handler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering means a late response no longer reaches this fragment once it is
        // destroyed. Passing null to removeCallbacksAndMessages drops every pending message and
        // callback.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles show and hide transactions, where onPause and onResume are not called. Hiding hides
     * the pager and dots and stops the timer. Showing restores them and restarts paging only when
     * pages exist.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//不在最前端显示 相当于调用了onPause();
            viewpager.setVisibility(View.GONE);
            point_group.setVisibility(View.GONE);
            isRunning = false;
            handler.removeMessages(0);
        } else {
            viewpager.setVisibility(View.VISIBLE);
            point_group.setVisibility(View.VISIBLE);
            if (!imageList.isEmpty()) {
                isRunning = true;
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, AD_TIME);
            }
        }
    }

    /**
     * Runs on every resume, so any listener under _CurrentID is removed before this one is set.
     * The request goes out with no parameters and is answered through requestSucceed or
     * requestFailure.
     */
    private void GetPoster() {
        HashMap<String, String> params = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(getActivity(), _CurrentID, _Posters, "https://www.shop-api.example/api/services/app/LandingPage/StartActivity", params);

    }

    private void getdata() {
        try {
            JSONObject jsonObject = new JSONObject("{\"注释\":\"首页活动json数据\",\"Code\":1,\"Message\":\"获取成功\",\"HomeActivityList\":[{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/21/z3mv04ig1fy.jpg\",\"ActivityName\":\"香气弥漫 鲜花优惠夏季购!\",\"Inventory\":100,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2249&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/21/dlyt0zeibcz.jpg\",\"ActivityName\":\"示例糕点坊十五周年庆活动\",\"Inventory\":200,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2246&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/21/spqmrclfqss.jpg\",\"ActivityName\":\"示例品牌活动\",\"Inventory\":1000,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2242&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/24/fc5epfmwb45.jpg\",\"ActivityName\":\"全场夏装清仓\",\"Inventory\":200,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2282&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/24/pywarvt42wm.jpg\",\"ActivityName\":\"呼朋唤友相聚示例餐厅\",\"Inventory\":100,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2277&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/21/l2ua1qbgdcx.jpg\",\"ActivityName\":\"示例奶茶店开业大吉\",\"Inventory\":300,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2274&preview=true\"},{\"ImageUrl\":\"http://cloud.shop-cloud.example/Upload/2018/07/24/uv3ntovabvm.jpg\",\"ActivityName\":\"示例花店五周年庆活动\",\"Inventory\":100,\"AcitivityUrl\":\"http://cloud.shop-cloud.example/TakeShare/ActivitityDetails?activitityId=2275&preview=true\"}]}");
            final JSONArray homeActivityList = jsonObject.getJSONArray("HomeActivityList");
            for (int i = 0; i < homeActivityList.length(); i++) {
                final JSONObject obj = homeActivityList.getJSONObject(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_postter, null);
                ImageView iv = view.findViewById(R.id.iv);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(R.mipmap.ivdefault);
                ImageLoader.getInstance().displayImage(obj.getString("ImageUrl"), iv, BsApplication.options);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("Url", obj.getString("AcitivityUrl"));
                            intent.putExtra("Tag", "1");
                            intent.setClass(getContext(), MainActivity.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                TextView tvName = view.findViewById(R.id.tvName);
                tvName.setText(obj.getString("ActivityName"));
                TextView tvReceive = view.findViewById(R.id.tvReceive);
                tvReceive.setText("已经领取" + obj.getString("Inventory") + "份");
                imageList.add(view);
                // 加载底部轮播点
                ImageView point = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                point.setLayoutParams(params);
                point.setBackgroundResource(R.drawable.point_bg);
                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                }
                point_group.addView(point);
            }
            viewpager.setAdapter(new ViewPagerAdapter(imageList));
            viewpager.setCurrentItem(0);
            viewpager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    position = position % imageList.size();
                    // 对应的轮播点也要切换
                    point_group.getChildAt(position).setEnabled(true);
                    // 把上一个变成非选中
                    point_group.getChildAt(lastPosition).setEnabled(false);
                    // 更新索引
                    lastPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            isRunning = true;
            handler.sendEmptyMessageDelayed(0, AD_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only looks up the pager and the dot container. Both stay empty until a poster response
     * arrives.
     */
    private void init() {
        viewpager = view.findViewById(R.id.viewpager);
        point_group = view.findViewById(R.id.point_group);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Each message moves the pager forward one page, wraps to the first page after the last, and
     * posts the next tick while isRunning holds.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int p = viewpager.getCurrentItem() + 1;
            System.out.println("p==" + p);
            // With three pages and current item 2, p is 3, which equals the size, so the pager
            // goes back to page 0.
            if (p == imageList.size()) {
                p = 0;
            }
            viewpager.setCurrentItem(p);

            if (isRunning) {
                handler.sendEmptyMessageDelayed(0, AD_TIME);
            }
        }

        ;
    };

    /**
     * Only logs; this fragment's poster request is handled by the JSONObject variant below.
     */
    @Override
    public void requestSucceed(String s, Object o, HashMap map, String s1) {
        Log.e("requestSucceed", s1);
    }

    @Override
    public void requestSucceed(String s, Object o, JSONArray jsonArray) {
        Log.e("arrayResult", jsonArray.toString());
    }

    @Override
    public void requestSucceed(String s, Object o, JSONObject jsonObject) {
        Log.e("objectResult", jsonObject.toString());
        // Responses for other listener keys or request tags come through the same interface and
        // are skipped here.
        if (!s.equals(_CurrentID) || !o.equals(_Posters)) {
            return;
        }
        // A response can arrive after the fragment has detached. With no activity there is no
        // context or screen size for the steps below, so processing stops.
        if (getActivity() == null) {
            return;
        }

        try {
            String success = jsonObject.getString("success");
            String error = jsonObject.getString("error");
            // Both fields are read as strings. The call counts as successful only when success is
            // true and error is JSON null, whose string form is "null".
            if (success.equals("true") && error.equals("null")) {
                //获取成功处理业务
                JSONObject result = jsonObject.getJSONObject("result");
                JSONArray items = result.getJSONArray("items");
                // The old pages, dots and selected index are cleared before rebuilding, so a
                // refresh on resume does not add duplicates.
                imageList.clear();
                point_group.removeAllViews();
                lastPosition = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);
                    // Like the other getString calls, this throws JSONException if the key is
                    // missing. That ends the loop in the catch at the bottom.
                    obj.getString("activityId");
                    // Declared final so the click listener below can capture it.
                    final String activityUrl = obj.getString("activityUrl");
                    String orderTotalOfFree = obj.getString("orderTotalOfFree");
                    String condition = obj.getString("condition");
                    String activityName = obj.getString("activityName");
                    String logoPicture = obj.getString("logoPicture");
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_postter, null);

                    ImageView iv = view.findViewById(R.id.iv);
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    iv.setImageResource(R.mipmap.ivdefault);
                    ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                    // Sets the image height to the screen height times 1006/800, multiplying
                    // before the integer division. For example, a 1600-pixel screen gives 1600 *
                    // 1006 / 800 = 2012.
                    layoutParams.height = getNoHasVirtualKey() * 1006 / 800;

                    iv.setLayoutParams(layoutParams);
                    ImageLoader.getInstance().displayImage(logoPicture, iv, BsApplication.options);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("Url", activityUrl);
                            intent.putExtra("Tag", "1");
                            intent.setClass(getContext(), MainActivity.class);
                            startActivity(intent);
                        }
                    });
                    TextView tvName = view.findViewById(R.id.tvName);
                    tvName.setText(activityName);
                    TextView tvReceive = view.findViewById(R.id.tvReceive);
                    tvReceive.setText("已经领取" + orderTotalOfFree + "份");
                    TextView tvnum = view.findViewById(R.id.tvnum);
                    tvnum.setText("传播" + condition + "人可获传播礼");

                    imageList.add(view);

                    // 加载底部轮播点
                    ImageView point = new ImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 20;
                    point.setLayoutParams(params);
                    point.setBackgroundResource(R.drawable.point_bg);
                    // Only the first dot starts enabled, which matches the page shown after
                    // setCurrentItem(0) and lastPosition being 0.
                    if (i == 0) {
                        point.setEnabled(true);
                    } else {
                        point.setEnabled(false);
                    }
                    point_group.addView(point);
                }

                // A new adapter replaces the previous one each time the list is rebuilt.
                viewpager.setAdapter(new ViewPagerAdapter(imageList));
                viewpager.setCurrentItem(0);
                viewpager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Maps the selected position into 0 to size minus 1 before indexing
                        // point_group, then switches which dot is enabled.
                        position = position % imageList.size();
                        // 对应的轮播点也要切换
                        point_group.getChildAt(position).setEnabled(true);
                        // 把上一个变成非选中
                        point_group.getChildAt(lastPosition).setEnabled(false);
                        // 更新索引
                        lastPosition = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Starts paging even if the carousel was not running before, as on the first
                // response.
                isRunning = true;
                // 避免每次刷新都叠加一条轮播循环
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, AD_TIME);

            } else {
                //业务获取失败
                JSONObject err = jsonObject.getJSONObject("error");
                // On failure, the details field of the error object is shown. If error is not an
                // object, getJSONObject throws and the catch only logs it.
                String msg = err.getString("details");
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕高度
     */
    public int getNoHasVirtualKey() {
        // Needs an attached activity; the only call here runs after the getActivity() check in
        // requestSucceed.
        WindowManager wm = getActivity().getWindowManager();
        // Returns the default display's height in pixels, as reported by the window manager.
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    /**
     * Treats the failure text as a JSON body and shows its error.message in a toast. If the text
     * does not parse or lacks those keys, the catch only logs it.
     */
    @Override
    public void requestFailure(String s, Object o, String s1) {
        Log.e("_Getsms", s1);
        try {
            JSONObject jsonObject = new JSONObject(s1);
            JSONObject error = jsonObject.getJSONObject("error");
            String message = error.getString("message");
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
