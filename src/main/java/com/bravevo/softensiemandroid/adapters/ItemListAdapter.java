/*
 * Binds sale lines to list rows, reusing a recycled row or inflating the given layout. For each
 * non-null line, getView fills the product id and name, the quantity, and the bonus and exchange
 * quantities. Money values are formatted to two decimals with the default locale and passed
 * through Utils.pontoParaVirgula. One click listener, shared by the id, name and arrow views,
 * toggles the quantity panel when there is a bonus or exchange quantity, and the surcharge panel
 * when there is a surcharge. The listener captures the line object, so it is replaced or cleared
 * on every bind.
 */
package com.bravevo.softensiemandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.utils.Utils;

import java.util.List;
import java.util.Locale;

/**
 * Renders sale lines. Each numeric value is written only when it is above zero; otherwise the text
 * is emptied, so a recycled row shows nothing of the line before.
 */
public class ItemListAdapter extends ArrayAdapter<LinhaVenda>
{

    private final Context context;
    /**
     * Row layout id, inflated for each new row.
     */
    private final int resourceLayout;

    public ItemListAdapter(Context context, int resource, List<LinhaVenda> objects) {

        super(context, resource, objects);
        this.resourceLayout = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //referencia para a convertView para a atualizacao da view
        final View view;

        final TextView txvIdProduto;
        final TextView txvNomeProduto;
        final TextView txvQuantidade;
        final TextView txvValorUnitario;
        final TextView txvDesconto;
        final TextView txvAcrescimo;
        final TextView txvTotal;
        final TextView txvQtdBonif;
        final TextView txvQtdTroca;
        final ConstraintLayout containerQtd;
        final ConstraintLayout containerAcrescimo;
        final ImageView arrowDown;

        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // No parent is passed, so the row root's layout params are not resolved against the
            // list.
            view = mInflater.inflate(this.resourceLayout, null);

        } else {
            view = convertView;
        }

        //recebe o item atual
        final LinhaVenda item = getItem(position);

        // A null line leaves the recycled row untouched, its panels and listeners included.
        if (item != null) {

            txvIdProduto = view.findViewById(R.id.txv_id);
            txvNomeProduto = view.findViewById(R.id.txv_nome);
            txvQtdBonif = view.findViewById(R.id.txv_qtd_bonif);
            txvQtdTroca = view.findViewById(R.id.txv_qtd_troca);
            txvQuantidade = view.findViewById(R.id.txv_quantidade);
            txvValorUnitario = view.findViewById(R.id.txv_valor_unit);
            txvDesconto = view.findViewById(R.id.txv_desconto);
            txvAcrescimo = view.findViewById(R.id.txv_acrescimo);
            txvTotal = view.findViewById(R.id.txv_total);
            containerQtd = view.findViewById(R.id.container_qtd);
            containerAcrescimo = view.findViewById(R.id.container_acresc);
            arrowDown = view.findViewById(R.id.arrow_down);

            // Null or empty strings clear the text, so a recycled row keeps nothing from its
            // previous line.
            if (item.getIdProduto() != null && !item.getIdProduto().isEmpty()) {
                if ( txvIdProduto != null ) {
                    txvIdProduto.setText(item.getIdProduto());
                }

            } else if (txvIdProduto != null) {
                txvIdProduto.setText("");
            }

            if (item.getDescricaoProduto() != null && !item.getDescricaoProduto().isEmpty()) {
                if ( txvNomeProduto != null ) {
                    txvNomeProduto.setText(item.getDescricaoProduto());
                }

            } else if (txvNomeProduto != null) {
                txvNomeProduto.setText("");
            }

            if (item.getQtdItem() > 0) {
                if ( txvQuantidade != null ) {
                    txvQuantidade.setText(String.valueOf(item.getQtdItem()));
                }

            } else if (txvQuantidade != null) {
                txvQuantidade.setText("");
            }

            if (item.getPrecoItem() > 0) {
                if ( txvValorUnitario != null ) {
                    // Example: 12.5 becomes "12.50" under an English-style default locale, then
                    // goes through Utils.pontoParaVirgula before display.
                    String preco = String.format( Locale.getDefault(),"%.2f", item.getPrecoItem() );
                    txvValorUnitario.setText(Utils.pontoParaVirgula( preco ) );
                }

            } else if (txvValorUnitario != null) {
                txvValorUnitario.setText("");
            }

            // A zero discount leaves the field blank instead of showing a formatted zero.
            if (item.getDescontoItem() > 0) {
                if ( txvDesconto != null ) {
                    String desconto = String.format( Locale.getDefault(),"%.2f", item.getDescontoItem() );
                    txvDesconto.setText(Utils.pontoParaVirgula( desconto ) );
                }

            } else if (txvDesconto != null) {
                txvDesconto.setText("");
            }

            // A negative total is also shown blank, since only values above zero are written.
            if (item.getTotalLinha() > 0) {
                if ( txvTotal != null ) {
                    String total = String.format( Locale.getDefault(),"%.2f", item.getTotalLinha() );
                    txvTotal.setText(Utils.pontoParaVirgula( total ) );
                }

            } else if (txvTotal != null) {
                txvTotal.setText("");
            }

            if (item.getAcrescimoItem() > 0) {
                if (txvAcrescimo != null) {
                    String acrescimo = String.format( Locale.getDefault(),"%.2f", item.getAcrescimoItem() );
                    txvAcrescimo.setText( Utils.pontoParaVirgula( acrescimo ) );
                }

            } else if (txvAcrescimo != null) {
                txvAcrescimo.setText("");
            }

            if( item.getQtdBonificacao() > 0 )
            {
                if (txvQtdBonif != null)
                {
                    txvQtdBonif.setText( String.valueOf( item.getQtdBonificacao() ) );
                }
            }
            else if (txvQtdBonif != null)
            {
                txvQtdBonif.setText( "" );
            }

            if( item.getQtdTroca() > 0 )
            {
                if (txvQtdTroca != null)
                {
                    txvQtdTroca.setText( String.valueOf( item.getQtdTroca() ) );
                }
            }
            else if (txvQtdTroca != null)
            {
                txvQtdTroca.setText( "" );
            }

            // The expand arrow appears only when there is a bonus quantity, an exchange quantity
            // or a surcharge to reveal. A recycled row starts with its panels closed.
            containerQtd.setVisibility( View.GONE );
            containerAcrescimo.setVisibility( View.GONE );
            // Checked on every bind, so a recycled row's arrow follows only the current line.
            if ( item.getQtdBonificacao() > 0 || item.getQtdTroca() > 0 || item.getAcrescimoItem() > 0 )
            {
                arrowDown.setVisibility( View.VISIBLE );

                // The lambda reads the captured line, so it is rebuilt on each bind; an old one
                // would toggle panels by the previous line's values.
                View.OnClickListener click = v ->
                {
                        // Each panel toggles only when its own values exist, so a line with only a
                        // surcharge opens just the surcharge panel. With bonus 2 and surcharge
                        // 1.50, one click opens both panels and the next closes both, since both
                        // start hidden.
                        if ( item.getQtdBonificacao() > 0 || item.getQtdTroca() > 0 )
                        {
                            if ( containerQtd.getVisibility() == View.GONE )
                            {
                                containerQtd.setVisibility( View.VISIBLE );
                            }
                            else
                            {
                                containerQtd.setVisibility( View.GONE );
                            }
                        }

                        if ( item.getAcrescimoItem() > 0 )
                        {
                            if ( containerAcrescimo.getVisibility() == View.GONE )
                            {
                                containerAcrescimo.setVisibility( View.VISIBLE );
                            }
                            else
                            {
                                containerAcrescimo.setVisibility( View.GONE );
                            }
                        }
                };

                // The id and name texts also act as tap targets, widening the area that expands
                // the row.
                txvIdProduto.setOnClickListener( click );
                txvNomeProduto.setOnClickListener( click );
                arrowDown.setOnClickListener( click );
            }
            else
            {
                // Clearing the listeners stops a recycled row from toggling panels for a line that
                // has none.
                arrowDown.setVisibility( View.GONE );
                txvIdProduto.setOnClickListener( null );
                txvNomeProduto.setOnClickListener( null );
                arrowDown.setOnClickListener( null );
            }
        }
        return view;
    }

}
