/*
 * Hosts three merchant screens as tabs of a TabHost and drives them from a custom bottom bar of
 * three clickable items. Init wires the views, sizes the bar, registers a broadcast receiver and
 * adds the home, service and message tabs, opening on home. onClick and BackHome recolour the
 * labels to mark the chosen tab and switch to it, hiding the bar only on the service tab. Back
 * navigation and activity results are passed on to the parent Main activity and to the current
 * embedded tab activity.
 */
package com.evnonor.bsyq.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReleaseActivity extends TabActivity implements View.OnClickListener {

    public TabHost tabhost;


    private RelativeLayout rlayitem,rlayhome,rlayservice,rlayMessage;
    private ImageView ivhome,ivservice,ivMessage;
    private TextView tvhome,tvservice,tvMessage;
    private SharedPreferences share;
    private LinearLayout bottom;

    private Intent Home,Message,Service;
    private ReleaseReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_release);

        Init();
    }


    private void Init() {

        rlayitem = (RelativeLayout) this.findViewById(R.id.rlayitem);
        rlayhome = (RelativeLayout) this.findViewById(R.id.rlayhome);
        ivhome = (ImageView)this.findViewById(R.id.ivhome);
        tvhome = (TextView)this.findViewById(R.id.tvhome);
        rlayservice = (RelativeLayout) this.findViewById(R.id.rlayservice);
        ivservice = (ImageView) this.findViewById(R.id.ivservice);
        tvservice = (TextView)this.findViewById(R.id.tvservice);
        rlayMessage = (RelativeLayout)this.findViewById(R.id.rlayMessage);
        ivMessage = (ImageView) this.findViewById(R.id.ivMessage);
        tvMessage =(TextView)this.findViewById(R.id.tvMessage);
        bottom = (LinearLayout)this.findViewById(R.id.bottom);
        // The bar's height is set from the y115 dimension; getDimension returns pixels as a float,
        // truncated here to an int.
        RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
        top.height = (int)getResources().getDimension(R.dimen.y115);
        bottom.setLayoutParams(top);
        rlayhome.setOnClickListener(this);
        rlayservice.setOnClickListener(this);
        rlayMessage.setOnClickListener(this);
        receiver = new ReleaseReceiver();
        IntentFilter  filter = new IntentFilter();
        filter.addAction("ReleaseReceiver");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerReceiver(receiver,filter);
        share = this.getSharedPreferences("User", MODE_PRIVATE);
        tabhost = this.getTabHost();
        tabhost.setup();

        // Tab order home, service, message fixes the indices 0, 1 and 2 that onClick and BackHome
        // pass to setCurrentTab.
        Home = new Intent(this,MerchantHomeActivity.class);
        Service = new Intent(this,MerchantServiceActivity.class);
        Message = new Intent(this,MerchantMessageActivity.class);

       tabhost.addTab(tabhost.newTabSpec("MerchantHome").setIndicator("商家首页",getResources().getDrawable(R.drawable.icon)).setContent(Home));
        tabhost.addTab(tabhost.newTabSpec("MerchantService").setIndicator("商家客服",getResources().getDrawable(R.drawable.icon)).setContent(Service));
        tabhost.addTab(tabhost.newTabSpec("MerchantMessage").setIndicator("商家消息",getResources().getDrawable(R.drawable.icon)).setContent(Message));
        tabhost.setCurrentTab(0);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 11dp at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Requires the parent activity to be a Main, otherwise the cast throws ClassCastException.
     */
    public void Back() {
         ((Main) getParent()).Back();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Main) getParent()).Back();
        }
        // Returns false for every key, including back after it has been passed to Main.
        return false;
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the time from now until last in milliseconds, positive when last lies ahead, e.g. a
     * time 90 minutes away gives 5,400,000; unparseable input returns 0.
     */
    public double countDate(String last) {
        long between = 0;
        Date date2 = new Date(System.currentTimeMillis());
        // The format has no seconds, so last must look like yyyy-MM-dd HH:mm and is read in the
        // device's default time zone.
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date1;

        try {
            date1 = myFormatter.parse(last);

        } catch (ParseException e) {
            return 0;
        }

        if (date1 == null) {
            return 0;
        } else {

            between = date1.getTime() - date2.getTime();
        }
        return between;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlayhome:
                tvhome.setTextColor(getResources().getColor(R.color.orange));
                tvMessage.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));

                tabhost.setCurrentTab(0);
                bottom.setVisibility(View.VISIBLE);

                break;
            case R.id.rlayservice:
                tvhome.setTextColor(getResources().getColor(R.color.textbg));
                tvMessage.setTextColor(getResources().getColor(R.color.textbg));
                tvservice.setTextColor(getResources().getColor(R.color.orange));

                tabhost.setCurrentTab(1);
                // The service tab is the only one that hides the bottom bar; the other cases show
                // it again.
                bottom.setVisibility(View.GONE);

                break;
            case R.id.rlayMessage:
                tvhome.setTextColor(getResources().getColor(R.color.textbg));
                tvMessage.setTextColor(getResources().getColor(R.color.orange));
                tvservice.setTextColor(getResources().getColor(R.color.textbg));
                tabhost.setCurrentTab(2);
                bottom.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Matches the rlayhome case of onClick, so code outside the bar can return to the home tab.
     */
    public void BackHome(){
        tvhome.setTextColor(getResources().getColor(R.color.orange));
        tvMessage.setTextColor(getResources().getColor(R.color.textbg));
        tvservice.setTextColor(getResources().getColor(R.color.textbg));
        tabhost.setCurrentTab(0);
        bottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach this tab host, so they are passed to the embedded activity on screen if it
        // is the home or service tab; the message tab gets none.
        Activity ac = getLocalActivityManager().getCurrentActivity();
        if(ac instanceof MerchantHomeActivity){
            MerchantHomeActivity activity = (MerchantHomeActivity)ac;
            activity.onActivityResult(requestCode, resultCode, data);
        }

        if(ac instanceof MerchantServiceActivity){
            MerchantServiceActivity activity3 = (MerchantServiceActivity)ac;
            activity3.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering, such as a receiver already removed, is swallowed
            // so onDestroy still finishes.
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }

    }

    /**
     * Receives broadcasts with the action "ReleaseReceiver"; onReceive does nothing with them.
     */
    class ReleaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent mIntent) {


        }
    }
}
