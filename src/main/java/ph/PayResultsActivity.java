/*
 * Shows the outcome of an order payment and lets the user pay again or move on. The intent extras
 * orderId, state and payType pick the layout: state 1 shows the failure screen, and any other
 * value shows the success screen and starts polling the server for the confirmed amount. Every
 * request goes through NetVolleyManager under the notify key _CurrentID, and requestSucceed tells
 * replies apart by the tag passed as obj. Paying again asks the server for pay data, then hands it
 * to the bank's PayActivity or to the WeChat SDK; those paths start this screen again with a new
 * state.
 */
package ph;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.icbc.ndf.jft.PayActivity;
import com.icbc.ndf.jft.contants.PayResultVO;
import com.icbc.ndf.jft.utils.OrderResultCallBack;
import com.evnonor.bsyq.Main;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.baseActivity.BaseActivity;
import com.evnonor.bsyq.view.DialogUtilsPay;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own requests; of the three requestSucceed overloads only the JSONObject one
 * acts, and requestFailure only closes the dialog.
 */
public class PayResultsActivity extends BaseActivity implements NetVolleyManager.INetVolleyNotify {

    @BindView(R.id.ivpayresuilt)
    ImageView ivpayresuilt;
    @BindView(R.id.tvpaystate)
    TextView tvpaystate;
    @BindView(R.id.tvpaytext)
    TextView tvpaytext;
    @BindView(R.id.tvexamine)
    TextView tvexamine;
    @BindView(R.id.tvreturn)
    TextView tvreturn;
    @BindView(R.id.rlayestimate)
    RelativeLayout rlayestimate;
    @BindView(R.id.llaycontent)
    LinearLayout llaycontent;
    /**
     * _CurrentID is the notify key for every request this screen sends; the other three random
     * strings tag which request a reply answers. _Getorder and _GetOrder differ only by case but
     * hold different values.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _Getorder=UUID.randomUUID().toString();
    String _GetPayInfo = UUID.randomUUID().toString();
    private String _GetOrder = UUID.randomUUID().toString();
    /**
     * Loading dialog shown by each request method and closed when a reply settles the request or a
     * request fails.
     */
    private DialogUtilsPay mWaitDialog;
    int orderId;
    /**
     * 1 selects the failure layout and makes the buttons offer repay; onViewClicked treats 0 as
     * success.
     */
    int state = 0;
    /**
     * Sent back to the server by gotoPay so the new pay data uses the same channel.
     */
    private int payType = 0;
    /**
     * Created with the activity on the main thread, so the delayed retries run on the UI thread
     * and may touch views.
     */
    private final Handler mPollHandler = new Handler();
    /** Unconfirmed pay-result replies; at MAX_RESULT_POLLS the payment counts as failed and this starts again at 0. */
    private int resultPolls = 0;
    private static final int MAX_RESULT_POLLS = 30;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.e("重载的了的参数","1111");
        orderId = getIntent().getIntExtra("orderId", -1);
        Log.e("orderId", "" + orderId);
        state = getIntent().getIntExtra("state", 0);
        // Failure path keeps payData and payType for a later repay.
        if (state == 1) {
            payData = getIntent().getStringExtra("payData");
            payType = getIntent().getIntExtra("payType", 0);

            ivpayresuilt.setImageResource(R.mipmap.ivpayfailure);
            tvpaystate.setText("支付失败");
            tvpaystate.setTextColor(Color.parseColor("#F56C6C"));
            tvpaytext.setText("支付遇到问题，请尝试重新支付");
            tvpaytext.setTextColor(Color.parseColor("#ADADAD"));
            rlayestimate.setVisibility(View.GONE);
            tvexamine.setText("重新支付");
            tvexamine.setBackgroundResource(R.drawable.btn_bg8);
            tvreturn.setText("返回订单");
            tvreturn.setTextColor(Color.parseColor("#F56C6C"));
            tvreturn.setBackgroundResource(R.drawable.btn_bg10);
        } else {
            // The amount row stays hidden until the pay-result poll confirms the payment.
            llaycontent.setVisibility(View.GONE);
            GetOrder();
            //付款成功
            ivpayresuilt.setImageResource(R.mipmap.ivpaysucceed);
            tvpaystate.setText("支付成功");
            tvpaystate.setTextColor(Color.parseColor("#00A2FF"));
            tvpaytext.setTextColor(Color.parseColor("#121212"));
            rlayestimate.setVisibility(View.GONE);
            tvexamine.setText("查看订单");
            tvexamine.setBackgroundResource(R.drawable.btn_bg6);
            tvreturn.setText("返回首页");
            tvreturn.setTextColor(Color.parseColor("#0099FF"));
            tvreturn.setBackgroundResource(R.drawable.btn_bg7);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_payresults;
    }

    @Override
    protected void initData() {
        mWaitDialog = new DialogUtilsPay(this);
        // The dialog starts hidden; each request method shows it again.
        mWaitDialog.closeDialog();
        orderId = getIntent().getIntExtra("orderId", -1);
        Log.e("orderId", "" + orderId);
        state = getIntent().getIntExtra("state", 0);
        payType = getIntent().getIntExtra("payType", 0);
        if (state == 1) {
            payData = getIntent().getStringExtra("payData");
            ivpayresuilt.setImageResource(R.mipmap.ivpayfailure);
            tvpaystate.setText("支付失败");
            tvpaystate.setTextColor(Color.parseColor("#F56C6C"));
            tvpaytext.setText("支付遇到问题，请尝试重新支付");
            tvpaytext.setTextColor(Color.parseColor("#ADADAD"));
            rlayestimate.setVisibility(View.GONE);
            tvexamine.setText("重新支付");
            tvexamine.setBackgroundResource(R.drawable.btn_bg8);
            tvreturn.setText("返回订单");
            tvreturn.setTextColor(Color.parseColor("#F56C6C"));
            tvreturn.setBackgroundResource(R.drawable.btn_bg10);
        } else {
            // Same success path as in onNewIntent: hide the amount row, then start polling.
            llaycontent.setVisibility(View.GONE);
            GetOrder();
            ivpayresuilt.setImageResource(R.mipmap.ivpaysucceed);
            tvpaystate.setText("支付成功");
            tvpaystate.setTextColor(Color.parseColor("#00A2FF"));
            tvpaytext.setTextColor(Color.parseColor("#121212"));
            rlayestimate.setVisibility(View.GONE);
            tvexamine.setText("查看订单");
            tvexamine.setBackgroundResource(R.drawable.btn_bg6);
            tvreturn.setText("返回首页");
            tvreturn.setTextColor(Color.parseColor("#0099FF"));
            tvreturn.setBackgroundResource(R.drawable.btn_bg7);
        }
    }

    @Override
    protected void start() {

    }



    /**
     * 获取对应的订单支付结果
     */
    private void GetOrder() {
        mWaitDialog.Show();
        HashMap<Object, Object> HashMap = new HashMap<>();
        // The listener is removed and set again under _CurrentID before each request, so one key
        // serves the poll, the order detail and the repay requests.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The reply comes back tagged _GetOrder and is handled by the pay-result branch of
        // requestSucceed, which decides whether to call this again.
        NetVolleyManager.GetInstance().getobjactHomeToken(this, _CurrentID, _GetOrder, "https://api.shop.example/mall/app/order/pay/result/" + orderId);
    }

    /**
     * 获取订单详情
     */
    private void Getorder() {
        mWaitDialog.Show();
        HashMap<Object, Object> HashMap = new HashMap<>();
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        // The reply is tagged _Getorder and handled by the first branch of requestSucceed.
        NetVolleyManager.GetInstance().getobjactHomeToken(this, _CurrentID, _Getorder, "https://api.shop.example/mall/app/order/" + orderId);
    }

    @OnClick({R.id.tvexamine, R.id.tvreturn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvexamine:
                //查看订单
                if (state == 0) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Url", "https://api.shop.example/mall-h5/#/themepage/order");
                    intent.putExtra("Tag", "1");
                    startActivity(intent);
                } else {
                    //重新支付
                    if (payType == 11) {
                        gotoPay(orderId);
                    } else {
                        gotoPay(orderId);
                    }
                }
                break;
            case R.id.tvreturn:
                if (state == 0) {
                    //返回首页
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Broadcasts action HomeReceiver with extra tpye set to 0, then starts Main.
                    intent.setAction("HomeReceiver");
                    intent.putExtra("tpye", 0);
                    sendBroadcast(intent);
                    startActivity(new Intent(getBaseContext(), Main.class));

                } else {
                    //返回我的订单
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("Url", "https://api.shop.example/mall-h5/#/themepage/order");
                    intent.putExtra("Tag", "1");
                    startActivity(intent);
                }
                break;

        }
    }


    private String payData;

    /**
     * Posts orderId and payType to the payment endpoint; the reply, tagged _GetPayInfo, decides
     * which payment channel opens. The parameter shadows the field, though callers pass the field.
     */
    private void gotoPay(int orderId) {
        mWaitDialog.Show();
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("orderId", orderId);
        maps.put("payType", payType);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().postWithObjectMap(this, _CurrentID,_GetPayInfo, "https://api.shop.example/mall/app/order/payment", maps);
    }

    @Override
    public void requestSucceed(String methodName, Object obj, JSONObject jb) {
        Log.e("requestSucceed", jb.toString());
        if (methodName.equals(_CurrentID) && obj.equals(_Getorder)) {
            try {
                int code = jb.getInt("code");
                // Any code other than 200 sends the order-detail request again after one second.
                if (code != 200) {
                    mPollHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Getorder();
                        }
                    }, 1000);
                } else {
                    // A totalAmount of "59.90" is shown as ￥59.90元.
                    llaycontent.setVisibility(View.VISIBLE);
                    JSONObject data = jb.getJSONObject("data");
                    String money = data.getString("totalAmount");
                    tvpaytext.setText("￥" + money + "元");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This polls the payment result once per second until data.success is true, at most
        // MAX_RESULT_POLLS times. The loading dialog stays open until then.
        if (methodName.equals(_CurrentID) && obj.equals(_GetOrder)) {
            try {
                // The branch decides on data.success only; code is read but not tested.
                int code=jb.getInt("code");
            JSONObject data = jb.getJSONObject("data");
            // A reply without data or success throws JSONException and lands in the catch below.
            Boolean success = data.getBoolean("success");
            if (success) {
                mWaitDialog.closeDialog();
                llaycontent.setVisibility(View.VISIBLE);
                String money = data.getString("amount");
                tvpaytext.setText("￥" + money + "元");
            } else if (++resultPolls < MAX_RESULT_POLLS) {
                // 支付结果未确认时一秒后重新查询
                mPollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetOrder();
                    }
                }, 1000);
            } else {
                // Still unconfirmed: the screen relaunches with the failure state, as the bank's
                // onError does, so the user can pay again or go to the order.
                resultPolls = 0;
                mWaitDialog.closeDialog();
                // The relaunch carries no payData; a repay fetches fresh pay data through gotoPay.
                Intent intent = new Intent(mContext, PayResultsActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("state", 1);
                intent.putExtra("payType", payType);
                startActivity(intent);
            }
        } catch (JSONException e) {
                // A malformed reply closes the dialog and ends the poll, since no retry is
                // scheduled.
                e.printStackTrace();
                mWaitDialog.closeDialog();
            }
        }
        if (methodName.equals(_CurrentID) && obj.equals(_GetPayInfo)) {
            // Closed first so the dialog goes away however the reply turns out.
            mWaitDialog.closeDialog();
            try {
                int code = jb.getInt("code");
                if (code == 200) {
                    JSONObject data = jb.getJSONObject("data");
                    int certificationType = data.getInt("certificationType");
                    // These locals shadow the fields; the bank callbacks below capture the reply's
                    // values, not the screen's.
                    int orderId = data.getInt("orderId");
                    String payData = data.getString("payData");
                    // certificationType 1 opens the bank's PayActivity with payData; any other
                    // value is treated as WeChat pay data.
                    if (certificationType == 1) {
                        // Both callbacks start this screen again, onSuccess with state 0 and
                        // certificationType as payType, onError with state 1 and the current
                        // payType field.
                        PayActivity.openPayActivity(PayResultsActivity.this, data.getString("payData"), new OrderResultCallBack() {
                            @Override
                            public void onSuccess(PayResultVO payResultVO) {
                                Toast.makeText(getApplication(), "支付成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, PayResultsActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("state", 0);
                                intent.putExtra("payType", certificationType);
                                intent.putExtra("payData", payData);
                                startActivity(intent);


                            }

                            @Override
                            public void onError(PayResultVO payResultVO) {
                                Toast.makeText(getApplication(), " " + payResultVO.tranCode + " " + payResultVO.tranMsg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mContext, PayResultsActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("state", 1);
                                intent.putExtra("payType", payType);

                                startActivity(intent);
                            }
                        });
                    } else {
                        // payData is a JSON string whose OrderInfo field is itself a JSON string,
                        // so it is parsed twice; a missing key throws JSONException and WeChat is
                        // never opened.
                        JSONObject jsonObject = new JSONObject(payData);
                        String TradeType = jsonObject.getString("TradeType");
                        String PrepayId = jsonObject.getString("PrepayId");
                        String OrderInfo = jsonObject.getString("OrderInfo");
                        jsonObject = new JSONObject(OrderInfo);
                        String appid = jsonObject.getString("appid");
                        String noncestr = jsonObject.getString("noncestr");
                        String pack = jsonObject.getString("package");
                        String partnerid = jsonObject.getString("partnerid");
                        String prepayid = jsonObject.getString("prepayid");
                        String sign = jsonObject.getString("sign");
                        String timestamp = jsonObject.getString("timestamp");
                        // The SDK is created and registered with the appid from the reply, then
                        // sendReq hands the signed PayReq to WeChat; its result is not handled
                        // here.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid, true);
                        msgApi.registerApp(appid);
                        PayReq request = new PayReq();
                        request.appId = appid;
                        request.nonceStr = noncestr;
                        request.packageValue = pack;
                        request.sign = sign;
                        request.partnerId = partnerid;
                        request.prepayId = prepayid;
                        request.timeStamp = timestamp;
                        msgApi.registerApp(appid);
                        msgApi.sendReq(request);
                    }
                } else {
                    // On a non-200 reply the server's Content message is shown.
                    Toast.makeText(PayResultsActivity.this, jb.getString("Content"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending retries so no delayed Runnable calls GetOrder or Getorder after the
        // activity is gone, then stops listening under _CurrentID.
        mPollHandler.removeCallbacksAndMessages(null);
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        super.onDestroy();
    }

    /**
     * Replies in array or map form are not used by this screen.
     */
    @Override
    public void requestSucceed(String methodName, Object obj, JSONArray ja) {

    }

    @Override
    public void requestSucceed(String methodName, Object obj, HashMap json, String response) {

    }

    @Override
    public void requestFailure(String methodName, Object obj, String ErrorMsg) {
        mWaitDialog.closeDialog();
        Log.e("requestFailure", ErrorMsg.toString());
    }
}
