package app.bluetooth.printer;

/**
 * Kind 0 sends "paired" with the secret. Any other kind sends "pair_failed" with the error text.
 */
public final class ResultPoster implements Runnable {
    public final int kind;
    public final f2.o_2 owner;
    public final String message;

    public ResultPoster(f2.o_2 owner, String message, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Nothing is sent while owner.f is null, and the message is not kept for later.
                l1.g_2 small = (l1.g_2) owner.f;
                if (small != null) {
                    small.a(t1.p_2.H(
                        new s1.b_2("type", "paired"),
                        new s1.b_2("secret", message)
                    ));
                }
                return;

            case 1:
            default:
                l1.g_2 firstSmall = (l1.g_2) owner.f;
                if (firstSmall != null) {
                    firstSmall.a(t1.p_2.H(
                        new s1.b_2("type", "pair_failed"),
                        new s1.b_2("error", message)
                    ));
                }
                return;
        }
    }
}
