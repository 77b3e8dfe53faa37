/*
 * Groups the model, presenter and view roles of face detection. detectFace returns a Disposable
 * the caller can cancel. The view receives either a result or one of three failure callbacks.
 */
package com.prilaria.pdf.scanner.faceold.face

import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface FaceDetectContract {

    interface FaceDetectModel {
        fun <T> detect(path: String, clazz: Class<T>, mode: Int): Observable<T>
    }


    interface FacePresenter {

        /**
         * Returns null when no work was started; callers null-check before disposing.
         */
        fun detectFace(imgPath: String, imgType: Int): Disposable?
    }

    interface FaceDetectView {

        fun showUploadFailed()

        fun processFaceResult(result: FaceDetectResult?)

        fun showNetError()

        fun onFaceppError()
    }
}
