/*
 * Hosts three child tab screens inside fl_content and switches between them when one of three
 * label rows is tapped, coloring the chosen label orange. On a fresh start it adds the home child
 * and reads the stored merchant end time; if that time has passed or cannot be read, it clears the
 * stored session and opens the login screen. A broadcast with action "ReleaseReceiver" switches to
 * the service tab. The home and service children get this fragment through Setexit, so they can
 * call Back, which shows the home tab, or BackHome, which hides every child.
 */
package com.evnonor.bsyq.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.listener.Exit;
import com.evnonor.bsyq.listener.ReturnHome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReleaseFragment extends Fragment implements View.OnClickListener,Exit,ReturnHome {

    private View view;
    private RelativeLayout rlayitem;
    private RelativeLayout rlayservice;
    private ImageView ivservice;
    private TextView tvservice;
    private RelativeLayout rlayhome;
    private ImageView ivhome;
    private TextView tvhome;
    private RelativeLayout rlayMessage;
    private ImageView ivMessage;
    private TextView tvMessage;
    /**
     * Child tabs are created lazily by initFragment or found by tag on restore. A null field means
     * that tab has not been added yet, and hideFragment and initFragment both rely on that.
     */
    private MerchantHomeFragment home;
    private MerchantMessageFragment message;
    private MerchantServiceFragment service;
    private FrameLayout fl_content;
    /**
     * Holds the "User" preferences. Init reads merchantsendtime from them and wipes them all when
     * that time has passed.
     */
    private SharedPreferences share;
    /**
     * Registered in Init and unregistered in onDestroy.
     */
    private ReleaseReceiver receiver;

    private int mLastMotionX;
    private int mLastMotionY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_release,container,false);

        Init(savedInstanceState);
        return view;
    }
    /**
     * Wires the three tab rows and registers the receiver. With saved state, it recovers the
     * children by the tags that initFragment uses. Without it, it adds the home child and checks
     * the session end time. share must be assigned before the branch, because the fresh-start path
     * reads it.
     */
    private void Init(Bundle savedInstanceState) {
        rlayitem = (RelativeLayout) view.findViewById(R.id.rlayitem);

        //Home
        rlayhome = (RelativeLayout) view.findViewById(R.id.rlayhome);
        ivhome = (ImageView) view.findViewById(R.id.ivhome);
        tvhome = (TextView) view.findViewById(R.id.tvhome);
        //service
        rlayservice = (RelativeLayout) view.findViewById(R.id.rlayservice);
        ivservice = (ImageView) view.findViewById(R.id.ivservice);
        tvservice = (TextView) view.findViewById(R.id.tvservice);
        //Message
        rlayMessage = (RelativeLayout)view.findViewById(R.id.rlayMessage);
        ivMessage = (ImageView) view.findViewById(R.id.ivMessage);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
        rlayhome.setOnClickListener(this);
        rlayservice.setOnClickListener(this);
        rlayMessage.setOnClickListener(this);
        receiver = new ReleaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ReleaseReceiver");
        getActivity().registerReceiver(receiver,filter);

        share = getActivity().getSharedPreferences("User",Activity.MODE_PRIVATE);

        if (savedInstanceState != null){
            // These tags must match the ones passed to add(); a mismatch leaves the field null,
            // and the next tap then adds a second copy of that tab.
            home = (MerchantHomeFragment) getFragmentManager().findFragmentByTag("MerchantHomeFragment");
            message = (MerchantMessageFragment) getFragmentManager().findFragmentByTag("MerchantMessageFragment");
            service = (MerchantServiceFragment) getFragmentManager().findFragmentByTag("MerchantServiceFragment");
        }else {
            String endtime = share.getString("merchantsendtime","");
            Log.e("endtime",endtime);
            /***
             * 默认加载Home
             */
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            hideFragment(transaction);
            home = new MerchantHomeFragment();
            // Setexit receives this fragment, which implements Exit and ReturnHome.
            home.Setexit(this);
            transaction.add(R.id.fl_content,home,"MerchantHomeFragment");
            transaction.commit();
            transaction.show(home);

            // Gives the milliseconds until the stored end time. For example, one hour ahead yields
            // 3600000, a time now or past yields zero or less, and text not in yyyy-MM-dd HH:mm
            // form yields 0.
            double time = countDate(endtime);

            // Zero or below counts as expired. Every "User" preference and the static merchant
            // token are cleared, and the login screen opens with Type "0".
            if (time <= 0){
                share.edit().clear().commit();
                BsApplication.merchantstoken = "";
                Intent intent2 = new Intent(getContext(),HomeLoginActivity.class);
                intent2.putExtra("Type","0");
                startActivity(intent2);
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5, plus 0.5 is 5.0,
     * which casts to 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this fragment becomes visible again, it resets to the home tab.
        if (hidden == false){
            Back();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 计算时间距离当前时间的毫秒数
     * @param time 日期字符串（yyyy-MM-dd HH:mm）
     */
    public double countDate(String time){
        //将传递过来的日期字符串拆开，提取出日期
        Date now = new Date(System.currentTimeMillis());
        // The pattern has no seconds or zone, so the string is read at minute precision in the
        // device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            return 0.0;
        }
        if (date == null){
            return  0.0;
        }
        // The long difference is widened to double. A positive value means the time is still
        // ahead.
        return date.getTime() - now.getTime();
    }

    @Override
    public void onClick(View v) {
        // Each case makes the chosen label orange and the other two textbg, then shows the
        // matching child: 0 for home, 1 for service, 2 for message.
        switch ( v.getId()){
            //选中Home
            case R.id.rlayhome:
                tvhome.setTextColor(getResources().getColor(R.color.orange));
                tvMessage.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                initFragment(0);
                break;
            case R.id.rlayservice:
                tvhome.setTextColor(getResources().getColor(R.color.textbg));
                tvMessage.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.orange));
                initFragment(1);
                break;
            case R.id.rlayMessage:
                tvhome.setTextColor(getResources().getColor(R.color.textbg));
                tvMessage.setTextColor(getResources().getColor(R.color.orange));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                initFragment(2);
                break;
        }
    }

    /**
     * 初始化fragment
     */
    private void initFragment(int index) {
        // Hides every child first, so only the selected one stays visible. A child is added on
        // first use and only shown after that, so each field holds at most one instance.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragment(transaction);
        switch (index) {
            case 0:
                if (home == null) {
                    home = new MerchantHomeFragment();
                    home.Setexit(this);
                    transaction.add(R.id.fl_content, home,"MerchantHomeFragment");
                } else {
                    transaction.show(home);
                }
                break;
            case 1:
                if (service == null) {
                    service = new MerchantServiceFragment();
                    service.Setexit(this);
                    transaction.add(R.id.fl_content, service,"MerchantServiceFragment");
                } else {
                    transaction.show(service);
                }
                break;
            case 2:
                if (message == null) {
                    // Unlike home and service, the message child is given no Setexit callback.
                    message = new MerchantMessageFragment();
                    transaction.add(R.id.fl_content, message,"MerchantMessageFragment");
                } else {
                    transaction.show(message);
                }
                break;
            default:
                break;
        }
        // Allows the switch even after the host has saved its state, for example when the
        // broadcast arrives in the background.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null checks are needed because the children are created lazily.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (home != null) {
            transaction.hide(home);
        }
        if (message != null) {
            transaction.hide(message);
        }
        if (service != null) {
            transaction.hide(service);
        }
    }

    @Override
    public void Back() {
        // Restores the home label styling and shows the home child, creating it if it is missing.
        tvhome.setTextColor(getResources().getColor(R.color.orange));
        tvMessage.setTextColor(getResources().getColor(R.color.textbg));
        tvservice.setTextColor(getResources().getColor(R.color.textbg));
        initFragment(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The exception is swallowed
        // so destruction still completes.
        try {
            getActivity().unregisterReceiver(receiver);
        }catch (Exception e){

        }
    }

    @Override
    public void BackHome() {
        // Hides all children and shows none, which leaves fl_content empty.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        hideFragment(transaction);
        transaction.commit();
    }

    /**
     * Reacts to the "ReleaseReceiver" action and ignores the intent's content.
     */
    class ReleaseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through the click path so the label colors and the visible child stay in step.
            onClick(rlayservice);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only a RESULT_OK result is read, and its "result" string extra is logged.
       if (resultCode == getActivity().RESULT_OK){
           String code = data.getStringExtra("result");
           Log.e("resultonActivityResult", code);
       }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
