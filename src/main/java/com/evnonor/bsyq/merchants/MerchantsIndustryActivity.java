/*
 * Lets the user pick one business category from a server list and hands the pick back to the
 * calling screen. init reads the stored categoryName and categoryId from the "User" preferences,
 * then TradeCategory posts a request whose answer comes back through requestSucceed or
 * requestFailure. A successful answer becomes a list of TradeModel objects, a new adapter is bound
 * to the grid, and the stored categoryId is passed to adapter.Select. The adapter gets this
 * activity as its SelectNotice, and Notice adds to or removes from select. The confirm button
 * returns the first entry of select with result code 3.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MerchantsIndustryAdapter;
import com.evnonor.bsyq.listener.SelectNotice;
import com.evnonor.bsyq.model.TradeModel;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.AlertDialog;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.view.MyGridView;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营行业界面
 */

public class MerchantsIndustryActivity extends Activity implements View.OnClickListener , NetVolleyManager.INetVolleyNotify , SelectNotice{

    private ImageView ivleft;
    private TextView ivprompt,tvcancel,tvdetermine,tvprompt;
    private boolean isprompt = false;
    private SharedPreferences share;
    private MyGridView gv;
    /**
     * Key under which this activity registers itself with NetVolleyManager; responses carrying
     * another key are ignored.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    /**
     * Tag passed with the category request and checked in requestSucceed, so a reply can be
     * matched to this request.
     */
    private String _TradeCategory = UUID.randomUUID().toString();//经营行业
    private ArrayList<TradeModel> data = new ArrayList<>();
    /**
     * Filled and emptied only through Notice; cancel and confirm read only index 0.
     */
    private ArrayList<TradeModel> select = new ArrayList<>();
    private MerchantsIndustryAdapter adapter;
    private DialogUtils mWaitDialog;
    private String categoryName;
    /**
     * Passed to adapter.Select once the list arrives; it is the empty string when nothing is
     * stored.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantsindustry);
        init();
    }
    private void init() {
        AppManager.getAppManager().addActivity(this);
        mWaitDialog = new DialogUtils(this);
        mWaitDialog.closeDialog();
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvcancel = (TextView) findViewById(R.id.tvcancel);
        tvdetermine = (TextView) findViewById(R.id.tvdetermine);
        tvprompt = (TextView) findViewById(R.id.tvprompt);
        ivprompt = (TextView) findViewById(R.id.ivprompt);
        gv = (MyGridView) findViewById(R.id.gv);
        ivprompt.setOnClickListener(this);
        tvcancel.setOnClickListener(this);
        ivleft.setOnClickListener(this);
        tvdetermine.setOnClickListener(this);
        ivprompt.setText("?");

        // Mode 0 is Context.MODE_PRIVATE; missing keys fall back to the empty string.
        share = this.getSharedPreferences("User",0);
        categoryName = share.getString("categoryName","");
        categoryId = share.getString("categoryId","");
        TradeCategory();

        gv.setFocusable(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivleft://返回
                finish();
                break;
            case R.id.tvcancel://取消
                // Cancel needs at least one selected entry, otherwise select.get(0) would have
                // nothing to read.
                if (select.size() == 0){
                    Toast.makeText(this,"你还没有选择企业所属行业",Toast.LENGTH_LONG).show();
                    return;
                }
                // The adapter is handed the first selected model.
                adapter.Cancel(select.get(0));

                break;
            case R.id.tvdetermine://确定
                if (select.size() == 0){
                    Toast.makeText(this,"请输入企业所属行业",Toast.LENGTH_LONG).show();
                    return;
                }
                // Concatenating with "" turns the int id and the name into plain strings for the
                // extras.
                String ids = "" + select.get(0).getId();
                String names = "" + select.get(0).getName();
                Intent  intent = new Intent();
                intent.putExtra("id",ids);
                intent.putExtra("name",names);
                // Result code 3 is a custom value, not RESULT_OK, so the caller must check for 3
                // and read the "id" and "name" extras.
                setResult(3,intent);
                finish();
                break;
            case R.id.ivprompt://提示按钮
                new AlertDialog(this).builder()
                        .setTitle("温馨提示")
                        .setMsg("直接选择企业所属行业，点亮按钮并保存即可！")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            // The handler adds no behaviour of its own.
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                break;
        }
    }

    private void TradeCategory() {
        mWaitDialog.Show();
        Map<String,String> params = new HashMap<>();
        // One page of at most 100 categories from offset 0; this screen sends no later page.
        params.put("maxResultCount","100");
        params.put("skipCount","0");
        // Removing before adding leaves a single registration for _CurrentID, even if this method
        // runs more than once.
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        NetVolleyManager.GetInstance().setNotify(_CurrentID,this);
        NetVolleyManager.GetInstance().postObjectmToken(this,
                _CurrentID,
                _TradeCategory,
                "https://www.shop.example/api/services/app/Category/TradeCategory"
                ,params
                ,null);
    }
    @Override
    public void requestSucceed(String requestCode, Object requestIndex, JSONObject jObject) {
        // The wait dialog is closed before the key check, so any reply sent to this listener hides
        // it.
        mWaitDialog.closeDialog();
        if (requestCode.equals(_CurrentID) && requestIndex.equals(_TradeCategory)) {
            try {
                Log.e("_TradeCategory",jObject.toString());
                // Both fields are read as text; with org.json a JSON null in "error" reads as
                // "null", which is the success case below.
                String success = jObject.getString("success");
                String error = jObject.getString("error");
                if (success.equals("true") && error.equals("null")){
                    JSONObject jResult = jObject.getJSONObject("result");
                    JSONArray array = jResult.getJSONArray("items");
                    // Clearing first keeps a repeated load from duplicating categories.
                    data.clear();
                    for (int i = 0;i < array.length();i++){
                        JSONObject item = array.getJSONObject(i);
                        TradeModel tmodel = new TradeModel();
                        // Every key is required; a missing key or a wrong type throws
                        // JSONException, which ends the loop and leaves no adapter bound.
                        tmodel.setId(item.getInt("id"));
                        tmodel.setParentId(item.getInt("parentId"));
                        tmodel.setPictureUrl(item.getString("pictureUrl"));
                        tmodel.setPriority(item.getInt("priority"));
                        tmodel.setDescription(item.getString("description"));
                        tmodel.setName(item.getString("name"));
                        tmodel.setEnable(item.getBoolean("enable"));
                        tmodel.setPictureId(item.getString("pictureId"));
                        tmodel.setIsRecommend(item.getBoolean("isRecommend"));
                        data.add(tmodel);
                    }
                    // A fresh adapter is built over the whole list each time, and then the stored
                    // category is preselected.
                    adapter = new MerchantsIndustryAdapter(this,data,this);
                    gv.setAdapter(adapter);
                    adapter.Select(categoryId);
                }else {
                    // On the failure branch "error" is read as an object and its "details" text is
                    // shown.
                    JSONObject jError = jObject.getJSONObject("error");
                    String details = jError.getString("details");
                    Toast.makeText(this,details,Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void requestSucceed(String requestCode, Object requestIndex, HashMap response, String jObject) {

    }

    @Override
    public void requestSucceed(String requestCode, Object requestIndex, JSONArray jArray) {

    }

    @Override
    public void requestFailure(String requestCode, Object requestIndex, String error) {
        // A failure body is parsed as JSON and error.message is shown; a body that is not JSON
        // only prints a stack trace.
        mWaitDialog.closeDialog();
        Log.e("_Getsms",error);
        try {
            JSONObject jObject = new JSONObject(error);
            JSONObject jError = jObject.getJSONObject("error");
            String detail = jError.getString("message");
            Toast.makeText(this,detail,Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Notice(TradeModel model, Boolean condition) {
        if (condition)
            select.add(model);
        else
            select.remove(0);
    }

}
