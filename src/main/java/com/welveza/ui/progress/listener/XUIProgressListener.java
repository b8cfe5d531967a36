package com.welveza.ui.progress.listener;

/**
 * Told each time the download's progress changes.
 */
public interface XUIProgressListener {
    void onProgressChanged(int percent, String sizeText);
}
