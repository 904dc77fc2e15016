/*
 * Stand-in for Printooth's pairing screen (see Printooth.java): one button pairs the stand-in
 * printer and returns RESULT_OK; leaving with back returns RESULT_CANCELED.
 */
package com.mazenrashed.printooth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.mazenrashed.printooth.Printooth;

public class ScanningActivity extends Activity {
    public static final String STAND_IN_ADDRESS = "00:11:22:33:44:55";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button parear = new Button(this);
        parear.setText("Parear impressora " + STAND_IN_ADDRESS);
        parear.setOnClickListener(view -> {
            Printooth.INSTANCE.setPrinter(STAND_IN_ADDRESS);
            setResult(RESULT_OK);
            finish();
        });
        setContentView(parear);
    }
}
