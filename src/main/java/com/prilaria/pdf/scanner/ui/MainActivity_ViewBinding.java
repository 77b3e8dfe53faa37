/*
 * Wires MainActivity's view fields and click handlers to the inflated layout and undoes both on
 * unbind. Each clickable view is kept in its own field so unbind can later remove its listener.
 * main_import and v_mask both call clickImport, and old_enter binds only a click handler with no
 * field on the activity. After unbind the activity fields are null, so they must not be used.
 */
package com.prilaria.pdf.scanner.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can detach each listener; the activity holds no reference to old_enter.
   */
  private View cameraView;
  private View importView;
  private View settingsView;
  private View albumView;
  private View wordView;
  private View maskView;
  private View oldView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.ivBridge = Utils.findRequiredViewAsType(source, R.id.iv_bridge, "field 'ivBridge'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.main_camera, "field 'mainCamera' and method 'clickCamera'");
    target.mainCamera = Utils.castView(view, R.id.main_camera, "field 'mainCamera'", ImageView.class);
    cameraView = view;
    // ButterKnife's debouncing listener drops taps that arrive before the previous one is
    // processed, across all debounced views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCamera();
      }
    });
    // The same View object is found once and used for both the field and the listener.
    view = Utils.findRequiredView(source, R.id.main_import, "field 'mainImport' and method 'clickImport'");
    target.mainImport = Utils.castView(view, R.id.main_import, "field 'mainImport'", ImageView.class);
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_settings, "field 'mainSettings' and method 'clickSettings'");
    target.mainSettings = Utils.castView(view, R.id.main_settings, "field 'mainSettings'", ImageView.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_album, "field 'mainAlbum' and method 'clickAlbum'");
    target.mainAlbum = Utils.castView(view, R.id.main_album, "field 'mainAlbum'", ImageView.class);
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.main_word, "field 'mainWord' and method 'clickWord'");
    target.mainWord = Utils.castView(view, R.id.main_word, "field 'mainWord'", ImageView.class);
    wordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWord();
      }
    });
    // A second binding to clickImport, so tapping the mask behind the panel toggles it closed.
    view = Utils.findRequiredView(source, R.id.v_mask, "field 'vMask' and method 'clickImport'");
    target.vMask = view;
    maskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickImport();
      }
    });
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", FrameLayout.class);
    // Required even without a field: if the layout lacks old_enter, binding throws.
    view = Utils.findRequiredView(source, R.id.old_enter, "method 'clickOld'");
    oldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOld();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBridge = null;
    target.mainCamera = null;
    target.mainImport = null;
    target.mainSettings = null;
    target.mainAlbum = null;
    target.mainWord = null;
    target.vMask = null;
    target.mainContent = null;

    // Removing each listener drops the anonymous listeners' reference to the activity, so the
    // views do not keep it alive.
    cameraView.setOnClickListener(null);
    cameraView = null;
    importView.setOnClickListener(null);
    importView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    albumView.setOnClickListener(null);
    albumView = null;
    wordView.setOnClickListener(null);
    wordView = null;
    maskView.setOnClickListener(null);
    maskView = null;
    oldView.setOnClickListener(null);
    oldView = null;
  }
}
