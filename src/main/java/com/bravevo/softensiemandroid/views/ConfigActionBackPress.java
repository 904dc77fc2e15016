/*
 * Callback for the custom action bar's back arrow, and for back presses while SiemActivity awaits
 * confirmation.
 */
package com.bravevo.softensiemandroid.views;

public interface ConfigActionBackPress {
    void onActionBackPress();
}
