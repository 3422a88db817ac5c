/*
 * Recolours the EditText that NumberPicker adds as a child while it builds itself. The shown and
 * typed number then follows the primary text colour of the theme in the view's context.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A NumberPicker whose numbers take the text colour of the theme it is inflated with.
 */
public class ThemedNumberPicker extends NumberPicker {

    public ThemedNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The child is added first, so the colour is set on the same field that NumberPicker uses.
        super.addView(child, index, params);
        if (child instanceof EditText) {
            EditText text = (EditText) child;
            // The attribute is resolved against the context's theme.
            android.content.res.TypedArray a = getContext().obtainStyledAttributes(
                    new int[]{android.R.attr.textColorPrimary});
            // When the theme does not define textColorPrimary, the field keeps the colour it
            // already had.
            text.setTextColor(a.getColor(0, text.getCurrentTextColor()));
            a.recycle();
        }
    }
}
