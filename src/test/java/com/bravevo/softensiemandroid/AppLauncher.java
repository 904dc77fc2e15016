/*
 * Prints a text outline of the launcher screen: it resolves the launcher activity by class name,
 * starts it under Robolectric and walks its view tree depth first.
 */
package com.bravevo.softensiemandroid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from the manifest's launcher intent and prints what the main
 * screen shows. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, and the
        // cast below assumes an AppCompatActivity with a custom action-bar view.
        Class<? extends Activity> tela = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(tela, launcher).setup().get();
        View barra = ((AppCompatActivity) activity).getSupportActionBar().getCustomView();
        StringBuilder texto = new StringBuilder("\n== " + tela.getSimpleName() + " ==\n");
        texto.append("Título: ").append(((TextView) barra.findViewById(R.id.action_bar_title)).getText()).append('\n');
        describe(activity.findViewById(android.R.id.content), texto);
        System.out.println(texto);
    }

    private static void describe(View view, StringBuilder tela) {
        // Skips INVISIBLE and GONE views together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // ImageButton is tested first and reported by content description; Button and EditText are
        // TextView subclasses and print their text, while other leaf views print nothing.
        if (view instanceof ImageButton) {
            tela.append("Botão: ").append(view.getContentDescription()).append('\n');
        } else if (view instanceof TextView) {
            tela.append("Texto: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the printout follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), tela);
            }
        }
    }
}
