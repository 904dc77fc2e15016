/*
 * Typed access to a few string keys in one SharedPreferences file, with each save applied
 * asynchronously through its own editor; reads fall back to the empty string when a key is
 * missing.
 */
package com.bravevo.softensiemandroid.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file with the keys the screens share. Built from a Context it opens
 * CONST_PREFS, where the extra print text is kept.
 */
public class GlobalPreferences {
    private static final String FILTRO_PRODUTO_TEXTO = "produto_text";
    private static final String FILTRO_PRODUTO_SELECAO = "produto_selection";
    private static final String IMPRESSAO_ADICIONAL = "impressao_adicional";

    private final SharedPreferences preferences;

    /**
     * Accepts any preferences file, which lets callers or tests pass one other than CONST_PREFS.
     */
    public GlobalPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public GlobalPreferences(Context context) {
        this(context.getSharedPreferences("CONST_PREFS", Context.MODE_PRIVATE));
    }

    /**
     * Returns a fresh editor; nothing is stored until the caller calls apply or commit on it.
     */
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * Reads any key of the same file with the caller's default.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Both keys go into one editor and one apply, so they are written together.
     */
    public void saveFiltroProduto(String texto, String selecao) {
        preferences.edit()
                .putString(FILTRO_PRODUTO_TEXTO, texto)
                .putString(FILTRO_PRODUTO_SELECAO, selecao)
                .apply();
    }

    public String getFiltroProdutoSelecao() {
        return preferences.getString(FILTRO_PRODUTO_SELECAO, "");
    }

    public String getFiltroProdutoTexto() {
        return preferences.getString(FILTRO_PRODUTO_TEXTO, "");
    }

    public void saveImpressaoAdicional(String texto) {
        preferences.edit().putString(IMPRESSAO_ADICIONAL, texto).apply();
    }

    public String getImpressaoAdicional() {
        return preferences.getString(IMPRESSAO_ADICIONAL, "");
    }
}
