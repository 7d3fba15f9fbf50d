package com.velmeren.spiraapps.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picker of a value in a range, shown with its own labels (the font sizes of Settings).
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Values from start to end, value v shown as displayedValues[v - start].
     */
    public void setRange(int start, int end, String[] displayedValues) {
        // The old labels are dropped first so they are never used with the new range.
        setDisplayedValues(null);
        setMaxValue(end);
        setMinValue(start);
        // The platform requires at least end - start + 1 labels, and start must not be negative.
        // For example, start 1 and end 5 need 5 labels, and value 3 shows displayedValues[2].
        setDisplayedValues(displayedValues);
    }

    /**
     * Selects the value without telling the listener.
     */
    public void setCurrent(int current) {
        setValue(current);
    }

    public void setOnChangeListener(final OnChangedListener listener) {
        // Replaces any earlier listener. The wrapper hands this subclass, not the platform picker,
        // to the listener.
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onChanged(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
