package com.bravevo.softensiemandroid.adapters;

/**
 * One no-argument hook; the caller decides when onHold fires.
 */
public interface ListCallBack
{
    void onHold();
}
