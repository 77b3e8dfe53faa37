package com.prilaria.pdf.scanner.faceold.camera;

/**
 * Called for each frame with its raw bytes and a championIndex.
 */
public interface FrameCallback {
    void onFrame(byte[] data, int championIndex);
}
