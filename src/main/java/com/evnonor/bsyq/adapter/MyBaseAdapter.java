/*
 * Backs a list of sub-accounts. getView builds or reuses a row, shows the account's nickname and
 * sets a click on the row that starts the management screen for that account. The adapter keeps
 * the list it was given, so getCount, getItem and the click all read the caller's list at the time
 * they run.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.merchants.ManagementUpdataActivity;
import com.evnonor.bsyq.model.ChildUser;

import java.util.ArrayList;

/**
 * The merchant's sub-accounts by nickname. Tapping one opens its management screen
 * (ManagementUpdataActivity) with the account as the "ChildUser" extra.
 */
public class MyBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This is the caller's list itself, not a copy, and every lookup goes through it by position.
     */
    private ArrayList<ChildUser> data;

    public MyBaseAdapter(Context mContext, ArrayList<ChildUser> data) {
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
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its two views
        // are cached in a ViewHolder tag; later reuses then skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_childuser, null);
            holder = new ViewHolder();
            holder.rlaychilduser = (RelativeLayout) convertView.findViewById(R.id.rlaychilduser);
            holder.tvnickname = (TextView) convertView.findViewById(R.id.tvnickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvnickname.setText(data.get(position).nickname);
        // The listener is replaced on every bind, so a reused row opens the account now at its
        // position. That account is read from data when the click happens.
        holder.rlaychilduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ManagementUpdataActivity.class);
                intent.putExtra("ChildUser", data.get(position));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlaychilduser;
        TextView tvnickname;
    }
}
