// Stand-in for the vendor cover SDK's cover manager (no registry's package; see README, "Stand-ins"). It answers as
// a phone without the cover feature: no cover is attached, so there is no state and no change to report.
package com.samsung.android.sdk.cover;

import android.content.Context;

public class ScoverManager {

    public ScoverManager(Context context) {
    }

    public ScoverState getCoverState() {
        return null;
    }

    public void registerListener(ScoverStateListener listener) {
    }

    public void unregisterListener(ScoverStateListener listener) {
    }

    public interface ScoverStateListener {
        void onCoverStateChanged(ScoverState state);
    }
}
