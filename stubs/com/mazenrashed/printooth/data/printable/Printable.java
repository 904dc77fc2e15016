/* Stand-in for Printooth's printable (see Printooth.java): the bytes sent to the printer. */
package com.mazenrashed.printooth.data.printable;

public interface Printable {
    byte[] getPrintableByteArray();
}
