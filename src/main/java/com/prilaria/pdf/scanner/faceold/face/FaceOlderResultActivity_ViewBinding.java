/*
 * Extends the base result bindings with the avatar image of FaceOlderResultActivity. The
 * constructor binds the shared container and buttons first, then mAvatar. unbind clears mAvatar
 * before handing off to the base.
 */
package com.prilaria.pdf.scanner.faceold.face;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public final class FaceOlderResultActivity_ViewBinding extends BaseFaceResultActivity_ViewBinding {
  /**
   * Kept apart from the base class's private target, so each level tracks and checks its own
   * release.
   */
  private FaceOlderResultActivity target;

  public FaceOlderResultActivity_ViewBinding(FaceOlderResultActivity target, View source) {
    // The base bindings must exist first, because this class only adds mAvatar on top of them.
    super(target, source);

    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar_1, "field 'mAvatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    FaceOlderResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;

    super.unbind();
  }
}
