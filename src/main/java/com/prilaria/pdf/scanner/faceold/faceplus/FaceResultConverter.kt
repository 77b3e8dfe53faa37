/*
 * Maps the first face of a detection response onto the app's FaceDetectResult. Attributes go
 * through EmotionHelper for skin, emotion and expression values, and a few chosen landmarks become
 * short point lists for eyebrows, eyes, contour, nose and mouth. The raw response is kept on the
 * result as well.
 */
package com.prilaria.pdf.scanner.faceold.faceplus

import com.prilaria.pdf.scanner.LeApplication
import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult
import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.bean.Point

object FaceResultConverter {

    fun convert(faceplusResult: FaceplusDetectResult): FaceDetectResult? {
        val result = FaceDetectResult()
        // Only the first face is used; with no faces this indexing throws, and the method itself
        // never returns null.
        val face = faceplusResult.faces[0]
        val attributes = face.attributes
        result.gender = attributes.gender.value
        result.age = attributes.age.value
        // Only an exact "Male" picks the male score; any other gender value uses the female score.
        result.beauty = if ("Male" == result.gender) attributes.beauty.male_score else attributes.beauty.female_score
        result.health = EmotionHelper.getSkinHealth(attributes.skinstatus).toInt()
        // Throws if the application instance is not yet set, because of the !!.
        result.emotion = EmotionHelper.getEmotionText(LeApplication.getInstance()!!.applicationContext, attributes.emotion)
        result.expression = EmotionHelper.getEmotionScore(attributes.emotion, attributes.smile.value)

        val landmark = face.landmark
        // Only the outer corners: the left brow's left end and the right brow's right end.
        result.eyebrow = listOf(
                Point(landmark.left_eyebrow_left_corner.x, landmark.left_eyebrow_left_corner.y),
                Point(landmark.right_eyebrow_right_corner.x, landmark.right_eyebrow_right_corner.y))
        result.eye = listOf(
                Point(landmark.left_eye_left_corner.x, landmark.left_eye_left_corner.y),
                Point(landmark.left_eye_right_corner.x, landmark.left_eye_right_corner.y),
                Point(landmark.right_eye_left_corner.x, landmark.right_eye_left_corner.y),
                Point(landmark.right_eye_right_corner.x, landmark.right_eye_right_corner.y)
        )
        result.contour = listOf(
                Point(landmark.contour_left4.x, landmark.contour_left4.y),
                Point(landmark.contour_right4.x, landmark.contour_right4.y))
        // The first nose point is the midpoint of the two nose contour points, e.g. (100, 200) and
        // (140, 210) give (120, 205); the second is the tip.
        result.nose = listOf(
                Point((landmark.nose_contour_left1.x + landmark.nose_contour_right1.x) / 2, (landmark.nose_contour_left1.y + landmark.nose_contour_right1.y) / 2),
                Point(landmark.nose_tip.x, landmark.nose_tip.y))
        // Points go around the mouth: left corner, top of upper lip, right corner, bottom of lower
        // lip.
        result.mouth = listOf(
                Point(landmark.mouth_left_corner.x, landmark.mouth_left_corner.y),
                Point(landmark.mouth_upper_lip_top.x, landmark.mouth_upper_lip_top.y),
                Point(landmark.mouth_right_corner.x, landmark.mouth_right_corner.y),
                Point(landmark.mouth_lower_lip_bottom.x, landmark.mouth_lower_lip_bottom.y))
        result.detectResult = faceplusResult
        return result
    }
}
