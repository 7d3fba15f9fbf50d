package com.velmeren.spiraapps.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * The search field: an AutoCompleteTextView with a clear button at its right end, shown while there is text.
 * Tapping the button empties the field. The built-in keyboard replaces the touch listener of the field,
 * so its listeners call onCustomTouch themselves.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    private Drawable clearButton;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // a right drawable given in the layout is the clear button, otherwise the platform's one
        clearButton = getCompoundDrawables()[2];
        if (clearButton == null) {
            clearButton = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here. Without
        // them the button has zero size.
        clearButton.setBounds(0, 0, clearButton.getIntrinsicWidth(), clearButton.getIntrinsicHeight());
        manageClearButton();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                manageClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onCustomTouch(event);
                // Returning false lets the normal touch handling, such as cursor placement and
                // keyboard, go on after the check.
                return false;
            }
        });
    }

    private void manageClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right drawable changes, and the other three are kept. Empty text removes the
        // button, which onCustomTouch relies on.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearButton : null, drawables[3]);
    }

    /**
     * Clears the text when the touch is lifted on the clear button; returns whether it was.
     */
    public boolean onCustomTouch(MotionEvent event) {
        // Only the lift of the touch clears, so a drag that starts on the button does nothing. The
        // hit area is the strip right of width - paddingRight - icon width. For example, 600 - 20
        // - 48 means x > 532.
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - clearButton.getIntrinsicWidth()) {
            // This fires onTextChanged, which hides the button again.
            setText("");
            return true;
        }
        return false;
    }
}
