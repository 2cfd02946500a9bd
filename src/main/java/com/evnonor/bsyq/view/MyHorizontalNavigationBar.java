package com.evnonor.bsyq.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evnonor.bsyq.model.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category tab bar of the home screens: one tab per Channel, labelled with its name. Positions
 * given to the listeners are indexes in the list last passed to setItems.
 */
public class MyHorizontalNavigationBar extends HorizontalNavigationBar {

    public MyHorizontalNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(ArrayList<Channel> channels) {
        List<String> titles = new ArrayList<>();
        for (Channel channel : channels) {
            titles.add(channel.getName());
        }
        setTitles(titles);
    }
}
