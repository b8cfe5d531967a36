// Stand-in for the vendor motion SDK's call-motion detector (no registry's package; the tree holds only its motion
// listener, SmotionCallListener).
package com.samsung.android.sdk.motion;

public class SmotionCall {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        long timeStamp;
        int state;

        void setState(int state) {
            this.state = state;
        }
    }
}
