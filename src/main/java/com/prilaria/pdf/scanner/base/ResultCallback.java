/*
 * A one-method callback that receives a result of type T.
 */
package com.prilaria.pdf.scanner.base;

public interface ResultCallback<T> {
    void onResult(T result);
}
