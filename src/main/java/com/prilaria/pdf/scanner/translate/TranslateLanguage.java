/*
 * Serializable language record: PopupListView shows its name, TranslateResultActivity logs its
 * code, and id has no getter.
 */
package com.prilaria.pdf.scanner.translate;

import java.io.Serializable;

public class TranslateLanguage implements Serializable {

  private int id;
  private String name;
  private String code;

  public TranslateLanguage(int id, String name, String code) {
    this.id = id;
    this.name = name;
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public String getCode() {
    return code;
  }
}
