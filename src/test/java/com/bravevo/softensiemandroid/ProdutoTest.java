/*
 * Robolectric tests of the product list screen, opened from the main menu or from a sale. They
 * cover the configured sort order, row contents, barcode rows and recycled views, the search
 * modes, the client's last products, the details and photo dialogs, and the path from a sale back
 * to the item screen. setUp seeds the demo data and gives product 7 a group, stock, price-table
 * name and photo file name, which the row and dialog assertions then read.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravevo.softensiemandroid.models.Produto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProdutoTest {
    private ActivityPrincipal principal;

    @Before
    public void setUp() {
        principal = Dados.abrirPrincipal();
        // The row shows only "AVISTA" for the price-table name 'AVISTA---1'.
        Dados.db().execSQL("UPDATE PRODUTO SET nome_grupo = 'PAPELARIA', qtd_estoque = 12.5, "
                + "nome_tabela_preco1_produto = 'AVISTA---1', nome_arquivo_foto = 'caderno.png' WHERE id_produto = '7'");
    }

    private ActivityProduto abrirDoMenu() {
        principal.btnProduto.performClick();
        // The menu button starts the list screen, and Fluxo builds it from the intent that was
        // started.
        return Fluxo.proxima(principal, ActivityProduto.class);
    }

    private static List<String> ids(ActivityProduto tela) {
        ListView lista = tela.findViewById(R.id.lst_produtos);
        List<String> ids = new ArrayList<>();
        // The adapter may be null, so ids returns an empty list rather than throwing.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            ids.add(((Produto) lista.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    private static void filtrar(ActivityProduto tela, int botao, String texto) {
        tela.findViewById(botao).performClick();
        ((EditText) tela.findViewById(R.id.edt_filtroProduto)).setText(texto);
        Dados.idle();
    }

    private static void tocar(ActivityProduto tela, String id) {
        ListView lista = tela.findViewById(R.id.lst_produtos);
        Fluxo.tocarLinha(lista, Fluxo.posicaoDoProduto(lista, id));
    }

    private static void inserirCodigosDeBarras() {
        // Product 7 gets two barcodes and product 9 one. Other products have none.
        Dados.db().execSQL("INSERT INTO CODIGO_BARRAS (id_produto, codigo) VALUES ('7', '7891000'), ('7', '7892000'), ('9', '7893000')");
    }

    @Test
    public void listShowsPricesGroupStockAndBarcodesInConfiguredOrder() {
        inserirCodigosDeBarras();
        // Order 0 sorts ids as text, which puts "10" between "1" and "2". With qtd_codigo_barras
        // 1, only the first barcode of product 7 is shown.
        Dados.configurar("consulta_estoque", 1, "qtd_codigo_barras", 1, "ordena_produtos_por", 0);
        ActivityProduto tela = abrirDoMenu();

        assertEquals(List.of("1", "10", "2", "3", "4", "5", "6", "7", "8", "9"), ids(tela));
        ListView lista = tela.findViewById(R.id.lst_produtos);
        View linha = lista.getAdapter().getView(ids(tela).indexOf("7"), null, lista);
        assertEquals("7", texto(linha, R.id.linha_produto_linha_id_produto));
        assertEquals("Caderno 10M Tilibra", texto(linha, R.id.linha_produto_linha_descricao_produto));
        assertEquals("AVISTA", texto(linha, R.id.linha_produto_nome_tabela_preco1));
        // Prices appear as raw doubles, 10.0 and 11.5, unlike the R$ format used in the details
        // dialog.
        assertEquals("10.0", texto(linha, R.id.linha_produto_linha_preco1_produto));
        assertEquals("11.5", texto(linha, R.id.linha_produto_linha_preco2_produto));
        assertEquals("PAPELARIA", texto(linha, R.id.linha_produto_linha_nomegrupo));
        assertEquals("12.5", texto(linha, R.id.linha_produto_linha_estoqueProduto));
        assertEquals("7891000", texto(linha, R.id.linha_produto_linha_codigo_barras));

        Dados.configurar("ordena_produtos_por", 1);
        // Order 1 sorts by description, so the first item becomes the alphabetically first
        // description.
        assertEquals("Activia Papaya 200g", ((Produto) ((ListView) abrirDoMenu().findViewById(R.id.lst_produtos)).getAdapter().getItem(0)).getDescricao());
    }

    @Test
    public void recycledRowShowsTheSingleBarcodeOfTheNextProduct() {
        inserirCodigosDeBarras();
        Dados.configurar("qtd_codigo_barras", 1);
        ActivityProduto tela = abrirDoMenu();
        ListView lista = tela.findViewById(R.id.lst_produtos);
        // Product 1 has no barcode, so its row hides the barcode view. When that view is reused
        // for product 9 it must become visible again.
        View linha = lista.getAdapter().getView(ids(tela).indexOf("1"), null, lista);
        assertEquals(View.GONE, linha.findViewById(R.id.linha_codigo_barras).getVisibility());
        linha = lista.getAdapter().getView(ids(tela).indexOf("9"), linha, lista);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.linha_codigo_barras).getVisibility());
    }

    @Test
    public void emptyProductTableStillTakesFilterText() {
        // With no products the adapter may be absent, yet typing a filter must not throw and the
        // list stays empty.
        Dados.db().execSQL("DELETE FROM PRODUTO");
        ActivityProduto tela = abrirDoMenu();
        ((EditText) tela.findViewById(R.id.edt_filtroProduto)).setText("Cader");
        Dados.idle();
        assertEquals(List.of(), ids(tela));
    }

    @Test
    public void searchModesFilterTheList() {
        inserirCodigosDeBarras();
        // Preference 2 is the mode that is active before any mode button is pressed. With it, bare
        // text "1" gives ids 10 then 1, the same as the explicit code mode.
        Dados.configurar("filtro_preferencial_produtos", 2);
        ActivityProduto tela = abrirDoMenu();
        ((EditText) tela.findViewById(R.id.edt_filtroProduto)).setText("1");
        Dados.idle();
        assertEquals(List.of("10", "1"), ids(tela));
        filtrar(tela, R.id.btn_descricao, "Cader");
        assertEquals(List.of("7"), ids(tela));
        filtrar(tela, R.id.btn_codigo, "1");
        assertEquals(List.of("10", "1"), ids(tela));
        filtrar(tela, R.id.btn_grupo, "PAPEL");
        assertEquals(List.of("7"), ids(tela));
        // The barcode mode matches the typed prefix against product 9's barcode.
        filtrar(tela, R.id.btn_codBarras, "7893");
        assertEquals(List.of("9"), ids(tela));
    }

    @Test
    public void barcodeSearchWithoutBarcodesSaysSo() {
        ActivityProduto tela = abrirDoMenu();
        // No barcode rows exist in this test, so the barcode mode reports that through a toast.
        filtrar(tela, R.id.btn_codBarras, "789");
        assertEquals("A base de dados não possui Código de barras", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastProductsOfTheSaleClient() {
        Dados.inserirPedido(5, 3, 2026);
        Intent deVenda = new Intent();
        // An idClienteClicado-free intent carrying idCliente is what makes the last-products
        // button visible.
        deVenda.putExtra("idCliente", 2L);
        ActivityProduto tela = Fluxo.abrir(ActivityProduto.class, deVenda);
        View ultimos = tela.findViewById(R.id.btn_ultimosProdutosCliente);
        assertEquals(View.VISIBLE, ultimos.getVisibility());
        ultimos.performClick();
        Dados.idle();
        assertEquals(List.of("7"), ids(tela));

        // The newer order gets 15 new products instead of product 7. The list must then show
        // exactly those 15 and drop product 7 from the older order.
        long recente = Dados.inserirPedido(6, 3, 2026);
        Dados.db().execSQL("DELETE FROM LINHA_PEDIDO WHERE cod_pedido = " + recente);
        for (int i = 1; i <= 15; i++) {
            Dados.db().execSQL("INSERT INTO PRODUTO (id_produto, descricao, unidade, prioridade, qtd_estoque, tpestoque_produto)"
                    + " VALUES ('N" + i + "', 'Novo', 'UN', 0, 0, 0)");
            Dados.db().execSQL("INSERT INTO LINHA_PEDIDO (cod_pedido, cod_produto, descricao_produto_linha, qtd_item, preco_item,"
                    + " qtd_troca_item, qtd_bonificacao_item, desconto_item, acrescimo_item) VALUES (" + recente + ", 'N" + i + "', 'Novo', 1, 1, 0, 0, 0, 0)");
        }
        ActivityProduto deNovo = Fluxo.abrir(ActivityProduto.class, deVenda);
        deNovo.findViewById(R.id.btn_ultimosProdutosCliente).performClick();
        Dados.idle();
        assertEquals(15, ids(deNovo).size());
        assertTrue(!ids(deNovo).contains("7"));
    }

    @Test
    public void detailsDialogShowsProductAndItsPhotoButton() {
        // An empty photo name makes the photo button report that the product has no photo.
        Dados.db().execSQL("UPDATE PRODUTO SET nome_arquivo_foto = '' WHERE id_produto = '7'");
        ActivityProduto tela = abrirDoMenu();
        tocar(tela, "7");
        Dialog detalhes = ShadowDialog.getLatestDialog();
        assertEquals("Produto 7", texto(detalhes.findViewById(R.id.txv_titulo), R.id.txv_titulo));
        String conteudo = texto(detalhes.findViewById(R.id.txv_conteudo), R.id.txv_conteudo);
        assertTrue(conteudo, conteudo.contains("DESCRICAO: Caderno 10M Tilibra\nUNIDADE: Unidade\n"));
        assertTrue(conteudo, conteudo.contains("PRECO AVISTA: R$ 10,00\nPRECO APRAZO: R$ 11,50\n"));
        assertTrue(conteudo, conteudo.contains("GRUPO/SUBGRUPO: PAPELARIA"));
        TextView verFoto = detalhes.findViewById(R.id.btn_negativo);
        assertEquals("Ver foto", verFoto.getText().toString());

        verFoto.performClick();
        assertEquals(tela.getString(R.string.o_produto_nao_contem_foto),
                texto(ShadowDialog.getLatestDialog().findViewById(R.id.txv_conteudo), R.id.txv_conteudo));
    }

    @Test
    public void photoShowsFromFilesAndOpensInViewer() throws Exception {
        ActivityProduto tela = abrirDoMenu();
        tocar(tela, "7");
        // The photo file does not exist yet, so the not-available message is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negativo).performClick();
        assertEquals(tela.getString(R.string.foto_nao_disponivel),
                texto(ShadowDialog.getLatestDialog().findViewById(R.id.txv_conteudo), R.id.txv_conteudo));

        File imagens = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images");
        imagens.mkdirs();
        // A 4×4 PNG written under files/images is enough for the photo dialog to show a drawable.
        try (FileOutputStream out = new FileOutputStream(new File(imagens, "caderno.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tocar(tela, "7");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negativo).performClick();
        Dialog foto = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) foto.findViewById(R.id.dialogo_foto_produto_imageView)).getDrawable());

        foto.findViewById(R.id.btn_galeria).performClick();
        Dados.idle();
        // The gallery button starts an ACTION_VIEW on a content URI from the app's provider and
        // grants read permission, so the viewer can open the file.
        Intent visualizador = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visualizador.getAction());
        assertEquals("image/*", visualizador.getType());
        assertEquals("content://com.bravevo.softensiemandroid.provider/images/caderno.png", visualizador.getData().toString());
        assertTrue((visualizador.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void tapFromSaleReturnsProductAndOpensItemScreen() {
        ActivityVenda venda = Fluxo.novaVenda(2, 0);
        ActivityInserirItem item = Fluxo.abrirItem(venda, "7");
        // Tapping a row from a sale returns the product, and the item screen opens with its id in
        // idProdutoClicado.
        assertEquals("7", item.getIntent().getStringExtra("idProdutoClicado"));
        assertEquals("Caderno 10M Tilibra", texto(item.findViewById(R.id.txv_descricaoProduto), R.id.txv_descricaoProduto));
    }
}
