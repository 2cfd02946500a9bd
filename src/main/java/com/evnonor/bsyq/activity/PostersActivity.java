/*
 * Loads a list of promotional posters from a web service and shows them as swipeable pages that
 * advance on a timer. onCreate builds the pager, starts the timer and posts the request, and the
 * JSON reply in requestSucceed turns each item into an inflated page view added to imageList. The
 * timer handler and the page-change listener both read imageList, so they depend on the reply
 * having filled it. Tapping a page or a banner item opens MainActivity with the poster's activity
 * URL.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MyViewPAger;
import com.evnonor.bsyq.adapter.ViewPagerAdapter;
import com.evnonor.bsyq.animation.BackgroundToForegroundTransformer;
import com.evnonor.bsyq.animation.NGGuidePageTransformer;
import com.evnonor.bsyq.model.PosterModel;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostersActivity extends Activity implements NetVolleyManager.INetVolleyNotify,OnBannerListener {
    private ViewPager viewpager;
    private int width;
    private boolean isRunning = false;
    /**
     * Delay in milliseconds between automatic page changes.
     */
    private int AD_TIME = 4000;
    private ArrayList<View> imageList = new ArrayList<View>();
    private int lastPosition;
    /**
     * _CurrentID and _Posters are fresh random UUIDs per activity instance, sent as request id and
     * key so requestSucceed only handles replies to this instance's own poster request.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _Posters= UUID.randomUUID().toString();
    private DialogUtils mWaitDialog ;
    PosterModel models ;
    /**
     * Parsed posters in reply order; index i matches page i in imageList, which OnBannerClick and
     * onPageSelected rely on.
     */
    ArrayList<PosterModel> data;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_posters);
        init();
        isRunning = true;
        handler.sendEmptyMessageDelayed(0, AD_TIME);
        GetPoster();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs right after onCreate too, so removing pending ticks before posting again
        // keeps a single timer chain instead of two.
        isRunning = true;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, AD_TIME);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag stops rescheduling, but a tick already queued still fires once after
        // the activity stops.
        isRunning = false;
    }

    private void init() {
        mWaitDialog = new DialogUtils(this);
        // The dialog is created closed here and only shown by GetPoster.
        mWaitDialog.closeDialog();
        DisplayMetrics dm = getResources().getDisplayMetrics();//获取当前屏幕的大小
        width = dm.widthPixels;
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setPageTransformer(true, new BackgroundToForegroundTransformer());
        // ViewPager keeps one transformer, so this second call replaces the first and
        // NGGuidePageTransformer is the one applied.
        viewpager.setPageTransformer(true, new NGGuidePageTransformer());
    }

        // Advances the pager periodically while the activity is running
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Wraps to 0 from the last view; any other index moves one forward.
                int cur = viewpager.getCurrentItem();
                if(cur == imageList.size() - 1){
                    viewpager.setCurrentItem(0);
                }else{
                    viewpager.setCurrentItem(cur+1);
                }
                // Only reschedules while running, so after onStop the chain ends with this tick
                // until onStart posts a new one.
                if(isRunning){
                    handler.sendEmptyMessageDelayed(0, AD_TIME);
                }
            }
        };



    private void GetPoster(){
        mWaitDialog.Show();
        String url = "https://www.poster-service.example/api/services/app/LandingPage/StartActivity";

        HashMap<String, String> param = new HashMap<>();
        // Any listener already registered under this id is dropped before this activity is
        // registered, then the POST goes out with an empty parameter map.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postObject(this,_CurrentID,_Posters, url, param);

    }

    @Override
    public void requestSucceed(String requestId, Object requestKey, HashMap responseHeads, String responseString) {
        Log.e("requestSucceed" ,responseString);
    }

    @Override
    public void requestSucceed(String requestId, Object requestKey, JSONArray responseArray) {
        Log.e("arrayResult" ,responseArray.toString());

    }

    @Override
    public void requestSucceed(String requestId, Object requestKey, JSONObject responseJSONObject) {
        mWaitDialog.closeDialog();
        Log.e("objectResult" ,responseJSONObject.toString());

        // Replies tagged with another id or key are ignored apart from closing the wait dialog
        // above.
        if(requestId.equals(_CurrentID) && requestKey.equals(_Posters)) {

            try {
                String state = responseJSONObject.getString("success");
                String error = responseJSONObject.getString("error");

                // org.json reads a JSON null as the string "null", so this branch needs success
                // true and no error object.
                if (state.equals("true") && error.equals("null")) {

                    JSONObject json = responseJSONObject.getJSONObject("result");
                    JSONArray array = json.getJSONArray("items");
                    // Old pages are cleared so a repeated reply replaces the pages rather than
                    // adding to them.
                    imageList.clear();

                    data = new ArrayList<PosterModel>();

                    // Each item must have every listed field; a missing one throws JSONException,
                    // which skips all remaining pages since the catch below only logs.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);

                        PosterModel datas = new PosterModel();
                        datas.setActivityId(temp.getInt("activityId"));
                        datas.setActivityUrl(temp.getString("activityUrl"));
                        datas.setOrderTotalOfFree(temp.getInt("orderTotalOfFree"));
                        datas.setCondition(temp.getInt("condition"));
                        datas.setActivityName(temp.getString("activityName"));
                        datas.setEndTime(temp.getString("endTime"));
                        datas.setStock(temp.getInt("stock"));
                        datas.setLogoPicture(temp.getString("logoPicture"));

                        data.add(datas);
                    }


                    for (int i = 0; i < data.size(); i++) {

                        models = data.get(i);
                        // Copied to a final local so each click listener keeps its own URL,
                        // because the models field is overwritten on every pass.
                        final String activityUrl = models.getActivityUrl();
                        View view = LayoutInflater.from(this).inflate(R.layout.item_postter, null);
                        ImageView img = (ImageView) view.findViewById(R.id.iv);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        img.setImageResource(R.mipmap.ivdefault);

                        ViewGroup.LayoutParams view1 = img.getLayoutParams();
                        // Height keeps an 800:1006 aspect against the screen width, e.g. width
                        // 1080 gives 1080 * 1006 / 800 = 1358 pixels after integer division.
                        view1.height = (width * 1006) / 800;
                        img.setLayoutParams(view1);

                        // The default mipmap stays visible until ImageLoader replaces it with the
                        // remote logo.
                        ImageLoader.getInstance().displayImage(models.getLogoPicture(), img, BsApplication.options);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent mIntent = new Intent();
                                mIntent.putExtra("Url", activityUrl);
                                mIntent.putExtra("Tag", 1 + "");
                                mIntent.setClass(getApplication(), MainActivity.class);
                                startActivity(mIntent);
                            }
                        });
                        TextView name = (TextView) view.findViewById(R.id.tvName);
                        name.setText(models.getActivityName());

                        TextView receive = (TextView) view.findViewById(R.id.tvReceive);
                        receive.setText("已经领取" + models.getOrderTotalOfFree() + "份");

                        TextView share = (TextView) view.findViewById(R.id.tvnum);
                        share.setText("传播" + models.getCondition() + "人可获传播礼");
                        imageList.add(view);
                    }

                    // Fewer than four pages use MyViewPAger; four or more use ViewPagerAdapter.
                    if(imageList.size()<4){
                        viewpager.setAdapter(new MyViewPAger(imageList));
                    }else {
                        viewpager.setAdapter(new ViewPagerAdapter(imageList));
                    }
                    viewpager.setCurrentItem(0);
                    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            Log.e("onPageSelected",""+position);
                            // Folds the pager position into the range of views, e.g. with 3 views
                            // position 7 becomes 1, and keeps models pointing at the selected
                            // poster.
                            int newPosition = position % imageList.size();
                            lastPosition = newPosition;
                            if(imageList.size() == data.size()) {
                                models = data.get(newPosition%data.size());
                            }else {
                                models = data.get(newPosition);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                } else {
                    // On failure the service's error object supplies the "details" text shown in a
                    // toast.
                    JSONObject jsonObject = responseJSONObject.getJSONObject("error");
                    Toast.makeText(getApplication(), jsonObject.getString("details"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public  int getNoHasVirtualKey() {
        // Returns the default display's height in pixels.
        return getWindowManager().getDefaultDisplay().getHeight();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the Activity's own key handling is
        // skipped for every key.
        return false;
    }

    @Override
    public void requestFailure(String requestId, Object requestKey, String errorMsg) {
        mWaitDialog.closeDialog();
        Log.e("_Getsms", errorMsg);
        try {
            // errorMsg is expected to be a JSON body with an "error" object; any other text throws
            // and is only logged.
            JSONObject jsonObject = new JSONObject(errorMsg).getJSONObject("error");
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void OnBannerClick(int position) {
        // position indexes straight into data, so it must be below data.size().
        models = data.get(position);
        Intent mIntent = new Intent();
        mIntent.putExtra("Url", models.getActivityUrl());
        mIntent.putExtra("Tag", 1 + "");
        mIntent.setClass(getApplication(), MainActivity.class);
        startActivity(mIntent);
    }
}
