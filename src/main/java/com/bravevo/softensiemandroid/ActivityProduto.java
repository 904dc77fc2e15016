/*
 * Lists products from the local database and lets the user narrow them by description, code,
 * group, barcode or the client's most recently ordered products, either to view a product's
 * details or to pick one into a sale. onCreate reads configuration rows, checks whether any
 * barcodes exist, builds the first list and then adds a text watcher, so each edit runs filtrar.
 * filtrar builds a SQL WHERE clause from the label of the selected filter button and replaces the
 * list adapter. The isChecked array and the button highlights hold the shared filter state;
 * getSelectedFilter turns them into a label, and createAdapterProduto copies a cursor into Produto
 * objects and closes it. A tap either opens showDetailsDialog, whose photo button leads to
 * mostraFoto, or returns the product id to the caller with result code 5; when the screen is
 * opened from a sale, the filter text and label are saved to preferences and restored the next
 * time it opens.
 */
package com.bravevo.softensiemandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravevo.softensiemandroid.adapters.ProdutoListAdapter;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Produto;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.utils.prefs.GlobalPreferences;
import com.bravevo.softensiemandroid.utils.types.ButtonConfig;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most fields are shared between onCreate, the list and button listeners, and filtrar, so onCreate
 * must assign them before any click or text change can reach them.
 */
public class ActivityProduto extends SiemActivity {
    /**
     * Opened and closed around each group of queries; showDetailsDialog checks isOpen before
     * opening, and other paths open it unconditionally.
     */
    DbAdapter gerenciadorDados;
    LinhaConfiguracao linhaConfiguracao;
    /**
     * Holds the last product cursor assigned here. createAdapterProduto closes a non-empty cursor
     * once it has read it, so this field usually holds a spent cursor that later code only
     * deactivates or closes.
     */
    Cursor cursorProduto;
    /**
     * Set only when CODIGO_BARRAS had at least one row when the screen was created; it decides
     * whether every product query joins that table and whether rows read the cdg column.
     */
    private boolean hasCodigBarras;
    /**
     * ORDER BY text from consultaFormaOrdenacaoProdutos, for example "descricao,prioridade",
     * reused by every product query.
     */
    String formaOrdenacaoProdutos;
    private Context context;
    //Filtros
    private final int descricao = 0;
    private final int codigo = 1;
    private final int grupo = 2;
    private final int codBarras = 3;
    private final int ultimosProdutosCliente = 4;
    // Array que identifica qual(is) filtros de produto estão selecionados (true)
    private final boolean[] isChecked = {true, false, false, false, false};
    private Button btnDescricao;
    private Button btnCodigo;
    private Button btnGrupo;
    private Button btnCodBarras;
    private Button btnUltimosProdutosCliente;
    /**
     * True whenever the launching button was not the main product button, so taps return a product
     * to the sale instead of showing details.
     */
    boolean isFromVendas;
    AdapterView.OnItemLongClickListener listOnItemLongClick;
    AdapterView.OnItemClickListener listOnItemClick;
    /**
     * Launching button id from the intent, or -1 when the extra is absent.
     */
    int botaoClicado;
    private ListView list;


    ProdutoListAdapter adaptadorProduto;
    /**
     * Turned on only when the configuration value is exactly 1; it controls both reading
     * qtd_estoque into list rows and the stock lines in the details dialog.
     */
    boolean consultaEstoque = false;
    private EditText edtFiltro;

    /**
     * Must be above zero for the "Últimos produtos" query to run; otherwise filtrar shows an error
     * toast and an empty list.
     */
    private long idClienteVenda;

    private int isOrcamento;
    /**
     * Read from the launching intent and sent back unchanged in the result bundle when a product
     * is picked.
     */
    private double creditoVendedor;


    final String nome_arq_prefs = "prefs_produtos";
    SharedPreferences prefs;

    /**
     * The product last tapped, shared by the click handlers, showDetailsDialog, mostraFoto and the
     * gallery listener. filtrar replaces it with a blank Produto, so it only refers to a tapped
     * row between that tap and the next filter run.
     */
    Produto produto;
    /**
     * Set by each mostraFoto call that shows a photo; the close button listener dismisses
     * whichever dialog is stored here.
     */
    private Dialog dialogoFoto;
    /**
     * Assigned in onCreate before the text watcher is added, because filtrar reads it whenever
     * isFromVendas is true and the watcher can fire as soon as the saved text is restored.
     */
    private GlobalPreferences filtroPrefs;


    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle icicle) {

        config(getString(R.string.produto), new ConfigActions(this, null));

        super.onCreate(icicle);
        // Installs ExceptionHandler as the process-wide fallback for uncaught exceptions in any
        // thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        gerenciadorDados = new DbAdapter(this);
        gerenciadorDados.open();
        // Only the row count of this probe matters: any barcode row makes later queries join
        // CODIGO_BARRAS and read the cdg column.
        Cursor cursorTest = gerenciadorDados.consultar("CODIGO_BARRAS", null, null, null, null, null, null);
        gerenciadorDados.close();

        if(cursorTest != null && cursorTest.getCount() > 0){
            this.hasCodigBarras = true;
        }
        if (cursorTest != null) cursorTest.close();

        setContentView(R.layout.produto);

        context = this;
        // Must run before the first product query below, which passes this ordering to consultar.
        formaOrdenacaoProdutos = consultaFormaOrdenacaoProdutos();

        btnDescricao = findViewById(R.id.btn_descricao);
        btnCodigo = findViewById(R.id.btn_codigo);
        btnGrupo = findViewById(R.id.btn_grupo);
        btnCodBarras = findViewById(R.id.btn_codBarras);
        btnUltimosProdutosCliente = findViewById(R.id.btn_ultimosProdutosCliente);
        // Registers the filter button listeners and highlights the default description filter
        // before the saved configuration can change it.
        initFiltroButtons();

        edtFiltro = findViewById(R.id.edt_filtroProduto);

        linhaConfiguracao = new LinhaConfiguracao();

        gerenciadorDados.open();
        try {
            // An exception anywhere in this block is swallowed, so the checks below read
            // linhaConfiguracao exactly as it stood when the failure happened.
            Cursor cursorConfiguracao = gerenciadorDados.consultar(
                    "CONFIGURACAO",
                    new String[]{"consulta_estoque", "hora_ultima_consulta_estoque","filtro_preferencial_produtos","qtd_codigo_barras"},
                    null,
                    null,
                    null,
                    null,
                    null);

            if (cursorConfiguracao != null && cursorConfiguracao.getCount() > 0) {
                linhaConfiguracao.setConsultaEstoque(cursorConfiguracao.getInt(cursorConfiguracao.getColumnIndexOrThrow("consulta_estoque")));

                linhaConfiguracao.setHoraUltimaConsultaEstoque(cursorConfiguracao.getString(cursorConfiguracao.getColumnIndexOrThrow("hora_ultima_consulta_estoque")));

                int indFiltroPreferencialProdutos = cursorConfiguracao.getColumnIndexOrThrow("filtro_preferencial_produtos");
                linhaConfiguracao.setFiltroPreferencialDeProdutos(cursorConfiguracao.getInt(indFiltroPreferencialProdutos));

                int indQtdCodBarras = cursorConfiguracao.getColumnIndexOrThrow("qtd_codigo_barras");
                linhaConfiguracao.setQtdCodigoBarras(cursorConfiguracao.getInt(indQtdCodBarras));
            }
            if (cursorConfiguracao != null) cursorConfiguracao.close();
        } catch (Exception e) {
        }

        // Any value other than 1 keeps stock hidden in both the list rows and the details dialog.
        if (linhaConfiguracao.getConsultaEstoque() == 1) {
            consultaEstoque = true;
        }

        // The button highlight and the isChecked array follow filtro_preferencial_produtos.
        if(linhaConfiguracao.getFiltroPreferencialDeProdutos() == 2){
            // A value of 2 switches the starting filter from description to code; any other value
            // keeps the description flag set at declaration.
            checkBtn(btnCodigo);
            isChecked[descricao] = false;
            isChecked[codigo] = true;
        }
        else{
            checkBtn(btnDescricao);
        }

        Intent intent = getIntent();
        if (intent != null) {
            botaoClicado = intent.getIntExtra("botaoClicado", -1);
            // Any id other than main_btnProduto counts as coming from a sale, including the -1
            // default used when the extra is missing.
            isFromVendas = botaoClicado!=R.id.main_btnProduto;
        }

        list = findViewById(R.id.lst_produtos);
        // From a sale, a tap saves the current filter and returns the product to the caller; from
        // the main product button, it opens the details dialog.
        listOnItemClick = (parent, view, position, id) -> {
            produto = (Produto) list.getAdapter().getItem(position);

            if (isFromVendas){
                // Saves the typed text and the selected filter's label so the next opening from a
                // sale restores them at the end of onCreate.
                String filtroValorAtual = edtFiltro.getText().toString();
                String selectedFilter = getSelectedFilter();
                filtroPrefs.saveFiltroProduto(filtroValorAtual, selectedFilter);
            }

            // showDetailsDialog finds the database open here and closes it in its own finally
            // blocks.
            gerenciadorDados.open();

            if (botaoClicado == R.id.main_btnProduto){
                showDetailsDialog();
            }else{
                LinhaVenda lv = new LinhaVenda();

                String id1 = lv.getIdProduto();
                String id2 = produto.getId();

                if(id1.equals(id2)){
                    AlertDialog.Builder alerta = new AlertDialog.Builder(ActivityProduto.this);
                    alerta.setTitle("Aviso");
                    alerta.setMessage("Já Existe");
                    alerta.setIcon(R.drawable.warning);
                    alerta.setNeutralButton(android.R.string.ok, null);
                    alerta.show();
                }else{
                    // The sale totals come from the launching intent at tap time and are echoed
                    // back in the result, so the caller gets them back with the picked product.
                    double total = 0.0;
                    if (intent != null) {
                        total = intent.getDoubleExtra("totalVenda", 0.0);
                        isOrcamento = intent.getIntExtra("isOrcamento", 0);
                        idClienteVenda = intent.getLongExtra("idCliente", 1);
                    }
                    try {
                        Intent resultIntent = new Intent();
                        Bundle bl = new Bundle();
                        bl.putString("botaoClicado", "Novo Item");
                        bl.putString("idProdutoClicado", produto.getId());
                        bl.putDouble("totalVenda", total);
                        bl.putInt("isOrcamento", isOrcamento);
                        bl.putLong("idCliente", idClienteVenda);
                        bl.putDouble("creditoVendedor", creditoVendedor);

                        resultIntent.putExtras(bl);
                        // Result code 5 plus the "Novo Item" marker tell the caller that a product
                        // was picked for a new sale line; finish returns control at once.
                        setResult(5, resultIntent);
                        finish();
                    } catch (Exception e) {
                        Log.d("ERRO3", e.toString());
                    }
                }
            }
        };
        list.setOnItemClickListener(listOnItemClick);

        if(isFromVendas){

            // From a sale a plain tap returns the product, so a long press is the only way to open
            // the details dialog there.
            listOnItemLongClick = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    boolean consumed = false;
                    if (isFromVendas){
                        produto = (Produto) list.getAdapter().getItem(position);

                        showDetailsDialog();
                        consumed = true;
                    }
                    return consumed;
                }
            };
            list.setOnItemLongClickListener(listOnItemLongClick);

            // The last-products filter needs a client, so its button is shown only when the screen
            // is opened from a sale.
            btnUltimosProdutosCliente.setVisibility(View.VISIBLE);
            // Defaults to 0 here, so a missing client extra makes the "Últimos produtos" filter
            // show its error toast.
            idClienteVenda = intent.getLongExtra("idCliente", 0);
            creditoVendedor = intent.getDoubleExtra("creditoVendedor", 0);
        }

        gerenciadorDados.open();

        String[] colunas = null;
        String tabela = null;

        // GROUP_CONCAT joins all barcodes of a product with newlines, so a product with barcodes A
        // and B gets cdg "A\nB" in a single row.
        if(hasCodigBarras){
            colunas = new String[] {"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};
            tabela = "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)";
        }else{
            colunas = new String[] {"pd.*"};
            tabela = "PRODUTO pd ";
        }

        // Grouping by pd.id_produto keeps one row per product even when the left join finds
        // several barcodes.
        cursorProduto = gerenciadorDados.consultar(
                tabela ,
                colunas,
                null,
                null,
                "pd.id_produto",
                null,
                formaOrdenacaoProdutos);

        // An empty PRODUTO table yields a null adapter and an empty list.
        list.setAdapter(createAdapterProduto(cursorProduto));

        gerenciadorDados.close();

        // Saved filters live in the private FILTROS_PREFS file, apart from any other preferences
        // of the app.
        filtroPrefs = new GlobalPreferences(this.getSharedPreferences(
                "FILTROS_PREFS", Context.MODE_PRIVATE));
        // Every keystroke re-runs filtrar, which queries the database again and replaces the list
        // adapter.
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
        //verificando se a consulta de produto está sendo feita pela venda
        if (isFromVendas) {
            // Restores the filter saved by the last pick from a sale. The labels in the switch
            // must equal the button texts that getSelectedFilter returned when they were saved.
            String selectedFilter = filtroPrefs.getFiltroProdutoSelecao();
            String filtroValor = filtroPrefs.getFiltroProdutoTexto();
            if (selectedFilter != null && !selectedFilter.isEmpty()) {
                switch (selectedFilter) {
                    // Each case clears all five highlights and flags and then sets only the saved
                    // one, so exactly one filter is active after the restore.
                    case "Nome":
                        uncheckBtn(btnDescricao);
                        uncheckBtn(btnCodigo);
                        uncheckBtn(btnGrupo);
                        checkBtn(btnDescricao);
                        uncheckBtn(btnCodBarras);
                        uncheckBtn(btnUltimosProdutosCliente);
                        isChecked[descricao] = true;
                        isChecked[codigo] = false;
                        isChecked[grupo] = false;
                        isChecked[codBarras] = false;
                        isChecked[ultimosProdutosCliente] = false;
                        break;
                    case "Código":
                        uncheckBtn(btnDescricao);
                        uncheckBtn(btnCodigo);
                        uncheckBtn(btnGrupo);
                        checkBtn(btnCodigo);
                        uncheckBtn(btnCodBarras);
                        uncheckBtn(btnUltimosProdutosCliente);
                        isChecked[descricao] = false;
                        isChecked[codigo] = true;
                        isChecked[grupo] = false;
                        isChecked[codBarras] = false;
                        isChecked[ultimosProdutosCliente] = false;
                        break;
                    case "Grupo/Sub":
                        uncheckBtn(btnDescricao);
                        uncheckBtn(btnCodigo);
                        uncheckBtn(btnGrupo);
                        checkBtn(btnGrupo);
                        uncheckBtn(btnCodBarras);
                        uncheckBtn(btnUltimosProdutosCliente);
                        isChecked[descricao] = false;
                        isChecked[codigo] = false;
                        isChecked[grupo] = true;
                        isChecked[codBarras] = false;
                        isChecked[ultimosProdutosCliente] = false;
                        break;
                    case "Cod. Barras":
                        uncheckBtn(btnDescricao);
                        uncheckBtn(btnCodigo);
                        uncheckBtn(btnGrupo);
                        checkBtn(btnCodBarras);
                        uncheckBtn(btnUltimosProdutosCliente);
                        isChecked[descricao] = false;
                        isChecked[codigo] = false;
                        isChecked[grupo] = false;
                        isChecked[codBarras] = true;
                        isChecked[ultimosProdutosCliente] = false;
                        break;
                    case "Últimos produtos":
                        uncheckBtn(btnDescricao);
                        uncheckBtn(btnCodigo);
                        uncheckBtn(btnGrupo);
                        uncheckBtn(btnCodBarras);
                        checkBtn(btnUltimosProdutosCliente);
                        isChecked[descricao] = false;
                        isChecked[codigo] = false;
                        isChecked[grupo] = false;
                        isChecked[codBarras] = false;
                        isChecked[ultimosProdutosCliente] = true;
                        // No text is restored for this filter, so the text watcher never fires and
                        // filtrar must be called here to load the client's products.
                        filtrar();
                        // o texto salvo não é restaurado neste filtro
                        filtroValor = null;
                        break;
                }
            }
            // setText fires the text watcher, which runs filtrar with the restored text; this is
            // why filtroPrefs and the watcher are set up before this point.
            if (filtroValor != null && !filtroValor.isEmpty()) {
                edtFiltro.setText(filtroValor);
            }
        }
    }

    /**
     * Scans every flag and keeps the highest true index, so with description and last products
     * both on, index 4 wins and the last-products label is returned. With no flag true, index 0
     * gives the description label. The result is the button's visible text, which filtrar compares
     * against literal labels.
     */
    private String getSelectedFilter() {
        // o último filtro marcado prevalece
        int index = 0;
        for (int i = 0; i < isChecked.length; i++) {
            if (isChecked[i]) {
                index = i;
            }
        }
        String selectedFilter = "";
        switch (index) {
            case grupo:
                selectedFilter = btnGrupo.getText().toString();
                break;
            case codigo:
                selectedFilter = btnCodigo.getText().toString();
                break;
            case descricao:
                selectedFilter = btnDescricao.getText().toString();
                break;
            case codBarras:
                selectedFilter = btnCodBarras.getText().toString();
                break;
            case ultimosProdutosCliente:
                selectedFilter = btnUltimosProdutosCliente.getText().toString();
                break;
        }
        return selectedFilter;
    }

    // Escapa aspas simples para uso dentro de literais SQL
    private static String escaparAspas(String valor) {
        // Doubling each quote keeps typed text inside the SQL literal, for example d'agua becomes
        // d''agua; null passes through as null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Rebuilds the list from the current text and filter label: the text goes into a blank
     * Produto, a WHERE clause is built for the label, and the resulting cursor becomes a new
     * adapter. A null clause gives an empty list.
     */
    private void filtrar(){
        CharSequence sequencia = edtFiltro.getText();

        // Runs the old adapter's own filter first, but the list adapter is replaced further down
        // whenever this method finishes without an exception.
        if (adaptadorProduto != null) adaptadorProduto.getFilter().filter(sequencia);
        cursorProduto.deactivate();

        // Replaces the tapped product with a blank one that only carries the filter text for the
        // query below.
        produto = new Produto();
        String selectedFilterStr = getSelectedFilter();
        String filtroValorStr = sequencia.toString();

        String filtroValorSalvo;
        boolean isSameFilterSelected;
        // Only from a sale is the saved text compared; when it equals the typed text, both
        // branches below store the same string.
        if (isFromVendas){
            filtroValorSalvo = filtroPrefs.getFiltroProdutoTexto();
            boolean hasFiltroValorStored = filtroValorSalvo != null && !filtroValorSalvo.isEmpty();
            isSameFilterSelected = hasFiltroValorStored && filtroValorSalvo.equals(filtroValorStr);
        }else{
            isSameFilterSelected = false;
            filtroValorSalvo = null;
        }

        // Copies the text into the field that matches the filter label; "Últimos produtos" has no
        // case here and uses filtroValorStr directly further down.
        switch (selectedFilterStr) {
            case "Nome":
                if(isSameFilterSelected) produto.setDescricao(filtroValorSalvo);
                else produto.setDescricao(filtroValorStr);
                break;
            case "Código":
                if(isSameFilterSelected) produto.setId(filtroValorSalvo);
                else produto.setId(filtroValorStr);
                break;
            case "Grupo/Sub":
                if(isSameFilterSelected) produto.setNomeGrupo(filtroValorSalvo);
                else produto.setNomeGrupo(filtroValorStr);
                break;
            case "Cod. Barras":
                if(isSameFilterSelected) produto.setCodigoBarras(filtroValorSalvo);
                else produto.setCodigoBarras(filtroValorStr);
                break;
        }

        gerenciadorDados.open();
        String strConsulta;
        String[] colunas;
        String tabela;
        try{
            strConsulta = null;
            // Each clause is a prefix match: typing "ca" under "Nome" gives pd.descricao LIKE
            // 'ca%', matching names that start with "ca".
            switch (selectedFilterStr) {
                case "Nome":
                    strConsulta = "pd.descricao LIKE '" + escaparAspas(produto.getDescricao()) + "%'";
                    break;
                case "Código":
                    strConsulta = "pd.id_produto LIKE '" + escaparAspas(produto.getId()) + "%'";
                    break;
                case "Grupo/Sub":
                    strConsulta = "pd.nome_grupo LIKE '" + escaparAspas(produto.getNomeGrupo()) + "%'";
                    break;
                case "Cod. Barras":
                    if(hasCodigBarras){
                        // The subquery finds products that have any barcode starting with the
                        // text; the outer grouping still lists each product's full barcode set in
                        // cdg.
                        strConsulta = "pd.id_produto IN (select id_produto FROM CODIGO_BARRAS WHERE codigo LIKE '" + escaparAspas(produto.getCodigoBarras()) + "%')";
                    } else {
                        Toast.makeText(this, "A base de dados não possui Código de barras", Toast.LENGTH_LONG).show();
                        strConsulta = null;
                    }
                    break;
                case "Últimos produtos":
                    // Reached when the last-products button is the highest checked flag; a
                    // description, code or group filter may be checked at the same time and
                    // narrows the client's products by the typed text.
                    if (idClienteVenda > 0) {
                        String clausulaFiltro = "";
                        // The four click handlers keep description, code, group and barcode
                        // exclusive, so at most one of these checks matches; a later match would
                        // overwrite clausulaFiltro.
                        if(isChecked[descricao]){
                            // Query para pegar os 15 últimos produtos deste cliente, filtrando pelo texto
                            clausulaFiltro = " AND pd.descricao LIKE '" + escaparAspas(filtroValorStr) + "%'";
                        }
                        if(isChecked[codigo]){
                            clausulaFiltro = " AND pd.id_produto LIKE '" + escaparAspas(filtroValorStr) + "%'";
                        }
                        if(isChecked[grupo]){
                            clausulaFiltro = " AND pd.nome_grupo LIKE '" + escaparAspas(filtroValorStr) + "%'";
                        }
                        if(isChecked[codBarras]){
                            if(hasCodigBarras) {
                                // LIMIT 15 sits inside the barcode subquery, so at most 15
                                // products with a matching barcode are considered before they are
                                // checked against this client's orders.
                                strConsulta = "  pd.id_produto IN (SELECT DISTINCT lp.cod_produto FROM LINHA_PEDIDO lp INNER JOIN PEDIDO p " +
                                        " ON (lp.cod_pedido = p._id) WHERE p.cod_cliente = " + idClienteVenda
                                        + " AND lp.cod_produto IN (SELECT id_produto FROM CODIGO_BARRAS WHERE codigo LIKE '" + escaparAspas(filtroValorStr) + "%' LIMIT 15))";
                            }else{
                                strConsulta = null;
                                Toast.makeText(this, "A base de dados não possui Código de barras", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // LIMIT 15 caps the product ids taken from this client's orders, the
                            // most recently ordered first, before clausulaFiltro is applied. The
                            // text only narrows within those ids and never searches beyond them.
                            strConsulta = "pd.id_produto IN ("
                                    + "SELECT lp.cod_produto FROM linha_pedido lp " + "INNER JOIN pedido p ON (lp.cod_pedido = p._id) "
                                    + "WHERE p.cod_cliente = " + idClienteVenda + " GROUP BY lp.cod_produto"
                                    + " ORDER BY MAX(p.ano_pedido * 10000 + p.mes_pedido * 100 + p.dia_pedido) DESC LIMIT 15) " + clausulaFiltro;
                        }
                    } else {
                        // strConsulta stays null here, so the list below is emptied.
                        Utils.toastShow(this, "Houve um erro ao tentar recuperar o cliente");
                    }
                    break;
            }

            // Same table and column choice as onCreate, so createAdapterProduto finds the cdg
            // column exactly when hasCodigBarras is true.
            colunas = new String[] {"pd.*"};
            tabela =  "PRODUTO pd ";
            if (hasCodigBarras) {
                colunas = new String[]{"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};
                tabela = "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)";
            }
            Cursor cursorFiltro = null;
            // With no clause, the cursor stays null, createAdapterProduto returns null and
            // setAdapter empties the list.
            if(strConsulta != null){
                cursorFiltro = gerenciadorDados.consultar(
                        tabela,
                        colunas,
                        strConsulta,
                        null,
                        "pd.id_produto",
                        null,
                        formaOrdenacaoProdutos);
            }
            list.setAdapter(createAdapterProduto(cursorFiltro));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Wires the five filter buttons. Description, code, group and barcode exclude one another,
     * while the last-products button can stay on beside one of them. Every handler refuses to
     * leave all five flags off.
     */
    private void initFiltroButtons(){
        btnDescricao.setOnClickListener(v -> {
            // Flips first and then decides: turning on clears the other three text filters, and
            // turning off is undone unless some other flag is still on.
            isChecked[descricao] = ! isChecked[descricao];

            if(isChecked[descricao]){
                if(isChecked[codigo]){
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if(isChecked[grupo]){
                    isChecked[grupo] = false;
                    uncheckBtn(btnGrupo);
                }
                if(isChecked[codBarras]){
                    isChecked[codBarras] = false;
                    uncheckBtn(btnCodBarras);
                }
                checkBtn(btnDescricao);
                // Clearing the text fires the text watcher, which runs filtrar for the new filter
                // with an empty prefix.
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_a_descricao_do_produto));
            }else{
                // If description was the only flag, the flip is reversed, so the button stays
                // highlighted and selected.
                if(hasBtnChecked()){
                    uncheckBtn(btnDescricao);
                }else{
                    isChecked[descricao] = ! isChecked[descricao];
                }
            }
            // Turning a filter off sets no text and so fires no watcher; when last products is on,
            // filtrar runs explicitly so the client list is rebuilt with or without the text
            // filter.
            if(isChecked[ultimosProdutosCliente]) filtrar();
        });

        btnCodigo.setOnClickListener(v -> {
            isChecked[codigo] = ! isChecked[codigo];

            if(isChecked[codigo]){
                if(isChecked[descricao]){
                    isChecked[descricao] = false;
                    uncheckBtn(btnDescricao);
                }
                if(isChecked[grupo]){
                    isChecked[grupo] = false;
                    uncheckBtn(btnGrupo);
                }
                if(isChecked[codBarras]){
                    isChecked[codBarras] = false;
                    uncheckBtn(btnCodBarras);
                }
                checkBtn(btnCodigo);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_codigo_do_produto));
            }else{
                if(hasBtnChecked()){
                    uncheckBtn(btnCodigo);
                }else{
                    isChecked[codigo] = ! isChecked[codigo];
                }
            }
            if(isChecked[ultimosProdutosCliente]) filtrar();
        });

        btnGrupo.setOnClickListener(v -> {
            isChecked[grupo] = ! isChecked[grupo];

            if(isChecked[grupo]){
                if(isChecked[descricao]){
                    isChecked[descricao] = false;
                    uncheckBtn(btnDescricao);
                }
                if(isChecked[codigo]){
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if(isChecked[codBarras]){
                    isChecked[codBarras] = false;
                    uncheckBtn(btnCodBarras);
                }
                checkBtn(btnGrupo);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_gruposubgrupo_do_produto));
            }else{
                if(hasBtnChecked()){
                    uncheckBtn(btnGrupo);
                }else{
                    isChecked[grupo] = ! isChecked[grupo];
                }
            }
            if(isChecked[ultimosProdutosCliente]) filtrar();
        });

        btnCodBarras.setOnClickListener(v -> {
            isChecked[codBarras] = ! isChecked[codBarras];

            if(isChecked[codBarras]){
                if(isChecked[descricao]){
                    isChecked[descricao] = false;
                    uncheckBtn(btnDescricao);
                }
                if(isChecked[codigo]){
                    isChecked[codigo] = false;
                    uncheckBtn(btnCodigo);
                }
                if(isChecked[grupo]){
                    isChecked[grupo] = false;
                    uncheckBtn(btnGrupo);
                }
                checkBtn(btnCodBarras);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);
                edtFiltro.setHint(getString(R.string.digite_o_codigobarras_do_produto));
            }else{
                if(hasBtnChecked()){
                    uncheckBtn(btnCodBarras);
                }else{
                    isChecked[codBarras] = ! isChecked[codBarras];
                }
            }
            // Unlike the other three, this handler always runs filtrar, so the missing-barcode
            // toast can show even when the text was already empty.
            filtrar();
        });

        // Toggling last products leaves the other flags alone, so one text filter can stay active
        // beside it. Turning it off keeps it on when it was the only flag.
        btnUltimosProdutosCliente.setOnClickListener(v -> {
            isChecked[ultimosProdutosCliente] = ! isChecked[ultimosProdutosCliente];

            if(isChecked[ultimosProdutosCliente]){
                checkBtn(btnUltimosProdutosCliente);
                edtFiltro.setText(null);
                edtFiltro.setEnabled(true);

            }else{
                if(hasBtnChecked()){
                    uncheckBtn(btnUltimosProdutosCliente);
                }else{
                    isChecked[ultimosProdutosCliente] = ! isChecked[ultimosProdutosCliente];
                }
            }
            filtrar();

        });

        // Paints the highlight for the flags set at declaration time; onCreate adjusts it
        // afterwards from the configuration and the saved filter.
        if(isChecked[descricao])
            checkBtn(btnDescricao);
        if(isChecked[codigo])
            checkBtn(btnCodigo);
        if(isChecked[codBarras])
            checkBtn(btnCodBarras);
        if(isChecked[ultimosProdutosCliente])
            checkBtn(btnUltimosProdutosCliente);
    }

    /**
     * Only changes the look; callers must keep isChecked in step themselves.
     */
    private void checkBtn(Button btn){
        btn.setBackgroundResource(R.drawable.round_btn_shape_selected);
        btn.setTextColor(getResources().getColor(R.color.branco));
    }

    private void uncheckBtn(Button btn){
        btn.setBackgroundResource(R.drawable.round_btn_shape);
        btn.setTextColor(getResources().getColor(R.color.primary_azul));
    }

    /**
     * True when at least one of the five flags is set; the handlers use it to refuse to leave
     * nothing selected.
     */
    private boolean hasBtnChecked(){
        boolean hasChecked = false;
        for (boolean bool : isChecked) {
            if(bool)
                hasChecked = true;
        }
        return hasChecked;
    }

    /**
     * Turns each cursor row into a Produto and builds a new list adapter, which is also kept in
     * adaptadorProduto for the next filtrar call. A null or empty cursor returns null without
     * touching adaptadorProduto.
     */
    private ProdutoListAdapter createAdapterProduto(Cursor cursorProduto) {
        if (cursorProduto != null && cursorProduto.getCount() > 0) {

            ArrayList<Produto> produtos = new ArrayList<>();

            try {
                if (cursorProduto.moveToFirst()) {
                    while (!cursorProduto.isAfterLast()) {
                        Produto produto = new Produto();

                        // getColumnIndexOrThrow makes a missing column throw, which ends the loop
                        // in the catch below with the rows read so far.
                        int ind = cursorProduto.getColumnIndexOrThrow("id_produto");
                        produto.setId(cursorProduto.getString(ind));

                        ind = cursorProduto.getColumnIndexOrThrow("descricao");
                        produto.setDescricao(cursorProduto.getString(ind));

                        ind = cursorProduto.getColumnIndexOrThrow("nome_tabela_preco1_produto");
                        String nomeTabela1 = cursorProduto.getString(ind);
                        // Both price table names pass through Utils.removeFormaPagamentoString
                        // before they are shown in the row.
                        nomeTabela1 = Utils.removeFormaPagamentoString(nomeTabela1);
                        produto.setNomeTabelaPreco1(nomeTabela1);

                        ind = cursorProduto.getColumnIndexOrThrow("preco1");
                        produto.setPreco1(cursorProduto.getFloat(ind));

                        ind = cursorProduto.getColumnIndexOrThrow("nome_tabela_preco2_produto");
                        String nomeTabela2 = cursorProduto.getString(ind);
                        nomeTabela2 = Utils.removeFormaPagamentoString(nomeTabela2);
                        produto.setNomeTabelaPreco2(nomeTabela2);

                        ind = cursorProduto.getColumnIndexOrThrow("preco2");
                        produto.setPreco2(cursorProduto.getFloat(ind));

                        ind = cursorProduto.getColumnIndexOrThrow("nome_grupo");
                        produto.setNomeGrupo(cursorProduto.getString(ind));

                        // The cdg column exists only when the query joined CODIGO_BARRAS, so its
                        // read is guarded by the same flag that chose the join.
                        if(hasCodigBarras){
                            ind = cursorProduto.getColumnIndexOrThrow("cdg");
                            String codigos = cursorProduto.getString(ind);
                            if(codigos != null && !codigos.isEmpty()){
                                produto.setCodigoBarras(codigos);
                            }
                        }

                        // qtd_estoque is read only when stock display is on, so the row's stock
                        // stays unset otherwise.
                        if (consultaEstoque) {
                            int idxQtdEstoque = cursorProduto.getColumnIndexOrThrow("qtd_estoque");
                            produto.setQtdEstoque(cursorProduto.getDouble(idxQtdEstoque));
                        }
                        produtos.add(produto);
                        cursorProduto.moveToNext();
                    }
                }
            } catch (Exception e) {

            } finally {
                // The cursor is closed here after a full or partial read, so callers must not read
                // from it after this call.
                cursorProduto.close();
            }
            // The configured barcode count goes to the adapter along with the rows.
            adaptadorProduto = new ProdutoListAdapter(this, R.layout.linha_produto, produtos, linhaConfiguracao.getQtdCodigoBarras());
            return adaptadorProduto;
        } else {
            return null;
        }
    }

    /**
     * Runs the same prefix query as the "Código" branch of filtrar with the current text, stores
     * the cursor in cursorProduto and replaces the list adapter.
     */
    private void opcaoCodigo() {
        gerenciadorDados.open();

        String[] colunas = null;
        String tabela = null;

        if(hasCodigBarras){
            colunas = new String[] {"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};
            tabela = "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)";
        }else{
            colunas = new String[] {"pd.*"};
            tabela =  "PRODUTO pd ";
        }

        try {
            cursorProduto = gerenciadorDados.consultar(
                    tabela,
                    colunas,
                    "pd.id_produto LIKE '" + escaparAspas(edtFiltro.getText().toString()) + "%'",
                    null,
                    "pd.id_produto",
                    null,
                    this.formaOrdenacaoProdutos
            );

            list.setAdapter(createAdapterProduto(cursorProduto));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Same flow as opcaoCodigo, matching the text as a prefix of descricao.
     */
    private void opcaoDescricao() {
        gerenciadorDados.open();

        String[] colunas = null;
        String tabela = null;

        if(hasCodigBarras){
            colunas = new String[] {"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};
            tabela = "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)";
        }else{
            colunas = new String[] {"pd.*"};
            tabela =  "PRODUTO pd ";
        }

        try {
            cursorProduto = gerenciadorDados.consultar(
                    tabela,
                    colunas,
                    "descricao LIKE '" + escaparAspas(edtFiltro.getText().toString()) + "%'",
                    null,
                    "pd.id_produto",
                    null,
                    this.formaOrdenacaoProdutos
            );

            list.setAdapter(createAdapterProduto(cursorProduto));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Same flow as opcaoCodigo, matching the text as a prefix of nome_grupo.
     */
    private void opcaoGrupoSubGrupo() {
        gerenciadorDados.open();

        String[] colunas = null;
        String tabela = null;

        if(hasCodigBarras){
            colunas = new String[] {"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};
            tabela = "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)";
        }else{
            colunas = new String[] {"pd.*"};
            tabela =  "PRODUTO pd ";
        }

        try {
            cursorProduto = gerenciadorDados.consultar(
                    tabela,
                    colunas,
                    "nome_grupo LIKE '" + escaparAspas(edtFiltro.getText().toString()) + "%'",
                    null,
                    "pd.id_produto",
                    null,
                    this.formaOrdenacaoProdutos
            );

            list.setAdapter(createAdapterProduto(cursorProduto));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Always joins CODIGO_BARRAS and reads cdg, whatever hasCodigBarras holds.
     */
    private void opcaoCodigoDeBarras() {
        gerenciadorDados.open();

        String[] colunas = new String[] {"GROUP_CONCAT(cd.codigo, '\n') AS cdg", "pd.*"};

        try {
            cursorProduto = gerenciadorDados.consultar(
                    "PRODUTO pd left join CODIGO_BARRAS cd on (pd.id_produto = cd.id_produto)",
                    colunas,
                    "pd.id_produto IN (select cd.id_produto FROM CODIGO_BARRAS WHERE codigo LIKE '" + escaparAspas(edtFiltro.getText().toString()) + "%')",
                    null,
                    "pd.id_produto",
                    null,
                    this.formaOrdenacaoProdutos
            );

            list.setAdapter(createAdapterProduto(cursorProduto));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    @Override
    public void onActionBackPress() {
        voltar();
    }

    /**
     * Closes the shared cursor before finishing the activity.
     */
    private void voltar(){
        cursorProduto.close();
        finish();
    }

    /**
     * Builds the ORDER BY text: an ordena_produtos_por value of 1 gives "descricao,prioridade",
     * any other value gives "id_produto,prioridade". If the read fails, the default
     * "descricao,prioridade" is returned.
     */
    private String consultaFormaOrdenacaoProdutos() {
        String orderByFirstOption = "descricao";
        gerenciadorDados.open();

        Cursor cursor = null;

        try {
            cursor = gerenciadorDados.consultar(
                    "CONFIGURACAO",
                    new String[] {"ordena_produtos_por"},
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("ordena_produtos_por")) == 1) {
                    orderByFirstOption = "descricao";
                } else {
                    orderByFirstOption = "id_produto";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orderByFirstOption + "," + "prioridade";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the list with the current text and filter when the user comes back to this
        // screen.
        filtrar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Deactivates only a cursor that is still open.
        if (cursorProduto != null && !cursorProduto.isClosed()) {
            cursorProduto.deactivate();
        }
    }

    /**
     * Loads the number of price tables and their names, reloads the tapped product's row by id,
     * then shows a dialog with its prices, group, stock and barcodes. The dialog's negative button
     * opens mostraFoto.
     */
    private void showDetailsDialog() {
        if (!gerenciadorDados.isOpen())
            gerenciadorDados.open();

        // Consulta na tabela de configuração para pegar a quantidade de preços a serem exibidos no popup.
        int nroTabelasPreco = 0;
        List<String> nomesTabelasPreco;
        Cursor cursor = null;
        try {
            cursor = gerenciadorDados.consultar(
                    "CONFIGURACAO",
                    new String[]{"numero_tabelas_preco_usadas"},
                    null,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Decides how many price lines the dialog shows and which extra price columns are
                // read below.
                nroTabelasPreco = cursor.getInt(cursor.getColumnIndexOrThrow("numero_tabelas_preco_usadas"));
            }
            // The dialog reads names by index up to nroTabelasPreco, and always reads at least the
            // first two, so this list must hold that many entries.
            nomesTabelasPreco = gerenciadorDados.retornaNomeTabelasPreco(nroTabelasPreco);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (gerenciadorDados.isOpen())
                gerenciadorDados.close();
        }

        gerenciadorDados.open();
        try {
            // Consulta no banco para preencher os preços do produto na tabela
            cursorProduto = gerenciadorDados.consultar("PRODUTO", null, "id_produto='" + escaparAspas(produto.getId()) + "'", null, null, null, "prioridade");
            cursorProduto.moveToFirst();

            // Preenche
            produto.setDescricao(cursorProduto.getString(cursorProduto.getColumnIndexOrThrow("descricao")));
            produto.setNomeArquivoFoto(cursorProduto.getString(cursorProduto.getColumnIndexOrThrow("nome_arquivo_foto")));
            produto.setUnidade(cursorProduto.getString(cursorProduto.getColumnIndexOrThrow("unidade")));
            produto.setPreco1(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco1")));
            produto.setPreco2(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco2")));
            produto.setPreco3(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco3")));
            produto.setPreco4(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco4")));
            // Columns preco5 to preco9 are read only up to the configured count, each in its own
            // try, so a missing column leaves just that price unset. For example, a count of 7
            // reads preco5, preco6 and preco7.
            if (nroTabelasPreco == 5) {
                try {
                    produto.setPreco5(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco5")));
                } catch (Exception e) {

                }
            } else if (nroTabelasPreco == 6) {
                try {
                    produto.setPreco5(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco5")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco6(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco6")));
                } catch (Exception e) {

                }
            } else if (nroTabelasPreco == 7) {
                try {
                    produto.setPreco5(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco5")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco6(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco6")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco7(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco7")));
                } catch (Exception e) {

                }
            } else if (nroTabelasPreco == 8) {
                try {
                    produto.setPreco5(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco5")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco6(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco6")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco7(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco7")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco8(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco8")));
                } catch (Exception e) {

                }
            } else if (nroTabelasPreco == 9) {
                try {
                    produto.setPreco5(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco5")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco6(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco6")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco7(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco7")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco8(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco8")));
                } catch (Exception e) {

                }
                try {
                    produto.setPreco9(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("preco9")));
                } catch (Exception e) {

                }
            }

            // Stock is read whatever consultaEstoque holds; the dialog shows it only when that
            // flag is on.
            produto.setQtdEstoque(cursorProduto.getFloat(cursorProduto.getColumnIndexOrThrow("qtd_estoque")));
            produto.setNomeGrupo(cursorProduto.getString(cursorProduto.getColumnIndexOrThrow("nome_grupo")));

        } catch (Exception e) {
            // Produto não encontrado ou coluna ausente
        } finally {
            if (gerenciadorDados.isOpen())
                gerenciadorDados.close();
        }

        // The extra button is configured with a null action and null text.
        SiemDialog detalhesDialog = new SiemDialog(ActivityProduto.this, new ButtonConfig()
        {
            {
                setAction(null);
                setText(null);
            }
        }, new SiemDialog.DialogActions() {
            @Override
            public void positiveAction(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void negativeAction(DialogInterface dialog) {
                // The negative button, labelled with ver_foto, opens the photo instead of closing
                // the dialog.
                mostraFoto();
            }

            @SuppressLint("MissingSuperCall")
            @Override
            public void neutralAction(DialogInterface dialog) {

            }
        });
        detalhesDialog.setTitulo("Produto " + produto.getId());
        detalhesDialog.setBtnNegativoTxt(getString(R.string.ver_foto));
        // Prices one and two are always listed, and each later price appears only when
        // nroTabelasPreco exceeds its position, so a count of 3 shows three price lines. Each
        // amount is formatted with two decimals in the default locale and passed through
        // pontoParaVirgula. Barcodes come from the list row, because the reload above reads
        // PRODUTO without the barcode join.
        detalhesDialog.setConteudo(
                "DESCRICAO: " + produto.getDescricao() + "\n" +
                        "UNIDADE: " + produto.getUnidade() + "\n" +
                        "PRECO " + nomesTabelasPreco.get(0) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco1())) + "\n" +
                        "PRECO " + nomesTabelasPreco.get(1) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco2())) + "\n" +
                        (nroTabelasPreco > 2 ? "PRECO " + nomesTabelasPreco.get(2) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco3())) + "\n" : "") +
                        (nroTabelasPreco > 3 ? "PRECO " + nomesTabelasPreco.get(3) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco4())) + "\n" : "") +
                        (nroTabelasPreco > 4 ? "PRECO " + nomesTabelasPreco.get(4) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco5())) + "\n" : "") +
                        (nroTabelasPreco > 5 ? "PRECO " + nomesTabelasPreco.get(5) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco6())) + "\n" : "") +
                        (nroTabelasPreco > 6 ? "PRECO " + nomesTabelasPreco.get(6) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco7())) + "\n" : "") +
                        (nroTabelasPreco > 7 ? "PRECO " + nomesTabelasPreco.get(7) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco8())) + "\n" : "") +
                        (nroTabelasPreco > 8 ? "PRECO " + nomesTabelasPreco.get(8) + ": " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "R$ %.2f", produto.getPreco9())) + "\n" : "") +
                        "GRUPO/SUBGRUPO: " + produto.getNomeGrupo() +
                        (consultaEstoque ? "\nESTOQUE: " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", produto.getQtdEstoque())) + "\n" : "") +
                        (consultaEstoque ? "ÚLTIMA CONSULTA AO ESTOQUE EM: " + linhaConfiguracao.getHoraUltimaConsultaEstoque() : "") +
                        (hasCodigBarras && (produto.getCodigoBarras() != null && !produto.getCodigoBarras().isEmpty()) ? "\n CÓDIGO DE BARRAS: \n" + produto.getCodigoBarras() + "\n" : "")
        );

        detalhesDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relays the result of an activity started from here back to this screen's caller; data
        // that is null leaves this screen open.
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null){
            Intent returnIntent = new Intent();

            returnIntent.putExtra("idProduto", data.getExtras().getString("idProduto"));
            returnIntent.putExtra("descricaoProduto", data.getExtras().getString("descricaoProduto"));
            returnIntent.putExtra("qtdItem", data.getExtras().getDouble("qtdItem"));
            returnIntent.putExtra("precoItem", data.getExtras().getDouble("precoItem"));
            returnIntent.putExtra("totalLinha", data.getExtras().getDouble("totalLinha"));
            returnIntent.putExtra("totalPedido", data.getExtras().getDouble("totalPedido"));
            returnIntent.putExtra("qtdTroca", data.getExtras().getDouble("qtdTroca"));
            returnIntent.putExtra("qtdBonificacao", data.getExtras().getDouble("qtdBonificacao"));
            returnIntent.putExtra("qtdEstoqueAtual", data.getExtras().getDouble("qtdEstoqueAtual"));
            returnIntent.putExtra("obsProduto", data.getExtras().getString("obsProduto"));

            // Result code 1 sends the sale line fields back unchanged, and finish closes this
            // screen.
            setResult(1, returnIntent);
            finish();
        }
    }

    /**
     * Looks for the photo under the app's files directory, in an "images" folder, by the product's
     * file name, and shows it in a full-screen dialog with gallery and close buttons. Otherwise it
     * shows a message saying the product has no photo or the photo is not available.
     */
    final void mostraFoto() {
        // Se o nome do arquivo da foto não for null, significa que tem uma foto para este produto
        if (produto.getNomeArquivoFoto() != null &&
                !produto.getNomeArquivoFoto().isEmpty()) {

            File root = new File(context.getFilesDir(), "images");
            File arquivoFoto = new File(root, produto.getNomeArquivoFoto());

            // Arquivo existe e não está vazio
            if (arquivoFoto.exists() && arquivoFoto.length() > 0) {
                // Diálogo que mostrará a imagem completa
                dialogoFoto = new Dialog(this);

                // Copies the window's current attributes and widens them to the full screen; they
                // are applied only after show, once the dialog window exists.
                LayoutParams params = new LayoutParams();
                params.copyFrom(dialogoFoto.getWindow().getAttributes());
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;

                dialogoFoto.setContentView(getLayoutInflater().inflate(R.layout.dialogo_foto_produto, null));

                ImageView iv = dialogoFoto.findViewById(R.id.dialogo_foto_produto_imageView);
                Button btnGaleria = dialogoFoto.findViewById(R.id.btn_galeria);
                Button btnFechar = dialogoFoto.findViewById(R.id.btn_fechar);

                // Nas versões 24 e 25 do SDK o botão da galeria fica oculto
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    btnGaleria.setVisibility(View.GONE);
                }

                // Carrega a imagem
                Bitmap bmp;

                try {
                    // decodeFile returns null for a file it cannot decode, which leads to the
                    // unsupported-file message below.
                    bmp = BitmapFactory.decodeFile(arquivoFoto.getAbsolutePath());
                } catch (Exception e) {
                    bmp = null;
                    e.printStackTrace();
                }

                // o arquivo não possuía o tipo de imagem correto e não pode ser lida
                if (bmp == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.mensagemerro_titulo);
                    builder.setMessage(R.string.mensagemerro_produtos_tipodoarquivonaosuportado);
                    builder.setIcon(R.drawable.error);
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.show();
                } else {
                    iv.setImageBitmap(bmp);
                    btnGaleria.setOnClickListener(btnGaleriaOnClick);
                    btnFechar.setOnClickListener(btnFecharOnclick);
                    dialogoFoto.show();
                    // Setting the attributes after show makes the MATCH_PARENT size apply to the
                    // window that is now showing.
                    dialogoFoto.getWindow().setAttributes(params);
                }

            } else {	// o arquivo não existe ou está vazio
                SiemDialog siemDialog = new SiemDialog(ActivityProduto.this, null);

                siemDialog.setConteudo(getString(R.string.foto_nao_disponivel));
                siemDialog.show();
            }


        } else {  // o nome do arquivo da foto é null ou vazio
            SiemDialog siemDialog = new SiemDialog(ActivityProduto.this, null);

            siemDialog.setConteudo(getString(R.string.o_produto_nao_contem_foto));
            siemDialog.show();
        }
    }

    /**
     * Posting to the main looper runs the intent after the click has been handled. The file name
     * is read from produto at that moment, and the authority must match a FileProvider declared
     * for this package, or getUriForFile throws.
     */
    private final OnClickListener btnGaleriaOnClick = v -> new Handler(Looper.getMainLooper()).post(() -> {
        File root = new File(context.getFilesDir(), "images");
        File arquivoFoto = new File(root, produto.getNomeArquivoFoto());
        String authority = context.getPackageName() + ".provider";
        Uri uri = FileProvider.getUriForFile(context, authority, arquivoFoto);

        Intent intentViewGallery = new Intent(Intent.ACTION_VIEW);
        intentViewGallery.setDataAndType(uri, "image/*");
        // The flags let the chosen viewer open the content URI without any storage permission of
        // its own.
        intentViewGallery.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivity(intentViewGallery);
    });

    /**
     * Dismisses the dialog stored by the latest mostraFoto call.
     */
    private final OnClickListener btnFecharOnclick = v -> dialogoFoto.dismiss();

}
