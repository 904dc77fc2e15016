/* Stand-in for Printooth's default ESC/POS printer (see Printooth.java): its code page numbers. */
package com.mazenrashed.printooth.data.printer;

public class DefaultPrinter {
    public static final Companion Companion = new Companion();

    /** The Java charset of an ESC/POS code page number. */
    public static String charsetOf(byte characterCode) {
        return characterCode == Companion.getCHARCODE_PC1252() ? "windows-1252" : "US-ASCII";
    }

    public static final class Companion {
        private Companion() {
        }

        public byte getCHARCODE_PC1252() {
            return 16;
        }
    }
}
