/*
 * Callback for the custom action bar's delete icon in SiemActivity.
 */
package com.bravevo.softensiemandroid.views;

public interface ConfigActionDeletePress {
    void onActionDeletePress();
}
