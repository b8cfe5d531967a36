package com.welveza.ui.fullscreen.basefullscreen;

/**
 * The full-screen update screens: a head, the firmware's version and size, and a description.
 */
public interface XUIBaseFullscreenContract {
    interface View {
        void xuiSetActionBarTitleText(String actionBarTitleText);

        void xuiSetHeadText(String headText);

        void xuiSetHeadTextColor(int headTextColorResourceId);

        void xuiSetFirmwareVersion(String firmwareVersion);

        void xuiSetFirmwareSize(String firmwareSize);

        void xuiSetDescriptionText(String descriptionText);

        void xuiOnBackPressed();

        void finish();

        void runOnUiThread(Runnable action);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        boolean onOptionItemSelected(int itemId);

        boolean onKeyDown(int keyCode);

        void initializeListenersAfterCreatedUI();
    }
}
