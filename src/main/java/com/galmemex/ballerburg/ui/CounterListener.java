/*
 * Single-method callback interface; onCount takes no arguments and returns nothing.
 */
package com.galmemex.ballerburg.ui;

public interface CounterListener {
    void onCount();
}
