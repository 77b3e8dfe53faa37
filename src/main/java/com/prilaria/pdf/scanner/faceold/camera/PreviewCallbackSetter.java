/*
 * Package-private hook for giving a frame source the FrameCallback to call.
 */
package com.prilaria.pdf.scanner.faceold.camera;

interface PreviewCallbackSetter {
    void setCallback(FrameCallback cb);
}
