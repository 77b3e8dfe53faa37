/*
 * Connects CameraActivity's layout views to its fields and later releases them. The constructor
 * looks up each view by id under the given source view, checks its type, and stores it in the
 * matching field of the target. unbind() sets those same fields to null. Run the constructor
 * before the activity reads any of these fields. unbind() may be called only once per binding.
 */
package com.prilaria.pdf.scanner.camera;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.translate.PopupListView;

public class CameraActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind() runs and is null afterwards; unbind() relies on that null
     * to detect a second call.
     */
    private CameraActivity target;

    /**
     * Each lookup throws an exception naming the field if the id is absent from the source view or
     * the view has a different type. A layout change that drops or retypes one of these ids
     * therefore fails here, at binding time, not later as a null or cast error.
     */
    public CameraActivity_ViewBinding(CameraActivity target, View source) {
        this.target = target;
        target.mTakePicView = Utils.findRequiredViewAsType(source, R.id.take_picture, "field 'mTakePicView'", ImageView.class);
        target.mTakenView = Utils.findRequiredViewAsType(source, R.id.taken_pic, "field 'mTakenView'", AppCompatImageView.class);
        target.mNumberView = Utils.findRequiredViewAsType(source, R.id.pic_number_view, "field 'mNumberView'", TextView.class);
        target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", ViewGroup.class);
        // The from-language and to-language groups below each bind the same five parts: container,
        // PopupListView, layout, down arrow and text. They differ only in their ids.
        target.mFromLanguageList = Utils.findRequiredViewAsType(source, R.id.from_language_list, "field 'mFromLanguageList'", PopupListView.class);
        target.mFromLanguageLayout = Utils.findRequiredViewAsType(source, R.id.from_language_layout, "field 'mFromLanguageLayout'", RelativeLayout.class);
        target.mFromLanguageDown = Utils.findRequiredViewAsType(source, R.id.from_language_down, "field 'mFromLanguageDown'", ImageView.class);
        target.mFromLanguageText = Utils.findRequiredViewAsType(source, R.id.from_language_text, "field 'mFromLanguageText'", TextView.class);
        target.to = Utils.findRequiredViewAsType(source, R.id.to, "field 'to'", ViewGroup.class);
        target.mToLanguageList = Utils.findRequiredViewAsType(source, R.id.to_language_list, "field 'mToLanguageList'", PopupListView.class);
        target.mToLanguageLayout = Utils.findRequiredViewAsType(source, R.id.to_language_layout, "field 'mToLanguageLayout'", RelativeLayout.class);
        target.mToLanguageDown = Utils.findRequiredViewAsType(source, R.id.to_language_down, "field 'mToLanguageDown'", ImageView.class);
        target.mToLanguageText = Utils.findRequiredViewAsType(source, R.id.to_language_text, "field 'mToLanguageText'", TextView.class);
        target.mTranslateView = Utils.findRequiredViewAsType(source, R.id.translate_view, "field 'mTranslateView'", TextView.class);
        target.mTranslateLayout = Utils.findRequiredViewAsType(source, R.id.rl_translate_mode, "field 'mTranslateLayout'", RelativeLayout.class);
        target.mOCRView = Utils.findRequiredViewAsType(source, R.id.ocr_view, "field 'mOCRView'", TextView.class);
        target.mSingleView = Utils.findRequiredViewAsType(source, R.id.single_view, "field 'mSingleView'", TextView.class);
        target.mBatchView = Utils.findRequiredViewAsType(source, R.id.batch_view, "field 'mBatchView'", TextView.class);
        target.mLightView = Utils.findRequiredViewAsType(source, R.id.light_setting, "field 'mLightView'", ImageView.class);
        // The save view is bound as a plain View with no type check, so the layout may use any
        // view class for this id.
        target.mSaveView = Utils.findRequiredView(source, R.id.camera_save_doc, "field 'mSaveView'");
        target.mCloseView = Utils.findRequiredViewAsType(source, R.id.close_iv, "field 'mCloseView'", ImageView.class);
        target.mOcrLayout = Utils.findRequiredViewAsType(source, R.id.rl_ocr_layout, "field 'mOcrLayout'", RelativeLayout.class);
        target.mOcrTimesLayout = Utils.findRequiredViewAsType(source, R.id.ll_ocr_times, "field 'mOcrTimesLayout'", LinearLayout.class);
        target.mOcrAd = Utils.findRequiredViewAsType(source, R.id.tv_ocr_ad, "field 'mOcrAd'", TextView.class);
        target.mOcrTimes = Utils.findRequiredViewAsType(source, R.id.tv_ocr_times, "field 'mOcrTimes'", TextView.class);
        target.mOcrTencent = Utils.findRequiredViewAsType(source, R.id.tv_ocr_tencent, "field 'mOcrTencent'", TextView.class);
        target.mOcrGoogle = Utils.findRequiredViewAsType(source, R.id.tv_ocr_google, "field 'mOcrGoogle'", TextView.class);
    }

    /**
     * Throws IllegalStateException on a second call, because the first call already set the target
     * to null.
     */
    @Override
    public void unbind() {
        CameraActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields are, so a second call stops at the check above
        // instead of clearing again.
        this.target = null;

        // Setting every bound field to null stops the activity from keeping these views alive
        // after unbinding. Any code that reads one of them afterwards gets null.
        target.mTakePicView = null;
        target.mTakenView = null;
        target.mNumberView = null;
        target.from = null;
        target.mFromLanguageList = null;
        target.mFromLanguageLayout = null;
        target.mFromLanguageDown = null;
        target.mFromLanguageText = null;
        target.to = null;
        target.mToLanguageList = null;
        target.mToLanguageLayout = null;
        target.mToLanguageDown = null;
        target.mToLanguageText = null;
        target.mTranslateView = null;
        target.mTranslateLayout = null;
        target.mOCRView = null;
        target.mSingleView = null;
        target.mBatchView = null;
        target.mLightView = null;
        target.mSaveView = null;
        target.mCloseView = null;
        target.mOcrLayout = null;
        target.mOcrTimesLayout = null;
        target.mOcrAd = null;
        target.mOcrTimes = null;
        target.mOcrTencent = null;
        target.mOcrGoogle = null;
    }
}
