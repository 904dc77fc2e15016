/*
 * Builds or edits one sale line for a single product and returns it to the calling screen as a
 * result Bundle. onCreate reads flags from CONFIGURACAO, loads the product's nine table prices and
 * stock type from PRODUTO, fills fields from Intent extras when editing, and attaches watchers
 * before writing the starting values, so those writes already run them. Discount and surcharge
 * each pair a money field with a seek bar in 0.5% steps, plus/minus buttons and a percentage
 * label, kept in step through linhaVenda. Price, quantity, discount and surcharge edits end in
 * updateTotais, and with flex discount on, creditoLinha caps the discount.
 */
package com.bravevo.softensiemandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Produto;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

/**
 * Almost all state lives in package-private fields shared by onCreate, the anonymous watchers and
 * listeners, and the button handlers named in the layout, so any of them may change a value
 * another reads later. gerenciadorDados is opened just before each database call or text
 * conversion and closed right after, and every helper that calls virgulaParaPonto or
 * pontoParaVirgula runs between such an open and close or inside a handler that opens it.
 */
public class ActivityInserirItem extends SiemActivity {
    EditText edtQuantidadeItem, edtPrecoUnitarioItem, edtQtdTroca, edtBonificacao;
    /**
     * vlPercentualDescontoConfig is read with getInt from percentual_desconto, so any fraction is
     * dropped; performInserirItem turns it into precoPermitido, the lowest unit price minus
     * discount it accepts. vlPercentualDesconto and valor_unitario are only written in
     * performInserirItem, and precoOriginal is replaced by every applied price-table selection and
     * again in performInserirItem.
     */
    double vlPercentualDesconto = 0.0,
    vlPercentualDescontoConfig = 0.0, //valor percentual lido do banco, valor atualizado
    //na consulta do config
    valor_unitario = 0.0, precoOriginal = 0.0, precoPermitido = 0.0;
    /**
     * botaoClicado equal to "Novo Item" takes the new-line path in onCreate; any other value takes
     * the edit path, whose values come from Intent extras. permitido is precoPermitido formatted
     * by df, used only in the price-floor warning text.
     */
    String botaoClicado, permitido = "";
    TextView etInserirItemNomeProduto;
    EditText etObsProduto, edtDescontoProduto, edtAcrescimoProduto;
    Button btnAumentarQtdTroca, btnDiminuirQtdTroca, btnAumentarQtdBonificacao, btnDiminuirQtdBonificacao;
    TextView txvPrecoTotalItem;
    /**
     * Static, so it keeps the value written by the last performInserirItem of any instance of this
     * screen, not only the current one.
     */
    public static double precoItemOriginal;
    /**
     * Set from precoOriginal only while it is still zero, so after the first insert attempt it
     * keeps that first price and precoPermitido stays based on it even if the unit price is
     * changed before trying again.
     */
    double vlguardado = 0.0;
    /**
     * 0 for a new line, 1 once onCreate takes the edit path; when 1, both percentage conversions
     * subtract the current surcharge from the unit price before using it as the base.
     */
    int passou = 0;
    TextView txvPrecoTotalPedido;
    /**
     * valorTotalOriginalPedido plus the line total, recomputed by every updateTotais call and sent
     * back as totalPedido.
     */
    double valorTotalAtualPedido;
    /**
     * Taken from the totalVenda extra, 0.0 when absent; updateTotais never changes it.
     */
    double valorTotalOriginalPedido;
    Spinner spnTabelaPreco;
    ArrayAdapter<String> adaptadorTabelaPreco;
    DbAdapter gerenciadorDados;
    LinhaVenda linhaVenda;
    Produto produtoDaLinha;
    double descontoItem = 0.0;
    Button btnIncrementDesconto;
    Button btnDecrementDesconto;
    Button btnIncrementAcrescimo;
    Button btnDecrementAcrescimo;
    /**
     * Decides what an emptied quantity field counts as in the quantity watcher: 1 when
     * inicia_qnt_um_item is not 0, otherwise 0.
     */
    Boolean iniciarItem1 = true;

    private Context context;
    private Dialog dialogoFoto;
    TextView tvLoteProduto;
    Spinner spTabelaLote;
    TextView tvValidadeProduto;
    TextView tvQtdTroca;
    TextView tvBonificacao;
    Spinner spTabelaValidade;
    private LinhaConfiguracao linhaConfiguracao;
    /**
     * True only when consulta_estoque is 1. It turns on the balance toasts, the stock menu and its
     * dialog, the lot and expiry balance queries, and the quantity-against-stock check in
     * performInserirItem.
     */
    private boolean consultaEstoque = false;
    /**
     * From the isOrcamento extra, 0 when absent. A value of 1 hides the exchange, bonus,
     * observation and discount widgets, stops the minus button at quantity 1, and changes the
     * stock and zero-quantity messages.
     */
    int isOrcamento;
    /**
     * When true, onCreate disables the unit price field, and the discount is capped at
     * creditoLinha in updateTotais, in the percentage conversions and in
     * regraValorpermitidoDesconto.
     */
    private boolean permiteDescontoFlex = false;
    /**
     * When false, a unit price typed below precoTabelado is replaced by precoTabelado as the price
     * field loses focus.
     */
    private boolean permiteDiminuirPrecoProduto = false;
    //precoTabelado: auxilia a evitar que o preço possa ser reduzido (porém aumentado)
    float precoTabelado;
    //creditoVendedor: regras de desconto flex
    double creditoVendedor = 0.0;
    /**
     * Starts equal to creditoVendedor from the Intent. regraValorpermitidoAcrescimo raises it by
     * the surcharge, regraValorpermitidoDesconto lowers it by the discount and resets it to
     * creditoVendedor when it falls below that value, and it caps the discount wherever flex
     * discount applies.
     */
    double creditoLinha = 0.0;

    /**
     * Its visibility, GONE for quotes, decides whether performInserirItem rereads descontoItem and
     * vlPercentualDesconto from the screen.
     */
    LinearLayout descontoContainer;

    /**
     * Kept as fields so updateSeekBarProgress can detach and reattach them around setProgress, and
     * so the buttons and watchers can pass the matching one.
     */
    SeekBar.OnSeekBarChangeListener onSeekDesconto;
    SeekBar.OnSeekBarChangeListener onSeekAcrescimo;
    SeekBar seekBarDesconto;
    TextView txvDescontoPercentual;
    TextView txvAcrescimoPercentual;
    SeekBar seekBarAcrescimo;

    //precos das tabelas 1 a 9 do produto
    Float[] precos = new Float[9];

    /**
     * Lets spTabelaPrecoListener apply a selection while the spinner has no focus. Set only for a
     * new line, so the selection the spinner reports after its adapter is set loads a table price;
     * the listener clears it after one use, and later programmatic selections, such as the edit
     * path's setSelection, leave the price alone.
     */
    boolean performSpnTabelaPrecoAction = false;
    /**
     * Pattern 0.## keeps at most two decimals and drops trailing zeros, so 90.0 prints as 90 and
     * 90.456 as 90.46, with the default locale's separator.
     */
    DecimalFormat df = new DecimalFormat("0.##");

    /**
     * Order matters: the three CONFIGURACAO reads set the flags first, the Intent then chooses new
     * or edit and loads the product, widgets are disabled or hidden by those flags, spinners get
     * adapters, listeners are attached, and only then are the line values written into the fields.
     * Because the watchers are in place by that last step, writing the discount and surcharge
     * texts already moves the bars and applies the credit rules before the final updateTotais.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ConfigActions configActions = new ConfigActions(this, null);
        config(getString(R.string.inserir_item), configActions);

        super.onCreate(savedInstanceState);

        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so each creation of this
        // screen replaces the handler used by every thread of the app.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Aplica o XML de layout definido
        setContentView(R.layout.inserir_item_venda);
        // Kept for the anonymous listeners, which pass it to Utils for logging and toasts and to
        // FileProvider.
        context = this;

        // Cria o gerenciador de acesso ao Banco de Dados
        gerenciadorDados = new DbAdapter(this);
        linhaConfiguracao = new LinhaConfiguracao();
        gerenciadorDados.open();

        try {

            // No selection and no ordering, and only the row moveToFirst lands on is read, so the
            // table is treated as holding one configuration row.
            Cursor c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "vendedor_aparelho",
                            "consulta_estoque",
                            "contabiliza_estoque_em_pedido",
                            "contabiliza_estoque_em_orcamento",
                            "percentual_desconto",
                            "numero_tabelas_preco_usadas",
                            "hora_ultima_consulta_estoque"

                    },
                    null, null,
                    null, null, null);

            // An empty table skips every read, leaving consultaEstoque false and
            // vlPercentualDescontoConfig at 0, which makes precoPermitido equal the first saved
            // price.
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();

                vlPercentualDescontoConfig = c.getInt(c
                        .getColumnIndexOrThrow("percentual_desconto"));

                linhaConfiguracao.setVendedorAparelho(c.getLong(c
                        .getColumnIndexOrThrow("vendedor_aparelho")));

                linhaConfiguracao.setConsultaEstoque(c.getInt(c
                        .getColumnIndexOrThrow("consulta_estoque")));

                linhaConfiguracao.setContabilizaEstoqueEmPedido(c.getInt(c
                        .getColumnIndexOrThrow("contabiliza_estoque_em_pedido")));
                linhaConfiguracao.setContabilizaEstoqueEmOrcamento(c.getInt(c
                        .getColumnIndexOrThrow("contabiliza_estoque_em_orcamento")));
                linhaConfiguracao.setNumeroTabelasPrecoUsadas(c.getInt(c
                        .getColumnIndexOrThrow("numero_tabelas_preco_usadas")));
                // hora_ultima_consulta_estoque is read only when stock checks are on, since it is
                // shown only in the stock dialog, which appears only then.
                if (linhaConfiguracao.getConsultaEstoque() == 1)
                    consultaEstoque = true;
                if (consultaEstoque) {
                    linhaConfiguracao.setHoraUltimaConsultaEstoque(c.getString(c.getColumnIndexOrThrow("hora_ultima_consulta_estoque")));
                }
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }finally {
            gerenciadorDados.close();
        }

        // Fresh objects per screen; linhaVenda collects the values returned to the caller and
        // produtoDaLinha the product's prices, stock type and balance.
        linhaVenda = new LinhaVenda();
        produtoDaLinha = new Produto();
        // Atribui o TextView layout a um atributo correspondente da classe
        etInserirItemNomeProduto = findViewById(R.id.txv_descricaoProduto);
        edtQuantidadeItem = findViewById(R.id.inserir_item_etQuantidadeItem);
        edtPrecoUnitarioItem = findViewById(R.id.inserir_item_etVlUnitItem);
        txvPrecoTotalItem = findViewById(R.id.txv_precoTotalItem);
        txvPrecoTotalPedido = findViewById(R.id.txv_precoTotalPedido);
        tvQtdTroca = findViewById(R.id.inserir_item_tvQtdTrocaItem);
        tvBonificacao = findViewById(R.id.inserir_item_tvBonificaItem);
        edtQtdTroca = findViewById(R.id.inserir_item_etQtdTrocaItem);
        edtBonificacao = findViewById(R.id.inserir_item_etBonificaItem);
        btnAumentarQtdTroca = findViewById(R.id.inserir_item_btnAumentarQtdTroca);
        btnDiminuirQtdTroca = findViewById(R.id.inserir_item_btnDiminuirQtdTroca);
        btnAumentarQtdBonificacao = findViewById(R.id.inserir_item_btnAumentarQtdBonificacao);
        btnDiminuirQtdBonificacao = findViewById(R.id.inserir_item_btnDiminuirQtdBonificacao);
        etObsProduto = findViewById(R.id.inserir_item_etObsProduto);
        edtDescontoProduto = findViewById(R.id.inserir_item_etDescontoItem);
        edtAcrescimoProduto = findViewById(R.id.inserir_item_etAcrescimoItem);
        descontoContainer = findViewById(R.id.desconto_container);
        btnIncrementDesconto = findViewById(R.id.btn_increment_desconto);
        btnDecrementDesconto = findViewById(R.id.btn_decrement_desconto);

        btnIncrementAcrescimo = findViewById(R.id.btn_increment_acrescimo);
        btnDecrementAcrescimo = findViewById(R.id.btn_decrement_acrescimo);
        seekBarDesconto = findViewById(R.id.seekBarDesconto);
        txvDescontoPercentual = findViewById(R.id.txv_porcentagem_desconto);
        seekBarAcrescimo = findViewById(R.id.seekBarAcrescimo);
        txvAcrescimoPercentual = findViewById(R.id.txv_porcentagem_acrescimo);
        // The third argument marks the surcharge bar, whose label is not capped at 100 while the
        // discount label is.
        onSeekDesconto = makeOnSeekBarChangeListener(edtDescontoProduto,SeekBars.desconto, false);

        onSeekAcrescimo = makeOnSeekBarChangeListener(edtAcrescimoProduto,SeekBars.acrescimo, true);

        // One factory builds all four step buttons; each reads its own label, moves it by 0.5 and
        // rewrites the matching bar and money field.
        View.OnClickListener incrementDesconto = makeSeekButtonOnClick(SeekBars.desconto,BtnOperations.increment);

        View.OnClickListener decrementDesconto = makeSeekButtonOnClick(SeekBars.desconto,BtnOperations.decrement);

        View.OnClickListener incrementAcrescimo = makeSeekButtonOnClick(SeekBars.acrescimo,BtnOperations.increment);

        View.OnClickListener decrementAcrescimo = makeSeekButtonOnClick(SeekBars.acrescimo,BtnOperations.decrement);

        // Recupera o spinner de tabela de preco
        spnTabelaPreco = findViewById(R.id.inserir_item_spTabelaPreco);
        // Focusable in touch mode so the spinner can hold focus; spTabelaPrecoListener reads that
        // focus to tell a user's choice from a programmatic one.
        spnTabelaPreco.setFocusableInTouchMode(true);

        // Gaining focus opens the dropdown, but only once the spinner is attached to a window,
        // since performClick needs a window token to show its popup.
        spnTabelaPreco.setOnFocusChangeListener((v, hasFocus) ->{
            if (hasFocus) {
                if (spnTabelaPreco.getWindowToken() != null) {
                    spnTabelaPreco.performClick();
                }
            }
        });

        tvLoteProduto = findViewById(R.id.inserir_item_tvLote);
        spTabelaLote = findViewById(R.id.inserir_item_spTabelaLote);
        tvValidadeProduto = findViewById(R.id.inserir_item_tvValidade);
        spTabelaValidade = findViewById(R.id.inserir_item_spTabelaValidade);

        // Comma decimal text, matching what the parse helpers expect; the next query replaces it
        // with 1,0 or 0,0 from configuration.
        edtQuantidadeItem.setText("1,0");

        gerenciadorDados.open();
        Cursor c = null;
        try {
            c = gerenciadorDados.consultar(
                    "CONFIGURACAO",
                    new String[]{
                            "permite_mudanca_preco_venda",
                            "inicia_qnt_um_item",
                            "permite_diminuir_preco_produto"
                    }, null, null,
                    null, null, null);

            // Only null is checked; on an empty table moveToFirst returns false, the getInt calls
            // throw, and the catch logs it, leaving every flag at its default.
            if (c != null) {

                c.moveToFirst();
                permiteDiminuirPrecoProduto = c.getInt(c.getColumnIndexOrThrow("permite_diminuir_preco_produto")) == 1;

                // A value of 0 locks the unit price field; flex discount locks it too, further
                // down.
                if (c.getInt(c.getColumnIndexOrThrow("permite_mudanca_preco_venda")) == 0) {
                    edtPrecoUnitarioItem.setEnabled(false);
                }

                // Sets both the starting text and how the quantity watcher treats an emptied
                // field.
                if (c.getInt(c.getColumnIndexOrThrow("inicia_qnt_um_item")) == 0) {
                    iniciarItem1 = false;
                    edtQuantidadeItem.setText("0,0");
                } else {
                    iniciarItem1 = true;
                    edtQuantidadeItem.setText("1,0");
                }
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        gerenciadorDados.open();
        c = null;
        // Stays 0 if the read fails, which leaves the discount widgets disabled below.
        int permiteDescontoItem = 0;
        try {
            c = gerenciadorDados.consultar(
                    "CONFIGURACAO",
                    new String[]{
                            "permite_desconto_item",
                            "permite_desconto_flex"
                    }, null, null,
                    null, null, null);
            if (c != null) {

                c.moveToFirst();
                permiteDescontoItem = c.getInt(c
                        .getColumnIndexOrThrow("permite_desconto_item"));
                // Any stored value other than 1 counts as not allowed.
                permiteDescontoItem = permiteDescontoItem == 1 ? 1 : 0;
                permiteDescontoFlex = c.getInt(c.getColumnIndexOrThrow("permite_desconto_flex")) == 1;
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        // Acessa o Intent que executou a Activity
        Intent intent = getIntent();

        // Everything from here to isOrcamento needs the Intent; getIntent on a started Activity
        // normally returns the launching Intent.
        if (intent != null) {

            // Recupera o valor do parametro do Intent

            botaoClicado = intent.getStringExtra("botaoClicado");
            // A missing creditoVendedor extra gives 0.0, and with flex discount on that disables
            // the discount widgets below.
            creditoLinha = creditoVendedor = intent.getExtras().getDouble("creditoVendedor");

            // Pega qual produto foi clicado
            String idProduto = intent.getStringExtra("idProdutoClicado");

            // Define id do produto
            if (idProduto == null || idProduto.isEmpty())
                idProduto = intent.getStringExtra("idProduto");

            // The PRODUTO query runs for both new and edited lines, so precos is filled either way
            // before getPrecoTabelado or the price spinner uses it.
            if (idProduto != null) {

                linhaVenda.setIdProduto(idProduto);
                produtoDaLinha.setId(idProduto);

                c = null;
                try {

                    gerenciadorDados.open();

                    // Faz a consulta do produto
                    c = gerenciadorDados.consultar(
                            "PRODUTO",
                            null,
                            "id_produto = ? ",
                            new String[]{produtoDaLinha.getId()},
                            null, null, null);

                    // Only null is checked; with no matching row moveToFirst fails, the first
                    // getColumnIndexOrThrow or getFloat call throws, and everything after it in
                    // this block is skipped.
                    if (c != null) {

                        // Vai para a primeira linha da consulta
                        c.moveToFirst();

                    /*preencher array com precos*/
                        for (int i = 0; i < precos.length; i++) {
                            // Index i holds column preco(i+1), the same order getPrecoTabelado and
                            // the NOME_TABELA_PRECO_(i+1) preference keys use.
                            precos[i] = c.getFloat(c.getColumnIndexOrThrow("preco" + (i + 1)));
                        }

                        // Define as informacoes do nome do produto
                        produtoDaLinha.setDescricao(c.getString(c
                                .getColumnIndexOrThrow("descricao")));

                        produtoDaLinha.setUnidade(c.getString(c
                                .getColumnIndexOrThrow("unidade")));


                        //Prencher objeto com precos

                        produtoDaLinha.setPreco1(precos[0]);
                        produtoDaLinha.setPreco2(precos[1]);
                        produtoDaLinha.setPreco3(precos[2]);
                        produtoDaLinha.setPreco4(precos[3]);
                        produtoDaLinha.setPreco5(precos[4]);
                        produtoDaLinha.setPreco6(precos[5]);
                        produtoDaLinha.setPreco7(precos[6]);
                        produtoDaLinha.setPreco8(precos[7]);
                        produtoDaLinha.setPreco9(precos[8]);

                        //Recuperar tipo de estoque para preenchimento dos spinners

                        produtoDaLinha.setTpEstoque(c.getInt(c
                                .getColumnIndexOrThrow("tpestoque_produto")));
                        // Runs while the database is still open; it only queries and shows a
                        // balance when the stock type is 0.
                        if (consultaEstoque) {
                            consultarEstoque();
                        }
                        produtoDaLinha.setNomeArquivoFoto(c.getString(c.getColumnIndexOrThrow("nome_arquivo_foto")));
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                } finally {
                    gerenciadorDados.close();
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }

            // Se o botao clicado for nova Novo Item
            if (botaoClicado.equals("Novo Item")) {
                performSpnTabelaPrecoAction = true;

                etInserirItemNomeProduto.setText(produtoDaLinha.getDescricao());

                // Nao exibe nenhuma obs e zera desconto e acrescimo
                etObsProduto.setText("");
                edtDescontoProduto.setText(getString(R.string.valor_zero));
                edtAcrescimoProduto.setText(getString(R.string.valor_zero));
            } else {

                // Se o botao foi qualquer outro

                passou = 1;

                // Edit path: id, description, size and color come from extras rather than the
                // database, and PRODUTO is read again only for the stock type and photo file name.
                try {

                    // Abre o banco de dados
                    gerenciadorDados.open();

                    produtoDaLinha.setId(intent.getStringExtra("idProduto"));
                    produtoDaLinha.setDescricao(intent.getStringExtra("descricaoProduto"));
                    linhaVenda.setIdProduto(intent.getStringExtra("idProduto"));
                    linhaVenda.setTamanhoProduto(intent.getStringExtra("tamanhoProduto"));
                    linhaVenda.setCorProduto(intent.getStringExtra("corProduto"));

                    linhaVenda.setDescricaoProduto(produtoDaLinha.getDescricao());

                    etInserirItemNomeProduto.setText(linhaVenda.getDescricaoProduto());

                    etObsProduto.setText(linhaVenda.getObsProduto());
                    if (consultaEstoque) {
                        consultarEstoque();
                    }

                    //Recuperar tipo de estoque para preenchimento dos spinners
                    c = gerenciadorDados.consultar(
                            "PRODUTO",
                            null,
                            "id_produto=?",
                            new String[]{produtoDaLinha.getId()},
                            null, null, null);
                    // Overwrites the stock type read in the first query with the same column, so
                    // the spinner setup below sees the value of this read.
                    if (c != null) {

                        c.moveToFirst();

                        // Le tipo de estoque para preencher spnner
                        produtoDaLinha.setTpEstoque(c.getInt(c
                                .getColumnIndexOrThrow("tpestoque_produto")));
                        produtoDaLinha.setNomeArquivoFoto(c.getString(c.getColumnIndexOrThrow("nome_arquivo_foto")));
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                } finally {
                    gerenciadorDados.close();
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }

            // Read last, after both paths, and used right after to hide the quote-only widgets.
            isOrcamento = intent.getIntExtra("isOrcamento", 0);
        }


        // Discount is locked when item discounts are off, or when flex discount is on and there is
        // no credit; for example flex on with creditoVendedor 0 locks it even if
        // permite_desconto_item is 1.
        if (permiteDescontoItem == 0 || ((permiteDescontoFlex) && (creditoLinha <= 0))) {
            edtDescontoProduto.setEnabled(false);
            seekBarDesconto.setEnabled(false);
            btnIncrementDesconto.setEnabled(false);
            btnDecrementDesconto.setEnabled(false);
        }

        // With flex discount the price comes only from the table spinner, and the discount is the
        // one adjustable part.
        if (permiteDescontoFlex) {
            edtPrecoUnitarioItem.setEnabled(false);
        }


        // Quotes hide exchange, bonus, observation and the whole discount container, and route
        // focus from price to quantity instead.
        if (isOrcamento == 1) {
            tvQtdTroca.setVisibility(View.GONE);
            tvBonificacao.setVisibility(View.GONE);
            edtQtdTroca.setVisibility(View.GONE);
            edtBonificacao.setVisibility(View.GONE);
            btnAumentarQtdTroca.setVisibility(View.GONE);
            btnDiminuirQtdTroca.setVisibility(View.GONE);
            btnAumentarQtdBonificacao.setVisibility(View.GONE);
            btnDiminuirQtdBonificacao.setVisibility(View.GONE);
            etObsProduto.setVisibility(View.GONE);


            edtDescontoProduto.setVisibility(View.GONE);
            descontoContainer.setVisibility(View.GONE);

            edtPrecoUnitarioItem.setNextFocusDownId(R.id.inserir_item_etQuantidadeItem);
        }

        // Recuperando o valor do Extra para calculo do novo total do pedido
        Intent i = getIntent();
        // Base for valorTotalAtualPedido; updateTotais adds the line total to it each time.
        if (i != null)
            valorTotalOriginalPedido = i.getDoubleExtra("totalVenda", 0.0);

        gerenciadorDados.open();
        // The number of names listed comes from numero_tabelas_preco_usadas; the adapter's item
        // text is what getTabelaPrecoId compares and what is saved as tabelaPrecoItem.
        adaptadorTabelaPreco = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                gerenciadorDados.retornaNomeTabelasPreco(linhaConfiguracao.getNumeroTabelasPrecoUsadas()));

        // After setAdapter the spinner reports its first selection through spTabelaPrecoListener
        // once laid out, which applies a table price only on the new-line path.
        adaptadorTabelaPreco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Define a fonte do adaptador para o componente que
        // esta associado ao spinner de tabela de preco
        spnTabelaPreco.setAdapter(adaptadorTabelaPreco);

        // Associa o objeto ouvidor ao evento OnItemSelected
        // do componente de tabela de preco
        spnTabelaPreco.setOnItemSelectedListener(spTabelaPrecoListener);

        gerenciadorDados.close();

        ArrayAdapter<String> adaptadorLote;
        ArrayAdapter<String> adaptadorValidade;

        // Stock type picks what the two extra spinners list: lot and expiry for 2 and 8, size and
        // color for 4, series alone for 12, and any other value hides both.
        switch (produtoDaLinha.getTpEstoque()) {
            default: //não usa estoque
                tvLoteProduto.setVisibility(View.GONE);
                spTabelaLote.setVisibility(View.GONE);
                tvValidadeProduto.setVisibility(View.GONE);
                spTabelaValidade.setVisibility(View.GONE);
                break;
            case 2: //validade
            case 8:
                tvLoteProduto.setText(getString(R.string.lote_item));
                tvValidadeProduto.setText(getString(R.string.validade_item));
                gerenciadorDados.open();

                // retornaLoteValidade gives two lists, lots at index 0 and expiry dates at index
                // 1.
                ArrayList lvs = gerenciadorDados.retornaLoteValidade(produtoDaLinha.getId());
                String[] lotes;
                String[] validades;

                // Both arrays take the lot list's length, so position i in the lot spinner and in
                // the expiry spinner refer to the same pair; the lot and expiry listeners depend
                // on this when they copy a position across.
                lotes = Arrays.copyOf(((ArrayList) lvs.get(0)).toArray(), ((ArrayList) lvs.get(0)).toArray().length, String[].class);
                validades = Arrays.copyOf(((ArrayList) lvs.get(1)).toArray(), ((ArrayList) lvs.get(0)).toArray().length, String[].class);


                adaptadorLote = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        lotes);
                adaptadorLote.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spTabelaLote.setAdapter(adaptadorLote);

                spTabelaLote.setOnItemSelectedListener(spTabelaLoteListener);
                gerenciadorDados.close();

                gerenciadorDados.open();
                adaptadorValidade = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        validades);
                adaptadorValidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spTabelaValidade.setAdapter(adaptadorValidade);
                spTabelaValidade.setOnItemSelectedListener(spTabelaValidadeListener);
                gerenciadorDados.close();

                break;
            case 4://tamanho
                // The same two spinners are relabeled for size and color, and spTabelaLoteListener
                // and spTabelaValidadeListener read them as such.
                tvLoteProduto.setText(getString(R.string.tamanho_item));
                tvValidadeProduto.setText(getString(R.string.cor_item));
                gerenciadorDados.open();

                adaptadorLote = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        gerenciadorDados.retornaNomeTabelaTamanho(produtoDaLinha.getId()));
                adaptadorLote.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spTabelaLote.setAdapter(adaptadorLote);
                spTabelaLote.setOnItemSelectedListener(spTabelaLoteListener);
                gerenciadorDados.close();

                gerenciadorDados.open();
                adaptadorValidade = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        gerenciadorDados.retornaNomeTabelaCor(produtoDaLinha.getId()));
                adaptadorValidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spTabelaValidade.setAdapter(adaptadorValidade);
                spTabelaValidade.setOnItemSelectedListener(spTabelaValidadeListener);
                gerenciadorDados.close();
                break;
            // Series use the lot names and a single spinner; the expiry row stays hidden.
            case 12: //Serie

                tvLoteProduto.setText(getString(R.string.serie));
                tvValidadeProduto.setVisibility(View.GONE);
                spTabelaValidade.setVisibility(View.GONE);

                gerenciadorDados.open();
                adaptadorLote = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        gerenciadorDados.retornaNomeTabelaLote(produtoDaLinha.getId()));
                adaptadorLote.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spTabelaLote.setAdapter(adaptadorLote);
                spTabelaLote.setOnItemSelectedListener(spTabelaLoteListener);
                gerenciadorDados.close();
                break;
        }

        // Hides a row whose list came back empty; products without a stock table have no lot
        // adapter, so the check is skipped for them.
        try {
            if (spTabelaLote.getAdapter() != null) {
                if (spTabelaLote.getAdapter().getCount() <= 0) {
                    tvLoteProduto.setVisibility(View.GONE);
                    spTabelaLote.setVisibility(View.GONE);
                }

                if (spTabelaValidade.getAdapter().getCount() <= 0) {
                    tvValidadeProduto.setVisibility(View.GONE);
                    spTabelaValidade.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }

        // Attached after the adapters and before the starting values are written, so those writes
        // run through them.
        seekBarDesconto.setOnSeekBarChangeListener(onSeekDesconto);
        seekBarAcrescimo.setOnSeekBarChangeListener(onSeekAcrescimo);
        btnIncrementDesconto.setOnClickListener(incrementDesconto);
        btnDecrementDesconto.setOnClickListener(decrementDesconto);
        btnIncrementAcrescimo.setOnClickListener(incrementAcrescimo);
        btnDecrementAcrescimo.setOnClickListener(decrementAcrescimo);

        // Adiciona um event quando a quantidade for alterado, para alterar o total
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and on every programmatic setText of the quantity;
                // linhaVenda's quantity is only ever updated here and by the plus and minus
                // buttons.
                try {
                    gerenciadorDados.open();

                    // An emptied field counts as 1 or 0 according to iniciarItem1, so the total
                    // does not jump while the user retypes.
                    if (s.toString().isEmpty()){
                        if (iniciarItem1){
                            linhaVenda.setQtdItem(1);
                        }else{
                            linhaVenda.setQtdItem(0);
                        }
                    }else {
                        // Text that does not parse, such as a lone comma, throws and is logged,
                        // leaving the previous quantity in linhaVenda.
                        double quantidadeIten = Double.parseDouble(gerenciadorDados.virgulaParaPonto(s.toString()));
                        linhaVenda.setQtdItem(quantidadeIten);
                    }
                    updateTotais();

                    gerenciadorDados.close();
                }catch (Exception e){
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        edtQuantidadeItem.addTextChangedListener(textWatcher);

        // On focus loss the text is rewritten from linhaVenda with two decimals, which runs the
        // watcher above once more with the same value.
        edtQuantidadeItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!edtQuantidadeItem.getText().toString().isEmpty()) {
                        gerenciadorDados.open();
                        try {
                            edtQuantidadeItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getQtdItem())));
                        } catch (Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        } finally {
                            gerenciadorDados.close();
                        }
                    }
                }
            }
        });

        // The watcher takes the typed price only while this field has focus; programmatic writes
        // from the spinner or focus-loss handler just cause a recalculation, and updateTotais
        // rereads the text anyway.
        edtPrecoUnitarioItem.addTextChangedListener(vlUnitarioTextWatcher);

        // Ao perder o foco, valida e formata o valor unitario
        edtPrecoUnitarioItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Se desmarcou o componente de valor unitario
                // (perdeu o foco)
                if (!hasFocus) {

                    // An emptied field is refilled with valor_zero instead of being left blank.
                    if (!edtPrecoUnitarioItem.getText().toString().isEmpty()) {
                        try {

                            double unitario = Double.parseDouble(
                                    gerenciadorDados
                                            .virgulaParaPonto(edtPrecoUnitarioItem.getText()
                                                    .toString()));

                            // Example with lowering not allowed: precoTabelado 10 and typed 8 put
                            // 10 back with a toast, while typed 12 is kept.
                            if (permiteDiminuirPrecoProduto) {
                                linhaVenda.setPrecoItem(unitario);
                            } else {

                                if (unitario < precoTabelado) {
                                    linhaVenda.setPrecoItem(precoTabelado);
                                    Utils.toastShow(context, "Não é permitido diminuir o valor do Produdo");
                                } else
                                    linhaVenda.setPrecoItem(unitario);

                            }
                            // Rewritten with two decimals from linhaVenda, so a price clamped to
                            // precoTabelado also appears in the field.
                            edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getPrecoItem())));

                        } catch (Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        }
                    } else {
                        edtPrecoUnitarioItem.setText(getString(R.string.valor_zero));
                    }
                }
            }
        });


        edtAcrescimoProduto.addTextChangedListener(acrescimoTextWatcher);

        // Runs on both gaining and losing focus; the rule only acts when hasFocus is false.
        edtAcrescimoProduto.setOnFocusChangeListener((view, hasFocus) -> {

            regraValorpermitidoAcrescimo(hasFocus, (EditText) view, linhaVenda.getAcrescimoItem(),acrescimoTextWatcher);
        });

        edtDescontoProduto.addTextChangedListener(descontoTextWatcher);


        // Same as the surcharge: the discount rule does nothing while the field gains focus.
        edtDescontoProduto.setOnFocusChangeListener((view, hasFocus) -> {
            regraValorpermitidoDesconto(hasFocus,(EditText) view,linhaVenda.getDescontoItem(),descontoTextWatcher);
        });

        /*
         * Adiciona um event quando a qtdTroca perde o foco
         */
        edtQtdTroca.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Reformats to three decimals on focus loss; exchange quantities go into linhaVenda
            // only in performInserirItem.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    //Abre o banco de dados
                    gerenciadorDados.open();

                    // Checks the field's own focus instead of the callback's hasFocus, with the
                    // same result here.
                    if (!edtQtdTroca.hasFocus()) {
                        if (!edtQtdTroca.getText().toString().isEmpty()) {

                            //seta o valor no padrão 0.000
                            Double valor = Double.parseDouble(gerenciadorDados.virgulaParaPonto(edtQtdTroca.getText().toString()));

                            edtQtdTroca.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", valor)));

                        }
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                } finally {
                    gerenciadorDados.close();
                }
            }

        });

        /*
         * Adiciona um event quando a qtdBonificacao perde o foco
         */
        edtBonificacao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    //Abre o banco de dados
                    gerenciadorDados.open();

                    if (!edtBonificacao.hasFocus()) {
                        if (!edtBonificacao.getText().toString().isEmpty()) {

                            //seta o valor no padrão 0.000
                            Double valor = Double.parseDouble(gerenciadorDados.virgulaParaPonto(edtBonificacao.getText().toString()));

                            edtBonificacao.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", valor)));

                        }
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                } finally {
                    gerenciadorDados.close();
                }
            }

        });

        // Opened once for all the formatting below and closed after the final updateTotais.
        gerenciadorDados.open();

        // Se o botao de clicado eh o de novo item
        if (botaoClicado.equals("Novo Item")) {
            // Define o valor unitario do item como o preco1 do produto
            linhaVenda.setPrecoItem(produtoDaLinha.getPreco1());
            // Preco1 is a starting value; the spinner's first reported selection then replaces it
            // with the price of the table shown.
            edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco1())));

            // Define a quantidade do item como 1
            linhaVenda.setQtdItem(1);

            // Define como vazio o campo de obs
            linhaVenda.setObsProduto("");

            // Define a desconto do item como 0
            linhaVenda.setDescontoItem(0.00);
        } else {

            if (intent != null) {

                // Le e define a quantidade do item
                linhaVenda.setQtdItem(intent.getDoubleExtra("quantidadeItem", 0));
                // Each value is set on linhaVenda and written to its field, and the quantity write
                // also goes through the quantity watcher.
                edtQuantidadeItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getQtdItem())));

                //Le a quantidade na troca
                linhaVenda.setQtdTroca(intent
                        .getDoubleExtra("qtdTroca", 0));
                edtQtdTroca.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getQtdTroca())));

                //Le a quantidade na Bonificacao
                linhaVenda.setQtdBonificacao(intent
                        .getDoubleExtra("qtdBonificacao", 0));
                edtBonificacao.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getQtdBonificacao())));

                // Le e define a observacao do item
                linhaVenda.setObsProduto(intent.getStringExtra("obsProduto"));
                etObsProduto.setText(linhaVenda.getObsProduto());

                // Le e define o valor unitario do item. This comes before the discount and
                // surcharge are read, because the total the price text recomputes zeroes both.
                linhaVenda.setPrecoItem(intent.getDoubleExtra("valorUnitItem", 1));
                edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getPrecoItem())));

                // Le e define o valor da desconto do item
                linhaVenda.setDescontoItem(intent.getDoubleExtra("descontoItem", 0));
                if (linhaVenda.getPercentualDescontoItem() <= 0) {
                    linhaVenda.setPercentualDescontoItem(intent.getDoubleExtra("percentualDescontoItem",
                            0));
                }

                //Le e define o valor do acrescimoItem
                linhaVenda.setAcrescimoItem(intent.getDoubleExtra("acrescimoItem", 0));
                if (linhaVenda.getPercentualAcrescimo() <= 0) {
                    linhaVenda.setPercentualAcrescimo(intent.getDoubleExtra("percentualAcrescimo",
                            0));
                }

                // With performSpnTabelaPrecoAction false and the spinner unfocused, this selection
                // changes only the shown table and keeps the saved unit price.
                linhaVenda.setTabelaPrecoItem(intent.getStringExtra("tabelaPrecoItem"));
                spnTabelaPreco.setSelection(getTabelaPrecoId(linhaVenda.getTabelaPrecoItem()));
                // Sets the floor used when lowering the price is not allowed; a table name with no
                // matching preference gives 0, so any price passes.
                precoTabelado = getPrecoTabelado(linhaVenda.getTabelaPrecoItem());

                //definir a selecao dos spinners
                switch (produtoDaLinha.getTpEstoque()) {
                    // Restores the saved lot, expiry, size or color positions; types 1 to 4 of
                    // retornaPosicaoSpiner pick the list to search, and any value not found
                    // selects position 0.
                    case 0: //sem tabela

                        break;
                    case 2: //Validade
                    case 8:
                        linhaVenda.setLoteProduto(intent.getStringExtra("loteProduto"));
                        spTabelaLote.setSelection(retornaPosicaoSpiner(linhaVenda.getIdProduto(), 1, linhaVenda.getLoteProduto()));
                        linhaVenda.setValidadeProduto(intent.getStringExtra("validadeProduto"));
                        spTabelaValidade.setSelection(retornaPosicaoSpiner(linhaVenda.getIdProduto(), 2, linhaVenda.getValidadeProduto()));
                        break;
                    case 4: //4 Tamanho
                        linhaVenda.setTamanhoProduto(intent.getStringExtra("tamanhoProduto"));
                        spTabelaLote.setSelection(retornaPosicaoSpiner(linhaVenda.getIdProduto(), 3, linhaVenda.getTamanhoProduto()));
                        linhaVenda.setCorProduto(intent.getStringExtra("corProduto"));
                        spTabelaValidade.setSelection(retornaPosicaoSpiner(linhaVenda.getIdProduto(), 4, linhaVenda.getCorProduto()));

                        break;
                    case 12: //serie
                        linhaVenda.setLoteProduto(intent.getStringExtra("loteProduto"));
                        spTabelaLote.setSelection(retornaPosicaoSpiner(linhaVenda.getIdProduto(), 1, linhaVenda.getLoteProduto()));
                        break;
                }
            }
        }
        // Writing these texts runs the discount and surcharge watchers, which move the bars and
        // apply the flex credit rules once before the first total. The surcharge's total reads the
        // still empty discount field, so the discount is kept aside first.
        double descontoItem = linhaVenda.getDescontoItem();
        edtAcrescimoProduto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getAcrescimoItem())));
        edtDescontoProduto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", descontoItem)));

        // The last recalculation of onCreate, after every field holds its starting text.
        updateTotais();
        gerenciadorDados.close();

    }

    /**
     * Reads the current percentage from the label, not from the bar, steps it by 0.5 within 0 to
     * 100, moves the bar with its listener detached, rewrites the label, and writes the money
     * value with the field's watcher removed. Example: a discount label of 10 plus one step gives
     * 10.5, bar progress 21, and with quantity 2 and price 50 a field of 10.5.
     */
    private View.OnClickListener makeSeekButtonOnClick(SeekBars seekBars, BtnOperations operations) {
        return v -> {
            // The label must hold text that virgulaParaPonto and parseDouble accept, which
            // updateSeekBarLabel keeps true.
            double seekValue = Double.parseDouble((seekBars.ordinal() == seekBars.desconto.ordinal())
                    ? gerenciadorDados.virgulaParaPonto(txvDescontoPercentual.getText().toString())
                    : gerenciadorDados.virgulaParaPonto(txvAcrescimoPercentual.getText().toString()));

            if (operations.ordinal() == BtnOperations.increment.ordinal()) {
                seekValue = incrementByHalf(seekValue);
            }
            if (operations.ordinal() == BtnOperations.decrement.ordinal()) {
                seekValue = decrementByHalf(seekValue);
            }
            updateSeekBarProgress(
                    seekBars.ordinal() == seekBars.desconto.ordinal() ? seekBarDesconto : seekBarAcrescimo,
                    seekValue,
                    seekBars.ordinal() == seekBars.desconto.ordinal() ? onSeekDesconto : onSeekAcrescimo);

            updateSeekBarLabel(seekBars.ordinal() == seekBars.desconto.ordinal() ? txvDescontoPercentual : txvAcrescimoPercentual, seekValue, false);
            updateValorPorPercentual(seekBars.ordinal() == seekBars.desconto.ordinal() ? edtDescontoProduto : edtAcrescimoProduto, seekValue, seekBars.ordinal() == seekBars.desconto.ordinal() ? descontoTextWatcher : acrescimoTextWatcher);

            updateTotais();

        };
    }

    /*
     * Listener para o componente de edittext do valor unitario, atualiza
     * o preco do item e recalcula os totais
     */
    TextWatcher vlUnitarioTextWatcher = new TextWatcher() {
        // Only applies the text to linhaVenda while the field has focus, but recomputes totals on
        // every change.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (edtPrecoUnitarioItem.hasFocus()) {
                try {
                    double unitario = Double.parseDouble(gerenciadorDados.virgulaParaPonto(s.toString()));
                    gerenciadorDados.open();

                    if (s.toString().isEmpty())
                        linhaVenda.setPrecoItem(0);
                    else
                        linhaVenda.setPrecoItem(unitario);

                    gerenciadorDados.close();

                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }
            }

            updateTotais();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Turns a typed money discount into a percentage capped at creditoLinha, moves the bar and
     * label to match, then recalculates; after each change the discount rule runs as if focus were
     * lost.
     */
    TextWatcher descontoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field sets the discount to 0 but leaves the bar and label where they were
            // until the next change.
            try {
                if (s.toString().isEmpty()) {

                    linhaVenda.setDescontoItem(0);

                } else {
                    // Unparsable text throws and is logged, so neither the bar nor the totals move
                    // for that keystroke.
                    double desconto = Double.parseDouble(gerenciadorDados.virgulaParaPonto(s.toString()));
                    double vlpercentual = getPercentualPrecoItemFromValor(desconto, true);

                    updateSeekBarProgress(
                            seekBarDesconto,
                            vlpercentual,
                            onSeekDesconto);

                    updateSeekBarLabel(txvDescontoPercentual, vlpercentual, false);
                }
                updateTotais();
            }catch (Exception e){
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, not only on focus loss. An empty field is refilled with
            // valor_zero, which re-enters this watcher once with that text; otherwise the rule
            // removes the watcher before rewriting, so there is no recursion.
            regraValorpermitidoDesconto(false,edtDescontoProduto,linhaVenda.getDescontoItem(),descontoTextWatcher);
        }
    };

    TextWatcher acrescimoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works like the discount watcher but without the credit cap on the percentage, and
            // the label may pass 100.
            try {
                if (s.toString().isEmpty()) {
                    linhaVenda.setAcrescimoItem(0);
                } else {
                    double acrescimo = Double.parseDouble(gerenciadorDados.virgulaParaPonto(s.toString()));
                    double vlpercentual = getPercentualPrecoItemFromValor(acrescimo);

                    updateSeekBarProgress(
                            seekBarAcrescimo,
                            vlpercentual,
                            onSeekAcrescimo);

                    updateSeekBarLabel(txvAcrescimoPercentual, vlpercentual, true);
                }
                updateTotais();
            }catch (Exception e){
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every change applies the surcharge credit rule, whose excess handling gives the same
            // credit however many times it runs.
            regraValorpermitidoAcrescimo(false,edtAcrescimoProduto,linhaVenda.getAcrescimoItem(),acrescimoTextWatcher);
        }
    };

    /**
     * Acts only when hasFocus is false. With flex discount, a discount above creditoLinha is cut
     * to it with a toast, and a cut equal to a nonzero credit locks the bar and buttons. Example:
     * creditoVendedor 20, creditoLinha 20, discount 5 drops the credit to 15, which is below 20,
     * so it is set back to 20; with creditoLinha 28 after a surcharge it drops to 23 and stays.
     */
    private void regraValorpermitidoDesconto(boolean hasFocus,EditText editText,double desconto,TextWatcher textWatcher) {

        // totaldoItem has no surcharge; a discount above it is written back as that total.
        double totaldoItem = (linhaVenda.getQtdItem() * this.linhaVenda.getPrecoItem());
        if (!hasFocus) {

            // An empty field is refilled with valor_zero without removing the watcher, so the
            // watcher runs again on that text.
            if (editText.getText().toString().isEmpty()) {

                editText.setText(getString(R.string.valor_zero));

            } else {
                try {
                    if (permiteDescontoFlex) {
                        // verificar se desconto é maior do que o crédito do vendedor
                        if (desconto > creditoLinha) {
                            Utils.toastShow(context, "O Desconto não pode ser maior que o crédito do vendedor");
                            desconto = creditoLinha;
                        }
                        // se desconto for igual ao crédito Total então desabilitar botão e seekbar
                        if (desconto != 0 && desconto == creditoLinha) {
                            btnIncrementDesconto.setEnabled(false);
                            btnDecrementDesconto.setEnabled(false);
                            seekBarDesconto.setEnabled(false);
                        }
                    }

                    // Removed so the rewrite below does not re-run this rule and the percentage
                    // conversion.
                    editText.removeTextChangedListener(textWatcher);

                    if (permiteDescontoFlex && creditoLinha > 0 && desconto > 0)
                        creditoLinha -= desconto;

                    // The added difference sets creditoLinha to creditoVendedor, whether it fell
                    // below it or the discount is zero.
                    if ((permiteDescontoFlex && (desconto == 0)) || creditoLinha < creditoVendedor) {

                        // restaura o crédito da linha para o crédito do vendedor
                        creditoLinha += (creditoVendedor - creditoLinha);
                    }

                    // Example: quantity 2, price 50, discount 120 writes 100; otherwise the
                    // discount is rewritten with two decimals.
                    if (desconto > totaldoItem) {
                        editText.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totaldoItem)));
                    } else {
                        naoPermiteNegativo(editText,desconto);
                    }
                    editText.addTextChangedListener(textWatcher);
                } catch (Exception e) {
                    Utils.sendLogEmail("regraValorpermitidoDesconto -" + Utils.makeLogString(context, e));
                }
            }
        }
    }



    /**
     * Adjusts the flex credit for a surcharge when the surcharge field loses focus or its text
     * changes. excedente is the part of creditoLinha above creditoVendedor. A zero surcharge
     * removes that excess. A positive surcharge takes the place of the excess, so the credit ends
     * at creditoVendedor plus the surcharge however often this runs.
     */
    private void regraValorpermitidoAcrescimo(boolean hasFocus, EditText editText, double acrescimoItem, TextWatcher textWatcher){

        if (!hasFocus) {

            if (editText.getText().toString().isEmpty()) {

                editText.setText(getString(R.string.valor_zero));

            } else {
                if (permiteDescontoFlex) {

                    // caso o crédito da linha for maior que o crédito do vendedor
                    double excedente = (creditoLinha > creditoVendedor) ? creditoLinha - creditoVendedor : 0;

                    // sem acréscimo, retira o excedente do crédito
                    if (acrescimoItem == 0) {
                        creditoLinha -= excedente;
                    }
                    // Example: creditoVendedor 20, creditoLinha 25 and surcharge 8 give excedente
                    // 5, so 8 - 5 = 3 is added and creditoLinha becomes 28. The same surcharge
                    // again adds 8 - 8 = 0.
                    if (acrescimoItem > 0) {
                        creditoLinha += acrescimoItem - excedente;
                    }
                }
                // Removed so rewriting the text does not re-enter acrescimoTextWatcher.
                editText.removeTextChangedListener(textWatcher);
                naoPermiteNegativo(editText,acrescimoItem);
                editText.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * A negative value becomes valor_zero; any other is rewritten with two decimals, and the
     * cursor goes back to where it was, clamped to the new length so setSelection stays in range.
     */
    private void naoPermiteNegativo(EditText editText,double value){

        if (value < 0) {
            editText.setText(getString(R.string.valor_zero));
        }
        else {
            // Read before setText, which resets the selection, so the user can keep typing at the
            // same spot.
            int cursor = editText.getSelectionStart();
            editText.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", value)));
            editText.setSelection(Math.min(cursor, editText.length()));
        }
    }
    private void updateSeekBarProgress(SeekBar seekBar, double value, SeekBar.OnSeekBarChangeListener onSeekBar) {
        // Detached so setProgress does not call onProgressChanged and rewrite the label from the
        // rounded progress.
        seekBar.setOnSeekBarChangeListener(null);
        // cada passo do seekbar vale 0,5%
        seekBar.setProgress((int) (value * 2));
        seekBar.setOnSeekBarChangeListener(onSeekBar);
    }

    /**
     * Without the credit cap; used for the surcharge, which flex credit does not limit.
     */
    private double getPercentualPrecoItemFromValor(double defaultValue) {
        return getPercentualPrecoItemFromValor(defaultValue, false);
    }

    /**
     * Turns a money amount into a percentage of the line base. The base is quantity times unit
     * price, minus the surcharge when passou is 1. Example: quantity 2, price 50, no surcharge and
     * amount 10 give 10 * 100 / 100 = 10%. With limitaAoCredito set and flex discount on, the
     * amount is first capped at creditoLinha, so an amount above the credit shows the percentage
     * of the credit. A base of zero or less returns 0 instead of dividing by it.
     */
    private double getPercentualPrecoItemFromValor(double valor, boolean limitaAoCredito) {
        double valorunitaroItem = linhaVenda.getPrecoItem();
        if (limitaAoCredito && permiteDescontoFlex)
            if (valor > creditoLinha) valor = creditoLinha;

        // The percentage shown for a discount above the credit is that of the credit: creditoLinha
        // 8, base 100 and amount 10 give 8%.
        double base = linhaVenda.getQtdItem() * (valorunitaroItem - (passou == 1 ? linhaVenda.getAcrescimoItem() : 0));

        return (base > 0) ? (valor * 100.0) / base : 0;

    }

    /**
     * Inverse of the conversion above. Example: quantity 2, price 50, 10% gives 10. With flex
     * discount, a unit price above creditoLinha is replaced by creditoLinha before the base is
     * built, so creditoLinha 30 gives base 60 and 6 for the same 10%. Used for both bars.
     */
    private double getValorPrecoItemFromPercentual(double value) {

        double valorunitaroItem = linhaVenda.getPrecoItem();
        if (permiteDescontoFlex) {

            if (valorunitaroItem > creditoLinha)
                valorunitaroItem = creditoLinha;
        }

        double base = linhaVenda.getQtdItem() * (valorunitaroItem - (passou == 1 ? linhaVenda.getAcrescimoItem() : 0));

        // A base of zero or less, such as quantity 0, returns 0 instead of a negative amount.
        return (base > 0) ? (value / 100) * base : 0;

    }

    /**
     * While dragging only the label follows the bar; the money value and linhaVenda change when
     * the drag ends, which keeps the field from being rewritten on every progress step.
     */
    private SeekBar.OnSeekBarChangeListener makeOnSeekBarChangeListener(final EditText editText, final SeekBars seekBars, final boolean acrescimo) {

        return new SeekBar.OnSeekBarChangeListener() {
            // The label is capped at 100 for the discount only; the surcharge flag disables that
            // cap.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekBarLabel(
                        seekBars.ordinal() == seekBars.desconto.ordinal()
                                ? txvDescontoPercentual
                                : txvAcrescimoPercentual,
                        calculateSeekBarProgress(progress),
                        acrescimo);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Example: progress 25 gives 12.5%, which becomes the money amount, is stored with the
            // percentage on the matching side of linhaVenda, and is written to the field with its
            // watcher removed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                double percentual = calculateSeekBarProgress(seekBar.getProgress());

                double value = getValorPrecoItemFromPercentual(percentual);
                TextWatcher textWatcher = null;

                if (seekBars.ordinal() == SeekBars.desconto.ordinal()) {
                    textWatcher = descontoTextWatcher;
                    linhaVenda.setPercentualDescontoItem(percentual);
                    linhaVenda.setDescontoItem(value);
                }

                if (seekBars.ordinal() == SeekBars.acrescimo.ordinal()) {
                    textWatcher = acrescimoTextWatcher;
                    linhaVenda.setPercentualAcrescimo(percentual);
                    linhaVenda.setAcrescimoItem(value);
                }

                updateValorPorPercentual(editText,percentual,textWatcher);
                updateTotais();
            }
        };
    }

    /**
     * Whole numbers print without decimals and others with two, so 12.0 shows as 12 and 12.5 as
     * 12.50; the step buttons and performInserirItem parse this text back.
     */
    private void updateSeekBarLabel(TextView txv, double value,boolean acrescimo) {
        String result ;

        if( (!acrescimo) && value > 100 )
            value = 100;

        if (value % 1 == 0) {
            result = String.format(Locale.getDefault(), "%.0f", value);
        } else {
            result = String.format(Locale.getDefault(), "%.2f", value);
        }

        // Only text containing a point goes through pontoParaVirgula; text formatted by a comma
        // locale is used as it stands.
        txv.setText(result.contains(".") ? gerenciadorDados.pontoParaVirgula(result) : result);
    }


    /**
     * The screen is the source of truth here: price, discount, surcharge and both percentages are
     * reread from their texts, empty ones counting as 0,0, while the quantity comes from
     * linhaVenda as the quantity watcher and buttons left it.
     */
    private void updateTotais() {
        //recalcular totais

        String vlUnitario = !edtPrecoUnitarioItem.getText().toString().isEmpty() ? edtPrecoUnitarioItem.getText().toString() : "0,0";
        String vlDesconto = !edtDescontoProduto.getText().toString().isEmpty() ? edtDescontoProduto.getText().toString() : "0,0";
        String vlPercentualDesconto = !txvDescontoPercentual.getText().toString().isEmpty() ? txvDescontoPercentual.getText().toString() : "0,0";
        String vlAcrescimo = !edtAcrescimoProduto.getText().toString().isEmpty() ? edtAcrescimoProduto.getText().toString() : "0,0";
        String vlPercentualAcrescimo = !txvAcrescimoPercentual.getText().toString().isEmpty() ? txvAcrescimoPercentual.getText().toString() : "0,0";

        // A text that does not parse throws out of this method into the caller's catch, leaving
        // later fields and the totals unchanged.
        this.linhaVenda.setPrecoItem(Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlUnitario)));
        this.linhaVenda.setDescontoItem(Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlDesconto)));
        this.linhaVenda.setPercentualDescontoItem(Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlPercentualDesconto)));
        this.linhaVenda.setAcrescimoItem(Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlAcrescimo)));
        this.linhaVenda.setPercentualAcrescimo(Double.parseDouble(gerenciadorDados.virgulaParaPonto((vlPercentualAcrescimo))));

        // A zero or negative price or quantity gives a zero line total, which
        // btnInserirItem_onClick then asks the user to confirm.
        if (this.linhaVenda.getPrecoItem() <= 0 || this.linhaVenda.getQtdItem() <= 0) {
            this.linhaVenda.setTotalLinha(0);
        } else {
            // Caps are applied to linhaVenda only, not to the field text. Example: flex credit 8
            // and discount 10 give 8; price 3, quantity 2 and discount 10 give 6.
            if( permiteDescontoFlex && (this.linhaVenda.getDescontoItem() > creditoLinha )){
                this.linhaVenda.setDescontoItem(creditoLinha);
            }

            if (this.linhaVenda.getDescontoItem() > this.linhaVenda.getPrecoItem() * this.linhaVenda.getQtdItem())
                this.linhaVenda.setDescontoItem(this.linhaVenda.getPrecoItem() * this.linhaVenda.getQtdItem());

            // Total is the unit price plus surcharge, times quantity, minus the line's discount.
            // Example: price 50, surcharge 5, discount 10 and quantity 2 give (50 + 5) * 2 - 10 = 100.
            this.linhaVenda.setTotalLinha((this.linhaVenda.getPrecoItem() + this.linhaVenda.getAcrescimoItem()) * this.linhaVenda.getQtdItem() - this.linhaVenda.getDescontoItem());
        }

        // The order total is recomputed from the fixed original total each time, so repeated calls
        // never add the line twice.
        valorTotalAtualPedido = valorTotalOriginalPedido + this.linhaVenda.getTotalLinha();

        txvPrecoTotalItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", this.linhaVenda.getTotalLinha())));

        txvPrecoTotalPedido.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", valorTotalAtualPedido)));
    }

    /**
     * The watcher is removed only around setText, so later typing is still watched.
     */
    private void updateWithoutTriggerListener(EditText editText, String text, TextWatcher textWatcher) {
        editText.removeTextChangedListener(textWatcher);

        editText.setText(text);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Writes the money value for a percentage without running the field's watcher, so the value is
     * not converted back to a percentage and rounded again; linhaVenda is left to the next
     * updateTotais.
     */
    private void updateValorPorPercentual(final EditText editText,double percentual, TextWatcher textWatcher) {
        try{
            if (percentual <= 0) {
                updateWithoutTriggerListener(editText, getResources().getString(R.string.valor_zero), textWatcher);
            } else {
                double valor = getValorPrecoItemFromPercentual(percentual);
                updateWithoutTriggerListener(editText, gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", valor)), textWatcher);
            }
        }catch (Exception e ){
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }

    }

    /**
     * Treats the text as a percentage of precoOriginal: 10 with precoOriginal 50 gives a surcharge
     * of 5, and empty or non-positive text gives 0. The final setText runs acrescimoTextWatcher.
     */
    private void performAcrescimoPorcentagem(String vlAcrescimoPorcentagem) {

        double vlPercentual = 0;
        double acrescimo = 0;

        if (vlAcrescimoPorcentagem.isEmpty() || Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlAcrescimoPorcentagem)) <= 0) {
            linhaVenda.setAcrescimoItem(vlPercentual);
        } else {
            vlPercentual = Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlAcrescimoPorcentagem)) / 100;
            acrescimo = vlPercentual * precoOriginal;
            linhaVenda.setAcrescimoItem(acrescimo);
        }
        edtAcrescimoProduto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", linhaVenda.getAcrescimoItem())));

    }


    /**
     * Only stock type 0 is queried here, with empty lot, expiry, size and color strings; other
     * types get their balance from the lot and expiry spinner listeners. Must run while
     * gerenciadorDados is open.
     */
    private void consultarEstoque() {
        switch (produtoDaLinha.getTpEstoque()) {
            case 0: //não controla estoque
                // The balance is stored in produtoDaLinha, where performInserirItem compares it
                // with the line's quantities.
                double estoque = gerenciadorDados.saldoEstoque(produtoDaLinha.getId(), produtoDaLinha.getTpEstoque(),"","","","");

                Toast.makeText(ActivityInserirItem.this, "SALDO ESTOQUE: " + estoque, Toast.LENGTH_LONG).show();
                produtoDaLinha.setQtdEstoque(estoque);

                break;
        }
    }

    /**
     * Finishes without setResult, so unless an earlier setResult ran the caller gets
     * RESULT_CANCELED.
     */
    @Override
    public void onActionBackPress() {
        voltar();
    }

    /**
     * Definicao do Menu *
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the with-stock menu contains the consultarEstoque item, matching the branch in
        // onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();

        if (consultaEstoque) {
            inflater.inflate(R.menu.menu_inserir_item_venda_com_estoque, menu);
        } else {
            inflater.inflate(R.menu.menu_inserir_item_venda_sem_estoque, menu);
        }

        return true;
    }

    /**
     * Aciona o item de acordo com o pressionado pelo usuário *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The stock query item is handled only when stock checks are on; previous prices and photo
        // are handled in both branches.
        if (consultaEstoque) {
            gerenciadorDados.open();
            switch (item.getItemId()) {
                case R.id.consultarEstoque:
                    try {

                        // Each returned message becomes one line of the dialog, after a leading
                        // newline, followed by the last stock update time read in onCreate.
                        String[] mensagens = gerenciadorDados.consultarEstoqueMensagem(
                                produtoDaLinha.id, produtoDaLinha.tpEstoque);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                        //apresentar mensagem

                        StringBuilder msg = new StringBuilder(("\n"));
                        for (String val : mensagens) {
                            msg.append(val).append("\n");
                        }
                        dialog.setTitle("Consulta ao Estoque");
                        dialog.setIcon(R.drawable.info);
                        dialog.setNeutralButton(android.R.string.ok, null);
                        dialog.setMessage("PRODUTO: " +
                                produtoDaLinha.getDescricao() +
                                "\nQTD ESTOQUE: " +
                                msg +
                                "ÚLTIMA ATUALIZAÇÃO EM: " +
                                linhaConfiguracao.getHoraUltimaConsultaEstoque());
                        dialog.show();
                    } catch (Exception ex) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, ex));
                    }
                    break;
                case R.id.pesqPrecosAnteriores:
                    exibePrecosAnteriores();
                    break;
                case R.id.verFoto:
                    mostraFoto();
                    break;
            }
        } else {
            switch (item.getItemId()) {
                case R.id.pesqPrecosAnteriores:
                    exibePrecosAnteriores();
                    break;
                case R.id.verFoto:
                    mostraFoto();
                    break;
            }
        }
        gerenciadorDados.close();
        return true;
    }

    //defini preco tabelado
    private float getPrecoTabelado(String tabela) {

        // Matches the table name against NOME_TABELA_PRECO_1 to 9 from PREFS, each passed through
        // Utils.removeFormaPagamentoString first, and returns the price in the same position of
        // precos. Example: a name equal to the cleaned NOME_TABELA_PRECO_3 returns precos[2]; no
        // match returns 0.
        float vlTabela = 0;
        SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        for (int i = 0; i < precos.length; i++) {
            if (tabela.equals(Utils.removeFormaPagamentoString(preferences.getString(("NOME_TABELA_PRECO_" + (i + 1)), "")))) {
                vlTabela = precos[i];
                break;
            }
        }
        return vlTabela;
    }

    /**
     * Adds 1 to the number in the field, or sets 1 when it is empty; writing the field then runs
     * the quantity watcher with the same value.
     */
    public void btnAumentarQtd_onClick(View view) {
        try {

            gerenciadorDados.open();

            if (!this.edtQuantidadeItem.getText().toString().isEmpty()) {
                double quantidadeIten = Double.parseDouble(gerenciadorDados
                        .virgulaParaPonto(this.edtQuantidadeItem.getText()
                                .toString()));
                linhaVenda.setQtdItem(quantidadeIten + 1);

            } else
                linhaVenda.setQtdItem(1);

            // String.valueOf prints the double as Java does, so 3 becomes 3.0 before
            // pontoParaVirgula, unlike the two-decimal format used on focus loss.
            edtQuantidadeItem.setText(gerenciadorDados.
                    pontoParaVirgula(String.valueOf((linhaVenda.getQtdItem()))));
            updateTotais();
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }


    }

    /**
     * Example: a sale at quantity 1 goes to 0, while a quote at quantity 1 stays, so a quote line
     * keeps at least 1 from this button.
     */
    public void btnDiminuirQtd_onClick(View view) {
        try {

            gerenciadorDados.open();

            // The check reads linhaVenda's quantity while the new value comes from the field text,
            // which the quantity watcher keeps equal.
            if ((isOrcamento == 0 && linhaVenda.getQtdItem() >= 1)
                    || (isOrcamento == 1 && linhaVenda.getQtdItem() > 1)) {
                double quantidadeItem = Double.parseDouble(
                        gerenciadorDados.virgulaParaPonto(
                                this.edtQuantidadeItem.getText()
                                        .toString()));
                linhaVenda.setQtdItem(quantidadeItem - 1);
                edtQuantidadeItem.setText(gerenciadorDados.
                        pontoParaVirgula(String.valueOf((linhaVenda.getQtdItem()))));
                updateTotais();
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Adds 1 to the exchange quantity, treating an empty field as 0; linhaVenda is updated only on
     * insert.
     */
    public void btnAumentarQtdTroca_onClick(View view) {
        try {

            gerenciadorDados.open();

            double quantidadeTroca = (!this.edtQtdTroca.getText().toString().isEmpty()) ?
                    Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtQtdTroca.getText().toString())) : 0;

            this.edtQtdTroca.setText(gerenciadorDados.pontoParaVirgula(String.valueOf((quantidadeTroca + 1))));


        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

    }

    /**
     * Subtracts 1 only when the value is at least 1, so it never goes below 0; 0,5 stays as it is.
     */
    public void btnDiminuirQtdTroca_onClick(View view) {
        try {
            gerenciadorDados.open();

            double quantidadeTroca = (!this.edtQtdTroca.getText().toString().isEmpty()) ?
                    Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtQtdTroca.getText().toString())) : 0;

            if (quantidadeTroca >= 1) {
                this.edtQtdTroca.setText(gerenciadorDados.pontoParaVirgula(String.valueOf((quantidadeTroca - 1))));
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

    }

    /**
     * Bonus works like exchange: +1 from the field text, empty counting as 0.
     */
    public void btnAumentarQtdBonificacao_onClick(View view) {
        try {

            gerenciadorDados.open();

            double quantidadeBonificao = (!this.edtBonificacao.getText().toString().isEmpty()) ?
                    Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtBonificacao.getText().toString())) : 0;

            this.edtBonificacao.setText(gerenciadorDados.pontoParaVirgula(String.valueOf((quantidadeBonificao + 1))));


        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

    }

    /**
     * Same floor as the exchange minus button: below 1 nothing changes.
     */
    public void btnDiminuirQtdBonificacao_onClick(View view) {
        try {
            gerenciadorDados.open();

            double quantidadeTroca = (!this.edtBonificacao.getText().toString().isEmpty()) ?
                    Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtBonificacao.getText().toString())) : 0;

            if (quantidadeTroca >= 1) {
                this.edtBonificacao.setText(gerenciadorDados.pontoParaVirgula(String.valueOf((quantidadeTroca - 1))));
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

    }

    /*
     * Ao apertar o botao de inserir item
     */
    public void btnInserirItem_onClick(View view) {
        // Clearing focus runs the focus-loss handlers first, applying the price floor, the
        // discount and surcharge rules and their reformatting, so the total read next is up to
        // date.
        edtDescontoProduto.clearFocus();
        edtAcrescimoProduto.clearFocus();
        edtPrecoUnitarioItem.clearFocus();

        String vlTempTotal = txvPrecoTotalItem.getText().toString();

        double vlTotal = 0;

        if (!vlTempTotal.isEmpty())
            vlTotal = Double.parseDouble(gerenciadorDados.virgulaParaPonto(vlTempTotal));

        // A zero total asks for confirmation, and Yes continues with the same checks as a nonzero
        // total.
        if (vlTotal == 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.drawable.warning);
                dialog.setTitle("Valor incoerente");
                dialog.setMessage("O valor total do item é ZERO, deseja continuar mesmo assim?");
                dialog.setPositiveButton(R.string.sim, (dialogInterface, i) -> performInserirItem());
                dialog.setNegativeButton(R.string.nao, null);
                dialog.show();
        } else {
            performInserirItem();
        }
    }

    /**
     * Função destinada a realizar as operações de inserir item ao pedido.
     */
    private void performInserirItem() {

        // Reads the price, derives precoPermitido, copies the screen into linhaVenda, then runs
        // the checks in order: empty price, discount above unit price, price below the floor, all
        // quantities zero, and stock. The first failing check shows its dialog and stops; passing
        // all returns the line with setResult and closes.
        gerenciadorDados.open();

        try {
            // Recupera o valor unitario do produto
            valor_unitario = Double.parseDouble(gerenciadorDados
                    .virgulaParaPonto(edtPrecoUnitarioItem.getText()
                            .toString()));

        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

        // Only when the discount container is visible; for quotes descontoItem keeps its earlier
        // value, 0 on the first attempt.
        try {
            // Recupera o valor percentual da caixa de texto

            // se container estiver visível ele recebe valor e
            // caso contrário mantém o valor anterior

            if (descontoContainer.getVisibility() == View.VISIBLE) {
                vlPercentualDesconto = Double.parseDouble(
                        gerenciadorDados.virgulaParaPonto(
                                txvDescontoPercentual.getText().toString())) / 100;

                descontoItem = Double.parseDouble(
                        gerenciadorDados.virgulaParaPonto(edtDescontoProduto.getText().toString()));
            }

        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }
        // Example: vlguardado 100 and percentual_desconto 10 give precoPermitido 100 - 10 = 90,
        // shown as 90 in the warning; a config of 0 makes the floor the first saved price itself.
        try {
            // Se o preco original ainda nao foi definido
            if (precoOriginal == 0) {
                // Atribui o valor unitario atual ao valor original
                precoOriginal = valor_unitario;
            }

            // Se o valor guardado ainda nao foi definido
            if (vlguardado == 0) {
                // Guarda o preco original no valor guardado
                vlguardado = precoOriginal;
            }

            // Verifica se o valor original eh diferente
            // do atual valor unitario do produto
            if (precoOriginal != valor_unitario) {
                // Atribui o valor unitario atual ao valor original
                precoOriginal = valor_unitario;
            }

            // Written to the static field so it outlives this instance.
            precoItemOriginal = precoOriginal;

            // Determina o preco minimo permitido (permitido)
            precoPermitido = vlguardado
                    - (vlPercentualDescontoConfig / 100 * vlguardado);

            permitido = df.format(precoPermitido);

        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }


        // Abre o banco de dados
        gerenciadorDados.open();

        // Verifica se a quantidade do item esta vazia
        if (this.edtQuantidadeItem.getText().toString()
                .isEmpty() || this.edtQuantidadeItem.getText().toString()
                .equals("0,0")) {

            // Define o a quantidade como zero
            linhaVenda.setQtdItem(0);
        }

        // Read as locals for the validations; the same texts are written to linhaVenda only once
        // the stock check passes.
        double quantidadeTroca = this.edtQtdTroca.getText().toString().isEmpty() ? 0D
                : Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtQtdTroca.getText().toString()));


        double quantidadeBonificacao = this.edtBonificacao.getText().toString().isEmpty() ? 0D
                : Double.parseDouble(gerenciadorDados.virgulaParaPonto(this.edtBonificacao.getText().toString()));


        // Verifica se a observacao do produto esta vazia
        if (etObsProduto.getText().toString().isEmpty()) {

            // Define uma string vazia n  observacao do produto
            linhaVenda.setObsProduto("");
        } else {

            // Define a obs do produto
            linhaVenda.setObsProduto(etObsProduto.getText()
                    .toString());
        }


        // Verifica se a desconto do produto esta vazia
        if (this.edtDescontoProduto.getText().toString()
                .isEmpty()) {

            // Define que a desconto zero
            linhaVenda.setDescontoItem(0);
        } else {

            // Caso nao esteja vazia define a desconto
            linhaVenda.setDescontoItem(Double.parseDouble(
                    gerenciadorDados.virgulaParaPonto(
                            this.edtDescontoProduto.getText()
                                    .toString())));
        }

        //Verifica se o percentual de Desconto esta zerado
        if (Double.parseDouble(gerenciadorDados
                .virgulaParaPonto(txvDescontoPercentual.getText().toString())) <= 0) {
            //Define o percentual como ZERO
            linhaVenda.setPercentualDescontoItem(0);
        } else {

            //Caso contrario, define a desconto em percentual
            linhaVenda.setPercentualDescontoItem(Double.parseDouble(
                    gerenciadorDados.virgulaParaPonto(txvDescontoPercentual.getText().toString())));
        }

        // Verifica se o acrescimo do produto esta vazio
        if (this.edtAcrescimoProduto.getText().toString()
                .isEmpty()) {

            //Define o acrescimo como zero se estiver vazio
            linhaVenda.setAcrescimoItem(0);
        } else {

            //Caso nao esteja vazio, define o acrescimo
            linhaVenda.setAcrescimoItem(Double.parseDouble(
                    gerenciadorDados.virgulaParaPonto(
                            this.edtAcrescimoProduto.getText()
                                    .toString())));
        }

        //Verifica se o percentual de Acrescimo esta zerado
        if (Double.parseDouble(gerenciadorDados
                .virgulaParaPonto(txvAcrescimoPercentual.getText().toString())) <= 0) {
            //Define o percentual como ZERO
            linhaVenda.setPercentualAcrescimo(0);
        } else {

            //Caso contrario, define o acrescimo em percentual
            linhaVenda.setPercentualAcrescimo(Double.parseDouble(
                    gerenciadorDados.virgulaParaPonto(txvAcrescimoPercentual.getText().toString())));
        }

        //Define a tabela de preco do item
        linhaVenda.setTabelaPrecoItem(
                spnTabelaPreco.getSelectedItem().toString());

        //Campos de lote/validade/tamanho/cor
        switch (produtoDaLinha.getTpEstoque()) {
            // Copies the spinners into linhaVenda by stock type; a spinner with no selection
            // leaves the value from the extras in place.
            case 0: //não monitora estoque

                break;
            case 2: //Validade
            case 8:
                if (spTabelaLote.getSelectedItem() != null) {
                    linhaVenda.setLoteProduto(spTabelaLote.getSelectedItem().toString());
                }
                if (spTabelaValidade.getSelectedItem() != null) {
                    linhaVenda.setValidadeProduto(spTabelaValidade.getSelectedItem().toString());
                }
                break;
            case 4: //Tamanho
                if (spTabelaLote.getSelectedItem() != null) {
                    linhaVenda.setTamanhoProduto(spTabelaLote.getSelectedItem().toString());
                }
                if (spTabelaValidade.getSelectedItem() != null) {
                    linhaVenda.setCorProduto(spTabelaValidade.getSelectedItem().toString());
                }
                break;
            case 12: //lote
                if (spTabelaLote.getSelectedItem() != null) {
                    linhaVenda.setLoteProduto(spTabelaLote.getSelectedItem().toString());
                }
                break;
        }

        // Closed before the dialogs; the success branch reopens it to parse exchange and bonus.
        gerenciadorDados.close();

        // Checked after the fields are copied, so a failed check still leaves linhaVenda updated
        // but returns nothing.
        if (edtPrecoUnitarioItem.getText().toString().isEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Linha de venda inválida");
            dialog.setMessage("Por favor, preencha o campo valor unitário do item.");
            dialog.setNeutralButton(android.R.string.ok, null);
            dialog.setIcon(R.drawable.warning);
            dialog.show();
        } else if (descontoItem > valor_unitario) {

            // Compares descontoItem with the unit price; a larger discount would make the sold
            // value negative.
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Desconto maior que valor do item");
                dialog.setMessage("Não é possivel vender este produto\ncom valor negativo!");
                dialog.setIcon(R.drawable.warning);
                dialog.setNeutralButton(android.R.string.ok, null);
                dialog.show();
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            }
        } else if ((valor_unitario - descontoItem) < this.precoPermitido) {

            // Example: floor 90, unit price 100 and discount 15 give 85, which is below 90 and is
            // blocked.
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Preço abaixo do permitido");
                dialog.setMessage("Não é possivel vender este produto\n" +
                        "com valor menor que R$ " + this.permitido);
                dialog.setIcon(R.drawable.warning);
                dialog.setNeutralButton(android.R.string.ok, null);
                dialog.show();
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            }
        } else if ((this.linhaVenda.getQtdItem() == 0) && (quantidadeTroca == 0) && (quantidadeBonificacao == 0)) {
            // Only an all-zero line is rejected; a sale may carry just exchange or bonus
            // quantities, and quotes get their own message.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Linha de venda inválida");
            if (isOrcamento == 0) {
                alert.setMessage("Ao menos uma das quantidades (Quantidade do item, quantidade de troca ou Bonificação) devem ser maiores do que zero.");
            } else {
                alert.setMessage("A quantidade do item não pode ser zero.");
            }
            alert.setNeutralButton(android.R.string.ok, null);
            alert.setIcon(R.drawable.warning);
            alert.show();

        } else if (!consultaEstoque || (this.linhaVenda.getQtdItem() + quantidadeTroca + quantidadeBonificacao <= produtoDaLinha.getQtdEstoque())) {
            // Reached when stock checks are off or quantity, exchange and bonus together fit the
            // stored balance: 2 + 1 + 0 against a balance of 3 passes.
            gerenciadorDados.open();

            if (this.edtQtdTroca.getText().toString().isEmpty()) {
                linhaVenda.setQtdTroca(0);
            } else {
                linhaVenda.setQtdTroca(Double.parseDouble(
                        gerenciadorDados.virgulaParaPonto(
                                this.edtQtdTroca.getText().toString())));
            }

            if (this.edtBonificacao.getText().toString().isEmpty()) {
                linhaVenda.setQtdBonificacao(0);
            } else {
                linhaVenda.setQtdBonificacao(Double.parseDouble(
                        gerenciadorDados.virgulaParaPonto(
                                this.edtBonificacao.getText().toString())));
            }
            gerenciadorDados.close();
            // Define a intencao
            Intent result = new Intent();

            // Cria o Bundle com os dados da linha
            Bundle linha = new Bundle();

            // Adiciona os valores do Intent resultante
            linha.putString("idProduto", linhaVenda.getIdProduto());
            linha.putString("descricaoProduto", produtoDaLinha.getDescricao());
            linha.putDouble("qtdItem", linhaVenda.getQtdItem());
            linha.putDouble("precoItem", linhaVenda.getPrecoItem());
            linha.putDouble("totalLinha", linhaVenda.getTotalLinha());
            linha.putDouble("totalPedido", valorTotalAtualPedido);
            linha.putDouble("qtdTroca", linhaVenda.getQtdTroca());
            linha.putDouble("qtdBonificacao", linhaVenda.getQtdBonificacao());
            linha.putString("obsProduto", linhaVenda.getObsProduto());
            linha.putDouble("descontoItem", linhaVenda.getDescontoItem());
            linha.putDouble("percentualDescontoItem", linhaVenda.getPercentualDescontoItem());
            linha.putDouble("acrescimoItem", linhaVenda.getAcrescimoItem());
            linha.putDouble("percentualAcrescimo", linhaVenda.getPercentualAcrescimo());
            linha.putString("tabelaPrecoItem", linhaVenda.getTabelaPrecoItem());
            linha.putString("loteProduto", linhaVenda.getLoteProduto());
            linha.putString("validadeProduto", linhaVenda.getValidadeProduto());
            linha.putString("tamanhoProduto", linhaVenda.getTamanhoProduto());
            linha.putString("corProduto", linhaVenda.getCorProduto());
            // Result code 1 is Activity.RESULT_FIRST_USER, not RESULT_OK, so the caller has to
            // check for 1.
            result.putExtras(linha);

            //Envia o resultado para activity chamadora
            setResult(1, result);

            voltar();

        } else {
            // Stock is short: permite_venda_produto_sem_estoque and
            // contabiliza_estoque_em_orcamento decide between blocking and asking.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            int permiteSemEstoque = 0;
            int contabilizaOrcamento = 0;
            Cursor c = null;
            gerenciadorDados.open();
            try {

                // Consulta a configuracao de venda sem estoque
                c = gerenciadorDados.consultar(
                        "CONFIGURACAO",
                        new String[]{"permite_venda_produto_sem_estoque","contabiliza_estoque_em_orcamento"},
                        null,
                        null,
                        null, null, null);

                if (c != null) {
                    c.moveToFirst();

                    // Both flags are normalized to 0 or 1; a failed read leaves selling without
                    // stock disallowed.
                    permiteSemEstoque = c.getInt(c.getColumnIndexOrThrow("permite_venda_produto_sem_estoque"));
                    permiteSemEstoque = permiteSemEstoque == 1 ? 1 : 0;
                    contabilizaOrcamento = c.getInt(c.getColumnIndexOrThrow("contabiliza_estoque_em_orcamento"));
                    contabilizaOrcamento = contabilizaOrcamento == 1?1:0;
                } else {
                    Toast.makeText(this, "Não foi possível recuperar o valor PERMITE_VENDA_PRODUTO_SEM_ESTOQUE da BD.", Toast.LENGTH_LONG).show();
                    permiteSemEstoque = 0;
                }
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            } finally {
                gerenciadorDados.close();
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            // Blocked when selling without stock is off, unless this is a quote and quotes do not
            // count stock. Example: a quote with contabiliza_estoque_em_orcamento 0 gets the
            // confirmation instead.
            if (permiteSemEstoque == 0 && (isOrcamento != 1 || contabilizaOrcamento != 0)) {
                dialog.setTitle("Atenção!");
                dialog.setMessage("Não é possível inserir este produto na venda, não existe quantidade suficiente em estoque atualmente.");
                dialog.setIcon(R.drawable.warning);
                // OK closes the screen without a result, so the line is discarded.
                dialog.setNeutralButton(android.R.string.ok, (dialogInterface, i) -> voltar());
            } else {
                dialog.setTitle("Atenção!");
                dialog.setMessage("A soma das quantidades da linha de venda é maior do que a quantidade em estoque do produto. Deseja continuar?");
                // Yes rereads exchange, bonus, observation, discount, surcharge and both
                // percentages and returns the same Bundle as the normal path.
                dialog.setPositiveButton("Sim", (dialogInterface, i) -> {
                    gerenciadorDados.open();

                    if (this.edtQtdTroca.getText().toString().isEmpty()) {
                        linhaVenda.setQtdTroca(0);
                    } else {
                        linhaVenda.setQtdTroca(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(
                                        this.edtQtdTroca.getText()
                                                .toString())));
                    }

                    if (this.edtBonificacao.getText().toString().isEmpty()) {
                        linhaVenda.setQtdBonificacao(0);
                    } else {
                        linhaVenda.setQtdBonificacao(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(
                                        this.edtBonificacao.getText()
                                                .toString())));
                    }

                    // Verifica se a observacao do produto esta vazia
                    if (this.etObsProduto.getText().toString()
                            .isEmpty()) {

                        // Define uma string vazia n  observacao do produto
                        linhaVenda.setObsProduto("");

                    } else {

                        // Define a obs do produto
                        linhaVenda.setObsProduto(this.etObsProduto
                                .getText().toString());
                    }

                    // Verifica se a desconto do produto esta vazia
                    if (this.edtDescontoProduto.getText().toString()
                            .isEmpty()) {

                        // Define que a desconto zero
                        linhaVenda.setDescontoItem(0);

                    } else {

                        // Caso nao esteja vazia define a desconto
                        linhaVenda.setDescontoItem(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(
                                        this.edtDescontoProduto.getText()
                                                .toString())));
                    }

                    //Verifica se o percentual de Desconto esta zerado
                    if (Double.parseDouble(gerenciadorDados
                            .virgulaParaPonto(txvDescontoPercentual.getText().toString())) <= 0) {
                        //Define o percentual como ZERO
                        linhaVenda.setPercentualDescontoItem(0);
                    } else {

                        //Caso contrario, define a desconto em percentual
                        linhaVenda.setPercentualDescontoItem(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(txvDescontoPercentual.getText().toString())));
                    }

                    // Verifica se o acrescimo do produto esta vazio
                    if (this.edtAcrescimoProduto.getText().toString()
                            .isEmpty()) {

                        //Define o acrescimo como zero se estiver vazio
                        linhaVenda.setAcrescimoItem(0);
                    } else {

                        //Caso nao esteja vazio, define o acrescimo
                        linhaVenda.setAcrescimoItem(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(
                                        this.edtAcrescimoProduto.getText()
                                                .toString())));
                    }

                    //Verifica se o percentual de Acrescimo esta zerado
                    if (Double.parseDouble(gerenciadorDados
                            .virgulaParaPonto(txvAcrescimoPercentual.getText().toString())) <= 0) {
                        //Define o percentual como ZERO
                        linhaVenda.setPercentualAcrescimo(0);
                    } else {

                        //Caso contrario, define o acrescimo em percentual
                        linhaVenda.setPercentualAcrescimo(Double.parseDouble(
                                gerenciadorDados.virgulaParaPonto(txvAcrescimoPercentual.getText().toString())));
                    }

                    gerenciadorDados.close();

                    // Define a intencao
                    Intent result = new Intent();

                    // Cria o Bundle com os dados da linha
                    Bundle linha = new Bundle();

                    // Adiciona os valores do Intent resultante
                    linha.putString("idProduto", linhaVenda
                            .getIdProduto());

                    linha.putString("descricaoProduto", produtoDaLinha.getDescricao());
                    linha.putDouble("qtdItem", linhaVenda.getQtdItem());
                    linha.putDouble("precoItem", linhaVenda
                            .getPrecoItem());
                    linha.putDouble("totalLinha", linhaVenda
                            .getTotalLinha());
                    linha.putDouble("totalPedido", valorTotalAtualPedido);
                    linha.putDouble("qtdTroca", linhaVenda
                            .getQtdTroca());
                    linha.putDouble("qtdBonificacao", linhaVenda
                            .getQtdBonificacao());
                    linha.putString("obsProduto", linhaVenda
                            .getObsProduto());
                    linha.putDouble("descontoItem", linhaVenda
                            .getDescontoItem());
                    linha.putDouble("percentualDescontoItem", linhaVenda
                            .getPercentualDescontoItem());
                    linha.putDouble("acrescimoItem", linhaVenda
                            .getAcrescimoItem());
                    linha.putDouble("percentualAcrescimo", linhaVenda
                            .getPercentualAcrescimo());
                    linha.putString("tabelaPrecoItem", linhaVenda
                            .getTabelaPrecoItem());
                    //Series
                    linha.putString("loteProduto", linhaVenda.getLoteProduto());
                    linha.putString("validadeProduto", linhaVenda.getValidadeProduto());
                    linha.putString("tamanhoProduto", linhaVenda.getTamanhoProduto());
                    linha.putString("corProduto", linhaVenda.getCorProduto());

                    result.putExtras(linha);

                    //Envia o resultado para activity chamadora
                    setResult(1, result);

                    voltar();
                });
                dialog.setNegativeButton("Não", null);
                dialog.setIcon(R.drawable.warning);

            }
            dialog.show();
        }

    }

    /**
     * Every exit goes through here; whatever setResult ran before it decides what the caller
     * receives.
     */
    private void voltar() {
        finish();
    }

    /*
     * Ao apertar o botao de cancelar o item
     */
    public void btnCancelarItem_onClick(View view) {
        //Fecha a tela
        voltar();

    }

    /**
     * Looks for the photo under images in the app's files directory; a missing, empty or
     * undecodable file gets its own message, and only a decoded bitmap opens the full-screen
     * dialog.
     */
    private void mostraFoto() {
        if ((produtoDaLinha.getNomeArquivoFoto() != null) && (!produtoDaLinha.getNomeArquivoFoto().isEmpty())) {

            // The same directory and name are rebuilt in btnGaleriaOnClick, which reads
            // produtoDaLinha again when clicked.
            File diretorio = new File(context.getFilesDir(), "images");
            File foto = new File(diretorio, produtoDaLinha.getNomeArquivoFoto());

            if (foto.exists() && foto.length() > 0) {
                dialogoFoto = new Dialog(this);
                dialogoFoto.setContentView(R.layout.dialogo_foto_produto);

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(Objects.requireNonNull(dialogoFoto.getWindow()).getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                ImageView foto_img = dialogoFoto.findViewById(R.id.dialogo_foto_produto_imageView);
                Button btnGaleria = dialogoFoto.findViewById(R.id.btn_galeria);
                Button btnFechar = dialogoFoto.findViewById(R.id.btn_fechar);

                // On API levels 24 and 25 the gallery button is hidden, leaving only the close
                // button.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                    btnGaleria.setVisibility(View.GONE);

                Bitmap bitmap = null;
                try {
                    // Decodifica a imagem do arquivo
                    bitmap = BitmapFactory.decodeFile(foto.getAbsolutePath());
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }

                // BitmapFactory.decodeFile returns null when the file cannot be decoded, which
                // leads to the unsupported type message.
                if ((bitmap != null)) {
                    foto_img.setImageBitmap(bitmap);
                    btnGaleria.setOnClickListener(btnGaleriaOnClick);
                    btnFechar.setOnClickListener(btnFecharOnclick);
                    dialogoFoto.show();
                    // The full-screen size copied from the window's attributes is applied after
                    // show().
                    Objects.requireNonNull(dialogoFoto.getWindow()).setAttributes(layoutParams);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.mensagemerro_titulo);
                    dialog.setMessage(R.string.mensagemerro_produtos_tipodoarquivonaosuportado);
                    dialog.setIcon(R.drawable.error);
                    dialog.setNeutralButton(android.R.string.ok, null);
                    dialog.show();
                }
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.atencao);
                dialog.setMessage(R.string.foto_nao_disponivel);
                dialog.setIcon(R.drawable.warning);
                dialog.setNeutralButton(android.R.string.ok, null);
                dialog.show();
            }
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.atencao);
            dialog.setMessage(R.string.o_produto_nao_contem_foto);
            dialog.setIcon(R.drawable.warning);
            dialog.setNeutralButton(android.R.string.ok, null);
            dialog.show();
        }
    }

    /**
     * Opens the photo in an external viewer through a content URI, posted to the main thread's
     * looper.
     */
    private final View.OnClickListener btnGaleriaOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Handler(Looper.getMainLooper()).post(() -> {
                File diretorio = new File(context.getFilesDir(), "images");
                File foto = new File(diretorio, produtoDaLinha.getNomeArquivoFoto());
                Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                // The authority is the package name plus .provider and must match a FileProvider
                // declared for the app; getUriForFile throws when the file is outside that
                // provider's configured paths.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", foto);
                mediaIntent.setDataAndType(uri, "image/*");
                // Grants the viewer permission on this URI only, carried by the Intent.
                mediaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(mediaIntent);
            });
        }
    };

    /**
     * dialogoFoto is assigned only in mostraFoto, which attaches this listener after that
     * assignment.
     */
    private final View.OnClickListener btnFecharOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogoFoto.dismiss();
        }
    };

    /**
     * Needs the idCliente extra; -1 or no Intent shows an error. Otherwise it walks the client's
     * orders newest first and, for each one that contains this product, adds the date, quantity
     * with three decimals and price to the message.
     */
    private void exibePrecosAnteriores() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        StringBuilder mensagem = null;
        Cursor c = null;
        Cursor c2 = null;
        long idCliente;
        //Recuperar o id do cliente deste pedido
        Intent intent = getIntent();
        if (intent != null) {
            idCliente = intent.getLongExtra("idCliente", -1L);
        } else {
            idCliente = -1L;
        }
        if (idCliente == -1L) {
            dialog.setTitle(R.string.mensagemerro_titulo);
            dialog.setMessage(R.string.mensagemerro_inseriritem_naofoipossivelrecuperaridcliente);
            dialog.setIcon(R.drawable.error);
            dialog.setNeutralButton(android.R.string.ok, null);
        } else {
            gerenciadorDados.open();
            try {
                mensagem = new StringBuilder();
                // Sorting by year, month and day, all descending, puts the newest order first.
                c = gerenciadorDados.consultar(
                        "PEDIDO",
                        new String[]{
                                "_id",
                                "dia_pedido",
                                "mes_pedido",
                                "ano_pedido"
                        },
                        "cod_cliente=?",
                        new String[]{String.valueOf(idCliente)},
                        null,
                        null,
                        "ano_pedido DESC, mes_pedido DESC, dia_pedido DESC"
                );

                // Counts only orders that contain the product, so orders without it do not use up
                // the limit.
                int contador = 0;
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // The loop runs while contador is at most 10, so up to 11 matching orders are
                    // listed.
                    while (!c.isAfterLast() && contador <= 10) {

                        //Recuperar o código do pedido
                        long idPedido = c.getLong(c.getColumnIndexOrThrow("_id"));
                        c2 = gerenciadorDados.consultar(
                                "LINHA_PEDIDO", null, "cod_pedido=? AND cod_produto=?",
                                new String[]{String.valueOf(idPedido),
                                        produtoDaLinha.getId()}, null, null, null
                        );
                        // Only the first LINHA_PEDIDO row of each order is shown, even if the
                        // product appears more than once there.
                        if (c2 != null && c2.getCount() > 0) {
                            c2.moveToFirst();
                            // Day and month are zero-padded to two digits; the year is printed as
                            // stored.
                            String dia_pedido = String.format(Locale.getDefault(), "%02d", c.getInt(c.getColumnIndexOrThrow("dia_pedido")));
                            String mes_pedido = String.format(Locale.getDefault(), "%02d", c.getInt(c.getColumnIndexOrThrow("mes_pedido")));
                            String ano_pedido = String.valueOf(c.getInt(c.getColumnIndexOrThrow("ano_pedido")));
                            String quantidade_item = String.format(Locale.getDefault(), "%.3f", c2.getDouble(c2.getColumnIndexOrThrow("qtd_item")));
                            String preco_item = "R$ " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", c2.getDouble(c2.getColumnIndexOrThrow("preco_item"))));

                            mensagem.append(dia_pedido).append("/").append(mes_pedido).append("/").
                                    append(ano_pedido).append("\n").append("Qtd.: ").
                                    append(quantidade_item).append("\t\t").append(preco_item).append("\n\n");

                            contador++;
                        }
                        if (c2 != null && (!c2.isClosed()))
                            c2.close();
                        c.moveToNext();
                    }
                    // Orders exist, but none has this product.
                    if (contador == 0) {
                        dialog.setTitle(R.string.atencao);
                        dialog.setMessage(R.string.mensagematencao_inseriritem_naohavendasanterioresparaesteclienteeproduto);
                        dialog.setIcon(R.drawable.warning);
                    } else {
                        dialog.setTitle(R.string.precos_anteriores);
                        dialog.setMessage(mensagem.toString());
                        dialog.setIcon(R.drawable.preco);
                    }
                } else {
                    dialog.setTitle(R.string.atencao);
                    dialog.setMessage(R.string.mensagematencao_inseriritem_naohavendasanterioresparaesteclienteeproduto);
                    dialog.setIcon(R.drawable.warning);
                }
                dialog.setNeutralButton(android.R.string.ok, null);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                dialog.setTitle(R.string.mensagemerro_titulo);
                // Shows the exception message, then its localized message, then ERRO DESCONHECIDO,
                // taking the first that is non-null and non-empty.
                dialog.setMessage(getString(R.string.mensagemerro_inseriritem_naofoipossivelrecuperarosultimosprecos) + "\n" + (e.getMessage() != null && (!e.getMessage().isEmpty()) ? e.getMessage() : (e.getLocalizedMessage() != null && (!e.getLocalizedMessage().isEmpty()) ? e.getLocalizedMessage() : "ERRO DESCONHECIDO")));
                dialog.setIcon(R.drawable.error);
                dialog.setNeutralButton(android.R.string.ok, null);
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                gerenciadorDados.close();
            }
        }
        dialog.show();
    }

    /**
     * Returns the adapter position of the first name equal to nomeTabela, or 0 when none matches,
     * which selects the first table.
     */
    private int getTabelaPrecoId(String nomeTabela) {

        int tabela = 0;

        // Percorre o array de tabelas de preco
        for (int i = 0; i < adaptadorTabelaPreco.getCount(); i++) {

            // Se o nome for igual ao encontrado no array
            if (nomeTabela.equals(adaptadorTabelaPreco.getItem(i))) {

                // Recupera a posicao do nome
                // no array de tabelas de preco
                tabela = i;
                break;
            }
        }

        return tabela;
    }

    /**
     * Applies a table's price only when the user chose it with the spinner focused or the new-line
     * flag is set, so programmatic selections keep the current price.
     */
    private final AdapterView.OnItemSelectedListener spTabelaPrecoListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            // hasFocus is true after the focus listener opened the dropdown, which is how a user
            // selection gets through here.
            if (spnTabelaPreco.hasFocus() || performSpnTabelaPrecoAction) {
                String item = parent.getSelectedItem().toString();

                // The names are compared in order 1 to 9 and the first match wins; no match leaves
                // the price as it was but still updates precoOriginal and the totals.
                SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                // Caso a tabela selecionada for igual ao nome da tabeal de preco 1
                if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_1", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco1());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco1())));
                    precoTabelado = produtoDaLinha.getPreco1();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_2", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco2());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco2())));
                    precoTabelado = produtoDaLinha.getPreco2();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_3", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco3());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco3())));
                    precoTabelado = produtoDaLinha.getPreco3();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_4", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco4());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco4())));
                    precoTabelado = produtoDaLinha.getPreco4();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_5", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco5());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco5())));
                    precoTabelado = produtoDaLinha.getPreco5();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_6", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco6());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco6())));
                    precoTabelado = produtoDaLinha.getPreco6();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_7", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco7());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco7())));
                    precoTabelado = produtoDaLinha.getPreco7();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_8", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco8());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco8())));
                    precoTabelado = produtoDaLinha.getPreco8();

                } else if ((item.equals(Utils.removeFormaPagamentoString(preferences.getString("NOME_TABELA_PRECO_9", ""))))) {
                    linhaVenda.setPrecoItem(produtoDaLinha.getPreco9());
                    edtPrecoUnitarioItem.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", produtoDaLinha.getPreco9())));
                    precoTabelado = produtoDaLinha.getPreco9();
                }

                // Formatting with two decimals and parsing back rounds precoOriginal to cents, for
                // example 10.456 becomes 10.46.
                try {
                    //seta precoOriginal
                    precoOriginal = Double.parseDouble(
                            gerenciadorDados.virgulaParaPonto(
                                    String.format(Locale.getDefault(), "%.2f", linhaVenda.getPrecoItem())));
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));

                }
                // The price text was written with the field unfocused, so its watcher only
                // recalculated; this call recalculates again with the same values.
                updateTotais();
                gerenciadorDados.close();
                // Dropping focus and clearing the flag makes later programmatic selections fall
                // outside the condition above.
                spnTabelaPreco.clearFocus();
                performSpnTabelaPrecoAction = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    //spinner de lote/tamanho/serie
    private final AdapterView.OnItemSelectedListener spTabelaLoteListener = new AdapterView.OnItemSelectedListener() {
        // Only with stock checks on. For types 2 and 8 the expiry spinner moves to the same
        // position, relying on the aligned arrays, and the balance is queried for that lot and
        // expiry pair. Moving the expiry spinner makes its listener set the lot spinner to the
        // position it already holds, which fires no new selection, so the two do not loop.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (consultaEstoque) {
                String item = parent.getSelectedItem().toString();
                gerenciadorDados.open();
                double estoque = 0;

                switch (produtoDaLinha.tpEstoque) {
                    case 2: //Validade
                    case 8:
                        // Set before reading the expiry's selected item, so the query uses the
                        // matching pair.
                        spTabelaValidade.setSelection(position);

                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        item, spTabelaValidade.getSelectedItem().toString(),
                                        "", "");
                        break;
                    case 4://tamanho
                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        "", "",
                                        item, spTabelaValidade.getSelectedItem().toString());
                        break;
                    case 12: //serie
                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        item, "",
                                        "", "");
                        break;
                    default:
                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        "", "", "", "");
                        break;
                }

                Toast.makeText(ActivityInserirItem.this, "SALDO ESTOQUE: " + estoque, Toast.LENGTH_LONG).show();
                // This balance is what performInserirItem compares the line's quantities against.
                produtoDaLinha.qtdEstoque = estoque;
                gerenciadorDados.close();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final AdapterView.OnItemSelectedListener spTabelaValidadeListener = new AdapterView.OnItemSelectedListener() {
        // Mirrors the lot listener: for types 2 and 8 the lot spinner follows the expiry position,
        // and for size the color comes from here while the size comes from the lot spinner.
        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (consultaEstoque) {
                String item = parent.getSelectedItem().toString();
                gerenciadorDados.open();
                double estoque = 0;

                switch (produtoDaLinha.tpEstoque) {
                    case 2: //Validade
                    case 8:
                        // Set first so the balance query uses the matching lot.
                        spTabelaLote.setSelection(position);

                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        spTabelaLote.getSelectedItem().toString(), item,
                                        "", "");
                        break;
                    case 4://tamanho
                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        "", "",
                                        spTabelaLote.getSelectedItem().toString(), item);
                        break;
                    default:
                        estoque = gerenciadorDados
                                .saldoEstoque(
                                        produtoDaLinha.id, produtoDaLinha.tpEstoque,
                                        "", "", "", "");
                        break;
                }

                Toast.makeText(ActivityInserirItem.this, "SALDO ESTOQUE: " + estoque, Toast.LENGTH_LONG).show();
                produtoDaLinha.qtdEstoque = estoque;
                gerenciadorDados.close();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Types 1 to 4 choose the lot, expiry, size or color list, and type 0 returns 0 at once. Runs
     * inside onCreate's open block, so the lists are read from an open database.
     */
    private int retornaPosicaoSpiner(String idProduto, int tipo, String valor) {
        String[] itens = new String[10000];

        switch (tipo) {
            case 0: //Serie
                return 0;
            case 1: //Lote
                itens = gerenciadorDados.retornaNomeTabelaLote(idProduto);
                break;
            case 2: //validade
                itens = gerenciadorDados.retornaNomeTabelaValidade(idProduto);
                break;
            case 3: //tamanho
                itens = gerenciadorDados.retornaNomeTabelaTamanho(idProduto);
                break;
            case 4: //cor
                itens = gerenciadorDados.retornaNomeTabelaCor(idProduto);
                break;
        }
        // Returns the first position whose text equals valor, or 0 when none does; a null valor
        // never matches.
        for (int i = 0; i < itens.length; i++) {
            if (itens[i].equals(valor)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each step of the bar is half a percent: progress 25 gives 12.5.
     */
    private double calculateSeekBarProgress(int progress) {
        return 0.5 * progress;
    }

    /**
     * Example: 10 gives 9.5, and 0 gives -0.5, which is raised to 0.
     */
    private double decrementByHalf(double value) {
        if (value >= 0 && value <= 100)
            value -= 0.5;

        return (value < 0) ? 0 : value;
    }

    /**
     * Example: 99.5 gives 100, and 100 is left unchanged because only values below 100 are
     * stepped.
     */
    private double incrementByHalf(double value) {
        if (value >= 0 && value < 100)
            value += 0.5;

        return (value > 100) ? 100 : value;
    }

    /**
     * Chooses which bar, label, field and watcher the shared factories work on; compared by
     * ordinal.
     */
    enum SeekBars {
        desconto, acrescimo
    }

    /**
     * Step direction for makeSeekButtonOnClick, also compared by ordinal.
     */
    enum BtnOperations {
        increment, decrement
    }
}
