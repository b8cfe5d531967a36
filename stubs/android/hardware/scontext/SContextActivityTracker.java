// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). One
// activity reading, supplied by the phone's sensor hub.
package android.hardware.scontext;

public interface SContextActivityTracker {
    int getStatus();

    int getAccuracy();

    long getTimeStamp();
}
