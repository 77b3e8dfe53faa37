/*
 * Declares the camera actions a view offers to its picture listener.
 */
package com.prilaria.pdf.scanner.camera;

interface CameraContract {

    void setPresenter(PictureListener presenter);

    void takePicture();

    void setFlash(int flash);
}
