package com.samsung.android.app.watchmanager.plugin.libfactory.knox;

/**
 * Vendor container (Knox) users; plain Android has none.
 */
public class PersonaManagerFactory {
    private static final PersonaManagerFactory sInstance = new PersonaManagerFactory();

    public static PersonaManagerFactory get() {
        return sInstance;
    }

    public boolean isKnoxUser(int userId) {
        return false;
    }
}
