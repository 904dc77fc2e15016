/*
 * Lets the user edit the device's sales settings and price-table names, and write them to the
 * CONFIGURACAO table. onCreate clears a private SharedPreferences file, and loadConfigVendedor and
 * loadTabelaPrecoConfig fill it from the database while filling the widgets. From then on, every
 * checkbox, text field and spinner listener writes its current value into that same file, so the
 * file works as a staging area. aplicar reads every staged key back, refuses to save when a key is
 * missing or a used table name is blank, and then updates CONFIGURACAO. A table name may carry a
 * "---" suffix with a linked payment-method id, which the name watchers and the link dialog keep
 * or change.
 */
package com.bravevo.softensiemandroid;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.bravevo.softensiemandroid.adapters.SiemSpnAdapter;
import com.bravevo.softensiemandroid.componentes.SiemEditText;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.SpinnerItem;
import com.bravevo.softensiemandroid.models.Vendedor;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.utils.prefs.GlobalPreferences;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Objects;

public class ActivityConfigVendas extends SiemActivity {

    /**
     * The two panels that the tab listener in onCreate switches between: tab 0 shows the seller
     * panel and tab 1 shows the price-table panel.
     */
    LinearLayout viewVendedor;
    ScrollView viewTabelaPreco;

    /**
     * Every database access below opens this adapter, runs its queries and closes it again, so no
     * connection stays open between user actions.
     */
    DbAdapter gerenciadorDados;
    /**
     * Replaced each time the seller spinner changes; only its id is set, and that id drives the
     * next order and quote numbers and the credit balance.
     */
    Vendedor vendedorPadrao;
    /**
     * Number fields whose text watchers parse the text as int and stage it; text that doesn't
     * parse leaves the previously staged value in place.
     */
    private EditText etNumeroProxPedido;
    private EditText etNumeroProxOrcamento;
    private EditText etPercentualDesconto;
    private EditText etMACBluetooth;

    /**
     * Shows the selected seller's credit, formatted to two decimals; it is only displayed and is
     * never staged or saved.
     */
    private TextView txvSaldoCredito;
    private SiemEditText edtImpressaoAdicional;

    /**
     * Name of the private preferences file used as the staging area, plus the key of every staged
     * setting; aplicar reads these same keys back with -1 as the default, which marks a setting as
     * never staged.
     */
    final String nome_arquivo_prefs = "prefs_config_vendas";
    final String prefs_campo_idvendedorpadrao = "campo_idvendedorpadrao";
    final String prefs_campo_numproxpedido = "campo_numproxpedido";
    final String prefs_campo_numproxorcamento = "campo_numproxorcamento";
    final String prefs_campo_permitevendas = "campo_permitevendas";
    final String prefs_campo_permitemudancapreco = "campo_permitemudancapreco";
    final String prefs_campo_permitediminuirprecoproduto = "campo_permiteprecomenor";
    final String prefs_campo_permiteenviodeemail = "campo_permiteenviodeemail";
    final String prefs_campo_permitedardesconto = "campo_permitedardesconto";
    final String prefs_campo_permitedescontoFlex = "campo_permitedescontoflex";
    final String prefs_campo_percentualdesconto = "campo_percentualdesconto";
    final String prefs_campo_permiteclientesdosvendedores = "campo_permiteclientesdosvendedores";
    final String prefs_campo_permiteimprimirpedido = "campo_permiteimprimirpedido";
    final String prefs_campo_permitetrocaformapagamento = "campo_permitetrocaformapagamento";
    final String prefs_campo_macBluetooth = "campo_macbluetooth";
    final String prefs_campo_permitedescontoitem = "campo_permitedescontoitem";
    final String prefs_campo_iniciaqntumItem = "campo_iniciaqntumitem";
    final String prefs_campo_numtabelaprecos = "campo_numtabelaprecos";
    /**
     * Prefix of the staged table-name keys; the slot number 1 to 9 is appended, giving keys such
     * as campo_nometabela1, each matching a nome_tabela_preco column with the same number.
     */
    final String prefixoCampoNomeTabelaPrefs = "campo_nometabela";

    Button btnAplicar;

    /**
     * One link button per price-table slot; each opens the payment-method dialog for its slot and
     * is visible only while that slot is in use.
     */
    private Button
            btnVincularFormaPagto1,
            btnVincularFormaPagto2,
            btnVincularFormaPagto3,
            btnVincularFormaPagto4,
            btnVincularFormaPagto5,
            btnVincularFormaPagto6,
            btnVincularFormaPagto7,
            btnVincularFormaPagto8,
            btnVincularFormaPagto9;

    /**
     * Name fields for the nine price-table slots; the i-th field stages its text under the key for
     * slot i + 1.
     */
    private EditText edtNomeTabelaPreco1, edtNomeTabelaPreco2, edtNomeTabelaPreco3, edtNomeTabelaPreco4,
            edtNomeTabelaPreco5, edtNomeTabelaPreco6, edtNomeTabelaPreco7, edtNomeTabelaPreco8, edtNomeTabelaPreco9;

    /**
     * Inflated once in onCreate and passed to every dialog opened by showFormasPamagentoDialog, so
     * the spinner inside keeps its adapter between openings.
     */
    View formaPagamentoDialogContent;
    Spinner spnFormaPagamento;
    TextView labelFormaPagamento;
    /**
     * Loaded once in onCreate. The payment-method spinner shows it, and the dialog searches it by
     * id, so spinner positions and list indexes line up.
     */
    List<SpinnerItem> formasPagamento;

    /**
     * How many price-table slots are in use, 1 to 9; the count spinner's listener compares it with
     * the new choice to decide which name keys to blank or remove.
     */
    int numeroTabelasPrecoUtilizadas;

    Context context;

    /**
     * One editor is shared by all listeners; escreveValores writes with apply, the table-name code
     * writes with commit, and both edit the same file.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config(getString(R.string.configurar, getString(R.string.vendedor)), new ConfigActions(this, null));
        super.onCreate(savedInstanceState);

        // Registra o tratador de exceções não capturadas
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        // Carrega o GerenciadorDados que da acesso ao banco de dados
        gerenciadorDados = new DbAdapter(this);

        // Must come before the two load methods, because they look up their widgets with
        // findViewById in this layout.
        setContentView(R.layout.config_vendas);

        //Usando SharedPreferences
        prefs = getSharedPreferences(nome_arquivo_prefs, Context.MODE_PRIVATE);
        editor = prefs.edit();

        //Limpar as prefs ao iniciar
        editor.clear();
        // Leaves every staged key absent, so aplicar can tell settings that were never loaded or
        // edited, since they read back as -1.
        editor.apply();


        // Set before the load methods run, because loadConfigVendedor builds GlobalPreferences
        // from context and its error handlers log with it.
        context = this;

        //Carrega as configurações na tela
        loadConfigVendedor();
        // Runs after loadConfigVendedor, and both write to the same editor; the table-name part of
        // the file stays empty until this call finishes.
        loadTabelaPrecoConfig();

        btnAplicar = findViewById(R.id.btn_aplicar);

        viewVendedor = findViewById(R.id.view_vendedor_padrao);
        viewTabelaPreco = findViewById(R.id.view_tabela_preco);

        btnAplicar.setOnClickListener(v->aplicar());

        TabLayout tabs = findViewById(R.id.tab_layout);

        // Positions other than 0 and 1 change nothing, so the layout is expected to hold exactly
        // these two tabs.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0){
                    viewVendedor.setVisibility(View.VISIBLE);
                    viewTabelaPreco.setVisibility(View.GONE);

                    setTitle(getString(R.string.configurar, getString(R.string.vendedor)));
                }

                if (tab.getPosition() == 1){
                    viewVendedor.setVisibility(View.GONE);
                    viewTabelaPreco.setVisibility(View.VISIBLE);

                    setTitle(getString(R.string.configurar, getString(R.string.tabelas_de_precos)));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The dialog content is inflated with no parent, and its spinner and label are kept in
        // fields so showFormasPamagentoDialog can preselect and listen to the spinner.
        formaPagamentoDialogContent = getLayoutInflater().inflate(R.layout.dialogo_vincular_pagamento, null);
        spnFormaPagamento = formaPagamentoDialogContent.findViewById(R.id.spnFormasPagamento);
        labelFormaPagamento = formaPagamentoDialogContent.findViewById(R.id.labelFormaPagamento);

        // The payment methods are read in a short open/close block before the adapter is built;
        // whatever order getFormasPagamento returns becomes the spinner order.
        gerenciadorDados.open();
        formasPagamento = gerenciadorDados.getFormasPagamento();
        gerenciadorDados.close();

        SiemSpnAdapter siemSpnAdapter = new SiemSpnAdapter(context, formasPagamento);
        spnFormaPagamento.setAdapter(siemSpnAdapter);
    }

    @Override
    public void onActionBackPress() {
        // Closes the screen without calling aplicar, so nothing staged reaches the database; the
        // next onCreate clears the staging file anyway.
        finish();
    }

    /**
     * Gathers every staged setting into ContentValues and updates CONFIGURACAO only when all
     * required keys are present and every used table name is filled. Any failure, whether from
     * validation, an update count other than 1, or an exception, ends in an error dialog. Success
     * shows a confirmation. The additional-print text is saved to GlobalPreferences just before
     * the table update, so it is already saved even when that update then fails.
     */
    private void aplicar(){
        boolean operacaoBemSucedida = true;
        AlertDialog.Builder alert;
        ContentValues valoresAplicar = new ContentValues();

        LinhaConfiguracao config = new LinhaConfiguracao();

        // The MAC is not staged by a listener, so it is staged here; the getString call below then
        // returns this same field text.
        editor.putString(prefs_campo_macBluetooth, etMACBluetooth.getText().toString());
        editor.apply();

        // Each read defaults to -1, so a key that no load or listener wrote makes the check below
        // fail.
        config.setVendedorAparelho(prefs.getInt(prefs_campo_idvendedorpadrao, -1));
        config.setNumeroProxPedido(prefs.getInt(prefs_campo_numproxpedido, -1));
        config.setNumeroProxOrcamento(prefs.getInt(prefs_campo_numproxorcamento, -1));
        config.setPermiteVendaProdutoSemEstoque(prefs.getInt(prefs_campo_permitevendas, -1));
        config.setPermiteMudancaPrecoVenda(prefs.getInt(prefs_campo_permitemudancapreco, -1));
        config.setPermiteDiminuirPrecoProduto(prefs.getInt(prefs_campo_permitediminuirprecoproduto, -1));
        config.setPermiteEnvioDeEmail(prefs.getInt(prefs_campo_permiteenviodeemail, -1));
        config.setPermiteDarDescontoVenda(prefs.getInt(prefs_campo_permitedardesconto, -1));
        config.setPercentualDesconto(prefs.getInt(prefs_campo_percentualdesconto, -1));
        config.setPermiteClienteDeOutrosVendedoresConsulta(prefs.getInt(prefs_campo_permiteclientesdosvendedores, -1));
        config.setPermiteImprimirPedido(prefs.getInt(prefs_campo_permiteimprimirpedido, -1));
        config.setPermiteTorcarFormaPagamento(prefs.getInt(prefs_campo_permitetrocaformapagamento, -1));
        config.setMacBluetooth(prefs.getString(prefs_campo_macBluetooth, etMACBluetooth.getText().toString()));
        config.setPermiteDescontoItem(prefs.getInt(prefs_campo_permitedescontoitem, -1));
        config.setPermiteDescontoFlex(prefs.getInt(prefs_campo_permitedescontoFlex, -1));
        config.setPermiteIniciarQntUmItem(prefs.getInt(prefs_campo_iniciaqntumItem, -1));

        // permite_diminuir_preco_produto and permite_desconto_flex are not part of this check, so
        // they are put into the update with whatever value they hold, -1 included.
        if (config.getVendedorAparelho() == -1 || config.getNumeroProxPedido() == -1 || config.getNumeroProxOrcamento() == -1 || config.getPermiteVendaProdutoSemEstoque() == -1 ||
                config.getPermiteMudancaPrecoVenda() == -1 || config.getPermiteEnvioDeEmail() == -1 || config.getPermiteDarDescontoVenda() == -1 ||
                config.getPercentualDesconto() == -1 || config.getPermiteClienteDeOutrosVendedoresConsulta() == -1 || config.getPermiteImprimirPedido() == -1 ||
                config.getPermiteTorcarFormaPagamento() == -1 || config.getPermiteDescontoItem() == -1 || config.getPermiteIniciarQntUmItem() == -1) {
            operacaoBemSucedida = false;
        }else {
            valoresAplicar.put("vendedor_aparelho", config.getVendedorAparelho());
            valoresAplicar.put("numero_prox_pedido", config.getNumeroProxPedido());
            valoresAplicar.put("numero_prox_orcamento", config.getNumeroProxOrcamento());
            valoresAplicar.put("permite_venda_produto_sem_estoque", config.getPermiteVendaProdutoSemEstoque());
            valoresAplicar.put("permite_mudanca_preco_venda", config.getPermiteMudancaPrecoVenda());
            valoresAplicar.put("permite_diminuir_preco_produto", config.getPermiteDiminuirPrecoProduto());
            valoresAplicar.put("permite_enviar_email_pedido", config.getPermiteEnvioDeEmail());
            valoresAplicar.put("permite_dar_desconto", config.getPermiteDarDescontoVenda());
            valoresAplicar.put("percentual_desconto", config.getPercentualDesconto());
            valoresAplicar.put("permite_clientes_de_outros_vendedores", config.getPermiteClienteDeOutrosVendedoresConsulta());
            valoresAplicar.put("permite_imprimir_pedido", config.getPermiteImprimirPedido());
            valoresAplicar.put("permite_trocar_forma_pagamento", config.getPermiteTorcarFormaPagamento());
            valoresAplicar.put("macbluetooth", config.getMacBluetooth());
            valoresAplicar.put("permite_desconto_item", config.getPermiteDescontoItem());
            valoresAplicar.put("permite_desconto_flex", config.getPermiteDescontoFlex());
            valoresAplicar.put("inicia_qnt_um_item", config.getPermiteIniciarQntUmItem());
        }

        // The table count is staged by the count spinner's listener and by loadTabelaPrecoConfig;
        // when neither has run, the save is refused.
        config.setNumeroTabelasPrecoUsadas(prefs.getInt(prefs_campo_numtabelaprecos, -1));

        String errorMessage = null;

        if (config.getNumeroTabelasPrecoUsadas() == -1){
            operacaoBemSucedida = false;
        }else{
            valoresAplicar.put("numero_tabelas_preco_usadas", config.getNumeroTabelasPrecoUsadas());
        }

        if (operacaoBemSucedida){
            // Stops at the first blank name. With 3 tables and slot 2 blank, slot 1 is added, the
            // loop ends at slot 2, and slot 3 is never read.
            for (int i = 0; operacaoBemSucedida && (i < config.getNumeroTabelasPrecoUsadas()); i++){
                String nomeTabela = prefs.getString(prefixoCampoNomeTabelaPrefs + (i + 1), null);

                // Slots added by the count spinner are staged as "", so a newly enabled slot the
                // user has not typed into fails here.
                if (nomeTabela == null || nomeTabela.isEmpty()){
                    operacaoBemSucedida = false;
                    errorMessage = "Nenhum dos " + config.getNumeroTabelasPrecoUsadas() +
                            " campos de nome de tabela de preço pode ficar em branco. Por favor, preencha os campos em branco e tente novamente.";
                }else {
                    // The staged value is stored as is, including any "---" payment-method suffix,
                    // so the link survives into nome_tabela_preco1 to 9.
                    valoresAplicar.put("nome_tabela_preco" + (i + 1),prefs.getString(prefixoCampoNomeTabelaPrefs + (i + 1),null));
                }
            }
        }

        alert = new AlertDialog.Builder(this);

        if (operacaoBemSucedida) {
            gerenciadorDados.open();

            // Uses a separate preferences file from the staging file, so this text is kept across
            // screens and is not cleared by onCreate.
            GlobalPreferences globalPreferences = new GlobalPreferences(getSharedPreferences("CONST_PREFS", Context.MODE_PRIVATE));

            try {
                globalPreferences     .saveImpressaoAdicional(Objects.requireNonNull(edtImpressaoAdicional.getText()).toString());

                // The update has no where clause, so it affects every CONFIGURACAO row, and
                // success requires exactly one row to change; zero rows or several rows both count
                // as a failure.
                if (gerenciadorDados.atualizar("CONFIGURACAO", valoresAplicar, null, null) == 1)
                    operacaoBemSucedida = true;
                else
                    operacaoBemSucedida = false;
            }
            catch (Exception e)
            {
                // The exception is logged through Utils.sendLogEmail, and the user only sees the
                // generic error dialog built below.
                operacaoBemSucedida = false;
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            }
            finally {
                gerenciadorDados.close();
            }

            if (operacaoBemSucedida) {
                alert.setTitle("Pronto");
                alert.setMessage("Alterações aplicadas com sucesso!");
                alert.setIcon(R.drawable.accept);
                alert.setNeutralButton(android.R.string.ok, null);
            } else {
                alert.setTitle("Erro");
                alert.setMessage("Houve um erro na aplicação das alterações!");
                alert.setIcon(R.drawable.warning);
                alert.setNeutralButton(android.R.string.ok, null);
            }

            alert.show();
        } else {
            // Reached when validation failed; errorMessage is set only by the blank-name check, so
            // any other missing key leaves it unset.
            alert.setTitle("Erro");
            alert.setMessage(errorMessage);
            alert.setIcon(R.drawable.warning);
            alert.setNeutralButton(android.R.string.ok, null);
            alert.show();
        }
    }

    /**
     * Stages one int setting; apply updates the in-memory preferences at once, so a later getInt
     * in aplicar sees the value even before it reaches disk.
     */
    public void escreveValores(String nomePreferencia, int valorPreferencia) {
        editor.putInt(nomePreferencia, valorPreferencia);
        editor.apply();
    }

    /**
     * Binds the seller panel, fills each widget from the database, and stages each value. The
     * listeners are attached first, and the spinner selection and checkbox states are set
     * afterwards. Each "bloqueia" checkbox is stored inverted: checked stages 0 and unchecked
     * stages 1, matching a 0 in the permite_ column. The start-with-one-item checkbox is the
     * exception: checked stages 1.
     */
    private void loadConfigVendedor() {

        //Instânciando variaveis
        etNumeroProxPedido = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_etNumeroProxPedido);
        etNumeroProxOrcamento = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_etNumeroProxOrcamento);

        Spinner spinnerVendedorPadrao = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_spVendedorPadraoAparelho);

        CheckBox bloqVendas = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaVendas);
        CheckBox bloqMudancaValUnit = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaMudancaValorUnitario);
        CheckBox bloqValProdMenor = findViewById(R.id.checkboxBloqueiaValorProdutoMenor);
        CheckBox bloqEnvEmail = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaEnvioDeEmail);
        CheckBox bloqDarDesconto = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaDarDesconto);
        CheckBox bloqDarDescontoInvalido = findViewById(R.id.ckbxBloqueiaDescontoFlex);
        CheckBox clientesDosVendedores = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxClientesDosVendedores);
        etPercentualDesconto = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_etPercentualDesconto);
        etMACBluetooth = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_etMACBluetooth);
        CheckBox imprimirPedido = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxImprimePedido);
        CheckBox bloquearFormaPagto = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaFormPagto);
        CheckBox bloqueiaDescontoItem = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaDescontoItem);
        final CheckBox qntItem = findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxQntItem);

        edtImpressaoAdicional = findViewById(R.id.configuracoes_administrador_venda_impressao_adicional);

        txvSaldoCredito = findViewById(R.id.configuracoes_administrador_venda_txv_saldo_credito);

        // Carrega o valor que está no arquivo de configs para a ediText
        GlobalPreferences globalPreferences = new GlobalPreferences(context);
        // Loads the additional-print text that aplicar later saves back through GlobalPreferences.
        edtImpressaoAdicional.setText(globalPreferences.getImpressaoAdicional());

        // The MAC field starts with the stored MAC (a NULL column as empty). Whatever it holds
        // when applying replaces the stored MAC.
        gerenciadorDados.open();
        String macBluetooth = gerenciadorDados.getFromTbConfiguracao("macbluetooth");
        gerenciadorDados.close();
        etMACBluetooth.setText("null".equals(macBluetooth) ? "" : macBluetooth);

        // Every edit parses the full field text. Empty text or text beyond int range throws, is
        // logged, and leaves the earlier staged number unchanged.
        etNumeroProxPedido.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    escreveValores(prefs_campo_numproxpedido, Integer.parseInt(etNumeroProxPedido.getText().toString()));
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNumeroProxOrcamento.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    escreveValores(prefs_campo_numproxorcamento, Integer.parseInt(etNumeroProxOrcamento.getText().toString()));
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Inverted mapping: blocking sales without stock (checked) stages
        // permite_venda_produto_sem_estoque as 0.
        bloqVendas.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitevendas, 0);
            } else {
                escreveValores(prefs_campo_permitevendas, 1);
            }
        });

        bloqMudancaValUnit.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitemudancapreco, 0);
            } else {
                escreveValores(prefs_campo_permitemudancapreco, 1);
            }
        });

        bloqValProdMenor.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitediminuirprecoproduto, 0);
            } else {
                escreveValores(prefs_campo_permitediminuirprecoproduto, 1);
            }
        });

        bloqEnvEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permiteenviodeemail, 0);
            } else {
                escreveValores(prefs_campo_permiteenviodeemail, 1);
            }
        });

        bloquearFormaPagto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitetrocaformapagamento, 0);
            } else {
                escreveValores(prefs_campo_permitetrocaformapagamento, 1);
            }
        });

        bloqDarDesconto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitedardesconto, 0);
            } else {
                escreveValores(prefs_campo_permitedardesconto, 1);
            }
        });

        bloqDarDescontoInvalido.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitedescontoFlex, 0);
            } else {
                escreveValores(prefs_campo_permitedescontoFlex, 1);
            }
        });

        etPercentualDesconto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    escreveValores(prefs_campo_percentualdesconto, Integer.parseInt(etPercentualDesconto.getText().toString()));
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clientesDosVendedores.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permiteclientesdosvendedores, 0);
            } else {
                escreveValores(prefs_campo_permiteclientesdosvendedores, 1);
            }
        });

        imprimirPedido.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permiteimprimirpedido, 0);
            } else {
                escreveValores(prefs_campo_permiteimprimirpedido, 1);
            }
        });

        bloqueiaDescontoItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_permitedescontoitem, 0);
            } else {
                escreveValores(prefs_campo_permitedescontoitem, 1);
            }
        });

        // Not inverted like the others: checked means start the item quantity at one, so checked
        // stages 1.
        qntItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                escreveValores(prefs_campo_iniciaqntumItem, 1);
            } else {
                escreveValores(prefs_campo_iniciaqntumItem, 0);
            }
        });

        gerenciadorDados.open();

        List<SpinnerItem> vendedores = new ArrayList<>();
        // Sellers are ordered by the nome column, and this order becomes the spinner order used
        // when the stored seller is searched for below.
        Cursor c = gerenciadorDados.consultar("VENDEDOR", null, null, null, null, null, "nome");
        if (c != null && c.getCount() > 0) {
            // Walks the cursor row by row until it passes the last row; a null or empty cursor
            // leaves the seller list empty.
            while (!c.isAfterLast()) {
                String nomeVendedor = c.getString(c.getColumnIndexOrThrow("nome"));
                int idVendedor = c.getInt(c.getColumnIndexOrThrow("_id"));

                // An anonymous SpinnerItem subclass whose initializer block sets text and id from
                // the current row's captured locals.
                vendedores.add(new SpinnerItem() {
                    {
                        setText(nomeVendedor);
                        setId(idVendedor);
                    }
                });

                c.moveToNext();
            }
        }
        if (c != null) c.close();

        SiemSpnAdapter vendedoresAdapter = new SiemSpnAdapter(this, vendedores);

        vendedoresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVendedorPadrao.setAdapter(vendedoresAdapter);

        gerenciadorDados.close();

        // Runs whenever a seller is chosen, including the selection made from the stored
        // vendedor_aparelho below. It stages the seller id, works out the next order and quote
        // numbers, reloads the discount percentage and shows the seller's credit. Each step opens
        // and closes the adapter itself, and errors are logged without stopping the later steps.
        spinnerVendedorPadrao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SpinnerItem vendedorSelecionado = (SpinnerItem) parent.getSelectedItem();

                vendedorPadrao = new Vendedor(); // Vendedor selecionado como padrão
                vendedorPadrao.setId(vendedorSelecionado.getId());

                // The long id is narrowed to int for staging; aplicar writes this int into
                // vendedor_aparelho.
                escreveValores(prefs_campo_idvendedorpadrao, (int) vendedorPadrao.getId());

                gerenciadorDados.open();
                Cursor c = null;
                //Atualiza o Edit Text que mostra o proximo id de pedido
                long numeroProxPedido = -1;
                long numeroProxOrcamento = -1;
                try {
                    // Three cases. When PEDIDO has rows and this seller owns some, the stored
                    // numero_prox_pedido is used. When PEDIDO has rows but none belong to the
                    // seller, numbering starts at id * 1000000 + 1. When PEDIDO is empty, the
                    // stored number is rescaled by the seller id.
                    if (gerenciadorDados.getNumeroDeRegistros("PEDIDO") > 0) {
                        // Retorna os pedidos do Vendedor(PEDIDO)
                        try {
                            c = gerenciadorDados.consultarPedido(-1, null, vendedorPadrao.getId(), null, null, "_id");
                        } catch (Exception erro) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                        }
                        // A null cursor, from a failed query, falls into the same branch as a
                        // seller with no orders.
                        if (c != null && c.getCount() != 0) {
                            c.moveToLast();
                            numeroProxPedido = Long.parseLong(gerenciadorDados.getFromTbConfiguracao("numero_prox_pedido"));
                        } else {
                            // Cria o primeiro pedido do Vendedor obedecendo a logica de ID
                            numeroProxPedido = vendedorPadrao.getId() * 1000000L + 1;
                        }
                    } else {
                        // A non-numeric stored value makes parseLong throw before numeroProxPedido
                        // is assigned, so -1 is shown and staged.
                        long proxPedido = Long.parseLong(gerenciadorDados.getFromTbConfiguracao("numero_prox_pedido"));
                        // Cria o primeiro pedido do Vendedor obedecendo a logica de ID
                        numeroProxPedido = vendedorPadrao.getId() * 1000000L + 1;

                        // Ajusta ao vendedor o número configurado, quando positivo e diferente do inicial
                        if ((proxPedido > 0) && (proxPedido != numeroProxPedido))
                        {
                            // Example: with seller id 3 and a stored value of 50, the first number
                            // would be 3000001, so this gives 3 * 50 - 2 = 148. For seller 1 the
                            // result is just the stored value.
                            numeroProxPedido = vendedorPadrao.getId() * proxPedido
                                    - (vendedorPadrao.getId() - 1);
                        }
                    }
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
                // The field text is set before the value is staged, and the field's text watcher
                // also stages the parsed text.
                etNumeroProxPedido.setText(String.valueOf(numeroProxPedido));
                escreveValores(prefs_campo_numproxpedido, (int) numeroProxPedido);

                Cursor c2 = null;
                //Atualiza o Edit Text que mostra o proximo id de orcamento
                try {
                    // Same three-case rule as orders, applied to ORCAMENTO and
                    // numero_prox_orcamento.
                    if (gerenciadorDados.getNumeroDeRegistros("ORCAMENTO") > 0) {
                        // Retorna os orçamentos do Vendedor(ORCAMENTOS)
                        try {
                            c2 = gerenciadorDados.consultarOrcamento(-1, null, vendedorPadrao.getId(), null, null, "_id");
                        } catch (Exception erro) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                        }
                        if (c2 != null && c2.getCount() != 0) {
                            c2.moveToLast();
                            numeroProxOrcamento = Long.parseLong(gerenciadorDados.getFromTbConfiguracao("numero_prox_orcamento"));
                        } else {
                            // Cria o primeiro orçamento do Vendedor obedecendo a logica de ID
                            numeroProxOrcamento = vendedorPadrao.getId() * 1000000L + 1;
                        }
                    } else {
                        // A non-numeric stored value makes parseLong throw before
                        // numeroProxOrcamento is assigned, so -1 is shown and staged.
                        long proxOrcamento = Long.parseLong(gerenciadorDados.getFromTbConfiguracao("numero_prox_orcamento"));
                        // Cria o primeiro orçamento do Vendedor obedecendo a logica de ID
                        numeroProxOrcamento = vendedorPadrao.getId() * 1000000L + 1;

                        // Ajusta ao vendedor o número configurado, quando positivo e diferente do inicial
                        if ((proxOrcamento > 0) && (proxOrcamento != numeroProxOrcamento))
                        {
                            // Example: with seller id 2 and a stored value of 40, the first number
                            // would be 2000001, so this gives 2 * 40 - 1 = 79.
                            numeroProxOrcamento = vendedorPadrao.getId() * proxOrcamento
                                    - (vendedorPadrao.getId() - 1);
                        }
                    }
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                } finally {
                    if (c2 != null && !c2.isClosed()) {
                        c2.close();
                    }
                }
                gerenciadorDados.close();
                etNumeroProxOrcamento.setText(String.valueOf(numeroProxOrcamento));
                escreveValores(prefs_campo_numproxorcamento, (int) numeroProxOrcamento);

                // Leaves focus on the order-number field after the panel refreshes.
                etNumeroProxPedido.requestFocus();

                //Carrega o percentual de desconto
                Cursor c3 = null;
                long   percentualDesconto = -1;
                gerenciadorDados.open();
                try {
                    // Reads only the first CONFIGURACAO row; the discount percentage is read as
                    // long and later narrowed to int for staging.
                    c3 = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"percentual_desconto"}, null, null, null, null, null);
                    // Sem registro de configuração o percentual fica zerado
                    long valorDesconto = 0;
                    if (c3 != null) {
                        if (c3.getCount() != 0) {
                            c3.moveToFirst();
                            valorDesconto = c3.getLong(c3.getColumnIndexOrThrow("percentual_desconto"));
                        }
                    }
                    // Assigned only after the query succeeds, so a query exception leaves -1,
                    // which is shown and staged and then makes aplicar refuse to save.
                    percentualDesconto = valorDesconto;
                } catch (Exception erro) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
                } finally {
                    if (c3 != null && !c3.isClosed()) {
                        c3.close();
                    }
                    gerenciadorDados.close();
                }

                // Carrega o saldo de crédito do vendedor selecionado como padrão
                gerenciadorDados.open();
                try {
                    double creditoVendedorPadrao = gerenciadorDados.getCreditoVendedor(vendedorPadrao.getId());
                    // The two decimals follow the default locale. 12.5 formats as "12.50" under a
                    // dot-decimal locale, and the result then goes through pontoParaVirgula before
                    // it is shown.
                    String auxCredito = String.format(Locale.getDefault(), "%.2f", creditoVendedorPadrao);
                    txvSaldoCredito.setText(gerenciadorDados.pontoParaVirgula(auxCredito));
                } catch (Exception e)
                {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }
                finally {
                    if (gerenciadorDados.isOpen())
                        gerenciadorDados.close();
                }

                // Setting the text fires the percentage text watcher, which stages the same value
                // that the next line stages.
                etPercentualDesconto.setText(String.valueOf(percentualDesconto));

                escreveValores(prefs_campo_percentualdesconto, (int) percentualDesconto);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                etNumeroProxPedido.requestFocus();
            }

        });

        // Selects the seller stored in vendedor_aparelho. When no spinner item has that id, the
        // user is warned and the first seller is selected instead. Other errors, such as a missing
        // column, are logged by the outer catch, while the inner finally still closes the cursor.
        gerenciadorDados.open();
        try {
            Cursor c3 = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"vendedor_aparelho"}, null, null, null, null, null);
            if (c3 != null) {
                try {
                    c3.moveToFirst();
                    long idVendedorAparelho = c3.getLong(c3.getColumnIndexOrThrow("vendedor_aparelho"));
                    // Staged before the search, so an id that is not found stays staged until the
                    // spinner listener stages the seller picked instead.
                    escreveValores(prefs_campo_idvendedorpadrao, (int) idVendedorAparelho);
                    // Seleciona no spinner o vendedor configurado no aparelho
                    boolean vendedorEncontrado = false;
                    // The loop has no break, so if two items share the id, the later one stays
                    // selected.
                    for (int i = 0; i < vendedoresAdapter.getCount(); i++) {
                        if (Objects.requireNonNull(vendedoresAdapter.getItem(i)).getId() == idVendedorAparelho) {
                            spinnerVendedorPadrao.setSelection(i);
                            vendedorEncontrado = true;
                        }
                    }
                    // A not-found id is thrown as NoSuchElementException so that the catch below
                    // is the only path to the warning dialog.
                    if (!vendedorEncontrado) throw new NoSuchElementException();
                } catch (NoSuchElementException nsee) {
                    AlertDialog.Builder aviso = new AlertDialog.Builder(this);
                    aviso.setTitle("Atenção!");
                    aviso.setMessage("O vendedor configurado anteriormente como vendedor padrão do aparelho não existe mais no banco de dados do sistema. Por favor, escolha outro vendedor.");
                    aviso.setNeutralButton(android.R.string.ok, null);
                    aviso.setIcon(R.drawable.warning);
                    aviso.show();
                    spinnerVendedorPadrao.setSelection(0);
                }finally {
                    if (c3 != null && !c3.isClosed())
                        c3.close();
                }
            }
        } catch (Exception erro) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
        } finally {
            gerenciadorDados.close();
        }

        gerenciadorDados.open();
        Cursor cursor = null;
        try {
            // Reads the flags from the first CONFIGURACAO row. Each flag sets its checkbox, which
            // fires that checkbox's listener, and also stages the value directly, so the staged
            // value is right even when setChecked doesn't change the state and no listener fires.
            cursor = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "permite_venda_produto_sem_estoque",
                            "permite_mudanca_preco_venda",
                            "permite_enviar_email_pedido",
                            "permite_dar_desconto",
                            "permite_desconto_flex",
                            "permite_clientes_de_outros_vendedores",
                            "permite_imprimir_pedido",
                            "permite_trocar_forma_pagamento",
                            "permite_desconto_item",
                            "inicia_qnt_um_item",
                            "permite_diminuir_preco_produto"
                    },
                    null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                // A column value of 0 (not allowed) maps to a checked "bloqueia" box and stages 0;
                // any other value leaves the box unchecked and stages 1.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_venda_produto_sem_estoque"))
                        == 0) {
                    bloqVendas.setChecked(true);
                    escreveValores(prefs_campo_permitevendas, 0);
                } else {
                    bloqVendas.setChecked(false);
                    escreveValores(prefs_campo_permitevendas, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_mudanca_preco_venda")) == 0) {
                    bloqMudancaValUnit.setChecked(true);
                    escreveValores(prefs_campo_permitemudancapreco, 0);
                } else {
                    bloqMudancaValUnit.setChecked(false);
                    escreveValores(prefs_campo_permitemudancapreco, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_diminuir_preco_produto")) == 0) {
                    bloqValProdMenor.setChecked(true);
                    escreveValores(prefs_campo_permitediminuirprecoproduto, 0);
                } else {
                    bloqValProdMenor.setChecked(false);
                    escreveValores(prefs_campo_permitediminuirprecoproduto, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_enviar_email_pedido")) == 0) {
                    bloqEnvEmail.setChecked(true);
                    escreveValores(prefs_campo_permiteenviodeemail, 0);
                } else {
                    bloqEnvEmail.setChecked(false);
                    escreveValores(prefs_campo_permiteenviodeemail, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_dar_desconto")) == 0) {
                    bloqDarDesconto.setChecked(true);
                    escreveValores(prefs_campo_permitedardesconto, 0);
                } else {
                    bloqDarDesconto.setChecked(false);
                    escreveValores(prefs_campo_permitedardesconto, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_desconto_flex")) == 0) {
                    bloqDarDescontoInvalido.setChecked(true);
                    escreveValores(prefs_campo_permitedescontoFlex, 0);
                } else {
                    bloqDarDescontoInvalido.setChecked(false);
                    escreveValores(prefs_campo_permitedescontoFlex, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_clientes_de_outros_vendedores")) == 0) {
                    clientesDosVendedores.setChecked(true);
                    escreveValores(prefs_campo_permiteclientesdosvendedores, 0);
                } else {
                    clientesDosVendedores.setChecked(false);
                    escreveValores(prefs_campo_permiteclientesdosvendedores, 1);
                }

                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_imprimir_pedido")) == 0) {
                    imprimirPedido.setChecked(true);
                    escreveValores(prefs_campo_permiteimprimirpedido, 0);
                } else {
                    imprimirPedido.setChecked(false);
                    escreveValores(prefs_campo_permiteimprimirpedido, 1);
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_trocar_forma_pagamento")) == 0) {
                    bloquearFormaPagto.setChecked(true);
                    escreveValores(prefs_campo_permitetrocaformapagamento, 0);
                } else {
                    bloquearFormaPagto.setChecked(false);
                    escreveValores(prefs_campo_permitetrocaformapagamento, 1);
                }
                if (cursor.getInt(cursor.getColumnIndexOrThrow("permite_desconto_item")) == 0) {
                    bloqueiaDescontoItem.setChecked(true);
                    escreveValores(prefs_campo_permitedescontoitem, 0);
                } else {
                    bloqueiaDescontoItem.setChecked(false);
                    escreveValores(prefs_campo_permitedescontoitem, 1);
                }
                // Direct mapping, unlike the flags above: 0 leaves the box unchecked and stages 0,
                // and any other value checks it and stages 1.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("inicia_qnt_um_item")) == 0) {
                    qntItem.setChecked(false);
                    escreveValores(prefs_campo_iniciaqntumItem, 0);
                } else {
                    qntItem.setChecked(true);
                    escreveValores(prefs_campo_iniciaqntumItem, 1);
                }

            }
        } catch (Exception erro) {
            // Erros de leitura da configuração são ignorados
        } finally {
            // Runs whether or not the read failed; an exception here is swallowed without logging,
            // so flags read before it stay staged and the rest stay absent.
            gerenciadorDados.close();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Prepares the nine price-table slots, each with a name field and a link button, plus a count
     * spinner offering 1 to 9. The stored count and names are then loaded from CONFIGURACAO. Names
     * are staged under campo_nometabela1 to 9 with their "---" suffix kept, while the fields show
     * them with the suffix stripped. Changing the count blanks newly added slots or removes
     * dropped ones in the staging file.
     */
    private void loadTabelaPrecoConfig(){
        Spinner spnNumeroTabelasPreco = findViewById(R.id.spnNumeroTabelasPreco);

        edtNomeTabelaPreco1 = findViewById(R.id.edtNomeTabelaPreco1);
        edtNomeTabelaPreco2 = findViewById(R.id.edtNomeTabelaPreco2);
        edtNomeTabelaPreco3 = findViewById(R.id.edtNomeTabelaPreco3);
        edtNomeTabelaPreco4 = findViewById(R.id.edtNomeTabelaPreco4);
        edtNomeTabelaPreco5 = findViewById(R.id.edtNomeTabelaPreco5);
        edtNomeTabelaPreco6 = findViewById(R.id.edtNomeTabelaPreco6);
        edtNomeTabelaPreco7 = findViewById(R.id.edtNomeTabelaPreco7);
        edtNomeTabelaPreco8 = findViewById(R.id.edtNomeTabelaPreco8);
        edtNomeTabelaPreco9 = findViewById(R.id.edtNomeTabelaPreco9);

        btnVincularFormaPagto1 = findViewById(R.id.btnFormaPgt1);
        btnVincularFormaPagto2 = findViewById(R.id.btnFormaPgt2);
        btnVincularFormaPagto3 = findViewById(R.id.btnFormaPgt3);
        btnVincularFormaPagto4 = findViewById(R.id.btnFormaPgt4);
        btnVincularFormaPagto5 = findViewById(R.id.btnFormaPgt5);
        btnVincularFormaPagto6 = findViewById(R.id.btnFormaPgt6);
        btnVincularFormaPagto7 = findViewById(R.id.btnFormaPgt7);
        btnVincularFormaPagto8 = findViewById(R.id.btnFormaPgt8);
        btnVincularFormaPagto9 = findViewById(R.id.btnFormaPgt9);

        // Parallel arrays: index i holds the field and the button for slot i + 1, and the loops
        // below rely on both having nine entries.
        final EditText[] editTextList = {
                edtNomeTabelaPreco1,
                edtNomeTabelaPreco2,
                edtNomeTabelaPreco3,
                edtNomeTabelaPreco4,
                edtNomeTabelaPreco5,
                edtNomeTabelaPreco6,
                edtNomeTabelaPreco7,
                edtNomeTabelaPreco8,
                edtNomeTabelaPreco9
        };

        final Button[] buttonsVinclularList = {
                btnVincularFormaPagto1,
                btnVincularFormaPagto2,
                btnVincularFormaPagto3,
                btnVincularFormaPagto4,
                btnVincularFormaPagto5,
                btnVincularFormaPagto6,
                btnVincularFormaPagto7,
                btnVincularFormaPagto8,
                btnVincularFormaPagto9

        };

        gerenciadorDados.open();

        // Starts at 1 until the stored count is read below, so the first spinner callback has a
        // baseline to compare with.
        numeroTabelasPrecoUtilizadas = 1;

        List<SpinnerItem> itemList = new ArrayList<>();

        // finalI is captured per iteration, so each watcher and button acts on its own slot.
        for (int i = 0; i < 9; i++){
            EditText edit = editTextList[i];
            Button button = buttonsVinclularList[i];

            final int finalI = i;

            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each keystroke replaces the staged name with the new text while
                        // keepFormaPagamentoString carries over the payment-method suffix already
                        // staged for this slot.
                        String key = prefixoCampoNomeTabelaPrefs + (finalI + 1);

                        editor.putString(key, keepFormaPagamentoString(key, edit.getText().toString()));
                        editor.commit();
                    }catch (Exception erro){
                        Utils.sendLogEmail("NomeTabelaPrecoEditTextWatcher-"+ Utils.makeLogString(context, erro));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Opens the link dialog for the zero-based slot index.
            button.setOnClickListener(v->{
                showFormasPamagentoDialog(finalI);
            });

            // Spinner item i shows the text i + 1 and has id i, so the selected position is the
            // count minus one.
            SpinnerItem item = new SpinnerItem();

            item.setText(String.valueOf(i + 1));
            item.setId(i);

            itemList.add(item);
        }

        SiemSpnAdapter adapter = new SiemSpnAdapter(this, itemList);

        spnNumeroTabelasPreco.setAdapter(adapter);

        // Applies a new table count. Slots up to the new count become enabled and their link
        // buttons visible; later slots are disabled and hidden. Then the staged keys are adjusted
        // from the old count to the new one.
        spnNumeroTabelasPreco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int oldNumber = numeroTabelasPrecoUtilizadas;

                numeroTabelasPrecoUtilizadas = position + 1;

                for (int i = 0; i < 9; i++){
                    EditText edt = editTextList[i];
                    Button btn = buttonsVinclularList[i];

                    // Example: position 2 (count 3) shows the buttons and enables the fields at
                    // indexes 0, 1 and 2, and hides and disables indexes 3 to 8.
                    btn.setVisibility((position >= i)?View.VISIBLE:View.GONE);

                    edt.setEnabled(position >= i);
                }

                editor.putInt(prefs_campo_numtabelaprecos, numeroTabelasPrecoUtilizadas);

                // Growing from 3 to 5 stages "" under campo_nometabela4 and 5, which aplicar
                // rejects until the user types names.
                if (numeroTabelasPrecoUtilizadas > oldNumber) {
                    for (int i = oldNumber; i < numeroTabelasPrecoUtilizadas; i++){
                        editor.putString(prefixoCampoNomeTabelaPrefs + (i + 1), "");
                    }

                }else if (numeroTabelasPrecoUtilizadas < oldNumber){
                    // Shrinking from 5 to 2 removes campo_nometabela5, 4 and 3, so names of
                    // dropped slots are not sent; text typed in the now disabled fields stays on
                    // screen.
                    for (int i = oldNumber; i > numeroTabelasPrecoUtilizadas; i--){
                        editor.remove(prefixoCampoNomeTabelaPrefs + i);
                    }
                }

                // commit writes synchronously, and it also writes any pending puts that other
                // listeners left in the shared editor.
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                edtNomeTabelaPreco1.requestFocus();
                btnVincularFormaPagto1.setVisibility(View.VISIBLE);
            }
        });

        try {
            Cursor cursor = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"numero_tabelas_preco_usadas"}, null, null, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();

                // The field is set before the spinner selection below, so when the listener runs,
                // old and new counts are equal and no loaded name key is blanked or removed.
                numeroTabelasPrecoUtilizadas = cursor.getInt(cursor.getColumnIndexOrThrow("numero_tabelas_preco_usadas"));
                editor.putInt(prefs_campo_numtabelaprecos, numeroTabelasPrecoUtilizadas);

                editor.commit();

                cursor.close();
            }

            // A failed query or missing column skips this line through the catch, so the spinner
            // keeps its first item and the count stays at 1.
            spnNumeroTabelasPreco.setSelection(numeroTabelasPrecoUtilizadas - 1);

        }catch (Exception erro) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
        }

        List<String> nomesTabelaList = null;

        try {
            // The stored names, each possibly carrying a "---id" suffix, which
            // retornaNomeTabelasPreco would strip.
            nomesTabelaList = new ArrayList<>();
            for (int i = 1; i <= numeroTabelasPrecoUtilizadas; i++)
                nomesTabelaList.add(gerenciadorDados.getFromTbConfiguracao("nome_tabela_preco" + i));
        } catch (Exception erro) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, erro));
        } finally {

            gerenciadorDados.close();
        }

        // Expects one entry for each used slot; the field gets the name without its suffix, and
        // the staging file gets the full stored value.
        for (int i = 0; i < numeroTabelasPrecoUtilizadas; i++){
            editTextList[i].setText(Utils.removeFormaPagamentoString(nomesTabelaList.get(i)));

            // Put after setText on purpose: setText fires the slot's watcher, which commits the
            // stripped name, and this later put plus the commit below restore the full value with
            // its suffix.
            editor.putString(prefixoCampoNomeTabelaPrefs + (i + 1), nomesTabelaList.get(i));
        }

        editor.commit();
    }

    /**
     * Shows the link dialog for one slot (zero-based position). The payment-method spinner starts
     * at the id parsed from the staged name's "---" suffix, or at the first item. A new listener,
     * bound to this slot's key, adds or strips the suffix as the selection changes. Nothing is
     * staged while the slot's name is empty.
     */
    private void showFormasPamagentoDialog(int position){
        SiemDialog dialog = new SiemDialog(this, null);

        dialog.setTitulo("Vincular à tabela de preço");

        // The same inflated content view is reused every time, so the spinner and its adapter are
        // shared by all slots.
        dialog.setConteudo(formaPagamentoDialogContent);

        String campoNomeTabelaPrefs = prefixoCampoNomeTabelaPrefs + (position + 1);

        // Read from the staging file rather than the field, because only the staged value carries
        // the "---" suffix with the linked id.
        String idPagamento = prefs.getString(campoNomeTabelaPrefs, "");

        // Sem vínculo, o spinner volta para "Nenhuma"
        spnFormaPagamento.setSelection(0);
        // O id da forma de pagamento vinculada fica após o separador "---"
        if (idPagamento.contains("---")){
            // Example: "Atacado---7" gives "7", which then selects the spinner entry whose id is
            // 7.
            idPagamento = idPagamento.split("---")[1];

            if (!idPagamento.isEmpty())
                for (int i = 0; i < formasPagamento.size(); i++){
                    // Compares item ids, not positions, so a reordered payment-method list still
                    // finds the linked entry.
                    if (formasPagamento.get(i).getId() == Integer.parseInt(idPagamento)) {
                        spnFormaPagamento.setSelection(i);
                        break;
                    }
                }
        }

        // Drops the listener left by an earlier opening for another slot, so a selection only
        // updates this slot's key.
        spnFormaPagamento.setOnItemSelectedListener(null);
        spnFormaPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String defaultString = prefs.getString(campoNomeTabelaPrefs, "");

                // Position 0 means no link; any other position adds the chosen item's id to the
                // staged name through Utils.addFormaPagamentoString.
                if (pos > 0) {
                    SpinnerItem item = (SpinnerItem) spnFormaPagamento.getItemAtPosition(pos);

                    // The link is staged only when the slot already has a staged name; an empty or
                    // missing name is left untouched.
                    if (!defaultString.isEmpty()) {
                        editor.putString(campoNomeTabelaPrefs, Utils.addFormaPagamentoString(defaultString, item.getId()));

                        editor.commit();
                    }
                }else{
                    // Choosing the first entry strips the suffix with
                    // Utils.removeFormaPagamentoString, keeping only the name.
                    if (!defaultString.isEmpty()){
                        editor.putString(campoNomeTabelaPrefs, Utils.removeFormaPagamentoString(defaultString));

                        editor.commit();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The selection listener stays attached after the dialog closes, until the next opening
        // replaces it.
        dialog.show();
    }

    /**
     * Returns the typed name with the staged "---" suffix carried over. Example: staged
     * "Varejo---7" and new text "Varejo2" give "Varejo2---7". With no suffix staged, the text is
     * returned unchanged.
     */
    private String keepFormaPagamentoString(String prefName, String newString){
        String prefString = prefs.getString(prefName, "");

        // Only the part between the first and second "---" is kept as the suffix.
        if (prefString.contains("---"))
            newString = newString + "---" + prefString.split("---")[1];

        return newString;
    }
}
