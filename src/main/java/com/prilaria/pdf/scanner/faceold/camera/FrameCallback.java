package com.prilaria.pdf.scanner.faceold.camera;

/**
 * Called for each frame with its raw bytes and its rotation.
 */
public interface FrameCallback {
    void onFrame(byte[] data, int rotation);
}
