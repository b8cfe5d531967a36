package com.sec.android.fotaprovider.actionlogging;

/**
 * The buttons of the download and install confirmations, logged to analytics as events of their
 * screen. The older download confirmation logs the same events as the newer one.
 */
public class ActionLogging {
    private static final String SCREEN_DOWNLOAD_CONFIRM = "FOTA_DOWNLOAD_CONFIRM";
    private static final String SCREEN_INSTALL_CONFIRM = "FOTA_INSTALL_CONFIRM";
    private static final String EVENT_NOW = "NOW";
    private static final String EVENT_LATER = "LATER";
    private static final String EVENT_UP = "UP";

    public static void loggingDownloadButton() {
        loggingDownloadNowButton();
    }

    public static void loggingLaterButton() {
        loggingDownloadLaterButton();
    }

    public static void loggingDownloadNowButton() {
        SALogUtil.insertSALog(SCREEN_DOWNLOAD_CONFIRM, EVENT_NOW);
    }

    public static void loggingDownloadLaterButton() {
        SALogUtil.insertSALog(SCREEN_DOWNLOAD_CONFIRM, EVENT_LATER);
    }

    public static void loggingDownloadUpButton() {
        SALogUtil.insertSALog(SCREEN_DOWNLOAD_CONFIRM, EVENT_UP);
    }

    public static void loggingInstallNowButton() {
        SALogUtil.insertSALog(SCREEN_INSTALL_CONFIRM, EVENT_NOW);
    }

    public static void loggingInstallLaterButton() {
        SALogUtil.insertSALog(SCREEN_INSTALL_CONFIRM, EVENT_LATER);
    }

    public static void loggingInstallUpButton() {
        SALogUtil.insertSALog(SCREEN_INSTALL_CONFIRM, EVENT_UP);
    }
}
