/*
 * Defines a Doc subtype that adds no fields or behaviour of its own.
 */
package com.prilaria.pdf.scanner.comom;

public class AdDoc extends Doc {

}
