package com.samsung.android.hostmanager.br;

import java.util.ArrayList;

/**
 * Progress of the backup, restore and reset steps, reported by stage: each step hands its
 * progress, completion, error, retry and cancel on to the listener it was given.
 */
public interface BackupRestoreListener {
    void onUpdate(String desc, int progress);

    void onProgressComplete(int stage, ArrayList<String> list);

    void onProgressError(int stage, int errorCode);

    void onProgressRetry(int stage);

    void onProgressCancel(int stage);
}
