package b0;

/**
 * Stand-in for AndroidX core's internal null check: it throws, and is reached only on paths that
 * KdsService never takes.
 */
public final class a_2 {
    public static void a() {
        throw new NullPointerException();
    }
}
