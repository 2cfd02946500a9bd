/*
 * Shows the merchant home layout with one tappable text that opens HomeLoginActivity, passing a
 * Type extra of "0".
 */
package com.evnonor.bsyq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonor.bsyq.HomeLoginActivity;
import com.evnonor.bsyq.R;

public class MerchantsHomepage extends Fragment {
    private TextView tvperfect;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_merchantshomepage, container, false);
        init();
        return view;
    }

    private void init() {
        tvperfect = view.findViewById(R.id.tvperfect);
        // The handler builds its Intent from getContext(), so it depends on the fragment still
        // being attached when the text is tapped.
        tvperfect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HomeLoginActivity.class);
                intent.putExtra("Type", "0");
                startActivity(intent);
            }
        });
    }




}
