package com.bravevo.softensiemandroid.viewmodels.transferir;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.ManageSDCard;
import com.bravevo.softensiemandroid.utils.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exports the orders, quotes and sellers (DbAdapter.geraBkp) by the way chosen in the export
 * dialog. Only USB is done here: the tree holds no Dropbox or SIEMcore client, so those fail.
 */
public class Transferencia {
    private final Context context;

    public Transferencia(Context context) {
        this.context = context;
    }

    /**
     * @param via the text of the chosen way, as the export dialog's spinner shows it
     * @return whether the export was written
     */
    public boolean exportar(String via) {
        if (!context.getString(R.string.usb).equals(via)) {
            return false;
        }
        ManageSDCard sdCard = new ManageSDCard();
        sdCard.getStateSDcard();
        if (!sdCard.isSdCardWritableReadable()) {
            return false;
        }
        DbAdapter gerenciadorDados = new DbAdapter(context);
        String bkp;
        gerenciadorDados.open();
        try {
            bkp = gerenciadorDados.geraBkp();
        } finally {
            gerenciadorDados.close();
        }
        String nome = "exportacao_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
        File arquivo = new File(context.getCacheDir(), nome);
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            out.write(bkp.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("Transferencia", "export file not written", e);
            return false;
        }
        try {
            Uri uri = FileManager.Companion.copyFileToDownloads(context, arquivo,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            return uri != null;
        } catch (IOException e) {
            Log.e("Transferencia", "export not copied to Downloads", e);
            return false;
        } finally {
            arquivo.delete();
        }
    }
}
