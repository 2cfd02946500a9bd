/*
 * Shows a list of strings in a RecyclerView, one TextView row per entry. The holder finds the text
 * view once, and each bind sets the string at that position.
 */
package com.evnonor.bsyq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import com.evnonor.bsyq.R;

/**
 * Rows of the promotion screen, one per text of the list (the screen fills it with placeholder
 * rows).
 */
public class PopularizeAdapter extends RecyclerView.Adapter<PopularizeAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<String> data;

    public PopularizeAdapter(Context mContext, ArrayList<String> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself, while parent supplies its
        // layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_popularize_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvcontent.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the list the caller passed, which the adapter keeps and does not copy.
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvcontent;

        ViewHolder(View itemView) {
            super(itemView);
            tvcontent = (TextView) itemView.findViewById(R.id.tvpopularizerow);
        }
    }
}
