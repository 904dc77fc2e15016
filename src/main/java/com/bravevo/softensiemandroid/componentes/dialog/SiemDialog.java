/*
 * A dialog built from the siem_dialog layout, with a title, a message or custom content, and a
 * positive and a negative button. Every public constructor goes through the private one. It reads
 * each optional ButtonConfig into text, action, enabled and visible settings and applies them.
 * Each button runs its action and then dismisses, or only dismisses when it has no action. The
 * DialogActions constructor then replaces both click listeners, and the setters change texts,
 * content or button layout after construction.
 */
package com.bravevo.softensiemandroid.componentes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.utils.interfaces.Callback;
import com.bravevo.softensiemandroid.utils.types.ButtonConfig;

public class SiemDialog extends Dialog {
    private final Button btnPositivo;
    private final TextView btnNegativo;
    private final LinearLayout containerConteudo;
    private final TextView titulo;
    private final TextView conteudo;
    private final Activity context;

    private SiemDialog(Activity activity, ButtonConfig btnConfigPositivo, ButtonConfig btnConfigNegativo, boolean dismissOnAction) {
        super(activity);

        context = activity;

        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.siem_dialog);
        // Removes the window's default background, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titulo = findViewById(R.id.txv_titulo);
        conteudo = findViewById(R.id.txv_conteudo);
        containerConteudo = findViewById(R.id.container_conteudo);
        btnPositivo = findViewById(R.id.btn_positivo);
        btnNegativo = findViewById(R.id.btn_negativo);

        // Defaults for a missing ButtonConfig: the layout's text, enabled, visible and no action.
        String txvPositivo = null;
        Callback onClickPositivo = null;
        boolean isPositivoActive = true;
        boolean isPositivoVisible = true;
        String txvNegativo = null;
        Callback onClickNegativo = null;
        boolean isNegativoActive = true;
        boolean isNegativoVisible = true;

        if (btnConfigPositivo != null) {
            txvPositivo = btnConfigPositivo.getText();
            onClickPositivo = btnConfigPositivo.getAction();
            isPositivoActive = btnConfigPositivo.isEnabled();
            isPositivoVisible = btnConfigPositivo.isVisible();
        }

        if (btnConfigNegativo != null) {
            txvNegativo = btnConfigNegativo.getText();
            onClickNegativo = btnConfigNegativo.getAction();
            isNegativoActive = btnConfigNegativo.isEnabled();
            isNegativoVisible = btnConfigNegativo.isVisible();
        }

        // Null or empty text keeps the text from the layout.
        if (txvPositivo != null && !txvPositivo.isEmpty()) {
            this.btnPositivo.setText(txvPositivo);
        }

        if (txvNegativo != null && !txvNegativo.isEmpty()) {
            this.btnNegativo.setText(txvNegativo);
        }

        conteudo.setGravity(Gravity.START);

        // Copied to a local because onClickPositivo is assigned twice, and a lambda may capture
        // only effectively final variables.
        Callback fnPositivo = onClickPositivo;
        btnPositivo.setOnClickListener(v -> {
            if (fnPositivo == null) {
                dismiss();
            } else {
                fnPositivo.run();
                // Every public constructor passes true here, so when a button has an action the
                // dialog closes after the action runs.
                if (dismissOnAction) dismiss();
            }
        });

        Callback fnNegativo = onClickNegativo;
        btnNegativo.setOnClickListener(v -> {
            if (fnNegativo == null) {
                dismiss();
            } else {
                fnNegativo.run();
                if (dismissOnAction) dismiss();
            }
        });

        btnPositivo.setEnabled(isPositivoActive);
        btnPositivo.setVisibility(isPositivoVisible ? View.VISIBLE : View.GONE);
        btnNegativo.setEnabled(isNegativoActive);
        btnNegativo.setVisibility(isNegativoVisible ? View.VISIBLE : View.GONE);

        // With no action on either button, the negative button is hidden whatever its visible flag
        // said.
        if (onClickPositivo == null && onClickNegativo == null) {
            this.btnNegativo.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Monta um SiemDialogue com o botão Positivo apenas
     */
    public SiemDialog(Activity activity, Callback blocoPositivo) {
        // With a null blocoPositivo both actions are null, so the negative button is hidden and
        // the positive one only dismisses.
        this(activity, ButtonConfig.New(blocoPositivo, null, true, true), null, true);
    }

    /**
     * Monta um SiemDialogue com ambos os botões. O texto e estado deles são politica da aplicação.
     */
    public SiemDialog(Activity activity, Callback blocoPositivo, Callback blocoNegativo) {
        this(activity, ButtonConfig.New(blocoPositivo, null, true, true), ButtonConfig.New(blocoNegativo, null, true, true), true);
    }


    /**
     * SiemDialogue com configuração extendida do botão
     */
    public SiemDialog(Activity activity, ButtonConfig configBtnPositivo, ButtonConfig configBtnNegativo) {
        this(activity, configBtnPositivo, configBtnNegativo, true);
    }

    /**
     * SiemDialogue whose positive and negative buttons run the given actions with this dialog.
     */
    public SiemDialog(Activity activity, ButtonConfig configBtnPositivo, DialogActions actions) {
        // Passing no negative config and then overriding both listeners means dismissOnAction and
        // the ButtonConfig action no longer apply. Each action receives this dialog and must
        // dismiss it itself. The negative button is made visible again because the private
        // constructor hides it when the positive config has no action.
        this(activity, configBtnPositivo, null, true);
        btnPositivo.setOnClickListener(v -> actions.positiveAction(this));
        btnNegativo.setOnClickListener(v -> actions.negativeAction(this));
        btnNegativo.setVisibility(View.VISIBLE);
    }

    /**
     * What the buttons of a SiemDialog do; the neutral action does nothing unless overridden.
     */
    public static abstract class DialogActions {
        public abstract void positiveAction(DialogInterface dialog);

        public abstract void negativeAction(DialogInterface dialog);

        public void neutralAction(DialogInterface dialog) {
        }
    }

    /**
     * Transforma os botões para verticalizar na caixa de dialogo
     */
    public void setVerticalButtons() {
        // Stacks the negative button directly above the positive one, each spanning the parent's
        // width, with the positive button pinned to the bottom. Only the listed constraints
        // change; the clone keeps the rest of container_constraint's layout.
        ConstraintLayout container = findViewById(R.id.container_constraint);

        ConstraintSet set = new ConstraintSet();
        set.clone(container);
        set.connect(R.id.btn_negativo, ConstraintSet.BOTTOM, R.id.btn_positivo, ConstraintSet.TOP, 0);
        set.connect(R.id.btn_negativo, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(R.id.btn_negativo, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(R.id.btn_positivo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.btn_positivo, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(R.id.btn_positivo, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.applyTo(container);
    }

    /**
     * Substitui o texto do botão postivo por outro
     */
    public void setBtnPositivoTxt(String txt) {
        btnPositivo.setText(txt);
    }

    /**
     * Substitui o texto do botão negativo por outro
     */
    public void setBtnNegativoTxt(String txt) {
        // Also sets the text color to the azul_escuro color resource on every call.
        btnNegativo.setText(txt);
        btnNegativo.setTextColor(context.getResources().getColor(R.color.azul_escuro));
    }

    /**
     * Substitui o título da caixa de diálogo
     */
    public void setTitulo(String txt) {
        titulo.setText(txt);
    }

    /**
     * Substitui o conteudo da caixa de diálogo
     */
    public void setConteudo(String txt) {
        conteudo.setText(txt);
    }

    /**
     * Substitui o container da caixa de diálogo por qualquer outro conteudo
     */
    public void setConteudo(View view) {
        // Empties the container before adding, so each call replaces whatever an earlier call put
        // there. The view is first detached from its current parent because addView throws when a
        // view already has one.
        containerConteudo.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        containerConteudo.addView(view);
    }
}
