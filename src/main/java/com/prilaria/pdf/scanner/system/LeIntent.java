/*
 * Intent subclass whose class-target constructor substitutes the application instance for a null
 * context.
 */
package com.prilaria.pdf.scanner.system;

import android.content.Context;
import android.content.Intent;

import com.prilaria.pdf.scanner.LeApplication;

public class LeIntent extends Intent {

  public LeIntent() {

  }

  public LeIntent(Context c, Class<?> cls) {
    super(c != null ? c : LeApplication.getInstance(), cls);
  }
}
