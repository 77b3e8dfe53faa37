/*
 * Serializable source and target languages, passed to TranslateResultActivity as the "data" extra
 * and read there for names and analytics codes.
 */
package com.prilaria.pdf.scanner.translate;

import java.io.Serializable;

public class TranslatePair implements Serializable {

  private TranslateLanguage source;
  private TranslateLanguage target;

  public TranslatePair(TranslateLanguage source, TranslateLanguage target) {
    this.source = source;
    this.target = target;
  }

  public TranslateLanguage getSource() {
    return source;
  }

  public TranslateLanguage getTarget() {
    return target;
  }
}
