/*
 * Settings screen for a logged-in merchant. Each row either opens another screen, clears the
 * stored merchant session ("switch user"), or opens a service dialog that can call, copy or add a
 * support number as a contact. The screen reads the "User" preferences once in init and, when
 * childaccount is "true", hides the rows a sub-account may not use. Calling goes through
 * CommonRequestPermissionUtils: a missing permission is requested, and onRequestPermissionsResult
 * places the call once it is granted. Network failures show the server's error.message, and a
 * child screen returning result code 2 closes this screen too.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.AboutUsActivity;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.tool.CommonRequestPermissionUtils;
import com.evnonor.bsyq.view.ActionSheetDialog;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsSetActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify{
    private ImageView ivleft;
    private RelativeLayout rlaybasis;
    private RelativeLayout rlaymembers;
    private RelativeLayout rlaycancel;
    private RelativeLayout rlayswitch;
    private RelativeLayout rlayphone;
    private RelativeLayout rlaychild;
    private RelativeLayout rlayupdate;
    private RelativeLayout rlayabout;
    private RelativeLayout rlayservice;
    private View viewphone;
    private View viewchild;
    private View viewupdate;
    private View viewcancel;
    /**
     * Random per-instance tag under which this activity registers with NetVolleyManager.
     * requestSucceed compares the incoming tag against it before acting.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private TextView tvphone;
    private SharedPreferences share;
    /**
     * Random flag passed with the sub-user request so the response handler can tell which request
     * a callback belongs to.
     */
    private String _AllSubUser = UUID.randomUUID().toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantsset);
        init();
    }
    private void init(){
        // Paired with finishActivity in onDestroy, so this instance stays registered with
        // AppManager exactly for its lifetime.
        AppManager.getAppManager().addActivity(this);
        ivleft=findViewById(R.id.ivleft);
        rlaybasis=findViewById(R.id.rlaybasis);
        rlayphone=findViewById(R.id.rlayphone);
        rlaychild=findViewById(R.id.rlaychild);
        rlaymembers=findViewById(R.id.rlaymembers);
        rlayupdate=findViewById(R.id.rlayupdate);
        rlaycancel=findViewById(R.id.rlaycancel);
        rlayservice=findViewById(R.id.rlayservice);
        tvphone=findViewById(R.id.tvphone);

        viewphone=findViewById(R.id.viewphone);
        viewchild=findViewById(R.id.viewchild);
        viewupdate=findViewById(R.id.viewupdate);
        viewcancel=findViewById(R.id.viewcancel);
        viewmembers=findViewById(R.id.viewmembers);

        rlayabout=findViewById(R.id.rlayabout);
        rlaybasis.setOnClickListener(this);
        rlayphone.setOnClickListener(this);
        rlaychild.setOnClickListener(this);
        rlaymembers.setOnClickListener(this);
        rlayupdate.setOnClickListener(this);
        rlaycancel.setOnClickListener(this);
        rlayservice.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        rlayabout.setOnClickListener(this);
        // The "User" file is shared with MercharsPassActivity and the switch-user branch below,
        // which read and blank the same keys.
        share=getSharedPreferences("User", MODE_PRIVATE);
        String ph =share.getString("accountNumber","");
        // accountNumber defaults to "" when absent, which gives a label with empty parentheses
        // rather than a crash.
        tvphone.setText("更换绑定手机号（"+ph+"）");
        rlayswitch=findViewById(R.id.rlayswitch);
        rlayswitch.setOnClickListener(this);
        // The flag is stored as the string "true". Any other value, including a missing or blank
        // one, leaves all rows visible. The four rows for phone, sub-accounts, password and
        // account cancellation are hidden together with their divider views so no orphan
        // separators remain.
        if (share.getString("childaccount","").equals("true")){
            rlayphone.setVisibility(View.GONE);
            rlaychild.setVisibility(View.GONE);
            rlayupdate.setVisibility(View.GONE);
            rlaycancel.setVisibility(View.GONE);


            viewphone.setVisibility(View.GONE);
            viewchild.setVisibility(View.GONE);
            viewupdate.setVisibility(View.GONE);
            viewcancel.setVisibility(View.GONE);
        }

        share.getBoolean("isChinaMobile",false);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
    private View viewmembers;
    private void GetAllSubUser(){
        Map<String, String> parameters = new HashMap<>();
        // Removing and re-adding keeps a single registration under _CurrentID, so responses tagged
        // with it reach this activity's callbacks.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().getobjactmToken(this, _CurrentID, _AllSubUser,"https://www.shop.example/api/services/app/ShopManagerMember/GetAllSubUser?maxResultCount=10&skipCount=0&filter=");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivleft:
                finish();
                break;
            case R.id.rlaybasis://商家基本信息
                startActivity(new Intent(getApplication(),MerchantsBasisActivity.class));
                break;
            case R.id.rlaychild://子账户管理
                startActivity(new Intent(this,ManagementAccount.class));
                break;
            case R.id.rlaymembers://会员信息
                Intent intent33 = new Intent();
                // Member info is not a native screen: it opens MainActivity with a Url and a Tag
                // extra for it to load.
                intent33.putExtra("Url", "https://www.shop.example/index.html#/salesmanManage/memberCenter");
                intent33.putExtra("Tag", "2");
                intent33.setClass(getBaseContext(), MainActivity.class);
                startActivity(intent33);


                break;
            case R.id.rlayupdate://修改密码
                // Request codes 99 and 98 are never inspected. onActivityResult reacts only to
                // resultCode 2, whichever screen returned it.
                startActivityForResult(new Intent(getApplication(),MercharsPassActivity.class),99);
                break;
            case R.id.rlaycancel://注销账户
                startActivityForResult(new Intent(getApplication(),CancelActivity.class),98);
                break;
            case R.id.rlayswitch://切换用户
                // Logging out: clears the in-memory login flag and token, blanks every stored
                // merchant session field, then notifies the home receiver and closes.
                BsApplication.isloginmerchants=false;
                SharedPreferences.Editor editor = share.edit();
                editor.putString("merchantsphone", "");
                editor.putString("merchantsaccessToken", "");
                editor.putString("merchantsencryptedAccessToken", "");
                editor.putString("merchantsuserId", "");
                editor.putString("merchantsendtime", "");
                editor.putString("merchantsType", "");
                // childaccount is blanked too, so a stale "true" cannot hide rows for the next
                // merchant who logs in here.
                editor.putString("childaccount","");
                editor.putString("nickname", "");
                // commit writes synchronously, so the cleared values are stored before the
                // broadcast below is sent.
                editor.commit();
                BsApplication.merchantstoken="";
                Intent intent2 = new Intent();
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setAction("HomeReceiver");
                // The extra key is spelled "tpye" and carries 0. Receivers must read that exact
                // key; MercharsPassActivity sends the same broadcast after a password change.
                intent2.putExtra("tpye", 0);
                sendBroadcast(intent2);
                finish();
                break;
            case R.id.rlayphone:
                startActivity(new Intent(getApplication(),UpdataPhoneActivity.class));
                break;
            case R.id.rlayabout:
                startActivity(new Intent(getApplication(),AboutUsActivity.class));
                break;
            case R.id.rlayservice:
                // Both cancel paths are disabled, so the sheet closes only through one of its
                // three items or its own controls.
                new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem("呼叫", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Granted places the call at once. Not-yet-requested and
                                        // denied both ask again. Permanently denied shows a tip
                                        // for CALL_PHONE instead. Any answer to a request comes
                                        // back in onRequestPermissionsResult.
                                        int carmerapermission = CommonRequestPermissionUtils.getCallPhoneAuthInfo(MerchantsSetActivity.this);
                                        if (carmerapermission == CommonRequestPermissionUtils.AUTH_GRANTED) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_CALL);
                                            Uri data = Uri.parse("tel:"+"400 1234 567");
                                            intent.setData(data);
                                            startActivity(intent);

                                        } else {
                                            if (carmerapermission == CommonRequestPermissionUtils.AUTH_NOT_REQUESTED) {
                                                CommonRequestPermissionUtils.requestCallPhone(MerchantsSetActivity.this);
                                            } else if (carmerapermission == CommonRequestPermissionUtils.AUTH_DENIED) {
                                                CommonRequestPermissionUtils.requestCallPhone(MerchantsSetActivity.this);
                                            } else if (carmerapermission == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST) {
                                                CommonRequestPermissionUtils.showPermissionTip(MerchantsSetActivity.this, android.Manifest.permission.CALL_PHONE);
                                            }
                                        }
                                    }
                                })
                        .addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The text ClipboardManager stores the number as plain
                                        // text that can be pasted elsewhere.
                                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        //将电话号码写到剪切板
                                        cm.setText("400 1234 567");
                                    }
                                })
                        .addSheetItem("添加到手机通讯录", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        //系统ContentProvider地址：content://com.android.contacts/contacts
                                        Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
                                                Uri.parse("content://com.android.contacts"), "contacts"));
                                        // Opens the system contact editor with the number
                                        // prefilled through the "secondary_phone" extra; nothing
                                        // is saved until the user confirms there.
                                        intent.setType("vnd.android.cursor.dir/person");

                                        intent.putExtra("secondary_phone", "400 1234 567");

                                        startActivity(intent);
                                    }
                                }).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This branch reads grantResults[0] when present and assumes that a single permission was requested.
        if (requestCode == 0x00000001 && grantResults.length > 0) {
            //如果用户同意了权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" +"400 1234 567");
                intent.setData(data);
                startActivity(intent);
            }  else {
                Toast.makeText(getApplicationContext(), "你拒绝了拨打电话的权限", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 0x000003ee){
            int carmerapermission = CommonRequestPermissionUtils.getCallPhoneAuthInfo(this);
            if (carmerapermission == CommonRequestPermissionUtils.AUTH_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" +"400 1234 567");
                intent.setData(data);
                startActivity(intent);
            } else {
                if(carmerapermission == CommonRequestPermissionUtils.AUTH_DENIED_NO_MORE_REQUEST){
                    CommonRequestPermissionUtils.showPermissionTip(this, android.Manifest.permission.CALL_PHONE);
                }
            }
        }
    }

    @Override
    public void requestSucceed(String tag, Object flag, JSONObject json) {
        // optString returns "" for a missing key, so this log line cannot throw on an unexpected
        // response shape.
        Log.e("JSONObject", "success=" + json.optString("success"));
        if (tag.equals(_CurrentID)) {
            flag.equals(_AllSubUser);
        }
    }

    @Override
    public void requestSucceed(String tag, Object flag, JSONArray json) {

    }

    @Override
    public void requestSucceed(String tag, Object flag, HashMap headers, String body) {

    }

    @Override
    public void requestFailure(String tag, Object flag, String body) {
        // The body is expected to be JSON carrying error.message. A non-JSON body or a missing
        // "error" object throws JSONException, which is only printed, so no toast appears.
        Log.e("_Getsms", body);
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
            Toast.makeText(this, jsonObject1.getString("message")+"", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child screen finishing with resultCode 2 also closes settings, returning the user
        // one step further back.
        if (resultCode == 2) {
            finish();
        }
    }
}
