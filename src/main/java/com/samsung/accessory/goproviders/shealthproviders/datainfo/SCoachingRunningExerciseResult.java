package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The coaching figures of running exercises.
 */
public class SCoachingRunningExerciseResult {
    private ArrayList<SCoachingRunningExercise> sRunningExercises;

    public ArrayList<SCoachingRunningExercise> getsRunningExercises() {
        return sRunningExercises;
    }

    public void addSRunningExerciseRecord(SCoachingRunningExercise exercise) {
        if (sRunningExercises == null) {
            sRunningExercises = new ArrayList<>();
        }
        sRunningExercises.add(exercise);
    }
}
