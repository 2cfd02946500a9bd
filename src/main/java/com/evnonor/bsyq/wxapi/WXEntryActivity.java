package com.evnonor.bsyq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evnonor.bsyq.BsApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback screen (it must live at <package>.wxapi.WXEntryActivity). It has no view:
 * it hands an authorisation code on to the screen that asked for it, chosen by
 * BsApplication.tag, as an in-app broadcast with String extra "code", then closes:
 * 0 "LoginReceiver" (log in), 2 "LoginBindWeixin" (bind after login), 4 "RegisterNext" (bind
 * after registering), 1 and 3 "BindWeixinReceiver" with "type" "1" (bind) or "2" (switch).
 * It stays out of AppManager's stack: it closes at once, so it must not count in a later TopPop.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent calls onReq/onResp for a WeChat intent; anything else is just closed.
        if (BsApplication.wx_api == null || !BsApplication.wx_api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            Intent intent = null;
            switch (BsApplication.tag) {
                case 0:
                    intent = new Intent("LoginReceiver");
                    break;
                case 1:
                    intent = new Intent("BindWeixinReceiver");
                    intent.putExtra("type", "1");
                    break;
                case 2:
                    intent = new Intent("LoginBindWeixin");
                    break;
                case 3:
                    intent = new Intent("BindWeixinReceiver");
                    intent.putExtra("type", "2");
                    break;
                case 4:
                    intent = new Intent("RegisterNext");
                    break;
            }
            if (intent != null) {
                intent.putExtra("code", code);
                // The receivers are registered NOT_EXPORTED, so the broadcast stays in the app.
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } else {
            Log.e("WXEntryActivity", "type " + resp.getType() + " errCode " + resp.errCode);
        }
        finish();
    }
}
