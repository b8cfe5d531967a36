package com.samsung.accessory.goproviders.sacontext;

import java.util.HashMap;
import java.util.Map;

/**
 * The names the watch gives apps, each with the package that stands for it on the phone. The table
 * holds "name:package" entries (res/values array application_map).
 */
public class SAContextApplicationMap {
    private final Map<String, String> mPackages = new HashMap<>();

    public SAContextApplicationMap(String[] table) {
        for (String entry : table) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                mPackages.put(entry.substring(0, colon), entry.substring(colon + 1));
            }
        }
    }

    /** The package of a named app; any other name is taken to be a package name already. */
    public String revertToPackageName(String name) {
        String packageName = mPackages.get(name);
        return packageName != null ? packageName : name;
    }
}
