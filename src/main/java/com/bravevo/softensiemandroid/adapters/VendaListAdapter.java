/*
 * Shows Venda records in a list, one row per item, with a checkbox whose state lives in a parallel
 * list of Booleans indexed by position. getView inflates resourceLayout only when no row is
 * recycled. It then wires the checkbox to write its state back into that list and report to the
 * CheckBoxCallBack, and finally fills whichever text views the layout contains. The Boolean list
 * is shared with the caller, so checks survive row recycling and the caller can read them.
 */
package com.bravevo.softensiemandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.Venda;

import java.util.List;

public class VendaListAdapter extends ArrayAdapter<Venda> {
    private final Context context;
    private final int resourceLayout;
    /**
     * Checkbox state per position, shared with the caller; when not empty it must hold an entry
     * for each position shown.
     */
    private final List<Boolean> checked;
    /**
     * May be null; clicks then only update checked.
     */
    private final CheckBoxCallBack checkCallBack;

    public VendaListAdapter(Context context, int resourceLayout, List<Venda> vendas, List<Boolean> checked, CheckBoxCallBack callBack) {
        super(context, resourceLayout, vendas);
        this.resourceLayout = resourceLayout;
        this.context = context;
        this.checked = checked;
        this.checkCallBack = callBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(resourceLayout, null);
        }

        CheckBox checkBox = row.findViewById(R.id.ckb_linha_consulta);
        // Set on every bind so the captured position matches the row's current item. A click
        // listener fires after the box has toggled, so isChecked already gives the new state.
        checkBox.setOnClickListener(v -> {
            checked.set(position, checkBox.isChecked());

            if (checkCallBack != null) {
                if (checkBox.isChecked()) {
                    checkCallBack.onCheck();
                } else {
                    checkCallBack.onUnCheck();
                }
            }
        });

        // With an empty list the box keeps whatever state the inflated or recycled row already
        // had.
        if (!checked.isEmpty()) {
            // setChecked does not fire the click listener, so restoring the stored state here
            // sends no callback.
            checkBox.setChecked(checked.get(position));
        }
        // A null item leaves every text view as it was.
        Venda v = getItem(position);
        if (v != null) {
            // findViewById returns null for ids that resourceLayout lacks, which is why each field
            // checks its view before writing.
            TextView id = row.findViewById(R.id.linha_consulta_id);
            TextView dia = row.findViewById(R.id.linha_consulta_dia);
            TextView mes = row.findViewById(R.id.linha_consulta_mes);
            TextView ano = row.findViewById(R.id.linha_consulta_ano);
            TextView nome_cliente = row.findViewById(R.id.linha_consulta_nome_cliente);
            TextView total = row.findViewById(R.id.linha_consulta_total);
            TextView total_liquido = row.findViewById(R.id.linha_consulta_total_liquido);
            TextView qtd_itens = row.findViewById(R.id.linha_consulta_qtd_itens);
            TextView documento = row.findViewById(R.id.linha_consulta_documento);

            // A field is written only when its value is positive or non-empty and its view exists
            // in resourceLayout. Otherwise the view is emptied, so a recycled row shows nothing of
            // another item.
            if (v.getId() > 0 && id != null) {
                id.setText(String.valueOf(v.getId()));
            } else if (id != null) {
                id.setText("");
            }
            if (v.getDia() > 0 && dia != null) {
                dia.setText(String.valueOf(v.getDia()));
            } else if (dia != null) {
                dia.setText("");
            }
            if (v.getMes() > 0 && mes != null) {
                mes.setText(String.valueOf(v.getMes()));
            } else if (mes != null) {
                mes.setText("");
            }
            if (v.getAno() > 0 && ano != null) {
                ano.setText(String.valueOf(v.getAno()));
            } else if (ano != null) {
                ano.setText("");
            }
            if (v.getNomeCliente() != null && !v.getNomeCliente().isEmpty() && nome_cliente != null) {
                nome_cliente.setText(v.getNomeCliente());
            } else if (nome_cliente != null) {
                nome_cliente.setText("");
            }
            if (v.getDocumento() != null && !v.getDocumento().isEmpty() && documento != null) {
                documento.setText(v.getDocumento());
            } else if (documento != null) {
                documento.setText("");
            }
            // Zero or negative totals show as blank rather than as a number; for example a total
            // of 0 gives an empty view.
            if (v.getTotal() > 0 && total != null) {
                total.setText(String.valueOf(v.getTotal()));
            } else if (total != null) {
                total.setText("");
            }
            if (v.getTotalLiquido() > 0 && total_liquido != null) {
                total_liquido.setText(String.valueOf(v.getTotalLiquido()));
            } else if (total_liquido != null) {
                total_liquido.setText("");
            }
            if (v.getQtdTotalItens() > 0 && qtd_itens != null) {
                qtd_itens.setText(String.valueOf(v.getQtdTotalItens()));
            } else if (qtd_itens != null) {
                qtd_itens.setText("");
            }
        }

        return row;
    }
}
