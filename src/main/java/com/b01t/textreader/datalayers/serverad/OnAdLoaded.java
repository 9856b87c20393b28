/*
 * Single-method callback that receives one boolean loaded flag.
 */
package com.b01t.textreader.datalayers.serverad;

public interface OnAdLoaded {
    void adLoad(boolean isLoaded);
}
