/*
 * Contract for per-language text transforms: formatting for display, formatting input, and
 * reversing input.
 */
package com.velmeren.spiraapps.languagehandlers;

public interface StringHandler {

    public String formatToDisplay(String inValue);
    public String formatInput(String inValue);
    public String reversreInput(String inValue);
}
