// Stand-in for Google Play services' com.google.android.gms.vision.text.Text (Mobile Vision):
// recognised text (a TextBlock, Line or Element) with its value, box on the image and parts.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

import java.util.List;

public interface Text {
    String getValue();

    Rect getBoundingBox();

    List<? extends Text> getComponents();
}
