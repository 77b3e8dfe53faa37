package com.prilaria.pdf.scanner.faceold.face

import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult
import io.reactivex.b.b_2

interface FaceDetectContract {

    interface FaceDetectMarker {}


    interface FacePresenter {

        /**
         * The caller stores the returned handle, which may be null.
         */
        fun detectFace(imgPath: String, imgType: Int): b_2?
    }

    interface FaceDetectView {

        fun showUploadFailed()

        /**
         * The result may be null. It is passed on to the aging effect.
         */
        fun processFaceResult(result: FaceDetectResult?)

        fun showNetError()

        fun onFaceppError()
    }
}
