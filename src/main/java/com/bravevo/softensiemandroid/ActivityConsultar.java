/*
 * Lists either sales orders (PEDIDO) or quotes (ORCAMENTO) from the local database, chosen by the
 * consultaOrcamento flag that every query, column name and message reads. The list is filled by
 * full-table loads from onCreate, tab changes, onRestart and single deletes, or by filtrar, which
 * builds a WHERE text from the name, CPF/CNPJ and period filters. Each load also sums the rows'
 * net totals into the footer. Every database use is bracketed by open and close on
 * gerenciadorDados. Rows open in ActivityVenda, are deleted in batches through checkboxes, or are
 * deleted or e-mailed singly from a long-press menu.
 */
package com.bravevo.softensiemandroid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.bravevo.softensiemandroid.adapters.CheckBoxCallBack;
import com.bravevo.softensiemandroid.adapters.VendaListAdapter;
import com.bravevo.softensiemandroid.componentes.SiemEditText;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.SendEmail;
import com.bravevo.softensiemandroid.models.Data;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Pedido;
import com.bravevo.softensiemandroid.models.ShowIcon;
import com.bravevo.softensiemandroid.models.Venda;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ActivityConsultar extends SiemActivity {

    /**
     * Holds the activity itself, so anonymous listeners and the list adapters can reach a Context
     * without qualifying this.
     */
    private Context context;

    /**
     * Start and end of the period filter as day, 1-based month and year. They start at today's
     * date and are changed only by the two date pickers. processPeriodoWhereString reads them
     * directly, not the text fields.
     */
    int diaPeriodoInicial;
    int mesPeriodoInicial;
    int anoPeriodoInicial;
    int diaPeriodoFinal;
    int mesPeriodoFinal;
    int anoPeriodoFinal;

    /**
     * Each method that queries calls open first and close after, often in a finally block, so no
     * method here relies on the database staying open between calls.
     */
    private DbAdapter gerenciadorDados;   // Gerenciador de dados

    /**
     * True selects the ORCAMENTO table with its *_orcamento columns, false selects PEDIDO with its
     * *_pedido columns. It comes from the intent extra, is changed by tab selection, and decides
     * every query, list row mapping, title, dialog text and e-mail layout.
     */
    private boolean consultaOrcamento;

    private TextView txvTotal;
    private EditText etFiltroPeriodoInicialVenda;
    private EditText etFiltroPeriodoFinalVenda;
    private ListView list;
    private LinearLayout containerFiltroPeriodo;
    /**
     * Single text field shared by the name, CNPJ and CPF filters. The active button sets its hint,
     * and it is disabled when none of those three is on.
     */
    private SiemEditText edtFiltro;

    private Button btnNome;
    private Button btnCNPJ;
    private Button btnPeriodo;
    private Button btnCPF;

    /**
     * Built by the e-mail worker thread with the result or error text, and shown by handler on the
     * thread that owns it.
     */
    AlertDialog.Builder mensagem;
    /**
     * Shown while the e-mail is being prepared and sent; handler dismisses it before showing
     * mensagem.
     */
    ProgressDialog mProgress;
    /**
     * Worker thread running the e-mail Runnable created in enviarEmail; replaced on every send.
     */
    Thread myThread;

    //ENVIAR E-MAIL
    Button btnExcluirVenda;
    /**
     * Both buttons are looked up from the long-press menu dialog each time it opens, so these
     * fields point at the views of the last menu shown.
     */
    Button btnEnviarVendaEmail;
    /**
     * Header of the sale being e-mailed, filled on the calling thread in enviarEmail and read
     * afterwards by the worker thread.
     */
    private Pedido pedido;
    /**
     * Reset to true at the start of each send. It turns false when the client has no e-mail, when
     * a send throws, or when the final step throws, and it picks the success or error dialog.
     */
    boolean resultadoEnvioEmail =true;

    /**
     * Item lines of the sale being e-mailed, replaced with a new list at each send before the line
     * query runs.
     */
    private ArrayList<LinhaVenda> arrayLinhaVenda;

    /**
     * Pieces of the e-mail text written by the worker thread. The message is cabecalho + assunto +
     * corpo_pedido + rodape, where cabecalho is empresa plus a blank line and corpo_pedido embeds
     * produtos.
     */
    String empresa ="";
    String EmailADMIN ="";
    String EmailCliente ="";
    String vendedor ="";
    String produtos ="";
    String formaPagamento ="";
    String cabecalho ="";
    String assunto ="";
    String corpo_pedido ="";
    /**
     * Sum of the item discounts of the sale being e-mailed, reset to zero in enviarEmail and added
     * into the order's "Desc. Total" line.
     */
    Double descontos =0.00;
    String rodape ="";
    String pedido_email ="";

    /**
     * Indexes into isChecked. Name, CNPJ and CPF exclude one another, while period combines with
     * any of them. The click handlers never leave all four false: a toggle that would do so is
     * undone. For example, with only Nome on, tapping Nome flips it to false, hasBtnChecked then
     * finds nothing, and the flag is set back to true.
     */
    private final int nome = 0;
    private final int cnpj = 1;
    private final int periodo = 2;
    private final int cpf = 3;
    //checked[0] => Checkbox Nome
    //checked[1] => Checkbox CNPJ
    //checked[2] => Checkbox Periodo
    //checked[3] => Checkbox CPF
    private boolean[] isChecked = {true, false, false, false};

    /**
     * One flag per list row, in adapter order. Every reload clears it and adds false for each row
     * it reads, so index i always matches adapter position i. It is handed to VendaListAdapter and
     * read by performDeleteVenda and by the checkbox callback.
     */
    private final List<Boolean> linhasSelecionadas = new ArrayList<>();

    /**
     * Whether the delete icon is currently shown in the action bar; the checkbox callback uses it
     * to send each icon change only once.
     */
    private boolean hasSelected = false;

    private CheckBoxCallBack listCheckBoxCallBack;

    /**
     * Sets up views, listeners and the first list. The consultaOrcamento extra must be read before
     * config and the tab selection, because both depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed first so that any uncaught exception from here on goes through
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        this.gerenciadorDados = new DbAdapter(this);

        // The layout must be set before any findViewById below, or the lookups would return null.
        setContentView(R.layout.consultar);

        this.context = this;

        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12. That is the form
        // the period query compares with mes_pedido and mes_orcamento.
        diaPeriodoInicial = diaPeriodoFinal = calendar.get(Calendar.DAY_OF_MONTH);
        mesPeriodoInicial = mesPeriodoFinal = calendar.get(Calendar.MONTH) + 1;
        anoPeriodoInicial = anoPeriodoFinal = calendar.get(Calendar.YEAR);

        final Intent i = getIntent();

        // Verifica se tem parametros
        if (i != null) {

            // A missing extra gives false, so the screen opens on orders.
            consultaOrcamento = i.getBooleanExtra("consultaOrcamento", false);
        }

        // The title names quotes or orders from consultaOrcamento, which is why this follows the
        // intent read.
        config(getString(R.string.consultar, consultaOrcamento ? getString(R.string.orcamentos) : getString(R.string.pedidos)),
                new ConfigActions(this, this));

        super.onCreate(savedInstanceState);

        // Keeps the action-bar icon in step with the row checkboxes. onCheck sends ShowIcon.DELETE
        // only for the first checked row. onUnCheck rescans linhasSelecionadas, because unchecking
        // one row does not mean none is left, and it sends ShowIcon.NONE only when no flag is true.
        listCheckBoxCallBack = new CheckBoxCallBack() {
            @Override
            public void onCheck() {
                if (!hasSelected) {
                    showActionBarIcon(new ShowIcon(ShowIcon.DELETE));
                    hasSelected = true;
                }
            }

            @Override
            public void onUnCheck() {
                if (hasSelected) {
                    hasSelected = false;
                    for (boolean b : linhasSelecionadas) {
                        if (b) {
                            hasSelected = true;
                            break;
                        }
                    }
                }
                if (!hasSelected) {
                    showActionBarIcon(new ShowIcon(ShowIcon.NONE));
                }
            }
        };


        final TabLayout layout = findViewById(R.id.tab_layout);
        edtFiltro = findViewById(R.id.edt_filtro);
        etFiltroPeriodoInicialVenda = findViewById(R.id.consulta_venda_periodoInicial);
        etFiltroPeriodoFinalVenda = findViewById(R.id.consulta_venda_periodoFinal);
        btnNome = findViewById(R.id.btn_nome);
        btnCNPJ = findViewById(R.id.btn_cnpj);
        btnCPF = findViewById(R.id.btn_cpf);
        btnPeriodo = findViewById(R.id.btn_periodo);
        txvTotal = findViewById(R.id.txv_valor);
        list = findViewById(R.id.lista_principal);
        containerFiltroPeriodo = findViewById(R.id.periodo_container);
        // Must run after the buttons, the filter field and the period container are found, since
        // it attaches listeners to them and paints the starting state.
        initFiltroButtons();

        FloatingActionButton insertButton = findViewById(R.id.novo);

        // A tap opens the row in ActivityVenda; a long press is handled separately below.
        list.setOnItemClickListener(itemClickListener);

        insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ActivityCliente receives the mode as an int, 1 for quotes and 0 for orders, not
                // as a boolean.
                int isOrcamento = ((consultaOrcamento) ? 1 : 0);

                Intent intent = new Intent(getApplicationContext(), ActivityCliente.class);

                intent.putExtra("isOrcamento", isOrcamento);

                startActivity(intent);
            }
        });

        // Both fields show today's date in the R.string.data format, filled with day, month and
        // year in that order.
        etFiltroPeriodoInicialVenda.setText(String.format(getString(R.string.data), diaPeriodoInicial, mesPeriodoInicial, anoPeriodoInicial));
        etFiltroPeriodoFinalVenda.setText(String.format(getString(R.string.data), diaPeriodoFinal, mesPeriodoFinal, anoPeriodoFinal));

        // Tab 0 is orders and tab 1 is quotes. A selection switches the mode, reloads the full
        // table without applying the active filters, and retitles the screen. The open and close
        // wrap the list method because getPedidosList and getOrcamentosList do not open the
        // database themselves.
        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                gerenciadorDados.open();
                if (tab.getPosition() == 0) {
                    consultaOrcamento = false;
                    getPedidosList();
                    setTitle(getString(R.string.consultar, getString(R.string.pedidos)));
                }
                if (tab.getPosition() == 1) {
                    consultaOrcamento = true;
                    getOrcamentosList();
                    setTitle(getString(R.string.consultar, getString(R.string.orcamentos)));
                }
                gerenciadorDados.close();
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The mode is copied first so that this block works from the value read from the intent.
        boolean selectOrcamentos = consultaOrcamento;

        // Selecting tab 1 fires onTabSelected, which already loads quotes. Selecting tab 0 while
        // it is already the current tab only fires onTabReselected, so the explicit load below is
        // what fills the list in that case.
        if (selectOrcamentos) {
            Objects.requireNonNull(layout.getTabAt(1)).select();
        } else {
            Objects.requireNonNull(layout.getTabAt(0)).select();
        }

        // Loads the full table for the starting mode; in quote mode this repeats the load done by
        // the tab listener.
        gerenciadorDados.open();
        if (selectOrcamentos) {
            getOrcamentosList();
        } else {
            getPedidosList();
        }
        gerenciadorDados.close();

        // Remove o foco do campo
        etFiltroPeriodoInicialVenda.setFocusable(false);
        // With focus turned off, a tap goes to the click listener and opens the date picker
        // instead of the keyboard, so the dates change only through the picker.
        etFiltroPeriodoFinalVenda.setFocusable(false);

        etFiltroPeriodoInicialVenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The picker opens only while the period filter is on; otherwise the tap does
                // nothing.
                if(isChecked[periodo]) {
                    // Abre calendario
                    new DatePickerDialog(ActivityConsultar.this, new DatePickerDialog.OnDateSetListener() {
                        // DatePicker gives a 0-based month, so 1 is added when storing and 1 is
                        // taken away when the stored values seed the picker.
                        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {

                            diaPeriodoInicial = dia;
                            mesPeriodoInicial = mes+1;
                            anoPeriodoInicial = ano;

                            String data = String.format(getString(R.string.data), diaPeriodoInicial, mesPeriodoInicial, anoPeriodoInicial);

                            etFiltroPeriodoInicialVenda.setText(data);
                            // Each date change reruns the filter at once, with the new start date
                            // already in the fields that processPeriodoWhereString reads.
                            ActivityConsultar.this.filtrar();
                        }
                    }, anoPeriodoInicial, mesPeriodoInicial -1, diaPeriodoInicial).show();
                }
            }
        });

        etFiltroPeriodoFinalVenda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(isChecked[periodo]) {
                    // Abre calendario
                    new DatePickerDialog(ActivityConsultar.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {

                            // Same conversion as the start date: the 0-based picker month is
                            // stored 1-based and the field text is rebuilt before filtering.
                            diaPeriodoFinal = dia;
                            mesPeriodoFinal = mes+1;
                            anoPeriodoFinal = ano;

                            String data = String.format(getString(R.string.data), diaPeriodoFinal, mesPeriodoFinal, anoPeriodoFinal);

                            etFiltroPeriodoFinalVenda.setText(data);
                            ActivityConsultar.this.filtrar();
                        }
                    }, anoPeriodoFinal, mesPeriodoFinal -1, diaPeriodoFinal).show();
                }
            }
        });

        // The row id is handed on, and exibeMenuExcluirVenda uses it as the adapter position.
        // Returning true consumes the long press, so the item click does not also fire.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                exibeMenuExcluirVenda(id);

                return true;
            }
        });

        edtFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text reruns filtrar, including the setText(null) done when a
                // filter button is turned on.
                filtrar();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns true as soon as any of the four flags is set. The handlers call it right after
     * turning a flag off, so false means that toggle would leave no filter on.
     */
    private boolean hasBtnChecked() {
        for (boolean bl : isChecked) {
            if (bl) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each handler flips its own flag first and then acts on the new value. Turning on Nome, CNPJ
     * or CPF clears the other two, clears the text, which reruns filtrar through the TextWatcher,
     * and sets the field hint. Turning one off keeps the list as it is until the next filtrar
     * call.
     */
    private void initFiltroButtons() {

        btnNome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked[nome] = !isChecked[nome];
                if (isChecked[nome]) {
                    // Nome, CNPJ and CPF share edtFiltro, so turning one on switches off whichever
                    // of the other two was on and restores its unselected look.
                    if (isChecked[cnpj]) {
                        isChecked[cnpj] = false;
                        uncheckBtn(btnCNPJ);
                    }
                    if (isChecked[cpf]) {
                        isChecked[cpf] = false;
                        uncheckBtn(btnCPF);
                    }
                    checkBtn(btnNome);
                    edtFiltro.setText(null);
                    edtFiltro.setEnabled(true);
                    edtFiltro.setHint(getString(R.string.digite_nome_cliente));
                } else {
                    // The field is disabled only when neither CNPJ nor CPF still needs it. With
                    // just the period filter left on, it becomes disabled and loses its hint.
                    if (hasBtnChecked()) {
                        uncheckBtn(btnNome);
                        if (!isChecked[cnpj] && !isChecked[cpf]) {
                            edtFiltro.setEnabled(false);
                            edtFiltro.setHint(null);
                        }
                    } else {
                        // No other flag is on, so the toggle is undone and Nome stays selected;
                        // the button keeps its selected look because it was never repainted.
                        isChecked[nome] = !isChecked[nome];
                    }
                }
            }
        });

        // Same rules as the Nome button, with CNPJ as the active text filter and its own hint.
        btnCNPJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked[cnpj] = !isChecked[cnpj];
                if (isChecked[cnpj]) {
                    if (isChecked[nome]) {
                        isChecked[nome] = false;
                        uncheckBtn(btnNome);
                    }
                    if (isChecked[cpf]) {
                        isChecked[cpf] = false;
                        uncheckBtn(btnCPF);
                    }
                    checkBtn(btnCNPJ);
                    edtFiltro.setText(null);
                    edtFiltro.setEnabled(true);
                    edtFiltro.setHint(getString(R.string.digite_cnpj_cliente));
                } else {
                    if (hasBtnChecked()) {
                        uncheckBtn(btnCNPJ);
                        if (!isChecked[nome] && !isChecked[cpf]) {
                            edtFiltro.setEnabled(false);
                            edtFiltro.setHint(null);
                        }
                    } else {
                        // Undoes the toggle when CNPJ was the only filter on, keeping at least one
                        // flag true.
                        isChecked[cnpj] = !isChecked[cnpj];
                    }
                }
            }
        });

        // Same rules as the Nome button, with CPF as the active text filter. CPF and CNPJ run the
        // same stripped-digit query in filtrar.
        btnCPF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked[cpf] = !isChecked[cpf];
                if (isChecked[cpf]) {
                    if (isChecked[nome]) {
                        isChecked[nome] = false;
                        uncheckBtn(btnNome);
                    }
                    if (isChecked[cnpj]) {
                        isChecked[cnpj] = false;
                        uncheckBtn(btnCNPJ);
                    }
                    checkBtn(btnCPF);
                    edtFiltro.setText(null);
                    edtFiltro.setEnabled(true);
                    edtFiltro.setHint(getString(R.string.digite_cpf_cliente));
                } else {
                    if (hasBtnChecked()) {
                        uncheckBtn(btnCPF);
                        if (!isChecked[nome] && !isChecked[cnpj]) {
                            edtFiltro.setEnabled(false);
                            edtFiltro.setHint(null);
                        }
                    } else {
                        isChecked[cpf] = !isChecked[cpf];
                    }
                }
            }
        });

        // The period filter does not exclude the others. It shows or hides the date fields and
        // then reruns filtrar in every case, including when the toggle is undone.
        btnPeriodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked[periodo] = !isChecked[periodo];
                if (isChecked[periodo]) {
                    checkBtn(btnPeriodo);
                    containerFiltroPeriodo.setVisibility(View.VISIBLE);
                } else {
                    if (hasBtnChecked()) {
                        uncheckBtn(btnPeriodo);
                        containerFiltroPeriodo.setVisibility(View.GONE);
                    } else {
                        isChecked[periodo] = !isChecked[periodo];
                    }
                }
                ActivityConsultar.this.filtrar();
            }
        });

        // Paints the buttons whose flag starts true; with the starting array that is only Nome.
        if (isChecked[nome]) {
            checkBtn(btnNome);
        }
        if (isChecked[cnpj]) {
            checkBtn(btnCNPJ);
        }
        if (isChecked[periodo]) {
            checkBtn(btnPeriodo);
        }
    }

    /**
     * Changes only the look of the button; the flags in isChecked are kept by the click handlers.
     */
    private void checkBtn(Button b) {
        b.setBackgroundResource(R.drawable.round_btn_shape_selected);
        b.setTextColor(getResources().getColor(R.color.branco));
    }

    private void uncheckBtn(Button b) {
        b.setBackgroundResource(R.drawable.round_btn_shape);
        b.setTextColor(getResources().getColor(R.color.primary_azul));
    }

    /**
     * Joins the active conditions with " AND " in a fixed order: period, then name, then CPF/CNPJ.
     * An empty result selects the full-table query. A CPF/CNPJ condition switches to a join with
     * CLIENTE. The rows, the selection flags, the adapter and the footer total are then rebuilt.
     */
    private void filtrar() {

        String filtroPeriodoVenda = "";
        String filtroNomeCliente = "";
        String filtroGeral = "";

        // When either date text is empty an alert is shown and the period part stays empty, so the
        // query still runs with the other conditions. The texts are filled in onCreate, so that
        // case needs them cleared elsewhere.
        if(isChecked[periodo]) {
            // VERIFICAR SE AS DATAS ESTAO PREENCHIDAS CORRETAMENTE ANTES DE REALIZAR A CONSULTA
            if (!etFiltroPeriodoInicialVenda.getText().toString().isEmpty() && !etFiltroPeriodoFinalVenda.getText().toString().isEmpty()){
                // PROCESSA A STRING DE BUSCA POR PERIODO DE DATAS EXISTENTE
                if (consultaOrcamento) {
                    // Both branches build the same range test, only over the quote or the order
                    // date columns.
                    filtroPeriodoVenda = processPeriodoWhereString(true);
                } else {
                    filtroPeriodoVenda = processPeriodoWhereString(false);
                }
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Erro!");
                alert.setMessage("Por favor, escolha um período válido.");
                alert.setIcon(R.drawable.warning);
                alert.setNeutralButton(android.R.string.ok, null);
                alert.show();
            }
        }

        filtroGeral += filtroPeriodoVenda;

        // Applied only while Nome is on and the field has text. The " AND " prefix is added when a
        // period condition comes first, for example "(period test) AND nome_cliente_pedido LIKE
        // 'Ana%'".
        if(isChecked[nome] && edtFiltro.getText() != null && !edtFiltro.getText().toString().isEmpty()) {
            if (consultaOrcamento) {
                filtroNomeCliente = (filtroGeral.isEmpty() ? "" : " AND ") +
                        processNomeClienteWhereString(true);
            } else {
                filtroNomeCliente = (filtroGeral.isEmpty() ? "" : " AND ") +
                        processNomeClienteWhereString(false);
            }
        }

        filtroGeral += filtroNomeCliente;

        // Defaults for a single-table query: no join and newest first by _id.
        String joinQueryString = null;
        Data colunas = null;
        String orderByParam = "_id DESC";

        // CPF and CNPJ live in CLIENTE, so this condition needs the join. Ordering switches to
        // venda._id because both joined tables have an _id column.
        if((isChecked[cnpj] || isChecked[cpf]) && edtFiltro.getText() != null && !edtFiltro.getText().toString().isEmpty()) {
            String filtroCNPJCliente = (filtroGeral.isEmpty() ? "" : " AND ") +
                    processCNPJClienteWhereString();
            filtroGeral += filtroCNPJCliente;
            joinQueryString = consultaOrcamento ?
                    "ORCAMENTO venda inner join CLIENTE cliente on (venda.cod_cliente_orcamento = cliente._id)" :
                    "PEDIDO venda inner join CLIENTE cliente on (venda.cod_cliente = cliente._id)";
            orderByParam = "venda._id DESC";
        }

        // These fixed values are passed unchanged to the DbAdapter query methods; selecao carries
        // the whole WHERE text, so argSelecao stays null.
        int idCliente = -1, idVendedor = -1;
        String selecao = filtroGeral;
        String [] argSelecao = null;

        List<Venda> registros = new ArrayList<Venda>();

        // Cleared before the query so that the flags rebuilt below line up with the new rows; an
        // exception part way leaves them matching only the rows read so far.
        linhasSelecionadas.clear();

        gerenciadorDados.open();
        try {

            Cursor cursor = null;

            // Four cases: empty filter gives the full table, a join text gives the Join query, and
            // anything else gives the single-table query, each for quotes or orders.
            if (consultaOrcamento) {
                if (!filtroGeral.isEmpty()) {
                    if (joinQueryString != null) {
                        cursor = gerenciadorDados.consultarOrcamentoJoin(idCliente, colunas, idVendedor, joinQueryString, selecao, argSelecao, orderByParam);
                    } else {
                        cursor = gerenciadorDados.consultarOrcamento(idCliente, colunas, idVendedor, selecao, argSelecao, orderByParam);
                    }
                } else {
                    cursor = gerenciadorDados.consultarTodosOrcamentos();
                }
            } else {
                if (!filtroGeral.isEmpty()) {
                    if (joinQueryString != null) {
                        cursor = gerenciadorDados.consultarPedidoJoin(idCliente, colunas, idVendedor, joinQueryString, selecao, argSelecao, orderByParam);
                    } else {
                        cursor = gerenciadorDados.consultarPedido(idCliente, colunas, idVendedor, selecao, argSelecao, orderByParam);
                    }
                } else {
                    cursor = gerenciadorDados.consultarTodosPedidos();
                }
            }

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }

            // Realiza a filtragem
            if (consultaOrcamento) {
                // The total is reset before the loop, so it sums only the rows of this result. The
                // first column is taken as the record id.
                this.totalGeral = 0;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        Venda registro = new Venda();

                        registro.setId(cursor.getInt(0));
                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_orcamento")));
                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_orcamento")));
                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_orcamento")));
                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_orcamento")));
                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente_orcamento")));
                        // Only the join result is read for cpf_cnpj here, so without a CPF/CNPJ
                        // filter the document stays unset on these rows.
                        if (joinQueryString != null)
                            registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_orcamento")));
                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento")));
                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_orcamento")));
                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_orcamento")));
                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_orcamento")));
                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor_orcamento")));

                        registros.add(registro);
                        linhasSelecionadas.add(false);

                        // The footer sums the net total column, not total_orcamento. For example,
                        // rows with net 100.00 and 50.50 show 150.50.
                        totalGeral += cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento"));


                        cursor.moveToNext();
                    }
                }
            } else {
                this.totalGeral = 0;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        Venda registro = new Venda();

                        // Order rows also carry freight and delivery date, which quote rows lack;
                        // the item click forwards both to ActivityVenda.
                        registro.setId(cursor.getInt(0));
                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_pedido")));
                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_pedido")));
                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_pedido")));
                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_pedido")));
                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente")));
                        if (joinQueryString != null)
                            registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_pedido")));
                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido")));
                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_pedido")));
                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_pedido")));
                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_pedido")));
                        registro.seteFrete(cursor.getInt(cursor.getColumnIndexOrThrow("frete_pedido")));
                        registro.setDataEntrega(cursor.getString(cursor.getColumnIndexOrThrow("data_entrega")));
                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor")));

                        registros.add(registro);
                        linhasSelecionadas.add(false);

                        totalGeral += cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido"));

                        cursor.moveToNext();
                    }
                }
            }

            // Clearing the adapter first makes an empty result show an empty list instead of the
            // previous rows.
            this.list.setAdapter(null);

            if (registros != null && !registros.isEmpty()) {
                VendaListAdapter vendaListAdapter = new VendaListAdapter(this.context,
                        R.layout.linha_consulta, registros, linhasSelecionadas, listCheckBoxCallBack);
                this.list.setAdapter(vendaListAdapter);
            }

            // The total is formatted with two decimals in the default locale and passed through
            // pontoParaVirgula. For example, 1234.5 becomes "1234.50" in a locale that uses a
            // point.
            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));

        } catch (final Exception ex) {
            // Errors are mailed through Utils.sendLogEmail and printed, and the list stays as far
            // as it got; the finally block still closes the database.
            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(this.context, ex));
            ex.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    /**
     * Loads every quote with no filter, rebuilds the flags and the footer total, and always sets a
     * new adapter, even an empty one. It neither opens nor closes the database, so callers must
     * bracket it with open and close.
     */
    private void getOrcamentosList () {
        List<Venda> registros = new ArrayList<>();
        linhasSelecionadas.clear();
        try {
            Cursor cursor = gerenciadorDados.consultarTodosOrcamentos();

            this.totalGeral = 0;
            if (cursor!= null && cursor.getCount()>0){
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Venda registro = new Venda();

                    registro.setId(cursor.getInt(0));
                    registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_orcamento")));
                    registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_orcamento")));
                    registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_orcamento")));
                    registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_orcamento")));
                    registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente_orcamento")));
                    // The full-table quote query is read for cpf_cnpj, so each row gets its client
                    // document here.
                    registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                    registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_orcamento")));
                    registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento")));
                    registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_orcamento")));
                    registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_orcamento")));
                    registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_orcamento")));
                    registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor_orcamento")));
                    registros.add(registro);
                    linhasSelecionadas.add(false);

                    totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento"));

                    cursor.moveToNext();
                }
            }

            if (registros != null) {
                VendaListAdapter vendaListAdapter = new VendaListAdapter(this.context, R.layout.linha_consulta, registros, linhasSelecionadas, listCheckBoxCallBack);
                this.list.setAdapter(vendaListAdapter);
            }

            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));

        }catch (final Exception ex) {
            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(this.context, ex));
            ex.printStackTrace();
        }
    }

    /**
     * Loads every order with no filter, like getOrcamentosList but with the order columns, freight
     * and delivery date. The caller must open and close the database around it.
     */
    private void getPedidosList () {
        List<Venda> registros = new ArrayList<Venda>();
        linhasSelecionadas.clear();
        try {
            Cursor cursor = gerenciadorDados.consultarTodosPedidos();

            this.totalGeral = 0;
            if (cursor!= null && cursor.getCount()>0){
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Venda registro = new Venda();

                    registro.setId(cursor.getInt(0));
                    registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_pedido")));
                    registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_pedido")));
                    registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_pedido")));
                    registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_pedido")));
                    registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente")));
                    registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                    registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_pedido")));
                    registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido")));
                    registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_pedido")));
                    registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_pedido")));
                    registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_pedido")));
                    registro.seteFrete(cursor.getInt(cursor.getColumnIndexOrThrow("frete_pedido")));
                    registro.setDataEntrega(cursor.getString(cursor.getColumnIndexOrThrow("data_entrega")));
                    registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor")));
                    registros.add(registro);
                    linhasSelecionadas.add(false);

                    totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido"));

                    cursor.moveToNext();
                }
            }

            if (registros != null) {
                VendaListAdapter vendaListAdapter = new VendaListAdapter(this.context, R.layout.linha_consulta, registros, linhasSelecionadas, listCheckBoxCallBack);
                this.list.setAdapter(vendaListAdapter);
            }

            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));

        }catch (final Exception ex) {
            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(this.context, ex));
            ex.printStackTrace();
        }
    }

    // Listener dos itens do listlview, abre o pedido
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Copies the tapped Venda into a Pedido and forwards its fields as extras to
        // ActivityVenda, with novaVenda false so the record is opened rather than created. If
        // reading the row throws, the error is logged and the activity still starts with whatever
        // the Pedido holds.
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

            Pedido pedido = new Pedido();

            try {

                // The adapter item at the tapped position is the Venda built during the last load.
                Venda listaPedidos = (Venda) list.getAdapter().getItem(position);

                // Obtem dados e repassa para o pedido
                pedido.setId(listaPedidos.getId());
                pedido.setDia(listaPedidos.getDia());
                pedido.setMes(listaPedidos.getMes());
                pedido.setAno(listaPedidos.getAno());
                pedido.setVendedor(listaPedidos.getVendedor());

                pedido.setCliente(listaPedidos.getCliente());
                pedido.setNomeCliente(listaPedidos.getNomeCliente());
                // The gross total is forwarded here, not the net total shown in the footer.
                pedido.setTotal(listaPedidos.getTotal());
                pedido.setFormaPagamento(listaPedidos.getFormaPagamento());
                pedido.setObservacao(listaPedidos.getObservacao());
                pedido.setEFrete(listaPedidos.geteFrete());
                pedido.setDataEntrega(listaPedidos.getDataEntrega());
            } catch (final Exception ex) {
                Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, ex));
            }

            // Cria uma nova intent
            Intent i = new Intent(ActivityConsultar.this, ActivityVenda.class);

            // Repassa dados do pedido
            i.putExtra("idVenda", pedido.getId());
            i.putExtra("diaVenda", pedido.getDia());
            i.putExtra("mesVenda", pedido.getMes());
            i.putExtra("anoVenda", pedido.getAno());
            i.putExtra("idClienteVenda", pedido.getCliente());
            i.putExtra("nomeClienteVenda", pedido.getNomeCliente());
            i.putExtra("vendedorVenda", pedido.getVendedor());
            i.putExtra("totalVenda", pedido.getTotal());
            i.putExtra("formaPagamentoVenda", pedido.getFormaPagamento());
            i.putExtra("freteVenda", pedido.getEFrete());
            i.putExtra("observacaoVenda", pedido.getObservacao());
            i.putExtra("dataEntrega", pedido.getDataEntrega());

            // The mode is sent as an int, 1 for a quote and 0 for an order, the same way the
            // insert button sends it.
            if (consultaOrcamento){
                i.putExtra("isOrcamento", 1); }else{
                i.putExtra("isOrcamento", 0);
            }
            // E o boolean falando se é um pedido novo
            i.putExtra("novaVenda", false);

            // Da start
            startActivity(i);

        }
    };

    /**
     * Sum of the net totals of the rows last loaded; every load resets and refills it, and
     * performDeleteVenda uses a local sum instead.
     */
    double totalGeral =0.00;

    /**
     * Reads the checked positions from linhasSelecionadas, deletes those records with their lines
     * through the cascade method for the current mode, and then updates the screen without a new
     * query. It removes the rows from the adapter and their flags, clears the remaining flags and
     * sums the footer again from what is left.
     */
    final void performDeleteVenda() {
        List<Long> idVendasSelecionadas = new ArrayList<>();
        List<Venda> vendasSelecionadas = new ArrayList<>();
        List<Integer> posicoesSelecionadas = new ArrayList<>();
        // Positions are collected before anything is removed, so each index still refers to the
        // list as it was shown.
        for (int i = 0; i < linhasSelecionadas.size(); i++) {
            if (linhasSelecionadas.get(i)) {
                Venda v = (Venda) list.getAdapter().getItem(i);
                idVendasSelecionadas.add(v.getId());
                vendasSelecionadas.add(v);
                posicoesSelecionadas.add(i);
            }
        }
        gerenciadorDados.open();
        if (consultaOrcamento) {
            gerenciadorDados.removerOrcamentosCascade(idVendasSelecionadas);
        } else {
            gerenciadorDados.removerPedidosCascade(idVendasSelecionadas);
        }
        gerenciadorDados.close();

        VendaListAdapter adapter = (VendaListAdapter) list.getAdapter();
        for (Venda v : vendasSelecionadas) {
            adapter.remove(v);
        }
        // Remove de tras para frente para nao deslocar as posicoes ainda nao removidas
        for (int i = posicoesSelecionadas.size() - 1; i >= 0; i--) {
            // The cast makes this remove(int index); an Integer argument would call remove(Object)
            // and look for an equal Boolean instead. Going back to front, positions 1 and 3 in
            // five flags remove index 3 first, so index 1 still names the right row.
            linhasSelecionadas.remove((int) posicoesSelecionadas.get(i));
        }

        // Rows that stay were not checked, so setting every flag to false keeps them aligned with
        // the adapter.
        for (int i = 0; i < linhasSelecionadas.size(); i++) {
            linhasSelecionadas.set(i, false);
        }

        // The footer total is summed again over the rows left.
        double totalGeral = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            totalGeral += adapter.getItem(i).getTotalLiquido();
        }
        txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));
    }

    /* Back button of the actionbar is clicked */
    @Override
    public void onActionBackPress() {
        // The action-bar back button closes this screen and returns to the one below.
        finish();
    }

    @Override
    public void onActionDeletePress() {
        // Runs the batch delete only for the positive button. The SiemDialog below calls it with a
        // null dialog, which this listener does not use.
        DialogInterface.OnClickListener doOnConfirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (DialogInterface.BUTTON_POSITIVE == i) {
                    performDeleteVenda();
                }
            }
        };
        // The confirm action passes BUTTON_POSITIVE, so confirming always runs performDeleteVenda;
        // the third argument is null.
        SiemDialog siemDialog = new SiemDialog(this, () -> doOnConfirm.onClick(null, DialogInterface.BUTTON_POSITIVE), null);
        siemDialog.setTitulo("Atenção");
        siemDialog.setConteudo("Deseja deletar os " + ((consultaOrcamento) ? "orçamentos" : "pedidos") + " selecionados? \n\nEssa ação não pode ser desfeita.");
        siemDialog.show();
    }

    @Override
    protected void onRestart() {
        // Runs when the user comes back from another screen, such as ActivityVenda, and reloads
        // the full table for the current mode without applying the active filters.
        super.onRestart();

        List<Venda> registros = new ArrayList<>();
        linhasSelecionadas.clear();

        gerenciadorDados.open();
        try {
            Cursor cursor;
            if (consultaOrcamento){
                cursor = gerenciadorDados.consultarTodosOrcamentos();

                this.totalGeral = 0;
                if (cursor!= null && cursor.getCount()>0){
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Venda registro = new Venda();

                        registro.setId(cursor.getInt(0));
                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_orcamento")));
                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_orcamento")));
                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_orcamento")));
                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_orcamento")));
                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente_orcamento")));
                        registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_orcamento")));
                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento")));
                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_orcamento")));
                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_orcamento")));
                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_orcamento")));
                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor_orcamento")));
                        registros.add(registro);

                        linhasSelecionadas.add(false);

                        totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento"));

                        cursor.moveToNext();
                    }
                }
            } else {
                cursor = gerenciadorDados.consultarTodosPedidos();

                this.totalGeral = 0;
                if (cursor!= null && cursor.getCount()>0){
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        Venda registro = new Venda();

                        registro.setId(cursor.getInt(0));
                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_pedido")));
                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_pedido")));
                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_pedido")));
                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_pedido")));
                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente")));
                        registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_pedido")));
                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido")));
                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_pedido")));
                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_pedido")));
                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_pedido")));
                        registro.seteFrete(cursor.getInt(cursor.getColumnIndexOrThrow("frete_pedido")));
                        registro.setDataEntrega(cursor.getString(cursor.getColumnIndexOrThrow("data_entrega")));
                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor")));
                        registros.add(registro);

                        linhasSelecionadas.add(false);

                        totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido"));

                        cursor.moveToNext();
                    }
                }
            }

            // A new adapter is set only when rows came back; the footer total is updated either
            // way.
            if (!registros.isEmpty()) {
                VendaListAdapter vendaListAdapter = new VendaListAdapter(this.context, R.layout.linha_consulta, registros, linhasSelecionadas, listCheckBoxCallBack);
                this.list.setAdapter(vendaListAdapter);
            }
            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));

        }catch (final Exception ex) {
            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, ex));
            ex.printStackTrace();
        } finally {
            gerenciadorDados.close();
        }
    }

    // GERA A STRING 'WHERE' REFERENTE A CONSULTA DE CLIENTES POR CPF/CNPJ INFORMADO
    private String processCNPJClienteWhereString() {
        // Dots, slashes and hyphens are removed from both the stored document and the typed text,
        // so formatted and plain input match alike. A quote is doubled for SQL, and the match is a
        // prefix. For example, typing "12.345" gives LIKE '12345%', which matches a stored
        // "12.345.678/0001-00".
        return "REPLACE(REPLACE(REPLACE( cliente.cpf_cnpj, '.', ''), '/', ''), '-', '') LIKE '" +
                Objects.requireNonNull(edtFiltro.getText()).toString()
                        .replace(".", "")
                        .replace("/", "")
                        .replace("-", "")
                        .replace("'", "''")
                + "%'";

    }

    //String para a query do banco de composta pelo nome do cliente que se deseja realizar a consulta para a tabela geral de pedidos ou orcamentos
    private String processNomeClienteWhereString(boolean isOrcamento) {
        // String.valueOf turns a null Editable into the text "null"; filtrar calls this only when
        // the field has text. A quote is doubled, so "A'B" becomes LIKE 'A''B%'.
        String nomeCliente = String.valueOf(edtFiltro.getText()).replace("'", "''");
        if (isOrcamento) {
            return "nome_cliente_orcamento LIKE '" +
                    nomeCliente + "%'";
        } else {
            return "nome_cliente_pedido LIKE '" +
                    nomeCliente + "%'";
        }
    }

    //String para a query do banco com o periodo de datas informado
    private String processPeriodoWhereString(boolean isOrcamento) {
        // Compares (year, month, day) in order: a record is on or after the start when its year is
        // later, or the year is the same and the month is later, or both are the same and the day
        // is not earlier. The end test mirrors this. Both ends are inclusive, so equal start and
        // end select that one day.
        String strPeriodo;
        if (isOrcamento) {
            strPeriodo = "(((ano_orcamento > " + anoPeriodoInicial + ")" +
                    " OR " +
                    "(ano_orcamento = " + anoPeriodoInicial + " AND mes_orcamento > " + mesPeriodoInicial + ")" +
                    " OR " +
                    "(ano_orcamento = " + anoPeriodoInicial + " AND mes_orcamento = " + mesPeriodoInicial + " AND dia_orcamento >= " + diaPeriodoInicial + ")" +
                    ") AND (" +
                    "(ano_orcamento < " + anoPeriodoFinal + ")" +
                    " OR " +
                    "(ano_orcamento = " + anoPeriodoFinal + " AND mes_orcamento < " + mesPeriodoFinal + ")" +
                    " OR " +
                    "(ano_orcamento = " + anoPeriodoFinal + " AND mes_orcamento = " + mesPeriodoFinal + " AND dia_orcamento <= " + diaPeriodoFinal + ")" +
                    "))";
        } else {
            strPeriodo = "(((ano_pedido > " + anoPeriodoInicial + ")" +
                    " OR " +
                    "(ano_pedido = " + anoPeriodoInicial + " AND mes_pedido > " + mesPeriodoInicial + ")" +
                    " OR " +
                    "(ano_pedido = " + anoPeriodoInicial + " AND mes_pedido = " + mesPeriodoInicial + " AND dia_pedido >= " + diaPeriodoInicial + ")" +
                    ") AND (" +
                    "(ano_pedido < " + anoPeriodoFinal + ")" +
                    " OR " +
                    "(ano_pedido = " + anoPeriodoFinal + " AND mes_pedido < " + mesPeriodoFinal + ")" +
                    " OR " +
                    "(ano_pedido = " + anoPeriodoFinal + " AND mes_pedido = " + mesPeriodoFinal + " AND dia_pedido <= " + diaPeriodoFinal + ")" +
                    "))";
        }
        return strPeriodo;
    }

    //MENU PARA POPUP PARA EXCLUIR PEDIDOS
    private void exibeMenuExcluirVenda(final long idVenda) {
        // The menu offers deleting or e-mailing one record. The long-press id is used as the
        // adapter position to find the Venda, and the record's own id drives every action.
        final Dialog dialogoMenuExcluirVenda = new Dialog(this); // Cria um dialog
        dialogoMenuExcluirVenda.setContentView(R.layout.menu_excluir_unica_venda);

        Venda registro = (Venda) this.list.getAdapter().getItem((int) idVenda);
        final long id = registro.getId();

        if (consultaOrcamento){
            dialogoMenuExcluirVenda.setTitle("Orçamento " + id);
        }
        else{
            dialogoMenuExcluirVenda.setTitle("Pedido " + id);
        }

        btnExcluirVenda = dialogoMenuExcluirVenda.findViewById(R.id.menu_excluir_unica_venda_btnExcluirVenda);
        btnEnviarVendaEmail = dialogoMenuExcluirVenda.findViewById(R.id.menu_excluir_unica_venda_btnEnviarVenda);

        // Muda o texto para orcamento
        if (consultaOrcamento) btnExcluirVenda.setText(getResources().getString(R.string.excluir_orcamento));

        // Listener do botao de excluir
        btnExcluirVenda.setOnClickListener(new Button.OnClickListener() {
            public void onClick(final View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityConsultar.this);
                alert.setTitle("Atenção!");

                if (consultaOrcamento) alert.setMessage("Deseja realmente excluir este orçamento?");
                else alert.setMessage("Deseja realmente excluir este pedido?");

                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The lines are removed before the header, and the header delete runs only
                        // when removing the lines returned true, through the short-circuit &&. For
                        // example, if removerLinhasPedido returns false, removerPedido is never
                        // called and the toast reports an error.
                        boolean resultado = false;

                        gerenciadorDados.open();
                        try {
                            if (consultaOrcamento) {
                                resultado = gerenciadorDados.removerLinhasOrcamento("cod_orcamento =? ", new String[]{String.valueOf(id)});
                                resultado = resultado && gerenciadorDados.removerOrcamento("_id =? ", new String[]{String.valueOf(id)});
                            } else {
                                resultado = gerenciadorDados.removerLinhasPedido("cod_pedido =? ", new String[]{String.valueOf(id)});
                                resultado = resultado && gerenciadorDados.removerPedido("_id =? ", new String[]{String.valueOf(id)});
                            }
                        }catch (final Exception e) {
                            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
                            e.printStackTrace();
                            resultado = false;
                        } finally {
                            gerenciadorDados.close();
                        }

                        // The toast names the record's id and whether the removal succeeded; the
                        // list is reloaded in both cases.
                        if (resultado) {
                            if (consultaOrcamento) {
                                Toast.makeText(ActivityConsultar.this,"Orçamento "+id+" removido com sucesso!", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(ActivityConsultar.this,"Pedido "+id+" removido com sucesso!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (consultaOrcamento) {
                                Toast.makeText(ActivityConsultar.this,"Houve um erro ao tentar remover o orçamento "+id+"!", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(ActivityConsultar.this,"Houve um erro ao tentar remover o pedido "+id+"!", Toast.LENGTH_LONG).show();
                            }
                        }

                        //ATUALIZAR O LISTVIEW
                        final List<Venda> registros = new ArrayList<Venda>();
                        linhasSelecionadas.clear();

                        gerenciadorDados.open();
                        try {
                            Cursor cursor;
                            if (consultaOrcamento){
                                cursor = gerenciadorDados.consultarTodosOrcamentos();

                                totalGeral = 0;
                                if (cursor!= null && cursor.getCount()>0){
                                    cursor.moveToFirst();
                                    while (cursor.isAfterLast() == false) {
                                        Venda registro = new Venda();

                                        registro.setId(cursor.getInt(0));
                                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_orcamento")));
                                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_orcamento")));
                                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_orcamento")));
                                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_orcamento")));
                                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente_orcamento")));
                                        registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_orcamento")));
                                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento")));
                                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_orcamento")));
                                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_orcamento")));
                                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_orcamento")));
                                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor_orcamento")));
                                        registros.add(registro);

                                        linhasSelecionadas.add(false);

                                        totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_orcamento"));

                                        cursor.moveToNext();
                                    }
                                }
                            }
                            else{
                                cursor = gerenciadorDados.consultarTodosPedidos();

                                totalGeral = 0;
                                if (cursor!= null && cursor.getCount()>0){
                                    cursor.moveToFirst();
                                    while (cursor.isAfterLast() == false) {
                                        Venda registro = new Venda();

                                        registro.setId(cursor.getInt(0));
                                        registro.setDia(cursor.getInt(cursor.getColumnIndexOrThrow("dia_pedido")));
                                        registro.setMes(cursor.getInt(cursor.getColumnIndexOrThrow("mes_pedido")));
                                        registro.setAno(cursor.getInt(cursor.getColumnIndexOrThrow("ano_pedido")));
                                        registro.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow("nome_cliente_pedido")));
                                        registro.setCliente(cursor.getLong(cursor.getColumnIndexOrThrow("cod_cliente")));
                                        registro.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow("cpf_cnpj")));
                                        registro.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("total_pedido")));
                                        registro.setTotalLiquido(cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido")));
                                        registro.setQtdTotalItens(cursor.getDouble(cursor.getColumnIndexOrThrow("total_itens_pedido")));
                                        registro.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow("forma_pagamento_pedido")));
                                        registro.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow("observacao_pedido")));
                                        registro.seteFrete(cursor.getInt(cursor.getColumnIndexOrThrow("frete_pedido")));
                                        registro.setDataEntrega(cursor.getString(cursor.getColumnIndexOrThrow("data_entrega")));
                                        registro.setVendedor(cursor.getLong(cursor.getColumnIndexOrThrow("cod_vendedor")));
                                        registros.add(registro);

                                        linhasSelecionadas.add(false);

                                        totalGeral+=cursor.getDouble(cursor.getColumnIndexOrThrow("total_liquido_pedido"));

                                        cursor.moveToNext();
                                    }
                                }
                            }

                            if (registros != null) {
                                VendaListAdapter vendaListAdapter = new VendaListAdapter(context, R.layout.linha_consulta, registros, linhasSelecionadas, listCheckBoxCallBack);
                                list.setAdapter(vendaListAdapter);
                            }

                            txvTotal.setText(gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", totalGeral)));

                            dialogoMenuExcluirVenda.dismiss();

                        } catch (final Exception ex) {
                            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, ex));
                            ex.printStackTrace();
                        } finally {
                            gerenciadorDados.close();
                        }

                    }

                });
                alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    // Cancelling closes the long-press menu as well as the confirmation.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelado pelo usuario
                        dialogoMenuExcluirVenda.dismiss();
                    }

                });
                alert.setIcon(R.drawable.warning);
                alert.show();
            }
        });


        btnEnviarVendaEmail.setOnClickListener(new Button.OnClickListener() {
            // Asks for confirmation and then calls enviarEmail with the record's id. The success
            // dialog's OK button finishes the activity.
            public void onClick(final View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityConsultar.this);
                alert.setTitle("Atenção!");
                alert.setMessage("Deseja enviar e-mail deste pedido?");
                alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        enviarEmail(id);
                    }
                });
                alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Cancelado pelo usuario
                        dialogoMenuExcluirVenda.dismiss();
                    }
                });
                alert.setIcon(R.drawable.warning);
                alert.show();
            }
        });

        // Exibe o dialogo
        dialogoMenuExcluirVenda.show();

    }

    //ENVIAR E-MAIL
    private void enviarEmail(final long id) {
        // Works in two stages. On the calling thread it reads the sale header with its client.
        // Then envio runs on a new thread to read the company, admin e-mail, seller, items and
        // payment method, build the text and send it. Each query opens and closes the database on
        // its own. Each send starts with an empty item list, no item discount and no failure.
        produtos = "";
        // Clearing these first matters because produtos is appended to and descontos added to
        // inside the loop; values from an earlier send would otherwise carry over.
        descontos = 0.00;
        resultadoEnvioEmail = true;
        // Opened for the header query only; it is closed again before the worker thread starts,
        // and the worker opens it for each of its own queries.
        gerenciadorDados.open();
        pedido = new Pedido();

        // Maps neutral keys to the column names of the current mode, so the read below is the same
        // code for quotes and orders. The table entry is a join with CLIENTE, which supplies the
        // document, address, phones and e-mail.
        Map<String, String> mapVenda = new HashMap<String, String>() {{
            String tabela = consultaOrcamento ? "ORCAMENTO venda inner join CLIENTE cliente on (venda.cod_cliente_orcamento = cliente._id)" : "PEDIDO venda inner join CLIENTE cliente on (venda.cod_cliente = cliente._id)";
            String idCliente = consultaOrcamento ? "cod_cliente_orcamento" : "cod_cliente";
            String idVendedor = consultaOrcamento ? "cod_vendedor_orcamento" : "cod_vendedor";
            String formaPagamento = consultaOrcamento ? "forma_pagamento_orcamento" : "forma_pagamento_pedido";
            String dia = consultaOrcamento ? "dia_orcamento" : "dia_pedido";
            String mes = consultaOrcamento ? "mes_orcamento" : "mes_pedido";
            String ano = consultaOrcamento ? "ano_orcamento" : "ano_pedido";
            String nomeCliente = consultaOrcamento ? "nome_cliente_orcamento" : "nome_cliente_pedido";
            String observacao = consultaOrcamento ? "observacao_orcamento" : "observacao_pedido";
            String total = consultaOrcamento ? "total_orcamento" : "total_pedido";
            String desconto = consultaOrcamento ? "desconto_orcamento" : "desconto_pedido";

        put("tabela", tabela);
        put("id", "venda._id");
        put("idCliente", idCliente);
        put("idVendedor", idVendedor);
        put("formaPagamento", formaPagamento);
        put("dataDia", dia);
        put("dataMes", mes);
        put("dataAno", ano);
        put("nomeCliente", nomeCliente);
        put("documento", "cliente.cpf_cnpj");
        put("cidade", "cliente.cidade");
        put("endereco", "cliente.endereco");
        put("bairro", "cliente.bairro");
        put("telefone1", "cliente.fone1");
        put("telefone2", "cliente.fone2");
        put("telefone3", "cliente.fone3");
        put("email", "cliente.email");
        put("observacao", observacao);
        put("total", total);
        put("desconto", desconto);
        }};

        try {

            // Looks up the single sale by id over the join. The id is bound as an argument, and
            // the qualified name venda._id selects the sale's key.
            Cursor cursor = gerenciadorDados.consultar(mapVenda.get("tabela"),
                    null,
                    mapVenda.get("id")+"=?",
                    new String[]{String.valueOf(id)},
                    null,
                    null,
                    null);

            // With no matching row the Pedido keeps its defaults, and the worker then queries
            // client, seller and lines with those values.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                pedido.setCliente(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("idCliente"))));
                pedido.setVendedor(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("idVendedor"))));
                pedido.setFormaPagamento(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("formaPagamento"))));
                // The join repeats _id, so the name "venda._id" would find CLIENTE's; the sale is
                // the one looked up by id.
                pedido.setId(id);
                pedido.setDia(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("dataDia"))));
                pedido.setMes(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("dataMes"))));
                pedido.setAno(cursor.getInt(cursor.getColumnIndexOrThrow(mapVenda.get("dataAno"))));
                pedido.setNomeCliente(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("nomeCliente"))));
                pedido.setDocumento(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("documento"))));
                pedido.setCidade(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("cidade"))));
                pedido.setEndereco(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("endereco"))));
                pedido.setBairro(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("bairro"))));
                pedido.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("email"))));
                pedido.setObservacao(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("observacao"))));
                pedido.setTotal(cursor.getDouble(cursor.getColumnIndexOrThrow(mapVenda.get("total"))));
                pedido.setDesconto(cursor.getDouble(cursor.getColumnIndexOrThrow(mapVenda.get("desconto"))));

                String fone1=String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("telefone1"))));
                String fone2=String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("telefone2"))));
                String fone3=String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(mapVenda.get("telefone3"))));
                // A missing phone reads as the text "null" and is dropped, and each kept value gets a
                // line break, so the field lists one phone per line. Example: "A", "null", "B"
                // become "A\nB\n".
                if (fone1.contains("null")){fone1="";}else{fone1 = fone1+"\n";}
                // The three phones are kept in order with empty ones dropped, so
                // pedido.getTelefone lists only the phones that exist.
                if (fone2.contains("null")){fone2="";}else{fone2 = fone2+"\n";}
                if (fone3.contains("null")){fone3="";}else{fone3 = fone3+"\n";}
                pedido.setTelefone(fone1+fone2+fone3);

            }

            cursor.close();
        } catch (final Exception e) {
            Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
        }

        // Closed here because the Runnable below opens and closes the database around each of its
        // queries on its own thread.
        gerenciadorDados.close();

        // Função async para enviar e-mail
        final Runnable envio = new Runnable() {
            // Runs the steps in order: company, admin e-mail, client e-mail, seller, lines,
            // payment method, text assembly and sending. Each lookup that returns no cursor or
            // throws sets an error on mensagem and posts to handler, and the steps after it still
            // run.
            public void run() {


                // A new builder for each send; every later setTitle or setMessage overwrites the
                // previous one, and handler shows whatever it holds when a message arrives.
                mensagem = new AlertDialog.Builder(ActivityConsultar.this);

                Cursor cursor = null;

                // Dados da empresa / filial
                gerenciadorDados.open();
                try {


                    cursor = gerenciadorDados.consultar("EMPRESA", null, null, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            // Only the first EMPRESA row is used. The header lists trade name,
                            // address and district, city and postal code, and CNPJ and state
                            // registration, each line ending in "\n".
                            cursor.moveToFirst();

                            //ordem do cabeçalho do pedido
                            // EMPRESA - ENDEREÇO BAIRRO - CIDADE CEP - CNPJ IE - TEL - EMAIL
                            empresa = cursor.getString(cursor.getColumnIndexOrThrow("nome_fantasia")) + "\n" +
                                    "Endereço: " + cursor.getString(cursor.getColumnIndexOrThrow("endereco")) +
                                    " - Bairro: " + cursor.getString(cursor.getColumnIndexOrThrow("bairro")) + "\n" +
                                    "Cidade: " + cursor.getString(cursor.getColumnIndexOrThrow("cidade")) +
                                    " - CEP: " + cursor.getString(cursor.getColumnIndexOrThrow("cep")) + "\n" +
                                    "CNPJ: " + cursor.getString(cursor.getColumnIndexOrThrow("cnpj")) +
                                    " - IE: " + cursor.getString(cursor.getColumnIndexOrThrow("inscricao_estadual")) + "\n";

                            // Phone and e-mail lines are added only when those columns are not
                            // null, so a company without them gets a shorter header.
                            if (cursor.getString(cursor.getColumnIndexOrThrow("telefone")) != null) {
                                empresa += "Telefone: " + cursor.getString(cursor.getColumnIndexOrThrow("telefone")) + "\n";
                            }

                            if (cursor.getString(cursor.getColumnIndexOrThrow("email")) != null) {
                                empresa += "E-mail: " + cursor.getString(cursor.getColumnIndexOrThrow("email")) + "\n";
                            }
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (final Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    gerenciadorDados.close();
                }

                // E-mail do administrador
                gerenciadorDados.open();
                try {
                    String[] campos = {"email_admin"};
                    cursor = gerenciadorDados.consultar("CONFIGURACAO", campos, null, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Only the first CONFIGURACAO row is read. With no row, EmailADMIN
                            // keeps its last value, which starts as "".
                            EmailADMIN = cursor.getString(cursor.getColumnIndexOrThrow("email_admin"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailadmin);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (final Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailadmin);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    gerenciadorDados.close();
                }

                // E-mail do cliente
                gerenciadorDados.open();
                try {
                    String[] campos = {"email"};
                    String whereClause = "_id=?";
                    // Uses the client id read in the first stage to fetch the client's e-mail
                    // again from CLIENTE; this value, not pedido.getEmail, decides where the
                    // client copy goes.
                    String[] whereArgs = new String[]{String.valueOf(pedido.getCliente())};
                    cursor = gerenciadorDados.consultar("CLIENTE", campos, whereClause, whereArgs, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            EmailCliente = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailcliente);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (final Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailcliente);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    gerenciadorDados.close();
                }


                // Vendedor
                gerenciadorDados.open();
                try {
                    String[] campos = {"nome"};
                    String whereClause = "_id=?";
                    // The seller id from the first stage selects the name shown after "Vendedor:"
                    // in the message.
                    String[] whereArgs = new String[]{String.valueOf(pedido.getVendedor())};
                    cursor = gerenciadorDados.consultar("VENDEDOR", campos, whereClause, whereArgs, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            vendedor = cursor.getString(cursor.getColumnIndexOrThrow("nome"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (final Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, e));
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarnomevendedor);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    gerenciadorDados.close();
                }

                // Produtos (linhas)
                arrayLinhaVenda = new ArrayList<LinhaVenda>();

                // The lines are read by the sale id set in the first stage, from the quote or
                // order line table as the mode decides.
                gerenciadorDados.open();
                try {

                    if (consultaOrcamento) {
                        cursor = gerenciadorDados.consultarLinhasOrcamento(pedido.getId());
                    } else {
                        cursor = gerenciadorDados.consultarLinhasPedido(pedido.getId());
                    }

                    // Maps neutral keys to the line column names of the current mode, as mapVenda
                    // does for the header.
                    Map<String, String> mapLinha = new HashMap<String, String>() {{
                        String idProdutoLinha = consultaOrcamento ? "cod_produto_linha_orcamento" : "cod_produto";
                        String descricaoProdutoLinha = consultaOrcamento ? "descricao_produto_linha_orcamento" : "descricao_produto_linha";
                        String qtdItemLinha = consultaOrcamento ? "qtd_item_linha_orcamento" : "qtd_item";
                        String precoItemLinha = consultaOrcamento ? "preco_item_linha_orcamento" : "preco_item";

                        put("idProdutoLinha", idProdutoLinha);
                        put("descricaoProdutoLinha", descricaoProdutoLinha);
                        put("qtdItemLinha", qtdItemLinha);
                        put("precoItemLinha", precoItemLinha);
                    }};


                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (cursor.isAfterLast() == false) {
                            LinhaVenda linha = new LinhaVenda();

                            linha.setIdProduto(cursor.getString(cursor.getColumnIndexOrThrow(mapLinha.get("idProdutoLinha"))));
                            linha.setDescricaoProduto(cursor.getString(cursor.getColumnIndexOrThrow(mapLinha.get("descricaoProdutoLinha"))));
                            linha.setQtdItem(cursor.getDouble(cursor.getColumnIndexOrThrow(mapLinha.get("qtdItemLinha"))));
                            linha.setPrecoItem(cursor.getDouble(cursor.getColumnIndexOrThrow(mapLinha.get("precoItemLinha"))));

                            // The line total is price times quantity; for example 2 units at 10.00
                            // give 20.00.
                            linha.setTotalLinha(linha.getPrecoItem()*linha.getQtdItem());



                            // Order lines also carry item discount, exchange and bonus quantities
                            // and a product note; quote lines read none of these, so their
                            // discount stays at its default.
                            if (!consultaOrcamento) {
                                linha.setTotalLinha(linha.getPrecoItem()*linha.getQtdItem()-linha.getDescontoItem());
                                linha.setDescontoItem(cursor.getDouble(cursor.getColumnIndexOrThrow("desconto_item")));
                                linha.setQtdTroca(cursor.getDouble(cursor.getColumnIndexOrThrow("qtd_troca_item")));
                                linha.setQtdBonificacao(cursor.getDouble(cursor.getColumnIndexOrThrow("qtd_bonificacao_item")));
                                linha.setObsProduto(cursor.getString(cursor.getColumnIndexOrThrow("obs_produto_linha")));
                            }
                            arrayLinhaVenda.add(linha);
                            cursor.moveToNext();
                        }
                    }
                } catch (final Exception ex) {
                    Utils.sendLogEmail(getClass().getSimpleName() + '-' + Utils.makeLogString(context, ex));
                }
                gerenciadorDados.close();
                gerenciadorDados.open();
                // Builds one text block per line from fixed-width fields. Each field has its own
                // try, and a field that fails keeps its default, "PRODUTO SEM NOME" or "0,00", so
                // one bad value does not drop the whole line.
                for (int i = 0; i < arrayLinhaVenda.size(); i++) {
                    // Montar descrição resumida
                    String descricao = "PRODUTO SEM NOME";
                    try {
                        String descricaoProduto = arrayLinhaVenda.get(i).getDescricaoProduto() + " " + arrayLinhaVenda.get(i).getObsProduto();
                        descricaoProduto = descricaoProduto.trim();

                        //DEFINE A QUANTIDADE MÁXIMA DE CARACTERES PARA A DESCRIÇÃO DO PRODUTO
                        final int maxDescricaoTamanho = 59;
                        // Padding to 59 characters and cutting to 59 gives every description
                        // exactly that width. "ARROZ" gets 54 trailing spaces, and a 70-character
                        // text keeps only its first 59.
                        String formatoDescricao = "%-"+maxDescricaoTamanho+"s";
                        descricao = String.format(Locale.getDefault(), formatoDescricao, descricaoProduto);
                        descricao = descricao.substring(0, maxDescricaoTamanho);
                    } catch (Exception ex) {
                    }

                    // Montar string com dados do item
                    String qtde = "0,00";
                    try {
                        // Quantity uses three decimals, then pontoParaVirgula, and is
                        // left-justified in 13 columns; for example 2.5 is formatted as "2.500" in
                        // a locale with a point before conversion.
                        String qtdeFormatoMoeda = gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", arrayLinhaVenda.get(i).getQtdItem()));
                        String formatoQtde = "%-13s";
                        qtde = String.format(Locale.getDefault(), formatoQtde, qtdeFormatoMoeda);
                    } catch (Exception ex) {
                    }
                    String valor = "0,00";
                    try {
                        String valorFormatoMoeda = gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getPrecoItem()));
                        String formatoValor = "%-13s";
                        valor = String.format(Locale.getDefault(), formatoValor, valorFormatoMoeda);
                    } catch (Exception ex) {
                    }

                    String desconto = "0,00";
                    try {
                        String descontoFormatoMoeda = gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getDescontoItem()));
                        String formatoDesconto = "%-13s";
                        desconto = String.format(Locale.getDefault(), formatoDesconto, descontoFormatoMoeda);

                        // Summed only when the discount formats without error; the sum feeds the
                        // order's "Desc. Total".
                        descontos = arrayLinhaVenda.get(i).getDescontoItem()+descontos;
                    } catch (Exception ex) {
                    }

                    String total = "0,00";
                    try {
                        // Line total is quantity times price minus the item discount; for example
                        // 2 × 10.00 − 1.50 gives 18.50 before formatting and padding.
                        String totalFormatoMoeda = gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", arrayLinhaVenda.get(i).getQtdItem() * arrayLinhaVenda.get(i).getPrecoItem()-arrayLinhaVenda.get(i).getDescontoItem()));
                        String formatoTotal = "%-13s";
                        total = String.format(Locale.getDefault(), formatoTotal, totalFormatoMoeda);
                    } catch (Exception ex) {
                    }

                    // Quote lines omit the item discount column; order lines show it between unit
                    // price and total.
                    if (consultaOrcamento) {
                        produtos += descricao +
                                " Qtd.: " + qtde + " R$ Unit.: " + valor +
                                " R$ Total: " + total + "\n\n";
                    }
                    else{
                        produtos += descricao +
                                " Qtd.: " + qtde + " R$ Unit.: " + valor +
                                " Desc. Item: " + desconto +
                                " R$ Total: " + total + "\n\n";
                    }
                }


                gerenciadorDados.open();
                cursor = null;
                try {
                    // The payment method id from the header selects the name shown after "Forma de
                    // Pagamento:".
                    String[] campos = {"nome_forma_pagamento"};
                    String whereClause = "_id=?";
                    String[] whereArgs = new String[]{String.valueOf(pedido.getFormaPagamento())};
                    cursor = gerenciadorDados.consultar("FORMA_PAGAMENTO", campos, whereClause, whereArgs, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            formaPagamento = cursor.getString(cursor.getColumnIndexOrThrow("nome_forma_pagamento"));
                        }
                    } else {
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
                        mensagem.setIcon(R.drawable.error);
                        mensagem.setNeutralButton(android.R.string.ok, null);
                        handler.sendEmptyMessage(0);
                    }
                } catch (final Exception e) {
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperarformapagameno);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                gerenciadorDados.close();


                // The header, the sale section and the footer are plain string concatenation. The
                // database is open here because pontoParaVirgula is called through
                // gerenciadorDados.
                gerenciadorDados.open();

                //cabecalho + assunto + produtos + rodape

                cabecalho = empresa +"\n";

                //SEÇÃO DO PEDIDO
                assunto = (consultaOrcamento ? "Orçamento: " :  "Pedido: ") + pedido.getId() +
                        "\nVendedor: " + vendedor + "\tData: " + pedido.getDia() + "/" + pedido.getMes() + "/" + pedido.getAno() +
                        "\nForma de Pagamento: " + formaPagamento +
                        "\n\nCliente: " + pedido.getNomeCliente() + "\n" + pedido.getDocumento() + "\nCidade: " + pedido.getCidade() +
                        "\nEndereco: " + pedido.getEndereco() + "\nBairro: " + pedido.getBairro() + "\nFone(s): " + pedido.getTelefone() +
                        "\nEmail: "+pedido.getEmail()+"\n\n";

                //SEÇÃO DOS PRODUTOS
                if (consultaOrcamento) {
                    // With a discount, quotes show it and a total of the stored total minus that
                    // discount. For example, total 100.00 and discount 10.00 give 10.00 and 90.00,
                    // both with two decimals through pontoParaVirgula. Without a discount only the
                    // stored total appears.
                    corpo_pedido = pedido.getDesconto()>0 ?
                    "Produtos:\n" + produtos +
                            "Desconto:" +
                            gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())) +
                            "\nValor Total: R$ " +
                            gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal()-pedido.getDesconto())) +"\n"

                    :
                    "Produtos:\n" + produtos +
                            "Valor Total: R$ " +
                            gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())) +"\n";
                }else{
                    // Orders show the header discount as "Desc. Venda", that discount plus the
                    // summed item discounts as "Desc. Total", and the total minus only the header
                    // discount. For example, a header discount of 5.00 with item discounts of 3.00
                    // shows 8.00 as "Desc. Total".
                    corpo_pedido = pedido.getDesconto()>0 ?
                        "Produtos:\n" + produtos +
                                "Desc. Venda:" +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto())) +
                                "\nDesc. Total:" +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getDesconto()+descontos)) +
                                "\nValor Total: R$ " +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal()-pedido.getDesconto())) +"\n"

                    :
                        "Produtos:\n" + produtos +
                                "Valor Total: R$ " +
                                gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedido.getTotal())) +"\n";

                }
                Log.w("DESCRICAO",produtos);
                // The footer starts with the sale's observation, followed by a fixed closing
                // block.
                rodape = "Obs.: " + pedido.getObservacao() + "\n\nMENSAGEM ENVIADA VIA DISPOSITIVO MÓVEL" +
                        "\n\nDesenvolvido por ACME SOFTWARE\nSite: www.acme.example\nFone: (00)0000-0000";

                gerenciadorDados.close();

                gerenciadorDados.open();
                try {

                    // The same text goes to the client and to the admin; only the subject differs.
                    pedido_email = cabecalho + assunto + corpo_pedido + rodape;
                    String msgErro ="";

                    // The client copy is sent only when an e-mail was found. A client without one
                    // still marks the send as failed, and with no other error text the generic
                    // error message is shown.
                    if (EmailCliente!=null && !EmailCliente.isEmpty()) {
                        // Envia e-mail ao cliente
                        String assuntoPedido = consultaOrcamento ? "Confirmação: Orçamento" : "Confirmação: Pedido de Venda";
                        SendEmail sm = new SendEmail(assuntoPedido, pedido_email, EmailCliente);
                        try {
                            sm.start();
                        } catch (Exception e) {
                            resultadoEnvioEmail = false;
                            msgErro += "Erro ao enviar o e-mail para o cliente da venda.\n";
                            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                                msgErro += e.getMessage() + "\n\n";
                            } else if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                                msgErro += e.getLocalizedMessage() + "\n\n";
                            } else {
                                msgErro += "ERRO DESCONHECIDO\n\n";
                            }
                        }
                    } else {
                        resultadoEnvioEmail = false;
                    }
                    Log.d("emailADM",EmailADMIN);
                    // The admin copy is skipped when no admin e-mail is configured; that case
                    // alone does not mark the send as failed.
                    if (!EmailADMIN.isEmpty()) {
                        // Envia e-mail ao admin
                        SendEmail sm = new SendEmail("Cópia: Pedido de Venda", pedido_email, EmailADMIN);
                        try {
                            sm.start();
                        } catch (Exception e) {
                            resultadoEnvioEmail = false;
                            msgErro += "Erro ao enviar o e-mail para o empresa.\n";
                            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                                msgErro += e.getMessage() + "\n\n";
                            } else if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                                msgErro += e.getLocalizedMessage() + "\n\n";
                            } else {
                                msgErro += "ERRO DESCONHECIDO\n\n";
                            }
                        }
                    }else{
                        Log.d("emailADM",EmailADMIN);
                    }

                    try {
                        ContentValues values = new ContentValues();
                        values.put("email_enviado", 1);
                        values.clear();

                    } catch (final Exception e) {
                        mensagem.setTitle("NAO");
                    }

                    // msgErro gathers the text of every send that threw, so both failures are
                    // reported in a single dialog.
                    if (resultadoEnvioEmail) {
                        mensagem.setTitle(R.string.pronto);
                        mensagem.setMessage(R.string.email_enviado_com_sucesso);
                        mensagem.setIcon(R.drawable.accept);
                    } else {

                        if (msgErro.isEmpty()) {
                            msgErro = "Houve um erro desconhecido ao tentar enviar o e-mail!\nVerifique o e-mail do cliente e da empresa";
                        }
                        mensagem.setTitle(R.string.mensagemerro_titulo);
                        mensagem.setMessage(msgErro);
                        mensagem.setIcon(R.drawable.error);
                    }

                    // On this path OK finishes the activity, whether the send succeeded or not;
                    // the error dialogs of the earlier steps use a plain OK with no action.
                    mensagem.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    // Posting message 0 makes handler dismiss the progress dialog and show
                    // mensagem on the UI thread.
                    handler.sendEmptyMessage(0);


                } catch (Exception e) {
                    // Any exception while sending or reporting ends here. Its message, or a fixed
                    // text when it has none, becomes the dialog body.
                    Log.e("SendMail", e.getMessage(), e);
                    resultadoEnvioEmail = false;
                    mensagem.setTitle(R.string.mensagemerro_titulo);

                    String erro_msg = "";
                    if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                        erro_msg = e.getMessage();
                    } else if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                        erro_msg = e.getLocalizedMessage();
                    } else {
                        erro_msg = "ERRO DESCONHECIDO";
                    }

                    mensagem.setMessage(erro_msg);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);

                } finally {
                    gerenciadorDados.close();
                }
            }
        };

        // Exibe "caixa de processo" e dispara thread
        mProgress = ProgressDialog.show(this, "", "Enviando e-mail. Por favor, aguarde...", false, true);
        // The progress dialog is shown before the thread starts, and the cancel flag passed to it
        // lets the user close it early.
        myThread = new Thread(envio);
        myThread.start();
    }

    // Handler
    private final Handler handler = new Handler() {
        // The handler was created with the default constructor while the activity was being built,
        // so it runs on the UI thread. Each message dismisses the progress dialog and shows the
        // current mensagem.
        @Override
        public void handleMessage(Message msg) {
            mProgress.dismiss();
            mensagem.show();
            if (myThread != null) {
                try {
                    myThread.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
