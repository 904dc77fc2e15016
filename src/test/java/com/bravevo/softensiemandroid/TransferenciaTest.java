/*
 * Drives the data export from the main screen through a Robolectric test, with the MediaStore
 * Downloads collection backed by a temporary folder so the written file can be read back. setUp
 * points the provider at that folder and registers it under the MediaStore authority before each
 * test. exportar walks the screens to the status dialog, and each test then checks the status icon
 * and the folder's contents.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransferenciaTest {
    /**
     * JUnit gives a fresh folder for each test, so the file counts below see only files written by
     * that test.
     */
    @Rule
    public TemporaryFolder downloads = new TemporaryFolder();

    /** The MediaStore's Downloads collection, backed by a folder, which Robolectric lacks. */
    public static class MediaStoreDownloads extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp must assign it
         * before any export runs.
         */
        static File pasta;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the collection URI with the display name appended, so openFile can recover
            // the file name from the last path segment. No row is stored anywhere.
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Creates the named file in pasta, or truncates it if it exists, and opens it
            // write-only. A name with path separators would resolve below pasta.
            return ParcelFileDescriptor.open(new File(pasta, uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
        }

        /**
         * The remaining provider methods are stubs that the export flow is not expected to use;
         * query returns no cursor.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Must run before the export, since openFile resolves files against this folder.
        MediaStoreDownloads.pasta = downloads.getRoot();
        Robolectric.setupContentProvider(MediaStoreDownloads.class, MediaStore.AUTHORITY);
    }

    /** From the main screen's button to the status dialog after OK with the chosen way. */
    private View exportar(int via) {
        ActivityPrincipal principal = Dados.abrirPrincipal();
        principal.btnTransferirDados.performClick();
        ActivityTransferir transferir = Fluxo.proxima(principal, ActivityTransferir.class);
        transferir.findViewById(R.id.btn_exportar).performClick();
        Dialog exportarVia = ShadowDialog.getLatestDialog();
        ((Spinner) exportarVia.findViewById(R.id.spn_sync)).setSelection(via);
        // Dados.idle runs after the selection and again after OK, so whatever those actions
        // trigger has run before the next dialog is read.
        Dados.idle();
        exportarVia.findViewById(R.id.btn_positivo).performClick();
        Dados.idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.container_conteudo);
    }

    @Test
    public void usbExportWritesOrdersQuotesAndSellersWithDecimals() throws Exception {
        // The main screen is opened before the order and quote are inserted, and exportar opens it
        // again, so the export reads the rows inserted here.
        Dados.abrirPrincipal();
        Dados.inserirPedido(5, 3, 2026);
        Dados.inserirOrcamento(33.75, 1.25, 2.5);
        // Reports external storage as mounted so the export sees storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        View status = exportar(2);

        assertEquals(View.VISIBLE, status.findViewById(R.id.ic_success).getVisibility());
        File[] arquivos = downloads.getRoot().listFiles();
        // Exactly one file: the export writes a single file, named through the provider's insert.
        assertEquals(1, arquivos.length);
        String exportado = new String(Files.readAllBytes(arquivos[0].toPath()), StandardCharsets.UTF_8);
        // Spaces and the trailing " \n" are part of the expected row format, so the checks break
        // if separators or line endings change. The 33.75 and 1.25 passed to inserirOrcamento
        // appear in the quote row checked below.
        assertTrue(exportado, exportado.contains("1, 5, 3, 2026, 1, 2, Mário Augusto, 25.0, 25.0, 1, 0, 0.0, Entregar cedo, 2.0, 0 \n"));
        assertTrue(exportado, exportado.contains("Caderno 10M Tilibra, 2.0, 12.5,"));
        assertTrue(exportado, exportado.contains("Carlos Alberto, 33.75, 33.75, 2, 1.25,"));
        assertTrue(exportado, exportado.contains("VENDEDORES \nID_VENDEDOR, NOME_VENDEDOR, IMPORTADO_VENDEDOR \n1, Vendedor Padrão, 0 \n"));
    }

    @Test
    public void dropboxExportShowsFailStatus() {
        // Spinner position 0 leads to the fail icon, and no file must reach the Downloads folder.
        View status = exportar(0);

        assertEquals(View.VISIBLE, status.findViewById(R.id.ic_fail).getVisibility());
        assertEquals(0, downloads.getRoot().listFiles().length);
    }
}
