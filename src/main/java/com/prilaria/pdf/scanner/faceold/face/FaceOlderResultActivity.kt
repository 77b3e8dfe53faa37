/*
 * Shows the aged photo that FaceDetectActivity saved over the first file, as a square image sized
 * from the screen width. Layout selection comes from getLayoutId, and setupAvatar then finds,
 * sizes and loads the avatar view.
 */
package com.prilaria.pdf.scanner.faceold.face

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import butterknife.BindView
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.analytics.Analytics
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil
import com.prilaria.pdf.scanner.faceold.faceplus.ImageLoader
import com.prilaria.pdf.scanner.util.DensityUtil

class FaceOlderResultActivity : BaseFaceResultActivity() {

    @BindView(R.id.iv_avatar_1)
    @JvmField
    var mAvatar: ImageView? = null
    private var intent: Intent? = null

    /**
     * super.onCreate must run first so the layout exists before setupAvatar looks up the avatar
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntent()
        setupAvatar()
        Analytics.getInstance().logEvent("older_clearresult_show")
    }

    fun readIntent() {
        intent = getIntent()
        if (intent != null) {
        }
    }



    @SuppressLint("SetTextI18n")
    fun setupAvatar() {
        mAvatar = findViewById(R.id.iv_avatar_1) as ImageView?


        val ivWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(18f) - DensityUtil.dpToPx(15f)

        mAvatar?.layoutParams?.width = ivWidth

        // Height equals width, so the image is square.
        mAvatar?.layoutParams?.height = ivWidth

        // Reads the same first-file path that FaceDetectActivity just overwrote. The last argument
        // is 5dp converted to pixels.
        ImageLoader.loadImageTransformed(this, mAvatar, FileUtil.getFirstFilePath(this), DensityUtil.dpToPx(5f))

    }


    override fun isStatusBarEnabled(): Boolean {
        return false
    }

    /**
     * Must contain iv_avatar_1, which setupAvatar looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_face_older_result
    }
}
