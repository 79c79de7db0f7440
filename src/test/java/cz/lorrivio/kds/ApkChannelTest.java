/*
 * Drives the apk channel as Dart would, through DartSide: inspectApk against parsed archives,
 * install through a real installer session and its status broadcast, and the argument and error
 * replies. The ArchiveParser shadows make a path placed in ArchiveParser.archives parse to the
 * given PackageInfo and any other path fail to parse. setUp installs the app itself at version 10,
 * signed by certificate 0a0b, so every inspectApk result is compared against that.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ArchiveParser.Parser.class, ArchiveParser.Generator.class})
public class ApkChannelTest {
    private static final String APK = "cz.lorrivio.kds/apk";
    private static final String PATH = "/data/local/tmp/update.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private DartSide dart;

    // One signer built from the hex certificate bytes, set through Robolectric's SigningInfo
    // shadow.
    private static SigningInfo signedBy(String certificate) {
        SigningInfo info = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info).setSignatures(new Signature[]{new Signature(certificate)});
        return info;
    }

    // The version name is derived from the code, so 11 gives "1.11", the value the first inspect
    // assertion expects.
    private static PackageInfo packageInfo(long versionCode, SigningInfo signing) {
        PackageInfo info = new PackageInfo();
        info.packageName = "cz.lorrivio.kds";
        info.versionName = "1." + versionCode;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signing;
        return info;
    }

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(10, signedBy("0a0b")));
        dart = new DartSide();
    }

    private Object inspect(PackageInfo archive) {
        // The archive map is static; each put replaces the previous PackageInfo for the same path,
        // so successive inspect calls see only their own archive.
        ArchiveParser.archives.put(PATH, archive);
        return dart.call(APK, "inspectApk", Map.of("path", PATH)).value;
    }

    @Test
    public void inspectApkComparesTheArchiveWithTheInstalledApp() {
        // Same certificate as the installed app, so signatureMatches is true; installedVersionCode
        // 10 comes from setUp and the codes arrive as Long.
        assertEquals(Map.of("packageName", "cz.lorrivio.kds", "versionName", "1.11", "versionCode", 11L,
                "installedVersionCode", 10L, "signatureMatches", true), inspect(packageInfo(11, signedBy("0a0b"))));
        assertEquals(false, ((Map<?, ?>) inspect(packageInfo(11, signedBy("0c0d")))).get("signatureMatches"));
        // Without signing info the key is left out entirely rather than reported as false.
        assertTrue(!((Map<?, ?>) inspect(packageInfo(11, null))).containsKey("signatureMatches"));
        // A path missing from the archive map fails to parse, and the call answers with no value.
        assertNull(dart.call(APK, "inspectApk", Map.of("path", "/data/local/tmp/broken.apk")).value);
    }

    @Test
    public void installCommitsASessionAndStartsTheConfirmation() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        assertEquals("committed", dart.call(APK, "install", Map.of("path", apk.getPath())).value);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // Exactly one session is expected, the one install created and committed.
        int session = installer.getAllSessions().get(0).getSessionId();
        // the system asks for the user's confirmation through the session's status broadcast
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // The action is built as install builds it: package name, ".INSTALL_STATUS." and the
        // session id, so it reaches that session's receiver, which starts EXTRA_INTENT on
        // STATUS_PENDING_USER_ACTION.
        app.sendBroadcast(new Intent("cz.lorrivio.kds.INSTALL_STATUS." + session).setPackage("cz.lorrivio.kds")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        // Runs the main looper so the broadcast is delivered to the registered receiver before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void installErrorsAndArguments() {
        // The file is opened before any session is created, so a missing file answers with code
        // "install" and a message naming the file.
        DartSide.Reply missing = dart.call(APK, "install", Map.of("path", "/data/local/tmp/missing.apk"));
        assertEquals("install", missing.code);
        assertTrue(missing.message.contains("missing.apk"));
        // An empty path and null arguments both answer "args"; an unknown method with valid
        // arguments answers notImplemented.
        assertEquals("args", dart.call(APK, "install", Map.of("path", "")).code);
        assertEquals("args", dart.call(APK, "uninstall", null).code);
        assertTrue(dart.call(APK, "uninstall", Map.of("path", PATH)).notImplemented);
    }
}
