/*
 * Loads a view's settings from its XML attributes and default style.
 */
package com.bravevo.softensiemandroid.componentes;

import android.util.AttributeSet;

public interface SiemView {
    void load(AttributeSet attrs, int defStyleAttr);
}
