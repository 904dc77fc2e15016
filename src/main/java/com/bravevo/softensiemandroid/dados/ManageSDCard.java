/*
 * Turns the Android external storage state into three flags: available, writable and readable, and
 * read-only. getStateSDcard() reads Environment.getExternalStorageState(), logs the state and sets
 * all three flags together for each state it recognizes. The flags start false, so callers must
 * call it before the getters. A state matched by no branch leaves the flags as the previous call
 * set them. The setters let a caller overwrite flags directly, and the next getStateSDcard() call
 * replaces them.
 */
package com.bravevo.softensiemandroid.dados;

import android.os.Environment;
import android.util.Log;

public class ManageSDCard {

    private static final String TAG = "ManageSDCard";
    /**
     * Changed only by getStateSDcard() or setSdCardAvailable(), and false until one of them runs.
     */
    private boolean sdCardAvailable;
    private boolean sdCardWritableReadable;
    private boolean sdCardReadableOnly;

    /**
     * Each recognized branch assigns all three flags, so writable-readable and read-only are never
     * both true afterwards. MEDIA_CHECKING is the one state counted as available while being
     * neither readable nor writable.
     */
    public void getStateSDcard() {
        String stateSDcard = Environment.getExternalStorageState();
        if (Environment.MEDIA_BAD_REMOVAL.equals(stateSDcard)) {
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia removida.");
        } else if (Environment.MEDIA_CHECKING.equals(stateSDcard)) {
            sdCardAvailable = true;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia sendo verificada.");
        } else if (Environment.MEDIA_MOUNTED.equals(stateSDcard)) {
            // MEDIA_MOUNTED is the only state that sets the writable flag, so a caller that writes
            // needs isSdCardWritableReadable() and not just availability.
            sdCardAvailable = true;
            sdCardWritableReadable = true;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia com permissão de escrita e leitura.");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stateSDcard)) {
            sdCardAvailable = true;
            sdCardWritableReadable = false;
            sdCardReadableOnly = true;
            Log.d(TAG, "Midia com permissão somente leitura.");
        } else if (Environment.MEDIA_NOFS.equals(stateSDcard)) {
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia com sistema de arquivos não compatível.");
        } else if (Environment.MEDIA_REMOVED.equals(stateSDcard)) {
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia não presente.");
        } else if (Environment.MEDIA_SHARED.equals(stateSDcard)) {
            // Storage shared over USB counts as not available.
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia compartilhada via USB.");
        } else if (Environment.MEDIA_UNMOUNTABLE.equals(stateSDcard)) {
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia não pode ser montada");
        } else if (Environment.MEDIA_UNMOUNTED.equals(stateSDcard)) {
            sdCardAvailable = false;
            sdCardWritableReadable = false;
            sdCardReadableOnly = false;
            Log.d(TAG, "Midia não montada.");
        }
    }

    public boolean isSdCardAvailable() {
        return sdCardAvailable;
    }

    public void setSdCardAvailable(boolean sdCardAvailable) {
        this.sdCardAvailable = sdCardAvailable;
    }

    public boolean isSdCardWritableReadable() {
        return sdCardWritableReadable;
    }

    public void setSdCardWritableReadable(boolean sdCardWritableReadable) {
        this.sdCardWritableReadable = sdCardWritableReadable;
    }

    public boolean isSdCardReadableOnly() {
        return sdCardReadableOnly;
    }

    public void setSdCardReadableOnly(boolean sdCardReadableOnly) {
        this.sdCardReadableOnly = sdCardReadableOnly;
    }
}
