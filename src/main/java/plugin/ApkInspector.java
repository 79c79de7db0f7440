package plugin;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import app.bluetooth.printer.HexByteFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.collections.ArraysKt;

import signing.SignatureSet;

/** Reads the signers of an update APK and hands the APK to the system's package installer. */
public final class ApkInspector {
    public final Context context;

    public ApkInspector(Context context) {
        this.context = context;
    }

    /**
     * SHA-256 digests of the signing certificates: the current signers when there are several, else
     * the single signer's rotation history.
     */
    public static SignatureSet signatureDigests(SigningInfo signingInfo) {
        Signature[] signatures = signingInfo.hasMultipleSigners()
                ? signingInfo.getApkContentsSigners()
                : signingInfo.getSigningCertificateHistory();
        SignatureSet set = new SignatureSet();
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                byte[] digest = sha256.digest(signature.toByteArray());
                String hex = ArraysKt.joinToString(digest, "", "", "", -1, "...", new HexByteFormatter());
                set.entries.put(hex, true);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return set;
    }

    /**
     * Writes the APK into a new installer session and commits it. The system answers the session's
     * status broadcast; when it asks for the user's confirmation, its screen is started.
     */
    public static String install(ApkInspector inspector, String path) throws IOException {
        Context context = inspector.context;
        File file = new File(path);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        // The file is opened first, so a missing one throws before a session exists.
        try (InputStream in = new FileInputStream(file)) {
            int sessionId = installer.createSession(
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                try (OutputStream out = session.openWrite("update.apk", 0, file.length())) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
                    session.fsync(out);
                }
                // Each session has its own status action; its receiver stays registered while the app runs.
                String action = context.getPackageName() + ".INSTALL_STATUS." + sessionId;
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context received, Intent intent) {
                        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                                == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                };
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(receiver, new IntentFilter(action),
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, new IntentFilter(action));
                }
                // Mutable, so that the installer can add its status to the broadcast.
                PendingIntent status = PendingIntent.getBroadcast(context, sessionId,
                        new Intent(action).setPackage(context.getPackageName()),
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                session.commit(status.getIntentSender());
            }
        }
        return "committed";
    }
}
