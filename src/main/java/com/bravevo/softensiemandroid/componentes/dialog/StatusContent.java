package com.bravevo.softensiemandroid.componentes.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevo.softensiemandroid.R;

/**
 * Conteúdo de sucesso ou erro para os dialogos
 */
public class StatusContent {

    /**
     * Exibe uma tela de sucesso com uma mensagem personalizada
     * @param activity - a Activity
     * @return View - pronto para exibição.
     */
    public static View success(Activity activity, String mensagem) {
        // Builds a dialogo_status view showing only the success icon. The result suits
        // SiemDialog.setConteudo(View).
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // Inflated with no parent, so root layout params take effect only once the view is added
        // to a container.
        View v = layoutInflater.inflate(R.layout.dialogo_status, null);

        ImageView success = v.findViewById(R.id.ic_success);
        ImageView fail = v.findViewById(R.id.ic_fail);
        TextView txtMensagem = v.findViewById(R.id.txv_msg);

        success.setVisibility(View.VISIBLE);
        fail.setVisibility(View.GONE);
        // Only null falls back to the default text. An empty string shows an empty message.
        if (mensagem != null) {
            txtMensagem.setText(mensagem);
        } else {
            txtMensagem.setText("Sucesso!");
        }

        return v;
    }

    /**
     * Exibe uma tela de sucesso com uma mensagem padrão de sucesso
     */
    public static View success(Activity activity) {
        return StatusContent.success(activity, null);
    }

    /**
     * Exibe uma tela de error com uma mensagem personalizada
     * @param activity - a Activity
     * @return View - pronto para exibição.
     */
    public static View fail(Activity activity, String mensagem) {
        // Same as success, but shows only the fail icon.
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        View v = layoutInflater.inflate(R.layout.dialogo_status, null);

        ImageView success = v.findViewById(R.id.ic_success);
        ImageView fail = v.findViewById(R.id.ic_fail);
        TextView txtMensagem = v.findViewById(R.id.txv_msg);

        fail.setVisibility(View.VISIBLE);
        success.setVisibility(View.GONE);
        // Only null falls back to the default text. An empty string shows an empty message.
        if (mensagem != null) {
            txtMensagem.setText(mensagem);
        } else {
            txtMensagem.setText("Falhou!");
        }

        return v;
    }

    /**
     * Exibe uma tela de error com uma mensagem padrão de erro
     * @param activity - a Activity
     * @return View - pronto para exibição.
     */
    public static View fail(Activity activity) {
        return StatusContent.fail(activity, null);
    }
}
