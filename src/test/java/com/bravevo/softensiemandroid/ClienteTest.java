/*
 * Robolectric tests of the client screens opened from the main screen or from a new quote: list
 * order and per-seller restriction, row reuse, the search modes, the details dialog, picking a
 * client for a sale, and creating or cancelling a client. The assertions rely on the eight seeded
 * clients.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravevo.softensiemandroid.models.Cliente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClienteTest {
    private ActivityPrincipal principal;

    @Before
    public void setUp() {
        principal = Dados.abrirPrincipal();
    }

    /**
     * Clicks the main screen's client button and returns the ActivityCliente that Fluxo.proxima
     * yields for it.
     */
    private ActivityCliente abrirDoMenu() {
        principal.btnCliente.performClick();
        return Fluxo.proxima(principal, ActivityCliente.class);
    }

    /**
     * Reads names straight from the adapter items, falling back to the city when a Cliente has no
     * name.
     */
    private static List<String> nomes(ActivityCliente tela) {
        ListView lista = tela.findViewById(R.id.lst_clientes);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            Cliente c = (Cliente) lista.getAdapter().getItem(i);
            nomes.add(c.getNome() != null ? c.getNome() : c.getCidade());
        }
        return nomes;
    }

    /**
     * Chooses the search mode before typing, then calls Dados.idle before anything reads the list.
     */
    private static void filtrar(ActivityCliente tela, int botao, String texto) {
        tela.findViewById(botao).performClick();
        ((EditText) tela.findViewById(R.id.edt_filtroCliente)).setText(texto);
        Dados.idle();
    }

    private static String conteudoDoDialogo() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_conteudo)).getText().toString();
    }

    @Test
    public void listFollowsOrderSettingAndDeviceSeller() {
        // With default settings all eight seeded clients appear, sorted by name.
        assertEquals(List.of("Carlos Alberto", "Luiz Carlos de Andrade", "Marcos Antônio", "Mário Augusto",
                "Paulo Couto Machado", "Restaurante Bom Prato", "Supermercado Agricer", "Wanderlei Carlos de Souza"),
                nomes(abrirDoMenu()));

        // Turns off clients of other sellers and sets ordena_clientes_por to 0.
        Dados.configurar("permite_clientes_de_outros_vendedores", 0, "ordena_clientes_por", 0);
        // Gives clients 2 and 4 (Mário Augusto and Restaurante Bom Prato, as the code search below
        // confirms for 4) to seller 1, the device's seller, so only they remain.
        Dados.db().execSQL("UPDATE CLIENTE SET vendedor_cliente = 1 WHERE _id IN (4, 2)");
        assertEquals(List.of("Mário Augusto", "Restaurante Bom Prato"), nomes(abrirDoMenu()));
        ActivityCliente restrita = abrirDoMenu();
        // Changing the search mode must keep the restriction, not reload all clients.
        restrita.findViewById(R.id.btn_cpfCnpj_cliente).performClick();
        Dados.idle();
        assertEquals(List.of("Mário Augusto", "Restaurante Bom Prato"), nomes(restrita));
    }

    @Test
    public void recycledRowShowsTheNextClientsOwnFieldsAndColour() {
        // Client 2, Mário Augusto, becomes app-created with no address, so its row is drawn
        // differently from the seeded ones.
        Dados.db().execSQL("UPDATE CLIENTE SET app = 1, endereco = NULL WHERE _id = 2");
        ActivityCliente tela = abrirDoMenu();
        ListView lista = tela.findViewById(R.id.lst_clientes);
        View linha = lista.getAdapter().getView(nomes(tela).indexOf("Mário Augusto"), null, lista);
        TextView nome = linha.findViewById(R.id.linha_cliente_linha_nome_cliente);
        int azul = tela.getResources().getColor(R.color.primary_azul);
        assertEquals(azul, nome.getCurrentTextColor());
        // Passing the old row as convertView lets the adapter reuse it; nome still points into
        // that row, so the asserts prove colour and address were reset for Carlos Alberto.
        linha = lista.getAdapter().getView(nomes(tela).indexOf("Carlos Alberto"), linha, lista);
        assertTrue(azul != nome.getCurrentTextColor());
        assertEquals(View.VISIBLE, linha.findViewById(R.id.linha_cliente_linha_endereco_cliente).getVisibility());
    }

    @Test
    public void searchModesFilterAndCityTapListsItsClients() {
        ActivityCliente tela = abrirDoMenu();
        filtrar(tela, R.id.btn_nome_cliente, "Mário");
        assertEquals(List.of("Mário Augusto"), nomes(tela));
        // Code mode matches the id: 4 is Restaurante Bom Prato.
        filtrar(tela, R.id.btn_codigo_cliente, "4");
        assertEquals(List.of("Restaurante Bom Prato"), nomes(tela));
        filtrar(tela, R.id.btn_cpfCnpj_cliente, "555.");
        assertEquals(List.of("Carlos Alberto"), nomes(tela));

        // City mode lists cities, not clients; tapping the city row then lists its two clients and
        // shows the city as a button.
        filtrar(tela, R.id.btn_cidade_cliente, "José");
        assertEquals(List.of("José Bonifácio - SP"), nomes(tela));
        Fluxo.tocarLinha(tela.findViewById(R.id.lst_clientes), 0);
        assertEquals(List.of("Marcos Antônio", "Mário Augusto"), nomes(tela));
        TextView botaoCidade = tela.findViewById(R.id.btn_nome_cidade);
        assertEquals(View.VISIBLE, botaoCidade.getVisibility());
        assertEquals("José Bonifácio - SP", botaoCidade.getText().toString());

        // Clicking the city button hides it and brings back all eight clients.
        botaoCidade.performClick();
        Dados.idle();
        assertEquals(View.GONE, botaoCidade.getVisibility());
        assertEquals(8, nomes(tela).size());
    }

    @Test
    public void tapFromMainScreenShowsClientDetails() {
        ActivityCliente tela = abrirDoMenu();
        Fluxo.tocarLinha(tela.findViewById(R.id.lst_clientes), nomes(tela).indexOf("Mário Augusto"));
        String conteudo = conteudoDoDialogo();
        // The dialog text is KEY: value lines joined by newlines, so these checks depend on the
        // field order and the exact labels.
        assertTrue(conteudo, conteudo.contains("NOME: Mário Augusto\nENDERECO: Rua 21 de abril, 562\nBAIRRO: Centro\n"));
        assertTrue(conteudo, conteudo.contains("TIPO: Pessoa fisica\nCPF: 355.557.183-49\nTELEFONE 1: (17)9999-9999\n"));
        assertTrue(conteudo, conteudo.contains("E-MAIL: mario@email.com.br\n"));
    }

    @Test
    public void pickForSaleStartsSaleAndKeepsFilter() {
        // Starting from the quotes list makes the sale a quote, which is why isOrcamento is 1
        // below.
        principal.btnOrcamentos.performClick();
        ActivityConsultar consulta = Fluxo.proxima(principal, ActivityConsultar.class);
        consulta.findViewById(R.id.novo).performClick();
        ActivityCliente tela = Fluxo.proxima(consulta, ActivityCliente.class);
        filtrar(tela, R.id.btn_nome_cliente, "Car");
        Fluxo.tocarLinha(tela.findViewById(R.id.lst_clientes), 0);

        Intent venda = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActivityVenda.class.getName(), venda.getComponent().getClassName());
        // Carlos Alberto is client 3; each extra is read as long, int or boolean, since a get of
        // the wrong type returns the default.
        assertEquals(3, venda.getLongExtra("idClienteClicado", -1));
        assertEquals(1, venda.getIntExtra("isOrcamento", -1));
        assertTrue(venda.getBooleanExtra("novaVenda", false));
        assertTrue(tela.isFinishing());

        consulta.findViewById(R.id.novo).performClick();
        ActivityCliente deNovo = Fluxo.proxima(consulta, ActivityCliente.class);
        assertEquals("Car", ((EditText) deNovo.findViewById(R.id.edt_filtroCliente)).getText().toString());
        // The restored filter lists only Carlos Alberto, though Luiz Carlos de Andrade and
        // Wanderlei Carlos de Souza also contain "Car", so the name search is not a plain
        // substring match.
        assertEquals(List.of("Carlos Alberto"), nomes(deNovo));
    }

    @Test
    public void newClientChecksRequiredFieldsAndSaves() {
        ActivityCliente tela = abrirDoMenu();
        tela.findViewById(R.id.btn_novoCliente).performClick();
        ActivityClienteInserir novo = Fluxo.proxima(tela, ActivityClienteInserir.class);

        // Saving an empty form shows the required-fields message instead of inserting.
        novo.findViewById(R.id.btn_salvarCliente).performClick();
        assertEquals("Preencha os campos obrigatórios!", conteudoDoDialogo());

        ((RadioButton) novo.findViewById(R.id.rdb_pessoa_juridicaCliente)).setChecked(true);
        int[] campos = {R.id.edt_nomeCliente, R.id.edt_documentoCliente, R.id.edt_logradouroCliente, R.id.edt_numeroCliente,
                R.id.edt_bairroCliente, R.id.edt_cidadeCliente, R.id.edt_ufCliente, R.id.edt_emailCliente};
        String[] valores = {"Padaria Central", "12.345.678/0001-90", "Rua A", "10", "Centro", "Lins", "SP", "padaria@email.example"};
        for (int i = 0; i < campos.length; i++) ((EditText) novo.findViewById(campos[i])).setText(valores[i]);
        ((EditText) novo.findViewById(R.id.edt_apelidoCliente)).setText("Pão Quente");
        novo.findViewById(R.id.btn_salvarCliente).performClick();

        // Id 9 follows the eight seeded clients, which also shows the empty save inserted nothing.
        assertEquals("Cliente 9 salvo com sucesso!", conteudoDoDialogo());
        assertEquals("Padaria Central", Dados.valor("CLIENTE", "nome", "_id=9"));
        // Street and number are stored joined by '-', city and state likewise, tipo_pessoa is 2
        // for a legal entity and app is 1 for a client made on the device.
        assertEquals("Rua A-10|Lins-SP|2|1", Dados.valor("CLIENTE", "endereco || '|' || cidade || '|' || tipo_pessoa || '|' || app", "_id=9"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positivo).performClick();
        assertTrue(novo.isFinishing());
    }

    @Test
    public void cancelNewClientAsksBeforeLeaving() {
        ActivityClienteInserir novo = Fluxo.abrir(ActivityClienteInserir.class, new Intent());
        novo.findViewById(R.id.btn_cancelarCliente).performClick();
        Dialog pergunta = ShadowDialog.getLatestDialog();
        assertEquals("Realmente deseja cancelar e voltar?", conteudoDoDialogo());
        pergunta.findViewById(R.id.btn_positivo).performClick();
        assertTrue(novo.isFinishing());
    }

    @Test
    public void lastClientIdIsEmptyWithoutClients() {
        com.bravevo.softensiemandroid.dados.DbAdapter db = Dados.db();
        db.execSQL("DELETE FROM CLIENTE");
        // With no clients the last id is the empty string, not null or "0".
        assertEquals("", db.consultarUltimoClienteID());
    }
}
