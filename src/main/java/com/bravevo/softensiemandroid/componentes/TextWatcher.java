/*
 * Receives text changes with the arguments of Android's TextWatcher.onTextChanged.
 */
package com.bravevo.softensiemandroid.componentes;

interface TextWatcher {
    void watch(CharSequence s, int start, int before, int count);
}
