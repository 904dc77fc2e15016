package com.bravevo.softensiemandroid.utils.interfaces;

/**
 * Action run by a dialog button.
 */
@FunctionalInterface
public interface Callback {
    void run();
}
