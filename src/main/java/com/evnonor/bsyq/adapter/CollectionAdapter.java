/*
 * Shows the user's favourites, one row per item, with a logo, name and stock count, and a badge
 * when stock is zero or the item has finished. A tap on a row opens MainActivity with the item's
 * URL. A tap on the favourite icon or text sends a removal request through the shared
 * NetVolleyManager, registering this adapter as the listener under its own random mark. When the
 * reply comes back, requestSucceed checks the mark and tag, finds the row by the activity id
 * carried in the tag, removes it from the shared list and refreshes the list. Error replies and
 * failures are reported as toasts.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.model.CollectionItem;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends BaseAdapter implements NetVolleyManager.INetVolleyNotify {

    private Context mContext;
    /**
     * The list is kept by reference and is changed in place when a removal succeeds, so the
     * caller's list loses the row as well.
     */
    private ArrayList<CollectionItem> data;
    /**
     * Both are random per instance. The mark identifies this adapter's registration and the tag,
     * followed by the activity id, identifies the removal request; responses carrying any other
     * values are ignored.
     */
    private String _CurrentID = UUID.randomUUID().toString();
    private String _Remove = UUID.randomUUID().toString();
    /**
     * Position of the most recent removal click, or -1 before any click. When the reply arrives,
     * the row is removed by the activity id carried in the tag, not by this position.
     */
    private int index=-1;

    public CollectionAdapter(Context mContext, ArrayList<CollectionItem> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collection, null);
            holder = new ViewHolder();
            holder.rlayitem = (LinearLayout) convertView.findViewById(R.id.rlayitem);
            holder.tvdata = (TextView) convertView.findViewById(R.id.tvdata);
            holder.ivtake = (ImageView) convertView.findViewById(R.id.ivtake);
            holder.ivicon = (RoundedImageView) convertView.findViewById(R.id.ivicon);
            holder.tvtpye = (TextView) convertView.findViewById(R.id.tvtpye);
            holder.tvtitle = (TextView) convertView.findViewById(R.id.tvtitle);
            holder.tvdescribe = (TextView) convertView.findViewById(R.id.tvdescribe);
            holder.tvmoney = (TextView) convertView.findViewById(R.id.tvmoney);
            holder.relativeLayout4 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout4);
            holder.ivcollection = (ImageView) convertView.findViewById(R.id.ivcollection);
            holder.tvcollection = (TextView) convertView.findViewById(R.id.tvcollection);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The badge and icon alpha are reset on every bind because rows are recycled; without
        // this, a recycled row would keep the previous item's sold-out look.
        holder.ivtake.setVisibility(View.GONE);
        holder.ivicon.setAlpha(255);
        if (data.get(position).getStock() == 0) {
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.takewhat);
            // An alpha of 127 on the 0 to 255 scale dims the logo to about half opacity.
            holder.ivicon.setAlpha(127);
        }
        // This check runs after the stock check, so an item that is both out of stock and finished
        // shows the ivend badge.
        if (data.get(position).isFinished()) {
            holder.ivtake.setVisibility(View.VISIBLE);
            holder.ivtake.setImageResource(R.mipmap.ivend);
            holder.ivicon.setAlpha(127);
        }
        // The favourite icon and its label both start the same removal for this row's activity id.
        holder.tvcollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index=position;
                Remove(data.get(position).getActivityId() + "");
            }
        });
        holder.ivcollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index=position;
                Remove(data.get(position).getActivityId() + "");
            }
        });


        holder.tvtitle.setText(data.get(position).getActivityName());
        ImageLoader.getInstance().displayImage(data.get(position).getLogoPicture(), holder.ivicon, BsApplication.options);
        holder.tvmoney.setText("库存" + data.get(position).getStock() + "件");

        holder.ivicon.setCornerRadius(10);
        holder.ivicon.setBorderWidth(2f);
        holder.ivicon.setBorderColor(0xffffffff);

        holder.rlayitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra("Url", data.get(position).getActivityUrl());
                intent.putExtra("Tag", "1");
                intent.setClass(mContext, MainActivity.class);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView tvtpye;    //活动类型
        TextView tvtitle;   //活动标题
        TextView tvdescribe; //活动内容
        TextView tvmoney; //库存
        TextView tvdata;
        ImageView ivtake;
        ImageView ivcollection;
        RoundedImageView ivicon;
        RelativeLayout relativeLayout4;
        LinearLayout rlayitem;
        TextView tvcollection;

    }

    /**
     * The activity id is sent both in the parameter map and in the query string of the
     * DELETE-style call, and the tag is the removal prefix followed by the id, so the reply
     * handler can work out which row the call was for.
     */
    private void Remove(final String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("EntityId", id);
        map.put("Type", "1");
        map.put("Description", "");

        //发起请求
        NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
        // The mark is unregistered and then registered to this adapter before the request is sent,
        // so replies under _CurrentID come back to the handlers below.
        NetVolleyManager.GetInstance().setNotify(_CurrentID, this);
        NetVolleyManager.GetInstance().DeteleObject(mContext, _CurrentID, _Remove + id, "https://www.shop.example/api/services/app/Favorite/Remove?EntityId=" + id + "&Type=2&Description=", map);

    }

    @Override
    public void requestSucceed(String mark, Object tag, JSONObject response) {
        try {
            // Replies are handled only when the mark is this adapter's and the tag begins with its
            // removal prefix; anything else passes through untouched.
            if (mark.equals(_CurrentID) && tag instanceof String && ((String) tag).startsWith(_Remove)) {
                Log.e("_Remove", response.toString());
                String success = response.getString("success");
                String error = response.getString("error");
                // On Android, getString reads a JSON null as the text "null", so this test passes
                // when success is true and error is null.
                if (success.equals("true") && error.equals("null")) {
                    JSONObject result = response.getJSONObject("result");
                    String code = result.getString("code");
                    if (code.equals("0")) {
                        Toast.makeText(mContext, "取消成功", Toast.LENGTH_LONG).show();

                    // The id is whatever follows the prefix; if the tag is the prefix followed by
                    // 57, the removed id is 57.
                    String removedId = ((String) tag).substring(_Remove.length());
                    // Only the first row with a matching activity id is removed, and the loop
                    // stops there; if no row matches, the list stays as it is.
                    for (int i = 0; i < data.size(); i++) {
                        if (removedId.equals(data.get(i).getActivityId() + "")) {
                            data.remove(i);
                            break;
                        }
                    }
                        // The list is refreshed only when the result code is 0, because that is
                        // the only case in which a row may have been removed.
                        notifyDataSetChanged();



                    } else {
                        String message = result.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // When the call itself reports failure, the toast shows the error's details
                    // field.
                    JSONObject error1 = response.getJSONObject("error");
                    String details = error1.getString("details");
                    Toast.makeText(mContext, details, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestSucceed(String mark, Object tag, JSONArray response) {
    }

    @Override
    public void requestSucceed(String mark, Object tag, HashMap maps, String response) {

    }

    @Override
    public void requestFailure(String mark, Object tag, String error) {
        // The failure body is parsed as JSON, and error.message is shown as a toast. The mark and
        // tag are not checked, and if the body is not JSON only the stack trace is printed.
        Log.e("requestFailure", error);
        try {
            JSONObject resjsonObject = new JSONObject(error);
            JSONObject error1 = resjsonObject.getJSONObject("error");
            String details = error1.getString("message");
            Toast.makeText(mContext, details, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
