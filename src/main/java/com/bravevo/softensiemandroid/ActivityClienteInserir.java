/*
 * Screen for entering a new client. onCreate binds the form views once and wires two buttons. Save
 * runs validate and, when it passes, builds a ContentValues from the current field text and asks
 * DbAdapter to insert it into CLIENTE. The connection is opened just for that insert and closed in
 * a finally block. Cancel and the action bar arrow both go through onActionBackPress, which asks
 * for confirmation before finishing.
 */
package com.bravevo.softensiemandroid;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bravevo.softensiemandroid.componentes.dialog.SiemDialog;
import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.utils.ExceptionHandler;
import com.bravevo.softensiemandroid.utils.Utils;
import com.bravevo.softensiemandroid.views.ConfigActions;
import com.bravevo.softensiemandroid.views.SiemActivity;

public class ActivityClienteInserir extends SiemActivity
{
    EditText edtNome, edtDocumento, edtLogradouro, edtNumero, edtBairro, edtCidade, edtUF, edtCelular, edtTelefone, edtEmail, edtNomeFantasia;
    RadioButton rdbPessoaFisica, rdbPessoaJuridica;
    DbAdapter gerenciadorDados;
    Button salvar, cancelar;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        this.config(this.getString(R.string.novo_cliente), new ConfigActions(this, null));

        //medoto para caputuar os possiveis erros
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they would return null.
        setContentView(R.layout.cliente_inserir);

        context = this;
        // Created once per screen; each save opens it and closes it again.
        gerenciadorDados = new DbAdapter(this);

        rdbPessoaFisica = findViewById(R.id.rdb_pessoa_fisicaCliente);
        rdbPessoaJuridica = findViewById(R.id.rdb_pessoa_juridicaCliente);

        edtNome = findViewById(R.id.edt_nomeCliente);
        edtNomeFantasia = findViewById(R.id.edt_apelidoCliente);
        edtDocumento = findViewById(R.id.edt_documentoCliente);
        edtLogradouro = findViewById(R.id.edt_logradouroCliente);
        edtNumero = findViewById(R.id.edt_numeroCliente);
        edtBairro = findViewById(R.id.edt_bairroCliente);
        edtCidade = findViewById(R.id.edt_cidadeCliente);
        edtUF = findViewById(R.id.edt_ufCliente);
        edtCelular = findViewById(R.id.edt_celularCliente);
        edtTelefone = findViewById(R.id.edt_telefoneCliente);
        edtEmail = findViewById(R.id.edt_emailCliente);

        salvar = findViewById(R.id.btn_salvarCliente);
        cancelar = findViewById(R.id.btn_cancelarCliente);

        salvar.setOnClickListener(v -> salvarCliente());

        // Cancel shares the action bar back path, so it also asks for confirmation before leaving.
        cancelar.setOnClickListener(v -> onActionBackPress());
    }

    /**
     * True only when a person type is picked and name, document, street, number, neighbourhood,
     * state and city are non-empty; phones and email may be blank. Only isEmpty is checked, so a
     * field holding just spaces counts as filled.
     */
    private boolean validate()
    {
        return (rdbPessoaFisica.isChecked() || rdbPessoaJuridica.isChecked())
                && !edtNome.getText().toString().isEmpty()
                && !edtDocumento.getText().toString().isEmpty()
                && !edtLogradouro.getText().toString().isEmpty()
                && !edtNumero.getText().toString().isEmpty()
                && !edtBairro.getText().toString().isEmpty()
                && !edtUF.getText().toString().isEmpty()
                && !edtCidade.getText().toString().isEmpty();
    }

    private void salvarCliente()
    {

       // Built up front but shown only when validation fails.
       final SiemDialog dialogSalvarCliente = new SiemDialog(this, null);
        dialogSalvarCliente.setTitulo("Atenção");

        if (validate())
        {
            // abre conexao ao banco
            gerenciadorDados.open();

            ContentValues contentValues = new ContentValues();

            // The app, situacao and vendedor_cliente columns get the same fixed values on every
            // insert.
            contentValues.put("app",                    1);
            // validate() guarantees one radio is checked, so 2 here means the legal-entity button.
            contentValues.put("tipo_pessoa",            ((rdbPessoaFisica.isChecked()) ? 1 : 2));
            contentValues.put("nome",                   edtNome.getText().toString());
            contentValues.put("cpf_cnpj",               edtDocumento.getText().toString());
            // Street and number are joined with a hyphen, e.g. "Rua A" and "10" become "Rua A-10";
            // city and state are joined the same way below.
            contentValues.put("endereco",               edtLogradouro.getText().toString() + "-" +  edtNumero.getText().toString());
            contentValues.put("bairro",                 edtBairro.getText().toString());
            contentValues.put("cidade",                 edtCidade.getText().toString() + "-" +  edtUF.getText().toString());
            contentValues.put("fone1",                  edtCelular.getText().toString());
            contentValues.put("fone2",                  edtTelefone.getText().toString());
            contentValues.put("email",                  edtEmail.getText().toString());
            contentValues.put("situacao",               "NORMAL");
            contentValues.put("vendedor_cliente",       0);

            // insere dados no banco
            try
            {
                long idCliente = gerenciadorDados.inserir("CLIENTE", contentValues);

                // Only a positive id counts as a stored row; the success dialog is given finish as
                // its callback.
                if (idCliente > 0)
                {
                    final SiemDialog salvoSucessoDialog = new SiemDialog(this, this::finish);
                    salvoSucessoDialog.setTitulo("Sucesso!");
                    salvoSucessoDialog.setConteudo("Cliente " + idCliente + " salvo com sucesso!");
                    salvoSucessoDialog.show();
                }
            }
            catch (Exception ex)
            {
                // On failure the exception becomes a log string prefixed with the class simple
                // name and is passed to Utils.sendLogEmail; no dialog is shown.
                Utils.sendLogEmail( this.getClass().getSimpleName() + "-" + Utils.makeLogString(context,ex));
            }
            finally {
                // Runs on success and failure alike, so the connection opened above is closed
                // either way.
                if(gerenciadorDados.isOpen()) {
                    gerenciadorDados.close();
                }
            }

        }
        else
        {
            dialogSalvarCliente.setConteudo("Preencha os campos obrigatórios!");
            dialogSalvarCliente.show();
        }

    }

    //Executado quando a seta de volta da actionbar é clicada
    @Override
    public void onActionBackPress()
    {
        // voltar is passed as the dialog callback, so finish happens only through this
        // confirmation.
        final SiemDialog dialogActionBackPress = new SiemDialog(this, this::voltar);
        dialogActionBackPress.setTitulo("Atenção");
        dialogActionBackPress.setConteudo("Realmente deseja cancelar e voltar?");
        dialogActionBackPress.show();
    }

    private void voltar()
    {
        finish();
    }
}
