/*
 * Keeps horizontal swipes inside this pager when it sits in a scrolling parent. On touch-down it
 * asks every ancestor not to intercept. On each move it compares horizontal and vertical travel
 * from the down point: mostly horizontal drags keep that request, and other drags release it so a
 * vertical parent can take over.
 */
package com.evnonor.bsyq.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Touch-down position, recorded on ACTION_DOWN and measured against on every ACTION_MOVE.
     */
    float mDownX;
    float mDownY;



    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //请求父控件及祖辈控件不要拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float endX = ev.getX();
                float endY = ev.getY();
                float disX = Math.abs(endX - mDownX);
                float disY = Math.abs(endY - mDownY);
                // Equal travel counts as vertical, so the parent may intercept.
                if (disX > disY) {
                    //让 ViewPager 请求父控件及祖辈控件不要拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    //允许父控件拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The base pager gets every event whatever the branch, so paging itself is unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
