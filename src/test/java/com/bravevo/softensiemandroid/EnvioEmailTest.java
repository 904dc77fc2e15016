/*
 * Robolectric tests of the app's e-mail sending against a GreenMail server that is started before
 * each test and stopped after it. A test seeds data through Dados and reopens the main activity so
 * it reads the new settings. It then taps the e-mail button, picks a day in the date dialog, waits
 * for the sender thread and polls the server for messages whose subject starts with a given text.
 * The checks cover recipients, body text, the email_enviado flag and the alert shown. Other tests
 * cover the warnings that stop a send, the log mail sent when DbAdapter catches an error, and the
 * install mail that is sent once.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;

import com.bravevo.softensiemandroid.dados.DbAdapter;
import com.bravevo.softensiemandroid.dados.PassAuthenticator;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class EnvioEmailTest {
    private GreenMail smtp;

    @Before
    public void setUp() {
        // The server starts only after earlier tests' sender threads have ended, so their mail
        // cannot show up in this test's counts.
        smtp = Dados.servidorSmtp();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    /**
     * Polls up to 100 times with a 100 ms sleep, about 10 s, and stops once at least the given
     * count has arrived. It returns what it found even if that is fewer, so a caller's get(0) on
     * an empty list fails the test.
     */
    private List<MimeMessage> recebidas(String assunto, int quantas) throws Exception {
        List<MimeMessage> encontradas = new ArrayList<>();
        for (int tentativa = 0; tentativa < 100 && encontradas.size() < quantas; tentativa++) {
            // The list is rebuilt on each pass, so a message is never counted twice.
            encontradas.clear();
            for (MimeMessage m : smtp.getReceivedMessages()) {
                // A prefix match lets subjects that carry extra text, such as an order number,
                // still match.
                if (m.getSubject().startsWith(assunto)) encontradas.add(m);
            }
            Thread.sleep(100);
        }
        return encontradas;
    }

    /** Taps the main screen's e-mail button and confirms the date dialog with the given day. */
    private void enviarPedidosDoDia(ActivityPrincipal principal, int dia, int mes, int ano) throws Exception {
        principal.btnEnviarEmail.performClick();
        // The latest dialog is the date dialog that the click opened, and the date picker's month
        // is zero-based, hence mes - 1.
        Dialog dataDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dataDialog.findViewById(R.id.dialogo_data_exportacao_dataExportacaoVendas)).updateDate(ano, mes - 1, dia);
        dataDialog.findViewById(R.id.dialogo_data_exportacao_btnOk).performClick();
        // myThread is null when a check stopped the send before any thread started. Otherwise the
        // wait is at most 10 s.
        if (principal.myThread != null) principal.myThread.join(10000);
        // The result alert is posted to the main looper, so it only exists after idling.
        Dados.idle();
    }

    private String mensagemMostrada() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void ordersOfTheDayAreSentToClientAndAdminAndMarked() throws Exception {
        // This first start seeds the demo data. The second start below builds a fresh activity
        // that sees the new settings and orders.
        Dados.abrirPrincipal();
        // The admin setting ends with a semicolon, and the copy's recipient assertion checks that
        // the separator does not reach the address.
        Dados.configurar("permite_enviar_email_pedido", 1, "email_admin", "admin@empresa.example;");
        long id = Dados.inserirPedido(5, 3, 2026);
        // The second order falls on the next day, so it must be left with email_enviado 0 when
        // only the first day is sent.
        Dados.inserirPedido(6, 3, 2026);
        ActivityPrincipal principal = Dados.abrirPrincipal();

        enviarPedidosDoDia(principal, 5, 3, 2026);

        MimeMessage cliente = recebidas("Confirmação: Pedido de Venda", 1).get(0);
        MimeMessage copia = recebidas("Cópia: Pedido de Venda", 1).get(0);
        assertEquals("mario@email.com.br", cliente.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("admin@empresa.example", copia.getRecipients(Message.RecipientType.TO)[0].toString());
        String corpo = cliente.getContent().toString().replace("\r\n", "\n");
        assertTrue(corpo, corpo.contains("Pedido: " + id + "\n"));
        assertTrue(corpo, corpo.contains("\tData: 5/3/2026\n"));
        assertTrue(corpo, corpo.contains("Forma de Pagamento: A VISTA"));
        assertTrue(corpo, corpo.contains("Caderno 10M Tilibra"));
        assertTrue(corpo, corpo.contains("R$ Unit.: 12,50"));
        assertTrue(corpo, corpo.contains("Valor Total: R$ 25,00"));
        assertTrue(corpo, corpo.contains("Obs.: Entregar cedo"));
        assertTrue(corpo, corpo.contains("Vendedor: Vendedor Padrão"));
        // The admin copy must carry exactly the client's body.
        assertEquals(corpo, copia.getContent().toString().replace("\r\n", "\n"));
        assertEquals("1", Dados.valor("PEDIDO", "email_enviado", "_id=?", String.valueOf(id)));
        assertEquals("0", Dados.valor("PEDIDO", "email_enviado", "_id<>?", String.valueOf(id)));
        assertEquals(principal.getString(R.string.email_enviado_com_sucesso), mensagemMostrada());
    }

    @Test
    public void laterOrdersOfTheDayGetOnlyTheirOwnClientAndLines() throws Exception {
        Dados.abrirPrincipal();
        Dados.configurar("permite_enviar_email_pedido", 1, "email_admin", "admin@empresa.example");
        Dados.inserirPedido(5, 3, 2026);
        // The second order, for client 3, has its lines deleted, and the third is for client 99.
        // The test expects only two confirmations, so no mail goes out for client 99's order.
        long semLinhas = Dados.inserirPedido(5, 3, 2026, 3, "Carlos Alberto");
        Dados.db().execSQL("DELETE FROM LINHA_PEDIDO WHERE cod_pedido = " + semLinhas);
        Dados.inserirPedido(5, 3, 2026, 99, "Cliente Removido");
        ActivityPrincipal principal = Dados.abrirPrincipal();

        enviarPedidosDoDia(principal, 5, 3, 2026);
        // Waits for every sender thread still running before polling, since this day has several
        // orders.
        Dados.esperarEnvios();
        List<String> para = new ArrayList<>();
        for (MimeMessage m : recebidas("Confirmação: Pedido de Venda", 2)) {
            para.add(m.getRecipients(Message.RecipientType.TO)[0].toString());
            String corpo = m.getContent().toString();
            // A body names client 3 exactly when it lacks the product line, which proves that
            // lines from the earlier order do not carry over into the next one.
            assertEquals(corpo, corpo.contains("Carlos Alberto"), !corpo.contains("Caderno 10M Tilibra"));
        }
        assertEquals(2, para.size());
        // Recipients are compared as a set because the arrival order is not fixed.
        assertEquals(java.util.Set.of("mario@email.com.br", "carlos@email.com.br"), new java.util.HashSet<>(para));
    }

    @Test
    public void emailChecksWarnAndStop() throws Exception {
        ActivityPrincipal principal = Dados.abrirPrincipal();
        principal.btnEnviarEmail.performClick();
        // Without the permission setting, the click warns at once, before any date dialog.
        assertEquals(principal.getString(R.string.mensagemaviso_naoestaconfiguradoenviodeemail), mensagemMostrada());

        Dados.configurar("permite_enviar_email_pedido", 1, "email_admin", "admin@empresa.example");
        Dados.inserirPedido(5, 3, 2026);
        principal = Dados.abrirPrincipal();
        // No order exists on day 7, so the no-orders warning is shown.
        enviarPedidosDoDia(principal, 7, 3, 2026);
        assertEquals(principal.getString(R.string.mensagematencao_transferencia_naohapedidoparaenviarporemail), mensagemMostrada());

        Dados.configurar("email_admin", "");
        principal = Dados.abrirPrincipal();
        enviarPedidosDoDia(principal, 5, 3, 2026);
        assertEquals(principal.getString(R.string.mensagemerro_emaildoadministradornaoestadefinido), mensagemMostrada());
        // With a null where clause, valor reads the flag of the first PEDIDO row only. That order
        // must still be unmarked.
        assertEquals("0", Dados.valor("PEDIDO", "email_enviado", null));
    }

    @Test
    public void caughtErrorSendsLogEmail() throws Exception {
        DbAdapter db = Dados.db();
        // An unknown column in the where clause makes the query fail inside DbAdapter. The test
        // expects that caught error to be mailed as a log whose body starts with the "DbAdapter-"
        // prefix and names the column.
        db.consultarPedido(-1, null, -1, "coluna_inexistente = 1", null, null);
        db.close();

        MimeMessage log = recebidas("Log de erro", 1).get(0);
        assertEquals(PassAuthenticator.LOGS_EMAIL, log.getFrom()[0].toString());
        String corpo = log.getContent().toString();
        assertTrue(corpo, corpo.startsWith("DbAdapter-"));
        assertTrue(corpo, corpo.contains("coluna_inexistente"));
    }

    @Test
    public void installEmailIsSentOnce() throws Exception {
        Dados.abrirPrincipal();
        assertEquals(1, recebidas("Instalação", 1).size());
        Context app = RuntimeEnvironment.getApplication();
        // The first start both sends the install mail and records it in the CONST_PREFS flag.
        assertTrue(app.getSharedPreferences("CONST_PREFS", Context.MODE_PRIVATE).getBoolean("EMAIL_INSTALACAO_ENVIADO", false));

        DbAdapter db = Dados.db();
        // Emptying EMPRESA and starting again must not send a second install mail. The 2 s sleep
        // and the full 10 s poll for two messages give such a mail time to arrive, yet the count
        // must stay at 1.
        db.remover("EMPRESA", null, null);
        db.close();
        Dados.abrirPrincipal();
        Thread.sleep(2000);
        assertEquals(1, recebidas("Instalação", 2).size());
        assertEquals(PassAuthenticator.METRICAS_EMAIL, recebidas("Instalação", 1).get(0).getFrom()[0].toString());
    }
}
