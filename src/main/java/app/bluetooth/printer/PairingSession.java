/*
 * Per-link state: a fixed remote address, plus a secret and a pairing code that both start empty.
 */
package app.bluetooth.printer;

public final class PairingSession {
    public volatile String pairingCode;
    public volatile String secret;
    public final String address;

    public PairingSession(String address) {
        this.address = address;
        this.secret = "";
        this.pairingCode = "";
    }
}
