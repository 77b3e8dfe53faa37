/*
 * Binds and releases the view fields of TranslateResultActivity; ButterKnife.bind reaches the
 * constructor with the view to search. Each required lookup fails when the id is absent or the
 * view has another type, so the layout must contain all ten views. unbind may run only once: it
 * clears target first, so a second call throws IllegalStateException, and then it nulls every
 * bound field.
 */
package com.prilaria.pdf.scanner.translate;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class TranslateResultActivity_ViewBinding implements Unbinder {

  private TranslateResultActivity target;

  public TranslateResultActivity_ViewBinding(TranslateResultActivity target, View view) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(view, R.id.image, "field 'imageView'", ImageView.class);
    target.tranResult = Utils.findRequiredViewAsType(view, R.id.tran_result, "field 'tranResult'", TextView.class);
    target.artworkMaster = Utils.findRequiredViewAsType(view, R.id.artworkMaster, "field 'artworkMaster'", Button.class);
    target.finish = Utils.findRequiredViewAsType(view, R.id.finish, "field 'finish'", Button.class);
    target.fromLanguage = Utils.findRequiredViewAsType(view, R.id.fromLanguage, "field 'fromLanguage'", TextView.class);
    target.fromText = Utils.findRequiredViewAsType(view, R.id.fromText, "field 'fromText'", TextView.class);
    target.fromCopy = Utils.findRequiredViewAsType(view, R.id.fromCopy, "field 'fromCopy'", Button.class);
    target.toLanguage = Utils.findRequiredViewAsType(view, R.id.toLanguage, "field 'toLanguage'", TextView.class);
    target.toText = Utils.findRequiredViewAsType(view, R.id.toText, "field 'toText'", TextView.class);
    target.toCopy = Utils.findRequiredViewAsType(view, R.id.toCopy, "field 'toCopy'", Button.class);
  }

  @Override
  public void unbind() {
    TranslateResultActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.imageView = null;
    target.tranResult = null;
    target.artworkMaster = null;
    target.finish = null;
    target.fromLanguage = null;
    target.fromText = null;
    target.fromCopy = null;
    target.toLanguage = null;
    target.toText = null;
    target.toCopy = null;
  }
}
