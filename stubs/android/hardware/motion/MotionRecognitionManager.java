// Stand-in for the vendor framework's motion-recognition service (not in Android's framework nor in any registry). A
// phone without that service has none to hand out: getSystemService("motion_recognition") gives null there, and so
// it does here; no motion sensor reports through this class.
package android.hardware.motion;

public class MotionRecognitionManager {

    public void registerListenerEvent(MRListener listener, int motionSensorType) {
    }

    public void unregisterListener(MRListener listener) {
    }
}
