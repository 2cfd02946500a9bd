/*
 * A bare Activity whose onCreate only calls the superclass and sets no content view.
 */
package com.evnonor.bsyq.jpush;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
