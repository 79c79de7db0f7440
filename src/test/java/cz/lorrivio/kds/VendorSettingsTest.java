/*
 * Checks the service channel methods that send the user to device settings. They report which
 * maker needs an autostart screen and open the first vendor screen that resolves, falling back to
 * app details. They also handle the battery optimization exemption. A screen counts only if the
 * package manager resolves it, so each test registers exactly the screens that may open.
 */
package cz.lorrivio.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VendorSettingsTest {
    private static final String SERVICE = "cz.lorrivio.kds/service";
    private final Application app = RuntimeEnvironment.getApplication();
    private final DartSide dart = new DartSide();

    private Object call(String method) {
        return dart.call(SERVICE, method, null).value;
    }

    /** Lets the intent resolve to a settings screen. */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.android.settings", intent.getAction()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void autostartManufacturerByManufacturerThenBrand() {
        // Xiaomi is reported as set.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", call("autostartManufacturer"));
        // HMD Global alone is not enough. With brand POCO the answer is the manufacturer name;
        // with brand Nokia it is null.
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setBrand("POCO");
        assertEquals("HMD Global", call("autostartManufacturer"));
        ShadowBuild.setBrand("Nokia");
        assertNull(call("autostartManufacturer"));
    }

    @Test
    public void openAutostartSettingsStartsTheFirstVendorScreenThatResolves() {
        ShadowBuild.setManufacturer("vivo");
        // the first vivo screen's package is not installed
        ComponentName second = new ComponentName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        // Only the second vivo screen is installed, so the first is skipped because it does not
        // resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(second);
        assertEquals(true, call("openAutostartSettings"));
        assertEquals(second, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void openAutostartSettingsFallsBackToAppDetails() {
        ShadowBuild.setManufacturer("Google");
        // Google has no vendor screen and app details does not resolve yet, so nothing opens and
        // the answer is false.
        assertEquals(false, call("openAutostartSettings"));
        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:cz.lorrivio.kds"));
        resolvable(details);
        assertEquals(true, call("openAutostartSettings"));
        assertEquals(details.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void batteryOptimizationIsReportedAndRequested() {
        // Not exempt, and neither battery screen resolves, so the request answers false.
        assertEquals(false, call("batteryOptimizationIgnored"));
        assertEquals(false, call("requestIgnoreBatteryOptimizations"));
        Intent list = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
        resolvable(list);
        // With only the list screen resolvable, the list opens.
        assertEquals(true, call("requestIgnoreBatteryOptimizations"));
        assertEquals(list.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        Intent dialog = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                Uri.parse("package:cz.lorrivio.kds"));
        resolvable(dialog);
        // Once the per-app request dialog resolves, it is opened instead of the list.
        assertEquals(true, call("requestIgnoreBatteryOptimizations"));
        assertEquals(dialog.getAction(), shadowOf(app).getNextStartedActivity().getAction());

        // An exempt app answers true and opens nothing.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("cz.lorrivio.kds", true);
        assertEquals(true, call("batteryOptimizationIgnored"));
        assertEquals(true, call("requestIgnoreBatteryOptimizations"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
