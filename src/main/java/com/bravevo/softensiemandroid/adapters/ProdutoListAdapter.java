/*
 * Binds products to list rows, reusing a recycled row or inflating the given layout. For each
 * non-null product, getView writes the id, description, two named price tables with their prices,
 * group name and stock, and hides the stock row when stock is null. Barcodes arrive as one
 * newline-separated string. When qtdCodigoBarras is non-zero, processCodigoBarras cuts that string
 * to that many codes before display; otherwise the barcode row is hidden. The barcode row view is
 * held in a field, so getView sets it before processCodigoBarras runs.
 */
package com.bravevo.softensiemandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.Produto;

import java.util.List;

public class ProdutoListAdapter extends ArrayAdapter<Produto>
{

    private final Context context;
    private final int resourceLayout;
    /**
     * How many barcode lines to show; 0 hides the barcode row for every product.
     */
    private final int qtdCodigoBarras;
    /**
     * Reassigned by each getView call to the row being bound and then used by processCodigoBarras;
     * one field is shared by all rows, not kept per view.
     */
    private LinearLayout linhaCodigoBarras;

    public ProdutoListAdapter(Context context, int resource, List<Produto> objects, int qtdCodigoBarras) {

        super(context, resource, objects);
        this.resourceLayout = resource;
        this.context = context;
        this.qtdCodigoBarras =  qtdCodigoBarras;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //referencia para a convertView para a atualizacao da view
        View view = null;
        final TextView text_id;
        final TextView text_descricao;
        final TextView text_nomeTabela1;
        final TextView text_preco1;
        final TextView text_nomeTabela2;
        final TextView text_preco2;
        final TextView text_nomegrupo;
        final TextView text_estoque;
        final TextView text_codigo_barras;
        final LinearLayout qtd_item;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            view = mInflater.inflate(this.resourceLayout, null);

        } else {
            view = convertView;
        }

        //recebe o item atual
        final Produto item = getItem(position);

        if (item != null) {

            text_id = view.findViewById(R.id.linha_produto_linha_id_produto);
            text_descricao = view.findViewById(R.id.linha_produto_linha_descricao_produto);
            text_nomeTabela1 = view.findViewById(R.id.linha_produto_nome_tabela_preco1);
            text_preco1 = view.findViewById(R.id.linha_produto_linha_preco1_produto);
            text_nomeTabela2 = view.findViewById(R.id.linha_produto_nome_tabela_preco2);
            text_preco2 = view.findViewById(R.id.linha_produto_linha_preco2_produto);
            text_nomegrupo = view.findViewById(R.id.linha_produto_linha_nomegrupo);
            text_estoque = view.findViewById(R.id.linha_produto_linha_estoqueProduto);
            text_codigo_barras =  view.findViewById(R.id.linha_produto_linha_codigo_barras);
            linhaCodigoBarras = view.findViewById(R.id.linha_codigo_barras);
            qtd_item = view.findViewById(R.id.linha_qtd_item);

            if (text_id != null) {
                text_id.setText(item.getId());
            }

            if (text_descricao != null) {
                text_descricao.setText(item.getDescricao());
            }

            if (text_nomeTabela1 != null) {
                text_nomeTabela1.setText(item.getNomeTabelaPreco1());
            }

            if (text_preco1 != null) {
                // Prices go through Float.toString, so 12.5f appears as "12.5", without fixed
                // decimals or locale formatting.
                text_preco1.setText(Float.toString(item.getPreco1()));
            }

            if (text_nomeTabela2 != null) {
                text_nomeTabela2.setText(item.getNomeTabelaPreco2());
            }

            if (text_preco2 != null) {
                text_preco2.setText(Float.toString(item.getPreco2()));
            }

            if (text_nomegrupo != null) {
                text_nomegrupo.setText(item.getNomeGrupo());
            }

            // A null stock hides the whole quantity row instead of showing empty text.
            if (text_estoque != null) {
                if (item.getQtdEstoque() != null) {
                    text_estoque.setText(item.getQtdEstoque().toString());
                    qtd_item.setVisibility(View.VISIBLE);
                }else{
                    qtd_item.setVisibility(View.GONE);
                }
            }

            if ( text_codigo_barras != null )
            {
                // The barcode row shows only when a count is configured and the product has a
                // non-empty barcode string.
                if ( qtdCodigoBarras != 0 && item.getCodigoBarras() != null && !item.getCodigoBarras().equals( "" ) )
                {
                    text_codigo_barras.setText( processCodigoBarras( item.getCodigoBarras() ) );
                    linhaCodigoBarras.setVisibility( View.VISIBLE );
                }
                else
                {
                    linhaCodigoBarras.setVisibility( View.GONE );
                }
            }
        }

        return view;

    }

    /**
     * Returns the first qtdCodigoBarras newline-separated codes, each followed by a newline when
     * more than one is asked. With a count of 2 and codes A, B, C, split gives three parts; since
     * 2 <= 3, the loop appends A and B, each with a newline. When the string holds fewer codes
     * than asked, e.g. a count of 3 with just A and B, it comes back unchanged.
     */
    private String processCodigoBarras( String codigoBarras )
    {
        String[] array = codigoBarras.split("\n");

        if ( qtdCodigoBarras <= array.length )
        {
            String barras = array[0];

            // A single code is returned as it is, with no loop and no trailing newline.
            if ( array.length > 1 )
            {
                StringBuilder strBuilder = new StringBuilder();

                for ( int i = 0 ; i < qtdCodigoBarras ; i++ )
                {
                    strBuilder.append( array[i] );

                    if ( qtdCodigoBarras > 1 )
                    {
                        strBuilder.append( "\n" );
                    }
                }

                linhaCodigoBarras.setVisibility( View.VISIBLE );

                barras = strBuilder.toString();
            }

            return barras;
        }

        return codigoBarras;
    }
}
