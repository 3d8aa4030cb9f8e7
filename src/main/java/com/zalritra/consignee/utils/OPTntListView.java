/*
 * ListView that keeps at most one header view and hands touch interception to it. When a header is
 * set, onInterceptTouchEvent returns the header's own onTouchEvent result, so the list takes over
 * the gesture whenever the header consumes it. Without a header, normal ListView interception
 * applies.
 */
package com.zalritra.consignee.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class OPTntListView extends ListView {

    private View mHeaderView;

    public OPTntListView(Context context) {
        super(context);
    }

    public OPTntListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OPTntListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;

        if (mHeaderView != null) {
            result = mHeaderView.onTouchEvent(event);
        } else {
            result = super.onInterceptTouchEvent(event);
        }
        return result;
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Removing the previous header keeps a single header attached, so mHeaderView always
        // refers to the view that receives the touches.
        if (mHeaderView != null) {
            removeHeaderView(mHeaderView);
        }
        mHeaderView = v;
        super.addHeaderView(v, data, isSelectable);
    }
}
