// Stand-in for Google Play services' com.google.android.gms.vision.text.Line (Mobile Vision):
// one line TextRecognizer read (TSV level 4); its parts are its words, its value the words joined by spaces.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class Line extends TextGroup {

    Line(Rect boundingBox) {
        super(boundingBox, " ");
    }
}
