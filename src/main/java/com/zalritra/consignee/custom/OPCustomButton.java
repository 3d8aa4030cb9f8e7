/*
 * Button that takes its typeface from a font file in the app's assets, named by the customFont
 * attribute in its layout XML. Both constructors that receive attributes call setCustomFont, which
 * reads the name through getCustomFont and applies it; the code-only constructor keeps the default
 * typeface.
 */
package com.zalritra.consignee.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zalritra.consignee.R;

public class OPCustomButton extends AppCompatButton {

    private static final String TAG = OPCustomButton.class.getSimpleName();

    public OPCustomButton(Context context) {
        super(context);
    }

    public OPCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context,attrs);
    }

    public OPCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context,attrs);
    }

    /**
     * setCustomFont() function to set the font name from asset folder
     */
    public void setCustomFont(Context ctx, AttributeSet attrs) {
        try {
            String customFont = getCustomFont(ctx, attrs);
            // With no customFont attribute in the XML, the inherited typeface stays.
            if (customFont == null) {
                return;
            }
            // If no asset has this name, createFromAsset throws; the catch logs it and the
            // typeface is left as it was.
            setTypeface(Typeface.createFromAsset(ctx.getAssets(), customFont));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray a = null;
        String customFont = null;
        try {
            // The name is read through the OPCustomEditText styleable, the same one
            // OPCustomEditText and OPCustomTextView use.
            a = ctx.obtainStyledAttributes(attrs, R.styleable.OPCustomEditText, 0, 0);
            customFont = a.getString(R.styleable.OPCustomEditText_customFont);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            a.recycle();
        }
        return customFont;
    }
}
