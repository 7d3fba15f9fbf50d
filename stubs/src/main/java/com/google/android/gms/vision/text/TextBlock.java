// Stand-in for Google Play services' com.google.android.gms.vision.text.TextBlock (Mobile Vision):
// one block of text TextRecognizer read (TSV level 2); its parts are its lines, its value the lines joined by newlines.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class TextBlock implements Text {

    final List<Line> lines = new ArrayList<>();
    private final Rect boundingBox;

    TextBlock(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    @Override
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (Line line : lines) {
            if (value.length() != 0) {
                value.append("\n");
            }
            value.append(line.getValue());
        }
        return value.toString();
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public List<? extends Text> getComponents() {
        return lines;
    }
}
