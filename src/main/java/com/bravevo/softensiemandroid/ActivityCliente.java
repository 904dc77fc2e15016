/*
 * Lists customers from the local CLIENTE table and lets the user narrow them by name, code, city
 * or CPF/CNPJ prefix, optionally limited to one chosen city and to the device's own salesperson.
 * onCreate reads settings from CONFIGURACAO: the ordering column, the persistent city filter flag,
 * the default salesperson and whether other salespeople's clients may be seen. configureFiltroEdt
 * then loads the first list and attaches a text watcher that requeries on every edit through
 * filtrar or filtrarExclusivoVendedor. The isChecked array, cidadeEscolhida and cursorCliente are
 * shared by all queries: isChecked picks the filter mode, cidadeEscolhida adds an exact city
 * clause, and cursorCliente holds the latest result. Tapping a row in city mode selects that city;
 * otherwise it shows a detail dialog or starts a sale for the client.
 */
package com.bravevo.softensiemandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bravevo.softensiemandroid.adapters.ClienteListAdapter;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.Cliente;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.utils.prefs.GlobalPreferences;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCliente extends SiemActivity {

    /**
     * Latest result used to fill the list; callers close it before assigning a new query, and
     * initClientAdapter also closes each cursor it receives once its rows are read.
     */
    private Cursor cursorCliente;
    private Button btnCpfCnpj, btnCidade, btnCodigo, btnNome, btnNomeCidade;
    private FloatingActionButton btnNovoCliente;
    private EditText edtFiltro;
    private ListView lstLinhas;
    private Cliente cliente;
    private DbAdapter gerenciadorDados;
    private Context context;
    /**
     * Indexes into isChecked, one per filter mode, in the order name, code, city, CPF/CNPJ.
     */
    private final int nome = 0, codigo = 1, cidade = 2, cpfCnpj = 3;
    /**
     * The filter button handlers keep exactly one entry true; name mode is active at start.
     */
    private final boolean[] isChecked = {true, false, false, false};
    /**
     * Null or empty means no city restriction; any other value adds an exact "cidade = '...'"
     * clause to most queries.
     */
    String cidadeEscolhida;
    /**
     * buscaoOuNaoClientesVendedores is parsed from permite_clientes_de_outros_vendedores: 1
     * selects filtrar with no salesperson clause, and 0 selects the salesperson-restricted paths.
     * botaoClicado is the view id sent by the caller, and isOrcamento is forwarded unchanged to
     * ActivityVenda.
     */
    int buscaoOuNaoClientesVendedores, isOrcamento, botaoClicado;
    /**
     * Stays 0 when CONFIGURACAO has no row; at 0 no vendedor_cliente clause is ever added.
     */
    long idVendedorPadrao = 0;
    /**
     * formaOrdenacaoClientes is the ORDER BY column ("nome" or "_id").
     * permiteBuscarClienteVendedor is the raw setting string, which stays null if CONFIGURACAO has
     * no row.
     */
    String formaOrdenacaoClientes, permiteBuscarClienteVendedor;
    boolean filtroPersistenteDeClientesPorCidade, isFromVendas;

    /**
     * Keys in the FILTROS_PREFS file that keep the chosen city, filter mode label and typed text
     * between visits from the sales flow.
     */
    private static final String FILTRO_CLIENTE_CIDADE = "cliente_cidade";
    private static final String FILTRO_CLIENTE_SELECAO = "cliente_selection";
    private static final String FILTRO_CLIENTE_TEXTO = "cliente_text";

    private GlobalPreferences filtroPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        config(getString(R.string.cliente), new ConfigActions(this, null));
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions, so it covers every
        // thread, not just this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        gerenciadorDados = new DbAdapter(this);
        setContentView(R.layout.cliente);
        this.context = this;
        // Filter state lives in a private SharedPreferences file, wrapped by GlobalPreferences for
        // reads and edits.
        filtroPrefs = new GlobalPreferences(getSharedPreferences("FILTROS_PREFS", Context.MODE_PRIVATE));


        this.btnNome = findViewById(R.id.btn_nome_cliente);
        this.btnCodigo = findViewById(R.id.btn_codigo_cliente);
        this.btnCidade = findViewById(R.id.btn_cidade_cliente);
        this.btnCpfCnpj = findViewById(R.id.btn_cpfCnpj_cliente);
        this.btnNomeCidade = findViewById(R.id.btn_nome_cidade);
        this.edtFiltro = findViewById(R.id.edt_filtroCliente);
        this.btnNovoCliente = findViewById(R.id.btn_novoCliente);
        // The city chip clears the city filter: it empties the text, forgets the city, hides
        // itself, stores "" as the persisted city and reloads the list with only the salesperson
        // clause.
        this.btnNomeCidade.setOnClickListener(view -> {
            this.edtFiltro.setText("");
            this.cidadeEscolhida = null;
            this.btnNomeCidade.setVisibility(View.GONE);
            SharedPreferences.Editor ed = filtroPrefs.edit();
            ed.putString(FILTRO_CLIENTE_CIDADE, "");
            ed.apply();
            loadListaClientes();
        });

        // The new-client button starts hidden and nothing here shows it again.
        this.btnNovoCliente.setVisibility(View.GONE);
        this.btnNovoCliente.setOnClickListener(view -> startActivity(new Intent(this, ActivityClienteInserir.class)));

        // Both settings are read before the intent, and each helper opens and closes the database
        // itself.
        this.formaOrdenacaoClientes = consultaFormaOrdenacaoClientes();
        this.filtroPersistenteDeClientesPorCidade = consultaFiltroDeClientePersistentePorCidade();
        Intent i = getIntent();
        if (i != null) {
            // botaoClicado defaults to -1, so isFromVendas is true for any caller except the main
            // client button; an intent from that button gives false.
            botaoClicado = i.getIntExtra("botaoClicado", -1);
            isOrcamento  = i.getIntExtra("isOrcamento",  0);
            isFromVendas = botaoClicado != R.id.main_btnCliente;
        }
        // The saved city is restored only for callers from sales with persistence enabled; a
        // stored "" later counts as no city.
        if (isFromVendas && filtroPersistenteDeClientesPorCidade) {
            cidadeEscolhida = filtroPrefs.getString(FILTRO_CLIENTE_CIDADE, null);
        } else {
            cidadeEscolhida = null;
        }
        lstLinhas = findViewById(R.id.lst_clientes);
        lstLinhas.setOnItemClickListener(listItemClickListener);

        gerenciadorDados.open();
        try {
            // Reads the device's default salesperson from the first CONFIGURACAO row; a failure is
            // logged and leaves idVendedorPadrao at 0.
            Cursor c = gerenciadorDados.consultar("CONFIGURACAO", new String[] { "vendedor_aparelho" }, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                idVendedorPadrao = c.getLong(c.getColumnIndexOrThrow("vendedor_aparelho"));
            }
            if (c != null) c.close();
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
        // This order matters: initFiltroButtons restores the saved filter mode first, so the
        // restored text that configureFiltroEdt writes is run under that mode.
        initFiltroButtons();
        configureFiltroEdt();

        // Shows the restored city on the chip so the user can see and clear the active city
        // filter.
        if (cidadeEscolhida != null && !cidadeEscolhida.isEmpty()) {
            btnNomeCidade.setText(cidadeEscolhida);
            btnNomeCidade.setVisibility(View.VISIBLE);
        }
    }

    // Duplica aspas simples para uso seguro em literais SQL
    private static String escapeSql(String valor) {
        return valor.replace("'", "''");
    }

    /**
     * Restores the filter mode saved by onItemClick, only for callers from sales. The saved value
     * is a button label and must match the labels that getSelectedFilter returns; an unknown value
     * leaves name mode in place.
     */
    private void setSelectionFiltro() {
        String selection = filtroPrefs.getString(FILTRO_CLIENTE_SELECAO, "");
        if (isFromVendas && !selection.isEmpty()) {
            switch (selection) {
                case "Nome":
                    checkBtn(btnNome);
                    uncheckBtn(btnCodigo);
                    uncheckBtn(btnCidade);
                    uncheckBtn(btnCpfCnpj);
                    isChecked[nome] = true;
                    isChecked[codigo] = false;
                    isChecked[cidade] = false;
                    isChecked[cpfCnpj] = false;
                    break;
                case "Código":
                    uncheckBtn(btnNome);
                    checkBtn(btnCodigo);
                    uncheckBtn(btnCidade);
                    uncheckBtn(btnCpfCnpj);
                    isChecked[nome] = false;
                    isChecked[codigo] = true;
                    isChecked[cidade] = false;
                    isChecked[cpfCnpj] = false;
                    break;
                case "Cidade":
                    uncheckBtn(btnNome);
                    uncheckBtn(btnCodigo);
                    checkBtn(btnCidade);
                    uncheckBtn(btnCpfCnpj);
                    isChecked[nome] = false;
                    isChecked[codigo] = false;
                    isChecked[cidade] = true;
                    isChecked[cpfCnpj] = false;
                    break;
                case "CPF/CNPJ":
                    uncheckBtn(btnNome);
                    uncheckBtn(btnCodigo);
                    uncheckBtn(btnCidade);
                    checkBtn(btnCpfCnpj);
                    isChecked[nome] = false;
                    isChecked[codigo] = false;
                    isChecked[cidade] = false;
                    isChecked[cpfCnpj] = true;
                    break;
            }
        }
    }

    /**
     * Restores the saved search text only when coming from sales and the persistence setting is
     * "1". setText fires the watcher already attached, so the list is requeried with that text.
     */
    private void applyFiltroEdt() {
        String text = filtroPrefs.getString(FILTRO_CLIENTE_TEXTO, "");
        gerenciadorDados.open();
        boolean filtroPersistente = gerenciadorDados.getFromTbConfiguracao("filtro_persistente_clientes_por_cidade").equals("1");
        gerenciadorDados.close();
        if (isFromVendas && filtroPersistente && !text.isEmpty()) {
            edtFiltro.setText(text);
        }
    }

    /**
     * Optional columns are read only when getColumnIndex returns a positive index. _id and cidade
     * are always read, so every cursor passed in must select at least those two. A null or empty
     * cursor produces an empty list. The cursor is closed here once its rows are read.
     */
    private void initClientAdapter(Cursor cursor) {
        List<Cliente> clientes = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Cliente c = new Cliente();
                if (cursor.getColumnIndex("app") > 0)
                    c.setCriadoPeloApp  (cursor.getInt(cursor.getColumnIndexOrThrow("app")));
                if (cursor.getColumnIndex("nome") > 0)
                    c.setNome           (cursor.getString(cursor.getColumnIndexOrThrow("nome")));
                if (cursor.getColumnIndex("endereco") > 0)
                    c.setEndereco       (cursor.getString(cursor.getColumnIndexOrThrow("endereco")));
                if (cursor.getColumnIndex("cpf_cnpj") > 0)
                    c.setCpfCnpj        (cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                c.setId                 (cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                c.setCidade             (cursor.getString(cursor.getColumnIndexOrThrow("cidade")));
                clientes.add(c);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        // A new adapter is built on every call, so the list always shows exactly the rows of the
        // latest cursor.
        ClienteListAdapter adapter = new ClienteListAdapter(context, R.layout.linha_cliente, clientes);
        lstLinhas.setAdapter(adapter);
    }

    /**
     * Handles a row tap in one of three ways: city mode selects that city, the main client button
     * shows details, and any other caller starts a sale.
     */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            cliente = new Cliente();

            // The mode is read before the row is handled; id is replaced by the Cliente's own id
            // from the adapter item.
            String selection = getSelectedFilter();
            id = ((Cliente) parent.getItemAtPosition(position)).getId();
            // In city mode the tapped row's city becomes the filter, and when that city has
            // clients the screen switches back to name mode listing them.
            if (selection.equals("Cidade")) {
                edtFiltro.setText("");
                edtFiltro.setHint("Digite o nome da cidade...");
                // The city name is read from the row's TextView, not from the Cliente object.
                TextView itemCidade = view.findViewById(R.id.linha_cliente_linha_cidade_cliente);
                cidadeEscolhida = itemCidade.getText().toString();
                if (!cidadeEscolhida.isEmpty()) {
                    btnNomeCidade.setText(cidadeEscolhida);
                    btnNomeCidade.setVisibility(View.VISIBLE);
                }
                // The chosen city is persisted only for callers from sales, matching the restore
                // rule in onCreate.
                if (isFromVendas) {
                    SharedPreferences.Editor ed = filtroPrefs.edit();
                    ed.putString(FILTRO_CLIENTE_CIDADE, cidadeEscolhida);
                    ed.apply();
                }
                cliente.setCidade(cidadeEscolhida);
                String clientesDaCidade = "";
                gerenciadorDados.open();
                // Builds the where clause. For example, city "Rio" with seller 7 and restriction
                // on gives "cidade = 'Rio' AND vendedor_cliente = 7"; an empty city with no
                // restriction gives "", which consultar receives as the selection.
                if (cidadeEscolhida != null && !cidadeEscolhida.isEmpty()) {
                    clientesDaCidade += "cidade = '" + escapeSql(cidadeEscolhida) + "'";
                }
                if (buscaoOuNaoClientesVendedores == 0 && idVendedorPadrao > 0) {
                    clientesDaCidade += (!clientesDaCidade.isEmpty() ? " AND " : "") + "vendedor_cliente = " + idVendedorPadrao;
                }
                try {
                    cursorCliente = gerenciadorDados.consultar("CLIENTE", null, clientesDaCidade, null, null, null, formaOrdenacaoClientes);
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }
                // Only a non-empty result switches the buttons to name mode and refreshes the
                // list; with no clients the city list and city mode stay as they were.
                if (!(cursorCliente == null || cursorCliente.getCount() <= 0)) {
                    cursorCliente.moveToFirst();
                    isChecked[nome] = true;
                    isChecked[codigo] = false;
                    isChecked[cidade] = false;
                    isChecked[cpfCnpj] = false;
                    checkBtn(btnNome);
                    uncheckBtn(btnCodigo);
                    uncheckBtn(btnCidade);
                    uncheckBtn(btnCpfCnpj);
                    initClientAdapter(cursorCliente);
                }
                gerenciadorDados.close();
            } else {
                // Before leaving for details or a sale, the current mode label and text are saved
                // so a later visit from sales can restore them.
                if (isFromVendas) {
                    SharedPreferences.Editor ed = filtroPrefs.edit();
                    ed.putString(FILTRO_CLIENTE_SELECAO, selection);
                    ed.putString(FILTRO_CLIENTE_TEXTO, edtFiltro.getText().toString());
                    ed.apply();
                }
                if (botaoClicado == R.id.main_btnCliente) {
                    cliente.setId(id);
                    gerenciadorDados.open();
                    try {
                        // Loads the full row by _id. Any missing column or empty result throws,
                        // which is logged, and the dialog still opens with only the fields set so
                        // far.
                        cursorCliente = gerenciadorDados.consultar("CLIENTE", null, "_id = '" + cliente.getId() + "'", null, null, null, null);
                        cursorCliente.moveToFirst();
                        cliente.setNome             (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("nome")));
                        cliente.setTipoPessoa       (cursorCliente.getInt(cursorCliente.getColumnIndexOrThrow("tipo_pessoa")));
                        cliente.setCpfCnpj          (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("cpf_cnpj")));
                        cliente.setEndereco         (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("endereco")));
                        cliente.setBairro           (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("bairro")));
                        cliente.setCidade           (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("cidade")));
                        cliente.setFone1            (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("fone1")));
                        cliente.setFone2            (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("fone2")));
                        cliente.setFone3            (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("fone3")));
                        cliente.setEmail            (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("email")));
                        cliente.setSituacao         (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("situacao")));
                        cliente.setFormaPagamento   (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("pagto")));
                        cliente.setLimiteCredito    (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("limite_credito_cliente")));
                        cliente.setDiasConta        (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("dias_conta_cliente")));
                        cliente.setSaldoConta       (cursorCliente.getString(cursorCliente.getColumnIndexOrThrow("saldo_conta_cliente")));
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    } finally {
                        gerenciadorDados.close();
                    }

                    SiemDialog sd = new SiemDialog(ActivityCliente.this, null);
                    sd.setTitulo("Cliente " + cliente.getId());
                    // Phones are shown when non-null; e-mail, payment, credit limit, days and
                    // balance only when non-null and non-empty. tipoPessoa 1 means CPF and
                    // individual, any other value CNPJ and company.
                    sd.setConteudo(
                            "NOME: " + cliente.getNome() +
                                    "\nENDERECO: " + cliente.getEndereco() +
                                    "\nBAIRRO: "   + cliente.getBairro() +
                                    "\nCIDADE: "   + cliente.getCidade() +
                                    "\nTIPO: "     + (cliente.getTipoPessoa() == 1 ? "Pessoa fisica" : "Pessoa juridica") + "\n" +
                                    (cliente.getTipoPessoa() == 1 ? "CPF: " : "CNPJ: ") + cliente.getCpfCnpj() + "\n" +
                                    (cliente.getFone1() != null                                    ? "TELEFONE 1: " + cliente.getFone1()         + "\n" : "") +
                                    (cliente.getFone2() != null                                    ? "TELEFONE 2: " + cliente.getFone2()         + "\n" : "") +
                                    (cliente.getFone3() != null                                    ? "TELEFONE 3: " + cliente.getFone3()         + "\n" : "") +
                                    (cliente.getEmail() != null && !cliente.getEmail().equals("")             ? "E-MAIL: "     + cliente.getEmail()         + "\n" : "") +
                                    "SITUAÇÃO: "      + cliente.getSituacao() + "\n" +
                                    (cliente.getFormaPagamento() != null && !cliente.getFormaPagamento().equals("")  ? "FORM. PAGTO: " + cliente.getFormaPagamento() + "\n" : "" )+
                                    (cliente.getLimiteCredito() != null && !cliente.getLimiteCredito().equals("")    ? "LIMITE CRED.: " + cliente.getLimiteCredito()  + "\n" : "")+
                                    (cliente.getDiasConta() != null && !cliente.getDiasConta().equals("")        ? "DIAS CONTA: " + cliente.getDiasConta()  + "\n" : "") +
                                    (cliente.getSaldoConta() != null && !cliente.getSaldoConta().equals("")      ? "SALDO CONTA: " + cliente.getSaldoConta()  + "\n" : ""));
                    sd.show();
                } else {
                    // Starts a new sale for the tapped client and finishes this screen, so Back
                    // from the sale does not return here.
                    Intent intent = new Intent(ActivityCliente.this, ActivityVenda.class);
                    intent.putExtra("idClienteClicado", id);
                    intent.putExtra("isOrcamento",      isOrcamento);
                    intent.putExtra("novaVenda",        true);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    /**
     * Returns the label of the first checked button, or the name button's label if none is
     * checked. filtrar and filtrarExclusivoVendedor switch on these displayed labels, so the
     * button texts in the layout must stay "Nome", "Código", "Cidade" and "CPF/CNPJ".
     */
    private String getSelectedFilter() {
        int index = 0;
        for (int i = 0; i < isChecked.length; i++) {
            if (isChecked[i]) {
                index = i;
                break;
            }
        }
        switch (index) {
            case codigo:
                return btnCodigo.getText().toString();
            case cidade:
                return btnCidade.getText().toString();
            case cpfCnpj:
                return btnCpfCnpj.getText().toString();
            case nome:
                return btnNome.getText().toString();
        }
        return "";
    }

    /**
     * Builds the clause cumulatively: salesperson (when restricted), then chosen city, then the
     * mode's prefix LIKE when text is non-empty. For example, seller 7 with text "Jo" in name mode
     * gives "vendedor_cliente = 7 AND nome LIKE 'Jo%'", and empty text lists every client that
     * passes the first two clauses.
     */
    private void filtrarExclusivoVendedor() {
        CharSequence filter = edtFiltro.getText();
        cursorCliente.close();
        cliente = new Cliente();
        gerenciadorDados.open();
        try {
            String selection = getSelectedFilter();
            String clientesDoVendedor = "";
            if (buscaoOuNaoClientesVendedores == 0 && idVendedorPadrao > 0) {
                clientesDoVendedor += "vendedor_cliente = " + idVendedorPadrao;
            }
            if (cidadeEscolhida != null && !cidadeEscolhida.isEmpty()) {
                clientesDoVendedor += (clientesDoVendedor.isEmpty() ? "" : " AND ") + "cidade = '" + escapeSql(cidadeEscolhida) + "'";
            }
            switch (selection) {
                case "Nome":
                    cliente.setNome(filter.toString());
                    if (!cliente.getNome().isEmpty()) {
                        clientesDoVendedor += (clientesDoVendedor.isEmpty() ? "" : " AND ") + "nome LIKE '" + escapeSql(cliente.getNome()) + "%'";
                    }
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, formaOrdenacaoClientes));
                    break;
                case "Código":
                    // Empty text means id 0, which adds no code clause. Non-numeric text makes
                    // parseLong throw, which is logged and leaves the previous list shown.
                    cliente.setId(filter.toString().isEmpty() ? 0 : Long.parseLong(filter.toString()));
                    if (cliente.getId() > 0) {
                        // _id is matched as a text prefix, so id 12 also matches 120 and 1234.
                        clientesDoVendedor += (clientesDoVendedor.isEmpty() ? "" : " AND ") + "_id LIKE '" + cliente.getId() + "%'";
                    }
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, formaOrdenacaoClientes));
                    break;
                case "Cidade":
                    cliente.setCidade(filter.toString());
                    if (!cliente.getCidade().isEmpty()) {
                        clientesDoVendedor += (clientesDoVendedor.isEmpty() ? "" : " AND ") + "cidade LIKE '" + escapeSql(cliente.getCidade()) + "%'";
                    }
                    // City mode selects only _id and cidade, grouped and ordered by cidade, so
                    // each city appears once; those two columns are the ones initClientAdapter
                    // always reads.
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", new String[] { "_id", "cidade" }, clientesDoVendedor, null, "cidade", null, "cidade"));
                    break;
                case "CPF/CNPJ":
                    cliente.setCpfCnpj(filter.toString());
                    if (!cliente.getCpfCnpj().isEmpty()) {
                        clientesDoVendedor += (clientesDoVendedor.isEmpty() ? "" : " AND ") + "cpf_cnpj LIKE '" + escapeSql(cliente.getCpfCnpj()) + "%'";
                    }
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, formaOrdenacaoClientes));
                    break;
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Unrestricted variant used when other salespeople's clients are allowed: it never adds a
     * salesperson clause. Name, code and CPF/CNPJ add the chosen city; city mode ignores it.
     */
    private void filtrar() {
        CharSequence filter = edtFiltro.getText();
        cursorCliente.close();
        cliente = new Cliente();
        gerenciadorDados.open();
        try {
            switch (getSelectedFilter()) {
                case "Nome":
                    cliente.setNome(filter.toString());
                    // Empty text gives "nome LIKE '%'", which matches every row whose name is not
                    // null.
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, "nome LIKE '" + escapeSql(cliente.getNome()) + "%'" + (cidadeEscolhida != null && !cidadeEscolhida.isEmpty() ? " AND cidade = '" + escapeSql(cidadeEscolhida) + "'" : ""), null, null, null, formaOrdenacaoClientes));
                    break;
                case "Código":
                    // Here empty or non-numeric text makes parseLong throw; the exception is
                    // logged and the list keeps its previous rows.
                    cliente.setId(Long.parseLong(filter.toString()));
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, "_id LIKE '" + cliente.getId() + "%'" + (cidadeEscolhida != null && !cidadeEscolhida.isEmpty() ? " AND cidade = '" + escapeSql(cidadeEscolhida) + "'" : ""), null, null, null, formaOrdenacaoClientes));
                    break;
                case "Cidade":
                    // Lists distinct cities starting with the typed text, one row per city ordered
                    // by name.
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", new String[] { "_id", "cidade" }, "cidade LIKE '" + escapeSql(filter.toString()) + "%'", null, "cidade", null, "cidade"));
                    break;
                case "CPF/CNPJ":
                    cliente.setCpfCnpj(filter.toString());
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, "cpf_cnpj LIKE '" + escapeSql(cliente.getCpfCnpj()) + "%'" + (cidadeEscolhida != null && !cidadeEscolhida.isEmpty() ? " AND cidade = '" + escapeSql(cidadeEscolhida) + "'" : ""), null, null, null, formaOrdenacaoClientes));
                    break;
                default:
                    cliente.setNome(filter.toString());
                    cliente.setCidade(cidadeEscolhida);
                    initClientAdapter(gerenciadorDados.consultar("CLIENTE", null, "nome LIKE '" + escapeSql(cliente.getNome()) + "%' AND ", null, null, null, formaOrdenacaoClientes));
                    break;
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Each mode button toggles its flag. When turned on, it clears the other three, restyles,
     * empties the text and reloads. When turned off with nothing else checked, it turns itself
     * back on, so tapping the active mode again changes nothing.
     */
    private void initFiltroButtons() {
        btnNome.setOnClickListener(view -> {
            // The assignment flips the flag, and the if tests the new value.
            if (isChecked[nome] = !isChecked[nome]) {
                if (isChecked[codigo]) {
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if (isChecked[cidade]) {
                    isChecked[cidade] = false;
                    uncheckBtn(btnCidade);
                }
                if (isChecked[cpfCnpj]) {
                    isChecked[cpfCnpj] = false;
                    uncheckBtn(btnCpfCnpj);
                }
                checkBtn(btnNome);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_nome_do_cliente));
                loadListaClientes();
            } else {
                // With one mode always active, this branch finds nothing checked and re-checks the
                // button; the uncheck path runs only if another flag were also true.
                if (!hasBtnChecked()) {
                    isChecked[nome] = !isChecked[nome];
                } else {
                    uncheckBtn(btnNome);
                }
            }
        });

        btnCodigo.setOnClickListener(view -> {
            if (isChecked[codigo] = !isChecked[codigo]) {
                if (isChecked[nome]) {
                    isChecked[nome] = false;
                    uncheckBtn(btnNome);
                }
                if (isChecked[cidade]) {
                    isChecked[cidade] = false;
                    uncheckBtn(btnCidade);
                }
                if (isChecked[cpfCnpj]) {
                    isChecked[cpfCnpj] = false;
                    uncheckBtn(btnCpfCnpj);
                }
                checkBtn(btnCodigo);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_codigo_cliente));
                loadListaClientes();
            } else {
                if (!hasBtnChecked()) {
                    isChecked[codigo] = !isChecked[codigo];
                } else {
                    uncheckBtn(btnCodigo);
                }
            }
        });

        btnCidade.setOnClickListener(view -> {
            if (isChecked[cidade] = !isChecked[cidade]) {
                if (isChecked[nome]) {
                    isChecked[nome] = false;
                    uncheckBtn(btnNome);
                }
                if (isChecked[codigo]) {
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if (isChecked[cpfCnpj]) {
                    isChecked[cpfCnpj] = false;
                    uncheckBtn(btnCpfCnpj);
                }
                checkBtn(btnCidade);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_a_cidade_cliente));
                // City mode hides the chip and calls opcaoCidade, which drops any chosen city and
                // lists distinct cities instead of clients.
                btnNomeCidade.setVisibility(View.GONE);
                opcaoCidade();
            } else {
                if (!hasBtnChecked()) {
                    isChecked[cidade] = !isChecked[cidade];
                } else {
                    uncheckBtn(btnCidade);
                }
            }
        });

        btnCpfCnpj.setOnClickListener(view -> {
            if (isChecked[cpfCnpj] = !isChecked[cpfCnpj]) {
                if (isChecked[nome]) {
                    isChecked[nome] = false;
                    uncheckBtn(btnNome);
                }
                if (isChecked[codigo]) {
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if (isChecked[cidade]) {
                    isChecked[cidade] = false;
                    uncheckBtn(btnCidade);
                }
                checkBtn(btnCpfCnpj);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_documento_cliente));
                loadListaClientes();
            } else {
                if (!hasBtnChecked()) {
                    isChecked[cpfCnpj] = !isChecked[cpfCnpj];
                } else {
                    uncheckBtn(btnCpfCnpj);
                }
            }
            // After either branch, the CPF/CNPJ button reruns the filter matching the permission
            // setting for the current text.
            if (buscaoOuNaoClientesVendedores == 1) filtrar(); else filtrarExclusivoVendedor();
        });

        // Paints the starting state from isChecked; setSelectionFiltro then may switch to a saved
        // mode, repainting all four buttons.
        if (isChecked[nome])    checkBtn(btnNome);
        if (isChecked[codigo])  checkBtn(btnCodigo);
        if (isChecked[cpfCnpj]) checkBtn(btnCpfCnpj);
        setSelectionFiltro();
    }

    /**
     * Selected style: filled background with white text; uncheckBtn restores the outlined style
     * with blue text.
     */
    private void checkBtn(Button btn) {
        btn.setBackgroundResource(R.drawable.round_btn_shape_selected);
        btn.setTextColor(getResources().getColor(R.color.branco));
    }

    private void uncheckBtn(Button btn) {
        btn.setBackgroundResource(R.drawable.round_btn_shape);
        btn.setTextColor(getResources().getColor(R.color.primary_azul));
    }

    /**
     * True when any mode flag is set; the button handlers use it to keep one mode active.
     */
    private boolean hasBtnChecked() {
        boolean hasChecked = false;
        for (boolean b : isChecked) {
            if (b) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    /**
     * Reads the permission setting, loads the first list and attaches the watcher that matches it.
     * If CONFIGURACAO has no row, parseInt(null) throws and is logged, leaving
     * buscaoOuNaoClientesVendedores at 0, the salesperson-restricted path.
     */
    private void configureFiltroEdt() {
        gerenciadorDados.open();
        try {
            Cursor permissao = gerenciadorDados.consultar("CONFIGURACAO", new String [] { "permite_clientes_de_outros_vendedores"  }, null, null, null, null, null);
            if (permissao != null) {
                if (permissao.getCount() > 0) {
                    permissao.moveToFirst();
                    permiteBuscarClienteVendedor = permissao.getString(permissao.getColumnIndexOrThrow("permite_clientes_de_outros_vendedores"));
                }
                permissao.close();
                buscaoOuNaoClientesVendedores = Integer.parseInt(permiteBuscarClienteVendedor);
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
        // A value of 1 means clients of any salesperson: the first list uses only the city clause,
        // and each text change runs filtrar.
        if (buscaoOuNaoClientesVendedores == 1) {
            gerenciadorDados.open();
            try {
                cursorCliente = gerenciadorDados.consultar("CLIENTE", null, cidadeEscolhida != null && !cidadeEscolhida.isEmpty() ? "cidade = '" + escapeSql(cidadeEscolhida) + "'" : null, null, null, null, this.formaOrdenacaoClientes);
                initClientAdapter(cursorCliente);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            } finally {
                gerenciadorDados.close();
            }
            edtFiltro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filtrar();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            gerenciadorDados.open();
            try {
                // Any other value gives the restricted list: city and, when a default salesperson
                // exists, vendedor_cliente are joined with "and" (SQL keywords ignore case); text
                // changes run filtrarExclusivoVendedor.
                String clientesDoVendedor = cidadeEscolhida != null && !cidadeEscolhida.isEmpty() ? "cidade = '" + escapeSql(cidadeEscolhida) + "'" : null;
                if (idVendedorPadrao > 0) {
                    clientesDoVendedor = (clientesDoVendedor != null ? clientesDoVendedor + " and " : "")  + "vendedor_cliente = " + idVendedorPadrao;
                }
                cursorCliente = gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, this.formaOrdenacaoClientes);
                initClientAdapter(cursorCliente);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            } finally {
                gerenciadorDados.close();
            }

            edtFiltro.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filtrarExclusivoVendedor();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Runs after the watcher is attached, so restored text immediately filters the list.
        applyFiltroEdt();
    }

    @Override
    public void onActionBackPress() {
        voltar();
    }

    private void voltar() {
        cursorCliente.close();
        finish();
    }

    /**
     * Resets to the unfiltered list for the current city and salesperson. Clearing the text fires
     * the watcher first. A query with no rows returns early, leaving the adapter's current list,
     * while finally still closes the database.
     */
    public void loadListaClientes() {
        edtFiltro.setText("");
        gerenciadorDados.open();
        try {
            String clientesDoVendedor = "";
            if (cidadeEscolhida != null && !cidadeEscolhida.isEmpty()) {
                clientesDoVendedor = "cidade = '" + escapeSql(cidadeEscolhida) + "'";
            }
            if (buscaoOuNaoClientesVendedores == 0 && idVendedorPadrao > 0) {
                clientesDoVendedor += (!clientesDoVendedor.isEmpty() ? " AND " : "") + "vendedor_cliente = " + idVendedorPadrao;
            }
            cursorCliente.close();
            cursorCliente = gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, formaOrdenacaoClientes);
            if (cursorCliente == null || cursorCliente.getCount() <= 0)
                return;
            cursorCliente.moveToFirst();
            initClientAdapter(cursorCliente);
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Enters city mode: forgets the chosen city (also in preferences for callers from sales) and
     * lists each distinct city once, limited to the salesperson when restricted.
     */
    public void opcaoCidade() {
        edtFiltro.setText("");
        cidadeEscolhida = null;
        btnNomeCidade.setVisibility(View.GONE);
        if (isFromVendas) {
            SharedPreferences.Editor ed = filtroPrefs.edit();
            ed.putString(FILTRO_CLIENTE_CIDADE, "");
            ed.apply();
        }
        gerenciadorDados.open();
        cursorCliente.close();
        gerenciadorDados.open();
        try {
            String clientesDoVendedor = "";
            if (buscaoOuNaoClientesVendedores == 0 && idVendedorPadrao > 0) {
                clientesDoVendedor += "vendedor_cliente = " + idVendedorPadrao;
            }
            cursorCliente = gerenciadorDados.consultar("CLIENTE", new String[] { "_id", "cidade" }, clientesDoVendedor, null, "cidade", null, "cidade");
            initClientAdapter(cursorCliente);
            gerenciadorDados.close();
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

    }

    /**
     * Maps setting 1 to "nome" and any other value to "_id". The default "nome" is kept when the
     * query fails or the table is empty, because getInt on an unpositioned cursor throws and is
     * logged.
     */
    private String consultaFormaOrdenacaoClientes() {
        String resultado = "nome";
        gerenciadorDados.open();
        Cursor c = null;
        try {
            c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"ordena_clientes_por"}, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                resultado = c.getInt(c.getColumnIndexOrThrow("ordena_clientes_por")) == 1 ? "nome" : "_id";
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            gerenciadorDados.close();
        }
        return resultado;
    }

    /**
     * Persistence defaults to true; a failed query or empty table throws on getInt, is logged and
     * keeps that default.
     */
    private boolean consultaFiltroDeClientePersistentePorCidade() {
        boolean resultado = true;
        gerenciadorDados.open();
        Cursor c = null;
        try {
            c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"filtro_persistente_clientes_por_cidade"}, null, null, null, null, null);
            if (c != null) {
                c.moveToFirst();
                resultado = c.getInt(c.getColumnIndexOrThrow("filtro_persistente_clientes_por_cidade")) == 1;
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            gerenciadorDados.close();
        }
        return resultado;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (! filtroPersistenteDeClientesPorCidade) {
            cidadeEscolhida = "";
        } else {
            cidadeEscolhida = filtroPrefs.getString(FILTRO_CLIENTE_CIDADE, null);
        }
        gerenciadorDados.open();
        cursorCliente.close();
        String clientesDoVendedor = "";
        if (cidadeEscolhida != null && !cidadeEscolhida.isEmpty()) {
            clientesDoVendedor = "cidade = '" + escapeSql(cidadeEscolhida) + "'";
        }
        if (buscaoOuNaoClientesVendedores == 0 && idVendedorPadrao > 0) {
            clientesDoVendedor += (!clientesDoVendedor.isEmpty() ? " AND " : "") + "vendedor_cliente = " + idVendedorPadrao;
        }
        cursorCliente = gerenciadorDados.consultar("CLIENTE", null, clientesDoVendedor, null, null, null, formaOrdenacaoClientes);
        cursorCliente.moveToFirst();
        initClientAdapter(cursorCliente);
        gerenciadorDados.close();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cursorCliente != null && !cursorCliente.isClosed())
            cursorCliente.deactivate();
    }
}
