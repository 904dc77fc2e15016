package com.bravevo.softensiemandroid.utils.types;

import com.bravevo.softensiemandroid.utils.interfaces.Callback;

/**
 * Text, action and state of one SiemDialog button. A null text keeps the layout's text and a null
 * action only dismisses the dialog.
 */
public class ButtonConfig {
    private Callback action;
    private String text;
    private boolean enabled = true;
    private boolean visible = true;

    public static ButtonConfig New(Callback action, String text, boolean enabled, boolean visible) {
        ButtonConfig config = new ButtonConfig();
        config.setAction(action);
        config.setText(text);
        config.enabled = enabled;
        config.visible = visible;
        return config;
    }

    public Callback getAction() {
        return action;
    }

    public void setAction(Callback action) {
        this.action = action;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }
}
