/*
 * Exercises the settings screens under Robolectric by opening them from the main activity,
 * changing widgets, pressing apply, and checking both the alert message and the CONFIGURACAO row
 * read back through Dados.valor. Several tests open the screen a second time to show that saved
 * values are loaded again, not just kept in the widgets. The administrator area and the sales
 * sub-screen are reached only after entrarComo confirms the password dialog, so abrirVendas always
 * unlocks first. The forgot-password test starts a GreenMail SMTP server from Dados and stops it
 * in a finally block, so the server is shut down even when an assertion fails.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.softensiemandroid.componentes.SiemEditText;
import com.google.android.material.tabs.TabLayout;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {
    /**
     * Default administrator password. The forgot-password test asserts that senha_admin still
     * equals it after a failed send and differs from it after a successful one.
     */
    private static final String SENHA_PADRAO = "ADMIN_PASSWORD_PLACEHOLDER";
    /**
     * Opened again in setUp before each test; abrir clicks its settings option.
     */
    private ActivityPrincipal principal;

    @Before
    public void setUp() {
        principal = Dados.abrirPrincipal();
    }

    /**
     * Each call clicks the settings option again and returns a new ActivityConfiguracoes resolved
     * by Fluxo.proxima. Tests rely on that second instance to prove values were reloaded from the
     * database.
     */
    private ActivityConfiguracoes abrir() {
        principal.findViewById(R.id.options_settings).performClick();
        return Fluxo.proxima(principal, ActivityConfiguracoes.class);
    }

    /**
     * The cast throws ClassCastException if the id names a widget that is not an EditText.
     * Dados.idle is called after each change, before the next step acts.
     */
    private static void escrever(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
        Dados.idle();
    }

    /**
     * Casting to CompoundButton lets one helper tick radio buttons and check boxes alike.
     */
    private static void marcar(Activity tela, int id) {
        ((android.widget.CompoundButton) tela.findViewById(id)).setChecked(true);
        Dados.idle();
    }

    /**
     * Reads the most recent AlertDialog, so it must run after the action that shows the dialog.
     * Any later dialog replaces what it returns.
     */
    private static String mensagem() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Reads txv_conteudo from the latest dialog of any type, not only AlertDialogs, for dialogs
     * built on a custom layout.
     */
    private static String conteudo() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_conteudo)).getText().toString();
    }

    /**
     * The dialog is fetched right after the click, so this relies on the click showing the
     * password dialog before it returns. The text is then typed and confirmed with btn_positivo.
     */
    private static void entrarComo(ActivityConfiguracoes tela, String senha) {
        tela.findViewById(R.id.configuracoes_btnConfiguracaoAdministrador).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ((EditText) dialogo.findViewById(R.id.senha_administrador_etSenhaAdmin)).setText(senha);
        dialogo.findViewById(R.id.btn_positivo).performClick();
        Dados.idle();
    }

    @Test
    public void settingsLoadAndApplyGeneralTransferAndStockOptions() {
        ActivityConfiguracoes tela = abrir();
        ((Spinner) tela.findViewById(R.id.configuracoes_geral_spOrdemExibicaoClientes)).setSelection(0);
        ((Spinner) tela.findViewById(R.id.configuracoes_geral_spOrdemExibicaoProdutos)).setSelection(0);
        ((Spinner) tela.findViewById(R.id.configuracoes_geral_spFiltroBuscaPreferencialProdutos)).setSelection(1);
        // The non-persistent choice is why the query below expects
        // filtro_persistente_clientes_por_cidade to be 0.
        marcar(tela, R.id.configuracoes_geral_rbFiltroNaoPersistenteDeClientesPorCidade);
        escrever(tela, R.id.edt_qtd_codigo_barras, "2");
        escrever(tela, R.id.configuracoes_transferencia_internet_etEndIntegracaoDropbox, "/Vendas/");
        escrever(tela, R.id.configuracoes_transferencia_internet_etLogin, "joao");
        escrever(tela, R.id.configuracoes_transferencia_internet_etSenha, "segredo");
        marcar(tela, R.id.configuracoes_administrador_estoque_rbContabilizaEstoque);
        marcar(tela, R.id.configuracoes_administrador_estoque_rbContabilizaEstoqueEmPedido);
        tela.findViewById(R.id.btn_aplicar).performClick();
        assertEquals("Alterações aplicadas com sucesso!", mensagem());

        // Joining the columns with '|' lets one query check seven values. Here that is the barcode
        // count 2, the path, login and password, then 1 and 1 for the two stock options and 0 for
        // the city filter.
        assertEquals("2|/Vendas/|joao|segredo|1|1|0", Dados.valor("CONFIGURACAO", "qtd_codigo_barras || '|' || endereco_integracao_dropbox"
                + " || '|' || login_ftp || '|' || senha_ftp || '|' || consulta_estoque || '|' || contabiliza_estoque_em_pedido"
                + " || '|' || filtro_persistente_clientes_por_cidade", null));
        // The fresh instance has only the database to read from, so matching widgets prove the
        // values were both saved and loaded.
        ActivityConfiguracoes deNovo = abrir();
        assertEquals(0, ((Spinner) deNovo.findViewById(R.id.configuracoes_geral_spOrdemExibicaoClientes)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) deNovo.findViewById(R.id.configuracoes_geral_spOrdemExibicaoProdutos)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) deNovo.findViewById(R.id.configuracoes_geral_spFiltroBuscaPreferencialProdutos)).getSelectedItemPosition());
        assertTrue(((RadioButton) deNovo.findViewById(R.id.configuracoes_geral_rbFiltroNaoPersistenteDeClientesPorCidade)).isChecked());
        assertEquals("/Vendas/", ((EditText) deNovo.findViewById(R.id.configuracoes_transferencia_internet_etEndIntegracaoDropbox)).getText().toString());
        assertTrue(((RadioButton) deNovo.findViewById(R.id.configuracoes_administrador_estoque_rbContabilizaEstoqueEmPedido)).isChecked());
    }

    @Test
    public void adminPartOpensOnlyWithTheAdminPassword() {
        ActivityConfiguracoes tela = abrir();
        // A wrong password must show the error and leave container_admin GONE.
        entrarComo(tela, "errada");
        assertEquals("Senha incorreta! Por favor, tente novamente", mensagem());
        assertEquals(View.GONE, tela.findViewById(R.id.container_admin).getVisibility());

        entrarComo(tela, SENHA_PADRAO);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.container_admin).getVisibility());

        ActivityConfiguracoes semConfiguracao = abrir();
        // The CONFIGURACAO row is deleted, so there is no stored password. An empty entry must
        // still not unlock the admin area.
        Dados.db().execSQL("DELETE FROM CONFIGURACAO");
        entrarComo(semConfiguracao, "");
        assertEquals(View.GONE, semConfiguracao.findViewById(R.id.container_admin).getVisibility());
    }

    /**
     * Built with only the siemValidationRule attribute. "12" passes and "12a" fails against \d+,
     * which shows the whole text must match, not just a part of it.
     */
    @Test
    public void fieldWithOnlyAValidationRuleAcceptsMatchingText() {
        SiemEditText campo = new SiemEditText(principal, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.siemValidationRule, "\\d+").build());
        campo.setText("12");
        assertTrue(campo.validate("erro"));
        campo.setText("12a");
        assertFalse(campo.validate("erro"));
    }

    @Test
    public void forgotPasswordMailsANewOneOrSaysThereIsNoAddress() throws Exception {
        ActivityConfiguracoes tela = abrir();
        // With no administrator address configured, the dialog reports that none is registered.
        tela.findViewById(R.id.configuracoes_btnConfiguracaoAdministrador).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_esqueci_senha).performClick();
        assertTrue(conteudo(), conteudo().startsWith("O e-mail de administrador não está cadastrado"));

        // An address is now set, but no SMTP server is running yet. Sending fails, and senha_admin
        // must keep its old value.
        Dados.configurar("email_admin", "admin@empresa.example");
        tela.findViewById(R.id.configuracoes_btnConfiguracaoAdministrador).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_esqueci_senha).performClick();
        assertTrue(conteudo(), conteudo().startsWith("Houve um erro na tentativa de enviar o e-mail"));
        assertEquals(SENHA_PADRAO, Dados.valor("CONFIGURACAO", "senha_admin", null));

        // With the server up, the reset must succeed. waitForIncomingEmail waits up to 10000 ms
        // for one message.
        GreenMail smtp = Dados.servidorSmtp();
        try {
            tela.findViewById(R.id.configuracoes_btnConfiguracaoAdministrador).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_esqueci_senha).performClick();
            assertTrue(conteudo(), conteudo().startsWith("Senha alterada com sucesso!"));
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            String nova = Dados.valor("CONFIGURACAO", "senha_admin", null);
            boolean recebida = false;
            // Messages are matched by subject. The body must contain ": " followed by the new
            // stored password and ".".
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (m.getSubject().contains("Nova senha de administrador")) {
                    assertEquals("admin@empresa.example", m.getAllRecipients()[0].toString());
                    assertTrue(m.getContent().toString().contains(": " + nova + "."));
                    recebida = true;
                }
            }
            assertTrue(recebida);
            // Confirms the password was actually regenerated rather than re-sent.
            assertFalse(nova.equals(SENHA_PADRAO));
        } finally {
            smtp.stop();
        }
    }

    @Test
    public void adminAccountChangesEmailAndPasswordAfterItsChecks() {
        ActivityConfiguracoes tela = abrir();
        entrarComo(tela, SENHA_PADRAO);
        tela.findViewById(R.id.btn_config_admin_conta).performClick();
        Dialog conta = ShadowDialog.getLatestDialog();
        View aplicar = conta.findViewById(R.id.btn_config_conta_aplicar);

        // With no option ticked, the first check rejects the apply.
        aplicar.performClick();
        assertTrue(mensagem(), mensagem().startsWith("Para realizar as alterações, ao menos uma das opções"));

        ((CheckBox) conta.findViewById(R.id.ckb_config_admin_alterar_senha)).setChecked(true);
        ((EditText) conta.findViewById(R.id.edt_senha_admin_atual)).setText("errada");
        // The current password is checked before the new password fields.
        aplicar.performClick();
        assertTrue(mensagem(), mensagem().startsWith("A senha no campo Senha Atual difere"));

        ((EditText) conta.findViewById(R.id.edt_senha_admin_atual)).setText(SENHA_PADRAO);
        ((EditText) conta.findViewById(R.id.edt_nova_senha_admin)).setText("nova123");
        ((EditText) conta.findViewById(R.id.edt_confirmar_nova_senha_admin)).setText("nova124");
        // "nova123" against "nova124" must trip the confirmation check.
        aplicar.performClick();
        assertTrue(mensagem(), mensagem().startsWith("A senha digitada no campo Nova Senha difere"));

        ((EditText) conta.findViewById(R.id.edt_nova_senha_admin)).setText("");
        ((EditText) conta.findViewById(R.id.edt_confirmar_nova_senha_admin)).setText("");
        // Blank new passwords that match each other are still rejected by a separate check.
        aplicar.performClick();
        assertTrue(mensagem(), mensagem().startsWith("A nova senha não pode estar em branco!"));

        ((EditText) conta.findViewById(R.id.edt_nova_senha_admin)).setText("nova123");
        ((EditText) conta.findViewById(R.id.edt_confirmar_nova_senha_admin)).setText("nova123");
        ((CheckBox) conta.findViewById(R.id.ckb_config_admin_alterar_email)).setChecked(true);
        ((EditText) conta.findViewById(R.id.edt_email_admin)).setText("Chefe@Empresa.example");
        // The mixed-case address entered above is stored lower-cased, as the query below shows.
        aplicar.performClick();
        assertEquals("Alterações aplicadas com sucesso!", mensagem());
        assertEquals("chefe@empresa.example|nova123", Dados.valor("CONFIGURACAO", "email_admin || '|' || senha_admin", null));
    }

    /**
     * Unlocks with the default password on every call, then opens ActivityConfigVendas through
     * btn_config_admin_vendas.
     */
    private ActivityConfigVendas abrirVendas() {
        ActivityConfiguracoes tela = abrir();
        entrarComo(tela, SENHA_PADRAO);
        tela.findViewById(R.id.btn_config_admin_vendas).performClick();
        return Fluxo.proxima(tela, ActivityConfigVendas.class);
    }

    /**
     * Applies and asserts the success message in one step.
     */
    private static void aplicarVendas(ActivityConfigVendas vendas) {
        vendas.findViewById(R.id.btn_aplicar).performClick();
        assertEquals("Alterações aplicadas com sucesso!", mensagem());
    }

    @Test
    public void salesSettingsApplySellerNumbersPermissionsAndPrintText() {
        // Seller 2 with a credit of 15.5. After selecting spinner position 0, the screen shows it
        // as "15,5" and vendedor_aparelho is stored as 2.
        Dados.db().execSQL("INSERT INTO VENDEDOR (_id, nome, importado, saldo_credito) VALUES (2, 'Ana Lima', 1, 15.5)");
        ActivityConfigVendas vendas = abrirVendas();
        Spinner vendedor = vendas.findViewById(R.id.configuracoes_administrador_venda_abavendedorpadrao_spVendedorPadraoAparelho);
        vendedor.setSelection(0);
        Dados.idle();
        assertTrue(((TextView) vendas.findViewById(R.id.configuracoes_administrador_venda_txv_saldo_credito)).getText().toString().startsWith("15,5"));
        escrever(vendas, R.id.configuracoes_administrador_venda_abavendedorpadrao_etNumeroProxPedido, "2000");
        escrever(vendas, R.id.configuracoes_administrador_venda_abavendedorpadrao_etNumeroProxOrcamento, "3000");
        escrever(vendas, R.id.configuracoes_administrador_venda_abavendedorpadrao_etPercentualDesconto, "15");
        // Ticking the box that blocks email stores permite_enviar_email_pedido as 0, as the query
        // below expects.
        marcar(vendas, R.id.configuracoes_administrador_venda_abavendedorpadrao_ckbxBloqueiaEnvioDeEmail);
        escrever(vendas, R.id.configuracoes_administrador_venda_abavendedorpadrao_etMACBluetooth, "AA:BB:CC:DD:EE:FF");
        escrever(vendas, R.id.configuracoes_administrador_venda_impressao_adicional, "Troca em 7 dias");
        aplicarVendas(vendas);

        assertEquals("2|2000|3000|15|0|AA:BB:CC:DD:EE:FF", Dados.valor("CONFIGURACAO", "vendedor_aparelho || '|' || numero_prox_pedido"
                + " || '|' || numero_prox_orcamento || '|' || percentual_desconto || '|' || permite_enviar_email_pedido || '|' || macbluetooth", null));
        // Reopening and applying without any edits must keep the stored MAC address and the extra
        // print text.
        ActivityConfigVendas deNovo = abrirVendas();
        assertEquals("Troca em 7 dias", ((TextView) deNovo.findViewById(R.id.configuracoes_administrador_venda_impressao_adicional)).getText().toString());
        aplicarVendas(deNovo);
        assertEquals("AA:BB:CC:DD:EE:FF", Dados.valor("CONFIGURACAO", "macbluetooth", null));
    }

    @Test
    public void priceTablesKeepTheirPaymentLinkAndRenamesReachTheItemScreen() {
        ActivityConfigVendas vendas = abrirVendas();
        ((TabLayout) vendas.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Dados.idle();
        assertEquals(View.VISIBLE, vendas.findViewById(R.id.view_tabela_preco).getVisibility());
        vendas.findViewById(R.id.btnFormaPgt1).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spnFormasPagamento)).setSelection(2);
        Dados.idle();
        escrever(vendas, R.id.edtNomeTabelaPreco2, "ATACADO");
        aplicarVendas(vendas);
        assertEquals("AVISTA---2|ATACADO", Dados.valor("CONFIGURACAO", "nome_tabela_preco1 || '|' || nome_tabela_preco2", null));

        // A second apply with no changes must leave table 1's stored name intact.
        aplicarVendas(abrirVendas());
        assertEquals("AVISTA---2", Dados.valor("CONFIGURACAO", "nome_tabela_preco1", null));

        Fluxo.abrir(ActivityPrincipal.class, null);
        // On a new sale, the item screen must list the renamed table at spinner index 1. Selecting
        // it shows a unit price of "11,50".
        ActivityInserirItem item = Fluxo.abrirItem(Fluxo.novaVenda(2, 0), "7");
        Spinner tabela = item.findViewById(R.id.inserir_item_spTabelaPreco);
        assertEquals("ATACADO", tabela.getAdapter().getItem(1));
        tabela.requestFocus();
        tabela.setSelection(1);
        Dados.idle();
        assertEquals("11,50", ((TextView) item.findViewById(R.id.inserir_item_etVlUnitItem)).getText().toString());
    }
}
