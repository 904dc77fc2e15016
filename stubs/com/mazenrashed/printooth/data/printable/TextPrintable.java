/*
 * Stand-in for Printooth's text printable (see Printooth.java): ESC t selects the code page, then
 * the text in that code page and the new lines after it.
 */
package com.mazenrashed.printooth.data.printable;

import com.mazenrashed.printooth.data.printer.DefaultPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The builder defaults to empty text, code page 16 (windows-1252) and no trailing new lines. The
 * text of any other code page is encoded as US-ASCII, as DefaultPrinter.charsetOf decides.
 */
public class TextPrintable implements Printable {
    private final String text;
    private final byte characterCode;
    private final int newLinesAfter;

    private TextPrintable(String text, byte characterCode, int newLinesAfter) {
        this.text = text;
        this.characterCode = characterCode;
        this.newLinesAfter = newLinesAfter;
    }

    @Override
    public byte[] getPrintableByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(27);
        out.write('t');
        out.write(characterCode);
        byte[] encoded = text.getBytes(Charset.forName(DefaultPrinter.charsetOf(characterCode)));
        out.write(encoded, 0, encoded.length);
        for (int i = 0; i < newLinesAfter; i++) {
            out.write('\n');
        }
        return out.toByteArray();
    }

    public static class Builder {
        private String text = "";
        private byte characterCode = DefaultPrinter.Companion.getCHARCODE_PC1252();
        private int newLinesAfter;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCharacterCode(byte characterCode) {
            this.characterCode = characterCode;
            return this;
        }

        public Builder setNewLinesAfter(int newLinesAfter) {
            this.newLinesAfter = newLinesAfter;
            return this;
        }

        public TextPrintable build() {
            return new TextPrintable(text, characterCode, newLinesAfter);
        }
    }
}
