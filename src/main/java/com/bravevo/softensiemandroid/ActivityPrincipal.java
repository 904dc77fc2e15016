/*
 * Main menu of the sales app: on creation it builds a company header for order emails from the
 * EMPRESA table, reads the admin address from CONFIGURACAO, seeds demo clients, products, a
 * vendor, payment forms, a company and a configuration row into any empty table, then checks the
 * device vendor. Buttons open the client, product, query and transfer screens. The email button
 * asks for a date and loads that day's unsent orders from PEDIDO. A background thread builds and
 * sends one message per order, marks sent orders and reports back through a handler that shows the
 * shared dialog builder on the main thread. A price-table name cache in PREFS is rebuilt on every
 * resume.
 */
package com.bravevo.softensiemandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.util.Log;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.SendEmail;
import com.bravevo.softensiemandroid.models.Data;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.Pedido;
import com.bravevo.softensiemandroid.models.ShowIcon;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.utils.prefs.GlobalPreferences;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Suppresses lint for locale-less String.format calls and for editor commits on shared
 * preferences.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class ActivityPrincipal extends SiemActivity {
    // Menu buttons bound in onCreate; each one starts another screen or the email flow.
    ImageButton btnCliente;
    ImageButton btnProduto;
    ImageButton btnPedidos;
    ImageButton btnOrcamentos;
    ImageButton btnTransferirDados;
    ImageButton btnEnviarEmail;

    // Views of the export-date dialog, bound again each time showDataExportacaoDialogEmail builds
    // a new dialog.
    DatePicker dpDataExportacao;
    Button btnOkDataExportacao;
    Button btnVoltarDataExportacao;

    // Reusable value bags for the first-run inserts; each is cleared after every insert so a
    // record never carries the previous record's columns.
    ContentValues valoresClienteModelo;
    ContentValues valoresProdutoModelo;
    ContentValues valoresVendedorPadrao;
    ContentValues formaPagamentoPadrao;
    ContentValues empresaPadrao;
    // Single database helper shared by onCreate, the button listeners and the sending thread;
    // every use opens it, runs its query and closes it again.
    DbAdapter gerenciadorDados;

    // Fields filled by the sending thread for the current order and joined into pedido_email; they
    // hold only the last order processed.
    String EmailCliente = "";
    String EmailADMIN = "";
    String pedido_email = "";
    // Company block built once in onCreate from the first EMPRESA row; it stays empty if that
    // table had no rows at that moment, and it heads every order email.
    String empresa = "";
    String cabecalho = "";
    String assunto = "";
    String corpo_pedido = "";
    String rodape = "";
    // Shared dialog builder; worker code sets its title and message, and the handler shows
    // whatever it holds when the message arrives. Several paths replace it with a fresh builder so
    // settings from an earlier dialog do not carry over.
    AlertDialog.Builder mensagem;

    // Reset to true at the start of each send run and set false on any send failure; once false,
    // no later order in the same run is marked as sent.
    boolean resultadoEnvioEmail = true;

    // Date picked in the export dialog, with a 1-based month, used to filter PEDIDO.
    Data dataVendasExportadas;
    Cursor cursorEmpresa = null;
    Cursor cursorEmailADM = null;

    // Progress dialog and worker thread created by enviarEmail; the handler dismisses the dialog
    // and acts on the thread when the run reports back.
    ProgressDialog mProgress;
    Thread myThread;

    // Value of permite_enviar_email_pedido from the last email-button click; 1 opens the date
    // dialog.
    private int enviaEmail;
    // Assigned to this activity partway through onCreate.
    private Context context;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProgress != null)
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

    /**
     * Called when the activity is first created. This is where you should do all
     * of your normal static set up: create views, bind data to lists, and so on.
     * This method is passed a Bundle object containing the activity's previous
     * state, if that state was captured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so SiemActivity receives the title, settings action and icon
        // before its own creation code.
        config(getString(R.string.app_name), new ConfigActions(this, null), new ShowIcon(ShowIcon.SETTINGS));

        super.onCreate(savedInstanceState);

        // Sets the process-wide default handler, so an uncaught exception on any thread without
        // its own handler, including the sending thread, goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        setContentView(R.layout.main);

        // Builder used by the error dialogs of the two lookups below.
        mensagem = new AlertDialog.Builder(this);

        gerenciadorDados = new DbAdapter(getApplicationContext());
        // First fill of the price-table cache, done before the seed inserts below; onResume fills
        // it again right after onCreate returns.
        tabelaPrecosCache();

        // CONST_PREFS supplies the two flags read below; neither flag is written in this activity.
        SharedPreferences preferences = getSharedPreferences("CONST_PREFS", Context.MODE_PRIVATE);

        // Each lookup opens the helper, queries and closes it in finally, so the next block must
        // open it again.
        gerenciadorDados.open();
        try {

            // All EMPRESA rows are fetched but only the first is used for the header.
            cursorEmpresa = gerenciadorDados.consultar("EMPRESA", null, null, null, null, null, null);
            if (cursorEmpresa != null) {
                if (cursorEmpresa.getCount() > 0) {
                    //se houver registros
                    cursorEmpresa.moveToFirst();

                    //construir o cabeçalho do e-mail
                    empresa = cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("nome_fantasia"))
                            + "\nEndereço: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("endereco"))
                            + "\t - \tBairro: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("bairro"))
                            + "\nCidade: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("cidade"))
                            + "\t - \tCEP: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("cep"))
                            + "\nCNPJ: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("cnpj"))
                            + "\t - \tIscrição Estadual: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("inscricao_estadual"))
                            + "\n" + (cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("telefone")) != null ? "Telefone: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("telefone")) : "")
                            + "\n" + (cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("email")) != null ? "E-mail: " + cursorEmpresa.getString(cursorEmpresa.getColumnIndexOrThrow("email")) : "")
                            + "\n";
                } else {
                    //se a consulta não retornar cadastro da empresa

                    //Não envia o e-mail de instalação se já tiver sido enviado uma vez
                    if (!preferences.getBoolean("EMAIL_INSTALACAO_ENVIADO", false)) {
                        // Runs only when the company table is empty and the install flag is still
                        // false; because the demo company row is inserted further down, this
                        // branch is reached only while that table is still empty.
                        Utils.sendMetricaEmail(this);
                    }
                }
            }
        } catch (Exception e) {
            //se houver algum erro ao recuperar os dados do cadastro da empresa
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            //verifica se o e-mail da primeira sincronização já foi enviado
            if (preferences.getBoolean("EMAIL_FIRST_SYNC_ENVIADO", false)) {
                //se o e-mail já tiver sido enviado
                //verifica se os dados da empresa não foram carregados
                if (empresa.isEmpty()) {
                    // The error dialog appears only after the first-sync email flag is set and the
                    // header is still empty; before that, a failure is only logged.
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_enviaremailcomdadosdavendaparacliente);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    mensagem.show();
                }
            }
        } finally {
            // Cursor and helper are released whether the lookup succeeded or threw.
            if (cursorEmpresa != null)
                if (!cursorEmpresa.isClosed())
                    cursorEmpresa.close();
            gerenciadorDados.close();
        }

        gerenciadorDados.open();
        try {
            // Reads email_admin from the first configuration row; with no row EmailADMIN stays
            // empty, and enviarEmail then refuses to send anything.
            cursorEmailADM = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"email_admin"}, null, null, null, null, null);
            if (cursorEmailADM != null) {
                if (cursorEmailADM.getCount() > 0) {
                    cursorEmailADM.moveToFirst();
                    EmailADMIN = cursorEmailADM.getString(cursorEmailADM.getColumnIndexOrThrow("email_admin"));
                }
            }
        } catch (Exception e) {
            //se houver algum erro ao recuperar o e-mail do administrador
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
            //verifica se o e-mail da primeira sincronização já foi enviado
            if (preferences.getBoolean("EMAIL_FIRST_SYNC_ENVIADO", false)) {
                //se o e-mail já tiver sido enviado
                //verifica se o e-mail do administrador não foi carregado
                if (EmailADMIN.isEmpty()) {
                    // Same rule as the company lookup: the dialog shows only after the first-sync
                    // flag is set and the address is still empty.
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_naofoipossivelrecuperaremailadmin);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    mensagem.show();
                }
            }
        } finally {
            if (cursorEmailADM != null)
                if (!cursorEmailADM.isClosed())
                    cursorEmailADM.close();
            gerenciadorDados.close();
        }

        //instanciando os componentes do layout.

        context = this;
        // Views are bound only after both lookups, which use no views.
        btnCliente = findViewById(R.id.main_btnCliente);
        btnProduto = findViewById(R.id.main_btnProduto);
        btnPedidos = findViewById(R.id.main_btnPedido);
        btnOrcamentos = findViewById(R.id.main_btnOrcamento);
        btnTransferirDados = findViewById(R.id.main_btnTransferirDados);
        btnEnviarEmail = findViewById(R.id.main_btnEnviarEmail);

        // One open connection serves all the seed inserts and the vendor check; it is closed at
        // the end of that check.
        gerenciadorDados.open();
        // Demo clients are inserted only when the table has no rows, so a database with even one
        // client is left untouched.
        if (gerenciadorDados.getNumeroDeRegistros("CLIENTE") == 0) {

            valoresClienteModelo = new ContentValues();
            // Client ids are given explicitly, 1 to 8, rather than left to the database.
            valoresClienteModelo.put(BaseColumns._ID,1);
                    valoresClienteModelo.put("nome", "Marcos Antônio");
                    valoresClienteModelo.put("endereco", "Av. 9 de Julho, 102");
                    valoresClienteModelo.put("bairro", "Centro");
                    valoresClienteModelo.put("cidade", "José Bonifácio - SP");
                    valoresClienteModelo.put("tipo_pessoa", 1);
                    valoresClienteModelo.put("cpf_cnpj", "946.208.124-71");
                    valoresClienteModelo.put("fone1", "(17)1234-5678");
                    valoresClienteModelo.put("email", "cliente@empresaexemplo.example");
                    // vendedor_cliente 0 and empty pagto and situacao are the same for every demo
                    // client.
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");

            try {
                // An insert failure is logged and printed, and the seeding moves on to the next
                // client.
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                // Clearing in finally empties the bag even after a failed insert, so the next
                // client starts from no columns.
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 2);
                    valoresClienteModelo.put("nome", "Mário Augusto");
                    valoresClienteModelo.put("endereco", "Rua 21 de abril, 562");
                    valoresClienteModelo.put("bairro", "Centro");
                    valoresClienteModelo.put("cidade", "José Bonifácio - SP");
                    valoresClienteModelo.put("tipo_pessoa", 1);
                    valoresClienteModelo.put("cpf_cnpj", "355.557.183-49");
                    valoresClienteModelo.put("fone1", "(17)9999-9999");
                    valoresClienteModelo.put("email", "mario@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 3);
                    valoresClienteModelo.put("nome", "Carlos Alberto");
                    valoresClienteModelo.put("endereco", "Sítio Barra Grande, s/n");
                    valoresClienteModelo.put("bairro", "Barra Grande");
                    valoresClienteModelo.put("cidade", "São Paulo - SP");
                    valoresClienteModelo.put("tipo_pessoa", 1);
                    valoresClienteModelo.put("cpf_cnpj", "555.372.393-02");
                    valoresClienteModelo.put("fone1", "(11)97896-1568");
                    valoresClienteModelo.put("email", "carlos@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 4);
                    valoresClienteModelo.put("nome", "Restaurante Bom Prato");
                    valoresClienteModelo.put("endereco", "Rua 3 de Abril, 1564");
                    valoresClienteModelo.put("bairro", "Boa Vista");
                    valoresClienteModelo.put("cidade", "São José do Rio Preto - SP");
                    valoresClienteModelo.put("tipo_pessoa", 2);
                    valoresClienteModelo.put("cpf_cnpj", "81.675.968/0001-10");
                    valoresClienteModelo.put("fone1", "(17)3546-9845");
                    valoresClienteModelo.put("email", "restaurante@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 5);
                    valoresClienteModelo.put("nome", "Wanderlei Carlos de Souza");
                    valoresClienteModelo.put("endereco", "Av. Nações Unidas, 1256");
                    valoresClienteModelo.put("bairro", "Jardim Panorama");
                    valoresClienteModelo.put("cidade", "Bauru - SP");
                    valoresClienteModelo.put("tipo_pessoa", 2);
                    valoresClienteModelo.put("cpf_cnpj", "21.478.575/0001-94");
                    valoresClienteModelo.put("fone1", "(14)3888-8955");
                    // Only some demo clients set fone2. Without the clear after each insert, this
                    // fone2 would carry into the next client's insert.
                    valoresClienteModelo.put("fone2", "(14)7835-1853");
                    valoresClienteModelo.put("email", "wanderlei@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 6);
                    valoresClienteModelo.put("nome", "Luiz Carlos de Andrade");
                    valoresClienteModelo.put("endereco", "Rua Paraíba, 5551");
                    valoresClienteModelo.put("bairro", "Itaína I");
                    valoresClienteModelo.put("cidade", "Paritins - AM");
                    valoresClienteModelo.put("tipo_pessoa", 1);
                    valoresClienteModelo.put("cpf_cnpj", "565.120.433-40");
                    valoresClienteModelo.put("fone1", "(97)9546-1544");
                    valoresClienteModelo.put("email", "luiz@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }


            valoresClienteModelo.put(BaseColumns._ID, 7);
                    valoresClienteModelo.put("nome", "Paulo Couto Machado");
                    valoresClienteModelo.put("endereco", "Av. Lisboa, 516");
                    valoresClienteModelo.put("bairro", "Santa Cruz Industrial");
                    valoresClienteModelo.put("cidade", "Contagem - MG");
                    valoresClienteModelo.put("tipo_pessoa", 2);
                    valoresClienteModelo.put("cpf_cnpj", "40.222.815/0001-30");
                    valoresClienteModelo.put("fone1", "(31)4865-4845");
                    valoresClienteModelo.put("email", "paulo@email.com.br");
                    valoresClienteModelo.put("vendedor_cliente", 0);
                    valoresClienteModelo.put("pagto", "");
                    valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }

            valoresClienteModelo.put(BaseColumns._ID, 8);
            valoresClienteModelo.put("nome", "Supermercado Agricer");
            valoresClienteModelo.put("endereco", "Rua Dr. Bley Zornig, 4356");
            valoresClienteModelo.put("bairro", "Boqueirão");
            valoresClienteModelo.put("cidade", "Curitiba - PR");
            valoresClienteModelo.put("tipo_pessoa", 2);
            valoresClienteModelo.put("cpf_cnpj", "05.684.764/0001-67");
            valoresClienteModelo.put("fone1", "(41)3489-5125");
            valoresClienteModelo.put("fone2", "(41)3116-8456");
            valoresClienteModelo.put("email", "supermercadoagricer@email.com.br");
            valoresClienteModelo.put("vendedor_cliente", 0);
            valoresClienteModelo.put("pagto", "");
            valoresClienteModelo.put("situacao", "");
            try {
                gerenciadorDados.inserir("CLIENTE", valoresClienteModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresClienteModelo.clear();
            }
        }

        // Products are seeded with the same empty-table rule; they set id_produto as text and no
        // _ID.
        if (gerenciadorDados.getNumeroDeRegistros("PRODUTO") == 0) {

            valoresProdutoModelo = new ContentValues();
            valoresProdutoModelo.put("id_produto", "1");
            valoresProdutoModelo.put("descricao", "Refrigerante Coca-Cola 2,5L");
            valoresProdutoModelo.put("unidade", "Unidade");
            // Prices are stored as a mix of int and float values; preco3 and preco4 are zero for
            // every demo product.
            valoresProdutoModelo.put("preco1", 4);
            valoresProdutoModelo.put("preco2", 5);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            // Stock is zero and tpestoque_produto is 0 for every demo product.
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }

            valoresProdutoModelo.put("id_produto", "2");
            valoresProdutoModelo.put("descricao", "Mortadela Marba");
            valoresProdutoModelo.put("unidade", "Peça");
            valoresProdutoModelo.put("preco1", 10);
            valoresProdutoModelo.put("preco2", 10.50f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "3");
            valoresProdutoModelo.put("descricao", "Bolacha Chocolate Nestlé");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 4.50f);
            valoresProdutoModelo.put("preco2", 5);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "4");
            valoresProdutoModelo.put("descricao", "Activia Papaya 200g");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 3.20f);
            valoresProdutoModelo.put("preco2", 3.50f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "5");
            valoresProdutoModelo.put("descricao", "Chocolate Disquete Dori 20g");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 0.60f);
            valoresProdutoModelo.put("preco2", 1);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "6");
            valoresProdutoModelo.put("descricao", "Macarrão Basilar Espaguete 1kg");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 3.37f);
            valoresProdutoModelo.put("preco2", 4.12f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                // From this product on, a failed insert is only printed, with no log email.
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "7");
            valoresProdutoModelo.put("descricao", "Caderno 10M Tilibra");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 10);
            valoresProdutoModelo.put("preco2", 11.50f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "8");
            valoresProdutoModelo.put("descricao", "Wafer Prestígio 110g");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 2);
            valoresProdutoModelo.put("preco2", 2.62f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "9");
            valoresProdutoModelo.put("descricao", "Rocambole Frango");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 16.80f);
            valoresProdutoModelo.put("preco2", 18.60f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }


            valoresProdutoModelo.put("id_produto", "10");
            valoresProdutoModelo.put("descricao", "Azeite de Oliva 500ml");
            valoresProdutoModelo.put("unidade", "Unidade");
            valoresProdutoModelo.put("preco1", 13.40f);
            valoresProdutoModelo.put("preco2", 15.20f);
            valoresProdutoModelo.put("preco3", 0);
            valoresProdutoModelo.put("preco4", 0);
            valoresProdutoModelo.put("prioridade", 0);
            valoresProdutoModelo.put("qtd_estoque", 0.0);
            valoresProdutoModelo.put("nome_tabela_preco1_produto", "");
            valoresProdutoModelo.put("nome_tabela_preco2_produto", "");
            valoresProdutoModelo.put("nome_arquivo_foto", "");
            valoresProdutoModelo.put("nome_grupo", "");
            valoresProdutoModelo.put("tpestoque_produto", 0);

            try {
                gerenciadorDados.inserir("PRODUTO", valoresProdutoModelo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                valoresProdutoModelo.clear();
            }
        }

        // A single default vendor with _ID 1 and importado 0; the configuration row seeded below
        // points to id 1.
        if (gerenciadorDados.getNumeroDeRegistros("VENDEDOR") == 0) {
            valoresVendedorPadrao = new ContentValues();
            valoresVendedorPadrao.put(BaseColumns._ID,1);
                    valoresVendedorPadrao.put("nome", "Vendedor Padrão");
                    valoresVendedorPadrao.put("importado", 0);

            try {
                gerenciadorDados.inserir("VENDEDOR", valoresVendedorPadrao);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                valoresVendedorPadrao.clear();
            }
        }

        // Two payment forms with ids 1 and 2, each inserted and then cleared in the same way as
        // the other seed records.
        if (gerenciadorDados.getNumeroDeRegistros("FORMA_PAGAMENTO") == 0) {
            formaPagamentoPadrao = new ContentValues();
            formaPagamentoPadrao.put(BaseColumns._ID, 1);
                    formaPagamentoPadrao.put("nome_forma_pagamento", "A VISTA");
            try {
                gerenciadorDados.inserir("FORMA_PAGAMENTO", formaPagamentoPadrao);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                formaPagamentoPadrao.clear();
            }

            formaPagamentoPadrao.put(BaseColumns._ID, 2);
                    formaPagamentoPadrao.put("nome_forma_pagamento", "CONSIGNAÇÃO");
            try {
                gerenciadorDados.inserir("FORMA_PAGAMENTO", formaPagamentoPadrao);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                formaPagamentoPadrao.clear();
            }
        }

        // This demo company row is inserted after the header lookup above, so on a first run the
        // email header stays empty until the activity is created again.
        if (gerenciadorDados.getNumeroDeRegistros("EMPRESA") == 0) {
            empresaPadrao = new ContentValues();
            empresaPadrao.put(BaseColumns._ID, 1);
                    empresaPadrao.put("nome_fantasia", "EMPRESA EXEMPLO");
                    empresaPadrao.put("endereco", "RUA EXEMPLO, 100");
                    empresaPadrao.put("bairro", "CENTRO");
                    empresaPadrao.put("cidade", "JOSE BONIFACIO");
                    empresaPadrao.put("cep", "15.200-000");
                    empresaPadrao.put("cnpj", "11.111.111/0001-11");
                    empresaPadrao.put("inscricao_estadual", "234.333.211.111");
                    empresaPadrao.put("telefone", "(00) 0000-0000");
                    empresaPadrao.put("email", "CONTATO@EMPRESAEXEMPLO.EXAMPLE");
            try {
                gerenciadorDados.inserir("EMPRESA", empresaPadrao);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                empresaPadrao.clear();
            }
        }

        // The default configuration row sets vendedor_aparelho to 1, the id of the vendor seeded
        // above; other columns come from LinhaConfiguracao's defaults.
        if (gerenciadorDados.getNumeroDeRegistros("CONFIGURACAO") == 0) {
            LinhaConfiguracao configuracao = new LinhaConfiguracao();
            configuracao.setVendedorAparelho(1L);
            try {
                // No finally here; the values come from getContent and nothing is cleared.
                gerenciadorDados.inserir("CONFIGURACAO", configuracao.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Cursor vendedorAparelho = null;
        Cursor cursorVendedor = null;
        try {
            // Reads the device vendor from the first configuration row, reusing the connection
            // opened for the seeding.
            vendedorAparelho = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"vendedor_aparelho"}, null, null, null, null, null);
            if (vendedorAparelho != null && vendedorAparelho.getCount() > 0) {
                vendedorAparelho.moveToFirst();
                int numReg = vendedorAparelho.getInt(vendedorAparelho.getColumnIndexOrThrow("vendedor_aparelho"));
                // A stored vendor id of 0 is treated as a broken configuration and only shows an
                // error; no vendor is looked up.
                if (numReg == 0) {
                    // A fresh builder drops anything the earlier lookups set on the shared one.
                    mensagem = new AlertDialog.Builder(this);
                    mensagem.setTitle("ERRO");
                    mensagem.setMessage("Houve um erro ao tentar consultar o vendedor padrão do aparelho! Por favor, contate o administrador.");
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    mensagem.setIcon(R.drawable.warning);
                    mensagem.show();
                } else {
                    // Looks up the configured vendor by _id; if no such row exists, nothing is
                    // shown.
                    cursorVendedor = gerenciadorDados.consultar("VENDEDOR", null, "_id=?", new String[]{String.valueOf(numReg)}, null, null, null);
                    if (cursorVendedor != null && cursorVendedor.getCount() > 0) {
                        cursorVendedor.moveToFirst();
                        int importVendedor = cursorVendedor.getInt(cursorVendedor.getColumnIndexOrThrow("importado"));
                        // The seeded vendor has importado 0, so on a fresh install with the seeded
                        // rows this toast appears until an import brings in a vendor marked 1.
                        if (importVendedor != 1) {
                            Toast.makeText(this, "ATENÇÃO! Faça uma importação de dados e configure o vendedor do aparelho nas configurações do Vendas Android.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // No configuration row at all shows a separate error dialog.
                mensagem = new AlertDialog.Builder(this);
                mensagem.setTitle(R.string.mensagemerro_titulo);
                mensagem.setMessage(R.string.mensagemerro_erroaotentarconsultarconfiguracoesdosistema);
                mensagem.setNeutralButton(android.R.string.ok, null);
                mensagem.setIcon(R.drawable.error);
                mensagem.show();
            }
        } catch (Exception e) {
            // A failure in this check is only logged; the cursors are still closed in finally.
            Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
        } finally {
            if (cursorVendedor != null)
                if (!cursorVendedor.isClosed())
                    cursorVendedor.close();
            if (vendedorAparelho != null)
                if (!vendedorAparelho.isClosed())
                    vendedorAparelho.close();
        }
        // Closes the connection opened before the seeding.
        gerenciadorDados.close();

        // The id of the pressed button travels as the botaoClicado extra.
        btnCliente.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), ActivityCliente.class);
            i.putExtra("botaoClicado", R.id.main_btnCliente);
            startActivity(i);
        });

        btnProduto.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), ActivityProduto.class);
            i.putExtra("botaoClicado", R.id.main_btnProduto);
            startActivity(i);
        });

        // Orders and quotes open the same query screen; the boolean passed to irParaConsulta picks
        // which.
        btnPedidos.setOnClickListener(view -> {
            irParaConsulta(false);

        });

        btnOrcamentos.setOnClickListener(view -> {
            irParaConsulta(true);

        });

        // Data transfer opens its own screen with no extras.
        btnTransferirDados.setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), ActivityTransferir.class)));


        // The email flow checks the permite_enviar_email_pedido setting on every click before
        // asking for a date.
        btnEnviarEmail.setOnClickListener(view -> {

            gerenciadorDados.open();
            Cursor configuracoes = null;
            try {
                // Reads the flag from the first configuration row.
                configuracoes = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"permite_enviar_email_pedido"}, null, null, null, null, null);
                if (configuracoes != null && configuracoes.getCount() > 0) {
                    configuracoes.moveToFirst();
                    // enviaEmail is a field and is not reset in this listener, so on the error
                    // paths it keeps the value of an earlier click, or 0 before any.
                    enviaEmail = configuracoes.getInt(configuracoes.getColumnIndexOrThrow("permite_enviar_email_pedido"));
                } else {
                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    mensagem.setMessage(R.string.mensagemerro_recuperaseenviaounaoenviaemail);
                    mensagem.setIcon(R.drawable.error);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    // This path posts to the handler and then, since enviaEmail is not 1, falls
                    // through to the warning below. That warning has a builder of its own, so the
                    // handler still shows this error.
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                // A query failure sets the same error on the shared builder and lets the handler
                // show it.
                mensagem.setTitle(R.string.mensagemerro_titulo);
                mensagem.setMessage(R.string.mensagemerro_recuperaseenviaounaoenviaemail);
                mensagem.setIcon(R.drawable.error);
                mensagem.setNeutralButton(android.R.string.ok, null);
                handler.sendEmptyMessage(0);
            } finally {
                if (configuracoes != null)
                    if (!configuracoes.isClosed())
                        configuracoes.close();
                gerenciadorDados.close();
            }

            // Only the value 1 opens the date dialog; any other value shows the not-configured
            // warning.
            if (enviaEmail == 1) {
                showDataExportacaoDialogEmail();
            } else {
                // This local builder shadows the shared field, so the warning does not change what
                // the handler shows.
                AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
                mensagem.setTitle(R.string.atencao);
                mensagem.setMessage(R.string.mensagemaviso_naoestaconfiguradoenviodeemail);
                mensagem.setNeutralButton(android.R.string.ok, null);
                mensagem.setIcon(R.drawable.warning);
                mensagem.show();
            }
        });
    }

    /***********************************************
     * Sobrescrevendo o metodo os BackPress
     ***********************************************/
    @Override
    public void onBackPressed() {
        // voltar clears prefs_clientes and calls finish before the default back handling runs.
        voltar();
        super.onBackPressed();
    }

    // Clears every key in prefs_clientes with an asynchronous apply, then ends the activity.
    private void voltar() {
        // Remove o cache dos preferences
        SharedPreferences preferences = getSharedPreferences("prefs_clientes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();

        finish();
    }


    /***********************************************
     * Metodo ao iniciar a atividade
     ***********************************************/
    @Override
    protected void onStart() {
        super.onStart();

        // Remove o cache dos preferences
        SharedPreferences preferences = getSharedPreferences("prefs_produtos", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.apply();
    }

    private void irParaConsulta(boolean orcamento) {
        // consultaOrcamento true asks the query screen for quotes, false for orders.
        Intent i = new Intent(getApplicationContext(), ActivityConsultar.class);
        i.putExtra("consultaOrcamento", orcamento);
        startActivity(i);
    }

    private void showDataExportacaoDialogEmail() {
        // A new dialog and new view bindings are made on every call; the fields then point at the
        // views of the latest dialog.
        Dialog dialogo = new Dialog(this);
        dialogo.setContentView(R.layout.dialogo_data_exportacao);
        dialogo.setTitle(R.string.data_das_vendas);

        dpDataExportacao = dialogo.findViewById(R.id.dialogo_data_exportacao_dataExportacaoVendas);
        btnOkDataExportacao = dialogo.findViewById(R.id.dialogo_data_exportacao_btnOk);
        btnVoltarDataExportacao = dialogo.findViewById(R.id.dialogo_data_exportacao_btnVoltar);

        Date date = new Date(System.currentTimeMillis());

        // The deprecated Date getters give year minus 1900 and a 0-based month, which is the month
        // form DatePicker.init takes, so the picker opens on today.
        dpDataExportacao.init(date.getYear() + 1900, date.getMonth(), date.getDate(), null);

        btnOkDataExportacao.setOnClickListener(view -> {

            // DatePicker months are 0-based, so a picker month of 2 becomes month 3 in Data.
            dataVendasExportadas = new Data(dpDataExportacao.getDayOfMonth(), dpDataExportacao.getMonth() + 1,
                    dpDataExportacao.getYear());

            Cursor pedidos_cursor = null;

            gerenciadorDados.open();
            try {
                // Day, month and year are compared as quoted text without zero padding. Day 5
                // becomes '5', not '05'. Only rows with email_enviado '0' qualify, so orders
                // already marked after a send are never sent again for that date.
                String WHERE = "dia_pedido" + " = '" + dataVendasExportadas.getDia() + "' AND " + "mes_pedido" + " = '" + dataVendasExportadas.getMes() + "' AND " + "ano_pedido" + " = '" + dataVendasExportadas.getAno() + "' " +
                        "AND " + "email_enviado" + " = '0'";

                // Matching orders are read in _id order; if the query throws, the cursor stays
                // null and the list below stays empty.
                pedidos_cursor = gerenciadorDados.consultar("PEDIDO", null, WHERE, null, null, null, "_id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each matching row becomes a Pedido with the header fields that enviarEmail needs;
            // the order lines are read later, one order at a time.
            ArrayList<Pedido> pedidosParaEnviar = new ArrayList<>();

            // With no rows the loop is skipped and the empty list leads to the no-orders warning.
            if (pedidos_cursor != null && pedidos_cursor.getCount() > 0) {
                //se houver pedidos
                pedidos_cursor.moveToFirst();
                while (!pedidos_cursor.isAfterLast()) {
                    Pedido pedido = new Pedido();
                    pedido.setId(pedidos_cursor.getLong(pedidos_cursor.getColumnIndexOrThrow("_id")));
                    pedido.setDia(pedidos_cursor.getInt(pedidos_cursor.getColumnIndexOrThrow("dia_pedido")));
                    pedido.setMes(pedidos_cursor.getInt(pedidos_cursor.getColumnIndexOrThrow("mes_pedido")));
                    pedido.setAno(pedidos_cursor.getInt(pedidos_cursor.getColumnIndexOrThrow("ano_pedido")));
                    pedido.setCliente(pedidos_cursor.getLong(pedidos_cursor.getColumnIndexOrThrow("cod_cliente")));
                    pedido.setNomeCliente(pedidos_cursor.getString(pedidos_cursor.getColumnIndexOrThrow("nome_cliente_pedido")));
                    pedido.setVendedor(pedidos_cursor.getLong(pedidos_cursor.getColumnIndexOrThrow("cod_vendedor")));
                    pedido.setFormaPagamento(pedidos_cursor.getLong(pedidos_cursor.getColumnIndexOrThrow("forma_pagamento_pedido")));
                    pedido.setObservacao(pedidos_cursor.getString(pedidos_cursor.getColumnIndexOrThrow("observacao_pedido")));
                    pedido.setTotal(pedidos_cursor.getDouble(pedidos_cursor.getColumnIndexOrThrow("total_pedido")));

                    pedidosParaEnviar.add(pedido);

                    pedidos_cursor.moveToNext();
                }
            }
            // The cursor and connection are closed before sending, which opens and closes the
            // helper again for each lookup.
            if (pedidos_cursor != null) pedidos_cursor.close();
            gerenciadorDados.close();

            try {
                // enviarEmail only starts the worker thread, so this catch covers failures in
                // setting it up, not failures while sending.
                if (!pedidosParaEnviar.isEmpty()) {
                    enviarEmail(pedidosParaEnviar);
                } else {
                    mensagem.setTitle(R.string.mensagematencao_titulo);
                    mensagem.setMessage(R.string.mensagematencao_transferencia_naohapedidoparaenviarporemail);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    mensagem.setIcon(R.drawable.warning);
                    mensagem.show();
                }
            } catch (Exception e) {
                // Any exception while starting the send or showing the warning ends here with this
                // fixed message.
                mensagem.setTitle(R.string.mensagematencao_titulo);
                mensagem.setMessage("NAO RECUPEROU O NUMERO DO PEDIDO");
                mensagem.setNeutralButton(android.R.string.ok, null);
                mensagem.setIcon(R.drawable.warning);
                mensagem.show();
            }
        });

        // Voltar only closes the dialog; OK leaves it open while the send runs.
        btnVoltarDataExportacao.setOnClickListener(v -> dialogo.dismiss());

        // The dialog stays on screen after OK, so the same date can be sent again; only orders
        // still marked email_enviado 0 match.
        dialogo.show();//lancar o dialog
    }

    private void enviarEmail(ArrayList<Pedido> pedidosParaEnviar) {
        // Runs on myThread. It works through the orders one at a time, sends a client email and a
        // copy to EmailADMIN for each, marks sent orders in PEDIDO and collects problems in
        // msg_erro; the result is placed on the shared builder and shown through the handler.
        Runnable envioEmail = () -> {
            // A fresh builder for this run, so titles or icons from earlier dialogs do not leak
            // into the report.
            mensagem = new AlertDialog.Builder(this);
            resultadoEnvioEmail = true;
            // Without an admin address no order is processed and only the error below is shown.
            if (EmailADMIN != null && !EmailADMIN.isEmpty()) {
                String msg_erro = "";
                String emailADM = "";
                String dia = "";
                String mes = "";
                String ano = "";
                String total = "";
                String observacao = "";
                String nomeVendedor = "";
                String formaPagto = "";
                String strCorpo = "";


                // Cursors declared outside the loop and reused for each order; each is closed in
                // its own finally.
                Cursor formasPagtoPedido = null;
                Cursor vendedorPedido = null;
                Cursor clientePedido = null;
                Cursor corpo_cursor = null;

                try {
                    // Index loop over the list in the order of the _id sort.
                    int i = 0;
                    while (i < pedidosParaEnviar.size()) {
                        //consultar os dados do pedido ainda não exportado
                        if (pedidosParaEnviar.get(i).getId() != -1) {

                            int erro = 0;
                            dia = String.valueOf(pedidosParaEnviar.get(i).getDia());
                            mes = String.valueOf(pedidosParaEnviar.get(i).getMes());
                            ano = String.valueOf(pedidosParaEnviar.get(i).getAno());
                            // total comes from String.valueOf of a double, so it is never empty;
                            // the check below rests on the client name, and a null name passes it.
                            total = String.valueOf(pedidosParaEnviar.get(i).getTotal());
                            observacao = pedidosParaEnviar.get(i).getObservacao();


                            if (!"".equals(pedidosParaEnviar.get(i).getNomeCliente()) && !total.isEmpty()) {

                                // Each lookup in the chain runs only while erro is 0, so the first
                                // failure skips the remaining steps and the send for this order.
                                this.gerenciadorDados.open();
                                //consultar forma de pagamento
                                try {
                                    // If no payment row matches, formaPagto keeps the value from
                                    // the previous order, because it is declared outside the loop.
                                    formasPagtoPedido = this.gerenciadorDados.consultar("FORMA_PAGAMENTO",
                                            new String[]{"nome_forma_pagamento"},
                                            "_id" + "=?", new String[]{String.valueOf(pedidosParaEnviar.get(i).getFormaPagamento())}, null, null, null);
                                    if (formasPagtoPedido != null && formasPagtoPedido.getCount() > 0) {
                                        formasPagtoPedido.moveToFirst();
                                        formaPagto = formasPagtoPedido.getString(formasPagtoPedido.getColumnIndexOrThrow("nome_forma_pagamento"));
                                    }
                                } catch (Exception e) {
                                    //se não conseguir recuperar a forma de pagamento
                                    msg_erro += "Não foi possivel recuperar os dados do pedido : " + pedidosParaEnviar.get(i).getId() + "\n\n";
                                    erro = 1;
                                } finally {
                                    if (formasPagtoPedido != null)
                                        if (!formasPagtoPedido.isClosed())
                                            formasPagtoPedido.close();
                                    this.gerenciadorDados.close();
                                }
                                if (erro == 0) {
                                    this.gerenciadorDados.open();
                                    //consultar vendedor
                                    try {
                                        // As with the payment form, a missing vendor row leaves
                                        // nomeVendedor at the previous order's value.
                                        vendedorPedido = this.gerenciadorDados.consultar("VENDEDOR",
                                                new String[]{"nome"},
                                                "_id" + "=?", new String[]{String.valueOf(pedidosParaEnviar.get(i).getVendedor())}, null, null, null);
                                        if (vendedorPedido != null && vendedorPedido.getCount() > 0) {
                                            vendedorPedido.moveToFirst();
                                            nomeVendedor = vendedorPedido.getString(vendedorPedido.getColumnIndexOrThrow("nome"));
                                        }
                                    } catch (Exception e) {
                                        //se não conseguir recuperar o nome do vendedor
                                        msg_erro += "Não foi possivel recuperar os dados do pedido : " + pedidosParaEnviar.get(i).getId() + "\n\n";
                                        erro = 1;
                                    } finally {
                                        if (vendedorPedido != null)
                                            if (!vendedorPedido.isClosed())
                                                vendedorPedido.close();
                                        this.gerenciadorDados.close();
                                    }
                                }
                                if (erro == 0) {
                                    this.gerenciadorDados.open();
                                    //consultar cliente
                                    emailADM = "";
                                    try {
                                        clientePedido = this.gerenciadorDados.consultar("CLIENTE",
                                                new String[]{"email"},
                                                "_id" + "=?", new String[]{String.valueOf(pedidosParaEnviar.get(i).getCliente())}, null, null, null);
                                        if (clientePedido != null && clientePedido.getCount() > 0) {
                                            clientePedido.moveToFirst();
                                            emailADM = clientePedido.getString(clientePedido.getColumnIndexOrThrow("email"));
                                        }
                                    } catch (Exception e) {
                                        // o e-mail vazio é verificado logo abaixo
                                    } finally {
                                        if (clientePedido != null)
                                            if (!clientePedido.isClosed())
                                                clientePedido.close();
                                        this.gerenciadorDados.close();
                                    }
                                    // Only an empty string is caught here; a null email passes and
                                    // is stopped later by the null check before sending.
                                    if ("".equals(emailADM)) {
                                        //se não conseguir recuperar o e-mail do cliente
                                        msg_erro += "Não foi possivel recuperar os dados do pedido : " + pedidosParaEnviar.get(i).getId() + "\n\n";
                                        erro = 1;
                                    }
                                }

                                if (erro == 0) {
                                    //consultar dados do pedido
                                    try {
                                        this.gerenciadorDados.open();
                                        // Reads this order's lines from LINHA_PEDIDO by cod_pedido
                                        // and builds one text line per item.
                                        corpo_cursor = this.gerenciadorDados.consultar("LINHA_PEDIDO",
                                                new String[]{"cod_produto", "descricao_produto_linha", "qtd_item", "preco_item", "desconto_item"},
                                                "cod_pedido" + "=?", new String[]{String.valueOf(pedidosParaEnviar.get(i).getId())}, null, null, null);
                                        strCorpo = "";
                                        if (corpo_cursor != null && corpo_cursor.getCount() > 0) {
                                            corpo_cursor.moveToFirst();
                                            while (!corpo_cursor.isAfterLast()) {
                                                String corpo_prod_desc = "";
                                                String corpo_qtd = "";
                                                String corpo_vlr_unit = "";
                                                String corpo_desconto = "";
                                                String corpo_vlr_tot = "";
                                                try {
                                                    // Pads to at least 59 characters and then cuts to
                                                    // exactly 59, so every description has the same
                                                    // width; if reading or trimming the value throws,
                                                    // the placeholder is used.
                                                    corpo_prod_desc = String.format("%-59s", corpo_cursor.getString(corpo_cursor.getColumnIndexOrThrow("descricao_produto_linha")).trim());
                                                    corpo_prod_desc = corpo_prod_desc.substring(0, 59);
                                                } catch (Exception e) {
                                                    corpo_prod_desc = "PRODUTO SEM NOME";
                                                }

                                                try {
                                                    // Quantity uses three decimals and the other amounts
                                                    // two; each is formatted in the default locale,
                                                    // passed through pontoParaVirgula and padded to 13
                                                    // characters. The fallbacks are not padded.
                                                    corpo_qtd = String.format("%-13s", this.gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.3f", corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("qtd_item")))));
                                                } catch (Exception e) {
                                                    corpo_qtd = "0,00";
                                                }

                                                try {
                                                    corpo_vlr_unit = String.format("%-13s", this.gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("preco_item")))));
                                                } catch (Exception e) {
                                                    corpo_vlr_unit = "0,00";
                                                }

                                                try {
                                                    corpo_desconto = String.format("%-13s", this.gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("desconto_item")))));
                                                } catch (Exception e) {
                                                    corpo_desconto = "0,00";
                                                }

                                                try {
                                                    // Line total is quantity times unit price minus the
                                                    // discount, taken once per line: quantity 2, price
                                                    // 3.5 and discount 1 give 6.00 before
                                                    // pontoParaVirgula.
                                                    corpo_vlr_tot = String.format("%-13s", this.gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", (corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("qtd_item")) * corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("preco_item"))) - corpo_cursor.getDouble(corpo_cursor.getColumnIndexOrThrow("desconto_item")))));
                                                } catch (Exception e) {
                                                    corpo_vlr_tot = "0,00";
                                                }

                                                // Items are separated by a blank line in the email
                                                // body.
                                                strCorpo += corpo_prod_desc + " Qtd.: " + corpo_qtd + " R$ Unit.: " + corpo_vlr_unit + " Desc.: " + corpo_desconto + " R$ Total: " +
                                                        corpo_vlr_tot + "\n\n";
                                                corpo_cursor.moveToNext();
                                            }
                                        }
                                    } catch (Exception e) {
                                        msg_erro += "Não foi possivel recuperar os dados do pedido : : " + pedidosParaEnviar.get(i).getId();
                                        erro = 1;
                                    } finally {
                                        if (corpo_cursor != null)
                                            if (!corpo_cursor.isClosed())
                                                corpo_cursor.close();
                                        this.gerenciadorDados.close();
                                    }
                                }

                                if (erro == 0) {
                                    // The email is header, order heading, product list with the
                                    // order total, and footer, in that order.
                                    cabecalho = empresa + "\n";
                                    assunto = "Pedido: " + pedidosParaEnviar.get(i).getId() + "\n" +
                                            "Vendedor: " + nomeVendedor + "\tData: " + pedidosParaEnviar.get(i).getDia() + "/" + pedidosParaEnviar.get(i).getMes() + "/" + pedidosParaEnviar.get(i).getAno() + "\n" +
                                            "Forma de Pagamento: " + formaPagto + "\n" +
                                            "Cliente: " + pedidosParaEnviar.get(i).getNomeCliente() + "\n\n";
                                    // The closing total is the stored total_pedido, not a sum of
                                    // the line totals above.
                                    corpo_pedido = "Produtos:\n" + strCorpo + "Valor Total: R$ " + this.gerenciadorDados.pontoParaVirgula(String.format(Locale.getDefault(), "%.2f", pedidosParaEnviar.get(i).getTotal())) + "\n";
                                    rodape = "Obs.: " + observacao + "\n\nMENSAGEM ENVIADA VIA DISPOSITIVO MÓVEL\n\n" +
                                            "Desenvolvido por EMPRESA EXEMPLO\nSite: www.empresaexemplo.example\nFone: (00)0000-0000";
                                    // Client address for this order, null-checked before the send.
                                    EmailCliente = emailADM;
                                    pedido_email = cabecalho + assunto + corpo_pedido + rodape;
                                    String msg_erro_email = "";
                                    if (EmailCliente == null || EmailCliente.isEmpty()) {
                                        msg_erro_email = "Erro ao enviar o e-mail para o cliente da venda.\n";
                                        resultadoEnvioEmail = false;
                                    } else {
                                        // Client email; an exception thrown by start is caught and
                                        // added to this order's error text.
                                        SendEmail email = new SendEmail("Confirmação: Pedido de Venda", pedido_email, EmailCliente);
                                        try {
                                            //Executa a tarefa de envio
                                            email.start();
                                        } catch (Exception sendExc) {
                                            msg_erro_email = "Erro ao enviar o e-mail para o cliente da venda.\n";
                                            if (sendExc.getMessage() != null && !sendExc.getMessage().isEmpty()) {
                                                msg_erro_email += sendExc.getMessage() + "\n\n";
                                            } else {
                                                if (sendExc.getLocalizedMessage() != null && !sendExc.getLocalizedMessage().isEmpty()) {
                                                    msg_erro_email += sendExc.getLocalizedMessage() + "\n\n";
                                                } else {
                                                    msg_erro_email += "ERRO DESCONHECIDO\n\n";
                                                }
                                            }
                                            resultadoEnvioEmail = false;
                                        }
                                    }    //send empresa principal
                                    if (EmailADMIN.isEmpty()) {
                                        Log.d("emailADM", EmailADMIN);
                                    } else {
                                        // Copy to the admin address with a different subject but
                                        // the same body.
                                        SendEmail emailEmpresaPrincipal = new SendEmail("Cópia: Pedido de Venda", pedido_email, EmailADMIN);
                                        try {
                                            //Executa a tarefa de envio
                                            emailEmpresaPrincipal.start();
                                        } catch (Exception mailExc) {
                                            //em caso de erro, acrescenta a mensagem para o usuário

                                            msg_erro_email += "Erro ao enviar o e-mail para o empresa.\n";
                                            if (mailExc.getMessage() != null && !mailExc.getMessage().isEmpty()) {
                                                msg_erro_email += mailExc.getMessage() + "\n\n";
                                            } else {
                                                if (mailExc.getLocalizedMessage() != null && !mailExc.getLocalizedMessage().isEmpty()) {
                                                    msg_erro_email += mailExc.getLocalizedMessage() + "\n\n";
                                                } else {
                                                    msg_erro_email += "ERRO DESCONHECIDO\n\n";
                                                }
                                            }
                                            resultadoEnvioEmail = false;
                                        }
                                    }

                                    // Any send error for this order goes into the report and the
                                    // order stays unmarked, so it matches the same date again on a
                                    // later run.
                                    if (!msg_erro_email.isEmpty()) {
                                        msg_erro += msg_erro_email + "\n===========\n";
                                    } else {
                                        // Marking needs no error text for this order and no
                                        // failure earlier in the run.
                                        if (resultadoEnvioEmail == true) {
                                            //atualiza a coluna em pedidos para 1
                                            this.gerenciadorDados.open();
                                            try {
                                                ContentValues values = new ContentValues();
                                                values.put("email_enviado", 1);
                                                // Setting email_enviado to 1 removes the order from
                                                // later searches, since only '0' matches there.
                                                this.gerenciadorDados.atualizar("PEDIDO", values, "_id" + "=?", new String[]{String.valueOf(pedidosParaEnviar.get(i).getId())});
                                                values.clear();
                                            } catch (Exception e) {
                                                msg_erro += "NAO ATUALIZOU O ENVIO DE EMAIL NA BD. PEDIDO " + pedidosParaEnviar.get(i).getId() + "\n\n";
                                            } finally {
                                                this.gerenciadorDados.close();

                                            }
                                        }
                                    }
                                }
                            } else {
                                //se nome do cliente ou total estão vazios
                                msg_erro += "Não foi possivel recuperar os dados do pedido : " + pedidosParaEnviar.get(i).getId() + "\n\n";
                            }
                        } else {
                            //se id == -1
                            msg_erro += "Não foi possivel recuperar os dados do pedido : " + pedidosParaEnviar.get(i).getId() + "\n\n";
                        }
                        i++;
                    }//fim do laço para enviar os emails
                } catch (Exception e) {
                    // An exception that escapes the per-order handling ends the whole run; orders
                    // already marked stay marked, and the rest are not tried.
                    Log.e("SendMail", e.getMessage(), e);
                    resultadoEnvioEmail = false;

                    mensagem.setTitle(R.string.mensagemerro_titulo);
                    String msg = "ERRO DESCONHECIDO";
                    if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                        msg = e.getMessage();
                    } else if (e.getLocalizedMessage() != null && !e.getLocalizedMessage().isEmpty()) {
                        msg = e.getLocalizedMessage();
                    }
                    mensagem.setMessage(msg);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    handler.sendEmptyMessage(0);

                    // Returns right after posting, so the summary below is not built.
                    return;
                }
                // Success is reported only when no send failed and msg_erro is empty; otherwise
                // every collected message is listed.
                if (resultadoEnvioEmail && msg_erro.isEmpty()) {
                    mensagem.setTitle(R.string.pronto);
                    mensagem.setMessage(R.string.email_enviado_com_sucesso);
                    mensagem.setIcon(R.drawable.accept);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                } else {
                    mensagem.setTitle(R.string.mensagematencao_titulo);
                    mensagem.setMessage("Alguns erros ocorreram:\n\n" + msg_erro);
                    mensagem.setNeutralButton(android.R.string.ok, null);
                    mensagem.setIcon(R.drawable.error);
                }
                // A single message ends the run, and the handler shows the report on the UI
                // thread.
                handler.sendEmptyMessage(0);
            } else {
                // The no-admin-address error also goes through the handler, which dismisses the
                // progress dialog.
                mensagem.setTitle(R.string.mensagemerro_titulo);
                mensagem.setMessage(R.string.mensagemerro_emaildoadministradornaoestadefinido);
                mensagem.setIcon(R.drawable.error);
                mensagem.setNeutralButton(android.R.string.ok, null);
                handler.sendEmptyMessage(0);
            }
        };

        // Cancelable progress shown on the main thread before the worker starts; only the handler
        // closes it when the run finishes.
        mProgress = ProgressDialog.show(this, "", "Enviando e-mails. Por favor, aguarde...", false, true);
        myThread = new Thread(envioEmail);
        myThread.start();
    }

    // Refills the PREFS cache NOME_TABELA_PRECO_1, _2 and so on from the database each time, so
    // that renamed tables reach the item screen. Keys are 1-based, so list index 0 is written as
    // NOME_TABELA_PRECO_1. An empty list writes nothing, and the next call queries again.
    private void tabelaPrecosCache () {
        // Wraps the PREFS file; the clear queued on the editor takes effect only if apply runs
        // below.
        GlobalPreferences preferences = new GlobalPreferences(getSharedPreferences("PREFS", Context.MODE_PRIVATE));
        SharedPreferences.Editor editor = preferences.edit().clear();
        gerenciadorDados.open();
        // Asks the helper for the price-table names with the argument 9 while the connection is
        // open.
        List<String> nomesTabelasPreco = gerenciadorDados.retornaNomeTabelasPreco(9);
        if (!nomesTabelasPreco.isEmpty()) {
            for (int i = 0; i < nomesTabelasPreco.size(); i++) {
                // Names go in list order, with keys counted from 1.
                editor.putString("NOME_TABELA_PRECO_" + (i+1), nomesTabelasPreco.get(i));
            }
            // Commits the clear and the new names together.
            editor.apply();
        }
        gerenciadorDados.close();
    }

    @Override
    protected void onResume() {
        // The cache refresh comes after the superclass resume.
        super.onResume();
        // This also runs right after onCreate, and again when the screen comes back from the
        // settings, so renamed price tables reach the cache.
        tabelaPrecosCache();
    }
}
