/*
 * Stand-in for Printooth's Printing (see Printooth.java): print() appends the printables' bytes to
 * files/printer-output.bin, the stand-in printer, and reports through the callback.
 */
package com.mazenrashed.printooth.utilities;

import android.content.Context;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Printing {
    public static final String OUTPUT_FILE = "printer-output.bin";
    private final Context context;
    private PrintingCallback printingCallback;

    public Printing(Context context) {
        this.context = context;
    }

    public Printing setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
        return this;
    }

    public void print(ArrayList<Printable> printables) {
        if (!Printooth.INSTANCE.hasPairedPrinter()) {
            if (printingCallback != null) printingCallback.connectionFailed("Nenhuma impressora pareada");
            return;
        }
        if (printingCallback != null) printingCallback.connectingWithPrinter();
        // Unlike Printooth, which connects and sends on a background thread, this stub writes on
        // the caller's thread, so every callback fires before print() returns.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), OUTPUT_FILE), true)) {
            for (Printable printable : printables) {
                out.write(printable.getPrintableByteArray());
            }
        } catch (IOException e) {
            if (printingCallback != null) printingCallback.onError(e.getMessage());
            return;
        }
        if (printingCallback != null) {
            printingCallback.printingOrderSentSuccessfully();
            printingCallback.disconnected();
        }
    }
}
