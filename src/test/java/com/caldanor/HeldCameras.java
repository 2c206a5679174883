/*
 * Counts the Robolectric cameras that are open at once. Each open adds one to held before
 * ShadowCamera.open, and each release takes one off, so a test can see whether a screen left a
 * camera held.
 */
package com.caldanor;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.concurrent.atomic.AtomicInteger;

/** Robolectric's camera, keeping count of the cameras opened and not yet released. */
@Implements(Camera.class)
public class HeldCameras extends ShadowCamera {

    public static final AtomicInteger held = new AtomicInteger();

    @Implementation
    protected static Camera open(int cameraId) {
        held.incrementAndGet();
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected void release() {
        held.decrementAndGet();
        super.release();
    }
}
