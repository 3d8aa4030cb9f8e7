/*
 * Tab bar whose tab labels are drawn in one fixed font loaded from the app's assets. Each
 * constructor loads that typeface into mTypeface through init, and addTab applies it to the text
 * of each tab as the tab is added.
 */
package com.zalritra.consignee.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

//Custom Tab layout for change the font
public class OPCustomTabLayout extends TabLayout {

    private Typeface mTypeface;

    public OPCustomTabLayout(Context context) {
        super(context);
        init();
    }
    public OPCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public OPCustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //pass font name and set the custom font
    private void init() {
        // Loaded once per instance, so every tab added later reuses the same Typeface object.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(),"HurmeGeometricSans.ttf");
    }
    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // Child 0 is taken as the container of the tab views, and the new tab's view is found in
        // it at the tab's position.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            // Only TextView children get the font; icons and other views in the tab are left
            // unchanged.
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.NORMAL);
            }
        }
    }
}
