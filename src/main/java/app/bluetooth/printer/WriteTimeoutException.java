package app.bluetooth.printer;

/** Thrown by writeWithTimeout when its watchdog closed the socket before the write finished. */
public final class WriteTimeoutException extends Exception {
    public WriteTimeoutException() {
        super("Tiskárna nepřevzala data včas");
    }
}
