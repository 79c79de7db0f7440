package app.bluetooth.printer;

import android.content.ComponentName;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AutoStartRules {
    /**
     * Keys must be lower case because lookups lower-case the device values. Brands that share a
     * settings app share an equal component list.
     */
    public static final Object AUTOSTART_COMPONENTS = t1.p_2.H(
            new s1.b_2("xiaomi", r1.b_2.o(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new s1.b_2("redmi", r1.b_2.o(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new s1.b_2("poco", r1.b_2.o(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))),
            new s1.b_2("huawei", t1.f_2.F(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            })),
            new s1.b_2("honor", t1.f_2.F(new ComponentName[]{
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                    new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
            })),
            new s1.b_2("oppo", getOppoComponents()),
            new s1.b_2("realme", getOppoComponents()),
            new s1.b_2("oneplus", getOppoComponents()),
            new s1.b_2("vivo", t1.f_2.F(new ComponentName[]{
                    new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                    new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            })),
            new s1.b_2("iqoo", t1.f_2.F(new ComponentName[]{
                    new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
                    new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")
            })),
            new s1.b_2("lenovo", r1.b_2.o(new ComponentName("com.lenovo.security", "com.lenovo.security.purebackground.PureBackgroundActivity"))),
            new s1.b_2("asus", t1.f_2.F(new ComponentName[]{
                    new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"),
                    new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")
            })));

    /**
     * A new list is built on each call, so the keys that use it get separate but equal lists.
     */
    public static List getOppoComponents() {
        return t1.f_2.F(new ComponentName[]{
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
                new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")
        });
    }

    /**
     * Manufacturer is tried before brand, and the first name with an entry wins. Returns null when
     * neither name has an entry.
     */
    public static List findAutoStartComponents() {
        String brand;
        String manufacturer;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        Iterable names = t1.f_2.F(new String[]{manufacturer, brand});

        ArrayList parts = new ArrayList(t1.g_2.G(names));

        for (Object obj : ((Iterable) names)) {
            String name= (String) obj;

             // A null value becomes "", which has no entry.
             if (name == null) {
        name ="";
    }
    // Locale.ROOT keeps the lowering the same regardless of the device locale, for example
    // avoiding a dotless i.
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
