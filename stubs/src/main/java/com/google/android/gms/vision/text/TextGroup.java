// Part of the stand-in for Google Play services' Mobile Vision text classes: what a block and a line
// that TextRecognizer read have in common; its value is its parts' values joined by the separator.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

abstract class TextGroup implements Text {

    final List<Text> parts = new ArrayList<>();
    private final Rect boundingBox;
    private final String separator;

    TextGroup(Rect boundingBox, String separator) {
        this.boundingBox = boundingBox;
        this.separator = separator;
    }

    @Override
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Text part : parts) {
            if (value.length() != 0) {
                value.append(separator);
            }
            value.append(part.getValue());
        }
        return value.toString();
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return parts;
    }
}
