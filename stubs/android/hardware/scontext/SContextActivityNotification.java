// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). One
// activity-change notice, supplied by the phone's sensor hub.
package android.hardware.scontext;

public interface SContextActivityNotification {
    int getStatus();

    int getAccuracy();

    long getTimeStamp();
}
