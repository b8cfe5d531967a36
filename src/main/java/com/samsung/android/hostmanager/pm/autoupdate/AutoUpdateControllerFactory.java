package com.samsung.android.hostmanager.pm.autoupdate;

/**
 * Gives the auto update controller of this build: MockAutoUpdateController, the one the app holds.
 */
public final class AutoUpdateControllerFactory {
    private AutoUpdateControllerFactory() {
    }

    public static IAutoUpdateController getInstance() {
        return MockAutoUpdateController.getInstance();
    }
}
