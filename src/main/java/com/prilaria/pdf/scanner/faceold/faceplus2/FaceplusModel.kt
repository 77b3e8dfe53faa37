/*
 * Requests face detection through FaceplusApi: a path starting with "http" goes to the URL
 * endpoint, and any other path is read as a local file and sent Base64-encoded. The result is cast
 * unchecked to Observable<T>.
 */
package com.prilaria.pdf.scanner.faceold.faceplus2

import com.prilaria.pdf.scanner.OCR.Base64Util
import com.prilaria.pdf.scanner.faceold.face.FaceDetectContract
import com.prilaria.pdf.scanner.faceold.util.UrlMethodUtil
import com.happylife.face_plus.api.FaceplusApi
import io.reactivex.Observable

class FaceplusModel : FaceDetectContract.FaceDetectModel {

    override fun <T> detect(path: String, clazz: Class<T>, mode: Int): Observable<T> {
        return if (path.startsWith("http")) {
            FaceplusApi.getInstance()?.detectByUrl(path, mode) as Observable<T>
        } else {
            FaceplusApi.getInstance()?.detectByBase64(Base64Util.encode(UrlMethodUtil.local2byte(path)), mode) as Observable<T>
        }
    }
}
