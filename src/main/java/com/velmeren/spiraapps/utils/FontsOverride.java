/*
 * Uses reflection to replace one of Typeface's static fields, chosen by name, with a given
 * typeface, so later reads of that field return the new font. setDefaultFont wraps replaceFont,
 * ignores its context argument and catches anything else thrown.
 */
package com.velmeren.spiraapps.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsOverride {
    public static void setDefaultFont(Context context,
                                      String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            replaceFont(staticTypefaceFieldName, newTypeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A wrong field name raises NoSuchFieldException, which is only printed. setAccessible lets a
     * non-public field be written.
     */
    protected static void replaceFont(String staticTypefaceFieldName,
                                      final Typeface newTypeface) {
        try {
            final Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
