/*
 * Single-method callback that signals that an operation has finished.
 */
package com.garrilin.streannott.interfaces;

public interface OnCompletionListener {
    void onComplete();
}
