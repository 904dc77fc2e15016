/*
 * Exercises the sale flow end to end under Robolectric: starting an order or quote, building lines
 * on the item screen, checks that refuse a line, seller credit for flex discounts, finishing and
 * saving, and reopening saved orders. Each test starts from the main screen opened in setUp. It
 * drives activities through the Fluxo helpers and seeds or reads the database through Dados. The
 * private helpers read text views, type into fields, open a line's context menu and answer the
 * latest alert dialog. Most checks compare the comma-formatted text shown on screen with the
 * dot-formatted values stored in the tables.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VendaTest {
    /**
     * Shared by the tests that start from the main screen's Pedidos or Orçamentos buttons.
     */
    private ActivityPrincipal principal;

    @Before
    public void setUp() {
        principal = Dados.abrirPrincipal();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void escrever(Activity tela, int id, String texto) {
        View campo = tela.findViewById(id);
        // Focus is taken before the text is set, and later tests move focus elsewhere, so
        // focus-change listeners on the field see an edit; see the "3" that becomes "3,00" in
        // lineFieldsKeepWhatIsTypedInThem.
        campo.requestFocus();
        ((EditText) campo).setText(texto);
        Dados.idle();
    }

    private static String mensagem() {
        // Reads the message of the most recent alert dialog, so call it right after the action
        // whose dialog is wanted.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static LinhaVenda linha(ActivityVenda venda, int posicao) {
        return (LinhaVenda) ((ListView) venda.findViewById(R.id.lista_pedidos)).getAdapter().getItem(posicao);
    }

    private static int linhas(ActivityVenda venda) {
        ListView lista = venda.findViewById(R.id.lista_pedidos);
        // A sale with no lines yet may have no adapter; that counts as zero lines instead of
        // failing.
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }

    /** Long press on a line of the sale, then the context menu item at the given position. */
    private static void menuDaLinha(ActivityVenda venda, int posicao, int item) {
        ListView lista = venda.findViewById(R.id.lista_pedidos);
        // Gives the list a size so it lays out child rows; without this getChildAt returns no view
        // to long-press.
        lista.layout(0, 0, 480, 800);
        lista.showContextMenuForChild(lista.getChildAt(posicao));
        Dados.idle();
        // The context menu shows up as an alert dialog whose list holds the items. Across these
        // tests item 0 opens the line for editing and item 1 removes it.
        ListView itens = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        itens.performItemClick(itens.getAdapter().getView(item, null, itens), item, item);
        Dados.idle();
    }

    private static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
        Dados.idle();
    }

    /** Finalizar, then OK on the saved dialog; returns its message. */
    private static String finalizar(ActivityFinalizaVenda finaliza) {
        // The message is captured before the neutral button is pressed, because dismissing the
        // saved dialog can change which dialog is latest.
        finaliza.btnFinalizar_onClick(null);
        Dados.idle();
        String salvo = mensagem();
        responder(DialogInterface.BUTTON_NEUTRAL);
        return salvo;
    }

    /** From the main screen's Pedidos or Orçamentos button to the sale of client Mário Augusto. */
    private ActivityVenda novaVendaPelaConsulta(View botao) {
        botao.performClick();
        ActivityConsultar consulta = Fluxo.proxima(principal, ActivityConsultar.class);
        consulta.findViewById(R.id.novo).performClick();
        ActivityCliente clientes = Fluxo.proxima(consulta, ActivityCliente.class);
        ((EditText) clientes.findViewById(R.id.edt_filtroCliente)).setText("Mário");
        Fluxo.tocarLinha(clientes.findViewById(R.id.lst_clientes), 0);
        return Fluxo.proxima(clientes, ActivityVenda.class);
    }

    @Test
    public void newOrderAndQuoteStartWithClientSellerAndNextNumber() {
        // Only the quote counter is set. The order number 1000001 comes from the starting data,
        // which lets the test show that each kind reads its own counter.
        Dados.configurar("numero_prox_orcamento", 500);
        ActivityVenda pedido = novaVendaPelaConsulta(principal.btnPedidos);
        assertEquals("Novo pedido", texto(pedido, R.id.action_bar_title));
        assertEquals("1000001", texto(pedido, R.id.txv_idPedido));
        assertEquals("Mário Augusto", texto(pedido, R.id.txv_nomeCliente));
        assertEquals("Vendedor Padrão", texto(pedido, R.id.txv_vendedor));
        Fluxo.adicionarItem(pedido, "7", "2");
        assertEquals(1, linhas(pedido));
        // Product 7 has unit price 10,00 in the item screen, so 2 units give 20,00.
        assertEquals("20,00", texto(pedido, R.id.txv_valor));

        ActivityVenda orcamento = novaVendaPelaConsulta(principal.btnOrcamentos);
        assertEquals("Novo orçamento", texto(orcamento, R.id.action_bar_title));
        assertEquals("500", texto(orcamento, R.id.txv_idPedido));
    }

    @Test
    public void lineControlsBuildTheLineAndTheSaleTotals() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        assertEquals("10,00", texto(item, R.id.inserir_item_etVlUnitItem));
        // Two increases and one decrease leave quantity 2, giving 2 × 10,00 = 20,00.
        item.btnAumentarQtd_onClick(null);
        item.btnAumentarQtd_onClick(null);
        item.btnDiminuirQtd_onClick(null);
        assertEquals("20,00", texto(item, R.id.txv_precoTotalItem));

        Spinner tabela = item.findViewById(R.id.inserir_item_spTabelaPreco);
        tabela.requestFocus();
        // Price table position 1 swaps the unit price to 11,50; the saved line records it as
        // APRAZO.
        tabela.setSelection(1);
        Dados.idle();
        assertEquals("11,50", texto(item, R.id.inserir_item_etVlUnitItem));

        // The discount field holds money and the percentage follows from the line value: 1,15 of 2
        // × 11,50 = 23,00 is 5,00%. One increment takes it to 5,50%, and 23,00 × 5,5% = 1,265 is
        // shown as 1,27.
        escrever(item, R.id.inserir_item_etDescontoItem, "1,15");
        assertEquals("5,00", texto(item, R.id.txv_porcentagem_desconto));
        item.findViewById(R.id.btn_increment_desconto).performClick();
        assertEquals("5,50", texto(item, R.id.txv_porcentagem_desconto));
        assertEquals("1,27", texto(item, R.id.inserir_item_etDescontoItem));
        item.findViewById(R.id.btn_increment_acrescimo).performClick();
        assertEquals("0,12", texto(item, R.id.inserir_item_etAcrescimoItem));
        // Exchange and bonus quantities each go up by one and count toward the sale's total
        // quantity: 2 + 1 + 1 = 4,0.
        item.btnAumentarQtdTroca_onClick(null);
        item.btnAumentarQtdBonificacao_onClick(null);
        escrever(item, R.id.inserir_item_etObsProduto, "Sem pressa");
        assertEquals("21,97", texto(item, R.id.txv_precoTotalItem));

        item.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, item);
        LinhaVenda l = linha(venda, 0);
        assertEquals("APRAZO", l.getTabelaPrecoItem());
        assertEquals(2.0, l.getQtdItem(), 0);
        assertEquals(11.5, l.getPrecoItem(), 0);
        assertEquals(1.27, l.getDescontoItem(), 0.001);
        assertEquals(0.12, l.getAcrescimoItem(), 0.001);
        assertEquals(1.0, l.getQtdTroca(), 0);
        assertEquals(1.0, l.getQtdBonificacao(), 0);
        // The stored observation gets a leading newline before the typed text.
        assertEquals("\nSem pressa", l.getObsProduto());
        assertEquals("21,97", texto(venda, R.id.txv_valor));
        assertEquals("Qtd. total: 4,0", texto(venda, R.id.txv_totalQtd));
    }

    @Test
    public void lineFieldsKeepWhatIsTypedInThem() {
        // With inicia_qnt_um_item off the quantity is typed from scratch; flex discount makes the
        // line track seller credit in creditoLinha.
        Dados.configurar("inicia_qnt_um_item", 0, "permite_desconto_flex", 1);
        Dados.db().execSQL("UPDATE VENDEDOR SET saldo_credito = 2.0 WHERE _id = 1");
        ActivityInserirItem item = Fluxo.abrirItem(Fluxo.novaVenda(2, 0), "7");
        escrever(item, R.id.inserir_item_etQuantidadeItem, "3");
        item.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
        // The typed "3" is reformatted to two decimals only once focus leaves the field.
        assertEquals("3,00", texto(item, R.id.inserir_item_etQuantidadeItem));

        EditText acrescimo = item.findViewById(R.id.inserir_item_etAcrescimoItem);
        escrever(item, R.id.inserir_item_etAcrescimoItem, "0,12");
        acrescimo.setSelection(acrescimo.length());
        // Appending a digit to "0,12" gives "0,125", which the field rounds back to two decimals
        // as 0,13.
        acrescimo.getText().append("5");
        assertEquals("0,13", texto(item, R.id.inserir_item_etAcrescimoItem));
        escrever(item, R.id.inserir_item_etAcrescimoItem, "1,00");
        item.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
        acrescimo.requestFocus();
        item.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
        // With seller credit 2.0, a surcharge of 1,00 raises the line's credit to 3.0. The focus
        // moves in and out of the field first, so the value is applied when focus leaves.
        assertEquals(3.0, item.creditoLinha, 0.001);
    }

    @Test
    public void lineChecksRefuseWhatCannotBeSold() {
        Dados.configurar("percentual_desconto", 10);
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");

        ((EditText) item.findViewById(R.id.inserir_item_etVlUnitItem)).setText("");
        // An empty unit price is refused, first through a dialog answered with the positive
        // button, then by the message asserted below.
        item.btnInserirItem_onClick(null);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Por favor, preencha o campo valor unitário do item.", mensagem());

        escrever(item, R.id.inserir_item_etVlUnitItem, "10,00");
        escrever(item, R.id.inserir_item_etDescontoItem, "2,00");
        item.btnInserirItem_onClick(null);
        // percentual_desconto 10 on a 10,00 unit price gives the floor R$ 9; a 2,00 discount would
        // go below it.
        assertEquals("Não é possivel vender este produto\ncom valor menor que R$ 9", mensagem());

        escrever(item, R.id.inserir_item_etDescontoItem, "0,50");
        escrever(item, R.id.inserir_item_etQuantidadeItem, "0");
        item.btnInserirItem_onClick(null);
        // Zero quantity with no exchange or bonus quantity is refused as well.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mensagem(), mensagem().startsWith("Ao menos uma das quantidades"));

        Fluxo.adicionarItem(venda, "7", "1");
        // Adding product 7 a second time is refused as a duplicate, and the sale keeps a single
        // line.
        Fluxo.adicionarItem(venda, "7", "3");
        assertTrue(mensagem(), mensagem().startsWith("O produto que você está tentando inserir já existe"));
        assertEquals(1, linhas(venda));

        Dados.configurar("consulta_estoque", 1, "permite_venda_produto_sem_estoque", 0);
        // With stock checking on and sales without stock off, asking 2 of product 8 when 1 is in
        // stock is refused. The sale total stays at the single 10,00 line.
        Dados.db().execSQL("UPDATE PRODUTO SET qtd_estoque = 1 WHERE id_produto = '8'");
        ActivityInserirItem semEstoque = Fluxo.abrirItem(venda, "8");
        escrever(semEstoque, R.id.inserir_item_etQuantidadeItem, "2");
        semEstoque.btnInserirItem_onClick(null);
        assertTrue(mensagem(), mensagem().contains("não existe quantidade suficiente em estoque"));
        assertEquals(1, linhas(venda));
        assertEquals("10,00", texto(venda, R.id.txv_valor));
    }

    @Test
    public void stockQueryOfAProductWithoutStockRowsShowsZero() {
        Dados.configurar("consulta_estoque", 1);
        ActivityInserirItem item = Fluxo.abrirItem(Fluxo.novaVenda(2, 0), "7");
        shadowOf(item).clickMenuItem(R.id.consultarEstoque);
        // A product with no ESTOQUE rows still reports a quantity, formatted with three decimals
        // as 0.000.
        assertTrue(mensagem(), mensagem().contains("QTD ESTOQUE: \n0.000\n"));
    }

    @Test
    public void sizeAndColourStockIsFoundByTheColourName() {
        DbAdapter db = Dados.db();
        // The stock rows store the colour as the GRADE id ('3'), while the update is called with
        // the name AZUL. The assertion checks 5 − 2 = 3 on the row found through that mapping.
        db.execSQL("UPDATE PRODUTO SET tpestoque_produto = 4, qtd_estoque = 10 WHERE id_produto = '7'");
        db.execSQL("INSERT INTO GRADE (id_grade, descricao_grade) VALUES (3, 'AZUL')");
        db.execSQL("INSERT INTO ESTOQUE (cod_produto, qtd_produto_estoque, tamanho_produto_estoque, cor_produto_estoque) VALUES (7, 5, 'M', '3')");
        assertTrue(db.atualizarEstoqueProduto("7", -2, null, null, "M", "AZUL"));
        assertEquals("3", Dados.valor("ESTOQUE", "qtd_produto_estoque", null));
    }

    @Test
    public void discountAboveALoweredPriceIsRefused() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        // The discount of 8,00 was accepted against the 10,00 price, and then the price drops to
        // 5,00. The check when inserting compares the two and refuses a negative result.
        escrever(item, R.id.inserir_item_etDescontoItem, "8,00");
        escrever(item, R.id.inserir_item_etVlUnitItem, "5,00");
        item.btnInserirItem_onClick(null);
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Não é possivel vender este produto\ncom valor negativo!", mensagem());
    }

    @Test
    public void editLineKeepsDiscountAndSurchargeAndRemoveLineTakesItOff() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        escrever(item, R.id.inserir_item_etQuantidadeItem, "2");
        escrever(item, R.id.inserir_item_etDescontoItem, "1,00");
        escrever(item, R.id.inserir_item_etAcrescimoItem, "0,50");
        item.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, item);
        Fluxo.adicionarItem(venda, "9", "1");
        assertEquals("36,80", texto(venda, R.id.txv_valor));

        menuDaLinha(venda, 0, 0);
        ActivityInserirItem edicao = Fluxo.proxima(venda, ActivityInserirItem.class);
        assertEquals("1,00", texto(edicao, R.id.inserir_item_etDescontoItem));
        assertEquals("0,50", texto(edicao, R.id.inserir_item_etAcrescimoItem));
        escrever(edicao, R.id.inserir_item_etQuantidadeItem, "3");
        edicao.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, edicao);
        LinhaVenda editada = linha(venda, 0);
        assertEquals(3.0, editada.getQtdItem(), 0);
        assertEquals(1.0, editada.getDescontoItem(), 0);
        assertEquals(0.5, editada.getAcrescimoItem(), 0);
        // After the edit the line total is 3 × 10,00 − 1,00 + 0,50 = 30,50.
        assertEquals(30.5, editada.getTotalLinha(), 0.001);

        // Item 1 on the second line removes product 9, leaving only product 7.
        menuDaLinha(venda, 1, 1);
        assertEquals(1, linhas(venda));
        assertEquals("7", linha(venda, 0).getIdProduto());
    }

    @Test
    public void finalizeSavesOrderWithItsLinesNumberAndStock() {
        Dados.configurar("contabiliza_estoque_em_pedido", 1);
        Dados.db().execSQL("UPDATE PRODUTO SET qtd_estoque = 10 WHERE id_produto = '7'");
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        // With no lines the sale refuses to move on to the finishing screen.
        venda.btnProximo_onClick(null);
        assertTrue(mensagem(), mensagem().startsWith("Não é possível continuar!"));

        Fluxo.adicionarItem(venda, "7", "3");
        ActivityFinalizaVenda finaliza = Fluxo.finalizar(venda);
        assertEquals("30,00", texto(finaliza, R.id.txv_totalBrutoVenda));
        ((Spinner) finaliza.findViewById(R.id.finaliza_venda_spFormaPagamento)).setSelection(1);
        // Discount by value and by percent update each other against the 30,00 gross. 1.5 is 5,00%
        // leaving 28,50, 7,5% is 2,25, and 10% is 3,00 leaving 27,00.
        escrever(finaliza, R.id.finaliza_venda_etValorDescontoVenda, "1.5");
        assertEquals("5,00", texto(finaliza, R.id.finaliza_venda_etPercDescontoVenda));
        assertEquals("28,50", texto(finaliza, R.id.txv_totalLiquidoVenda));
        escrever(finaliza, R.id.finaliza_venda_etPercDescontoVenda, "7,5");
        assertEquals("2,25", texto(finaliza, R.id.finaliza_venda_etValorDescontoVenda));
        escrever(finaliza, R.id.finaliza_venda_etPercDescontoVenda, "10");
        assertEquals("3,00", texto(finaliza, R.id.finaliza_venda_etValorDescontoVenda));
        assertEquals("27,00", texto(finaliza, R.id.txv_totalLiquidoVenda));
        ((SwitchMaterial) finaliza.findViewById(R.id.sw_frete)).setChecked(true);
        escrever(finaliza, R.id.finaliza_venda_etObservacao, "Entregar cedo");
        finaliza.findViewById(R.id.finaliza_venda_etDataEntrega).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2026, 11, 24);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dados.idle();

        assertEquals("Pedido 1000001 finalizado com sucesso!", finalizar(finaliza));
        // Checks the saved header in one query by joining the columns with '|', and null in any
        // column would change the result. Stock drops from 10 to 7 for the 3 units sold, and the
        // order counter advances to 1000002.
        assertEquals("2|1|3.0|27.0|Entregar cedo|24/12/2026|30.0|3.0", Dados.valor("PEDIDO",
                "forma_pagamento_pedido || '|' || frete_pedido || '|' || desconto_pedido || '|' || total_liquido_pedido || '|' || observacao_pedido || '|' || data_entrega || '|' || total_pedido || '|' || total_itens_pedido", "_id=1000001"));
        assertEquals("7|3.0|10.0", Dados.valor("LINHA_PEDIDO", "cod_produto || '|' || qtd_item || '|' || preco_item", "cod_pedido=1000001"));
        assertEquals("1000002", Dados.valor("CONFIGURACAO", "numero_prox_pedido", null));
        assertEquals("7", Dados.valor("PRODUTO", "qtd_estoque", "id_produto='7'"));
        assertTrue(finaliza.isFinishing());
    }

    @Test
    public void finalizeQuoteSavesOrcamentoAndTakesItsStock() {
        Dados.configurar("contabiliza_estoque_em_orcamento", 1);
        Dados.db().execSQL("UPDATE PRODUTO SET qtd_estoque = 10 WHERE id_produto = '7'");
        // Fluxo.novaVenda(3, 1) opens a quote rather than an order. The freight switch is hidden
        // for it, and with contabiliza_estoque_em_orcamento on, 4 units take stock from 10 to 6.
        ActivityVenda venda = Fluxo.novaVenda(3, 1);
        Fluxo.adicionarItem(venda, "7", "4");
        ActivityFinalizaVenda finaliza = Fluxo.finalizar(venda);
        assertEquals(View.GONE, finaliza.findViewById(R.id.sw_frete).getVisibility());

        assertEquals("Orçamento 1000001 finalizado com sucesso!", finalizar(finaliza));
        assertEquals("Carlos Alberto|40.0", Dados.valor("ORCAMENTO", "nome_cliente_orcamento || '|' || total_orcamento", "_id=1000001"));
        assertEquals("7|4.0", Dados.valor("LINHA_ORCAMENTO", "cod_produto_linha_orcamento || '|' || qtd_item_linha_orcamento", "cod_orcamento=1000001"));
        assertEquals("1000002", Dados.valor("CONFIGURACAO", "numero_prox_orcamento", null));
        assertEquals("6", Dados.valor("PRODUTO", "qtd_estoque", "id_produto='7'"));
    }

    @Test
    public void cancelAndBackLeaveTheFinishingScreenWithoutSaving() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        Fluxo.adicionarItem(venda, "7", "1");
        ActivityFinalizaVenda finaliza = Fluxo.finalizar(venda);
        finaliza.btnCancelarFormaPagamento_onClick(null);
        assertEquals("Deseja realmente cancelar este pedido?", mensagem());
        // Confirming the cancel sets RESULT_CANCELED; handing it back to the sale screen finishes
        // that screen too.
        responder(DialogInterface.BUTTON_POSITIVE);
        assertTrue(finaliza.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(finaliza).getResultCode());
        Fluxo.devolver(venda, finaliza);
        assertTrue(venda.isFinishing());

        ActivityFinalizaVenda deNovo = Fluxo.finalizar(Fluxo.novaVenda(2, 0));
        deNovo.findViewById(R.id.arrow_back).performClick();
        assertTrue(deNovo.isFinishing());
        // Neither cancelling nor leaving through the back arrow stores an order, so PEDIDO stays
        // empty.
        assertEquals(null, Dados.valor("PEDIDO", "_id", null));
    }

    @Test
    public void editSavedOrderLoadsItsLinesAndReplacesThem() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        Fluxo.adicionarItem(venda, "7", "2");
        // The saved order is reopened from the Pedidos list. Finishing again replaces its lines
        // instead of creating a second order: 2 lines, 1 order, total 36.8.
        finalizar(Fluxo.finalizar(venda));

        principal.btnPedidos.performClick();
        ActivityConsultar consulta = Fluxo.proxima(principal, ActivityConsultar.class);
        Fluxo.tocarLinha(consulta.findViewById(R.id.lista_principal), 0);
        ActivityVenda edicao = Fluxo.proxima(consulta, ActivityVenda.class);
        assertEquals("1000001", texto(edicao, R.id.txv_idPedido));
        assertEquals(1, linhas(edicao));
        assertEquals("7", linha(edicao, 0).getIdProduto());

        Fluxo.adicionarItem(edicao, "9", "1");
        finalizar(Fluxo.finalizar(edicao));
        assertEquals("2", Dados.valor("LINHA_PEDIDO", "count(*)", "cod_pedido=1000001"));
        assertEquals("1", Dados.valor("PEDIDO", "count(*)", null));
        assertEquals("36.8", Dados.valor("PEDIDO", "total_pedido", "_id=1000001"));
    }

    @Test
    public void flexDiscountIsBoundBySellerCredit() {
        Dados.configurar("permite_desconto_flex", 1);
        Dados.db().execSQL("UPDATE VENDEDOR SET saldo_credito = 2.0 WHERE _id = 1");
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        assertEquals(View.VISIBLE, venda.findViewById(R.id.containerCreditoVendedor).getVisibility());
        // The seller's credit of 2.0 is shown on the sale screen with a dot, unlike the comma
        // values elsewhere.
        assertEquals("R$ 2.00", texto(venda, R.id.txvCeditoVendedor));

        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        escrever(item, R.id.inserir_item_etDescontoItem, "5,00");
        item.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
        // A 5,00 discount over the 2,00 credit is cut to 2,00 when focus leaves the field, and the
        // credit falls to 0.
        assertEquals("2,00", texto(item, R.id.inserir_item_etDescontoItem));
        item.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, item);
        assertEquals(2.0, linha(venda, 0).getDescontoItem(), 0);
        assertEquals("R$ 0.00", texto(venda, R.id.txvCeditoVendedor));

        ActivityFinalizaVenda finaliza = Fluxo.finalizar(venda);
        escrever(finaliza, R.id.finaliza_venda_etValorDescontoVenda, "5");
        finaliza.findViewById(R.id.finaliza_venda_etObservacao).requestFocus();
        finalizar(finaliza);
        assertEquals("0", Dados.valor("VENDEDOR", "saldo_credito", "_id=1"));
        // The discount typed at finish does not turn the credit negative, and the saved net total
        // still equals gross minus discount; the query returns 1 when that holds.
        assertEquals("1", Dados.valor("PEDIDO", "total_liquido_pedido = total_pedido - desconto_pedido", null));
    }

    @Test
    public void sellerCreditFollowsRefusedEditedAndRemovedLines() {
        Dados.configurar("permite_desconto_flex", 1);
        Dados.db().execSQL("UPDATE VENDEDOR SET saldo_credito = 10.0 WHERE _id = 1");
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        // The second pass is refused as a duplicate of product 7, so only the 2,00 discount is
        // taken: 10 − 2 = 8.
        for (String desconto : new String[]{"2,00", "3,00"}) {
            ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
            escrever(item, R.id.inserir_item_etDescontoItem, desconto);
            item.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
            item.btnInserirItem_onClick(null);
            Fluxo.devolver(venda, item);
        }
        assertEquals("R$ 8.00", texto(venda, R.id.txvCeditoVendedor));

        menuDaLinha(venda, 0, 0);
        ActivityInserirItem edicao = Fluxo.proxima(venda, ActivityInserirItem.class);
        // Editing the line's discount from 2,00 to 4,00 charges only the difference: 8 − 2 = 6.
        escrever(edicao, R.id.inserir_item_etDescontoItem, "4,00");
        edicao.findViewById(R.id.inserir_item_etObsProduto).requestFocus();
        edicao.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, edicao);
        assertEquals("R$ 6.00", texto(venda, R.id.txvCeditoVendedor));

        Fluxo.adicionarItem(venda, "9", "1");
        // Removing the discounted line returns its 4,00, bringing the credit back to 10.
        menuDaLinha(venda, 0, 1);
        assertEquals("R$ 10.00", texto(venda, R.id.txvCeditoVendedor));
    }

    @Test
    public void complementsStayOnceInObservationsThroughEditRemoveAndRotation() {
        long id = Dados.inserirPedido(5, 3, 2026);
        Dados.db().execSQL("INSERT INTO LINHA_PEDIDO (cod_pedido, cod_produto, descricao_produto_linha, qtd_item, preco_item, qtd_troca_item,"
                + " qtd_bonificacao_item, desconto_item, acrescimo_item) VALUES (" + id + ", '9', 'Outro', 1, 1, 0, 0, 0, 0)");
        Dados.db().execSQL("UPDATE LINHA_PEDIDO SET lote_produto_linha = '', validade_produto_linha = '', tamanho_produto_linha = '', cor_produto_linha = ''");
        Dados.db().execSQL("UPDATE LINHA_PEDIDO SET lote_produto_linha = 'L1', obs_produto_linha = 'L1\nFrágil', percentual_desconto_item = 5 WHERE cod_produto = '7'");
        principal.btnPedidos.performClick();
        ActivityConsultar consulta = Fluxo.proxima(principal, ActivityConsultar.class);
        Fluxo.tocarLinha(consulta.findViewById(R.id.lista_principal), 0);
        org.robolectric.android.controller.ActivityController<ActivityVenda> controle =
                Robolectric.buildActivity(ActivityVenda.class, shadowOf(consulta).getNextStartedActivity()).setup();
        ActivityVenda venda = controle.get();
        String obs = linha(venda, 0).getObsProduto();
        String quantidade = texto(venda, R.id.txv_totalQtd);
        menuDaLinha(venda, 1, 0);
        ActivityInserirItem edicao = Fluxo.proxima(venda, ActivityInserirItem.class);
        edicao.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, edicao);
        assertEquals(obs, linha(venda, 0).getObsProduto());

        venda = controle.recreate().get();
        assertEquals(obs, linha(venda, 0).getObsProduto());
        assertEquals(quantidade, texto(venda, R.id.txv_totalQtd));
        // A parcel round trip of the line must keep percentual_desconto_item = 5.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        linha(venda, 0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(5.0, LinhaVenda.CREATOR.createFromParcel(parcel).getPercentualDescontoItem(), 0);

        menuDaLinha(venda, 1, 1);
        assertEquals(obs, linha(venda, 0).getObsProduto());
    }

    @Test
    public void recycledLineRowShowsOnlyItsOwnValuesAndPanels() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        escrever(item, R.id.inserir_item_etDescontoItem, "1,00");
        item.btnAumentarQtdTroca_onClick(null);
        item.btnInserirItem_onClick(null);
        Fluxo.devolver(venda, item);
        Fluxo.adicionarItem(venda, "9", "1");
        ListView lista = venda.findViewById(R.id.lista_pedidos);
        // Row 0 is expanded, and then the same view is passed back as convertView for row 1, which
        // has no discount or exchange. The recycled view must hide the panel and arrow and clear
        // those texts.
        View linha = lista.getAdapter().getView(0, null, lista);
        linha.findViewById(R.id.arrow_down).performClick();
        assertEquals(View.VISIBLE, linha.findViewById(R.id.container_qtd).getVisibility());
        linha = lista.getAdapter().getView(1, linha, lista);
        assertEquals(View.GONE, linha.findViewById(R.id.arrow_down).getVisibility());
        assertEquals(View.GONE, linha.findViewById(R.id.container_qtd).getVisibility());
        assertEquals("", ((TextView) linha.findViewById(R.id.txv_desconto)).getText().toString());
        assertEquals("", ((TextView) linha.findViewById(R.id.txv_qtd_troca)).getText().toString());
    }

    /** The saved order of Dados.inserirPedido, opened from the Pedidos list for editing. */
    private ActivityVenda editarPedidoSalvo() {
        // Shares the path of editSavedOrderLoadsItsLinesAndReplacesThem: row 0 of the Pedidos list
        // is the only saved order.
        principal.btnPedidos.performClick();
        ActivityConsultar consulta = Fluxo.proxima(principal, ActivityConsultar.class);
        Fluxo.tocarLinha(consulta.findViewById(R.id.lista_principal), 0);
        return Fluxo.proxima(consulta, ActivityVenda.class);
    }

    @Test
    public void editedOrderChargesTheSellerOnlyForTheRaiseOfItsDiscount() {
        Dados.configurar("permite_desconto_flex", 1);
        Dados.db().execSQL("UPDATE VENDEDOR SET saldo_credito = 50.0 WHERE _id = 1");
        Dados.inserirPedido(5, 3, 2026);
        // The saved order already has discount 1.0. Raising it to 3 charges the seller 2 of the 50
        // credit, leaving 48.
        Dados.db().execSQL("UPDATE PEDIDO SET desconto_pedido = 1.0, total_liquido_pedido = 24.0");
        ActivityFinalizaVenda finaliza = Fluxo.finalizar(editarPedidoSalvo());
        escrever(finaliza, R.id.finaliza_venda_etValorDescontoVenda, "3");
        finalizar(finaliza);
        assertEquals("48", Dados.valor("VENDEDOR", "saldo_credito", "_id=1"));
    }

    @Test
    public void orderWithMoreThanAHundredLinesOnALinkedTableFinishes() {
        Dados.configurar("nome_tabela_preco1", "AVISTA---2");
        long id = Dados.inserirPedido(5, 3, 2026);
        for (int i = 0; i < 100; i++) {
            // The 100 extra lines use table 'AVISTA', while the setting holds the value shown
            // above it. The test expects the finishing screen to open and show the 25,00 gross.
            Dados.db().execSQL("INSERT INTO LINHA_PEDIDO (cod_pedido, cod_produto, descricao_produto_linha, qtd_item, preco_item, qtd_troca_item,"
                    + " qtd_bonificacao_item, desconto_item, acrescimo_item, tabela_preco_item) VALUES (" + id + ", '9', 'Outro', 1, 1, 0, 0, 0, 0, 'AVISTA')");
        }
        assertEquals("25,00", texto(Fluxo.finalizar(editarPedidoSalvo()), R.id.txv_totalBrutoVenda));
    }

    @Test
    public void unreadableEmailSettingIsReportedAndTheOrderStillSaved() {
        Dados.configurar("permite_enviar_email_pedido", "");
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        Fluxo.adicionarItem(venda, "7", "1");
        Fluxo.finalizar(venda).btnFinalizar_onClick(null);
        Dados.idle();
        boolean avisado = false;
        // Every shown dialog is scanned rather than the latest, since other dialogs can follow the
        // email warning. The test passes when any alert carries that message and the order row
        // still exists.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            avisado |= d instanceof AlertDialog && venda.getString(R.string.mensagemerro_recuperaseenviaounaoenviaemail)
                    .equals(shadowOf((AlertDialog) d).getMessage().toString());
        }
        assertTrue(avisado);
        assertEquals("1000001", Dados.valor("PEDIDO", "_id", null));
    }
}
