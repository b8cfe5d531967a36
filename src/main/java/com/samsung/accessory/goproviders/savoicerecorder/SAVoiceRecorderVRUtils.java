package com.samsung.accessory.goproviders.savoicerecorder;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.speech.SpeechRecognizer;

import com.samsung.accessory.goproviders.GoProviderApplication;

/**
 * Checks and a small store that the voice recorder's screens and notification share.
 */
public class SAVoiceRecorderVRUtils {
    public static final String KEY_NOTIFICATION_FILE_PATH = "voicerecorder_notification_file_path";

    /** Whether Bluetooth, the link the memos travel over, is on. */
    public static boolean checkBluetoothStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Keeps the path of the memo the finished-transfer notification shows. */
    public static void saveNotificationFilePath(String filePath) {
        SAVoiceRecorderSettings.setSettings(KEY_NOTIFICATION_FILE_PATH, filePath);
    }

    /** Whether the phone has a speech recognizer to turn memos into text. */
    public static boolean isValidSpeechToText() {
        Context context = GoProviderApplication.getAppContext();
        return context != null && SpeechRecognizer.isRecognitionAvailable(context);
    }
}
