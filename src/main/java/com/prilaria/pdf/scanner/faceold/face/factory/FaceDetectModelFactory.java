package com.prilaria.pdf.scanner.faceold.face.factory;

/**
 * Makes the detection model of the given class.
 */
public class FaceDetectModelFactory {

    public static Object getModel(Class<?> clazz) {
        try {
            return clazz.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
