/*
 * Binds PreviewActivity's view fields to the inflated layout and nulls them on unbind. The fields
 * cover the page pager and page counter, the edit, OCR and delete controls, the page list and top
 * bar, the translation preview, the "from" and "to" language pickers, and two loading views. It
 * sets no click listeners, so unbind only clears fields. Each lookup is required, so a missing id
 * makes the constructor throw.
 */
package com.prilaria.pdf.scanner.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.translate.PopupListView;
import com.prilaria.pdf.scanner.view.LeRecyclerView;
import com.prilaria.pdf.scanner.view.TopBar;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    // The typed lookups check the found view's class and throw if it does not match, naming the
    // field in the message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pre_viewpager, "field 'mViewPager'", ViewPager.class);
    // mEdit, mOCR and mDeleteView are bound as plain views with no class check.
    target.mEdit = Utils.findRequiredView(source, R.id.edit_pre, "field 'mEdit'");
    target.mOCR = Utils.findRequiredView(source, R.id.ocr_pre, "field 'mOCR'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.delete_preview, "field 'mDeleteView'");
    // Page counter text for the current pager position.
    target.mWhichPage = Utils.findRequiredViewAsType(source, R.id.which_page, "field 'mWhichPage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pre_listview, "field 'mListView'", LeRecyclerView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
    target.translatePreview = Utils.findRequiredViewAsType(source, R.id.translate_preview, "field 'translatePreview'", ImageView.class);
    target.translateLayout = Utils.findRequiredViewAsType(source, R.id.translate_layout, "field 'translateLayout'", FrameLayout.class);
    target.translateImage = Utils.findRequiredViewAsType(source, R.id.translate_image, "field 'translateImage'", ImageView.class);
    // The "from" group: container, popup list, layout, arrow and selected-language text for the
    // source language.
    target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", ViewGroup.class);
    target.mFromLanguageList = Utils.findRequiredViewAsType(source, R.id.from_language_list, "field 'mFromLanguageList'", PopupListView.class);
    target.mFromLanguageLayout = Utils.findRequiredViewAsType(source, R.id.from_language_layout, "field 'mFromLanguageLayout'", RelativeLayout.class);
    target.mFromLanguageDown = Utils.findRequiredViewAsType(source, R.id.from_language_down, "field 'mFromLanguageDown'", ImageView.class);
    target.mFromLanguageText = Utils.findRequiredViewAsType(source, R.id.from_language_text, "field 'mFromLanguageText'", TextView.class);
    // Mirrors the "from" group for the target language.
    target.to = Utils.findRequiredViewAsType(source, R.id.to, "field 'to'", ViewGroup.class);
    target.mToLanguageList = Utils.findRequiredViewAsType(source, R.id.to_language_list, "field 'mToLanguageList'", PopupListView.class);
    target.mToLanguageLayout = Utils.findRequiredViewAsType(source, R.id.to_language_layout, "field 'mToLanguageLayout'", RelativeLayout.class);
    target.mToLanguageDown = Utils.findRequiredViewAsType(source, R.id.to_language_down, "field 'mToLanguageDown'", ImageView.class);
    target.mToLanguageText = Utils.findRequiredViewAsType(source, R.id.to_language_text, "field 'mToLanguageText'", TextView.class);
    // Bound from rl_translate_mode.
    target.mTranslateLayout = Utils.findRequiredViewAsType(source, R.id.rl_translate_mode, "field 'mTranslateLayout'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
    // Filled from the translate_loading id, as a plain view without a class check.
    target.mOcrLoadingView = Utils.findRequiredView(source, R.id.translate_loading, "field 'mOcrLoadingView'");
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, so none of them may be used after unbind.
    target.mViewPager = null;
    target.mEdit = null;
    target.mOCR = null;
    target.mDeleteView = null;
    target.mWhichPage = null;
    target.mListView = null;
    target.mTopBar = null;
    target.translatePreview = null;
    target.translateLayout = null;
    target.translateImage = null;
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
    target.mTranslateLayout = null;
    target.loadingView = null;
    target.mOcrLoadingView = null;
  }
}
