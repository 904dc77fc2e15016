/*
 * Tests the sales query screen for orders and quotes: opening tabs, list contents and totals,
 * filters, row recycling, opening a sale, deletion and emailing. setUp seeds two orders and one
 * quote through Dados, so every test starts from the same data. Tests open ActivityConsultar from
 * the main activity's orders or quotes button and read the list through its adapter's Venda items.
 * Dialogs are driven through the Robolectric shadows. The email test starts GreenMail only after a
 * first send and joins the activity's myThread so sending finishes before the checks run.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.softensiemandroid.models.Venda;
import com.google.android.material.tabs.TabLayout;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class ConsultaTest {
    private ActivityPrincipal principal;

    @Before
    public void setUp() {
        principal = Dados.abrirPrincipal();
        // Day, month, year. The order of 5 March 2026 is the one the tap test opens (diaVenda 5),
        // and an April period keeps only the second order.
        Dados.inserirPedido(5, 3, 2026);
        Dados.inserirPedido(20, 4, 2026, 4, "Restaurante Bom Prato");
        // The quote tab's total of "12,00" comes from this first value.
        Dados.inserirOrcamento(12.0, 0.0, 1.0);
    }

    private ActivityConsultar abrir(View botao) {
        botao.performClick();
        return Fluxo.proxima(principal, ActivityConsultar.class);
    }

    /**
     * Names follow adapter order, so the assertions also check ordering. The April order (id 2) is
     * listed before the March one (id 1).
     */
    private static List<String> clientes(ActivityConsultar tela) {
        ListView lista = tela.findViewById(R.id.lista_principal);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            nomes.add(((Venda) lista.getAdapter().getItem(i)).getNomeCliente());
        }
        return nomes;
    }

    private static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void filtrar(ActivityConsultar tela, int botao, String texto) {
        tela.findViewById(botao).performClick();
        ((EditText) tela.findViewById(R.id.edt_filtro)).setText(texto);
        Dados.idle();
    }

    /**
     * updateDate takes zero-based months, so mes - 1 turns April, passed as 4, into 3.
     */
    private static void escolherData(ActivityConsultar tela, int campo, int ano, int mes, int dia) {
        tela.findViewById(campo).performClick();
        DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
        seletor.updateDate(ano, mes - 1, dia);
        seletor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dados.idle();
    }

    private static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        Dados.idle();
    }

    /**
     * Calls the long-click listener directly with a null view and the position as both position
     * and id. It then clicks the chosen menu button and confirms the latest AlertDialog.
     */
    private static void menuDaLinha(ActivityConsultar tela, int posicao, int botao) {
        ListView lista = tela.findViewById(R.id.lista_principal);
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, posicao, posicao);
        ShadowDialog.getLatestDialog().findViewById(botao).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void opensOnTheMatchingTabWithListAndTotal() {
        ActivityConsultar pedidos = abrir(principal.btnPedidos);
        TabLayout abas = pedidos.findViewById(R.id.tab_layout);
        assertEquals(0, abas.getSelectedTabPosition());
        assertEquals(List.of("Restaurante Bom Prato", "Mário Augusto"), clientes(pedidos));
        // The total covers both orders, formatted with a comma decimal.
        assertEquals("50,00", texto(pedidos.getWindow().getDecorView(), R.id.txv_valor));

        abas.getTabAt(1).select();
        Dados.idle();
        assertEquals(List.of("Carlos Alberto"), clientes(pedidos));
        assertEquals("12,00", texto(pedidos.getWindow().getDecorView(), R.id.txv_valor));
        assertEquals("Consultar Orçamentos", texto(pedidos.getWindow().getDecorView(), R.id.action_bar_title));

        ActivityConsultar orcamentos = abrir(principal.btnOrcamentos);
        assertEquals(1, ((TabLayout) orcamentos.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals(List.of("Carlos Alberto"), clientes(orcamentos));

        // With the quote table emptied, the quote tab must show an empty list.
        Dados.db().execSQL("DELETE FROM ORCAMENTO");
        ActivityConsultar semOrcamentos = abrir(principal.btnPedidos);
        ((TabLayout) semOrcamentos.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Dados.idle();
        assertEquals(List.of(), clientes(semOrcamentos));
    }

    @Test
    public void recycledRowShowsNoDocumentOfTheSaleBefore() {
        // Client 4, the second order's client, now has an empty document.
        Dados.db().execSQL("UPDATE CLIENTE SET cpf_cnpj = '' WHERE _id = 4");
        ActivityConsultar tela = abrir(principal.btnPedidos);
        ListView lista = tela.findViewById(R.id.lista_principal);
        View linha = lista.getAdapter().getView(clientes(tela).indexOf("Mário Augusto"), null, lista);
        assertEquals("355.557.183-49", texto(linha, R.id.linha_consulta_documento));
        // The previous row view is passed back as convertView. The document field must be cleared,
        // not keep the earlier client's number.
        linha = lista.getAdapter().getView(clientes(tela).indexOf("Restaurante Bom Prato"), linha, lista);
        assertEquals("", texto(linha, R.id.linha_consulta_documento));
    }

    @Test
    public void filtersByClientNameDocumentAndPeriod() {
        ActivityConsultar tela = abrir(principal.btnPedidos);
        filtrar(tela, R.id.btn_nome, "Mário");
        assertEquals(List.of("Mário Augusto"), clientes(tela));
        // A partial CNPJ digit string matches, and the CPF filter accepts punctuation.
        filtrar(tela, R.id.btn_cnpj, "81675968");
        assertEquals(List.of("Restaurante Bom Prato"), clientes(tela));
        filtrar(tela, R.id.btn_cpf, "355.557.183");
        assertEquals(List.of("Mário Augusto"), clientes(tela));

        // The name filter is cleared first, so only the period limits the list.
        filtrar(tela, R.id.btn_nome, "");
        tela.findViewById(R.id.btn_periodo).performClick();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.periodo_container).getVisibility());
        escolherData(tela, R.id.consulta_venda_periodoInicial, 2026, 4, 1);
        escolherData(tela, R.id.consulta_venda_periodoFinal, 2026, 4, 30);
        assertEquals("01/04/2026", texto(tela.getWindow().getDecorView(), R.id.consulta_venda_periodoInicial));
        assertEquals(List.of("Restaurante Bom Prato"), clientes(tela));
    }

    @Test
    public void tapOpensTheSaleOnItsScreen() {
        ActivityConsultar tela = abrir(principal.btnPedidos);
        // Position 1 is order 1, the older one. Its extras carry the id, day, client name and
        // total 25.0, with novaVenda false.
        Fluxo.tocarLinha(tela.findViewById(R.id.lista_principal), 1);
        Intent venda = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActivityVenda.class.getName(), venda.getComponent().getClassName());
        assertEquals(1, venda.getLongExtra("idVenda", -1));
        assertEquals(false, venda.getBooleanExtra("novaVenda", true));
        assertEquals(5, venda.getIntExtra("diaVenda", -1));
        assertEquals("Mário Augusto", venda.getStringExtra("nomeClienteVenda"));
        assertEquals(25.0, venda.getDoubleExtra("totalVenda", -1), 0);

        // After this added line, the sale screen must list two lines for order 1.
        Dados.db().execSQL("INSERT INTO LINHA_PEDIDO (cod_pedido, cod_produto, descricao_produto_linha, qtd_item, preco_item,"
                + " qtd_troca_item, qtd_bonificacao_item, desconto_item, acrescimo_item) VALUES (1, '7', 'Caderno 10M Tilibra', 1, 12.5, 0, 0, 0, 0)");
        ListView linhas = Fluxo.abrir(ActivityVenda.class, venda).findViewById(R.id.lista_pedidos);
        assertEquals(2, linhas.getAdapter().getCount());
    }

    @Test
    public void tickedSalesAreDeletedWithTheirLinesAndFlexCreditComesBack() {
        // Flex discount is enabled, and every line and order gets a discount, so deleting the
        // orders gives credit back to seller 1.
        Dados.configurar("permite_desconto_flex", 1);
        Dados.db().execSQL("UPDATE LINHA_PEDIDO SET desconto_item = 1.5");
        Dados.db().execSQL("UPDATE PEDIDO SET desconto_pedido = 2.0");
        ActivityConsultar tela = abrir(principal.btnPedidos);
        ListView lista = tela.findViewById(R.id.lista_principal);
        View deletar = tela.findViewById(R.id.options_delete);
        assertEquals(View.GONE, deletar.getVisibility());
        for (int i = 0; i < 2; i++) {
            // The delete option starts GONE and appears once rows are ticked through their check
            // boxes.
            lista.getAdapter().getView(i, null, lista).findViewById(R.id.ckb_linha_consulta).performClick();
        }
        deletar = tela.findViewById(R.id.options_delete);
        assertEquals(View.VISIBLE, deletar.getVisibility());

        deletar.performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertTrue(texto(pergunta.getWindow().getDecorView(), R.id.txv_conteudo).startsWith("Deseja deletar os pedidos selecionados?"));
        pergunta.findViewById(R.id.btn_positivo).performClick();

        assertEquals(0, lista.getAdapter().getCount());
        assertEquals("0,00", texto(tela.getWindow().getDecorView(), R.id.txv_valor));
        assertEquals("0", Dados.valor("PEDIDO", "count(*)", null));
        assertEquals("0", Dados.valor("LINHA_PEDIDO", "count(*)", null));
        // Seller 1's credit is read back after the discounts of the deleted orders are returned.
        assertEquals("7", Dados.valor("VENDEDOR", "saldo_credito", "_id=1"));
    }

    @Test
    public void longPressDeletesOneSaleAndTells() {
        ActivityConsultar tela = abrir(principal.btnPedidos);
        // Row 0 is order 2, the newest. Its deletion also removes its LINHA_PEDIDO rows and is
        // reported in a toast.
        menuDaLinha(tela, 0, R.id.menu_excluir_unica_venda_btnExcluirVenda);
        assertEquals("Pedido 2 removido com sucesso!", ShadowToast.getTextOfLatestToast());
        assertNull(Dados.valor("PEDIDO", "_id", "_id=2"));
        assertNull(Dados.valor("LINHA_PEDIDO", "_id", "cod_pedido=2"));
        assertEquals(List.of("Mário Augusto"), clientes(tela));
        menuDaLinha(tela, 0, R.id.menu_excluir_unica_venda_btnExcluirVenda);
        assertEquals(List.of(), clientes(tela));
    }

    @Test
    public void longPressEmailsTheSaleToClientAndAdmin() throws Exception {
        Dados.configurar("email_admin", "admin@empresa.example");
        Dados.db().execSQL("UPDATE LINHA_PEDIDO SET descricao_produto_linha = 'Wafer Prestigio 110g' WHERE cod_pedido = 2");
        Dados.db().execSQL("UPDATE LINHA_PEDIDO SET desconto_item = 0.5");
        Dados.db().execSQL("UPDATE PEDIDO SET desconto_pedido = 1.0");
        // Client 4 has no email address, so the second order's client cannot be mailed.
        Dados.db().execSQL("UPDATE CLIENTE SET email = NULL WHERE _id = 4");
        ActivityConsultar tela = abrir(principal.btnPedidos);
        // This first send runs before any SMTP server exists. Joining myThread for up to 10 s
        // makes sure it has ended before the server starts, so it cannot deliver a message.
        menuDaLinha(tela, 0, R.id.menu_excluir_unica_venda_btnEnviarVenda);
        if (tela.myThread != null) tela.myThread.join(10000);
        Dados.idle();
        GreenMail smtp = Dados.servidorSmtp();
        try {
            // Row 1 is order 1. Two messages are expected, one to its client and one to the
            // administrator.
            menuDaLinha(tela, 1, R.id.menu_excluir_unica_venda_btnEnviarVenda);
            if (tela.myThread != null) tela.myThread.join(10000);
            Dados.idle();
            assertTrue(smtp.waitForIncomingEmail(10000, 2));
            List<String> para = new ArrayList<>();
            for (MimeMessage m : smtp.getReceivedMessages()) {
                if (!m.getSubject().contains("Pedido de Venda")) continue;
                para.add(m.getRecipients(Message.RecipientType.TO)[0].toString());
                // Line endings are normalised so the "\n" checks work whatever separator the body
                // uses.
                String corpo = m.getContent().toString().replace("\r\n", "\n");
                assertTrue(corpo, corpo.contains("Pedido: 1\n"));
                assertTrue(corpo, corpo.contains("Caderno 10M Tilibra"));
                // That description belongs to order 2's lines, so its absence shows that only
                // order 1's lines were sent.
                assertTrue(corpo, !corpo.contains("Wafer"));
                // The total discount combines the order and line discounts set above, shown with a
                // comma decimal.
                assertTrue(corpo, corpo.contains("Desc. Total:1,50\n"));
            }
            assertEquals(Set.of("mario@email.com.br", "admin@empresa.example"), new HashSet<>(para));
            assertEquals(tela.getString(R.string.email_enviado_com_sucesso),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            smtp.stop();
        }
    }
}
