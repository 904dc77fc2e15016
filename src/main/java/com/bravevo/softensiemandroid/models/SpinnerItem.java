package com.bravevo.softensiemandroid.models;

/**
 * One spinner entry: the text shown and the id of what it stands for.
 */
public class SpinnerItem {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
