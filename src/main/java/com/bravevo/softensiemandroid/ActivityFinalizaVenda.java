/*
 * Closes a sale: header and lines arrive as intent extras, the user sets payment form, discount by
 * value or percent, delivery date, freight and observation, and the finish button writes the sale
 * through DbAdapter as a pedido or, when isOrcamento is 1, an orçamento. Saving can move product
 * stock and, for pedidos with flex discount, charge the discount to the seller's credit. After a
 * successful save, configuration flags decide whether a summary is emailed on a worker thread and
 * whether a receipt is printed over Bluetooth with Printooth and also written to a PDF. The pedido
 * object and arrayLinhaVenda, filled in onCreate, feed every later step.
 */
package com.bravevo.softensiemandroid;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.RawPrintable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.bravevo.softensiemandroid.adapters.SiemSpnAdapter;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.SendEmail;
import com.bravevo.softensiemandroid.models.Cliente;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Pedido;
import com.bravevo.softensiemandroid.models.SpinnerItem;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.PDFManager;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.utils.prefs.GlobalPreferences;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Started with extras looked up by name: isOrcamento, idVenda, novaVenda, creditoVendedor, the
 * header fields, and one numbered set of keys per sale line. Back navigation returns RESULT_OK and
 * the confirmed cancel button returns RESULT_CANCELED, so the calling screen can tell the two
 * apart.
 */
public class ActivityFinalizaVenda extends SiemActivity {

    Button btnTransformaPedido;
    TextView etTotalBrutoVenda;
    TextView etTotalLiquidoVenda;
    private EditText etValorDesconto;
    private EditText etPercDesconto;
    private Spinner spFormaPagamento;
    private EditText etObservacao;
    SwitchMaterial swFrete;
    private EditText etDataEntrega;
    private DbAdapter gerenciadorDados;

    //Impressora
    private final ArrayList<Printable> printables = new ArrayList<>();
    /**
     * Set to 1 by print() once printables have been handed to printing; imprimePedido reads it
     * right after calling print() to choose between the success dialog and the warning dialog.
     * Nothing in this class sets it back to 0.
     */
    int impressaoEnviada = 0;
    LinhaConfiguracao configs;
    private List<SpinnerItem> formasPagamento;
    /**
     * True unless the extra says otherwise. False means the sale already exists in the database:
     * its stored discount is loaded, its saved lines are deleted and their stock returned before
     * the new lines are written, and the header is updated rather than inserted.
     */
    boolean novaVenda;
    /**
     * Seller's discount credit passed by the caller. When flex discount is allowed, FinalizaVenda
     * adds back the discount already stored for an edited pedido, subtracts the new discount, and
     * writes the result with setCreditoVendedor.
     */
    private double creditoVendedor;
    private static final String TAG = "ActivityFinalizaVenda";
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * All four are requested together under request code 2 by checkBluetoothPermission; the two
     * Bluetooth entries are given as literal strings, and onRequestPermissionsResult only shows a
     * toast when any of them is denied.
     */
    private static final String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT"
    };

    /**
     * Sale lines rebuilt from the intent in onCreate; FinalizaVenda stamps each with the sale id
     * and inserts it, and enviarEmail and imprimePedido format the same objects as text.
     */
    private ArrayList<LinhaVenda> arrayLinhaVenda;
    /**
     * Single sale header shared by every step. Its discount changes while the user types in either
     * discount field, its payment form changes through the spinner listener, and FinalizaVenda
     * copies observation, freight, delivery date and net total from the screen just before saving.
     */
    private Pedido pedido;

    private Context context;
    /**
     * Shown by enviarEmail while its worker thread runs, and dismissed by handler.
     */
    ProgressDialog mProgress;
    /**
     * Worker thread running the email Runnable; handler asks it to stop after showing a message.
     */
    Thread myThread;
    /**
     * Builder shared by FinalizaVenda, enviarEmail and handler: whoever fills it last decides what
     * handler shows, because handler only calls show() on the builder currently held here.
     */
    AlertDialog.Builder mensagem;
    AlertDialog.Builder mensagemImprime;
    /**
     * 1 means orçamento, any other value (0 by default) means pedido; it selects the tables, the
     * stock rule and the texts used throughout the screen.
     */
    int isOrcamento;

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Starts true and is only ever set to false, by a missing client email or by an exception
     * raised while starting a SendEmail.
     */
    boolean resultadoEnvioEmail = true;
    String EmailCliente = "";
    String EmailADMIN = "";
    String pedido_email = "";
    String vendedor = "";
    /**
     * Email product list; enviarEmail appends one entry per sale line to whatever the field
     * already holds.
     */
    String produtos = "";
    String produtosImpressao = "";
    String formaPagamento = "";
    String empresa = "";
    String empresaImpressao = "";
    String cabecalho = "";
    String cabecalhoImpressao = "";
    String assunto = "";
    String assuntoImpressao = "";
    String corpo_pedido = "";
    String corpo_pedidoImpressao = "";
    String rodape = "";
    String rodapeImpressao = "";
    String configenvioEmail = "";
    /**
     * Sum of per-line discounts gathered by enviarEmail while it builds produtos; it feeds the
     * Desc. Total line of a pedido email.
     */
    private Double descontos = 0.0;
    private double percDesconto = 0.0;
    /**
     * enviaEmail and imprimePedido start at 3, which matches none of the ==1 checks, so email and
     * printing stay off unless the configuration row is read and parsed successfully.
     */
    private int enviaEmail = 3;
    private int imprimePedido = 3;
    PrintingCallback printingCallback = null;
    private Printing printing = null;
    File pdfFile;
    /**
     * Created when the activity is constructed, so its messages are handled on the main thread;
     * the email worker calls sendEmptyMessage(0) to get its dialog shown from there. Every
     * message, whatever its what value, runs the same steps, and one email run can send several.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // mProgress is only assigned in enviarEmail, so this check covers messages sent before
            // any progress dialog exists, such as the error path in FinalizaVenda.
            if (mProgress != null) mProgress.dismiss();

            mensagem.show();

            // myThread is still null for messages sent before enviarEmail starts it; any exception
            // raised by stop() is logged through Utils.sendLogEmail instead of propagating.
            if (myThread != null) {
                try {
                    myThread.stop();
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config(getString(R.string.finalizar), new ConfigActions(this, null));
        super.onCreate(savedInstanceState);
        // Installed as the process-wide default, so it also receives uncaught exceptions from the
        // email worker thread.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.finaliza_venda);

        // Kept for the logging calls and for GlobalPreferences and PDFManager in imprimePedido.
        context = this;

        // printing is assigned here when a printer is already paired, and after pairing in
        // onActivityResult (request 115). initListeners depends on it, so this must run before
        // that call.
        if (Printooth.INSTANCE.hasPairedPrinter()) {
            this.printing = Printooth.INSTANCE.printer();
        }

        initListeners();

        // DbAdapter is created after initListeners but before any query; later steps open and
        // close it around their own queries.
        gerenciadorDados = new DbAdapter(this);
        spFormaPagamento = findViewById(R.id.finaliza_venda_spFormaPagamento);
        etObservacao = findViewById(R.id.finaliza_venda_etObservacao);
        swFrete = findViewById(R.id.sw_frete);
        etTotalBrutoVenda = findViewById(R.id.txv_totalBrutoVenda);
        etTotalLiquidoVenda = findViewById(R.id.txv_totalLiquidoVenda);
        etValorDesconto = findViewById(R.id.finaliza_venda_etValorDescontoVenda);
        etPercDesconto = findViewById(R.id.finaliza_venda_etPercDescontoVenda);
        etDataEntrega = findViewById(R.id.finaliza_venda_etDataEntrega);
        btnTransformaPedido = findViewById(R.id.btn_transforma);


        // baixa configurações do banco
        getConfigImpressao();
        // getConfigImpressao has already set imprimePedido and closed the database, so it is
        // reopened here to load configs, whose price-table names are read later in this method.
        gerenciadorDados.open();
        configs = gerenciadorDados.getConfigs();
        if (gerenciadorDados.isOpen()) {
            gerenciadorDados.close();
        }

        // Bluetooth setup only starts when the configuration allows printing; otherwise
        // bluetoothAdapter stays null.
        if (imprimePedido == 1) {
            prepareBluetooth();
        }

        // Both helpers run after findViewById, since they enable or disable spFormaPagamento and
        // the two discount fields.
        getConfigTrocaPagamento();
        getConfigPermiteDesconto();

        pedido = new Pedido();

        Intent intent = getIntent();

        long idCliente = -1;

        if (intent != null) {
            // Defaults when extras are absent: pedido (0), id -1, a new sale, no seller credit.
            isOrcamento = intent.getIntExtra("isOrcamento", 0);
            pedido.setId(intent.getLongExtra("idVenda", -1));
            novaVenda = intent.getBooleanExtra("novaVenda", true);
            creditoVendedor = intent.getDoubleExtra("creditoVendedor", 0.0);

            // Editing: the saved payment form, freight flag, observation and delivery date come
            // from extras, and the saved discount is read from the stored orçamento or pedido row
            // with the same id.
            if (!novaVenda) {
                pedido.setFormaPagamento(intent.getLongExtra("formaPagamentoVenda", 1));
                pedido.setEFrete(intent.getIntExtra("freteVenda", 0));
                pedido.setObservacao(intent.getStringExtra("observacaoVenda"));
                pedido.setDataEntrega(intent.getStringExtra("dataEntrega"));
                gerenciadorDados.open();
                Cursor cursorDadosVenda = null;

                try {

                    // Orçamentos and pedidos live in separate tables with their own discount
                    // column, desconto_orcamento or desconto_pedido; the value read here later
                    // seeds both discount fields.
                    if (isOrcamento == 1) {

                        cursorDadosVenda = gerenciadorDados.consultarOrcamento(-1, null, -1, "_id=?", new String[]{String.valueOf(pedido.getId())}, "_id");

                        try {
                            pedido.setDesconto(cursorDadosVenda.getDouble(cursorDadosVenda.getColumnIndexOrThrow("desconto_orcamento")));
                        } catch (Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        }

                    } else {

                        cursorDadosVenda = gerenciadorDados.consultarPedido(-1, null, -1, "_id=?", new String[]{String.valueOf(pedido.getId())}, "_id");

                        try {
                            pedido.setDesconto(cursorDadosVenda.getDouble(cursorDadosVenda.getColumnIndexOrThrow("desconto_pedido")));
                        } catch (Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        }

                    }

                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                } finally {
                    gerenciadorDados.close();
                    cursorDadosVenda.close();
                }
            }
            etDataEntrega.setText(pedido.getDataEntrega());

            pedido.setDia(intent.getIntExtra("diaVenda", 0));
            pedido.setMes(intent.getIntExtra("mesVenda", 0));
            pedido.setAno(intent.getIntExtra("anoVenda", 0));
            pedido.setVendedor(intent.getLongExtra("vendedorVenda", 1));
            pedido.setCliente(intent.getLongExtra("clienteVenda", 1));
            pedido.setNomeCliente(intent.getStringExtra("nomeClienteVenda"));
            pedido.setTotal(intent.getDoubleExtra("totalVenda", 0));

            // Lines are passed as numbered extras, key name plus index, from 0 to
            // numeroLinhasVenda - 1; with no count extra the loop does not run and the sale has no
            // lines.
            int numeroLinhas = intent.getIntExtra("numeroLinhasVenda", 0);

            arrayLinhaVenda = new ArrayList<>();

            double qtdTotalItens = 0.0;

            for (int i = 0; i < numeroLinhas; i++) {
                LinhaVenda linhaVenda = new LinhaVenda();
                linhaVenda.setIdProduto(intent.getStringExtra("idProduto_LinhaVenda" + i));
                linhaVenda.setDescricaoProduto(intent.getStringExtra("descricaoProduto_LinhaVenda" + i));
                linhaVenda.setQtdItem(intent.getDoubleExtra("qtdItem_LinhaVenda" + i, 0));
                linhaVenda.setPrecoItem(intent.getDoubleExtra("precoItem_LinhaVenda" + i, 0));
                linhaVenda.setTotalLinha(intent.getDoubleExtra("totalLinha_LinhaVenda" + i, 0));
                linhaVenda.setQtdTroca(intent.getDoubleExtra("qtdTroca_LinhaVenda" + i, 0));
                linhaVenda.setQtdBonificacao(intent.getDoubleExtra("qtdBonificacao_LinhaVenda" + i, 0));
                linhaVenda.setObsProduto(intent.getStringExtra("obsProduto_LinhaVenda" + i));
                linhaVenda.setDescontoItem(intent.getDoubleExtra("descontoItem_LinhaVenda" + i, 0));
                linhaVenda.setPercentualDescontoItem(intent.getDoubleExtra("percentualDescontoItem_LinhaVenda" + i, 0));
                linhaVenda.setAcrescimoItem(intent.getDoubleExtra("acrescimoItem_LinhaVenda" + i, 0));
                linhaVenda.setPercentualAcrescimo(intent.getDoubleExtra("percentualAcrescimoItem_LinhaVenda" + i, 0));
                linhaVenda.setTabelaPrecoItem(intent.getStringExtra("tabelaPreco_LinhaVenda" + i));
                linhaVenda.setLoteProduto(intent.getStringExtra("loteProduto_LinhaVenda" + i));
                linhaVenda.setValidadeProduto(intent.getStringExtra("validadeProduto_LinhaVenda" + i));
                linhaVenda.setTamanhoProduto(intent.getStringExtra("tamanhoProduto_LinhaVenda" + i));
                linhaVenda.setCorProduto(intent.getStringExtra("corProduto_LinhaVenda" + i));

                // Traded and bonus quantities count too: a line with 2 sold, 1 traded and 0.5
                // bonus adds 3.5 to the total.
                qtdTotalItens += linhaVenda.getQtdItem() + linhaVenda.getQtdTroca() + linhaVenda.getQtdBonificacao();
                arrayLinhaVenda.add(linhaVenda);
            }

            pedido.setQtdTotalItens(qtdTotalItens);

            idCliente = pedido.getCliente();

        }

        // Freight does not apply to orçamentos, so its switch is hidden, and an edited orçamento
        // has it set unchecked at the end of onCreate.
        if (isOrcamento == 1) {
            swFrete.setVisibility(View.GONE);
        }

        // Not focusable, so tapping opens the date picker instead of the keyboard.
        etDataEntrega.setFocusable(false);

        etDataEntrega.setOnClickListener((v) -> {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));
            // The picker opens on today's date each time, not on the date already in the field.
            final int dia = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            final int mes = Calendar.getInstance().get(Calendar.MONTH);
            final int ano = Calendar.getInstance().get(Calendar.YEAR);
            DatePickerDialog.OnDateSetListener pickerListener = (picker, anoEscolhido, mesEscolhido, diaEscolhido) -> {
                // DatePicker months run 0 to 11, hence the +1: picking 5 March passes day 5, month
                // 3 and the year to the R.string.data format.
                String data = String.format(getString(R.string.data), diaEscolhido, (mesEscolhido + 1), anoEscolhido);
                etDataEntrega.setText(data);
            };
            DatePickerDialog dialog = new DatePickerDialog(this, pickerListener, ano, mes, dia);
            dialog.show();
        });

        // SETAR A COBRANCA PADRAO DO CLIENTE
        gerenciadorDados.open();

        Log.w("ID CLIENTE", String.valueOf(idCliente));

        Cursor cursor = null;

        try {
            // CLIENTE.pagto stores the client's default payment form by name, not by id; with no
            // intent idCliente is -1 and the query finds nothing.
            cursor = gerenciadorDados.consultar("CLIENTE", new String[]{"pagto"}, "_id=?",
                    new String[]{String.valueOf(idCliente)}, null, null, null);
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }

        String pagamentoPadrao = "";

        // No row leaves pagamentoPadrao at its initial value; a row whose pagto column is null
        // sets it to null, which sends control to the else branch further down.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            pagamentoPadrao = cursor.getString(cursor.getColumnIndexOrThrow("pagto"));
        }

        cursor.close();

        try {
            // Every payment form, ordered by _id, becomes a SpinnerItem with its name and id, so
            // spinner positions follow that order.
            cursor = gerenciadorDados.consultar("FORMA_PAGAMENTO", null, null, null, null, null, "_id");
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            cursor = null;
        }

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                formasPagamento = new ArrayList<>();

                // formasPagamento is only created when at least one row exists, and the
                // linked-form search further down reads it, so that search needs this query to
                // return rows.
                while (!cursor.isAfterLast()) {
                    String nome = cursor.getString(cursor.getColumnIndexOrThrow("nome_forma_pagamento"));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    SpinnerItem newItem = new SpinnerItem();
                    newItem.setText(nome);
                    newItem.setId(id);
                    formasPagamento.add(newItem);
                    cursor.moveToNext();
                }

                SiemSpnAdapter adapter = new SiemSpnAdapter(this, formasPagamento);

                spFormaPagamento.setAdapter(adapter);

                // The name is mapped back to an id in a second query, then the adapter is scanned
                // for the item with that id.
                if (pagamentoPadrao != null) {
                    try {
                        cursor = gerenciadorDados.consultar("FORMA_PAGAMENTO", new String[]{"_id"}, "nome_forma_pagamento=?",
                                new String[]{pagamentoPadrao}, null, null, null);
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        cursor = null;
                    }

                    // Selection happens only if the name maps to an id; otherwise the spinner
                    // keeps its default position.
                    if (cursor != null && cursor.getCount() > 0) {
                        // SE A COBRANCA ENCONTROU ELE SETA DENTRO DO SPINNER

                        cursor.moveToFirst();
                        long idFormaCobrancaPadrao = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        SiemSpnAdapter adapterSpn = (SiemSpnAdapter) spFormaPagamento.getAdapter();

                        if(adapterSpn.getCount() > 0){
                            for(int i = 0; i < adapterSpn.getCount(); i++){
                                SpinnerItem item = adapterSpn.getItem(i);
                                if(item != null && item.getId() == idFormaCobrancaPadrao){
                                    spFormaPagamento.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }

                    cursor.close();
                } else {
                    // Reached only when the client's pagto is null; the spinner is then enabled
                    // regardless of what getConfigTrocaPagamento set.
                    spFormaPagamento.setEnabled(true);
                }
            }
        }

        // CASO A TABELA SELECIONADA NA VENDA TENHA TABELAS DE PRECO VINCULADA A UMA FORMA DE PAGAMENTO, ELE SELECIONA AQUELA FORMA DE PAGAMENTO E AVISA AO TROCAR
        String nomeTabelaPreco1 = configs.getNomeTabelaPreco1();
        String nomeTabelaPreco2 = configs.getNomeTabelaPreco2();
        String nomeTabelaPreco3 = configs.getNomeTabelaPreco3();
        String nomeTabelaPreco4 = configs.getNomeTabelaPreco4();
        String nomeTabelaPreco5 = configs.getNomeTabelaPreco5();
        String nomeTabelaPreco6 = configs.getNomeTabelaPreco6();
        String nomeTabelaPreco7 = configs.getNomeTabelaPreco7();
        String nomeTabelaPreco8 = configs.getNomeTabelaPreco8();
        String nomeTabelaPreco9 = configs.getNomeTabelaPreco9();

        // Configuration price-table names; a name tied to a payment form carries a '---' separator
        // followed by that form's numeric id.
        String[] tabelas = new String[]{
                nomeTabelaPreco1,
                nomeTabelaPreco2,
                nomeTabelaPreco3,
                nomeTabelaPreco4,
                nomeTabelaPreco5,
                nomeTabelaPreco6,
                nomeTabelaPreco7,
                nomeTabelaPreco8,
                nomeTabelaPreco9
        };

        // Indexed by sale line position, not by payment form, with at least 100 positions and one
        // for each line. A line with no linked table leaves 0 at its position.
        int[] formasPgtoVinculadas = new int[Math.max(100, arrayLinhaVenda.size())];
        // Spinner position of the linked payment form; 0 doubles as none found.
        int formaPgtoVinculada = 0;

        // For each sale line whose price table matches a configured name, as cleaned by
        // Utils.removeFormaPagamentoString, the id after '---' is stored at that line's index.
        for (int i = 0; i < arrayLinhaVenda.size(); i++) {
            String tabelaPreco = arrayLinhaVenda.get(i).getTabelaPrecoItem();

            if (!tabelaPreco.isEmpty()) {

                for (int j = 0; j < tabelas.length; j++) {
                    String tabela = tabelas[j];

                    if (!tabela.isEmpty()) {
                        String tabelaNomeTratado = Utils.removeFormaPagamentoString(tabela);
                        if (tabelaNomeTratado.equals(tabelaPreco)) {
                            // Example: a configured name 'Atacado---3' splits into 'Atacado' and
                            // '3', so 3 is stored for the line; the text after the first separator
                            // must parse as an int or parseInt throws.
                            if (tabela.contains("---")) {
                                String[] nomeTabela = tabela.split("---");
                                formasPgtoVinculadas[i] = Integer.parseInt(nomeTabela[1]);
                            }
                        }
                    }
                }
            }
        }

        // The inner break only ends the scan for one form, so the outer loop goes on and the last
        // spinner position whose id appears in formasPgtoVinculadas wins. Example: forms with ids
        // 1, 2, 3 at positions 0, 1, 2 and a line linked to 3 give position 2. Unused slots hold
        // 0, so a form with id 0 would match them.
        for (int i = 0; i < formasPagamento.size(); i++) {
            for (int j = 0; j < formasPgtoVinculadas.length; j++) {
                int formasPg = formasPgtoVinculadas[j];
                if (formasPagamento.get(i).getId() == formasPg) {
                    formaPgtoVinculada = i;
                    break;
                }
            }
        }

        // The listener keeps the position and array computed here for the rest of the activity's
        // life.
        AdapterView.OnItemSelectedListener listener = getSpnListener(formaPgtoVinculada, formasPgtoVinculadas);

        // Editing selects the saved payment form by id; a new sale with a linked form selects that
        // form's position instead.
        if (!novaVenda) {
            SiemSpnAdapter adapterSpn = (SiemSpnAdapter) spFormaPagamento.getAdapter();

            // Matched by database id, as in the client default above, so for an edited sale the
            // saved form overrides the client's default.
            for(int i =0; i < adapterSpn.getCount(); i++){
                SpinnerItem item = adapterSpn.getItem(i);
                if(item != null){
                    if(item.getId() == pedido.getFormaPagamento()){
                        spFormaPagamento.setSelection(i);
                        break;
                    }
                }
            }
        } else if (formaPgtoVinculada > 0) {
            // The listener is detached while the linked position is selected and then attached
            // again.
            spFormaPagamento.setOnItemSelectedListener(null);
            spFormaPagamento.setSelection(formaPgtoVinculada);
            spFormaPagamento.setOnItemSelectedListener(listener);
        }

        spFormaPagamento.setOnItemSelectedListener(listener);

        gerenciadorDados.close();

        // Discount as a percentage of the gross total: a discount of 15 on 200 gives 7.5. A zero
        // total makes this double division give NaN or infinity instead of throwing.
        percDesconto = (pedido.getDesconto() * 100) / pedido.getTotal();

        etTotalBrutoVenda.setFocusable(false);
        etTotalLiquidoVenda.setFocusable(false);

        if (!novaVenda) {
            gerenciadorDados.open();
            try {
                // Edited sales show the stored discount with two decimals and the derived
                // percentage with three, e.g. 15 on 200 shows 15.00 and 7.500; the watchers and
                // focus handler later rewrite the percentage with two.
                etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                etPercDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", percDesconto)));
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            } finally {
                gerenciadorDados.close();
            }
        }

        // Gross total and gross minus discount, e.g. 200 and 185 for a discount of 15.
        gerenciadorDados.open();
        try {
            etTotalBrutoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())));
            etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            gerenciadorDados.close();
        }

        // All three callbacks run the same update, and only while this field has focus, so the
        // setText calls on the other fields, which lack focus, do not bounce back through their
        // own watchers. beforeTextChanged sees the text before the edit, so the value computed in
        // afterTextChanged from the final text is the one that remains.
        TextWatcher watcherValor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The focus check is what tells user typing apart from the programmatic setText
                // calls made by the other watcher and by the focus handlers.
                if (etValorDesconto.hasFocus()) {
                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etPercDesconto.setText("");
                        } else {
                            // Commas become dots before parsing; text that still does not parse,
                            // such as '1,2,3' or a lone '-', throws, the exception is logged and
                            // pedido and the other fields keep their previous values.
                            pedido.setDesconto(Double.parseDouble(s.toString().replace(',', '.')));
                            percDesconto = (pedido.getDesconto() * 100) / pedido.getTotal();
                            // Example: typing 15 with a total of 200 sets the discount to 15,
                            // shows the percentage 7.5 with two decimals, and sets the net total
                            // to 185.
                            etPercDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", percDesconto)));
                        }
                        // The net total is gross minus discount, recomputed on every keystroke.
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etValorDesconto.hasFocus()) {

                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etPercDesconto.setText("");
                        } else {
                            pedido.setDesconto(Double.parseDouble(s.toString().replace(',', '.')));
                            percDesconto = (pedido.getDesconto() * 100) / pedido.getTotal();
                            etPercDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", percDesconto)));
                        }
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etValorDesconto.hasFocus()) {
                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etPercDesconto.setText("");
                        } else {
                            pedido.setDesconto(Double.parseDouble(s.toString().replace(',', '.')));
                            percDesconto = (pedido.getDesconto() * 100) / pedido.getTotal();
                            etPercDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", percDesconto)));
                        }
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }
        };

        etValorDesconto.addTextChangedListener(watcherValor);

        // On leaving the field with text in it, the value is rewritten with two decimals from
        // pedido's discount; the field has lost focus, so its watcher ignores this setText.
        etValorDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !etValorDesconto.getText().toString().isEmpty()) {
                    gerenciadorDados.open();
                    try {
                        etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    } finally {
                        gerenciadorDados.close();
                    }
                }
            }
        });

        // Mirror of watcherValor: the percentage drives the discount, with the same focus check
        // and the same handling of empty or unparsable text.
        final TextWatcher watcherPercentual = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (etPercDesconto.hasFocus()) {
                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etValorDesconto.setText("");
                        } else {
                            // Example: 10 on a total of 250 sets the discount to 25 and the net
                            // total to 225.
                            percDesconto = Double.parseDouble(s.toString().replace(',', '.'));
                            pedido.setDesconto((percDesconto / 100) * pedido.getTotal());
                            etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                        }
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same update on the edited text.
                if (etPercDesconto.hasFocus()) {
                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etValorDesconto.setText("");
                        } else {
                            percDesconto = Double.parseDouble(s.toString().replace(',', '.'));
                            pedido.setDesconto((percDesconto / 100) * pedido.getTotal());
                            etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                        }
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same update again, settling on the final text.
                if (etPercDesconto.hasFocus()) {
                    try {
                        gerenciadorDados.open();
                        if (s.toString().isEmpty()) {
                            pedido.setDesconto(0.0);
                            percDesconto = 0.0;
                            etValorDesconto.setText("");
                        } else {
                            percDesconto = Double.parseDouble(s.toString().replace(',', '.'));
                            pedido.setDesconto((percDesconto / 100) * pedido.getTotal());
                            etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                        }
                        etTotalLiquidoVenda.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))));
                        gerenciadorDados.close();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            }
        };

        etPercDesconto.addTextChangedListener(watcherPercentual);

        // Rewrites the percentage with two decimals from percDesconto when focus leaves a
        // non-empty field.
        etPercDesconto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !etPercDesconto.getText().toString().isEmpty()) {
                    gerenciadorDados.open();
                    try {
                        etPercDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f",percDesconto )));
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    } finally {
                        gerenciadorDados.close();
                    }
                }
            }
        });

        // Observation and freight switch are only prefilled when editing; freight stays off for
        // orçamentos.
        if (!novaVenda) {
            etObservacao.setText(pedido.getObservacao());
            swFrete.setChecked(isOrcamento == 0 && pedido.getEFrete() == 1);
        }
    }

    /**
     * Builds the spinner listener used for every selection. It records the chosen item's id as
     * pedido's payment form and, when the sale has a linked payment form, warns on choosing a
     * different position.
     */
    private AdapterView.OnItemSelectedListener getSpnListener(int formaPgtoVinculada, int[] formasPgtoVinculadas) {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The item is read from the adapter by position; the view and id arguments are not
                // used.
                int spnItemId = ((SpinnerItem) spFormaPagamento.getAdapter().getItem(position)).getId();

                // Only the first sale line's link is checked here, and a linked form at position 0
                // never triggers the warning; the new choice is stored after the dialog either
                // way.
                if (formasPgtoVinculadas[0] > 0 && formaPgtoVinculada > 0 && formaPgtoVinculada != position) {
                    SiemDialog dialog = new SiemDialog(ActivityFinalizaVenda.this, null);
                    dialog.setTitulo("Atenção");
                    dialog.setConteudo("Você está alterando a forma de pagamento dessa venda, mas essa venda possui algum item que usa uma tabela de preços vinculada à uma forma de pagamento");
                    dialog.show();
                }

                // SpinnerItem ids come from FORMA_PAGAMENTO._id, so this stores the database id,
                // not the spinner position.
                pedido.setFormaPagamento(spnItemId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Disables both discount fields when permite_dar_desconto is 0; any other value, or a failing
     * query, leaves them as they are.
     */
    private void getConfigPermiteDesconto() {
        gerenciadorDados.open();

        try {
            Cursor dadosConfig = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "permite_dar_desconto"},
                    null, null, null, null, null);

            if (dadosConfig != null) {
                dadosConfig.moveToFirst();
            }

            if (dadosConfig.getInt(dadosConfig.getColumnIndexOrThrow("permite_dar_desconto")) == 0) {
                etPercDesconto.setEnabled(false);
                etValorDesconto.setEnabled(false);
            }

        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }
    }

    /**
     * Enables the payment spinner only when permite_trocar_forma_pagamento is non-zero; a failing
     * query is logged and the spinner's state is left unchanged.
     */
    private void getConfigTrocaPagamento() {
        gerenciadorDados.open();

        Cursor dadosConfig = null;

        try {
            dadosConfig = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "permite_trocar_forma_pagamento"},
                    null, null, null, null, null);

            if (dadosConfig != null) {
                dadosConfig.moveToFirst();
            }

            // Any non-zero value, e.g. 1 or 2, enables the spinner; 0 disables it.
            spFormaPagamento.setEnabled(dadosConfig.getInt(dadosConfig.getColumnIndexOrThrow("permite_trocar_forma_pagamento")) != 0);
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            if (dadosConfig != null && !dadosConfig.isClosed()) {
                dadosConfig.close();
            }
            gerenciadorDados.close();
        }
    }

    /**
     * Registers a PrintingCallback on the Printooth printer once printing exists; onCreate calls
     * it for an already-paired printer and onActivityResult calls it again after pairing.
     */
    private void initListeners() {
        // The null check on printingCallback keeps the second call, after pairing, from
        // registering another callback.
        if (printing != null && printingCallback == null) {
            printingCallback = new PrintingCallback() {
                @Override
                public void disconnected() {
                    Toast.makeText(getApplicationContext(), "Desonectado", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void connectingWithPrinter() {
                    Toast.makeText(getApplicationContext(), "Conectando", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void printingOrderSentSuccessfully() {
                    Toast.makeText(getApplicationContext(), "Enviado para impressora", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void connectionFailed(String error) {
                    // Connection failures, errors and messages are also logged through
                    // Utils.sendLogEmail, wrapped in a Throwable so makeLogString can format them.
                    Utils.sendLogEmail("Falha na conexão :-" + Utils.makeLogString(context, new Throwable(error)));
                    Toast.makeText(getApplicationContext(), "Falha na conexão :" + error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    Utils.sendLogEmail("Erro: -" + Utils.makeLogString(context, new Throwable(error)));
                    Toast.makeText(getApplicationContext(), "Erro: " + error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onMessage(String message) {
                    Utils.sendLogEmail("Atenção: -" + Utils.makeLogString(context, new Throwable(message)));
                    Toast.makeText(getApplicationContext(), "Atenção: " + message, Toast.LENGTH_SHORT).show();
                }
            };
            // The callback is attached to the printer object Printooth returns, the same source as
            // printing.
            Printooth.INSTANCE.printer().setPrintingCallback(printingCallback);
        }
    }

    @Override
    public void onActionBackPress() {
        voltar(Activity.RESULT_OK);
    }

    /**
     * The result code is set before finish so the caller receives it.
     */
    private void voltar(int code) {
        setResult(code);
        finish();
    }

    /**
     * Asks for confirmation with wording for a pedido or an orçamento; answering no just closes
     * the dialog.
     */
    public void btnCancelarFormaPagamento_onClick(View v) {
        mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle("Atenção!");
        if (isOrcamento == 0) {
            mensagem.setMessage("Deseja realmente cancelar este pedido?");
        } else {
            mensagem.setMessage("Deseja realmente cancelar este orçamento?");
        }
        // Confirming returns RESULT_CANCELED to the caller.
        mensagem.setPositiveButton("Sim", (dialog, which) -> voltar(Activity.RESULT_CANCELED));
        mensagem.setNegativeButton("Não", null);
        mensagem.setIcon(R.drawable.warning);
        mensagem.show();
    }

    /**
     * For new sales, checks whether a row with this sale's id already exists and, if so, asks
     * before deleting its lines and header so FinalizaVenda can insert it again. The database
     * opened here stays open while the dialog waits and is closed by whichever button is pressed.
     */
    public void btnFinalizar_onClick(View v) {
        gerenciadorDados.open();
        /*
            VERIFICA SE JA EXISTE UM PEDIDO COM ESSE ID,
            CASO EXISTA, ELE REMOVE DAS BASES DE DADOS TOTAL Q POSSUA AQUELA VENDA
         */
        boolean pedidoJaExiste = false;
        Cursor dadosPedido = null;

        // Edited sales skip the check, since their row is updated later rather than inserted.
        if (novaVenda) {
            try {
                if (isOrcamento == 0) {
                    dadosPedido = gerenciadorDados.consultarPedido(-1, null, -1, "_id=" + pedido.getId(), null, "_id");
                } else {
                    dadosPedido = gerenciadorDados.consultarOrcamento(-1, null, -1, "_id=" + pedido.getId(), null, "_id");
                }


                if (dadosPedido != null && dadosPedido.getCount() > 0) {
                    pedidoJaExiste = true;
                }
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            } finally {
                dadosPedido.close();
            }
        }

        try{
            // Edited sales and new sales without a clash go straight to FinalizaVenda.
            if (pedidoJaExiste) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Atenção");
                builder.setMessage((isOrcamento == 0 ? "O pedido " : "O orçamento ") + "que você está tentando fazer já existe na base de dados. Seus dados serão substituídos. Deseja continuar?");
                builder.setIcon(R.drawable.warning);
                // Lines are removed before the header; the boolean results are only logged, so
                // FinalizaVenda runs even when a removal fails.
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            boolean resultadoRemocao = false;
                            if (isOrcamento == 0) {
                                resultadoRemocao = gerenciadorDados.removerLinhasPedido("cod_pedido=?", new String[]{String.valueOf(pedido.getId())});
                                Log.w(TAG, "Resultado exclusao linhas pedido " + pedido.getId() + ": " + resultadoRemocao);
                                resultadoRemocao = gerenciadorDados.removerPedido("_id=?", new String[]{String.valueOf(pedido.getId())});
                                Log.w(TAG, "Resultado exclusao pedido " + pedido.getId() + ": " + resultadoRemocao);
                            } else {
                                resultadoRemocao = gerenciadorDados.removerLinhasOrcamento("cod_orcamento=?", new String[]{String.valueOf(pedido.getId())});
                                Log.w(TAG, "Resultado exclusao linhas orcamento " + pedido.getId() + ": " + resultadoRemocao);
                                resultadoRemocao = gerenciadorDados.removerOrcamento("_id=?", new String[]{String.valueOf(pedido.getId())});
                                Log.w(TAG, "Resultado exclusao orcamento " + pedido.getId() + ": " + resultadoRemocao);
                            }
                        } catch (Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        } finally {
                            gerenciadorDados.close();
                            // Runs from finally, so an exception during removal still goes on to
                            // save the sale.
                            FinalizaVenda();
                        }
                    }
                });
                // Declining closes the database and the screen without calling setResult.
                builder.setNegativeButton("Não", (dialog, which) -> {
                    gerenciadorDados.close();
                    Toast.makeText(this, (isOrcamento == 0 ? "Pedido " : "Orçamento ") + "cancelado pelo usuário.", Toast.LENGTH_LONG).show();
                    finish();
                });
                builder.show();
            } else {
                // FinalizaVenda opens the database itself, so it is closed first.
                gerenciadorDados.close();
                FinalizaVenda();
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }
    }

    /**
     * Posts to the main thread, then requests all PERMISSIONS_LOCATION entries under code 2 when
     * BLUETOOTH_CONNECT is not granted; prepareBluetooth calls it only on Android 12
     * (Build.VERSION_CODES.S) and later.
     */
    private void checkBluetoothPermission() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A null adapter means the device has no Bluetooth, so a toast is shown instead of
            // asking for permissions.
            if (ActivityCompat.checkSelfPermission(ActivityFinalizaVenda.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                if (bluetoothAdapter == null) {
                    Utils.toastShow(ActivityFinalizaVenda.this, "O dispositivo não possui Bluetooth");
                } else {
                    ActivityCompat.requestPermissions(ActivityFinalizaVenda.this, PERMISSIONS_LOCATION, 2);
                }
            }
        });
    }

    /**
     * Asks the system to turn Bluetooth on; the answer comes back in onActivityResult under
     * REQUEST_ENABLE_BT.
     */
    private void enableBluetooth() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bluetoothAdapter == null) {
                Utils.toastShow(ActivityFinalizaVenda.this, "O dispositivo não possui Bluetooth");
            } else {
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
            }
        });
    }

    /**
     * Writes the sale. Order: read the email flag and the stock flags, copy the screen values into
     * pedido, for an edited sale return the old lines' stock and delete them, insert the new lines
     * while taking stock, handle flex credit for pedidos, insert or update the header, then show a
     * result dialog that leads to email, printing or closing.
     */
    private void FinalizaVenda() {
        LinhaVenda linhaVenda = new LinhaVenda();
        LinhaConfiguracao config = new LinhaConfiguracao();

        gerenciadorDados.open();

        // BUSCA AS CONFIGURACOES
        Cursor dadosConfig = null;
        // Rebuilt here so an error below shows through handler in a fresh dialog.
        mensagem = new AlertDialog.Builder(this);

        try {
            dadosConfig = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "permite_enviar_email_pedido"},
                    null, null, null, null, null);
            // A null cursor queues an error dialog through handler but still lets the save go on.
            if (dadosConfig != null) {
                if (dadosConfig.getCount() > 0) {
                    dadosConfig.moveToFirst();
                    configenvioEmail = dadosConfig.getString(dadosConfig.getColumnIndexOrThrow("permite_enviar_email_pedido"));
                }
                // enviaEmail takes the parsed flag; a parse failure lands in the catch, which
                // queues the error dialog while saving continues.
                enviaEmail = Integer.parseInt(configenvioEmail);
            } else {
                mensagem.setTitle(R.string.mensagemerro_titulo);
                mensagem.setMessage(R.string.mensagemerro_recuperaseenviaounaoenviaemail);
                mensagem.setIcon(R.drawable.error);
                mensagem.setNeutralButton(android.R.string.ok, null);
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            mensagem.setTitle(R.string.mensagemerro_titulo);
            mensagem.setMessage(R.string.mensagemerro_recuperaseenviaounaoenviaemail);
            mensagem.setIcon(R.drawable.error);
            mensagem.setNeutralButton(android.R.string.ok, null);
            handler.sendEmptyMessage(0);
        } finally {
            if (dadosConfig != null && !dadosConfig.isClosed()) {
                dadosConfig.close();
            }
        }
        gerenciadorDados.close();

        gerenciadorDados.open();

        dadosConfig = null;

        try {
            // Stock counting is configured separately for pedidos and orçamentos; a missing row
            // leaves both flags at LinhaConfiguracao's defaults.
            dadosConfig = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                            "contabiliza_estoque_em_pedido",
                            "contabiliza_estoque_em_orcamento"},
                    null, null, null, null, null);
            if (dadosConfig != null) {
                if (dadosConfig.getCount() > 0) {
                    dadosConfig.moveToFirst();
                    config.setContabilizaEstoqueEmPedido(dadosConfig.getInt(dadosConfig.getColumnIndexOrThrow("contabiliza_estoque_em_pedido")));
                    config.setContabilizaEstoqueEmOrcamento(dadosConfig.getInt(dadosConfig.getColumnIndexOrThrow("contabiliza_estoque_em_orcamento")));
                }
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        }

        // Only the value 1 turns stock counting on.
        boolean contabilizaEstoquePedido = config.getContabilizaEstoqueEmPedido() == 1;
        boolean contabilizaEstoqueOrcamento = config.getContabilizaEstoqueEmOrcamento() == 1;

        dadosConfig.close();

        // Screen values are copied into pedido at save time, so the net total uses the discount as
        // last set by the watchers, e.g. 200 - 15 = 185.
        pedido.setObservacao(etObservacao.getText().toString());
        pedido.setEFrete(swFrete.isChecked() ? 1 : 0);
        pedido.setTotalLiquido(pedido.getTotal() - pedido.getDesconto());
        pedido.setDataEntrega(etDataEntrega.getText().toString());

        // For an edited sale the stock taken by its saved lines is put back before those lines are
        // deleted, so the new lines can take stock afresh below.
        if (!novaVenda) {
            if (isOrcamento == 0) {
                // Only pedidos with stock counting on return stock; the saved lines are deleted
                // either way.
                if (contabilizaEstoquePedido) {
                    Cursor linhasPedido = gerenciadorDados.consultarLinhasPedido(pedido.getId());

                    if (linhasPedido != null) {
                        if (linhasPedido.getCount() > 0) {
                            linhasPedido.moveToFirst();
                            while (!linhasPedido.isAfterLast()) {
                                LinhaVenda linha = new LinhaVenda();

                                linha.setIdProduto(linhasPedido.getString(linhasPedido.getColumnIndexOrThrow("cod_produto")));
                                linha.setQtdItem(linhasPedido.getDouble(linhasPedido.getColumnIndexOrThrow("qtd_item")));
                                linha.setQtdTroca(linhasPedido.getDouble(linhasPedido.getColumnIndexOrThrow("qtd_troca_item")));
                                linha.setQtdBonificacao(linhasPedido.getDouble(linhasPedido.getColumnIndexOrThrow("qtd_bonificacao_item")));

                                // Adds back item, trade and bonus quantities, matching what the
                                // save subtracts. Example: a saved line of 5 sold and 1 traded
                                // returns 6; if the edited line now has 4, the save subtracts 4, a
                                // net of 4 taken instead of 6. Lot, expiry, size and colour come
                                // from a LinhaVenda that only had id and quantities set.
                                gerenciadorDados.atualizarEstoqueProduto(linha.getIdProduto(), linha.getQtdItem() + linha.getQtdTroca() + linha.getQtdBonificacao(), linha.getLoteProduto() ,linha.getValidadeProduto() ,linha.getTamanhoProduto() ,linha.getCorProduto());

                                linhasPedido.moveToNext();
                            }
                        }
                    }
                }
                // Saved lines are deleted and then reinserted from arrayLinhaVenda, so lines
                // removed on the previous screen disappear from the database.
                gerenciadorDados.removerLinhasPedido("cod_pedido=?", new String[]{String.valueOf(pedido.getId())});

                // With flex discount the discount stored with the pedido is first added back to the
                // seller's credit, because the one on screen is charged when the pedido is saved.
                // Example: credit 20, stored 10 and field 30 gives credit 30 here, then 30 − 30 = 0
                // below.
                if (gerenciadorDados.permiteDescontoFlex()) {
                    // The discount is re-read from the value field's text through
                    // virgulaParaPonto, replacing what the watchers left in pedido.
                    double desconto = Double.parseDouble(gerenciadorDados.virgulaParaPonto(etValorDesconto.getText().toString()));
                    pedido.setDesconto(desconto);
                    Cursor pedidoSalvo = gerenciadorDados.consultarPedido(-1, null, -1, "_id=?", new String[]{String.valueOf(pedido.getId())}, "_id");
                    this.creditoVendedor = this.creditoVendedor + pedidoSalvo.getDouble(pedidoSalvo.getColumnIndexOrThrow("desconto_pedido"));
                    pedidoSalvo.close();
                }

            } else {
                // Orçamento lines use their own column names; a failing query is logged and leaves
                // the cursor null, which skips the stock return.
                if (contabilizaEstoqueOrcamento) {
                    Cursor linhasOrcamento = null;

                    try {
                        linhasOrcamento = gerenciadorDados.consultarLinhasOrcamento(pedido.getId());
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }

                    if (linhasOrcamento != null) {
                        if (linhasOrcamento.getCount() > 0) {
                            linhasOrcamento.moveToFirst();
                            while (!linhasOrcamento.isAfterLast()) {

                                LinhaVenda linha = new LinhaVenda();

                                linha.setIdProduto(linhasOrcamento.getString(linhasOrcamento.getColumnIndexOrThrow("cod_produto_linha_orcamento")));
                                linha.setQtdItem(linhasOrcamento.getDouble(linhasOrcamento.getColumnIndexOrThrow("qtd_item_linha_orcamento")));

                                // Orçamentos only count the sold quantity, both when returning
                                // stock here and when taking it on save.
                                gerenciadorDados.atualizarEstoqueProduto(linha.getIdProduto(), linha.getQtdItem(), linha.getLoteProduto(), linha.getValidadeProduto(), linha.getTamanhoProduto(), linha.getCorProduto());

                                linhasOrcamento.moveToNext();
                            }
                        }
                    }
                }
                // Saved orçamento lines are deleted before the new ones are inserted.
                gerenciadorDados.removerLinhasOrcamento("cod_orcamento=?", new String[]{String.valueOf(pedido.getId())});
            }
        }

        boolean dadosInseridosComSucessoNaBase = false;

        // Pedido path: lines first, then flex credit, then the header; orçamentos have no credit
        // step.
        if (isOrcamento == 0) {
            // Flex permission is read in its own open and close pair before the line loop reopens
            // the database.
            boolean permiteDescontoFlex = false;
            gerenciadorDados.open();
            try {
                permiteDescontoFlex = gerenciadorDados.permiteDescontoFlex();
            } finally {
                gerenciadorDados.close();
            }

            gerenciadorDados.open();

            // Each line gets the sale id before insertion, so lines and header share it.
            for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                LinhaVenda linhaPedido = arrayLinhaVenda.get(i);
                linhaPedido.setIdVenda(pedido.getId());
                if (contabilizaEstoquePedido) {
                    // A negative quantity takes stock: 2 sold, 1 traded and 0 bonus pass -3.
                    double qtdItemTotal = (linhaPedido.getQtdItem() + linhaPedido.getQtdTroca() + linhaPedido.getQtdBonificacao()) * -1;
                    gerenciadorDados.atualizarEstoqueProduto(linhaPedido.getIdProduto(), qtdItemTotal, linhaPedido.getLoteProduto(), linhaPedido.getValidadeProduto(), linhaPedido.getTamanhoProduto(), linhaPedido.getCorProduto());
                }
                gerenciadorDados.inserirLinhaPedido(linhaPedido);

            }

            // Flex discount draws on the seller's credit. Example: credit 50 and discount 30 leave
            // credit 20; credit 50 and discount 80 cut the discount to 50, the net total becomes
            // total - 50 and the credit 0. The credit is written back even when the discount is 0.
            if (permiteDescontoFlex) {
                if (pedido.getDesconto() > 0) {
                    if (pedido.getDesconto() <= this.creditoVendedor) {
                        this.creditoVendedor = this.creditoVendedor - pedido.getDesconto();
                    } else {
                        pedido.setDesconto(this.creditoVendedor);
                        pedido.setTotalLiquido(pedido.getTotal() - pedido.getDesconto());
                        // The capped discount is also shown in the value field so the screen
                        // matches what is saved.
                        etValorDesconto.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())));
                        // The field's watchers close the database when it has focus.
                        gerenciadorDados.open();
                        this.creditoVendedor = 0;
                    }
                }
                // The remaining credit is stored against pedido's seller.
                gerenciadorDados.setCreditoVendedor(pedido.getVendedor(), this.creditoVendedor);
            }

            long resultado = -1;

            if (novaVenda) {
                resultado = gerenciadorDados.inserirPedido(pedido);
                // Success requires the id returned by inserirPedido to equal pedido's id.
                dadosInseridosComSucessoNaBase = resultado == pedido.getId();

                // The next pedido number stored in CONFIGURACAO becomes id + 1, e.g. 42 after
                // saving 41.
                ContentValues values = new ContentValues();
                values.put("numero_prox_pedido", pedido.getId() + 1);

                gerenciadorDados.atualizar("CONFIGURACAO", values, null, null);
            } else {
                // An update counts as success when atualizaPedido returns pedido's id.
                resultado = gerenciadorDados.atualizaPedido(pedido);
                if (resultado != pedido.getId()) {
                    dadosInseridosComSucessoNaBase = false;
                } else {
                    dadosInseridosComSucessoNaBase = true;
                }
            }
        } else {

            // Orçamento path: lines first, each stamped with the sale id, then the header.
            for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                LinhaVenda linhaOrcamento = arrayLinhaVenda.get(i);

                linhaOrcamento.setIdVenda(pedido.getId());

                // Each orçamento line's item discount is replaced by the whole sale discount when
                // there is one; with a discount of 10 and three lines, each line stores 10.
                if (pedido.getDesconto() > 0) {
                    linhaOrcamento.setDescontoItem(pedido.getDesconto());
                }

                // Only the sold quantity is taken, e.g. -2 for 2 sold.
                if (contabilizaEstoqueOrcamento) {
                    gerenciadorDados.atualizarEstoqueProduto(linhaOrcamento.getIdProduto(), linhaOrcamento.getQtdItem() * -1, linhaOrcamento.getLoteProduto(), linhaOrcamento.getValidadeProduto(), linhaOrcamento.getTamanhoProduto(), linhaOrcamento.getCorProduto());
                }

                gerenciadorDados.inserirLinhaOrcamento(linhaOrcamento);
                Log.w(TAG, "Linha " + (i + 1) + " do orcamento " + pedido.getId() + " inserida com sucesso na base de dados!");
            }

            long resultado = -1;

            if (novaVenda) {
                // Success again means the returned id equals pedido's id; numero_prox_orcamento
                // then advances to id + 1.
                resultado = gerenciadorDados.inserirOrcamento(pedido);
                dadosInseridosComSucessoNaBase = resultado == pedido.getId();

                ContentValues values = new ContentValues();
                values.put("numero_prox_orcamento", pedido.getId() + 1);

                gerenciadorDados.atualizar("CONFIGURACAO", values, null, null);
            } else {
                resultado = gerenciadorDados.atualizaOrcamento(pedido);
                if (resultado != pedido.getId()) {
                    dadosInseridosComSucessoNaBase = false;
                } else {
                    dadosInseridosComSucessoNaBase = true;
                }
            }
        }
        // Closed before the dialogs; email and printing reopen the database themselves.
        gerenciadorDados.close();

        // Built after the database is closed; its buttons lead to email, printing or closing.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityFinalizaVenda.this);

        if (dadosInseridosComSucessoNaBase) {

            if (isOrcamento == 0) {
                builder.setTitle("Pedido finalizado");
                builder.setMessage("Pedido " + (pedido.getId()) + " finalizado com sucesso!");
            } else {
                builder.setTitle("Orçamento finalizado");
                builder.setMessage("Orçamento " + (pedido.getId()) + " finalizado com sucesso!");
            }

            // A successful save also calls saveFiltroProduto on the FILTROS_PREFS preferences.
            GlobalPreferences preferences = new GlobalPreferences(getSharedPreferences("FILTROS_PREFS", MODE_PRIVATE));
            preferences.saveFiltroProduto("", "");

            builder.setIcon(R.drawable.accept);
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // With printing and email both on, the email question comes first and its
                        // no leads to the print question; printing alone goes straight to the
                        // print question; email alone asks about email and its no closes the
                        // screen; neither closes the screen. enviarEmail's own result dialog then
                        // leads to printing or closing the same way.
                        if (imprimePedido == 1) {
                            if (enviaEmail == 1) {
                                AlertDialog.Builder mensagemEmail = new AlertDialog.Builder(ActivityFinalizaVenda.this);
                                mensagemEmail.setTitle(R.string.enviar_email);
                                mensagemEmail.setMessage(R.string.deseja_enviar_os_dados_da_venda_para_o_email_do_cliente);
                                mensagemEmail.setPositiveButton(R.string.sim,
                                        (dialog1, which1) -> enviarEmail());
                                mensagemEmail.setNegativeButton(R.string.nao,
                                        (dialog1, which1) -> montaMensagemImpressao());
                                mensagemEmail.show();
                            } else {
                                montaMensagemImpressao();
                            }
                        } else {
                            if (enviaEmail == 1) {
                                AlertDialog.Builder mensagemEmail = new AlertDialog.Builder(ActivityFinalizaVenda.this);
                                mensagemEmail.setTitle(R.string.enviar_email);
                                mensagemEmail.setMessage(R.string.deseja_enviar_os_dados_da_venda_para_o_email_do_cliente);
                                mensagemEmail.setPositiveButton(R.string.sim,
                                        (dialog1, which1) -> enviarEmail());
                                mensagemEmail.setNegativeButton(R.string.nao,
                                        (dialog1, which1) -> finish());
                                mensagemEmail.show();
                            } else {
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    }
                }
            });
        } else {
            // Failure messages name the sale id.
            if (isOrcamento == 0) {
                builder.setTitle("Erro no pedido");
                builder.setMessage("Pedido " + pedido.getId() + " não foi finalizado com sucesso!");
            } else {
                builder.setTitle("Orçamento finalizado");
                builder.setMessage("Orçamento " + pedido.getId() + " não foi finalizado com sucesso!");
            }

            builder.setIcon(R.drawable.warning);
            // On failure the only way out is closing the screen.
            builder.setNeutralButton(android.R.string.ok, (dialog, which) -> finish());
        }

        builder.show();
    }

    /**
     * Reads permite_imprimir_pedido into imprimePedido: the parsed value when a row exists, 0 when
     * none does; a query or parse exception leaves the previous value.
     */
    private void getConfigImpressao() {

        gerenciadorDados.open();

        Cursor dadosConfig = null;

        try {
            dadosConfig = gerenciadorDados.consultar("CONFIGURACAO",
                    new String[]{
                            "permite_imprimir_pedido"},
                    null, null, null, null, null);

            if (dadosConfig != null && dadosConfig.getCount() > 0) {
                dadosConfig.moveToFirst();
                // The column is read as a string and parsed, so non-numeric text throws into the
                // catch.
                imprimePedido = Integer.parseInt(dadosConfig.getString(dadosConfig.getColumnIndexOrThrow("permite_imprimir_pedido")));
            } else {
                imprimePedido = 0;
            }

        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            if (dadosConfig != null && !dadosConfig.isClosed()) {
                dadosConfig.close();
            }
            gerenciadorDados.close();
        }
    }

    /**
     * On a worker thread, gathers company data, admin email, client email, seller name, product
     * lines and payment form name into fields, composes one text, and starts a SendEmail for the
     * client and another for the admin when each has an address. Every error and the final result
     * go through mensagem and handler, because dialogs have to be shown on the main thread.
     */
    private void enviarEmail() {

        Runnable enviarEmail = new Runnable() {
            @Override
            public void run() {
                // A new builder per run; handler shows whatever this builder holds when it
                // processes a message.
                mensagem = new AlertDialog.Builder(ActivityFinalizaVenda.this);
                //RECUPERA O NOME DA EMPRESA, SEU ENDERECO
                gerenciadorDados.open();

                Cursor consultarDadosEmpresa = null;

                try {
                    // Only the first EMPRESA row is used; telephone and email lines are added only
                    // when those columns are not null.
                    consultarDadosEmpresa = gerenciadorDados.consultar("EMPRESA", null, null, null, null, null, null);
                    if (consultarDadosEmpresa != null) {
                        if (consultarDadosEmpresa.getCount() > 0) {
                            consultarDadosEmpresa.moveToFirst();
                            empresa = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("nome_fantasia"))
                                    + "\n" + "Endereço: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("endereco"))
                                    + " - Bairro: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("bairro"))
                                    + "\n" + "Cidade: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cidade"))
                                    + " - CEP: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cep"))
                                    + "\n" + "CNPJ: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cnpj"))
                                    + " - IE: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("inscricao_estadual"))
                                    + "\n";
                            if (consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("telefone")) != null) {
                                empresa += "Telefone: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("telefone")) + "\n";
                            }
                            if (consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email")) != null) {
                                empresa += "E-mail: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email")) + "\n";
                            }
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        // Queuing the error does not stop the run: the later steps still execute
                        // and may refill mensagem and queue more messages.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                        consultarDadosEmpresa.close();
                    }
                }

                gerenciadorDados.close();


                //RECUPERA O EMAIL DO ADMINISTRADOR
                gerenciadorDados.open();

                consultarDadosEmpresa = null;

                try {
                    // Admin address comes from CONFIGURACAO's email_admin column.
                    consultarDadosEmpresa = gerenciadorDados.consultar("CONFIGURACAO", new String[]{
                                    "email_admin"},
                            null, null, null, null, null);
                    if (consultarDadosEmpresa != null) {
                        if (consultarDadosEmpresa.getCount() > 0) {
                            consultarDadosEmpresa.moveToFirst();
                            EmailADMIN = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email_admin"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailadmin);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailadmin);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                        consultarDadosEmpresa.close();
                    }
                }
                gerenciadorDados.close();

                //RECUPERA O EMAIL DO CLIENTE
                gerenciadorDados.open();
                consultarDadosEmpresa = null;

                try {
                    // The client's address is looked up by pedido's client id; with no row
                    // EmailCliente keeps its earlier value.
                    consultarDadosEmpresa = gerenciadorDados.consultar("CLIENTE", new String[]{"email"}, "_id=?",
                            new String[]{String.valueOf(pedido.getCliente())}, null, null, null);

                    if (consultarDadosEmpresa != null) {

                        if (consultarDadosEmpresa.getCount() > 0) {
                            consultarDadosEmpresa.moveToFirst();
                            EmailCliente = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email"));
                        }

                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailcliente);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailcliente);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                        consultarDadosEmpresa.close();
                    }
                }
                gerenciadorDados.close();

                //RECUPERA O NOME DO VENDEDOR
                gerenciadorDados.open();
                consultarDadosEmpresa = null;
                try {
                    // Seller name by pedido's seller id; imprimePedido refills the same field.
                    consultarDadosEmpresa = gerenciadorDados.consultar("VENDEDOR", new String[]{"nome"}, "_id=?",
                            new String[]{String.valueOf(pedido.getVendedor())}, null, null, null);

                    if (consultarDadosEmpresa != null) {
                        if (consultarDadosEmpresa.getCount() > 0) {
                            consultarDadosEmpresa.moveToFirst();
                            vendedor = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("nome"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                        consultarDadosEmpresa.close();
                    }
                }
                gerenciadorDados.close();

                //MONTA A STRING DE PRODUTOS

                gerenciadorDados.open();
                // One entry per sale line; each column has a default that stays when its
                // formatting throws, and the catch blocks are empty.
                for (int i = 0; i < arrayLinhaVenda.size(); i++) {

                    String descricaoComTamanhoFixo = "PRODUTO SEM NOME";
                    try {
                        String descricaoConcatenada = arrayLinhaVenda.get(i).getDescricaoProduto() + " " + arrayLinhaVenda.get(i).getObsProduto();
                        descricaoConcatenada = descricaoConcatenada.trim();
                        // Description and product observation are trimmed, padded with spaces to
                        // 59 characters and cut to exactly 59, so 'Café 500g' becomes that text
                        // followed by 50 spaces, and a longer text loses everything after its 59th
                        // character.
                        descricaoComTamanhoFixo = String.format(Locale.getDefault(), "%-59s", descricaoConcatenada);
                        descricaoComTamanhoFixo = descricaoComTamanhoFixo.substring(0, 59);
                    } catch (Exception e) {

                    }

                    String qtdComTamanhoFixo = "0,00";

                    try {
                        // Quantity with three decimals, prices and totals with two, each
                        // left-aligned in 13 characters so the columns line up.
                        qtdComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", arrayLinhaVenda.get(i).getQtdItem())));
                    } catch (Exception e) {

                    }

                    String precoComTamanhoFixo = "0,00";

                    try {
                        precoComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getPrecoItem())));
                    } catch (Exception e) {

                    }

                    String descontoComTamnhoFixo = "0,00";

                    try {
                        descontoComTamnhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getDescontoItem())));
                        // descontos grows by each line's discount and is later added to the sale
                        // discount in a pedido's Desc. Total.
                        descontos += arrayLinhaVenda.get(i).getDescontoItem();
                    } catch (Exception e) {

                    }

                    String totalComTamanhoFixo = "0,00";

                    try {
                        double totalItem = 0.0;
                        // Orçamento totals leave out the line discount, which FinalizaVenda filled
                        // with the whole sale discount; pedido totals subtract it. Example: 2 at
                        // 10.50 with a line discount of 1 gives 21.00 for an orçamento and 20.00
                        // for a pedido.
                        if (isOrcamento == 1) {
                            totalItem = arrayLinhaVenda.get(i).getQtdItem() * arrayLinhaVenda.get(i).getPrecoItem();
                        } else {
                            totalItem = arrayLinhaVenda.get(i).getQtdItem() * arrayLinhaVenda.get(i).getPrecoItem() - arrayLinhaVenda.get(i).getDescontoItem();
                        }
                        totalComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalItem)));
                    } catch (Exception e) {

                    }

                    // Orçamento entries leave out the Desc. Item column.
                    if (isOrcamento == 1) {
                        produtos += descricaoComTamanhoFixo + " Qtd.: " + qtdComTamanhoFixo + " R$ Unit.: " + precoComTamanhoFixo +" R$ Total: " + totalComTamanhoFixo + "\n\n";
                    } else {
                        produtos += descricaoComTamanhoFixo + " Qtd.: " + qtdComTamanhoFixo + " R$ Unit.: " + precoComTamanhoFixo + " Desc. Item: " + descontoComTamnhoFixo + " R$ Total: " + totalComTamanhoFixo + "\n\n";
                    }
                }

                //BUSCANDO FORMA DE PAGAMENTO

                gerenciadorDados.open();

                Cursor dadosEmail = null;

                try {
                    // The payment form name is looked up by the id the spinner listener stored.
                    dadosEmail = gerenciadorDados.consultar("FORMA_PAGAMENTO", new String[]{
                                    "nome_forma_pagamento"},
                            "_id=?", new String[]{String.valueOf(pedido.getFormaPagamento())},
                            null, null, null);

                    if (dadosEmail != null) {

                        if (dadosEmail.getCount() > 0) {
                            dadosEmail.moveToFirst();
                            formaPagamento = dadosEmail.getString(dadosEmail.getColumnIndexOrThrow("nome_forma_pagamento"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (dadosEmail != null && !dadosEmail.isClosed()) {
                        dadosEmail.close();
                    }
                }
                gerenciadorDados.close();

                //GERANDO E-MAIL

                gerenciadorDados.open();

                cabecalho = empresa + "\n";
                // Subject block: sale kind and id, seller, date as day/month/year without padding,
                // payment form and client name.
                assunto = (isOrcamento == 1 ? "Orçamento: " : "Pedido: ") + pedido.getId() + "\n" +
                        "Vendedor: " + vendedor + "\tData: " + pedido.getDia() + "/" + pedido.getMes() + "/" + pedido.getAno() + "\n" +
                        "Forma de Pagamento: " + formaPagamento + "\n" +
                        "Cliente: " + pedido.getNomeCliente() + "\n\n";

                if (isOrcamento == 1) {
                    // An orçamento with a discount shows only the sale discount and a total of
                    // gross minus that discount; without a discount the gross total is shown.
                    if (pedido.getDesconto() > 0) {
                        corpo_pedido = "Produtos:\n" + produtos + "Desconto:" + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())) + "\nValor Total: R$ " +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))) + "\n";
                    } else {
                        corpo_pedido = "Produtos:\n" + produtos + "Valor Total: R$ " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())) + "\n";
                    }
                } else {
                    // A pedido with a discount shows the sale discount, the total discount
                    // including line discounts, and the net value. Example: sale discount 5 and
                    // line discounts 2 and 3 give Desc. Total 10 and, on a gross 100, a total of
                    // 95.
                    if (pedido.getDesconto() > 0) {
                        corpo_pedido = "Produtos:\n" + produtos + "Desc. Venda:" + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto()))
                                + "\nDesc. Total:" + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getDesconto() + descontos))) + "\nValor Total: R$ " +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (pedido.getTotal() - pedido.getDesconto()))) + "\n";
                    } else {
                        corpo_pedido = "Produtos:\n" + produtos + "Valor Total: R$ " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())) + "\n";
                    }
                }

                Log.w("DESCRICAO", produtos);

                // Footer: the observation followed by fixed contact text.
                rodape = "Obs.: " + pedido.getObservacao() + "\n\n" +
                        "MENSAGEM ENVIADA VIA DISPOSITIVO MÓVEL\n\n" +
                        "Desenvolvido por NORTE DIGITAL\n" +
                        "Site: www.nortedigital.example\n" +
                        "Fone: (00)0000-0000";

                gerenciadorDados.close();

                gerenciadorDados.open();

                try {
                    // Header, subject, body and footer are joined in that order into the single
                    // text used for both recipients.
                    pedido_email = cabecalho + assunto + corpo_pedido + rodape;

                    String auxiliarMensagemErro = "";

                    //enviando e-mail pro cliente, se houver algum cadastrado
                    if (EmailCliente != null && !EmailCliente.isEmpty()) {

                        // The subject depends on the sale kind; the admin copy below uses the
                        // pedido subject in both cases.
                        SendEmail sender = new SendEmail((isOrcamento == 1 ? "Confirmação: Orçamento" : "Confirmação: Pedido de Venda"), pedido_email,
                                EmailCliente);

                        // Only an exception thrown by start() itself is caught here; its message,
                        // or localized message, or a fixed text, is added to the error list shown
                        // later.
                        try{
                            sender.start();
                        } catch (Exception e){
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                            resultadoEnvioEmail = false;
                            auxiliarMensagemErro += "Erro ao enviar o e-mail para o cliente da venda.\n";
                            if(e.getMessage() != null && !e.getMessage().isEmpty()){
                                auxiliarMensagemErro += e.getMessage() + "\n\n";
                            } else if(e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()){
                                auxiliarMensagemErro += e.getLocalizedMessage() + "\n\n";
                            } else{
                                auxiliarMensagemErro += "ERRO DESCONHECIDO\n\n";
                            }
                        }
                    } else {
                        // No client address counts as a failed send, so the final dialog shows the
                        // generic error unless another error text was collected.
                        resultadoEnvioEmail = false;
                    }

                    //enviando e-mail para o admin da empresa, se houver algo cadastrando
                    Log.d("emailADM", EmailADMIN);
                    // An empty admin address skips the copy without touching resultadoEnvioEmail.
                    if (EmailADMIN.isEmpty()) {
                        //sem e-mail do admin cadastrado
                        Log.d("emailADM", EmailADMIN);
                    } else {
                        SendEmail senderAdmin = new SendEmail("Cópia: Pedido de Venda", pedido_email,
                                EmailADMIN);

                        try{
                            senderAdmin.start();
                        } catch (Exception e){
                            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                            resultadoEnvioEmail = false;
                            auxiliarMensagemErro += "Erro ao enviar o e-mail para o empresa.\n";

                            if(e.getMessage() != null && !e.getMessage().isEmpty()){
                                auxiliarMensagemErro += e.getMessage() + "\n\n";
                            } else if(e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()){
                                auxiliarMensagemErro += e.getLocalizedMessage() + "\n\n";
                            } else{
                                auxiliarMensagemErro += "ERRO DESCONHECIDO\n\n";
                            }
                        }
                    }


                    try {

                        ContentValues pedidoEmail = new ContentValues();
                        pedidoEmail.put("email_enviado", 1);

                        // email_enviado is set to 1 on the PEDIDO row with pedido's id once both
                        // send attempts have been made.
                        gerenciadorDados.atualizar("PEDIDO", pedidoEmail, "_id=?", new String[]{String.valueOf(pedido.getId())});
                        pedidoEmail.clear();
                    } catch (Exception e) {
                        Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                        mensagem.setTitle("NAO");
                    }

                    // The OK button of either outcome goes on to the print question when printing
                    // is on, or closes the screen otherwise.
                    if (resultadoEnvioEmail) {
                        mensagem.setTitle(R.string.pronto);
                        mensagem.setMessage(R.string.email_enviado_com_sucesso);
                        mensagem.setIcon(R.drawable.accept);
                        mensagem.setNeutralButton(android.R.string.ok, (dialog, which) -> {
                            if (imprimePedido == 1) {
                                montaMensagemImpressao();
                            } else {
                                finish();
                            }
                        });
                    } else {
                        // Collected per-recipient errors replace the generic text when there are
                        // any.
                        String mensagemErro = "Houve um erro desconhecido ao tentar enviar o e-mail!\nVerifique o e-mail do cliente e da empresa";

                        if(!auxiliarMensagemErro.isEmpty()){
                            mensagemErro = auxiliarMensagemErro;
                        }

                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(mensagemErro);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, (dialog, which) -> {
                            if (imprimePedido == 1) {
                                montaMensagemImpressao();
                            } else {
                                finish();
                            }
                        });
                    }
                    // Queued after the result dialog is filled; handler shows it and dismisses the
                    // progress dialog.
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                    Log.e("SendMail", e.getMessage(), e);
                    resultadoEnvioEmail = false;
                    // An unexpected exception shows its message with a plain OK, which neither
                    // prints nor closes the screen.
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    String mensagemErro = "ERRO DESCONHECIDO";
                    if(e.getMessage() != null && !e.getMessage().isEmpty()){
                        mensagemErro = e.getMessage();
                    } else if(e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()){
                        mensagemErro = e.getLocalizedMessage();
                    }
                    mensagem.setMessage(mensagemErro);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    gerenciadorDados.close();
                }
            }
        };

        // Shown before the worker starts; the last argument makes it cancelable.
        mProgress = ProgressDialog.show(this, "",
                "Enviando e-mail. Por favor, aguarde...", false, true);
        // The Runnable runs on this new thread; its dialogs reach the screen only through handler.
        myThread = new Thread(enviarEmail);
        myThread.start();
    }

    // impressao
    private void imprimePedido() {

        // Builds the receipt on the main thread, one second after the print question is answered:
        // company, seller, product lines, payment form and client address are looked up, each
        // block is appended both to a PDF text and to printables, the PDF is created, print() is
        // called, and a dialog reports the result. Lookup errors only fill mensagemImprime, whose
        // title and message the final dialog overwrites.
        mensagemImprime = new AlertDialog.Builder(ActivityFinalizaVenda.this);

        StringBuilder pdfBuilder = new StringBuilder();

        //RECUPERA O NOME DA EMPRESA, SEU ENDERECO
        gerenciadorDados.open();

        Cursor consultarDadosEmpresa = null;

        try {
            // Company block for the receipt, same layout as the email's.
            consultarDadosEmpresa = gerenciadorDados.consultar("EMPRESA", null, null, null, null, null, null);
            if (consultarDadosEmpresa != null) {
                if (consultarDadosEmpresa.getCount() > 0) {

                    consultarDadosEmpresa.moveToFirst();
                    empresaImpressao = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("nome_fantasia"))
                            + "\n" + "Endereço: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("endereco"))
                            + " - Bairro: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("bairro"))
                            + "\n" + "Cidade: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cidade"))
                            + " - CEP: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cep"))
                            + "\n" + "CNPJ: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("cnpj"))
                            + " - IE: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("inscricao_estadual"))
                            + "\n";
                    if (consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("telefone")) != null) {
                        empresaImpressao += "Telefone: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("telefone")) + "\n";
                    }
                    if (consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email")) != null) {
                        empresaImpressao += "E-mail: " + consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("email")) + "\n";
                    }
                }
            } else {
                mensagemImprime.setTitle(R.string.mensagemerro_titulo);
                mensagemImprime.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                mensagemImprime.setIcon(R.drawable.error);
                mensagemImprime.setNeutralButton(android.R.string.ok, null);
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            mensagemImprime.setTitle(R.string.mensagemerro_titulo);
            mensagemImprime.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
            mensagemImprime.setIcon(R.drawable.error);
            mensagemImprime.setNeutralButton(android.R.string.ok, null);
        } finally {
            if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                consultarDadosEmpresa.close();
            }
        }

        gerenciadorDados.close();

        //RECUPERA O NOME DO VENDEDOR
        gerenciadorDados.open();
        consultarDadosEmpresa = null;

        try {
            // Seller name refilled for the receipt from pedido's seller id.
            consultarDadosEmpresa = gerenciadorDados.consultar("VENDEDOR", new String[]{"nome"}, "_id=?",
                    new String[]{String.valueOf(pedido.getVendedor())}, null, null, null);

            if (consultarDadosEmpresa != null) {
                if (consultarDadosEmpresa.getCount() > 0) {
                    consultarDadosEmpresa.moveToFirst();
                    vendedor = consultarDadosEmpresa.getString(consultarDadosEmpresa.getColumnIndexOrThrow("nome"));
                }
            } else {
                mensagemImprime.setTitle(R.string.mensagemerro_titulo);
                mensagemImprime.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
                mensagemImprime.setIcon(R.drawable.error);
                mensagemImprime.setNeutralButton(android.R.string.ok, null);
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));

            mensagemImprime.setTitle(R.string.mensagemerro_titulo);
            mensagemImprime.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
            mensagemImprime.setIcon(R.drawable.error);
            mensagemImprime.setNeutralButton(android.R.string.ok, null);
        } finally {
            if (consultarDadosEmpresa != null && !consultarDadosEmpresa.isClosed()) {
                consultarDadosEmpresa.close();
            }
        }
        gerenciadorDados.close();

        gerenciadorDados.open();
        StringBuilder produtosBuilder = new StringBuilder();

        //MONTA A STRING DE PRODUTOS
        for (int i = 0; i < arrayLinhaVenda.size(); i++) {

            // Same 59-character cut as the email, but the description is not trimmed before the
            // cut and the padding is trimmed when appended.
            String descricaoComTamanhoFixo = "PRODUTO SEM NOME";
            try {
                String descricaoConcatenada = arrayLinhaVenda.get(i).getDescricaoProduto() + " " + arrayLinhaVenda.get(i).getObsProduto();
                descricaoComTamanhoFixo = String.format(Locale.getDefault(), "%-59s", descricaoConcatenada);
                descricaoComTamanhoFixo = descricaoComTamanhoFixo.substring(0, 59);
            } catch (Exception e) {

            }

            // Product code padded to 13 characters; ' --- ' stays only if formatting throws.
            String idComTamanhoFixo = " --- ";
            try {
                idComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", arrayLinhaVenda.get(i).getIdProduto());
            } catch (Exception e) {

            }

            String qtdComTamanhoFixo = "0,00";

            try {
                qtdComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", arrayLinhaVenda.get(i).getQtdItem())));
            } catch (Exception e) {

            }

            String precoComTamanhoFixo = "0,00";

            try {
                precoComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getPrecoItem())));
            } catch (Exception e) {

            }

            String descontoComTamnhoFixo = "0,00";

            try {
                descontoComTamnhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getDescontoItem())));
            } catch (Exception e) {

            }

            String totalComTamanhoFixo = "0,00";

            try {
                // Receipt totals subtract the line discount for orçamentos as well, so an
                // orçamento saved with a sale discount of 10 prints each line total 10 lower than
                // its email.
                double totalItem =  arrayLinhaVenda.get(i).getQtdItem() * arrayLinhaVenda.get(i).getPrecoItem() - arrayLinhaVenda.get(i).getDescontoItem();
                totalComTamanhoFixo = String.format(Locale.getDefault(), "%-13s", gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalItem)));
            } catch (Exception e) {

            }

            // Each product takes several receipt lines: description, code, quantity with unit
            // price, optional discount, total, then a blank line.
            produtosBuilder.append(descricaoComTamanhoFixo.trim()).append("\n");
            produtosBuilder.append(" Codigo: ").append(idComTamanhoFixo).append("\n");
            produtosBuilder.append(" Qtd.: ").append(qtdComTamanhoFixo).append(" R$ Unit.: ").append(precoComTamanhoFixo).append("\n");
            // The discount row is left out when its trimmed text is 0,00, the same text as its
            // default.
            if(!descontoComTamnhoFixo.isEmpty() && !descontoComTamnhoFixo.trim().equals("0,00")){
                produtosBuilder.append(" Desc.: ").append(descontoComTamnhoFixo).append("\n");
            }
            produtosBuilder.append(" R$ Total: ").append(totalComTamanhoFixo).append("\n");
            produtosBuilder.append("\n");
            // Reassigned after each line, so once the loop ends it holds all lines; with no lines
            // it keeps its previous value.
            produtosImpressao = produtosBuilder.toString();
        }

        //BUSCANDO FORMA DE PAGAMENTO

        gerenciadorDados.open();

        Cursor dadosEmail = null;

        try {
            // Payment form name by the id chosen through the spinner.
            dadosEmail = gerenciadorDados.consultar("FORMA_PAGAMENTO", new String[]{
                            "nome_forma_pagamento"},
                    "_id=?", new String[]{String.valueOf(pedido.getFormaPagamento())},
                    null, null, null);

            if (dadosEmail != null) {

                if (dadosEmail.getCount() > 0) {
                    dadosEmail.moveToFirst();
                    formaPagamento = dadosEmail.getString(dadosEmail.getColumnIndexOrThrow("nome_forma_pagamento"));
                }
            } else {
                mensagemImprime.setTitle(R.string.mensagemerro_titulo);
                mensagemImprime.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
                mensagemImprime.setIcon(R.drawable.error);
                mensagemImprime.setNeutralButton(android.R.string.ok, null);
            }
        } catch (Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            mensagemImprime.setTitle(R.string.mensagemerro_titulo);
            mensagemImprime.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
            mensagemImprime.setIcon(R.drawable.error);
            mensagemImprime.setNeutralButton(android.R.string.ok, null);
        } finally {
            if (dadosEmail != null && !dadosEmail.isClosed()) {
                dadosEmail.close();
            }
        }
        gerenciadorDados.close();

        //CRIANDO O CUPOM

        //gravação do cabeçalho
        gerenciadorDados.open();

        addPrintable("\n");
        
        // Header block: company data followed by a blank line.
        cabecalhoImpressao = empresaImpressao + "\n";
        pdfBuilder.append(cabecalhoImpressao);
        addPrintable(cabecalhoImpressao);


        // Client address lines are added only when consultarCliente returns a client whose id is
        // greater than 0.
        Cliente cliente = gerenciadorDados.consultarCliente(pedido.getCliente());

        // The receipt puts seller, date, payment and client on separate lines, unlike the email
        // subject.
        assuntoImpressao = (isOrcamento == 1 ? "Orçamento: " : "Pedido: ") + pedido.getId() + "\n" +
                "Vendedor: " + vendedor + "\n" +
                "Data: " + pedido.getDia() + "/" + pedido.getMes() + "/" + pedido.getAno() + "\n" +
                "Pagto: " + formaPagamento + "\n" +
                "Cliente: " + pedido.getNomeCliente() + "\n" +
                (cliente.getId() > 0 ? "Endereço: " + cliente.getEndereco() + "\n" + "Bairro: " + cliente.getBairro() + "\n" + "Cidade: " + cliente.getCidade() + "\n" : "");
        pdfBuilder.append(assuntoImpressao);
        addPrintable(assuntoImpressao);
        //gravação dos produtos

        corpo_pedidoImpressao = "Produtos:\n" + produtosImpressao + "VT: R$ " + gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())) + "\n";
        // VT is the gross total; the receipt shows no sale discount.
        pdfBuilder.append(corpo_pedidoImpressao);
        addPrintable(corpo_pedidoImpressao);

        //gravação do rodapé

        GlobalPreferences globalPreferences = new GlobalPreferences(context);
        String adicional = globalPreferences.getImpressaoAdicional();
        // Observation and the extra text from GlobalPreferences are each added only when not
        // blank.
        rodapeImpressao = "Obs.:\n" + (!pedido.getObservacao().trim().isEmpty() ? pedido.getObservacao() + "\n" : "") +
                (!adicional.trim().isEmpty() ? adicional + "\n" : "") +
                "MENSAGEM ENVIADA VIA DISP. MOVEL\n\n" +
                "Desenvolvido por NORTE DIGITAL\nSite: www.nortedigital.example\nFone: (00)0000-0000";

        pdfBuilder.append(rodapeImpressao);
        addPrintable(rodapeImpressao);
        // The PDF is named after the sale id, e.g. PEDIDO-41.pdf for id 41, for orçamentos as
        // well.
        File pdf = PDFManager.createPDF(pdfBuilder.toString(),
                "PEDIDO-" + pedido.getId() + ".pdf", context);

        Toast.makeText(context, "PDF criado", Toast.LENGTH_LONG).show();
        this.pdfFile = pdf;
        // A trailing blank block is added last so the footer is followed by empty lines when
        // printed.
        addPrintable("\n\n");
        // With no paired printer, print() only launches the scanner and returns without setting
        // impressaoEnviada; the pending printables are sent from onActivityResult after pairing.
        print();
        gerenciadorDados.close();
        // impressaoEnviada == 1 selects the success dialog, which only dismisses itself. The other
        // dialog closes the screen on OK.
        if (impressaoEnviada == 1) {
            // Dialogs are posted to the main looper; imprimePedido already runs there, so this
            // only delays them until the current work finishes.
            new Handler(Looper.getMainLooper()).post(() -> {
                mensagemImprime.setTitle("Sucesso");
                mensagemImprime.setMessage("PDF criado em downloads. \n Impresso com sucesso");
                mensagemImprime.setIcon(R.drawable.accept);
                mensagemImprime.setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                mensagemImprime.show();
            });
        } else {
            // The warning dialog's OK closes the screen; its title and message depend on whether
            // createPDF returned a file.
            new Handler(Looper.getMainLooper()).post(() -> {
                if(pdf != null){
                    mensagemImprime.setTitle("Atenção");
                    mensagemImprime.setMessage("PDF criado em downloads. \n Não foi possivel imprimir o pedido, verifique o pareamento com a impressora.");
                } else {
                    mensagemImprime.setTitle("ERRO");
                    mensagemImprime.setMessage("Não foi possivel imprimir o pedido, verifique o pareamento com a impressora.");
                    mensagemImprime.setIcon(R.drawable.error);
                }

                mensagemImprime.setNeutralButton(android.R.string.ok, (dialog, which) -> finish());
                mensagemImprime.show();
            });
        }
    }

    /**
     * Sends the collected printables when a printer is paired and printing is set;
     * impressaoEnviada becomes 1 as soon as the job is handed over, while the outcome arrives
     * through the PrintingCallback toasts.
     */
    private void print() {
        if (!Printooth.INSTANCE.hasPairedPrinter()) {
            // Request code 115 brings control back to onActivityResult, which prints once a
            // printer is paired.
            startActivityForResult(new Intent(this, ScanningActivity.class), 115);
        } else {
            if (!printables.isEmpty()) {
                if(printing != null){
                    printing.print(printables);
                    impressaoEnviada = 1;
                }
            }
        }
    }

    /**
     * Appends one text block in code page PC1252 followed by one new line; the raw byte block is
     * added only in front of the first text.
     */
    private void addPrintable(String text) {
        // An empty list means this is the first block of a receipt.
        if(printables.isEmpty()){
            printables.add(new RawPrintable.Builder(new byte[]{27, 100, 4}).build()); // avanço de linhas em modo raw
        }
        printables.add(new TextPrintable.Builder()
                .setText(text)
                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                .setNewLinesAfter(1)
                .build());
    }

    /**
     * Below Android 12 a disabled adapter triggers the enable request; on 12 and later only the
     * runtime permission is checked, whether Bluetooth is on or not.
     */
    private void prepareBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // Build.VERSION_CODES.S is Android 12, where BLUETOOTH_CONNECT became a runtime
                // permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    enableBluetooth();
                } else {
                    checkBluetoothPermission();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    checkBluetoothPermission();
                }
            }
        } else {
            Utils.toastShow(ActivityFinalizaVenda.this, "O dispositivo não possui Bluetooth.");
        }

    }

    /**
     * Asks whether to print; yes schedules imprimePedido on this thread's looper one second later,
     * no closes the screen.
     */
    private void montaMensagemImpressao() {
        AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
        mensagem.setTitle("Impressão");
        mensagem.setMessage("Deseja imprimir pedido?");
        mensagem.setPositiveButton(R.string.sim, (dialog, which) ->
                new Handler().postDelayed(this::imprimePedido, 1000));
        mensagem.setNegativeButton(R.string.nao, (dialog, which) -> finish());
        mensagem.show();
    }

    /**
     * Request code 2 comes from checkBluetoothPermission; a full grant does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // A single denied permission shows one toast and returns.
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        Utils.toastShow(getApplicationContext(), "Autorize a permissão de Bluetooth");
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Handles the Bluetooth enable request and the Printooth scanning screen under request code
     * 115.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The enable result only produces a toast; nothing is retried.
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Utils.toastShow(getApplicationContext(), "Bluetooth está ativo");
                }
                else {
                    Utils.toastShow(getApplicationContext(), "Bluetooth não foi ativado");
                }
                break;
            case 115:
                // After pairing, printing is set and the callback registered, then any printables
                // left by imprimePedido are printed; impressaoEnviada is not changed here.
                if (Printooth.INSTANCE.hasPairedPrinter()) {
                    printing = Printooth.INSTANCE.printer();
                    initListeners();
                    // printables still holds the whole receipt built by imprimePedido, since
                    // nothing clears it.
                    if (!printables.isEmpty()) {
                        if(printing != null){
                            printing.print(printables);
                        }
                    }
                }
                break;
        }
    }
}
