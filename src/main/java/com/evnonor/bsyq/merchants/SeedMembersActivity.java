/*
 * Displays the activity_seedmembers layout and adds no behaviour, because init has an empty body.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.os.Bundle;

import com.evnonor.bsyq.R;

public class SeedMembersActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seedmembers);
        init();
    }
    private void init(){

    }
}
