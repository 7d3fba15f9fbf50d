// Stand-in for Google Play services' com.google.android.gms.vision.CameraSource (Mobile Vision).
// The real one runs the device camera and feeds its preview frames to a Detector. The camera is not rebuilt:
// this source opens no camera, shows no preview and sends no frames, so OCRDepActivity's live scan stays idle
// while its still-image OCR works. The private Camera field, which OCRDepActivity looks up by reflection for
// its zoom controls, stays null, so those controls are left alone.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {

    private Camera camera;

    private CameraSource() {
    }

    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        return this;
    }

    public void stop() {
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
