package h;

import java.util.LinkedHashSet;

/**
 * Stand-in for AndroidX collection's ArraySet (its members used here are internal to its AAR): a
 * Set with the storage fields that KdsService touches below API 28.
 */
public final class c_2 extends LinkedHashSet<Object> {
    public static final int[] j = new int[0];
    public static final Object[] k = new Object[0];

    public int[] f;
    public Object[] g;
    public int h_3;

    /** Allocates storage for size elements. */
    public void a(int size) {
        f = new int[size];
        g = new Object[size];
    }
}
