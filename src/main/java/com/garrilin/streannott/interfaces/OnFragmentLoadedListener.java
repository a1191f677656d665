/*
 * Single-method callback that signals that a fragment has finished loading.
 */
package com.garrilin.streannott.interfaces;

public interface OnFragmentLoadedListener {
    void loaded();
}
