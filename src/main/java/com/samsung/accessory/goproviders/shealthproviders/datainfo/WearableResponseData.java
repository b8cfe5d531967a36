package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * A watch's sync answer with its health records, or the health app's answer on its way to the
 * watch. Each part is absent when there is nothing of its kind. The fields are the JSON keys (Gson).
 */
public class WearableResponseData extends WearableResponseDataHeader {
    private PedometerResult pedometerResults;
    private PedometerResetTime pedometerResetTime;
    private SPedometerProfile pedometerProfile;
    private SettingGoalProfiles goalProfiles;
    private SUserProfile userProfile;
    private StressResult stressResults;
    private SleepResults sleepResults;
    private HeartRecord heartRateResult;
    private SCoachingResultRecords coachingResultRecords;
    private SCoachingExerciseResultRecords coachingExerciseResultRecords;
    private SCoachingRunningExerciseResult coachingRunningExerciseResult;
    private SCoachingEnergyExercise coachingEnergyExercise;
    private SCoachingProfileRecord coachingProfileRecords;
    private SCoachingVarsResult coachVarsResult;

    public PedometerResult getPedometerResults() {
        return pedometerResults;
    }

    public PedometerResetTime getPedometerResetTime() {
        return pedometerResetTime;
    }

    public SPedometerProfile getPedometerProfile() {
        return pedometerProfile;
    }

    public void setPedometerProfile(SPedometerProfile pedometerProfile) {
        this.pedometerProfile = pedometerProfile;
    }

    public SettingGoalProfiles getGoalProfiles() {
        return goalProfiles;
    }

    public SUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(SUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public StressResult getStressResults() {
        return stressResults;
    }

    public SleepResults getSleepResults() {
        return sleepResults;
    }

    public HeartRecord getHeartRateResult() {
        return heartRateResult;
    }

    public SCoachingResultRecords getCoachingResultRecords() {
        return coachingResultRecords;
    }

    public SCoachingExerciseResultRecords getCoachingExerciseResultRecords() {
        return coachingExerciseResultRecords;
    }

    public void setCoachingExerciseResultRecords(SCoachingExerciseResultRecords coachingExerciseResultRecords) {
        this.coachingExerciseResultRecords = coachingExerciseResultRecords;
    }

    public void setCoachingRunningExerciseResult(SCoachingRunningExerciseResult coachingRunningExerciseResult) {
        this.coachingRunningExerciseResult = coachingRunningExerciseResult;
    }

    public void setCoachingEnergyExercise(SCoachingEnergyExercise coachingEnergyExercise) {
        this.coachingEnergyExercise = coachingEnergyExercise;
    }

    public SCoachingProfileRecord getCoachingProfileRecords() {
        return coachingProfileRecords;
    }

    public void setCoachingProfileRecords(SCoachingProfileRecord coachingProfileRecords) {
        this.coachingProfileRecords = coachingProfileRecords;
    }

    public SCoachingVarsResult getCoachVarsResult() {
        return coachVarsResult;
    }

    public void setCoachVarsResult(SCoachingVarsResult coachVarsResult) {
        this.coachVarsResult = coachVarsResult;
    }

    @Override
    public String toString() {
        return "WearableResponseData{" + "pedometerResults=" + pedometerResults + ", " + "pedometerResetTime=" + pedometerResetTime + ", " + "pedometerProfile=" + pedometerProfile + ", " + "goalProfiles=" + goalProfiles + ", " + "userProfile=" + userProfile + ", " + "stressResults=" + stressResults + ", " + "sleepResults=" + sleepResults + ", " + "heartRateResult=" + heartRateResult + ", " + "coachingResultRecords=" + coachingResultRecords + ", " + "coachingExerciseResultRecords=" + coachingExerciseResultRecords + ", " + "coachingRunningExerciseResult=" + coachingRunningExerciseResult + ", " + "coachingEnergyExercise=" + coachingEnergyExercise + ", " + "coachingProfileRecords=" + coachingProfileRecords + ", " + "coachVarsResult=" + coachVarsResult + "}";
    }
}
