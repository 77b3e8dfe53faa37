/*
 * Base screen for a face result: subclasses give the layout, and onCreate binds views, sets the
 * title with a share icon and deletes any share image left from before. The share icon reaches
 * showShareDialog through handleClick; it renders the content view into a poster bitmap and saves
 * it once, then reuses one dialog. Every way out returns RESULT_OK, and retest adds a true flag so
 * the caller can tell it apart.
 */
package com.prilaria.pdf.scanner.faceold.face

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.analytics.Analytics
import com.prilaria.pdf.scanner.faceold.base.TitlebarActivity
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil
import com.prilaria.pdf.scanner.faceold.faceplus.ShareUtil
import com.prilaria.pdf.scanner.faceold.share.ShareDialog
import java.io.File

abstract class BaseFaceResultActivity : TitlebarActivity(), View.OnClickListener {
    private val TAG = javaClass.simpleName

    @JvmField
    @BindView(R.id.content_view)
    var mContentLayout: ViewGroup? = null

    private var shareImageName: String? = null

    private var sharePath: String? = null

    private var imageSharer: ShareDialog? = null

    override fun onClick(v: View?) {

    }

    @OnClick(R.id.tv_accomplish)
    fun accomplish() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    @OnClick(R.id.tv_retest)
    fun retest() {
        val intent = Intent()
        // Both buttons return RESULT_OK, so this extra is the only thing that marks a retest.
        intent.putExtra(getString(R.string.extra_key_choose_first), true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showShareDialog() {
        mContentLayout = findViewById(R.id.content_view)
        // The poster is built only when no file exists at sharePath; initSharePath deletes that
        // file in onCreate, so this activity's first share renders the current content and later
        // shares reuse the saved image.
        if (!File(sharePath).exists()) {
            FileUtil.saveBitmap(ShareUtil.buildPosterBitmap(this, mContentLayout, Color.parseColor("#383570")), shareImageName)
        }
        // The dialog is built once and given the path only then, so sharePath must not change
        // after the first share.
        if (imageSharer == null) {
            imageSharer = ShareDialog(this, object : ShareDialog.ShareListener {
                override fun onShare() {
                    ShareUtil.shareImage(this@BaseFaceResultActivity, sharePath)
                }
            })
            imageSharer?.setImagePath(sharePath)
        }
        imageSharer?.showDialog()
    }

    /**
     * Back reports RESULT_OK, the same as accomplish.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ButterKnife.bind(this)

        initTitle()
        // Sets shareImageName and sharePath, which showShareDialog needs. It also
        // removes a share image left from an earlier result.
        initSharePath()

        setTitlebarVisible(true)

        // These listeners replace the ones ButterKnife set from @OnClick during bind, so each
        // click runs once; the retest one also logs an analytics event first.
        findViewById<View>(R.id.tv_retest).setOnClickListener {
            Analytics.getInstance().logEvent("older_clearresult_retest")
            retest()
        }
        findViewById<View>(R.id.tv_accomplish).setOnClickListener { accomplish() }
    }

    fun initTitle() {
        setTitle(R.string.face)
        setSettingIcon(R.drawable.ic_share)
    }

    fun initSharePath() {
        shareImageName = getString(R.string.share_image)
        sharePath = FileUtil.getFilePath(shareImageName)
        val shareFile = File(sharePath)
        if (shareFile.exists()) {
            shareFile.delete()
        }
    }

    override fun handleClick(view: View): Boolean {
        // The share icon in the title bar has the title_settings id; the click still goes on to
        // the parent.
        if(view.id == R.id.title_settings) {
            showShareDialog()
        }
        return super.handleClick(view)
    }
}
