// Stand-in for the vendor framework's sensor-context API (not in Android's framework nor in any registry). Pedometer
// readings, supplied by the phone's sensor hub.
package android.hardware.scontext;

public interface SContextPedometer {
    double getCumulativeDistance();

    double getCumulativeCalorie();

    double getSpeed();

    long getCumulativeTotalStepCount();

    long getCumulativeWalkStepCount();

    long getCumulativeWalkUpStepCount();

    long getCumulativeWalkDownStepCount();

    long getCumulativeRunStepCount();

    long getCumulativeRunUpStepCount();

    long getCumulativeRunDownStepCount();

    int getStepStatus();
}
