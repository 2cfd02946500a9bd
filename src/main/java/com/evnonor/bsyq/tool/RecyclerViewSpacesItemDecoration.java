package com.evnonor.bsyq.tool;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Gives every item of a RecyclerView the same spacing on each side, in px, taken from the map
 * keys top_decoration, bottom_decoration, left_decoration and right_decoration (a missing key
 * means no spacing on that side).
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TOP_DECORATION = "top_decoration";
    private static final String BOTTOM_DECORATION = "bottom_decoration";
    private static final String LEFT_DECORATION = "left_decoration";
    private static final String RIGHT_DECORATION = "right_decoration";

    private HashMap<String, Integer> mSpaceValueMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> mSpaceValueMap) {
        this.mSpaceValueMap = mSpaceValueMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = value(TOP_DECORATION);
        outRect.left = value(LEFT_DECORATION);
        outRect.right = value(RIGHT_DECORATION);
        outRect.bottom = value(BOTTOM_DECORATION);
    }

    private int value(String key) {
        if (mSpaceValueMap == null) {
            return 0;
        }
        Integer v = mSpaceValueMap.get(key);
        return v == null ? 0 : v;
    }
}
