/*
 * Binds AlbumSelectActivity's crop checkbox and top bar from the given root view, and routes every
 * checked-state change of the checkbox to cropSelect(), whatever the new state. unbind() clears
 * the fields and the listener, and it throws if called a second time.
 */
package com.prilaria.pdf.scanner.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.view.TopBar;

public class AlbumSelectActivity_ViewBinding implements Unbinder {
  private AlbumSelectActivity target;

  /**
   * The checkbox is kept here so unbind can detach its listener after the activity field is
   * cleared.
   */
  private View viewAlbumSelectCrop;

  public AlbumSelectActivity_ViewBinding(AlbumSelectActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.album_select_crop, "field 'checkBox' and method 'cropSelect'");
    target.checkBox = Utils.castView(view, R.id.album_select_crop, "field 'checkBox'", CheckBox.class);
    viewAlbumSelectCrop = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new checked value is ignored, so cropSelect has to toggle its own flag.
        target.cropSelect();
      }
    });
    target.topBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'topBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    AlbumSelectActivity target = this.target;
    // A second unbind fails fast because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.topBar = null;

    ((CompoundButton) viewAlbumSelectCrop).setOnCheckedChangeListener(null);
    viewAlbumSelectCrop = null;
  }
}
