// Stand-in for the vendor cover SDK's cover state (no registry's package; see README, "Stand-ins"): whether the
// attached cover is open and the size of its window. Only a phone with a cover supplies one.
package com.samsung.android.sdk.cover;

public interface ScoverState {
    boolean getSwitchState();

    int getWindowWidth();

    int getWindowHeight();
}
