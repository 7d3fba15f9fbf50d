// Stand-in for Google Play services' com.google.android.gms.vision.text.Element (Mobile Vision):
// one word TextRecognizer read, with the box Tesseract gave it (TSV level 5).
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public class Element implements Text {

    private final String value;
    private final Rect boundingBox;

    Element(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return Collections.emptyList();
    }
}
