/*
 * Helpers shared by the Robolectric tests for opening the main activity, writing configuration
 * columns, inserting orders and quotes, reading single stored values, waiting for e-mail sender
 * threads, starting a GreenMail SMTP server and draining the main looper. Every database helper
 * opens its own DbAdapter and closes it before it returns, so no two calls share a connection.
 * Tests open the main activity before they write data, because that first start seeds the rows
 * these helpers update and read.
 */
package com.bravevo.softensiemandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.SendEmail;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the app's first start (which seeds the demo data), settings, orders and the local
 * SMTP server the app is pointed at (localhost:3025, see pom.xml).
 */
final class Dados {
    /**
     * Only static members, so the class is never instantiated.
     */
    private Dados() {
    }

    static ActivityPrincipal abrirPrincipal() {
        // setup() takes the activity through create, start and resume, so whatever its start-up
        // does has run before the instance is returned.
        return Robolectric.buildActivity(ActivityPrincipal.class).setup().get();
    }

    /** Waits for every e-mail thread that is still sending. */
    static void esperarEnvios() {
        // getAllStackTraces gives a snapshot of the live threads, so a sender started after this
        // line is not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof SendEmail) {
                try {
                    // Each sender gets at most 15 s; one still running after that is passed over
                    // without failing, so three slow senders can cost up to 45 s.
                    t.join(15000);
                } catch (InterruptedException e) {
                    // An interrupt becomes an AssertionError, so the test fails instead of going
                    // on with mail still in flight.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Starts after every e-mail of earlier tests has ended, so none of them arrives here. */
    static GreenMail servidorSmtp() {
        esperarEnvios();
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP)
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        // The caller must stop the server, as EnvioEmailTest does after each test, or the next
        // start finds the port taken.
        smtp.start();
        return smtp;
    }

    static DbAdapter db() {
        // Each call returns a fresh open adapter that the caller owns and is expected to close.
        return new DbAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * Arguments alternate column name and value. A non-String name throws ClassCastException, and
     * an odd count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    static void configurar(Object... colunaValor) {
        ContentValues valores = new ContentValues();
        for (int i = 0; i < colunaValor.length; i += 2) {
            // Every value is stored as text, so ("permite_enviar_email_pedido", 1) puts "1".
            valores.put((String) colunaValor[i], String.valueOf(colunaValor[i + 1]));
        }
        DbAdapter db = db();
        // A null where clause updates every row of CONFIGURACAO.
        db.atualizar("CONFIGURACAO", valores, null, null);
        db.close();
    }

    /** An order of client 2 (Mário Augusto) with one line: 2 × "Caderno 10M Tilibra" at 12.50. */
    static long inserirPedido(int dia, int mes, int ano) {
        return inserirPedido(dia, mes, ano, 2, "Mário Augusto");
    }

    /**
     * Totals are fixed at 25.0, which matches the single line of 2 × 12.5, whatever client is
     * passed.
     */
    static long inserirPedido(int dia, int mes, int ano, int cliente, String nomeCliente) {
        DbAdapter db = db();
        ContentValues pedido = new ContentValues();
        pedido.put("dia_pedido", dia);
        pedido.put("mes_pedido", mes);
        pedido.put("ano_pedido", ano);
        pedido.put("cod_vendedor", 1);
        pedido.put("cod_cliente", cliente);
        pedido.put("nome_cliente_pedido", nomeCliente);
        pedido.put("total_pedido", 25.0);
        pedido.put("total_liquido_pedido", 25.0);
        pedido.put("forma_pagamento_pedido", 1);
        pedido.put("frete_pedido", 0);
        pedido.put("desconto_pedido", 0.0);
        pedido.put("observacao_pedido", "Entregar cedo");
        pedido.put("total_itens_pedido", 2.0);
        // The new row id is returned by inserir and becomes the line's cod_pedido, which ties the
        // line to this order.
        long id = db.inserir("PEDIDO", pedido);
        ContentValues linha = new ContentValues();
        linha.put("cod_pedido", id);
        linha.put("cod_produto", "7");
        linha.put("descricao_produto_linha", "Caderno 10M Tilibra");
        linha.put("qtd_item", 2.0);
        linha.put("preco_item", 12.5);
        linha.put("qtd_troca_item", 0.0);
        linha.put("qtd_bonificacao_item", 0.0);
        linha.put("desconto_item", 0.0);
        linha.put("acrescimo_item", 0.0);
        db.inserir("LINHA_PEDIDO", linha);
        db.close();
        return id;
    }

    /** A quote of client 3 (Carlos Alberto) on 6/3/2026, paid with form 2, without lines. */
    static void inserirOrcamento(double total, double desconto, double itens) {
        // Both the total and the net total get the same value. Because no line rows are inserted,
        // only the header exists.
        ContentValues orcamento = new ContentValues();
        orcamento.put("dia_orcamento", 6);
        orcamento.put("mes_orcamento", 3);
        orcamento.put("ano_orcamento", 2026);
        orcamento.put("cod_vendedor_orcamento", 1);
        orcamento.put("cod_cliente_orcamento", 3);
        orcamento.put("nome_cliente_orcamento", "Carlos Alberto");
        orcamento.put("total_orcamento", total);
        orcamento.put("total_liquido_orcamento", total);
        orcamento.put("forma_pagamento_orcamento", 2);
        orcamento.put("desconto_orcamento", desconto);
        orcamento.put("total_itens_orcamento", itens);
        DbAdapter db = db();
        db.inserir("ORCAMENTO", orcamento);
        db.close();
    }

    /** One column of the first row that matches, or null when none does. */
    static String valor(String tabela, String coluna, String where, String... args) {
        DbAdapter db = db();
        // try-with-resources closes the cursor first, then finally closes the adapter, even when
        // the query throws.
        try (Cursor c = db.consultar(tabela, new String[]{coluna}, where, args, null, null, null)) {
            // The value comes back as text, so an email_enviado of 1 reads as "1".
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    static void idle() {
        // Runs every task already queued on the main looper, so dialogs and list updates posted by
        // a click exist before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
