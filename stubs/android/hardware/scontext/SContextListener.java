// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry).
package android.hardware.scontext;

public interface SContextListener {
    void onSContextChanged(SContextEvent event);
}
