/*
 * Receives the WeChat SDK's payment result and reports it to PayUtils.callBack. onCreate and
 * onNewIntent both pass the incoming intent to the WXPayAPI instance's handler, which calls back
 * onResp. If no WXPayAPI instance exists at creation, the screen just closes. onResp fills a
 * PayResultVO with the payment method from PhoneApplication and a tranCode chosen by errCode.
 */
package com.icbc.ndf.jft.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.R;
import com.icbc.ndf.jft.contants.Constants;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.jftapplication.PhoneApplication;
import com.icbc.ndf.jft.utils.PayUtils;
import com.icbc.paysdk.WXPayAPI;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * This activity handle 微信支付的回调返回数据
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    TextView result_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_handler_layout);
        result_text = (TextView) findViewById(R.id.pay_result);
        if (WXPayAPI.getInstance() != null) {
            WXPayAPI.getInstance().getWXApi().handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        if (WXPayAPI.getInstance() != null) {
            WXPayAPI.getInstance().getWXApi().handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("TAG", "APP页面微信支付===onResp");
        // Only pay responses are handled; other types leave the screen open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResultVO vo = new PayResultVO();
            vo.payMethod = PhoneApplication.getInstance().payMethod;
            switch (baseResp.errCode) {
                // Success reports onSuccess, then closes this screen and PayActivity.
                case 0:
                    vo.tranCode = Constants.JFT_PAY_SUCESS;
                    PayUtils.callBack.onSuccess(vo);
                    finish();
                    PayActivity.finishPayActivity();
                    break;
                // Failure reports onError with the fail code and closes both screens.
                case -1:
                    vo.tranCode = Constants.JFT_PAY_FAIL;
                    PayUtils.callBack.onError(vo);
                    finish();
                    PayActivity.finishPayActivity();
                    break;
                // A user cancel goes to onError with the cancel code and, unlike -1, leaves
                // PayActivity open.
                case -2:
                    vo.tranCode = Constants.JFT_PAY_CANCEL;
                    PayUtils.callBack.onError(vo);
                    finish();
                    break;
                // Any other code does nothing, so this screen stays up.
                default:
                    break;
            }
        }

    }

}
