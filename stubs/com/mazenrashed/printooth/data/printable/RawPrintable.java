/* Stand-in for Printooth's raw printable (see Printooth.java): bytes sent as they are. */
package com.mazenrashed.printooth.data.printable;

public class RawPrintable implements Printable {
    private final byte[] bytes;

    private RawPrintable(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] getPrintableByteArray() {
        return bytes.clone();
    }

    public static class Builder {
        private final byte[] bytes;

        public Builder(byte[] bytes) {
            this.bytes = bytes;
        }

        public RawPrintable build() {
            return new RawPrintable(bytes);
        }
    }
}
