package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The coaching figures of the other exercises.
 */
public class SCoachingEnergyExercise {
    private ArrayList<SettingEnergyExercise> mEnergyExercises;

    public void addEnergyExercise(SettingEnergyExercise exercise) {
        if (mEnergyExercises == null) {
            mEnergyExercises = new ArrayList<>();
        }
        mEnergyExercises.add(exercise);
    }
}
