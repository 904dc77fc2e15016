/*
 * Drives the settings screen. onCreate binds the layout widgets, fills the three spinners and
 * loads the CONFIGURACAO table into the general, transfer and stock sections, each through its own
 * load method. The Apply button writes each section back with its own atualizar call, and each
 * save counts as successful only when atualizar returns 1. Header buttons show or hide the
 * collapsible sections. The admin section opens only after the password dialog matches the typed
 * text against senha_admin, and that login holds for the rest of the activity's life. The admin
 * account dialog and the forgotten-password flow also read and write the table through DbAdapter,
 * which is opened and closed around each access; the reset flow emails a random hex password and
 * stores it only after the send succeeds.
 */
package com.bravevo.softensiemandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravevo.softensiemandroid.adapters.SiemSpnAdapter;
import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.SendEmail;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.SpinnerItem;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity holding the settings screen. Widget fields are bound in onCreate, except the dialog
 * widgets, which are rebound each time their dialog is built and stay null until then.
 */
public class ActivityConfiguracoes extends SiemActivity {

    /**
     * Set only by a correct password in the admin dialog and never reset in this class. After one
     * successful login, the admin button just shows or hides the section.
     */
    boolean isAdminAutenticado = false;
    /**
     * Outcome of the latest forgotten-password email. It is set to true before each send, then
     * overwritten by SendEmail.isEnviado, or set to false when sending throws.
     */
    boolean resultadoEnvioEmail;
    /**
     * Collapsible sections switched between VISIBLE and GONE by the showHide methods. Their arrow
     * icons are looked up by id on each toggle rather than kept in fields.
     */
    ConstraintLayout containerConfigGeral;
    ConstraintLayout containerConfigTransferencia;
    ConstraintLayout containerConfigAdmin;
    LinearLayout containerConfigEstoque;

    Button btnAdmin;
    Button btnGeral;
    Button btnTransferencia;
    Button btnAplicar;
    Button btnAplicarConfiguracaoAdminConta;
    Button btnVoltarConfiguracaoAdminConta;
    Button btnEsqueciMinhaSenhaAdministrador;
    Button btnOkSenhaAdministrador;
    Button btnConfigAdminConta;
    Button btnConfigAdminEstoque;
    Button btnConfigAdminVendas;


    /**
     * Bound by showConfigurarAdminContaDialog to the views of the most recently built account
     * dialog.
     */
    CheckBox cbxAlteraEmail;
    CheckBox cbxAlteraSenha;

    /**
     * Bound each time showSenhaAdministradorDialog inflates its layout, and read by that dialog's
     * confirm callback.
     */
    EditText etSenhaAdministrador;
    EditText etLogin;
    EditText etSenha;
    EditText etEnderecoIntegracaoDropbox;
    EditText edtEmailAdmin;
    EditText edtSenhaAdminAtual;
    EditText edtSenhaAdminNova;
    EditText edtConfirmarNovaSenha;
    EditText edtQtdCodigoBarras;

    RadioButton rbTransferirViaDropbox;
    RadioButton rbConsultaEstoque;
    RadioButton rbNaoConsultaEstoque;
    RadioButton rbContabilizaEstoqueEmPedido;
    RadioButton rbNaoContabilizaEstoqueEmPedido;
    RadioButton rbContabilizaEstoqueEmOrcamento;
    RadioButton rbNaoContabilizaEstoqueEmOrcamento;
    RadioButton rbFiltroPersistenteClientesPorCidade;
    RadioButton rbFiltroNaoPersistenteClientesPorCidade;

    Spinner spOrdemExibicaoClientes;
    Spinner spOrdemExibicaoProdutos;
    Spinner spFiltroBuscaPreferencialProdutos;

    /**
     * Not kept open. Every read or write below calls open first and close in a finally block.
     */
    private DbAdapter gerenciadorDados;
    /**
     * Assigned as the last step of onCreate. Click handlers and dialogs, which run afterwards,
     * pass it to the log helpers and read strings from it.
     */
    private Context context;

    //*************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config(getString(R.string.configuracoes), new ConfigActions(this, null));
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread without
        // its own handler go to ExceptionHandler, not only those raised by this screen.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ActivityConfiguracoes.this));

        //inicializando o gerenciador de dados
        gerenciadorDados = new DbAdapter(this);
        // Must come before every findViewById below; without a content view those lookups would
        // return null.
        setContentView(R.layout.configuracoes);

        //pegando referências para os containers:
        containerConfigGeral = findViewById(R.id.container_geral);
        containerConfigTransferencia = findViewById(R.id.container_transferencia);
        containerConfigAdmin = findViewById(R.id.container_admin);
        containerConfigEstoque = findViewById(R.id.container_estoque);

        //pegando referências para os botões:
        btnAdmin = findViewById(R.id.configuracoes_btnConfiguracaoAdministrador);
        btnConfigAdminConta = findViewById(R.id.btn_config_admin_conta);
        btnConfigAdminEstoque = findViewById(R.id.btn_config_admin_estoque);
        btnConfigAdminVendas = findViewById(R.id.btn_config_admin_vendas);

        btnGeral = findViewById(R.id.configuracoes_btnConfiguracaoGeral);
        btnTransferencia = findViewById(R.id.configuracoes_btnConexaoFtp);
        btnAplicar = findViewById(R.id.btn_aplicar);

        //região: pegando referências para os campos:
        rbConsultaEstoque = findViewById(R.id.configuracoes_administrador_estoque_rbContabilizaEstoque);
        rbNaoConsultaEstoque = findViewById(R.id.configuracoes_administrador_estoque_rbNaoContabilizaEstoque);
        rbContabilizaEstoqueEmPedido = findViewById(R.id.configuracoes_administrador_estoque_rbContabilizaEstoqueEmPedido);
        rbNaoContabilizaEstoqueEmPedido = findViewById(R.id.configuracoes_administrador_estoque_rbNaoContabilizaEstoqueEmPedido);
        rbContabilizaEstoqueEmOrcamento = findViewById(R.id.configuracoes_administrador_estoque_rbContabilizaEstoqueEmOrcamento);
        rbNaoContabilizaEstoqueEmOrcamento = findViewById(R.id.configuracoes_administrador_estoque_rbNaoContabilizaEstoqueEmOrcamento);

        spOrdemExibicaoClientes = findViewById(R.id.configuracoes_geral_spOrdemExibicaoClientes);
        spOrdemExibicaoProdutos = findViewById(R.id.configuracoes_geral_spOrdemExibicaoProdutos);

        rbFiltroPersistenteClientesPorCidade = findViewById(R.id.configuracoes_geral_rbFiltroPersistenteDeClientesPorCidade);
        rbFiltroNaoPersistenteClientesPorCidade = findViewById(R.id.configuracoes_geral_rbFiltroNaoPersistenteDeClientesPorCidade);
        spFiltroBuscaPreferencialProdutos = findViewById(R.id.configuracoes_geral_spFiltroBuscaPreferencialProdutos);
        edtQtdCodigoBarras = findViewById(R.id.edt_qtd_codigo_barras);

        //Camada de transferência de arquivos
        rbTransferirViaDropbox = findViewById(R.id.configuracoes_transferencia_internet_rbTransferenciaDropbox);

        etLogin = findViewById(R.id.configuracoes_transferencia_internet_etLogin);
        etSenha = findViewById(R.id.configuracoes_transferencia_internet_etSenha);
        etEnderecoIntegracaoDropbox = findViewById(R.id.configuracoes_transferencia_internet_etEndIntegracaoDropbox);


        //String localizáveis para o Spinner
        SpinnerItem codigo = new SpinnerItem(){{
            // Instance initializer of an anonymous SpinnerItem subclass; it sets the localized
            // label. These three items are shared by both spinner lists below.
            setText(getResources().getString(R.string.codigo));
        }};
        SpinnerItem nome = new SpinnerItem(){{
            setText(getResources().getString(R.string.nome));
        }};
        SpinnerItem descricao = new SpinnerItem(){{
            setText(getResources().getString(R.string.descricao));
        }};

        //Entradas do spinner de ordem de exibição de clientes
        ArrayList<SpinnerItem>itensCliente = new ArrayList<SpinnerItem>(){{
            // List order fixes spinner positions: 0 is codigo and 1 is nome. loadConfigGeral and
            // salvarConfigGeral translate stored values to and from these positions.
            add(codigo);
            add(nome);
        }};

        //Define o adapter (provedor do conteúdo do Spinner) do spinner de ordem de exibição de clientes
        SiemSpnAdapter spnAdapterCliente = new SiemSpnAdapter(this, itensCliente);
        spnAdapterCliente.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrdemExibicaoClientes.setAdapter(spnAdapterCliente);

        //Entradas do spinner de ordem de exibição de produtos e spinner de filtro de busca de produtos
        ArrayList<SpinnerItem> itensProduto = new ArrayList<SpinnerItem>(){{
            // Position 0 is codigo and 1 is descricao, for both the product order spinner and the
            // preferred search filter spinner.
            add(codigo);
            add(descricao);
        }};

        //Inicializando adapter do spinner de ordem de exibição de produtos e filtro de busca preferencial
        SiemSpnAdapter spnAdapterProduto1 = new SiemSpnAdapter(this, itensProduto);
        // A second adapter over the same itensProduto list, so the two product spinners show
        // identical entries through separate adapters.
        SiemSpnAdapter spnAdapterProduto2 = new SiemSpnAdapter(this, itensProduto);
        spnAdapterProduto1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAdapterProduto2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrdemExibicaoProdutos.setAdapter(spnAdapterProduto1);
        spFiltroBuscaPreferencialProdutos.setAdapter(spnAdapterProduto2);

        //fim da região


        loadConfigGeral();
        // These loads run after the adapters are attached, because loadConfigGeral selects spinner
        // positions that exist only once an adapter supplies items. loadConfigEstoque also
        // installs the stock radio listeners.
        loadConfigTransferencia();
        loadConfigEstoque();


        //listeners para os botões:
        btnGeral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showHideConfigGeral();
                } catch (Exception e) {
                    // Errors while toggling a section are only reported through the log email; the
                    // user sees nothing.
                    Utils.sendLogEmail(getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, e));
                }
            }
        });
        btnTransferencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showHideConfigTransferencia();
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, e));
                }
            }
        });
        btnAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first tap asks for the password. Once isAdminAutenticado is true, later
                    // taps only show or hide the admin section.
                    if (!isAdminAutenticado) {
                        //exibir diálogo de autenticação
                        showSenhaAdministradorDialog();
                    } else {
                        showHideConfigAdmin();
                    }
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, e));
                }
            }
        });

        // Each tap builds a fresh account dialog and rebinds the account widget fields to it.
        btnConfigAdminConta.setOnClickListener(v -> showConfigurarAdminContaDialog());

        // Opens ActivityConfigVendas on top of this screen; no result is expected back from it.
        btnConfigAdminVendas.setOnClickListener(v ->{
            Intent intent = new Intent(getApplicationContext(), ActivityConfigVendas.class);
            startActivity(intent);
        });

        btnConfigAdminEstoque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showHideConfigEstoque();
                } catch (Exception e) {
                    Utils.sendLogEmail(getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, e));
                }
            }
        });
        btnAplicar.setOnClickListener((v)->{
            // Each save is assigned separately, so all three sections are written even when an
            // earlier save fails. A chained && would skip the later saves after the first false.
            boolean resultadoAplicarConfigGeral = salvarConfigGeral();
            boolean resultadoAplicarConfigTransferencia = salvarConfigTransferencia();
            boolean resultadoAplicarConfigEstoque = salvarConfigEstoque();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNeutralButton(android.R.string.ok, null);

            // One combined message: any single false gives the error title without saying which
            // section failed.
            if(resultadoAplicarConfigGeral && resultadoAplicarConfigTransferencia &&
                    resultadoAplicarConfigEstoque){
                builder.setTitle("Pronto");
                builder.setMessage("Alterações aplicadas com sucesso!");
            }else{
                builder.setTitle("Erro");
                builder.setMessage("Não foi possível aplicar algumas alterações!");
            }
            builder.show();
        });

        context = this;
    }

    /**
     * Stores spinner choices as codes. Position 1 is saved as 1 and any other position as 2; for
     * example, clients ordered by nome (position 1) store 1, and codigo (position 0) stores 2.
     */
    private boolean salvarConfigGeral(){
        ContentValues valores = new ContentValues();

        if(spOrdemExibicaoClientes.getSelectedItemPosition() == 1){
            valores.put("ordena_clientes_por",1);
        }else{
            valores.put("ordena_clientes_por",2);
        }

        if(spOrdemExibicaoProdutos.getSelectedItemPosition() == 1){
            valores.put("ordena_produtos_por",1);
        }else{
            valores.put("ordena_produtos_por",2);
        }

        // Stores 1 when the persistent radio is checked and 0 otherwise, so the saved value is
        // always 1 or 0.
        if(rbFiltroPersistenteClientesPorCidade.isChecked()){
            valores.put("filtro_persistente_clientes_por_cidade",1);
        }else{
            valores.put("filtro_persistente_clientes_por_cidade",0);
        }

        if(spFiltroBuscaPreferencialProdutos.getSelectedItemPosition() == 1){
            valores.put("filtro_preferencial_produtos", 1);
        }else{
            valores.put("filtro_preferencial_produtos", 2);
        }

        // Empty text leaves qtd_codigo_barras out of the update, so clearing the field keeps the
        // stored number. The text is put as a String, not parsed to a number here.
        if(!edtQtdCodigoBarras.getText().toString().isEmpty()){
            valores.put("qtd_codigo_barras", edtQtdCodigoBarras.getText().toString());
        }

        gerenciadorDados.open();
        try{
            // Success requires atualizar to return exactly 1. Any other count, or a thrown
            // exception that is logged below, makes the method return false.
            int retorno = gerenciadorDados.atualizar("CONFIGURACAO",valores, null, null);
            if(retorno != 1){
                return false;
            }
        }catch(Exception ex){
            Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
            ex.printStackTrace();
            return false;
        }finally{
            // The finally closes the adapter on every path, including both early returns inside
            // the try.
            gerenciadorDados.close();
        }
        return true;
    }

    /**
     * Gathers the transfer fields into a LinhaConfiguracao and writes them in two updates: first
     * forma_transferencia, then the connection fields. Each update must make atualizar return 1.
     */
    private boolean salvarConfigTransferencia(){
        gerenciadorDados.open();

        LinhaConfiguracao linhaConfig = new LinhaConfiguracao();
        boolean retornoOperacaoGravacao = true;

        // Always 1 here, matching loadConfigTransferencia, which always checks the Dropbox radio.
        // With 1, the second update stores the Dropbox address together with login and password.
        linhaConfig.setFormaTransferencia(1);
        linhaConfig.setIpHostname("");
        linhaConfig.setLogin(etLogin.getText().toString());
        linhaConfig.setSenha(etSenha.getText().toString());
        linhaConfig.setEndIntegracaoDropbox(etEnderecoIntegracaoDropbox.getText().toString());

        try {
            // An empty table is caught here and reported as failure without attempting any update.
            if (gerenciadorDados.getNumeroDeRegistros("CONFIGURACAO") > 0) {
                //um registro na tabela já existe, e ela será atualizada

                ContentValues args = new ContentValues();
                args.put("forma_transferencia", linhaConfig.getFormaTransferencia());

                //atualizando o registro
                retornoOperacaoGravacao = gerenciadorDados.atualizar("CONFIGURACAO", args,null, null) == 1;
                // The second update runs only when the first returned 1, so a failure there leaves
                // the stored credentials untouched.
                if(retornoOperacaoGravacao){

                    if (linhaConfig.getFormaTransferencia() == 1) {
                        args = new ContentValues();
                        args.put("endereco_integracao_dropbox", linhaConfig.getEndIntegracaoDropbox());
                        args.put("login_ftp", linhaConfig.getLogin());
                        args.put("senha_ftp", linhaConfig.getSenha());

                        retornoOperacaoGravacao = gerenciadorDados.atualizar("CONFIGURACAO", args,null, null) == 1;

                    } else {
                        args = new ContentValues();
                        args.put("ip_hostname_servidor_ftp", "");
                        args.put("login_ftp", linhaConfig.getLogin());
                        args.put("senha_ftp", linhaConfig.getSenha());

                        retornoOperacaoGravacao = gerenciadorDados.atualizar("CONFIGURACAO", args,null, null) == 1;
                    }
                }

            } else {
                //não existe nenhum registro nessa tabela
                retornoOperacaoGravacao = false;
            }
        } catch (Exception ex) {
            Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
            retornoOperacaoGravacao = false;
        } finally {
            gerenciadorDados.close();
        }
        return retornoOperacaoGravacao;
    }

    /**
     * Converts the three stock radios to 1 or 0 and stores them in one update. aplicou stays false
     * unless atualizar returns 1, and also stays false when the catch runs.
     */
    private boolean salvarConfigEstoque(){
        gerenciadorDados.open();
        final ContentValues valoresConfigEstoque = new ContentValues();
        boolean aplicou = false;

        try{
            if(rbConsultaEstoque.isChecked()){
                valoresConfigEstoque.put("consulta_estoque",1);
            }else{
                valoresConfigEstoque.put("consulta_estoque",0);
            }
            if(rbContabilizaEstoqueEmPedido.isChecked()){
                valoresConfigEstoque.put("contabiliza_estoque_em_pedido",1);
            }else{
                valoresConfigEstoque.put("contabiliza_estoque_em_pedido",0);
            }
            if(rbContabilizaEstoqueEmOrcamento.isChecked()){
                valoresConfigEstoque.put("contabiliza_estoque_em_orcamento",1);
            }else{
                valoresConfigEstoque.put("contabiliza_estoque_em_orcamento",0);
            }
            int resultado = gerenciadorDados.atualizar("CONFIGURACAO",
                    valoresConfigEstoque, null, null);
            if(resultado == 1){
                aplicou = true;
            }
        }catch(Exception ex){
            Utils.sendLogEmail(getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
        }finally{
            gerenciadorDados.close();
        }
        return aplicou;
    }


    /**
     * Action-bar back only finishes the activity; choices not written with btnAplicar are not
     * saved.
     */
    @Override
    public void onActionBackPress() {
        voltar();
    }

    private void voltar(){
        this.finish();
    }

    /**
     * Builds the admin password dialog. The confirm callback compares the typed text with
     * senha_admin from the first CONFIGURACAO row, and the forgotten-password link resets that
     * password by email.
     */
    private void showSenhaAdministradorDialog(){
        // The callback reads etSenhaAdministrador, which is assigned further down before
        // dialog.show, so the field is set whenever the user can confirm.
        final SiemDialog dialog = new SiemDialog(this, () -> {
            //-----AÇÕES AO CONFIRMAR----//
                String senhaAdmin = null;
                Cursor c = null;

                gerenciadorDados.open();

                try {
                    c = gerenciadorDados.consultar("CONFIGURACAO", null, null, null,
                            null, null, null);
                    if (c != null) {
                        // With an empty table the cursor has no row, so getString throws. The
                        // catch logs it and senhaAdmin stays null, which leads to the 'not
                        // defined' toast.
                        c.moveToFirst();
                        senhaAdmin = c.getString(c.getColumnIndexOrThrow("senha_admin"));
                    }

                } catch (Exception ex) {
                    Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, ex));
                    ex.printStackTrace();
                }finally {
                    gerenciadorDados.close();
                    if (c != null) c.close();
                }




                // Null here means either no stored password or a failed read; both cases show the
                // same toast.
                if (senhaAdmin != null) {
                    // Exact, case-sensitive String.equals against the stored value. On a match the
                    // flag is set before the section opens, so later taps skip this dialog.
                    if (etSenhaAdministrador.getText().toString().equals(senhaAdmin)) {
                        isAdminAutenticado = true;
                        showHideConfigAdmin();
                    } else {
                        AlertDialog.Builder b = new AlertDialog.Builder(ActivityConfiguracoes.this);
                        b.setTitle("Erro de autenticação");
                        b.setMessage("Senha incorreta! Por favor, tente novamente");
                        b.setIcon(R.drawable.warning);
                        b.setNeutralButton(android.R.string.ok, null);
                        b.show();
                    }
                } else {
                    Toast.makeText(this,"Erro! Senha de " +
                            "administrador não definida.", Toast.LENGTH_LONG).show();
                }
        });


        // Inflated with a null parent, so the inflater does not apply the layout params declared
        // on the XML root.
        View conteudo = getLayoutInflater().inflate(R.layout.senha_administrador, null);
        dialog.setTitulo(context.getString(R.string.acesso_administrador));
        dialog.setConteudo(conteudo);
        dialog.setBtnPositivoTxt("Entrar");

        // The confirm callback above depends on this assignment.
        etSenhaAdministrador = conteudo.findViewById(R.id.senha_administrador_etSenhaAdmin);

        //listener para o botão Esqueci minha senha:
        TextView btnEsqueciMinhaSenhaAdministrador = conteudo.findViewById(R.id.btn_esqueci_senha);
        // Reads email_admin, generates a new password, sends it, and stores it only if the send
        // succeeded. Each failure path shows its own SiemDialog.
        btnEsqueciMinhaSenhaAdministrador.setOnClickListener((v) -> {
            Cursor c = null;
            String email = null;
            gerenciadorDados.open();

            try {
                //recuperando e-mail do administrador
                c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"email_admin"},
                        null, null, null, null, null);

                if (c != null) {
                    c.moveToFirst();
                    email = c.getString(c.getColumnIndexOrThrow("email_admin"));

                    // Null and empty emails lead to different messages: null gives the
                    // database-read error, and empty gives the not-registered error.
                    if (email != null) {
                        if (!email.isEmpty()) {

                            // gerando nova senha de administrador
                            StringBuilder senha = new StringBuilder();
                            // Three random numbers from 1 to 1000 are appended in lowercase hex
                            // without padding. Each adds one to three characters, so the password
                            // is 3 to 9 characters long; for example, 255, 16 and 1000 give "ff" +
                            // "10" + "3e8" = "ff103e8".
                            int n = 3;
                            SecureRandom random = new SecureRandom();

                            for (int i = 0; i < n; i++) {
                                int k = random.nextInt(1000) + 1;
                                senha.append(Integer.toHexString(k));
                            }

                            //enviando e-mail com a nova senha
                            resultadoEnvioEmail = true;
                            try {
                                SendEmail emailEnviado = new SendEmail("Aplicativo Exemplo: Nova senha de administrador",
                                        "Sua nova senha de administrador é: "
                                                + senha + ".",
                                        email);
                                // start runs SendEmail on its own thread, and join makes this
                                // click handler wait until it finishes, so isEnviado is read only
                                // after the send completed.
                                emailEnviado.start();
                                emailEnviado.join();
                                resultadoEnvioEmail = emailEnviado.isEnviado();

                            } catch (Exception e) {
                                // Reached when the send throws or the join is interrupted; in
                                // either case the email counts as not sent.
                                Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                                        +Utils.makeLogString(context, e));
                                Log.e("SendMail", e.getMessage(), e);
                                resultadoEnvioEmail = false;
                            }

                            //Nesse ponto, já foi enviado o e-mail com a nova senha, mas ela ainda não
                            //foi salva na base de dados

                            //diálogo para exibir o resultado da operação:
                            final SiemDialog dialog1 = new SiemDialog(ActivityConfiguracoes.this, null);


                            // The new password is written only after a successful send, so a
                            // failed email leaves the old password in force.
                            if (resultadoEnvioEmail) {
                                //gravar senha nova no BD
                                final ContentValues valores = new ContentValues();
                                valores.put("senha_admin", senha.toString());
                                // The adapter is opened again for this write while the outer try
                                // also opened it. The inner finally closes it, and the outer
                                // finally closes it once more.
                                gerenciadorDados.open();
                                try {
                                    // As elsewhere, success means atualizar returned 1; any other
                                    // count shows the error text.
                                    if (gerenciadorDados.atualizar("CONFIGURACAO",
                                            valores, null, null) == 1) {

                                        //exibe o sucesso na mudança da senha no dialog:
                                        dialog1.setTitulo("Pronto");
                                        dialog1.setConteudo("Senha alterada com sucesso! Um e-mail " +
                                                "contendo sua nova senha de administrador foi enviado para " +
                                                "o endereço " + email + ". Por favor, cheque, em sua " +
                                                "conta de e-mail, sua caixa de entrada e, se não " +
                                                "encontrá-lo, cheque sua caixa de spam.");
                                    } else {
                                        dialog1.setTitulo("Erro");
                                        dialog1.setConteudo("Houve um erro na tentativa de alterar" +
                                                " a senha de administrador!");
                                    }
                                } catch (Exception ex) {

                                    Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                                            +Utils.makeLogString(context, ex));
                                    dialog1.setTitulo("Erro");
                                    dialog1.setConteudo("Houve um erro na tentativa de alterar" +
                                            " a senha de administrador!");
                                } finally {
                                    gerenciadorDados.close();
                                }


                            } else {
                                dialog1.setTitulo("Erro no envio");
                                dialog1.setConteudo("Houve um erro na tentativa de enviar o e-mail" +
                                        " para a redefinição de sua senha de administrador. Por favor," +
                                        " verifique se seu dispositivo está conectado na Internet. Caso" +
                                        " os problemas persistam, por favor, entre em contato com o suporte " +
                                        "técnico da Empresa Exemplo.");
                            }

                            // One dialog1 shows whichever outcome was set above: password stored,
                            // update failed, or email not sent.
                            dialog1.show();

                        } else {
                            SiemDialog dialog1 = new SiemDialog(ActivityConfiguracoes.this, null);

                            dialog1.setTitulo("Erro ao tentar enviar e-mail");
                            dialog1.setConteudo("O e-mail de administrador não está cadastrado" +
                                    " no banco de dados. Por favor, entre em contato com o " +
                                    "suporte técnico da Empresa Exemplo.");
                            dialog1.show();
                        }

                    } else {
                        SiemDialog dialog1 = new SiemDialog(ActivityConfiguracoes.this, null);
                        dialog1.setTitulo("Erro");
                        dialog1.setConteudo("Houve um erro ao tentar recuperar o e-mail " +
                                "de administrador na Base de Dados.");
                        dialog1.show();
                    }


                }



                } catch (Exception e) {

                    // Exceptions reaching this catch are only logged, and no message is shown for
                    // them.
                    Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                            +Utils.makeLogString(context, e));

                } finally {
                    gerenciadorDados.close();
                    // The cursor is closed only if it was created and is not already closed.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            });
        // Shows only the password dialog; the admin section opens later, from the confirm
        // callback.
        dialog.show();
    }

    /**
     * A visible section becomes GONE with its arrow at -90 degrees; otherwise it becomes VISIBLE
     * with the arrow at 0. GONE also frees the section's space in the layout.
     */
    private void showHideConfigGeral(){
        //ação: mostrar/ocultar conteúdo;
        //Alterar a posição das setas de acordo com a visibilidade do cotêiner:
        ImageView arrow = findViewById(R.id.arrow_geral);

        if(containerConfigGeral.getVisibility() == ConstraintLayout.VISIBLE) {
            arrow.setRotation(-90);
            containerConfigGeral.setVisibility(ConstraintLayout.GONE);
        } else {
            arrow.setRotation(0);
            containerConfigGeral.setVisibility(ConstraintLayout.VISIBLE);
        }//fim if

    }

    /**
     * Reads the general columns into a LinhaConfiguracao, then maps them onto the widgets: a
     * stored 1 selects spinner position 1, and anything else selects position 0. Combined with
     * salvarConfigGeral, a stored 2 shows position 0 and is saved back as 2.
     */
    private void loadConfigGeral(){
        LinhaConfiguracao linhaConfig = new LinhaConfiguracao();

        gerenciadorDados.open();
        Cursor c = null;

        try{
            c = gerenciadorDados.consultar("CONFIGURACAO",
                    new String[]{"ordena_clientes_por", "ordena_produtos_por",
                            "filtro_persistente_clientes_por_cidade", "filtro_preferencial_produtos",
                            "qtd_codigo_barras"}, null, null, null, null,null);
            // moveToFirst is called only on a non-null cursor; a null one shows the toast and
            // leaves linhaConfig as constructed.
            if(c != null){
                c.moveToFirst();

                linhaConfig.setOrdenaClientesPor(c.getInt(c.getColumnIndexOrThrow("ordena_clientes_por")));
                linhaConfig.setOrdenaProdutosPor(c.getInt(c.getColumnIndexOrThrow("ordena_produtos_por")));
                linhaConfig.setFiltroPersistenteClientesPorCidade(c.getInt(c.getColumnIndexOrThrow("filtro_persistente_clientes_por_cidade")));
                linhaConfig.setFiltroPreferencialDeProdutos(c.getInt(c.getColumnIndexOrThrow("filtro_preferencial_produtos")));
                linhaConfig.setQtdCodigoBarras(c.getInt(c.getColumnIndexOrThrow("qtd_codigo_barras")));
            }else{
                Toast.makeText(this,"Não foi possível consultar as configurações" +
                        " gerais no banco de dados!", Toast.LENGTH_LONG).show();
            }

        }catch(Exception ex){
            Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
            ex.printStackTrace();
        }finally{
            gerenciadorDados.close();
            if(c != null && !c.isClosed()){
                c.close();
            }
        }

        //exibindo a configuração geral na IU:
        if(linhaConfig.getOrdenaClientesPor() == 1){
            // The widgets are filled after the finally, so they show whatever linhaConfig holds
            // even when the query failed or threw.
            spOrdemExibicaoClientes.setSelection(1);
        }else{
            spOrdemExibicaoClientes.setSelection(0);
        }

        if(linhaConfig.getOrdenaProdutosPor() == 1){
            spOrdemExibicaoProdutos.setSelection(1);
        }else{
            spOrdemExibicaoProdutos.setSelection(0);
        }

        if(linhaConfig.getFiltroPersistenteClientesPorCidade() == 1){
            rbFiltroPersistenteClientesPorCidade.setChecked(true);
        }else{
            // Exactly one of the two city-filter radios ends up checked.
            rbFiltroNaoPersistenteClientesPorCidade.setChecked(true);
        }

        if(linhaConfig.getFiltroPreferencialDeProdutos() == 1){
            spFiltroBuscaPreferencialProdutos.setSelection(1);
        }else{
            spFiltroBuscaPreferencialProdutos.setSelection(0);
        }

        // Converts the stored int to text; for example, 13 shows "13". salvarConfigGeral writes
        // the text back only when it is not empty.
        String qtd = Integer.toString(linhaConfig.getQtdCodigoBarras());
        edtQtdCodigoBarras.setText(qtd);
        //fim do bloco
    }

    /**
     * The same toggle as showHideConfigGeral, applied to the transfer section and its arrow.
     */
    private void showHideConfigTransferencia(){
        //ação: mostrar/ocultar conteúdo;
        //Alterar a posição das setas de acordo com a visibilidade do cotêiner:
        ImageView arrow_transfer = findViewById(R.id.arrow_transferencia);
        if(containerConfigTransferencia.getVisibility() == ConstraintLayout.VISIBLE){
            arrow_transfer.setRotation(-90);
            containerConfigTransferencia.setVisibility(ConstraintLayout.GONE);
        }else{
            arrow_transfer.setRotation(0);
            containerConfigTransferencia.setVisibility(ConstraintLayout.VISIBLE);
        }//fim if
    }

    /**
     * Checks the Dropbox radio unconditionally before reading, then fills login, password and
     * Dropbox address from the first row of CONFIGURACAO.
     */
    private void loadConfigTransferencia(){
        rbTransferirViaDropbox.setChecked(true);

        gerenciadorDados.open();


        LinhaConfiguracao linhaConfig = new LinhaConfiguracao();
        Cursor c = null;

        try{
            c = gerenciadorDados.consultar("CONFIGURACAO", new String[]
                    {"forma_transferencia", "ip_hostname_servidor_ftp","login_ftp","senha_ftp",
                            "endereco_integracao_dropbox"}
                    , null, null, null, null, null);
            // A null cursor or an empty table makes this line or the reads below throw. The catch
            // logs it, and the three text fields keep whatever the layout gave them.
            c.moveToFirst();
            linhaConfig.setFormaTransferencia(c.getInt(c.getColumnIndexOrThrow("forma_transferencia")));
            linhaConfig.setIpHostname("");
            linhaConfig.setLogin(c.getString(c.getColumnIndexOrThrow("login_ftp")));
            linhaConfig.setSenha(c.getString(c.getColumnIndexOrThrow("senha_ftp")));
            linhaConfig.setEndIntegracaoDropbox(c.getString(c.getColumnIndexOrThrow("endereco_integracao_dropbox")));

            //preenchendo a IU:
            etLogin.setText(linhaConfig.getLogin());
            etSenha.setText(linhaConfig.getSenha());
            etEnderecoIntegracaoDropbox.setText(linhaConfig.getEndIntegracaoDropbox());

        }catch(Exception ex){
            Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
        }finally{
            if (c != null) c.close();
            gerenciadorDados.close();
        }
    }

    /**
     * The same toggle for the admin section, reached only once the password check in
     * showSenhaAdministradorDialog has passed.
     */
    private void showHideConfigAdmin(){
        //ação: mostrar/ocultar conteúdo;
        //Alterar a posição das setas de acordo com a visibilidade do cotêiner:
        ImageView arrow = findViewById(R.id.arrow_adm);
        if(containerConfigAdmin.getVisibility() == ConstraintLayout.VISIBLE){
            arrow.setRotation(-90);
            containerConfigAdmin.setVisibility(ConstraintLayout.GONE);
        }else{
            arrow.setRotation(0);
            containerConfigAdmin.setVisibility(ConstraintLayout.VISIBLE);
        }
    }

    /**
     * The same toggle for the stock section, triggered by btnConfigAdminEstoque.
     */
    private void showHideConfigEstoque(){
        //ação: mostrar/ocultar conteúdo;
        //Alterar a posição das setas de acordo com a visibilidade do cotêiner:
        ImageView arrow = findViewById(R.id.arrow_estoque);
        if(containerConfigEstoque.getVisibility() == ConstraintLayout.VISIBLE){
            arrow.setRotation(-90);
            containerConfigEstoque.setVisibility(ConstraintLayout.GONE);
        }else{
            arrow.setRotation(0);
            containerConfigEstoque.setVisibility(ConstraintLayout.VISIBLE);
        }
    }

    /**
     * Reads the three stock flags as booleans, where a stored 1 is true and anything else false.
     * It then sets the radios and installs listeners that tie the pedido and orcamento options to
     * consulta_estoque.
     */
    private void loadConfigEstoque(){
        gerenciadorDados.open();
        boolean consultaEstoque = false;
        boolean contabilizaEmPedido = false;
        boolean contabilizaEmOrcamento = false;

        Cursor c = null;
        try{
            c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"consulta_estoque",
                    "contabiliza_estoque_em_pedido", "contabiliza_estoque_em_orcamento"},
                    null, null,null, null, null);

            // An empty table or a failed query throws here. The catch only prints the trace,
            // leaving all three flags false, so the screen shows stock consultation off.
            c.moveToFirst();
            consultaEstoque = c.getInt(c.getColumnIndexOrThrow("consulta_estoque")) == 1;

            contabilizaEmPedido = c.getInt(c.getColumnIndexOrThrow("contabiliza_estoque_em_pedido")) == 1;

            contabilizaEmOrcamento = c.getInt(c.getColumnIndexOrThrow("contabiliza_estoque_em_orcamento")) == 1;

        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            gerenciadorDados.close();
            if(c != null && !c.isClosed()){
                c.close();
            }
        }

        // The pedido and orcamento flags are honoured only when consulta_estoque is on. When it is
        // off, both show 'não' whatever is stored, and their radios become unclickable.
        if(consultaEstoque){
            rbConsultaEstoque.setChecked(true);

            if(contabilizaEmPedido){
                rbContabilizaEstoqueEmPedido.setChecked(true);
            }else{
                rbNaoContabilizaEstoqueEmPedido.setChecked(true);
            }

            if(contabilizaEmOrcamento){
                rbContabilizaEstoqueEmOrcamento.setChecked(true);
            }else{
                rbNaoContabilizaEstoqueEmOrcamento.setChecked(true);
            }

        }else{
            rbNaoConsultaEstoque.setChecked(true);
            rbNaoContabilizaEstoqueEmPedido.setChecked(true);
            rbNaoContabilizaEstoqueEmOrcamento.setChecked(true);

            rbContabilizaEstoqueEmPedido.setClickable(false);
            rbNaoContabilizaEstoqueEmPedido.setClickable(false);
            rbContabilizaEstoqueEmOrcamento.setClickable(false);
            rbNaoContabilizaEstoqueEmOrcamento.setClickable(false);

        }

        // The listeners are registered after the initial setChecked calls above, so loading the
        // stored state does not trigger them.
        rbConsultaEstoque.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning consultation off forces both dependent choices to 'não' before locking them,
            // so salvarConfigEstoque then stores 0 for both. Turning it on only unlocks them and
            // keeps the current choices.
            if(isChecked){
                rbContabilizaEstoqueEmPedido.setClickable(true);
                rbNaoContabilizaEstoqueEmPedido.setClickable(true);
                rbContabilizaEstoqueEmOrcamento.setClickable(true);
                rbNaoContabilizaEstoqueEmOrcamento.setClickable(true);
            }else{
                rbNaoContabilizaEstoqueEmPedido.setChecked(true);
                rbNaoContabilizaEstoqueEmOrcamento.setChecked(true);
                rbContabilizaEstoqueEmPedido.setClickable(false);
                rbNaoContabilizaEstoqueEmPedido.setClickable(false);
                rbContabilizaEstoqueEmOrcamento.setClickable(false);
                rbNaoContabilizaEstoqueEmOrcamento.setClickable(false);
            }
        });
        // Mirrors the listener above from the 'não' radio's side: unchecked unlocks, and checked
        // forces 'não' and locks. Whichever listener fires, the dependent radios end in the same
        // state.
        rbNaoConsultaEstoque.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(!isChecked){
                rbContabilizaEstoqueEmPedido.setClickable(true);
                rbNaoContabilizaEstoqueEmPedido.setClickable(true);
                rbContabilizaEstoqueEmOrcamento.setClickable(true);
                rbNaoContabilizaEstoqueEmOrcamento.setClickable(true);
            }else{
                rbNaoContabilizaEstoqueEmPedido.setChecked(true);
                rbNaoContabilizaEstoqueEmOrcamento.setChecked(true);
                rbContabilizaEstoqueEmPedido.setClickable(false);
                rbNaoContabilizaEstoqueEmPedido.setClickable(false);
                rbContabilizaEstoqueEmOrcamento.setClickable(false);
                rbNaoContabilizaEstoqueEmOrcamento.setClickable(false);
            }
        });
    }

    /**
     * Builds a new Dialog on each call and rebinds the checkbox, text and button fields to its
     * views, so those fields always point at the latest dialog.
     */
    private void showConfigurarAdminContaDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.configuracoes_administrador_conta);
        dialog.setTitle("Conta Administrador");

        cbxAlteraEmail= dialog.findViewById(R.id.ckb_config_admin_alterar_email);
        cbxAlteraSenha = dialog.findViewById(R.id.ckb_config_admin_alterar_senha);

        edtEmailAdmin = dialog.findViewById(R.id.edt_email_admin);
        edtSenhaAdminAtual = dialog.findViewById(R.id.edt_senha_admin_atual);
        edtSenhaAdminNova = dialog.findViewById(R.id.edt_nova_senha_admin);
        edtConfirmarNovaSenha = dialog.findViewById(R.id.edt_confirmar_nova_senha_admin);

        btnAplicarConfiguracaoAdminConta = dialog.findViewById(R.id.btn_config_conta_aplicar);
        btnVoltarConfiguracaoAdminConta = dialog.findViewById(R.id.btn_config_conta_voltar);

        //iniciando os checkBoxes com false
        cbxAlteraEmail.setChecked(false);
        // Both checkboxes start cleared, matching the disabled text fields below; nothing can
        // change until the user ticks an option.
        cbxAlteraSenha.setChecked(false);

        //Obtendo o e-mail administrativo atual para exibir no campo de texto Email Atual:
        gerenciadorDados.open();
        Cursor c = null;
        try{
            c = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"email_admin"}, null,
                    null, null, null, null);
            // getCount is checked here, so an empty table just leaves the email field blank
            // instead of throwing.
            if(c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    edtEmailAdmin.setText(c.getString(c.getColumnIndexOrThrow("email_admin")));
                }
            }
        }catch(Exception ex){
            Utils.sendLogEmail(ActivityConfiguracoes.this.getClass().getSimpleName()+"-"
                    +Utils.makeLogString(context, ex));
            ex.printStackTrace();
        }finally{
            gerenciadorDados.close();
            if(c != null && !c.isClosed()){
                c.close();
            }
        }

        //definindo comportamentos ativadores das caixas de texto:
        edtEmailAdmin.setEnabled(false);

        // The email field stays disabled until 'alterar e-mail' is ticked, and the three password
        // fields until 'alterar senha' is ticked.
        edtSenhaAdminAtual.setEnabled(false);
        edtSenhaAdminNova.setEnabled(false);
        edtConfirmarNovaSenha.setEnabled(false);

        //listeners para os campos de texto:
        cbxAlteraEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Enabling also requests focus, so the user can type into the email field at once.
            if(cbxAlteraEmail.isChecked()){
                edtEmailAdmin.setEnabled(true);
                edtEmailAdmin.requestFocus();
            }else{
                edtEmailAdmin.setEnabled(false);
            }
        });
        cbxAlteraSenha.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                edtSenhaAdminAtual.setEnabled(true);
                edtSenhaAdminNova.setEnabled(true);
                edtConfirmarNovaSenha.setEnabled(true);
                edtSenhaAdminAtual.requestFocus();
            }else{
                edtSenhaAdminAtual.setEnabled(false);
                edtSenhaAdminNova.setEnabled(false);
                edtConfirmarNovaSenha.setEnabled(false);
            }
        });

        //listeners para os botões:
        btnAplicarConfiguracaoAdminConta.setOnClickListener((v) -> {

            // Rereads the stored email and password on each tap, validates the ticked options, and
            // only if every check passes writes the changed columns in one update.
            LinhaConfiguracao config = new LinhaConfiguracao();
            ContentValues valores = new ContentValues();
            // aplique starts true. Each failed check shows its own alert and sets it false, and a
            // single false blocks the whole update, including a valid email change.
            boolean aplique = true;

            gerenciadorDados.open();

            Cursor dados = null;
            try{
                dados = gerenciadorDados.consultar("CONFIGURACAO", new String[]{"email_admin",
                                "senha_admin"}, null, null, null, null,
                        null);

                // A null or empty result only shows a toast, and processing continues with
                // whatever config already held.
                if(dados != null && dados.getCount() > 0){

                    dados.moveToFirst();
                    config.setEmailAdmin(dados.getString(dados.getColumnIndexOrThrow("email_admin")));
                    config.setSenhaAdmin(dados.getString(dados.getColumnIndexOrThrow("senha_admin")));
                }else{
                    Toast.makeText(this,"Erro ao recuperar credenciais do Admin",Toast.LENGTH_LONG).show();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                gerenciadorDados.close();
                if(dados != null && !dados.isClosed()){
                    dados.close();
                }
            }


                // At least one checkbox must be ticked; otherwise the alert is shown and nothing
                // is written.
                if(cbxAlteraEmail.isChecked() || cbxAlteraSenha.isChecked()){
                    aplique = true;
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Erro");
                    builder.setMessage("Para realizar as alterações, ao menos uma das opções ('Alterar e-mail de administrador' ou 'Alterar senha de administrador') devem estar selecionadas.");
                    builder.setIcon(R.drawable.warning);
                    builder.setNeutralButton(android.R.string.ok, null);
                    builder.show();
                    aplique = false;
                }

                if(cbxAlteraEmail.isChecked()){
                    // Lowercased with Locale.US so the result does not depend on the device
                    // language; for example, "ABC@Def" is stored as "abc@def".
                    config.setEmailAdmin(edtEmailAdmin.getText().toString().toLowerCase(Locale.US));
                    valores.put("email_admin", config.getEmailAdmin());
                }

                if(cbxAlteraSenha.isChecked()){

                    // Three nested checks run in order: the current password must equal the stored
                    // one, the new password must equal the confirmation, and the new password must
                    // not be empty. For example, two empty fields pass the match check and then
                    // fail the empty check.
                    if(edtSenhaAdminAtual.getText().toString().equals(config.getSenhaAdmin())){

                        if(edtSenhaAdminNova.getText().toString().equals(edtConfirmarNovaSenha.getText().toString())){
                            if(!edtSenhaAdminNova.getText().toString().isEmpty()){
                                config.setSenhaAdmin(edtSenhaAdminNova.getText().toString());
                                valores.put("senha_admin", config.getSenhaAdmin());
                            }else{
                                AlertDialog.Builder b = new AlertDialog.Builder(this);
                                b.setTitle("Erro de preenchimento");
                                b.setMessage("A nova senha não pode estar em branco! Por favor, preencha os campos com uma senha válida.");
                                b.setIcon(R.drawable.warning);
                                b.setNeutralButton(android.R.string.ok, null);
                                b.show();

                                aplique = false;
                            }

                        }else{
                            AlertDialog.Builder b = new AlertDialog.Builder(this);
                            b.setTitle("Erro de preenchimento");
                            b.setMessage("A senha digitada no campo Nova Senha difere da senha digitada no campo Confirmar Nova Senha! Ambos os campos devem conter a mesma senha.");
                            b.setIcon(R.drawable.warning);
                            b.setNeutralButton(android.R.string.ok, null);
                            b.show();

                            aplique = false;
                        }

                    }else{
                        AlertDialog.Builder b = new AlertDialog.Builder(this);
                        b.setTitle("Erro");
                        b.setMessage("A senha no campo Senha Atual difere da senha cadastrada na base de dados! Por favor, corrija-a e tente novamente.");
                        b.setIcon(R.drawable.warning);
                        b.setNeutralButton(android.R.string.ok, null);
                        b.show();

                        aplique = false;
                    }

                }

                // valores holds email_admin, senha_admin or both, depending on which boxes were
                // ticked.
                if(aplique){

                    gerenciadorDados.open();
                    int resultado = 0;
                    try{
                        // If the update throws, resultado stays 0, which leads to the error alert.
                        resultado = gerenciadorDados.atualizar("CONFIGURACAO", valores, null, null);

                    }catch(Exception ex){
                        ex.printStackTrace();
                    }finally{

                        gerenciadorDados.close();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // Only on success does OK also dismiss the account dialog. On error the dialog
                    // stays open with the entered values so the user can retry.
                    if( resultado == 1){
                        builder.setTitle("Pronto");
                        builder.setMessage("Alterações aplicadas com sucesso!");
                        builder.setIcon(R.drawable.accept);
                        builder.setNeutralButton(android.R.string.ok, (dialog1, which) -> dialog.dismiss());
                        builder.show();
                    }else{
                        builder.setTitle("Erro");
                        builder.setMessage("Houve um erro na aplicação das alterações!");
                        builder.setIcon(R.drawable.warning);
                        builder.setNeutralButton(android.R.string.ok, null);
                        builder.show();
                    }
                }

        });

        // Voltar closes the dialog without writing anything.
        btnVoltarConfiguracaoAdminConta.setOnClickListener((v) -> dialog.dismiss());


        dialog.show();
    }
}
