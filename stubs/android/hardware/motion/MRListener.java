// Stand-in for the vendor framework's motion-recognition listener (not in Android's framework nor in any registry).
package android.hardware.motion;

public interface MRListener {
    void onMotionListener(MREvent event);
}
