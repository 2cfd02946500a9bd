/*
 * Lists merchant users by name, each with a checkbox, and keeps at most one of them selected. The
 * selection is held as a position in index. Each checkbox click updates index and redraws the
 * list, so every row's checked state is rebuilt from index. Choosing a row also passes that user
 * to the StoreListe callback.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnonor.bsyq.R;
import com.evnonor.bsyq.listener.StoreListe;
import com.evnonor.bsyq.model.MercharUser;

import java.util.ArrayList;

public class ManagementStoreAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * Position of the selected row, or -1 when none is selected; the starting value comes from the
     * caller.
     */
    private int index;
    private ArrayList<MercharUser> data;
    private StoreListe liste;

    public ManagementStoreAdapter(Context mContext, ArrayList<MercharUser> data, StoreListe liste, int index) {
        this.mContext = mContext;
        this.data = data;
        this.liste=liste;
        this.index=index;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MercharUser getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_manstore,null);
            holder=new ViewHolder();
            holder.rlayitem=(RelativeLayout)convertView.findViewById(R.id.rlayitem);
            holder.tvname=(TextView)convertView.findViewById(R.id.tvname);
            holder.cbselect=(CheckBox)convertView.findViewById(R.id.cbselect);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        holder.tvname.setText(data.get(position).getName());
            // A click listener rather than a change listener, so the setChecked calls below during
            // binding do not fire it.
            holder.cbselect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isChecked already reflects the click. Checking a box makes it the only
                    // selection and reports the chosen user to the listener.
                    if(holder.cbselect.isChecked()){
                        index=position;
                        ManagementStoreAdapter.this.notifyDataSetChanged();
                        liste.notifyDataSetChanged(getItem(position));
                    }else {
                        // Unchecking clears the selection and redraws, but does not call the
                        // listener.
                        index=-1;
                        ManagementStoreAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        // The checked state is rebuilt from index on every bind, so a recycled row never keeps a
        // stale check mark.
        if(index==position){
            holder.cbselect.setChecked(true);
        }else {
            holder.cbselect.setChecked(false);
        }
        return convertView;
    }

    class ViewHolder{
        RelativeLayout rlayitem;
        TextView tvname;
        CheckBox cbselect;
    }
}
