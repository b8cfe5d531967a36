// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). The
// phone's sensor hub supplies events: the kind of context and the readings of that kind.
package android.hardware.scontext;

public abstract class SContextEvent {
    public SContext scontext;

    public abstract SContextPedometer getPedometerContext();

    public abstract SContextActivityTracker getActivityTrackerContext();

    public abstract SContextActivityBatch getActivityBatchContext();

    public abstract SContextActivityNotification getActivityNotificationContext();
}
