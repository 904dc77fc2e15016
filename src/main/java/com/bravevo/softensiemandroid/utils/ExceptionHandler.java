package com.bravevo.softensiemandroid.utils;

import android.app.Activity;
import android.util.Log;

import com.bravevo.softensiemandroid.dados.SendEmail;

/**
 * Process-wide handler for uncaught exceptions: it sends the log e-mail, waits for it, and ends
 * the process as Android's own handler would.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final long ESPERA_ENVIO_MS = 10000;
    private final Activity activity;

    public ExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("ExceptionHandler", "uncaught in " + thread.getName(), throwable);
        SendEmail email = Utils.sendLogEmail(activity.getClass().getSimpleName() + "-"
                + Utils.makeLogString(activity, throwable));
        try {
            email.join(ESPERA_ENVIO_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
