/*
 * Maps lowercase brand keys to lists of ComponentName entries and picks the list for the running
 * device. findAutoStartComponents builds two lookup keys, Build.MANUFACTURER first and Build.BRAND
 * second, and returns the list of the first key found in AUTOSTART_COMPONENTS, or null when
 * neither is a key. Several keys share equal lists. Each list keeps its declared order, so a
 * caller gets the candidates in the order written here.
 */
package app.bluetooth.printer;

import android.content.ComponentName;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public abstract class AutoStartRules {
    /**
     * The map is typed as Object and cast back to Map on each lookup. Keys must be lowercase
     * because lookups use the Locale.ROOT-lowercased manufacturer and brand; a mixed-case key
     * would never match.
     */
    public static final Object AUTOSTART_COMPONENTS = MapsKt.mapOf(
            new Pair("xiaomi", CollectionsKt.listOf(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new Pair("redmi", CollectionsKt.listOf(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new Pair("poco", CollectionsKt.listOf(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new Pair("huawei", CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            })),
            new Pair("honor", CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            })),
            new Pair("oppo", getOppoComponents()),
            new Pair("realme", getOppoComponents()),
            new Pair("oneplus", getOppoComponents()),
            new Pair("vivo", CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                    new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            })),
            new Pair("iqoo", CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                    new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            })),
            new Pair("lenovo", CollectionsKt.listOf(new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity"))),
            new Pair("asus", CollectionsKt.listOf(new ComponentName[]{
                    new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"),
                    new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
            })));

    /**
     * Builds a new three-entry list on every call, so each of the three keys that use it holds its
     * own equal list rather than one shared instance.
     */
    public static List getOppoComponents() {
        return CollectionsKt.listOf(new ComponentName[]{
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")
        });
    }

    /**
     * Returns the first matching list or null. For example, manufacturer "ACME" with a null brand
     * gives the keys ["acme", ""]; neither is in the map, so the result is null. When both values
     * match, the manufacturer's list wins because it is checked first.
     */
    public static List findAutoStartComponents() {
        String brand;
        String manufacturer;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        Iterable names = CollectionsKt.listOf(new String[]{manufacturer, brand});

        ArrayList parts = new ArrayList(CollectionsKt.collectionSizeOrDefault(names, 10));

        for (Object obj : ((Iterable) names)) {
            String name= (String) obj;

            // A null Build value becomes "" so lowercasing cannot throw; "" matches no key.
            if (name == null) {
                name ="";
            }
            String lowerName=name.toLowerCase(Locale.ROOT);
            lowerName.getClass();
            parts.add(lowerName);
        }

        for (Object obj : (Iterable) parts) {
            Map map=(Map) AUTOSTART_COMPONENTS;
            List list=(List) map.get((String) obj);
            if (list !=null) {
                return list;
            }
        }
        return (List)null ;
    }

}
