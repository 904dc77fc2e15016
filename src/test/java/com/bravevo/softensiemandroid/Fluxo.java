package com.bravevo.softensiemandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravevo.softensiemandroid.models.Produto;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the sale screens the way the app chains them: each next screen is built from the intent
 * the previous one started, and its result is handed back to the caller.
 */
final class Fluxo {
    private Fluxo() {
    }

    static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The screen the given one started last, built from that intent. */
    static <T extends Activity> T proxima(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).peekNextStartedActivity();
        return abrir(tela, intent);
    }

    /** Hands the finished screen's result back to the screen that started it for result. */
    static void devolver(Activity origem, Activity destino) {
        ShadowActivity.IntentForResult pedido = shadowOf(origem).getNextStartedActivityForResult();
        shadowOf(origem).receiveResult(pedido.intent, shadowOf(destino).getResultCode(), shadowOf(destino).getResultIntent());
        Dados.idle();
    }

    static void tocarLinha(ListView lista, int posicao) {
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, lista.getAdapter().getItemId(posicao));
        Dados.idle();
    }

    static int posicaoDoProduto(ListView lista, String id) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (id.equals(((Produto) lista.getAdapter().getItem(i)).getId())) return i;
        }
        throw new AssertionError("produto " + id + " fora da lista");
    }

    /** A new sale (isOrcamento 0 or 1) for the client, as ActivityCliente starts it. */
    static ActivityVenda novaVenda(long idCliente, int isOrcamento) {
        Intent intent = new Intent();
        intent.putExtra("idClienteClicado", idCliente);
        intent.putExtra("isOrcamento", isOrcamento);
        intent.putExtra("novaVenda", true);
        return abrir(ActivityVenda.class, intent);
    }

    /** The add button, the product list and the item screen, as far as the item screen. */
    static ActivityInserirItem abrirItem(ActivityVenda venda, String idProduto) {
        venda.btnNovoItem_onClick(null);
        ActivityProduto produtos = proxima(venda, ActivityProduto.class);
        ListView lista = produtos.findViewById(R.id.lst_produtos);
        tocarLinha(lista, posicaoDoProduto(lista, idProduto));
        devolver(venda, produtos);
        return proxima(venda, ActivityInserirItem.class);
    }

    /** Adds a line with the given quantity and the item screen's own price. */
    static void adicionarItem(ActivityVenda venda, String idProduto, String quantidade) {
        ActivityInserirItem item = abrirItem(venda, idProduto);
        ((EditText) item.findViewById(R.id.inserir_item_etQuantidadeItem)).setText(quantidade);
        item.btnInserirItem_onClick(null);
        Dados.idle();
        devolver(venda, item);
    }

    /** Next on the sale, which opens the finishing screen. */
    static ActivityFinalizaVenda finalizar(ActivityVenda venda) {
        venda.btnProximo_onClick(null);
        return proxima(venda, ActivityFinalizaVenda.class);
    }
}
