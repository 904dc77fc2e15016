/*
 * Robolectric tests of printing a finished order. Through Fluxo, each test builds a sale for
 * client 2 with 2 × product 7, finishes it, answers the dialogs with yes to printing, and lets the
 * main looper run for 2 s. The printer output lands in a file in the app's files directory, named
 * by Printing.OUTPUT_FILE, which the tests read back. The tests check the printed text and the
 * success dialog, the pairing screen that opens when no printer is set, the receipt PDF in
 * Downloads, and PrintPdfAdapter's handling of an empty file.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;
import com.mazenrashed.printooth.utilities.Printing;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImpressaoTest {
    /**
     * The path is resolved per test instance, against the application that Robolectric builds for
     * that test.
     */
    private final File impressora = new File(RuntimeEnvironment.getApplication().getFilesDir(), Printing.OUTPUT_FILE);

    @Before
    public void setUp() {
        Dados.abrirPrincipal();
        // Printing is only offered once this setting is on. It is written after the first start
        // has seeded the configuration row.
        Dados.configurar("permite_imprimir_pedido", 1);
    }

    /** Saves an order of 2 × product 7 and answers yes to "Deseja imprimir pedido?". */
    private ActivityFinalizaVenda finalizarEImprimir() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        Fluxo.adicionarItem(venda, "7", "2");
        ActivityFinalizaVenda finaliza = Fluxo.finalizar(venda);
        finaliza.btnFinalizar_onClick(null);
        Dados.idle();
        // The dialog that follows finishing is answered with its neutral button. Only after that
        // does the print question appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Dados.idle();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja imprimir pedido?", shadowOf(pergunta).getMessage().toString());
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor moves the main looper clock ahead 2 s, so delayed tasks such as the print run
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return finaliza;
    }

    private String impresso() throws Exception {
        // The output is decoded as windows-1252, so accented text in the client line compares
        // correctly.
        return new String(Files.readAllBytes(impressora.toPath()), Charset.forName("windows-1252"));
    }

    @Test
    public void orderPrintsOnPairedPrinterAndShowsSuccess() throws Exception {
        Printooth.INSTANCE.setPrinter(ScanningActivity.STAND_IN_ADDRESS);

        finalizarEImprimir();

        String texto = impresso();
        assertTrue(texto, texto.contains("Pedido: 1000001\n"));
        assertTrue(texto, texto.contains("Cliente: Mário Augusto\n"));
        assertTrue(texto, texto.contains("Caderno 10M Tilibra"));
        // The item screen's own price for product 7 is 10.00, so 2 units print a total of R$
        // 20,00.
        assertTrue(texto, texto.contains("VT: R$ 20,00\n"));
        // The output must begin with these exact control bytes.
        assertTrue(texto, texto.startsWith(new String(new byte[]{27, 100, 4})));
        AlertDialog sucesso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sucesso", shadowOf(sucesso).getTitle().toString());
        assertTrue(sucesso.isShowing());
    }

    @Test
    public void withoutPrinterPairingScreenOpensThenOrderPrints() throws Exception {
        // No printer is set here, so nothing is written and the pairing screen is started instead.
        ActivityFinalizaVenda finaliza = finalizarEImprimir();
        assertFalse(impressora.exists());

        ScanningActivity pareamento = Fluxo.proxima(finaliza, ScanningActivity.class);
        ((ViewGroup) pareamento.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pareamento).getResultCode());
        Fluxo.devolver(finaliza, pareamento);

        assertTrue(Printooth.INSTANCE.hasPairedPrinter());
        assertTrue(impresso().contains("Caderno 10M Tilibra"));
    }

    @Test
    public void pdfOfTheReceiptIsWrittenToDownloads() throws Exception {
        Printooth.INSTANCE.setPrinter(ScanningActivity.STAND_IN_ADDRESS);
        finalizarEImprimir();

        // The PDF is named after the order number.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PEDIDO-1000001.pdf");
        assertTrue(pdf.exists());
        // PDFBox for Android needs its resource loader initialised before a document is loaded.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        try (PDDocument documento = PDDocument.load(pdf)) {
            String texto = new PDFTextStripper().getText(documento);
            assertTrue(texto, texto.contains("Pedido: 1000001"));
            assertTrue(texto, texto.contains("Cliente: Mário Augusto"));
            assertTrue(texto, texto.contains("VT: R$ 20,00"));
        }
    }

    /**
     * The timeout fails the test if onWrite never returns for an empty file.
     */
    @Test(timeout = 10000)
    public void anEmptyFileIsWrittenToThePrinterAndFinishes() throws Exception {
        File vazio = File.createTempFile("vazio", ".pdf");
        File destino = File.createTempFile("destino", ".pdf");
        // The array lets the anonymous callback set a flag, since a captured local must be
        // effectively final.
        boolean[] terminou = {false};
        try (android.os.ParcelFileDescriptor saida = android.os.ParcelFileDescriptor.open(destino, android.os.ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            new com.bravevo.softensiemandroid.adapters.PrintPdfAdapter(vazio).onWrite(null, saida, new android.os.CancellationSignal(),
                    new android.print.PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(android.print.PageRange[] paginas) {
                            terminou[0] = true;
                        }
                    });
        }
        assertTrue(terminou[0]);
    }
}
