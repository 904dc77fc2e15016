package com.bravevo.softensiemandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bravevo.softensiemandroid.dados.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrincipalTest {

    @Test
    public void launcherOpensMainScreenAndSeedsDemoData() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bravevo.softensiemandroid");
        assertNotNull(launcher);
        ActivityPrincipal activity = Robolectric.buildActivity(ActivityPrincipal.class, launcher).setup().get();

        TextView titulo = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        assertEquals("Vendas Android", titulo.getText().toString());
        assertNotNull(activity.findViewById(R.id.main_btnEnviarEmail));

        DbAdapter db = new DbAdapter(activity);
        db.open();
        assertEquals(8, db.getNumeroDeRegistros("CLIENTE"));
        db.close();
    }
}
