// Stand-in for Google Play services' com.google.android.gms.vision.text.TextBlock (Mobile Vision):
// one block of text TextRecognizer read (TSV level 2); its parts are its lines, its value the lines joined by newlines.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock extends TextGroup {

    TextBlock(Rect boundingBox) {
        super(boundingBox, "\n");
    }
}
