// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). The
// phone's sensor hub supplies it; a phone without one supplies none.
package android.hardware.scontext;

public interface SContext {
    int getType();
}
