/*
 * Supplies SMTP credentials for a mail session by looking up the username in a fixed map from
 * three sender addresses to their passwords. The no-argument constructor uses DEFAULT_EMAIL.
 * getPasswordAuthentication() pairs the username with PASS.get(username), so an address missing
 * from the map gets a null password.
 */
package com.bravevo.softensiemandroid.dados;

import java.util.HashMap;
import java.util.Map;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class PassAuthenticator extends Authenticator {

    public static final String DEFAULT_EMAIL = "desk.sender@mailhost.example";
    public static final String LOGS_EMAIL = "journal.sender@mailhost.example";
    public static final String METRICAS_EMAIL = "stats.sender@mailhost.example";

    private static final Map<String, String> PASS = new HashMap<String, String>() {
        {
            put(DEFAULT_EMAIL, "PASSWORD_PLACEHOLDER_1");
            put(LOGS_EMAIL, "PASSWORD_PLACEHOLDER_2");
            put(METRICAS_EMAIL, "PASSWORD_PLACEHOLDER_3");
        }
    };
    private String username;

    public PassAuthenticator() {
        this.username = DEFAULT_EMAIL;
    }

    public PassAuthenticator(String username) {
        this.username = username;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        String usr = this.username;
        String pass = PASS.get(usr);

        return new PasswordAuthentication(usr, pass);
    }
}
