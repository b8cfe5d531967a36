/*
 * Contract between a presenter and a view for a screen showing memory, storage and battery figures
 * of the device, along with its connected or disconnected state. The presenter also reports the
 * connection type and whether battery usage is supported.
 */
package com.samsung.android.gearfit2plugin.activity;

import com.samsung.android.gearfit2plugin.BasePresenter;
import com.samsung.android.gearfit2plugin.BaseView;

public interface SmartManager {
    interface Presenter extends BasePresenter {
        int getConnectedType();
        boolean getIsSupportBatteryUsage();
        void onDestroy();
    }

    interface View extends BaseView<Presenter>{
        /**
         * Each figure arrives both as display text, with or without a unit, and as a raw number,
         * plus a unit code; the view chooses which to show.
         */
        void setRAMInformation (String totalMemory,
                                String freeMemoryWithUnit,String usedMemoryWithUnit, String  totalMemoryWithUnit, 
                                String freeMemoryStr, String usedMemoryStr, int freeInt, int usedInt, int UNIT);

        void deviceDisconnected ();

        void deviceConnected ();

        /**
         * The storage counts are longs, unlike the int RAM counts, and they come with a separate
         * unit code.
         */
        void setStorageInformation (String availableInternalMemoryStr, String usedInternalMemoryStr, String usedInternalMemoryWithUnitStr,
                String availableInternalMemoryWithUnitStr, String totalInternalMemory, String totalInternalMemory1, long internalUsedInt, long internalFreeInt,int UNIT1);

        /**
         * Battery level, voltage and temperature are passed as plain ints with no unit conversion
         * stated here.
         */
        void setBatteryInformation ( int level, int voltage, int temperature);
    }
}
