/*
 * Builds a horizontally scrollable row of title tabs bound to a ViewPager, with an underline bar
 * that follows the selected page. setViewPager has to run first: it sets the title width, builds
 * the titles through setTitles, and installs the page and strip-scroll listeners. setNavLine then
 * sizes the bar from that width, and setBgLine can add a full-width rule along the bottom. A page
 * selection recolors the titles and scrolls the strip so the selected title sits at its left edge.
 * A swipe slides the bar through moveBar, and a strip scroll shifts the bar by the scroll amount.
 * All three paths share cuPosition, leftm and the running scroll total.
 */
package com.evnonor.bsyq.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NavitationFollowScrollLayout extends RelativeLayout {
    private Context context;

    /**
     * 将整个标题的LinearLayout设计成可滚动的
     */
    private CusHorizontalScrollView horizontalScrollView;
    /**
     * 标题的LinearLayout
     */
    private LinearLayout titleLayout;
    /**
     * 标题栏目的下划线
     */
    private View navLine;
    /**
     * 标题栏目的下划线宽度
     */
    private int navWidth = 0;
    /**
     * 标题，数量由传进来的数组决定
     */
    private TextView[] textViews;
    /**
     * 非选中字符的颜色
     */
    private int txtUnselectedColor = 0;
    /**
     * 选中字符的颜色
     */
    private int txtSelectedColor = 0;
    /**
     * 非选中字符的大小
     */
    private int txtUnselectedSize = 16;
    /**
     * 选中字符的大小
     */
    private int txtSelectedSize = 16;
    /**
     * 添加该View的ViewPager
     */
    private ViewPager viewPager;

    /**
     * ViewPager的监听事件，方便添加
     */
    private OnNaPageChangeListener onNaPageChangeListener;
    /**
     * 点击事件
     */
    private OnTitleClickListener onTitleClickListener;
    /**
     * 下划线平移的偏移量
     */
    private int widOffset = 0;
    /**
     * 自定义HorizontalScrollView及其移动事件，来判断左右移动下划线
     */
    private class CusHorizontalScrollView extends HorizontalScrollView {
        /**
         * One listener slot; a later set replaces the earlier one, and null stops the forwarding.
         */
        private OnScrollChangedListener onScrollChangedListener;

        public CusHorizontalScrollView(Context context) {
            super(context);
        }

        public CusHorizontalScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CusHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * 添加滚动监听事件器
         *
         * @param onScrollChangedListener
         */
        public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
            this.onScrollChangedListener = onScrollChangedListener;
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The base class updates first, then the new and old offsets are passed on so the
            // outer layout can move the underline with the strip.
            super.onScrollChanged(l, t, oldl, oldt);
            if (onScrollChangedListener != null)
                onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 添加点击事件
     *
     * @param onTitleClickListener
     */
    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    /**
     * ViewPager页面变化的监听事件
     *
     * @see OnNaPageChangeListener
     */
    public void setOnNaPageChangeListener(OnNaPageChangeListener onNaPageChangeListener) {
        this.onNaPageChangeListener = onNaPageChangeListener;
    }

    public NavitationFollowScrollLayout(Context context) {
        this(context, null);
    }

    public NavitationFollowScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so the strip is built the same way whether the
     * view comes from code or XML.
     */
    public NavitationFollowScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // margleft is static, so this write affects every instance; dip2px(context, 0) gives 0
        // because 0 + 0.5 truncates to 0.
        margleft = dip2px(context, 0);
        // 生成界面
        titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        horizontalScrollView = new CusHorizontalScrollView(context);
        horizontalScrollView.addView(titleLayout, params);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        addView(horizontalScrollView);
    }

    /**
     * 底部线的一段距离
     *
     * @param context
     * @param iValue
     * @param colorValue
     */
    public void setBgLine(Context context, int iValue, int colorValue) {
        // iValue is a height in dp, and colorValue is a color resource id resolved through
        // getResources(). Because the line is added after the strip, RelativeLayout draws it on
        // top along the bottom edge.
        int i = dip2px(context, iValue);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, i);
        View line = new View(context);
        line.setLayoutParams(params);
        line.setBackgroundColor(context.getResources().getColor(colorValue));

        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, i);
        // MATCH_PARENT is -1, which is the same value as RelativeLayout.TRUE, so this turns the
        // bottom-alignment rule on.
        p.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);// 紧贴底部布置
        addView(line, p);
    }

    /**
     * 设置标题栏目
     */
    public void setTitles(Context context, String[] titles, final boolean misSmoothScroll, int lineColor, float itemWidth,
                          float lineMarginTop, float lineMarginBottom) {
        // Needs twidth to be set already, and setViewPager sets it before calling here; while
        // twidth is 0, every title is 0 px wide.
        textViews = new TextView[titles.length];// 标题数目

        // Each title is twidth dp wide. The separators between titles use p, which is itemWidth dp
        // wide and inset by the top and bottom margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(context, twidth), LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dip2px(context, itemWidth), LinearLayout.LayoutParams.MATCH_PARENT);
        p.setMargins(0, dip2px(context, lineMarginTop), 0, dip2px(context, lineMarginBottom)); // 设置分割线的上下位置
        for (int i = 0; i < titles.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(titles[i]);
            textView.setGravity(Gravity.CENTER);

            textViews[i] = textView;
            final int index = i;
            textViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the title that is already selected does not change the page, so
                    // onPageSelected never scrolls the strip; this call brings that title to the
                    // left edge directly.
                    if (cuPosition == index) {
                        horizontalScrollView.smoothScrollTo(dip2px(getContext(), twidth) * (index) - leftm , 0);
                    }
                    // When margleft is 0, the caller's smooth-scroll choice applies; any other
                    // value jumps to the page without animation.
                    if (margleft == 0) {
                        // TextView的单击监听事件
                        viewPager.setCurrentItem(index, misSmoothScroll);

                    } else {
                        viewPager.setCurrentItem(index, false);
                    }
                    if (onTitleClickListener != null)
                        onTitleClickListener.onTitleClick(v);

                }
            });
            titleLayout.addView(textView, params);

            // A separator follows every title except the last, so n titles get n - 1 separators.
            if (i < titles.length - 1) {
                // 如果为最后一个,则去不添加竖线
                View line = new View(context);
                line.setBackgroundColor(lineColor);
                titleLayout.addView(line, p);
            }
        }
        setUnselectedTxtColor(context, txtUnselectedColor, txtUnselectedSize);
        // Title 0 starts selected, matching the setCurrentItem(0) that setViewPager makes before
        // calling here.
        setSelectedTxtColor(context, txtSelectedColor, txtSelectedSize, 0);// 初始化字体设置
    }

    /**
     * 设置标题下方划线的颜色和高度
     */
    public void setNavLine(Activity context, int iValue, int colorValue) {
        // navWidth comes from twidth only once the titles exist, so call this after setViewPager;
        // otherwise the bar is 0 px wide. The listeners installed by setViewPager read navLine, so
        // this must also run before any swipe or strip scroll.
        if (textViews != null) {
            navWidth = dip2px(context, twidth);
        }

        int i = dip2px(context, iValue);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, i);
        navLine = new View(context);
        navLine.setLayoutParams(params);
        navLine.setBackgroundColor(context.getResources().getColor(colorValue));

        LayoutParams p = new LayoutParams(navWidth, i);
        p.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);// 紧贴底部布置
        addView(navLine, p);
        // Places the bar under title 0 with no swipe fraction.
        moveBar(navLine, navWidth, 0, 0, horizontalScrollView);
    }

    /**
     * leftm is an extra pixel inset, subtracted from scroll targets and added to the bar's left
     * margin. cuPosition is the last page reported by onPageSelected and is read by the click
     * handler and the scroll listener.
     */
    private int leftm = 0, cuPosition = 0;
    /**
     * Width of one title in dp: itemWidth plus marlef.
     */
    private float twidth = 0 ;
    /**
     * length is the title count used by moveBar. soldl is the last strip scroll x seen, and sum is
     * the running total of its changes, which equals the current scroll x since both start at 0.
     */
    private int length = 0  ,sum = 0, soldl = 0;
    /**
     * 设置绑定的ViewPager,完成关联
     */
    public void setViewPager(final Context context, String[] titles, final ViewPager viewPager,
                             final int unSelectTitleColor, final int setectedtitlecolor, final int unSelectTitleSize, final int setectedtitlesize,
                             final int widthOffset, final boolean misSmoothScroll, int lineColor, float itemWidth, float lineMarginTop, float lineMarginBottom,
                             int marlef) {
        // Fields are set before setTitles runs, because it reads twidth for sizes and these fields
        // for colors. widthOffset arrives in dp and is converted once here into widOffset pixels.
        this.viewPager = viewPager;
        txtUnselectedColor = unSelectTitleColor;
        txtSelectedColor = setectedtitlecolor;
        txtUnselectedSize = unSelectTitleSize;
        txtSelectedSize = setectedtitlesize;
        widOffset = dip2px(context, widthOffset);
        // Example: itemWidth 80 and marlef 10 give twidth 90 dp, which is 180 px per title at
        // density 2.
        twidth = itemWidth + (float)marlef;
        length = titles.length;
        // Runs before the listener below is installed, so no page callback fires for it.
        viewPager.setCurrentItem(0);// 初始化选择的指针为第一个
        setTitles(context, titles, misSmoothScroll, lineColor, itemWidth, lineMarginTop, lineMarginBottom);
        setUnselectedTxtColor(context, unSelectTitleColor, unSelectTitleSize);
        setSelectedTxtColor(context, setectedtitlecolor, setectedtitlesize, 0);// 初始化字体设置
        // This replaces any listener already set on the pager, so outside code hears page events
        // through OnNaPageChangeListener instead.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 被选择的title，设置选中字体的颜色和大小
                cuPosition = position;
                setSelectedTxtColor(context, setectedtitlecolor, setectedtitlesize, position);
                if(position == 0){
                    leftm =(int) (margleft*0);
                }else{
                    leftm = margleft ;
                }

                // Scroll target = one title's px width × position − leftm; HorizontalScrollView
                // clamps it to its range, so the last titles stop at the right end. Example: 180
                // px titles and position 3 give 540.
                horizontalScrollView.smoothScrollTo(dip2px(context, twidth) * position   - leftm, 0);

                if (onNaPageChangeListener != null)
                    onNaPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe away from page 0, leftm grows with positionOffset from 0 to
                // margleft, which is the value onPageSelected uses for later pages.
                if(position == 0){
                    leftm =(int) (margleft*positionOffset);
                }else{
                    leftm = margleft ;
                }
                // Passing the fractional offset makes the bar slide in step with the finger.
                moveBar(navLine, navWidth, positionOffset, position, horizontalScrollView);
                if (onNaPageChangeListener != null)
                    onNaPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onNaPageChangeListener != null)
                    onNaPageChangeListener.onPageScrollStateChanged(state);
            }
        });

        horizontalScrollView.setOnScrollChangedListener(new OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

                // Example: from sum 0 and soldl 0, a scroll to 120 gives fl 120 and sum 120;
                // scrolling back to 90 gives fl −30 and sum 90.
                int fl = l - soldl;
                soldl = l;
                sum += fl;

                RelativeLayout.LayoutParams params = (LayoutParams) navLine.getLayoutParams();

                // moveBar has set the width to navWidth − 2·widOffset, so this reduces to
                // widOffset + cuPosition·navWidth − sum: the selected title's left edge, moved
                // back by the scroll and inset by widOffset. Example: cuPosition 2, navWidth 300,
                // widOffset 20, sum 450 gives 170.
                params.setMargins(widOffset * 1 * (cuPosition + 1) - sum + params.width * cuPosition  + cuPosition * widOffset * 1, 0,
                        0, 0);
                navLine.requestLayout();
            }
        });
    }
    /**
     * Static, so one value is shared by every instance, and each new instance's constructor writes
     * it.
     */
    private static int margleft ;

    /**
     * 设置标题的下划线平移
     */
    private void moveBar(View indexLine, int lineWidth, float positionOffset, int position, HorizontalScrollView horizontalScrollView) {
        // Adds the target's left edge in px (position plus swipe fraction) to the visible width
        // and compares the sum with the full strip width plus leftm. It holds when the strip
        // cannot scroll far enough to put the target at its left edge. Example: strip 900 px, view
        // 500 px, 180 px titles: position 2 gives 860 (else branch), and position 3 gives 1040
        // (this branch).
        if (((int)(dip2px(getContext(), twidth) * position + dip2px(getContext(), twidth) * positionOffset)) + horizontalScrollView.getWidth() >= titleLayout.getWidth() + leftm) {
            LayoutParams params = (LayoutParams) indexLine.getLayoutParams();
            // Counts back from the right edge: the bar starts (length − position) bar widths
            // before the view's right side, moved right by the swipe fraction. Example: view 500,
            // length 5, width 180, position 3, offset 0 gives 140.
            int leftMargin = horizontalScrollView.getWidth() - (length - position) * lineWidth + (int) (lineWidth * positionOffset);
            // widOffset is trimmed from each side, so the bar is 2·widOffset narrower than a
            // title.
            params.width = lineWidth - widOffset * 2;
            params.setMargins(leftMargin + widOffset, 0, widOffset, 0);
            indexLine.requestLayout();

        } else {
            LayoutParams params = (LayoutParams) indexLine.getLayoutParams();
            params.width = lineWidth - widOffset * 2;
            // Here the strip itself scrolls the target to its left edge, so the bar stays at the
            // left, shifted only by leftm.
            params.setMargins(widOffset + leftm, 0, widOffset, 0);
            indexLine.requestLayout();
        }
    }

    /**
     * 非选择状态的title的颜色和大小设置
     *
     * @param context
     * @param colorValue
     * @param size
     */
    private void setUnselectedTxtColor(Context context, int colorValue, int size) {
        // colorValue is a color resource id; setTextSize takes the size as sp.
        if (textViews != null) {
            int length = textViews.length;
            for (int i = 0; i < length; i++) {
                textViews[i].setTextColor(context.getResources().getColor(colorValue));
                textViews[i].setTextSize(size);
            }
        }
    }

    /**
     * 选中状态的title的颜色和大小设置
     *
     * @param context
     * @param colorValue
     * @param size
     * @param selectedPosition 被选中的位置，清除原先的选择
     */
    private void setSelectedTxtColor(Context context, int colorValue, int size, int selectedPosition) {
        if (textViews != null) {
            int length = textViews.length;
            for (int i = 0; i < length; i++) {
                // A single pass gives the selected index the selected style and resets every other
                // title to the unselected fields, which clears the old selection; an out-of-range
                // index leaves all titles unselected.
                if (i == selectedPosition) {
                    textViews[i].setTextColor(context.getResources().getColor(colorValue));
                    textViews[i].setTextSize(size);
                } else {
                    textViews[i].setTextColor(context.getResources().getColor(txtUnselectedColor));
                    textViews[i].setTextSize(txtUnselectedSize);
                }
            }
        }
    }

    /**
     * 设置指定的item显示，同时进行标题栏目，指针的移动
     *
     * @param index
     */
    public void setCurrentItem(final int index) {
        // Does nothing before titles exist or for an index outside 0 to count − 1. The bar moves
        // at once, while the strip scroll and recolor are posted to run later on the UI thread.
        if (textViews != null) {
            if (index >= 0 && index < textViews.length) {
                viewPager.setCurrentItem(index);
                moveBar(navLine, navWidth, 0, index, horizontalScrollView);
                post(new Runnable() {

                    @Override
                    public void run() {
                        horizontalScrollView.smoothScrollTo(dip2px(getContext(), twidth) * (index) - leftm, 0);
                        setSelectedTxtColor(context, txtSelectedColor, txtSelectedSize, index);
                    }
                });
            }
        }
    }

    /**
     * 获取屏幕的宽度
     *
     * @param activity
     * @return 屏幕宽度（像素）
     */
    private static int getScreenWidth(Activity activity) {
        // Fills the metrics from the window's default display and returns its width in pixels.
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * 自定义ViewPage的监听事件，让使用者能够添加到该方法中
     *
     */
    public interface OnNaPageChangeListener {

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    public static interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    /* 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
