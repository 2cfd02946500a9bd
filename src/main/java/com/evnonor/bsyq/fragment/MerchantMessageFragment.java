/*
 * Shows the merchant message screen, where two tiles open the MerchantsMessage screen: the
 * activity tile with Filter "2" and the securities tile with Filter "1". It implements the
 * NetVolleyManager callbacks, but it sends no request and registers no listener, so every callback
 * body is empty.
 */
package com.evnonor.bsyq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.merchants.MerchantsMessage;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantMessageFragment extends Fragment implements NetVolleyManager.INetVolleyNotify, View.OnClickListener {
    private View view;
    private ImageView ivleft;
    private RelativeLayout rlaysecurities, rlayactivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_merchantmessage, container, false);
        init();
        return view;
    }

    private void init() {
        ivleft = (ImageView) view.findViewById(R.id.ivleft);

        rlaysecurities = (RelativeLayout) view.findViewById(R.id.rlaysecurities);
        rlayactivity = (RelativeLayout) view.findViewById(R.id.rlayactivity);
        rlayactivity.setOnClickListener(this);
        rlaysecurities.setOnClickListener(this);
        ivleft.setOnClickListener(this);
    }

    @Override
    public void requestSucceed(String CurrentID, Object requestType, JSONObject jsonObject) {
    }

    @Override
    public void requestFailure(String CurrentID, Object requestType, String response) {

    }

    @Override
    public void requestSucceed(String CurrentID, Object requestType, JSONArray jsonObject) {

    }

    @Override
    public void requestSucceed(String CurrentID, Object requestType, HashMap map, String strVolleyNotify) {

    }

    /**
     * Each tile replaces the first Intent with one aimed at MerchantsMessage and carrying its own
     * Filter; any other view id matches no case and does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rlayactivity:
                intent = new Intent(getContext(), MerchantsMessage.class);
                intent.putExtra("Filter", "2");
                startActivity(intent);
                break;
            case R.id.rlaysecurities:
                intent = new Intent(getContext(), MerchantsMessage.class);
                intent.putExtra("Filter", "1");
                startActivity(intent);
                break;

        }
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
