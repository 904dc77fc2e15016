package com.bravevo.softensiemandroid;

import android.os.Bundle;

import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;
import com.bravevo.softensiemandroid.views.dialogs.TransferirDialog;

/**
 * Transfer screen: its button opens the export dialog, the same one as the action bar's sync
 * icon.
 */
public class ActivityTransferir extends SiemActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config(getString(R.string.transferir_dados), new ConfigActions(this, null));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferir);
        findViewById(R.id.btn_exportar).setOnClickListener(TransferirDialog.open(this));
    }

    @Override
    public void onActionBackPress() {
        finish();
    }
}
