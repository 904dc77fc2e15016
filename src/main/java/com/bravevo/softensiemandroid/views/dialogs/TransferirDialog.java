/*
 * Builds the export dialog: a spinner with the dropbox, siemcore and usb string texts, and a click
 * listener that shows it in a SiemDialog. The spinner's current text is kept in a shared holder.
 * When SiemDialog invokes its callback, Transferencia runs on the main thread with that text, and
 * a second dialog reports success or failure.
 */
package com.bravevo.softensiemandroid.views.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.adapters.SiemSpnAdapter;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.componentes.dialog.StatusContent;
import com.bravevo.softensiemandroid.models.SpinnerItem;
import com.bravevo.softensiemandroid.utils.interfaces.Callback;
import com.bravevo.softensiemandroid.viewmodels.transferir.Transferencia;

import java.util.ArrayList;
import java.util.List;

public class TransferirDialog {
    public static View.OnClickListener open(Activity activity) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.dialogo_transferir, null);
        Spinner spnTransferir = layout.findViewById(R.id.spn_sync);

        SpinnerItem dropbox = new SpinnerItem();
        SpinnerItem siemcore = new SpinnerItem();
        SpinnerItem usb = new SpinnerItem();
        dropbox.setText(activity.getString(R.string.dropbox));
        siemcore.setText(activity.getString(R.string.siemcore));
        usb.setText(activity.getString(R.string.usb));

        // One-element array so the listener and lambdas can update a captured local; it stays
        // empty until a selection event arrives.
        final String[] spinnerSelectedValues = {""};
        List<SpinnerItem> itens = new ArrayList<>();
        itens.add(dropbox);
        itens.add(siemcore);
        itens.add(usb);

        SiemSpnAdapter adapterTransferir = new SiemSpnAdapter(activity, itens);
        spnTransferir.setAdapter(adapterTransferir);

        spnTransferir.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem spnItem = (SpinnerItem) parent.getSelectedItem();
                spinnerSelectedValues[0] = spnItem.getText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        return v -> {
            // The export and the status dialog are posted to the main looper, so they run on the
            // UI thread whatever thread calls the callback.
            Callback callback = () -> new Handler(Looper.getMainLooper()).post(() -> {
                // Only the usb text can yield true; any other or empty value gives the failure
                // status.
                boolean exportado = new Transferencia(activity).exportar(spinnerSelectedValues[0]);
                SiemDialog siemDialog = new SiemDialog(activity, null);
                siemDialog.setTitulo("Status");
                siemDialog.setConteudo(exportado ? StatusContent.success(activity) : StatusContent.fail(activity));
                siemDialog.show();
            });

            // Every click passes the same inflated layout, so the spinner keeps its last choice
            // between dialogs.
            SiemDialog siemDialog = new SiemDialog(activity, callback);
            siemDialog.setTitulo("Exportar via:");
            siemDialog.setConteudo(layout);
            siemDialog.show();

        };
    }
}
