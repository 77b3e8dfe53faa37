/*
 * Runs face detection for a view. It checks the network, asks FaceplusModel for a
 * FaceplusDetectResult, reports and drops failed or faceless results, and passes converted results
 * to view.processFaceResult. The returned Disposable lets the caller cancel, and null means no
 * request was started.
 */
package com.prilaria.pdf.scanner.faceold.faceplus2

import com.prilaria.pdf.scanner.faceold.face.FaceDetectContract
import com.prilaria.pdf.scanner.faceold.face.factory.FaceDetectModelFactory
import com.prilaria.pdf.scanner.faceold.faceplus.FaceResultConverter
import com.prilaria.pdf.scanner.LeApplication
import com.prilaria.pdf.scanner.util.Logger
import com.prilaria.pdf.scanner.util.NetworkUtils
import com.happylife.face_plus.api.RxSchedulers
import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.util.FaceplusResultUtil
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class FaceplusPresenter(val view: FaceDetectContract.FaceDetectView) : FaceDetectContract.FacePresenter {

    val tag: String = this.javaClass.simpleName

    /**
     * The cast assumes the factory returns a FaceplusModel for this class key.
     */
    private var model: FaceplusModel = FaceDetectModelFactory.getModel(FaceplusModel::class.java) as FaceplusModel

    override fun detectFace(path: String, mode: Int): Disposable? {

        // Without a network, showNetError is shown and null is returned, so callers must accept a
        // null Disposable.
        if (!NetworkUtils.isNetworkAvailable(LeApplication.getInstance())) {
            view.showNetError()
            return null
        }
        return model.detect(path, FaceplusDetectResult::class.java, mode)
                .filter(object : Predicate<FaceplusDetectResult> {
                    override fun test(result: FaceplusDetectResult): Boolean {
                        // An API failure calls onFaceppError, and a success with an empty faces
                        // list calls showUploadFailed. Either way the item is filtered out, so the
                        // success consumer never sees it.
                        val resultValid = FaceplusResultUtil.isSuccess(result) && !result.faces.isEmpty()
                        if (!resultValid) {
                            if (!FaceplusResultUtil.isSuccess(result)) {
                                view.onFaceppError()
                            } else {
                                view.showUploadFailed()
                            }
                        }
                        return resultValid
                    }
                })
                .compose(RxSchedulers.applySchedulers())
                .subscribe(object : Consumer<FaceplusDetectResult> {
                    override fun accept(result: FaceplusDetectResult) {
                        Logger.debug(tag, "face++人脸识别结果：$result")
                        //结果处理
                        view.processFaceResult(FaceResultConverter.convert(result))
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // Any Throwable from the chain is shown as an upload failure, the same
                        // message used for results with no faces.
                        view.showUploadFailed()
                    }

                })
    }
}
