/*
 * Passes each of the three standard view constructors straight to AppCompatEditText, so the field
 * can be built in code or inflated from layout XML, with or without a default style attribute.
 */
package com.zalritra.consignee.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The search field of the option picker.
 */
public class OPClearEditText extends AppCompatEditText {

    public OPClearEditText(Context context) {
        super(context);
    }

    public OPClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OPClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
