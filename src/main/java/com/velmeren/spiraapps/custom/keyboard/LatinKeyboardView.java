package com.velmeren.spiraapps.custom.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The view of the built-in keyboard. It tells its listener when the configuration changes (e.g. rotation),
 * so that the keyboards can be built again for the new size.
 */
public class LatinKeyboardView extends KeyboardView {

    public interface OnConfigurationChangeListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * Optional listener; while it is null, configuration changes are only handled by the base
     * view.
     */
    private OnConfigurationChangeListener onConfigurationChangeListener;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener onConfigurationChangeListener) {
        this.onConfigurationChangeListener = onConfigurationChangeListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The base view is updated first, so the listener rebuilds the keyboards against the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        if (onConfigurationChangeListener != null) {
            onConfigurationChangeListener.onConfigurationChanged(newConfig);
        }
    }
}
