/*
 * Robolectric check that the launcher intent opens ActivityPrincipal, that its first start shows
 * the action bar and the six menu buttons, and that it seeds the demo database.
 */
package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.bravevo.softensiemandroid.dados.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalTest {

    @Test
    public void launcherOpensMainScreenAndFirstStartSeedsDemoData() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(ActivityPrincipal.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start and resume, so the first-start seeding has finished before the
        // row counts are read.
        ActivityPrincipal activity = Robolectric.buildActivity(ActivityPrincipal.class, launcher).setup().get();

        // The title and the settings icon live in the custom action-bar view, not in the layout
        // under android.R.id.content.
        View barra = activity.getSupportActionBar().getCustomView();
        assertEquals("Vendas Android", ((android.widget.TextView) barra.findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(View.VISIBLE, barra.findViewById(R.id.options_settings).getVisibility());
        for (int botao : new int[]{R.id.main_btnCliente, R.id.main_btnProduto, R.id.main_btnPedido,
                R.id.main_btnOrcamento, R.id.main_btnTransferirDados, R.id.main_btnEnviarEmail}) {
            assertEquals(View.VISIBLE, activity.findViewById(botao).getVisibility());
        }

        DbAdapter db = new DbAdapter(activity).open();
        // Eight seeded clients is why a client saved in ClienteTest gets id 9.
        assertEquals(8, db.getNumeroDeRegistros("CLIENTE"));
        assertEquals(10, db.getNumeroDeRegistros("PRODUTO"));
        assertEquals(1, db.getNumeroDeRegistros("VENDEDOR"));
        assertEquals(2, db.getNumeroDeRegistros("FORMA_PAGAMENTO"));
        assertEquals(1, db.getNumeroDeRegistros("EMPRESA"));
        assertEquals(1, db.getNumeroDeRegistros("CONFIGURACAO"));
        // The device is tied to seller 1, the only VENDEDOR row; ClienteTest assigns clients to
        // seller 1 to test the per-seller restriction.
        assertEquals("1", db.getFromTbConfiguracao("vendedor_aparelho"));
        db.close();
    }
}
