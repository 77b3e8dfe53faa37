/*
 * Runs the aging-effect flow for one photo. onCreate reads the face type and chosen age from the
 * intent; for type 5 it inflates a Lottie animation and asks the presenter to detect the face in
 * the first stored file. The presenter answers through the FaceDetectView callbacks. On success
 * the photo is decoded, masked with the age effect, saved back over the first file, and
 * FaceOlderResultActivity is opened. Failures stop the animation and show a dialog whose dismissal
 * finishes this screen. The single disposable field holds whichever Rx chain is current, so
 * onDestroy can cancel it.
 */
package com.prilaria.pdf.scanner.faceold.face

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import butterknife.BindView
import butterknife.ButterKnife
import com.airbnb.lottie.LottieAnimationView
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.analytics.Analytics
import com.prilaria.pdf.scanner.faceold.base.TitlebarActivity
import com.prilaria.pdf.scanner.faceold.effect.OldFaceMasker
import com.prilaria.pdf.scanner.faceold.face.FaceDetectContract.FaceDetectView
import com.prilaria.pdf.scanner.faceold.face.FaceDetectContract.FacePresenter
import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult
import com.prilaria.pdf.scanner.faceold.face.factory.PresenterFactory
import com.prilaria.pdf.scanner.faceold.faceplus2.FaceplusPresenter
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil
import com.prilaria.pdf.scanner.util.Logger
import com.happylife.lib.core.android.common.util.BitmapRecycler
import com.happylife.face_plus.api.RxSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FaceDetectActivity : TitlebarActivity(), FaceDetectView {
    companion object {
        @JvmStatic
        fun start(activity: Activity, faceType: Int, requestCode: Int) {
            val intent = Intent(activity, FaceDetectActivity::class.java)
            intent.putExtra(activity.resources.getString(R.string.extra_key_face_type), faceType)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Same as start, but also passes the age; without it readIntent falls back to 40.
         */
        @JvmStatic
        fun startWithAge(activity: Activity, faceType: Int, age: Int, requestCode: Int) {
            val intent = Intent(activity, FaceDetectActivity::class.java)
            intent.putExtra(activity.resources.getString(R.string.extra_key_face_type), faceType)
            intent.putExtra(activity.resources.getString(R.string.extra_key_chooose_age), age)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * ButterKnife binds this in onCreate, and startFaceDetection looks it up again. A ViewStub can
     * be inflated only once, after which it leaves the view hierarchy.
     */
    @BindView(R.id.viewstub)
    @JvmField
    var mViewStub: ViewStub? = null
    private var animator: ValueAnimator? = null
    private var faceType: Int = 0
    private var faceResult: FaceDetectResult? = null
    /**
     * doneCount and totalCount work as a pair: onImageHandled counts finished images up to
     * totalCount before leaving the screen.
     */
    private var doneCount: Int = 0
    private var totalCount: Int = 0
    private var disposable: Disposable? = null
    private var errorDialogBuilder: AlertDialog.Builder? = null
    private var lottieView: LottieAnimationView? = null
    private val tag = this::class.java.simpleName

    /**
     * Default age, matching the fallback used in readIntent.
     */
    private var chooseAge = 40

    /**
     * Created when the field initializes, before onCreate, with this activity as the view that
     * receives callbacks.
     */
    private var presenter: FacePresenter? = PresenterFactory.create(this, FaceplusPresenter::class.java)

    /**
     * Sets how many images onImageHandled waits for.
     */
    fun setTotalCount(count: Int) {
        totalCount = count
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.old_activity_face_detect)
        ButterKnife.bind(this)
        setupTitleBar()
        // readIntent must run before startFaceDetection, which branches on faceType.
        readIntent()
        startFaceDetection()
        Analytics.getInstance().logEvent("older_scan_show")
    }

    private fun setupTitleBar() {
        titleBar?.setSettingDrawable(R.drawable.ic_back)
        titleBar?.setSettingVisible(false)
    }

    fun readIntent() {
        val intent = intent
        if (intent != null) {
            // A missing extra gives 0, so startFaceDetection then starts nothing.
            faceType = intent.getIntExtra(getString(R.string.extra_key_face_type), 0)
            chooseAge = intent.getIntExtra(getString(R.string.extra_key_chooose_age), 40)
        }
    }

    fun startFaceDetection() {
        // face type 5 is the older-face effect
        if (faceType == 5) {
            mViewStub = findViewById<View>(R.id.viewstub) as ViewStub?
            val view = mViewStub?.inflate()
            // Kept so stopAnimations can cancel this animation later.
            lottieView = view?.findViewById(R.id.lav_older) as LottieAnimationView?
            disposable = presenter?.detectFace(FileUtil.getFirstFilePath(this), 0)
        }

    }

    /**
     * Disposing first stops a pending detection or masking chain from calling back into a
     * destroyed activity.
     */
    override fun onDestroy() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
        stopAnimations()
        super.onDestroy()
    }

    //face++请求服务器成功
    override fun processFaceResult(result: FaceDetectResult?) {
        // Stored in a field because the map step below reads faceResult when it runs, not when the
        // chain is built.
        this.faceResult = result

        // Reset so the count starts fresh for each result.
        doneCount = 0

        // This chain replaces the detection disposable in the field, so onDestroy and
        // showUploadFailed now cancel the masking work.
        disposable = Observable.create(object : ObservableOnSubscribe<Bitmap> {
            override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
                try {
                    emitter.onNext(BitmapFactory.decodeFile(FileUtil.getFirstFilePath(this@FaceDetectActivity)))
                } catch (out: OutOfMemoryError) {
                    // An out-of-memory error while decoding ends the chain through onError, which
                    // reaches showUploadFailed.
                    Logger.error(tag, out)
                    emitter.onError(out)
                    System.gc()
                }
            }
        }
        ).map(object : Function<Bitmap, Bitmap> {
            override fun apply(bitmap: Bitmap): Bitmap? {
                var newBitmap: Bitmap?
                try {
                    // If masking runs out of memory, the original bitmap passes through unchanged,
                    // so the saved file keeps the original photo.
                    newBitmap = OldFaceMasker.applyOldEffect(this@FaceDetectActivity, bitmap, faceResult, chooseAge)
                } catch (out: OutOfMemoryError) {
                    Logger.error(tag, out)
                    System.gc()
                    newBitmap = bitmap
                }

                // The source is recycled only when the masker returned a new bitmap. Recycling it
                // when both are the same object would hand a recycled bitmap downstream.
                if (bitmap != newBitmap) {
                    BitmapRecycler.recycle(bitmap)
                }
                return newBitmap
            }
        })

                .compose(RxSchedulers.applySchedulers())

                .subscribe(Consumer<Bitmap> {
                    // Overwrites the first file, which is the path FaceOlderResultActivity loads.
                    FileUtil.saveBitmapToFirstName(this@FaceDetectActivity, it)

                    // Only one image is processed, so with a total of 1 the next onImageHandled
                    // call (doneCount 0 to 1) opens the result.
                    setTotalCount(1)

                    onImageHandled()
                }, Consumer<Throwable> { showUploadFailed() })
    }

    //face++请求服务器失败
    override fun showUploadFailed() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable?.dispose()
            }
        }
        stopAnimations()
        showErrorDialog(getString(R.string.upload_human_face))
    }

    override fun onFaceppError() {
        Logger.error(tag, "Face++请求服务器错误，替换为腾讯AI服务器")
        showUploadFailed()
    }

    override fun showNetError() {
        stopAnimations()

        showErrorDialog(getString(R.string.net_error))
    }

    fun onImageHandled() {
        doneCount++
        if (doneCount == totalCount) {
            stopAnimations()
            if (faceType == 5) {
                openOlderResult()
            }
        }
    }

    fun openOlderResult() {
        startActivityForResult(Intent(this, FaceOlderResultActivity::class.java), 103)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever the result screen returns is passed straight back to this activity's caller,
        // whatever the request code.
        setResult(resultCode, data)
        finish()
    }


    private fun stopAnimations() {
        // Each reference is cleared only when its animation was running, so a second call does
        // nothing.
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
            animator = null
        }
        if (lottieView != null && lottieView!!.isAnimating) {
            lottieView!!.cancelAnimation()
            lottieView = null
        }
    }

    private fun showErrorDialog(msg: String) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone. Showing a
        // dialog on a finishing or destroyed activity would fail.
        if (!isFinishing() && (android.os.Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
            // The builder is made once and reused, so later errors only change the message.
            if (errorDialogBuilder == null) {
                errorDialogBuilder = AlertDialog.Builder(this)
                // Both buttons just dismiss, so every path ends in the dismiss listener. That
                // listener returns RESULT_OK with extra_key_choose_first set to true and closes
                // this screen.
                errorDialogBuilder?.setPositiveButton(getString(R.string.retry), RetryClickListener())?.setNegativeButton(getString(R.string.cancel), CancelClickListener())?.setOnDismissListener { dialog ->
                    val intent = Intent()
                    intent.putExtra(getString(R.string.extra_key_choose_first), true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            errorDialogBuilder?.setMessage(msg)
            errorDialogBuilder?.show()
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        return false
    }

    /**
     * Static nested class, so it holds no reference to the activity.
     */
    class RetryClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }
}
