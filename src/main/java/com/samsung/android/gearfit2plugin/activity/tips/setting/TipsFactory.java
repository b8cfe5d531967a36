/*
 * Builds one concrete tip for a priority number from 1 to 9, bound to the given view and next
 * link, and returns null for any other value.
 */
package com.samsung.android.gearfit2plugin.activity.tips.setting;

import android.content.Context;

import com.samsung.android.gearfit2plugin.activity.setting.items.TipView;
import com.samsung.android.gearfit2plugin.activity.tips.TipInterface;
import com.samsung.android.gearfit2plugin.activity.tips.ui.ApplicationRecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.ApplicationUpdateTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.AutoSwitchTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.GearUpdateRecommendationTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.NotificationTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.RestoreTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.SamsungAccountTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.SamsungGearUpdateInfoTip;
import com.samsung.android.gearfit2plugin.activity.tips.ui.WeatherTip;

public class TipsFactory {
    /**
     * Each tip receives its successor when it is built, so a chain has to be created from its tail
     * toward its head. The priority is also handed to each constructor, and the context is used
     * only for the priority-4 tip.
     */
    public static TipInterface getTips(TipView view, Context context, TipInterface next, int priority) {
        switch (priority) {
        case 1:
            return new GearUpdateRecommendationTip(view, next, priority);
        case 2:
            return new RestoreTip(view, next, priority);
        case 3:
            return new ApplicationRecommendationTip(view, next, priority);
        case 4:
            return new SamsungAccountTip(view, context, next, priority);
        case 5:
            return new WeatherTip(view, next, priority);
        case 6:
            return new SamsungGearUpdateInfoTip(view, next, priority);
        case 7:
            return new ApplicationUpdateTip(view, next, priority);
        case 8:
            return new NotificationTip(view, next, priority);
        case 9:
            return new AutoSwitchTip(view, next, priority);
        default:
            // Priorities such as 0 or 10 give null; passed as a next link, null ends the chain,
            // and TipsManager stops wrapping there.
            return null;
        }
    }
}
