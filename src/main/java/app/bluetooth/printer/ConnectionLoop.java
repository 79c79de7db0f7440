/*
 * Runs one generation of the reconnect loop as a Function0. Each pass checks the adapter and the
 * address, then opens an RFCOMM socket to CallBridgeConnection.serviceUuid. It then reads
 * newline-delimited JSON messages and replies to them until the stream ends, an error arrives or
 * the generation changes. A hello gets a pair reply with the pairing code when no secret is
 * stored, and an auth reply with a proof otherwise. paired stores the secret, auth_ok marks the
 * link connected, and call goes to callHandler once authenticated. Between passes the loop waits
 * with a doubling backoff that reset can cut short. It ends when its generation is stale or the
 * wait is interrupted.
 */
package app.bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.json.JSONObject;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

public final class ConnectionLoop implements Function0 {
    public final CallBridgeConnection manager;
    public final int generation;
    public final PairingSession session;

    public ConnectionLoop(CallBridgeConnection manager, int i, PairingSession session) {
        this.manager = manager;
        this.generation = i;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        // The delay after a failed pass starts at 3000 ms and doubles after each full wait, up to
        // 30000, so the waits run 3, 6, 12, 24, then 30 seconds. It goes back to 3000 after an
        // authenticated or paired pass.
        long backoffMs = 3000L;
        while (true) {
            CallBridgeConnection manager = this.manager;
            int generation = this.generation;
            if (!manager.isCurrent(generation)) break;

            // Stage 1: Pre-connection check
            boolean jumpToWait = false;
            BluetoothDevice remoteDevice = null;

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A missing or disabled adapter is reported with mask 4, which sets the message but
            // keeps the connected flag, and the pass goes straight to the backoff wait.
            if (adapter == null || !adapter.isEnabled()) {
                CallBridgeConnection.publishState(this.manager, this.generation, "Bluetooth je vypnutý", 4);
                jumpToWait = true;
            } else {
                Object deviceResult;
                try {
                    // getRemoteDevice throws on a malformed address. The exception becomes a
                    // Failure marker and then a null device, which is reported as an address error
                    // instead of ending the thread.
                    deviceResult = adapter.getRemoteDevice(this.session.address);
                } catch (Throwable t) {
                    deviceResult = new Failure(t);
                }
                remoteDevice = (BluetoothDevice) (deviceResult instanceof Failure ? null : deviceResult);
                if (remoteDevice == null) {
                    CallBridgeConnection.publishState(this.manager, this.generation, "Neplatná adresa telefonu", 4);
                    jumpToWait = true;
                }
            }

            // true: reconnect at once with the backoff reset (after pairing, or after an authenticated session ended)
            boolean pairedOk = false;
            if (!jumpToWait) {
                BluetoothSocket socket = null;
                boolean authenticated = false;
                attempt:
                try {
                    socket = remoteDevice.createRfcommSocketToServiceRecord(CallBridgeConnection.serviceUuid);
                    socket.getClass();
                    // The socket is handed to the manager only if this loop is still current, so
                    // reset can close it. Otherwise break attempt leaves the try, and the finally
                    // block closes the socket that was never handed over.
                    synchronized (this.manager) {
                        if (!this.manager.isCurrent(this.generation)) break attempt;
                        this.manager.socket = socket;
                    }

                    try {
                        // Discovery is cancelled before connect because an ongoing discovery slows
                        // Bluetooth connections; any failure here is ignored.
                        adapter.cancelDiscovery();
                    } catch (Throwable ignored) {}
                    // Blocks until connected or throws. An exception lands in the catch below,
                    // with pairedOk copied from authenticated, which is still false at this point.
                    socket.connect();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    OutputStream outputStream = socket.getOutputStream();

                    boolean exitLoop = false;
                    while (!exitLoop) {
                        // A stale generation or the end of the stream ends the session. The loop
                        // reconnects at once only if the bridge sent auth_ok during this session.
                        if (!this.manager.isCurrent(this.generation)) {
                            pairedOk = authenticated;
                            break;
                        }
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            pairedOk = authenticated;
                            break;
                        }

                        // Bezpečné rozkódování JSON zprávy
                        Object parsed;
                        try {
                            parsed = new JSONObject(line);
                        } catch (Throwable t) {
                            parsed = new Failure(t);
                        }

                        JSONObject json = parsed instanceof Failure ? null : (JSONObject) parsed;
                        // A line that is not valid JSON is skipped; it does not end the session.
                        if (json == null) continue;

                        String type = json.optString("type");
                        if (type == null) continue;

                        // The hashCode switch narrows the type, and each case confirms it with
                        // equals. Unknown types match no case and are ignored.
                        switch (type.hashCode()) {
                            case -995680007:
                                if (type.equals("paired")) {
                                    String secret = json.optString("secret");
                                    secret.getClass();
                                    synchronized (this.manager) {
                                        // Only a non-empty secret from the current generation is
                                        // saved. It replaces the session secret and clears the
                                        // pairing code, so the next hello takes the auth branch,
                                        // and it is passed to secretStore.
                                        if (secret.length() > 0 && this.manager.isCurrent(this.generation)) {
                                            this.session.secret = secret;
                                            this.session.pairingCode = "";
                                            this.manager.secretStore.invoke(secret);
                                            Log.i("CallBridge", "most vydal tajemství, spojení se obnoví");
                                        }
                                    }
                                    // The session ends in every case, and the next pass reconnects
                                    // without waiting.
                                    pairedOk = true;
                                    exitLoop = true;
                                }
                                break;
                            case -646523949:
                                if (type.equals("auth_ok")) {
                                    authenticated = true;
                                    synchronized (this.manager) {
                                        if (this.manager.isCurrent(this.generation)) {
                                            this.manager.error = null;
                                            this.manager.connected = true;
                                            this.manager.stateSink.invoke(this.manager.buildState());
                                        }
                                    }
                                    Log.i("CallBridge", "most ověřen");
                                }
                                break;
                            case 3045982:
                                if (type.equals("call")) {
                                    String phone = json.optString("phone");
                                    // at falls back to the local clock when it is missing. A call
                                    // is forwarded only after auth_ok, only with a non-empty
                                    // phone, and only while this generation is current.
                                    long at = json.optLong("at", System.currentTimeMillis());
                                    phone.getClass();
                                    if (authenticated && phone.length() > 0 && this.manager.isCurrent(this.generation)) {
                                        this.manager.callHandler.onCall(phone, at);
                                    }
                                }
                                break;
                            case 96784904:
                                if (type.equals("error")) {
                                    String errorMessage = json.optString("message", "Most odmítl spojení");
                                    // While pairing, meaning no secret and a set code, an error is
                                    // final: fail resets the manager, so this loop exits at its
                                    // next check. Otherwise the error is shown with mask 4, and
                                    // the pass ends in the backoff wait.
                                    if (this.session.secret.length() == 0 && this.session.pairingCode.length() > 0) {
                                        errorMessage.getClass();
                                        this.manager.fail(errorMessage, this.generation);
                                    } else {
                                        CallBridgeConnection.publishState(this.manager, this.generation, errorMessage, 4);
                                    }
                                    exitLoop = true;
                                }
                                break;
                            case 99162322:
                                if (type.equals("hello")) {
                                    JSONObject reply;
                                    // The same pairing test as in the error case picks the reply.
                                    // With a stored secret, the challenge is answered with
                                    // computeProof(secret, challenge).
                                    if (this.session.secret.length() == 0 && this.session.pairingCode.length() > 0) {
                                        reply = new JSONObject().put("type", "pair").put("code", this.session.pairingCode);
                                    } else {
                                        String challenge = json.optString("challenge");
                                        JSONObject authReply = new JSONObject().put("type", "auth");
                                        String secret = this.session.secret;
                                        challenge.getClass();
                                        reply = authReply.put("proof", CallBridgeConnection.computeProof(secret, challenge));
                                    }

                                    // Each reply is one JSON line ended by a newline, matching the
                                    // line-based reading of incoming messages, and it is flushed
                                    // at once.
                                    String replyLine = reply.toString().concat("\n");
                                    Charset charset = Charsets.UTF_8;
                                    byte[] bytes = replyLine.getBytes(charset);
                                    bytes.getClass();
                                    outputStream.write(bytes);
                                    outputStream.flush();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in connect, read or write, including a NoSuchAlgorithmException
                    // from computeProof, records the exception message, or a fixed fallback when
                    // that is null. It does so only for the current generation.
                    synchronized (this.manager) {
                        if (this.manager.isCurrent(this.generation)) {
                            String message = e.getMessage();
                            if (message == null) message = "spojení se nepodařilo";
                            this.manager.error = message;
                        }
                    }
                    pairedOk = authenticated;
                } finally {
                    // Runs on every exit from the attempt. The socket is closed and cleared from
                    // the manager only if the manager still holds this socket. Mask 2 then
                    // publishes a state that keeps the error and clears connected.
                    if (socket != null) {
                        try { socket.close(); } catch (Throwable ignored) {}
                    }
                    synchronized (this.manager) {
                        if (this.manager.socket == socket) this.manager.socket = null;
                    }
                    CallBridgeConnection.publishState(this.manager, this.generation, null, 2);
                }
            }

            // Stage 2: Pródleva před dalším pokusem
            if (pairedOk) {
                backoffMs = 3000L;
            } else {
                // Waits on stateLock until end, recomputing the remaining time after each wake, so
                // early wakeups do not shorten the delay. A generation change from reset's
                // notifyAll, or an interruption, ends the wait early.
                long end = System.currentTimeMillis() + backoffMs;
                Object waitLock = this.manager.stateLock;
                boolean stillActive;
                boolean interrupted = false;
                synchronized (waitLock) {
                    while (true) {
                        if (!this.manager.isCurrent(this.generation)) {
                            break;
                        }
                        long remaining = end - System.currentTimeMillis();
                        if (remaining <= 0) {
                            break;
                        }
                        try {
                            this.manager.stateLock.wait(remaining);
                        } catch (InterruptedException e) {
                            interrupted = true;
                            break;
                        }
                    }
                }
                // An interrupted or stale loop ends the thread. Otherwise the delay doubles up to
                // the cap, so 24000 becomes 30000 rather than 48000.
                stillActive = !interrupted && this.manager.isCurrent(this.generation);

                if (stillActive) {
                    backoffMs = Math.min(backoffMs * 2, 30000L);
                } else {
                    break;
                }
            }
        }
        String logMessage = "vlákno " + this.generation + " skončilo";
        Log.i("CallBridge", logMessage);
        return Unit.INSTANCE;
    }
}
