package com.bravevo.softensiemandroid.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.bravevo.softensiemandroid.BuildConfig;
import com.bravevo.softensiemandroid.dados.PassAuthenticator;
import com.bravevo.softensiemandroid.dados.SendEmail;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: error and install e-mails, short messages and the text forms of
 * numbers and price-table names.
 */
public class Utils {
    /**
     * Separator between a price-table name and the id of the payment form linked to it, as in
     * "Varejo---4".
     */
    private static final String SEPARADOR_FORMA_PAGAMENTO = "---";

    /**
     * The text of an error log: date, app and device, the screen when a context is given, and the
     * stack trace.
     */
    public static String makeLogString(Context context, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        return "Data: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date()) +
                "\nVersão: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")" +
                "\nAparelho: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")" +
                (context != null ? "\nTela: " + context.getClass().getSimpleName() : "") +
                "\n\n" + stackTrace;
    }

    /**
     * Sends the log on its own thread from the logs account to itself. Nothing is thrown back to
     * the caller, which is usually a catch block.
     */
    public static SendEmail sendLogEmail(String log) {
        SendEmail email = new SendEmail("Log de erro " + BuildConfig.VERSION_NAME, log,
                PassAuthenticator.LOGS_EMAIL, PassAuthenticator.LOGS_EMAIL);
        try {
            email.start();
        } catch (Exception e) {
            Log.e("Utils", "log e-mail not sent", e);
        }
        return email;
    }

    /**
     * Sends the installation message from the metrics account and records in CONST_PREFS that it
     * was sent, so ActivityPrincipal sends it only once.
     */
    public static void sendMetricaEmail(Context context) {
        String corpo = "Nova instalação" +
                "\nVersão: " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")" +
                "\nAparelho: " + Build.MANUFACTURER + " " + Build.MODEL +
                "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        new SendEmail("Instalação " + BuildConfig.APPLICATION_ID, corpo,
                PassAuthenticator.METRICAS_EMAIL, PassAuthenticator.METRICAS_EMAIL).start();
        context.getSharedPreferences("CONST_PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("EMAIL_INSTALACAO_ENVIADO", true).apply();
    }

    public static void toastShow(Context context, String mensagem) {
        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
    }

    /**
     * "12.50" becomes "12,50".
     */
    public static String pontoParaVirgula(String valor) {
        return valor.replace('.', ',');
    }

    /**
     * "Varejo---4" becomes "Varejo"; a name without a link is returned as it is and null as "".
     */
    public static String removeFormaPagamentoString(String nomeTabela) {
        if (nomeTabela == null) return "";
        int separador = nomeTabela.indexOf(SEPARADOR_FORMA_PAGAMENTO);
        return separador < 0 ? nomeTabela : nomeTabela.substring(0, separador);
    }

    /**
     * Links a price-table name to a payment form: ("Varejo", 4) and ("Varejo---2", 4) both give
     * "Varejo---4".
     */
    public static String addFormaPagamentoString(String nomeTabela, int idFormaPagamento) {
        return removeFormaPagamentoString(nomeTabela) + SEPARADOR_FORMA_PAGAMENTO + idFormaPagamento;
    }
}
