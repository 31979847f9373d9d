// Stand-in for Play services vision's camera source: the host has no camera, so start/stop/release
// only change its state and no frame ever reaches the detector (text comes from
// TextRecognizer.deliverText instead).
package com.google.android.gms.vision;

import android.content.Context;
import android.view.SurfaceHolder;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;

    private boolean started;

    private CameraSource() {
    }

    public CameraSource start(SurfaceHolder holder) {
        started = true;
        return this;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public Builder setFocusMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource();
        }
    }
}
