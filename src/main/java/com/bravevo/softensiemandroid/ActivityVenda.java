/*
 * Lets the user build the lines of a pedido or, when isOrcamento is 1, an orçamento, either new or
 * reopened from intent extras and stored rows, and then pass them on. onCreate fills the Pedido
 * header from extras or from the CONFIGURACAO, VENDEDOR and CLIENTE tables, loads saved lines for
 * a reopened sale and restores any list kept across a configuration change. Lines are added
 * through ActivityProduto and ActivityInserirItem and edited from a context menu, with both
 * results handled in onActivityResult; removal happens in onContextItemSelected. Each of these
 * keeps arrayLinhaVenda, the order total, the quantity total and the seller credit in step.
 * btnProximo_onClick flattens the lines into extras for ActivityFinalizaVenda.
 */
package com.bravevo.softensiemandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.softensiemandroid.adapters.ItemListAdapter;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.Cliente;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Pedido;
import com.bravevo.softensiemandroid.models.Vendedor;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * State lives in the fields below and is changed only by the lifecycle callbacks and the button,
 * result and context-menu handlers, so each handler must leave the list, totals and credit
 * consistent for the next one.
 */
public class ActivityVenda extends SiemActivity {
    /**
     * Set to this activity in onCreate and used as the context for list adapters and log strings.
     */
    private Context context;
    /**
     * Opened just before each group of queries and closed right after, rather than held open for
     * the activity's life.
     */
    private DbAdapter gerenciadorDados;
    /**
     * Header of the sale on screen: id, date, seller, client and total, plus payment, freight,
     * observation and delivery date for a reopened sale.
     */
    private Pedido pedido;
    /**
     * onCreate treats 1 as the orçamento variant for the title, the next-number column and the
     * line table; the dialogs treat 0 as a pedido and anything else as an orçamento.
     */
    private int isOrcamento;
    /**
     * True unless the caller passed novaVenda as false; decides whether the header comes from the
     * database and the current date or from the intent's extras.
     */
    private boolean novaVenda;
    /**
     * Index of the line last long-pressed, -1 until the first context menu; read by the edit and
     * remove actions and by the request code 2 result.
     */
    private int posicaoItemClicado;
    /**
     * Recreated after every change to the list instead of being notified, so it always wraps the
     * current arrayLinhaVenda.
     */
    private ItemListAdapter adaptadorLinhaVenda;
    private ListView list;
    private TextView txvTotal, txvTotalQtd;
    /**
     * Sum of item, troca and bonificação quantities over all lines; txvTotalQtd shows it only when
     * it is above zero.
     */
    private double totalQtd;

    /**
     * Lines of the sale in display order; saved to and restored from the instance bundle and
     * handed line by line to ActivityFinalizaVenda.
     */
    public ArrayList<LinhaVenda> arrayLinhaVenda;

    /*
     * this is used to check for credit balance - & - auxiliary var to save credit after item being edit
     */
    private double creditoVendedor;
    /**
     * Read once in onCreate. When false, the credit container stays as the layout defines it and
     * updateCreditoLabel does nothing, though add and edit results still adjust creditoVendedor.
     */
    private boolean permiteDescontoFlex = false;
    private LinearLayout containerCreditoVendedor;
    private TextView txvCreditoVendedor;

    /**
     * The count is always written but the list only when it is non-empty, so readers check the
     * count before asking for the list.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("quantidade", arrayLinhaVenda.size());
        if (!arrayLinhaVenda.isEmpty()) {
            savedInstanceState.putParcelableArrayList("linhas", arrayLinhaVenda);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, which has already rebuilt the screen from the same bundle; here only
     * the field is reassigned, leaving the adapter, the quantity total and the observations
     * untouched.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int qtd = savedInstanceState.getInt("quantidade", 0);
        // Without a positive count the list key is not read at all.
        if (qtd > 0) {
            arrayLinhaVenda = savedInstanceState.getParcelableArrayList("linhas");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed first so that an uncaught exception in the rest of onCreate, or later on a
        // thread without its own handler, reaches ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        gerenciadorDados = new DbAdapter(this);
        Intent intent = getIntent();
        if (intent != null) {
            //0 eh aquele padrao, que deve vir se o nao for formulado corretamente no aparelho
            isOrcamento = intent.getIntExtra("isOrcamento", 0);
            // A missing extra means a new sale.
            novaVenda = intent.getBooleanExtra("novaVenda", true);
        }

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.venda);

        gerenciadorDados.open();
        // Read while the adapter is open, and it is closed straight after.
        permiteDescontoFlex = gerenciadorDados.permiteDescontoFlex();

        gerenciadorDados.close();

        waitBackPressConfirmation = true;
        list = findViewById(R.id.lista_pedidos);
        txvTotalQtd = findViewById(R.id.txv_totalQtd);
        txvCreditoVendedor = findViewById(R.id.txvCeditoVendedor);
        containerCreditoVendedor = findViewById(R.id.containerCreditoVendedor);

        context = this;

        String tituloVenda = getString(R.string.novo_pedido);
        if (isOrcamento == 1)
            tituloVenda = getString(R.string.novo_orcamento);
        config(tituloVenda, new ConfigActions(this, null));
        super.onCreate(savedInstanceState);

        posicaoItemClicado = -1;

        txvTotal = findViewById(R.id.txv_valor);

        // A fresh list and Pedido are made on every create; restored lines are applied later in
        // this method.
        arrayLinhaVenda = new ArrayList<>();
        pedido = new Pedido();

        if (!novaVenda) {
            //se nao eh nova venda, vai preencher os dados com os dados passados pela activity anterior
            if (intent != null) {
                // Each extra falls back to the default given in its call when the caller did not
                // send it.
                long idPedido = intent.getLongExtra("idVenda", 1000001);
                pedido.setId(idPedido);
                pedido.setDia(intent.getIntExtra("diaVenda", 0));
                pedido.setMes(intent.getIntExtra("mesVenda", 0));
                pedido.setAno(intent.getIntExtra("anoVenda", 0));
                pedido.setVendedor(intent.getLongExtra("vendedorVenda", 1));
                pedido.setCliente(intent.getLongExtra("idClienteVenda", 1));
                pedido.setNomeCliente(intent.getStringExtra("nomeClienteVenda"));
                pedido.setTotal(intent.getDoubleExtra("totalVenda", 0));
                pedido.setFormaPagamento(intent.getLongExtra("formaPagamentoVenda", 1));
                pedido.setEFrete(intent.getIntExtra("freteVenda", 0));
                pedido.setObservacao(intent.getStringExtra("observacaoVenda"));
                pedido.setDataEntrega(intent.getStringExtra("dataEntrega"));


            }
        }

        TextView txvDataPedido = findViewById(R.id.txv_dataPedido);
        if (novaVenda) {
            //pegar a data atual
            Date dataAtual = new Date(System.currentTimeMillis());
            pedido.setDia(dataAtual.getDate());//retorna 1-31
            pedido.setMes(dataAtual.getMonth() + 1);//retorna 0-11
            pedido.setAno(dataAtual.getYear() + 1900);//retorna 1900 como referencia
        }
        // Fields are joined with slashes and no zero padding, so day 5 and month 3 show as 5/3
        // followed by the year.
        txvDataPedido.setText(pedido.getDia() + "/" + pedido.getMes() + "/" + pedido.getAno());

        TextView txvVendedor = findViewById(R.id.txv_vendedor);
        Vendedor vendedorObj = new Vendedor();
        if (novaVenda) {
            Cursor cursorVendedor;
            long idVendedor;
            //se eh uma nova venda, pega o ID do vendedor logado do banco
            gerenciadorDados.open();
            try {
                // Reads the device's seller id from the first CONFIGURACAO row, then the matching
                // VENDEDOR row for its name; any exception is logged through Utils.sendLogEmail
                // and leaves the shown name unset.
                cursorVendedor = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"vendedor_aparelho"},
                        null, null, null, null, null);
                if (cursorVendedor != null) {
                    cursorVendedor.moveToFirst();
                }


                idVendedor = cursorVendedor.getLong(cursorVendedor.getColumnIndexOrThrow("vendedor_aparelho"));

                cursorVendedor.close();

                cursorVendedor = gerenciadorDados.consultar("VENDEDOR", null, "_id=?", new String[]{String.valueOf(idVendedor)}, null, null, null);
                if (cursorVendedor != null) {
                    cursorVendedor.moveToFirst();
                }

                vendedorObj.setId(idVendedor);
                vendedorObj.setNome(cursorVendedor.getString(cursorVendedor.getColumnIndexOrThrow("nome")));

                cursorVendedor.close();
                // Only reached when both lookups succeed; otherwise pedido keeps whatever seller
                // value it already had.
                pedido.setVendedor(vendedorObj.getId());


            } catch (Exception ex) {

                Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));
            }
            gerenciadorDados.close();
        } else {

            //se nao eh uma nova venda, pega o nome do vendedor da venda que vem da atividade anterior
            Cursor cursorVendedor = null;
            gerenciadorDados.open();
            try {
                // A seller id with no VENDEDOR row leaves the name unset, and the label shows
                // that.
                cursorVendedor = gerenciadorDados.consultar("VENDEDOR", null, "_id=?", new String[]{String.valueOf(pedido.getVendedor())}, null, null, null);
                if (cursorVendedor != null && cursorVendedor.getCount() > 0) {
                    cursorVendedor.moveToFirst();

                    vendedorObj.setNome(cursorVendedor.getString(cursorVendedor.getColumnIndexOrThrow("nome")));// nome do vendedor

                }
            } catch (Exception ex) {

                Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));

            } finally {
                gerenciadorDados.close();
                if (cursorVendedor != null) cursorVendedor.close();
            }

        }
        txvVendedor.setText(vendedorObj.getNome());

        //onde vai estar o ID do pedido (pega do banco as que estao setadas nas configuracoes)
        TextView txvIdPedido = findViewById(R.id.txv_idPedido);
        if (novaVenda) {
            Cursor cursorIDs;
            gerenciadorDados.open();
            // Takes the next number from the first CONFIGURACAO row, numero_prox_orcamento when
            // isOrcamento is 1 and numero_prox_pedido otherwise; the stored number is only read
            // here, not advanced.
            cursorIDs = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"numero_prox_orcamento", "numero_prox_pedido"}, null, null, null, null, null);
            if (cursorIDs != null) {
                cursorIDs.moveToFirst();
            }
            if (isOrcamento == 1)
                pedido.setId(cursorIDs.getLong(cursorIDs.getColumnIndexOrThrow("numero_prox_orcamento")));//este eh o id do pedido
            else
                pedido.setId(cursorIDs.getLong(cursorIDs.getColumnIndexOrThrow("numero_prox_pedido")));//este eh o id do pedido
            gerenciadorDados.close();

            cursorIDs.close();


        }
        // Shows the id sent in the intent for a reopened sale, or the configured next number for a
        // new one.
        txvIdPedido.setText(String.valueOf(pedido.getId()));

        //onde vai estar o id/nome de quem esta realizando a venda
        TextView txvNomeCliente = findViewById(R.id.txv_nomeCliente);
        if (novaVenda) {
            Cursor cursorCliente = null;
            //Conseguir o nome/id do cliente clicado
            Cliente cliente = new Cliente();
            Intent intentCliente = getIntent();
            if (intentCliente != null) {
                // -1 marks a new sale started without a chosen client; pedido's client and name
                // are then left as they are.
                long idClienteClicado = intentCliente.getLongExtra("idClienteClicado", -1);
                if (idClienteClicado != -1) {
                    //id para o cliente escolhido
                    //nome para o cliente escolhido
                    cliente.setId(idClienteClicado);
                    pedido.setCliente(idClienteClicado);
                    gerenciadorDados.open();
                    try {
                        // The id is a long, so it is written straight into the selection text
                        // rather than passed as an argument.
                        cursorCliente = gerenciadorDados.consultar("CLIENTE", null, "_id = '" + cliente.getId() + "'", null, null, null, null);
                        if (cursorCliente != null) {
                            cursorCliente.moveToFirst();
                        }

                        cliente.setNome(cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("nome")));
                        pedido.setNomeCliente(cliente.getNome());

                    } catch (Exception ex) {

                        Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));

                    } finally {
                        gerenciadorDados.close();
                        assert cursorCliente != null;
                        cursorCliente.close();
                    }

                }
            }
        }
        // For a reopened sale the name comes from the nomeClienteVenda extra.
        txvNomeCliente.setText(pedido.getNomeCliente());

        // Long-pressing a line now reaches onCreateContextMenu.
        registerForContextMenu(list);

        gerenciadorDados.open();
        // The total is formatted to two decimals in the default locale and then passed through
        // pontoParaVirgula; every total shown on this screen is formatted the same way.
        String s = String.format(Locale.getDefault(),"%.2f", pedido.getTotal());
        s = gerenciadorDados.pontoParaVirgula(s);
        txvTotal.setText(s);

        gerenciadorDados.close();

        //se nao eh nova venda, carrega as linhas ja gravadas
        if (!novaVenda) {
            Cursor cursorLinha = null;
            gerenciadorDados.open();
            try {
                //traz as linhas de um pedido especifico
                if (isOrcamento == 1) {
                    // Only code, description, quantity and price are read for orçamento lines, so
                    // the line total is price times quantity, e.g. 4 at 2.5 gives 10.
                    cursorLinha = gerenciadorDados.consultarLinhasOrcamento(pedido.getId());
                    if (cursorLinha != null && cursorLinha.getCount() > 0) {
                        cursorLinha.moveToFirst();
                        while (!cursorLinha.isAfterLast()) {
                            LinhaVenda linhaTemp = new LinhaVenda();
                            linhaTemp.setIdProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("cod_produto_linha_orcamento")));
                            linhaTemp.setDescricaoProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("descricao_produto_linha_orcamento")));

                            linhaTemp.setQtdItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("qtd_item_linha_orcamento")));
                            linhaTemp.setPrecoItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("preco_item_linha_orcamento")));
                            linhaTemp.setTotalLinha(linhaTemp.getPrecoItem() * linhaTemp.getQtdItem());
                            totalQtd += linhaTemp.getQtdItem() + linhaTemp.getQtdTroca() + linhaTemp.getQtdBonificacao();
                            arrayLinhaVenda.add(linhaTemp);
                            cursorLinha.moveToNext();
                        }

                        // The adapter and quantity label are set only when rows were found; with
                        // none, the list has no adapter until a line is added.
                        adaptadorLinhaVenda = new ItemListAdapter(this.context, R.layout.linha_item, arrayLinhaVenda);
                        list.setAdapter(adaptadorLinhaVenda);
                        if (totalQtd > 0) {
                            txvTotalQtd.setVisibility(View.VISIBLE);
                            txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
                        } else
                            txvTotalQtd.setVisibility(View.GONE);
                    }
                } else {
                    // Pedido lines also read discount, surcharge, troca, bonificação, price table
                    // and the lote, validade, tamanho and cor attributes.
                    cursorLinha = gerenciadorDados.consultarLinhasPedido(pedido.getId());
                    if (cursorLinha != null && cursorLinha.getCount() > 0) {
                        cursorLinha.moveToFirst();
                        while (!cursorLinha.isAfterLast()) {

                            LinhaVenda linhaTemp = new LinhaVenda();
                            String stringComplementos = "";
                            if (!linhaTemp.getLoteProduto().isEmpty())//se lote != vazio, insere no obs
                                stringComplementos = linhaTemp.getLoteProduto();
                            if (!linhaTemp.getValidadeProduto().isEmpty())//se validade != vazio, insere no obs
                                stringComplementos = stringComplementos + " " + linhaTemp.getValidadeProduto();
                            if (!linhaTemp.getTamanhoProduto().isEmpty())//se tamanho != vazio, insere no obs
                                stringComplementos = stringComplementos + " " + linhaTemp.getTamanhoProduto();
                            if (!linhaTemp.getCorProduto().isEmpty())//se cor != vazio, insere no obs
                                stringComplementos = stringComplementos + " " + linhaTemp.getCorProduto();
                            if (!linhaTemp.getObsProduto().isEmpty())//se obs != vazio, insere no obs
                                stringComplementos = stringComplementos + " " + linhaTemp.getObsProduto();
                            linhaTemp.setIdProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("cod_produto")));
                            linhaTemp.setDescricaoProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("descricao_produto_linha")));
                            linhaTemp.setQtdItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("qtd_item")));
                            linhaTemp.setPrecoItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("preco_item")));
                            linhaTemp.setDescontoItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("desconto_item")));
                            linhaTemp.setPercentualDescontoItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("percentual_desconto_item")));
                            linhaTemp.setAcrescimoItem(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("acrescimo_item")));
                            linhaTemp.setPercentualAcrescimo(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("percentual_acrescimo_item")));
                            // The line total is computed from the stored price before the
                            // surcharge is taken out of it, so keep this order. For example, price
                            // 12, discount 1, surcharge 2 and quantity 3 give a line total of 12 *
                            // 3 - 1 = 35, and the price kept on the line becomes 12 - 2 = 10.
                            linhaTemp.setTotalLinha(linhaTemp.getPrecoItem() * linhaTemp.getQtdItem() - linhaTemp.getDescontoItem());
                            linhaTemp.setQtdTroca(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("qtd_troca_item")));
                            linhaTemp.setQtdBonificacao(cursorLinha.getDouble(cursorLinha.getColumnIndexOrThrow("qtd_bonificacao_item")));

                            linhaTemp.setObsProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("obs_produto_linha")) + "\n" + stringComplementos);

                            // The price table text goes through Utils.removeFormaPagamentoString
                            // before it is kept on the line.
                            linhaTemp.setTabelaPrecoItem(Utils.removeFormaPagamentoString(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("tabela_preco_item"))));

                            linhaTemp.setLoteProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("lote_produto_linha")));
                            linhaTemp.setValidadeProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("validade_produto_linha")));
                            linhaTemp.setTamanhoProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("tamanho_produto_linha")));
                            linhaTemp.setCorProduto(cursorLinha.getString(cursorLinha.getColumnIndexOrThrow("cor_produto_linha")));

                            if (!novaVenda) {
                                linhaTemp.setPrecoItem(linhaTemp.getPrecoItem() - linhaTemp.getAcrescimoItem());//descobrir o preco base
                            }
                            arrayLinhaVenda.add(linhaTemp);
                            totalQtd += linhaTemp.getQtdItem() + linhaTemp.getQtdTroca() + linhaTemp.getQtdBonificacao();
                            cursorLinha.moveToNext();
                        }

                        adaptadorLinhaVenda = new ItemListAdapter(this.context, R.layout.linha_item, arrayLinhaVenda);
                        list.setAdapter(adaptadorLinhaVenda);
                        if (totalQtd > 0) {
                            txvTotalQtd.setVisibility(View.VISIBLE);
                            txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
                        } else
                            txvTotalQtd.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {

                // A failure while reading is logged and the lines read so far stay in
                // arrayLinhaVenda; the finally block closes the cursor and the adapter either way.
                Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));

            } finally {
                if (cursorLinha != null) cursorLinha.close();
                gerenciadorDados.close();
            }
        }

        //restaurando a list caso tenha rotacionado a tela
        final Object data = getLastNonConfigurationInstance();


        // A saved bundle takes priority over the object retained across a configuration change. A
        // restored list replaces any lines loaded from the database above, and processList counts
        // quantities again from zero, so those rows are not counted twice.
        if (savedInstanceState != null) {
            int qtd = savedInstanceState.getInt("quantidade", 0);
            if (qtd > 0) {
                processList(savedInstanceState.getParcelableArrayList("linhas"));
            }
        } else if (data != null) {
            // The retained object is cast without a check to a list of LinhaVenda.
            processList((ArrayList<LinhaVenda>) data);
        }

        gerenciadorDados.open();
        // Read only after the seller has been resolved above, since the lookup uses pedido's
        // seller id.
        creditoVendedor = gerenciadorDados.getCreditoVendedor(pedido.getVendedor());
        gerenciadorDados.close();

        if (permiteDescontoFlex) {
            containerCreditoVendedor.setVisibility(View.VISIBLE);
            updateCreditoLabel();
        }
    }

    /**
     * Shows the credit with an R$ prefix and two decimals in the default locale, e.g. 48 becomes
     * R$ 48.00 or R$ 48,00 depending on the locale.
     */
    private void updateCreditoLabel() {
        if (permiteDescontoFlex)
            txvCreditoVendedor.setText("R$ " + String.format(Locale.getDefault(), "%.2f", creditoVendedor));
    }

    /**
     * Rebuilds the screen from a restored list. This list becomes arrayLinhaVenda, and each line's
     * lote, validade, tamanho, cor and observation are appended to its observation after a line
     * break, unless the observation already starts with them. Quantities are counted from zero.
     */
    private void processList(ArrayList<LinhaVenda> linhas) {
        // The list object passed in becomes the field itself, so the observation changes below are
        // made on that same object.
        arrayLinhaVenda = linhas;
        totalQtd = 0;
        for (int i = 0; i < arrayLinhaVenda.size(); i++) {
            String stringComplementos = "";
            if (!arrayLinhaVenda.get(i).getLoteProduto().isEmpty())
                stringComplementos = arrayLinhaVenda.get(i).getLoteProduto();//se lote != vazio, insere no obs
            if (!arrayLinhaVenda.get(i).getValidadeProduto().isEmpty())
                stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getValidadeProduto();//se validade != vazio, insere no obs
            if (!arrayLinhaVenda.get(i).getTamanhoProduto().isEmpty())
                stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getTamanhoProduto();//se tamanho != vazio, insere no obs
            if (!arrayLinhaVenda.get(i).getCorProduto().isEmpty())
                stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getCorProduto();//se cor != vazio, insere no obs
            // complementos is taken before the observation is added, so it is the prefix tested
            // below. For example, lote L1, cor Azul and observation x give complementos "L1 Azul";
            // x does not start with it, so the observation becomes x, a line break, then "L1 Azul
            // x".
            String complementos = stringComplementos;
            if (!arrayLinhaVenda.get(i).getObsProduto().isEmpty())
                stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getObsProduto();//se obs != vazio, insere no obs
            // The observation is left untouched when it already starts with the complements, as
            // it does when every complement field is empty.
            if (!arrayLinhaVenda.get(i).getObsProduto().startsWith(complementos)) {
                arrayLinhaVenda.get(i).setObsProduto(arrayLinhaVenda.get(i).getObsProduto() + "\n" + stringComplementos);
            }
            totalQtd += arrayLinhaVenda.get(i).getQtdItem() + arrayLinhaVenda.get(i).getQtdTroca() + arrayLinhaVenda.get(i).getQtdBonificacao();
        }

        adaptadorLinhaVenda = new ItemListAdapter(context, R.layout.linha_item, arrayLinhaVenda);
        list.setAdapter(adaptadorLinhaVenda);
        if (totalQtd > 0) {
            txvTotalQtd.setVisibility(View.VISIBLE);
            txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
        } else
            txvTotalQtd.setVisibility(View.GONE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the sale list gets this menu. The position is kept for onContextItemSelected and
        // the edit result, and the header counts from one, so position 0 shows Linha 1.
        if (v.getId() == list.getId()) {
            posicaoItemClicado = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            menu.setHeaderTitle("Linha " + (posicaoItemClicado + 1));
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_item_venda, menu);
        }

    }


    /**
     * Finishes this activity when a child ends with request code 10; any other code does nothing
     * here.
     */
    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        if (requestCode == 10)
            finish();
    }

    /**
     * Opens the product chooser with request code 1, passing the client, current total, variant,
     * seller and credit. A chooser result of 5 is forwarded to ActivityInserirItem in
     * onActivityResult, and any exception here is logged, leaving the screen unchanged.
     */
    public void btnNovoItem_onClick(View v) {

        try {
            Intent intent = new Intent(this, ActivityProduto.class);
            intent.putExtra("idCliente", pedido.getCliente());
            intent.putExtra("totalVenda", pedido.getTotal());
            intent.putExtra("isOrcamento", isOrcamento);
            intent.putExtra("idVendedor", pedido.getVendedor());
            intent.putExtra("creditoVendedor", creditoVendedor);
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));
            Log.d("ERRO2", ex.toString());
        }

    }

    /**
     * Routing uses both codes: result 5 forwards a chosen product to the item editor, request 1
     * adds a line, request 2 replaces the long-pressed line, and request 3 returning no data
     * closes this screen when cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 5) {//escolher produto => novo item
            Bundle extras = new Bundle();
            extras.putAll(data.getExtras());
            // Request code 1 is reused, so the editor's answer comes back here as a new line.
            // Every value is taken from the chooser's extras except the seller id, which comes
            // from pedido.
            Intent intent = new Intent(this, ActivityInserirItem.class);
            intent.putExtra("botaoClicado", "Novo Item");
            intent.putExtra("idProdutoClicado", extras.getString("idProdutoClicado"));
            intent.putExtra("totalVenda", extras.getDouble("totalVenda"));
            intent.putExtra("isOrcamento", extras.getInt("isOrcamento"));
            intent.putExtra("idCliente", extras.getLong("idCliente"));
            intent.putExtra("idVendedor", pedido.getVendedor());
            intent.putExtra("creditoVendedor", extras.getDouble("creditoVendedor"));
            startActivityForResult(intent, 1);

        } else {


            LinhaVenda linhaTemp = new LinhaVenda();//linha de venda relativa ao item inserido no novo pedido
            Bundle extras = new Bundle();
            // With no data only the cancel path of request 3 applies, handled at the end.
            if (data != null) {
                try {
                    // Missing numeric extras read as 0.0 and missing strings as null. A failure
                    // here is logged and the partly filled line still goes on to the add or edit
                    // step.
                    extras.putAll(data.getExtras());
                    linhaTemp.setQtdItem(extras.getDouble("qtdItem"));//qtd do item
                    linhaTemp.setQtdTroca(extras.getDouble("qtdTroca"));//qtd de troca
                    linhaTemp.setQtdBonificacao(extras.getDouble("qtdBonificacao"));//qtd de bonificacao
                    linhaTemp.setPrecoItem(extras.getDouble("precoItem"));
                    linhaTemp.setDescontoItem(extras.getDouble("descontoItem"));
                    linhaTemp.setAcrescimoItem(extras.getDouble("acrescimoItem"));
                    linhaTemp.setPercentualDescontoItem(extras.getDouble("percentualDescontoItem"));
                    linhaTemp.setAcrescimoItem(extras.getDouble("acrescimoItem"));
                    linhaTemp.setPercentualAcrescimo(extras.getDouble("percentualAcrescimo"));
                    linhaTemp.setTotalLinha(extras.getDouble("totalLinha"));
                    linhaTemp.setObsProduto(extras.getString("obsProduto"));//preenche a obs caso a primeira venda tenha tido obs

                    linhaTemp.setTabelaPrecoItem(extras.getString("tabelaPrecoItem"));

                    linhaTemp.setLoteProduto(extras.getString("loteProduto"));
                    linhaTemp.setValidadeProduto(extras.getString("validadeProduto"));
                    linhaTemp.setTamanhoProduto(extras.getString("tamanhoProduto"));
                    linhaTemp.setCorProduto(extras.getString("corProduto"));

                    // Each returned line changes the running seller credit: its discount is
                    // subtracted and its surcharge is added back. For example, credit 50, discount
                    // 3 and surcharge 1 leave 48. The credit changes before the duplicate check
                    // further down runs, and a refused duplicate gives it back.
                    this.creditoVendedor = creditoVendedor - linhaTemp.getDescontoItem() + linhaTemp.getAcrescimoItem();
                    updateCreditoLabel();

                    // The editor sends back the new order total, which replaces the stored one
                    // outright rather than being summed here.
                    pedido.setTotal(extras.getDouble("totalPedido"));
                } catch (Exception ex) {

                    Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));

                }

                gerenciadorDados.open();

                String s = String.format(Locale.getDefault(),"%.2f", pedido.getTotal());
                s = gerenciadorDados.pontoParaVirgula(s);
                txvTotal.setText(s);

                gerenciadorDados.close();


                //requestCode = 1 eh novo item

                if (requestCode == 1) {
                    //caso seja produto "escolher produto"

                    linhaTemp.setIdProduto(Objects.requireNonNull(data.getExtras()).getString("idProduto"));
                    linhaTemp.setDescricaoProduto(data.getExtras().getString("descricaoProduto"));

                    //Se for verificar se o produto ja existe no array
                    for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                        // Products are matched by idProduto, and a repeat is refused with a dialog
                        // instead of being merged into the existing line.
                        if (arrayLinhaVenda.get(i) != null && arrayLinhaVenda.get(i).getIdProduto().equals(linhaTemp.getIdProduto())) {
                            pedido.setTotal(pedido.getTotal() - linhaTemp.getTotalLinha());

                            s = String.format(Locale.getDefault(),"%.2f", pedido.getTotal());
                            s = gerenciadorDados.pontoParaVirgula(s);
                            txvTotal.setText(s);

                            // totalPedido already included the refused line, so its total was
                            // taken off above. The shown text is parsed back with the comma turned
                            // into a dot, so pedido keeps the two-decimal value on screen, e.g.
                            // 35.456 shows as 35,46 or 35.46 and is kept as 35.46. If parsing
                            // fails, the total becomes 0.
                            String texto = txvTotal.getText().toString();
                            texto = texto.replace(",", ".");
                            double temp = 0;
                            try {
                                temp = Double.parseDouble(texto);
                            } catch (Exception ex) {

                                Utils.sendLogEmail(this.getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));

                            }
                            pedido.setTotal(temp);
                            this.creditoVendedor = creditoVendedor + linhaTemp.getDescontoItem() - linhaTemp.getAcrescimoItem();
                            updateCreditoLabel();

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Erro");
                            builder.setMessage("O produto que você está tentando inserir já existe na lista de produtos da venda atual. Para alterar a quantidade de venda desse produto, por favor, clique e segure sobre sua linha e escolha a opção Editar");
                            builder.setIcon(R.drawable.warning);
                            builder.setNeutralButton(android.R.string.ok, null);
                            builder.show();

                            return;
                        }
                    }
                    // Only a product not yet in the list gets this far, and it is appended at the
                    // end.
                    arrayLinhaVenda.add(linhaTemp);

                    // Complements are joined by spaces and the observation follows after a line
                    // break, e.g. lote L1, tamanho G and observation x give L1 G, a line break,
                    // then x. With no complements the result starts with that line break.
                    String stringComplementos = "";
                    if (!linhaTemp.getLoteProduto().isEmpty())
                        stringComplementos = linhaTemp.getLoteProduto();//se lote != vazio, insere no obs
                    if (!linhaTemp.getValidadeProduto().isEmpty())
                        stringComplementos = stringComplementos + " " + linhaTemp.getValidadeProduto();//se validade != vazio, insere no obs
                    if (!linhaTemp.getTamanhoProduto().isEmpty())
                        stringComplementos = stringComplementos + " " + linhaTemp.getTamanhoProduto();//se tamanho != vazio, insere no obs
                    if (!linhaTemp.getCorProduto().isEmpty())
                        stringComplementos = stringComplementos + " " + linhaTemp.getCorProduto();//se cor != vazio, insere no obs
                    if (!linhaTemp.getObsProduto().isEmpty())
                        stringComplementos = stringComplementos + "\n" + linhaTemp.getObsProduto();//se obs != vazio, insere no obs
                    linhaTemp.setObsProduto(stringComplementos);


                    // Only the new line is added to the running quantity, whereas the edit path
                    // recounts every line.
                    totalQtd += linhaTemp.getQtdItem() + linhaTemp.getQtdTroca() + linhaTemp.getQtdBonificacao();
                    adaptadorLinhaVenda = new ItemListAdapter(context, R.layout.linha_item, arrayLinhaVenda);
                    list.setAdapter(adaptadorLinhaVenda);
                    if (totalQtd > 0) {
                        txvTotalQtd.setVisibility(View.VISIBLE);
                        txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
                    } else
                        txvTotalQtd.setVisibility(View.GONE);

                    return;
                } else {

                    // The replacement keeps the id and description of the long-pressed line,
                    // whatever the editor sent for them.
                    if (requestCode == 2) {//item clicado
                        linhaTemp.setIdProduto(arrayLinhaVenda.get(posicaoItemClicado).getIdProduto());
                        linhaTemp.setDescricaoProduto(arrayLinhaVenda.get(posicaoItemClicado).getDescricaoProduto());
                        // The replaced line's discount and surcharge come off the credit change.
                        this.creditoVendedor = creditoVendedor + arrayLinhaVenda.get(posicaoItemClicado).getDescontoItem() - arrayLinhaVenda.get(posicaoItemClicado).getAcrescimoItem();
                        updateCreditoLabel();
                        arrayLinhaVenda.set(posicaoItemClicado, linhaTemp);

                        // recontagem total das quantidades de todas as linhas
                        totalQtd = 0;
                        for (int i = 0; i < arrayLinhaVenda.size(); i++) {

                            //paliativo

                            StringBuilder obsTemp = new StringBuilder();
                            if (!arrayLinhaVenda.get(i).getLoteProduto().isEmpty())
                                obsTemp = new StringBuilder(arrayLinhaVenda.get(i).getLoteProduto());//se lote != vazio, insere no obs
                            if (!arrayLinhaVenda.get(i).getValidadeProduto().isEmpty()) {//se validade != vazio, insere no obs
                                obsTemp.append(" ");
                                obsTemp.append(arrayLinhaVenda.get(i).getValidadeProduto());
                            }
                            if (!arrayLinhaVenda.get(i).getTamanhoProduto().isEmpty()) {//se tamanho != vazio, insere no obs
                                obsTemp.append(" ");
                                obsTemp.append(arrayLinhaVenda.get(i).getTamanhoProduto());
                            }
                            if (!arrayLinhaVenda.get(i).getCorProduto().isEmpty()) {//se cor != vazio, insere no obs
                                obsTemp.append(" ");
                                obsTemp.append(arrayLinhaVenda.get(i).getCorProduto());
                            }
                            // Here the observation follows the complements after a line break,
                            // while the removal path joins them with a space.
                            String complementos = obsTemp.toString();
                            if (!arrayLinhaVenda.get(i).getObsProduto().isEmpty()) {//se obs != vazio, insere no obs
                                obsTemp.append("\n");
                                obsTemp.append(arrayLinhaVenda.get(i).getObsProduto());
                            }
                            // An observation that already starts with its complements is kept.
                            if (!arrayLinhaVenda.get(i).getObsProduto().startsWith(complementos))
                                arrayLinhaVenda.get(i).setObsProduto(obsTemp.toString());
                            //fim paliativo
                            totalQtd += arrayLinhaVenda.get(i).getQtdItem() + arrayLinhaVenda.get(i).getQtdTroca() + arrayLinhaVenda.get(i).getQtdBonificacao();
                        }
                        gerenciadorDados.close();

                        adaptadorLinhaVenda = new ItemListAdapter(context, R.layout.linha_item, arrayLinhaVenda);

                        list.setAdapter(adaptadorLinhaVenda);
                        if (totalQtd > 0) {
                            txvTotalQtd.setVisibility(View.VISIBLE);
                            txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
                        } else {
                            txvTotalQtd.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Reached only when no data came back; cancelling ActivityFinalizaVenda then
                // closes this screen too.
                if (requestCode == 3 && resultCode == RESULT_CANCELED) {
                    finish();
                }
            }
        }
    }

    /**
     * An empty list only shows a warning, worded for a pedido when isOrcamento is 0 and for an
     * orçamento otherwise.
     */
    public void btnProximo_onClick(View v) {
        //verifica se a lista de itens nao esta vazia
        if (arrayLinhaVenda.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (isOrcamento == 0) {
                builder.setTitle("Pedido inválido");
                builder.setMessage("Não é possível continuar!\nPor favor, insira ao menos um item no pedido.");
            } else {
                builder.setTitle("Orçamento invalido");
                builder.setMessage("Não é possível continuar!\nPor favor, insira ao menos um item no orçamento.");
            }
            builder.setNeutralButton(android.R.string.ok, null);
            builder.setIcon(R.drawable.warning);
            builder.show();

        } else {

            //Como esta lista nao esta vazia, passa todos os pedidos para a prox atividade
            Intent intent = new Intent(this, ActivityFinalizaVenda.class);

            intent.putExtra("isOrcamento", isOrcamento);
            intent.putExtra("novaVenda", novaVenda);

            // Payment, freight and observation are passed on only for a reopened sale, the only
            // case in which onCreate read them from the intent.
            if (!novaVenda) {
                intent.putExtra("formaPagamentoVenda", pedido.getFormaPagamento());
                intent.putExtra("freteVenda", pedido.getEFrete());
                intent.putExtra("observacaoVenda", pedido.getObservacao());
            }
            // The credit passed is the running value after every add, edit and removal made on
            // this screen.
            intent.putExtra("creditoVendedor", creditoVendedor);
            intent.putExtra("idVenda", pedido.getId());
            intent.putExtra("diaVenda", pedido.getDia());
            intent.putExtra("mesVenda", pedido.getMes());
            intent.putExtra("anoVenda", pedido.getAno());
            intent.putExtra("vendedorVenda", pedido.getVendedor());
            intent.putExtra("clienteVenda", pedido.getCliente());
            intent.putExtra("nomeClienteVenda", pedido.getNomeCliente());
            intent.putExtra("totalVenda", pedido.getTotal());
            intent.putExtra("dataEntrega", pedido.getDataEntrega());

            // Lines travel as flat extras whose keys end with the line index, e.g. the first
            // line's quantity is qtdItem_LinhaVenda0; numeroLinhasVenda tells the receiver how
            // many indexes to read.
            intent.putExtra("numeroLinhasVenda", arrayLinhaVenda.size());

            for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                intent.putExtra("idProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getIdProduto());
                intent.putExtra("descricaoProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getDescricaoProduto());
                intent.putExtra("qtdItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getQtdItem());
                intent.putExtra("precoItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getPrecoItem());
                intent.putExtra("totalLinha_LinhaVenda" + i, arrayLinhaVenda.get(i).getTotalLinha());
                intent.putExtra("qtdTroca_LinhaVenda" + i, arrayLinhaVenda.get(i).getQtdTroca());
                intent.putExtra("qtdBonificacao_LinhaVenda" + i, arrayLinhaVenda.get(i).getQtdBonificacao());
                intent.putExtra("obsProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getObsProduto());
                intent.putExtra("descontoItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getDescontoItem());
                intent.putExtra("percentualDescontoItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getPercentualDescontoItem());
                intent.putExtra("acrescimoItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getAcrescimoItem());
                intent.putExtra("percentualAcrescimoItem_LinhaVenda" + i, arrayLinhaVenda.get(i).getPercentualAcrescimo());
                intent.putExtra("tabelaPreco_LinhaVenda" + i, arrayLinhaVenda.get(i).getTabelaPrecoItem());

                intent.putExtra("loteProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getLoteProduto());
                intent.putExtra("validadeProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getValidadeProduto());
                intent.putExtra("tamanhoProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getTamanhoProduto());
                intent.putExtra("corProduto_LinhaVenda" + i, arrayLinhaVenda.get(i).getCorProduto());

            }
            // Request code 3 lets a cancelled result close this screen as well.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onActionBackPress() {
        // The back action always asks for confirmation before leaving.
        voltar();
    }

    /**
     * Sim dismisses the dialog and finishes the activity; Não only closes the dialog and the sale
     * stays on screen.
     */
    private void voltar() {

        //o Context eh necessario para definir o ambiente do dialog, aqui eu estou usando o contexto geral da classe
        AlertDialog.Builder builder = new AlertDialog.Builder(this); //instancia um alerta de diálogo
        builder.setTitle("Atenção!"); //define o titulo do dialog
        if (isOrcamento == 0)
            builder.setMessage("Deseja realmente cancelar este pedido?"); //define a mensagem
        else
            builder.setMessage("Deseja realmente cancelar este orçamento?");
        //define a ação para quando o botão positivo é pressionado, no caso, finaliza a classe
        builder.setPositiveButton("Sim", (dialog, which) -> {
            dialog.dismiss();
            //finaliza a atividade
            finish();
        });
        builder.setNegativeButton("Não", null); //define a ação para quando o botão negativo é pressionado, no caso de forma omitida, apenas fecha
        builder.setIcon(R.drawable.warning); //define o ícone do dialog
        builder.show();

    }

    /**
     * The action is chosen by comparing the item's title with Editar item; every other item is
     * treated as removal.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String strClicado = item.getTitle().toString(); //pega qual foi o item clicado
        int tamanhoArray = arrayLinhaVenda.size();

        // se o item clicado foi "Editar item" entra neste bloco, senao remove o item

        if (strClicado.equals("Editar item")) {
            // Cria uma nova atividade (tela), onde terá a pagina de acao junto aos dados
            Intent intent = new Intent(this, ActivityInserirItem.class);
            intent.putExtra("botaoClicado", "Editar Item");
            intent.putExtra("idProduto", arrayLinhaVenda.get(posicaoItemClicado).getIdProduto());
            intent.putExtra("descricaoProduto", arrayLinhaVenda.get(posicaoItemClicado).getDescricaoProduto());
            intent.putExtra("obsProduto", arrayLinhaVenda.get(posicaoItemClicado).getObsProduto());
            intent.putExtra("quantidadeItem", arrayLinhaVenda.get(posicaoItemClicado).getQtdItem());
            intent.putExtra("valorUnitItem", arrayLinhaVenda.get(posicaoItemClicado).getPrecoItem());
            intent.putExtra("totalLinha", arrayLinhaVenda.get(posicaoItemClicado).getTotalLinha());
            // The editor gets the total without this line, e.g. total 50 and line total 35 give
            // 15.
            intent.putExtra("totalVenda", Math.abs(pedido.getTotal() - arrayLinhaVenda.get(posicaoItemClicado).getTotalLinha()));
            intent.putExtra("qtdTroca", arrayLinhaVenda.get(posicaoItemClicado).getQtdTroca());
            intent.putExtra("qtdBonificacao", arrayLinhaVenda.get(posicaoItemClicado).getQtdBonificacao());
            intent.putExtra("isOrcamento", isOrcamento);
            intent.putExtra("idCliente", pedido.getCliente());
            intent.putExtra("descontoItem", arrayLinhaVenda.get(posicaoItemClicado).getDescontoItem());
            intent.putExtra("acrescimoItem", arrayLinhaVenda.get(posicaoItemClicado).getAcrescimoItem());
            intent.putExtra("tabelaPrecoItem", arrayLinhaVenda.get(posicaoItemClicado).getTabelaPrecoItem());

            intent.putExtra("loteProduto", arrayLinhaVenda.get(posicaoItemClicado).getLoteProduto());
            intent.putExtra("validadeProduto", arrayLinhaVenda.get(posicaoItemClicado).getValidadeProduto());
            intent.putExtra("tamanhoProduto", arrayLinhaVenda.get(posicaoItemClicado).getTamanhoProduto());
            intent.putExtra("corProduto", arrayLinhaVenda.get(posicaoItemClicado).getCorProduto());
            intent.putExtra("idVendedor", pedido.getVendedor());
            // The editor may spend the credit this line already holds, as its result gives it back.
            intent.putExtra("creditoVendedor", creditoVendedor + arrayLinhaVenda.get(posicaoItemClicado).getDescontoItem() - arrayLinhaVenda.get(posicaoItemClicado).getAcrescimoItem());

            // The line's quantities come off the running count before editing, though the edit
            // result recounts all lines from zero anyway.
            totalQtd -= arrayLinhaVenda.get(posicaoItemClicado).getQtdItem() + arrayLinhaVenda.get(posicaoItemClicado).getQtdTroca() + arrayLinhaVenda.get(posicaoItemClicado).getQtdBonificacao();

            // chama a pagina de acao indicando que sera passado parametros e esperado retorno
            // requestCode = 2 eh item clicado
            startActivityForResult(intent, 2);

        } else {


            // The removed line's total comes off pedido before the list changes, while
            // posicaoItemClicado still points at it.
            pedido.setTotal(pedido.getTotal() - arrayLinhaVenda.get(posicaoItemClicado).getTotalLinha());
            LinhaVenda linhaRemovida = arrayLinhaVenda.get(posicaoItemClicado);
            totalQtd = 0;
            //seguintes linhas deslocam o array

            for (int i = posicaoItemClicado; i < (tamanhoArray - 1); i++) {
                // Each later line moves down one place and the repeated last slot is then dropped,
                // e.g. removing position 0 from a, b, c gives b, c, c and then b, c.
                arrayLinhaVenda.set(i, arrayLinhaVenda.get(i + 1));
            }

            //deleta a ultima posicao, que ficou repetida apos o deslocamento
            arrayLinhaVenda.remove(tamanhoArray - 1);
            // Quantities are recounted from zero. A remaining observation that does not start with
            // its complements becomes the complements, a space and the observation, e.g. lote L1
            // and observation x give L1 x.
            for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                String stringComplementos = "";
                if (!arrayLinhaVenda.get(i).getLoteProduto().isEmpty())
                    stringComplementos = arrayLinhaVenda.get(i).getLoteProduto();//se lote != vazio, insere no obs
                if (!arrayLinhaVenda.get(i).getValidadeProduto().isEmpty())
                    stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getValidadeProduto();//se validade != vazio, insere no obs
                if (!arrayLinhaVenda.get(i).getTamanhoProduto().isEmpty())
                    stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getTamanhoProduto();//se tamanho != vazio, insere no obs
                if (!arrayLinhaVenda.get(i).getCorProduto().isEmpty())
                    stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getCorProduto();//se cor != vazio, insere no obs
                String complementos = stringComplementos;
                if (!arrayLinhaVenda.get(i).getObsProduto().isEmpty())
                    stringComplementos = stringComplementos + " " + arrayLinhaVenda.get(i).getObsProduto();//se obs != vazio, insere no obs
                // The observation is replaced by the rebuilt complement string only when it does
                // not already start with the complements.
                if (!arrayLinhaVenda.get(i).getObsProduto().startsWith(complementos))
                    arrayLinhaVenda.get(i).setObsProduto(stringComplementos);
                totalQtd += arrayLinhaVenda.get(i).getQtdItem() + arrayLinhaVenda.get(i).getQtdTroca() + arrayLinhaVenda.get(i).getQtdBonificacao();


            }
            adaptadorLinhaVenda = new ItemListAdapter(context, R.layout.linha_item, arrayLinhaVenda);

            list.setAdapter(adaptadorLinhaVenda);
            if (totalQtd > 0) {
                txvTotalQtd.setVisibility(View.VISIBLE);
                txvTotalQtd.setText(getString(R.string.total_qtd, gerenciadorDados.pontoParaVirgula(String.valueOf(totalQtd))));
            } else {
                txvTotalQtd.setVisibility(View.GONE);
            }

            // The shown total is taken from pedido's reduced total, not summed again from the
            // remaining lines.
            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(),"%.2f", pedido.getTotal())));

            if (permiteDescontoFlex) {
                if (!gerenciadorDados.isOpen())
                    gerenciadorDados.open();
                // After a removal the removed line's discount goes back to the credit and its
                // surcharge comes off. The adapter is opened here only if it is not open already.
                creditoVendedor = creditoVendedor + linhaRemovida.getDescontoItem() - linhaRemovida.getAcrescimoItem();
                updateCreditoLabel();
            }

            gerenciadorDados.close();
        }
        // The menu is fully handled above, but the superclass result is what gets returned.
        return super.onContextItemSelected(item);

    }

}
