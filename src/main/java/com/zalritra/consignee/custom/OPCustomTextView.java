/*
 * Text view that shows its text in a font from the app's assets, chosen by the customFont
 * attribute in its layout XML. Inflated from XML, a constructor passes the attributes to
 * setCustomFont, which asks getCustomFont for the file name and sets the typeface; a view built
 * with only a context keeps the default font.
 */
package com.zalritra.consignee.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalritra.consignee.R;

public class OPCustomTextView extends AppCompatTextView {

    private static final String TAG = OPCustomTextView.class.getSimpleName();

    public OPCustomTextView(Context context) {
        super(context);
    }

    public OPCustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context,attrs);
    }

    public OPCustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context,attrs);
    }

    /**
     * setCustomFont(): function for set the font from asset
     */

    public void setCustomFont(Context ctx, AttributeSet attrs) {
        try {
            String customFont = getCustomFont(ctx, attrs);
            // No customFont attribute was given, so the current typeface is kept.
            if (customFont == null) {
                return;
            }
            // createFromAsset throws when the named file is not in assets; the catch prints the
            // error and leaves the typeface unchanged.
            setTypeface(Typeface.createFromAsset(ctx.getAssets(), customFont));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray a = null;
        String customFont = null;
        try {
            // Uses the OPCustomEditText styleable, shared with OPCustomEditText and
            // OPCustomButton, to read customFont.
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
