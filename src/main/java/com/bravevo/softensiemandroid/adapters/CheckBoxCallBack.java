/*
 * Callback pair for a checkbox becoming checked or unchecked.
 */
package com.bravevo.softensiemandroid.adapters;

public interface CheckBoxCallBack
{
    void onCheck();

    void onUnCheck();
}
