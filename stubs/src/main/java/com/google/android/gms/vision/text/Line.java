// Stand-in for Google Play services' com.google.android.gms.vision.text.Line (Mobile Vision):
// one line TextRecognizer read (TSV level 4); its parts are its words, its value the words joined by spaces.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Line implements Text {

    final List<Element> elements = new ArrayList<>();
    private final Rect boundingBox;

    Line(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    @Override
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Element element : elements) {
            if (value.length() != 0) {
                value.append(" ");
            }
            value.append(element.getValue());
        }
        return value.toString();
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return elements;
    }
}
