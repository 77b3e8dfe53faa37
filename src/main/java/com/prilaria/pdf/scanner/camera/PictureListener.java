/*
 * Receives the raw bytes of a picture once the camera captures it.
 */
package com.prilaria.pdf.scanner.camera;

public interface PictureListener {

    void onPictureTaken(final byte[] byteData);

}
