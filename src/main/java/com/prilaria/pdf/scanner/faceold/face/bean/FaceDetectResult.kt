package com.prilaria.pdf.scanner.faceold.face.bean

import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.bean.Point

/**
 * What the app keeps of a detection: the first face's scores and landmark groups, and the raw reply.
 */
class FaceDetectResult {
    var gender: String? = null
    var age: Int? = null
    var beauty: Double = 0.0
    var health: Int = 0
    var emotion: String? = null
    var expression: Int = 0
    var eyebrow: List<Point>? = null
    var eye: List<Point>? = null
    var contour: List<Point>? = null
    var nose: List<Point>? = null
    var mouth: List<Point>? = null
    var detectResult: FaceplusDetectResult? = null
}
