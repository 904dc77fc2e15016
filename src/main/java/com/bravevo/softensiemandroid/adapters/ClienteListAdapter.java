/*
 * Adapts a list of Cliente objects to list rows, reusing a recycled row when one is given and
 * inflating the supplied layout otherwise. For each non-null client, getView looks up the row's
 * five text views and fills or hides them from the id, name, address, city and document. Every
 * field is set on each bind, so no value is left from the row's previous client.
 */
package com.bravevo.softensiemandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.Cliente;

import java.util.List;

public class ClienteListAdapter extends ArrayAdapter<Cliente>
{

    private final Context context;
    /**
     * Layout id inflated for each new row; the same id is also handed to ArrayAdapter.
     */
    private final int resourceLayout;

    public ClienteListAdapter(Context context, int resourceLayout, List<Cliente> objects) {

        super(context, resourceLayout, objects);
        this.resourceLayout = resourceLayout;
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //referencia para a convertView para a atualizacao da view
        View view = null;
        final TextView text_id;
        final TextView text_nome;
        final TextView text_endereco;
        final TextView text_cidade;
        final TextView text_cnpj;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // Inflated without a parent, so layout params declared on the row's root are not
            // resolved against the list.
            view = mInflater.inflate(this.resourceLayout, null);

        } else {
            view = convertView;
        }

        // A null item leaves the row exactly as it was inflated or recycled.
        Cliente cliente = getItem(position);

        if (cliente != null) {
            text_id = view.findViewById(R.id.linha_cliente_linha_id_cliente);
            text_nome = view.findViewById(R.id.linha_cliente_linha_nome_cliente);
            text_endereco = view.findViewById(R.id.linha_cliente_linha_endereco_cliente);
            text_cidade = view.findViewById(R.id.linha_cliente_linha_cidade_cliente);
            text_cnpj = view.findViewById(R.id.linha_cliente_linha_cnpj_cliente);

            // An id of zero or below leaves the id text empty.
            if (cliente.getId() > 0) {
                if (text_id != null) {
                    text_id.setText(String.valueOf(cliente.getId()));
                }

            } else if (text_id != null) {
                text_id.setText("");
            }

            // Name and id share visibility: a missing or empty name hides both, even when the id
            // has a value.
            if (cliente.getNome() != null && !cliente.getNome().isEmpty() && text_nome != null) {

                // Clients with getCriadoPeloApp() above zero get their name in primary blue;
                // others get the layout colour, which the address keeps.
                if ( cliente.getCriadoPeloApp() > 0 ) {
                    text_nome.setTextColor( context.getResources().getColor( R.color.primary_azul ) );
                } else {
                    text_nome.setTextColor( text_endereco.getTextColors() );
                }

                text_nome.setText(String.valueOf(cliente.getNome()));
                text_nome.setVisibility(View.VISIBLE);
                text_id.setVisibility(View.VISIBLE);

            } else {
                text_nome.setVisibility(View.GONE);
                text_id.setVisibility(View.GONE);
            }

            // Address, city and document follow one rule: shown with their text when non-empty,
            // hidden otherwise.
            if (cliente.getEndereco() != null && !cliente.getEndereco().isEmpty() && text_endereco != null) {
                text_endereco.setText(String.valueOf(cliente.getEndereco()));
                text_endereco.setVisibility(View.VISIBLE);

            } else {
                text_endereco.setVisibility(View.GONE);
            }

            if (cliente.getCidade() != null && !cliente.getCidade().isEmpty() && text_cidade != null) {
                text_cidade.setText(String.valueOf(cliente.getCidade()));
                text_cidade.setVisibility(View.VISIBLE);

            } else {
                text_cidade.setVisibility(View.GONE);
            }

            // The field shows whatever getCpfCnpj holds, for either kind of document.
            if (cliente.getCpfCnpj() != null && !cliente.getCpfCnpj().isEmpty() && text_cnpj != null) {
                text_cnpj.setText(String.valueOf(cliente.getCpfCnpj()));
                text_cnpj.setVisibility(View.VISIBLE);

            } else {
                text_cnpj.setVisibility(View.GONE);
            }
        }

        return view;

    }

}
