/*
 * Turns face-analysis scores into display values: the label of the strongest emotion, the largest
 * skin-status value, and an expression score. The expression score mixes the smile value with the
 * top emotion's score, using weights chosen by which emotion is top.
 */
package com.prilaria.pdf.scanner.faceold.faceplus

import android.content.Context
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.util.Logger
import com.happylife.face_plus.bean.Emotion
import com.happylife.face_plus.bean.Skinstatus

object EmotionHelper {
    private val TAG = javaClass.simpleName
    fun getEmotionText(context: Context, emotion: Emotion): String {
        // This array must list names in the same order as the seven scores below: anger, disgust,
        // fear, happiness, neutral, sadness, surprise.
        val emotionNames = context.resources.getStringArray(R.array.emotion_faceplus)
        val emotionScores = doubleArrayOf(emotion.anger, emotion.disgust, emotion.fear, emotion.happiness, emotion.neutral, emotion.sadness, emotion.surprise)
        val maxIndex = DoubleArrayUtil.indexOfMax(emotionScores)
        return emotionNames[maxIndex]
    }

    fun getSkinHealth(skinstatus: Skinstatus): Double {
        val arr = doubleArrayOf(skinstatus.acne, skinstatus.dark_circle, skinstatus.health, skinstatus.stain)
        return DoubleArrayUtil.maxValue(arr)
    }

    fun getEmotionScore(emotion: Emotion, smile: Double): Int {
        val emotionScores = doubleArrayOf(emotion.anger, emotion.disgust, emotion.fear, emotion.happiness, emotion.neutral, emotion.sadness, emotion.surprise)
        val index = DoubleArrayUtil.indexOfMax(emotionScores)
        // 得分 = 笑容得分*笑容权重 + 最大表情得分*表情权重
        val translateScore: Double
        val w_emotion: Double
        var w_smile: Double
        w_smile = 0.4
        // Happiness (index 3) falls to the else branch and gets 0.5 and 0.5, e.g. smile 80 and
        // happiness 90 give 40 + 45 = 85, while top anger 70 with smile 20 gives 8 + 7 = 15.
        when (index) {
            0, 1 -> {
                w_emotion = 0.1
            }
            2 -> {
                w_emotion = 0.2
            }
            4 -> {
                w_emotion = 0.4
            }
            5, 6 -> {
                w_emotion = 0.3
            }
            else -> {
                w_emotion = 0.5
                w_smile = 0.5
            }
        }
        translateScore = smile * w_smile + emotionScores[index] * w_emotion
        Logger.debug(TAG, "表情转换：$smile * $w_smile + ${emotionScores[index]} * $w_emotion = $translateScore")

        // toInt drops the fraction, so 84.9 becomes 84.
        return translateScore.toInt()
    }
}
