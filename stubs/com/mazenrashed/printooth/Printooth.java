/*
 * Stand-in for the Printooth Bluetooth printer library, which no registry here serves. It keeps
 * the paired printer in the app's SharedPreferences and hands out one Printing, which writes the
 * bytes it is given to a file instead of a Bluetooth socket. Written from the app's call sites.
 */
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.utilities.Printing;

public final class Printooth {
    public static final Printooth INSTANCE = new Printooth();
    private static final String PREFS = "printooth";
    private static final String PRINTER_ADDRESS = "printer_address";

    private SharedPreferences preferences;
    private Printing printing;

    private Printooth() {
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        printing = new Printing(context.getApplicationContext());
    }

    public boolean hasPairedPrinter() {
        return preferences.getString(PRINTER_ADDRESS, null) != null;
    }

    /** Records the printer chosen on the pairing screen. */
    public void setPrinter(String address) {
        preferences.edit().putString(PRINTER_ADDRESS, address).apply();
    }

    public Printing printer() {
        return printing;
    }
}
