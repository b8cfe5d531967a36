package com.samsung.accessory.goproviders.shealthproviders.util;

import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;

/**
 * Turns the exercise ids of the Gear 2 watches into the health service's: walking, running, cycling
 * and hiking (0 to 3) become 18002 to 18005; other ids are the same on both sides.
 */
public class GearIDConversionHelper {
    private static final GearIDConversionHelper sInstance = new GearIDConversionHelper();

    public static GearIDConversionHelper getInstance() {
        return sInstance;
    }

    public int getHealthServiceExerciseId(int gearExerciseId) {
        if (gearExerciseId >= Constants.GEAR_EXERCISE_TYPE.WALKING && gearExerciseId <= Constants.GEAR_EXERCISE_TYPE.HIKING) {
            return Constants.EXERCISE_TYPE.WALKING + gearExerciseId;
        }
        return gearExerciseId;
    }
}
