// Stand-in for the vendor framework's motion-recognition event (not in Android's framework nor in any registry): the
// code of the recognised motion.
package android.hardware.motion;

public class MREvent {
    private final int motion;

    public MREvent(int motion) {
        this.motion = motion;
    }

    public int getMotion() {
        return motion;
    }
}
