package com.samsung.accessory.goproviders.shealthproviders.datainfo;

import java.util.ArrayList;

/**
 * The coaching results of exercises.
 */
public class SCoachingExerciseResultRecords {
    private ArrayList<SCoachingExerciseResultRecord> sExerciseResultRecords;

    public ArrayList<SCoachingExerciseResultRecord> getsExerciseResultRecords() {
        return sExerciseResultRecords;
    }

    public void addSExerciseResultRecord(SCoachingExerciseResultRecord record) {
        if (sExerciseResultRecords == null) {
            sExerciseResultRecords = new ArrayList<>();
        }
        sExerciseResultRecords.add(record);
    }
}
