package com.bravevo.softensiemandroid;

/**
 * Constants only. Nothing here reads or writes the preferences; it just fixes the names shared by
 * the code that does.
 */
public class ConexaoAPIDropbox {
    private final static String ACCESS_TOKEN = "<ACCESS TOKEN>";
    /**
     * Define o nome das preferencias pra autenticacao da dropbox api em
     * {@link android.content.SharedPreferences SharedPreferences}
     */
    public static final String ACCOUNT_PREFS_NAME = "prefs";

    /**
     * Define a chave pra recuperar a chave do acesso no {@link android.content.SharedPreferences SharedPreferences}
     */

    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    /**
     * Define a chave pra recuperar o segredo do acesso no {@link android.content.SharedPreferences SharedPreferences}
     */
    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

    //Provide the App Keys
    protected final static String APP_KEY = "<APP KEY>";
    protected final static String APP_SECRET = "<APP SECRET>";

}
