/*
 * Formats one boxed Byte as two lowercase hex digits with %02x; a negative byte such as -1 gives
 * "ff", because %x treats bytes as unsigned.
 */
package app.bluetooth.printer;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class HexByteFormatter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        Object format;
        Object[] args = new Object[1];
        args[0] = Byte.valueOf(((Byte) obj).byteValue());
        format = String.format("%02x", Arrays.copyOf(args, 1));
        format.getClass();
        return format;
    }
}
