// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). A batch
// of activity readings (parallel arrays), supplied by the phone's sensor hub.
package android.hardware.scontext;

public interface SContextActivityBatch {
    int[] getStatus();

    int[] getAccuracy();

    long[] getTimeStamp();
}
