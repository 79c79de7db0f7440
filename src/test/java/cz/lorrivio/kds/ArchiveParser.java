package cz.lorrivio.kds;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.internal.pm.parsing.PackageParserException;
import com.android.internal.pm.parsing.pkg.ParsedPackage;
import com.android.server.pm.pkg.AndroidPackage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the device's APK parser behind the API 33 form of getPackageArchiveInfo, which Robolectric's
 * package manager shadow leaves to the real parser: a path put in {@link #archives} parses to its
 * PackageInfo, any other file fails to parse.
 */
public final class ArchiveParser {
    public static final Map<String, PackageInfo> archives = new HashMap<>();
    private static PackageInfo parsed;

    @Implements(className = "com.android.internal.pm.parsing.PackageParser2", isInAndroidSdk = false)
    public static class Parser {
        @Implementation
        protected ParsedPackage parsePackage(File file, int flags, boolean useCaches)
                throws PackageParserException {
            parsed = archives.get(file.getPath());
            if (parsed == null) {
                throw new PackageParserException(PackageManager.INSTALL_PARSE_FAILED_NOT_APK, file.getPath());
            }
            return null;
        }
    }

    @Implements(className = "com.android.internal.pm.parsing.PackageInfoCommonUtils", isInAndroidSdk = false)
    public static class Generator {
        @Implementation
        protected static PackageInfo generate(AndroidPackage pkg, long flags, int userId) {
            return parsed;
        }
    }
}
