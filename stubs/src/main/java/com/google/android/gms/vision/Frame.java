// Stand-in for Google Play services' com.google.android.gms.vision.Frame (Mobile Vision):
// the image handed to a Detector, here always a Bitmap.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            // With no bitmap set this stub builds a Frame holding null, unlike Play services,
            // which throws.
            return new Frame(bitmap);
        }
    }
}
