package com.sec.android.fotaagent.polling;

import com.sec.android.fotaprovider.util.GeneralUtil;

public class Polling {
    /**
     * The time of a polling alarm as date and time; 0, no alarm set, shows as "None".
     */
    public static String displayTime(long time) {
        if (time <= 0) {
            return "None";
        }
        return GeneralUtil.convertMillisToDateTime(time);
    }
}
