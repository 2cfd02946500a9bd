package com.evnonor.bsyq.adapter;

import android.content.Context;

import com.evnonor.bsyq.model.MMesageModel;

import java.util.ArrayList;

/**
 * Merchant messages (system notices), shown as the user's messages are: time, title, optional
 * picture and text; a message whose parameter holds a link opens it in MainActivity, as a tapped
 * push of the same message does.
 */
public class MerchantMessageAdapter extends MyMessAgeAdapter {

    public MerchantMessageAdapter(Context mContext, ArrayList<MMesageModel> data) {
        super(mContext, data);
    }
}
