/*
 * Converts health data between the wearable's transfer records and the platform health sensor
 * types, in both directions. In the outgoing direction, parseOutgoingMessage(Intent) creates a
 * coaching response stamped with the current time and passes it to
 * parseOutgoingMessageAndSendToSync. That method copies each optional intent extra into the
 * matching WearableResponseData section and sends the response through mSyncManager. In the
 * incoming direction, parseIncomingMessage(WearableResponseDataHeader) accepts only the sync
 * response and calls addParsedData. addParsedData either hands the data to the base class for the
 * socket path, or fills an intent with sensor arrays through nine helpers and posts it through
 * DataCommunicationUtil. Each helper rebuilds one or more of the d-prefixed fields before
 * attaching it, so those fields hold the arrays from the most recent sync.
 */
package com.samsung.accessory.goproviders.shealthproviders.dataparser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.accessory.goproviders.shealthproviders.companion.GPSData;
import com.samsung.accessory.goproviders.shealthproviders.companion.GpsDataHelper;
import com.samsung.accessory.goproviders.shealthproviders.constants.Constants;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.CoachLocation;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.HeartRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.PedometerResetTime;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.PedometerResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingEnergyExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingExerciseResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingProfileRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingResultRecords;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingRunningExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingRunningExerciseResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVars;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SCoachingVarsResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SHeartRateResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SPedoResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SPedometerProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SStressResultRecord;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SUserProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SettingEnergyExercise;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SettingGoalProfile;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SleepResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.SleepResults;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.StressResult;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableRequestData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseData;
import com.samsung.accessory.goproviders.shealthproviders.datainfo.WearableResponseDataHeader;
import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.IntentDataConnection;
import com.samsung.accessory.goproviders.shealthproviders.sync.DataCommunicationUtil;
import com.samsung.accessory.goproviders.shealthproviders.sync.SyncManager;
import com.samsung.accessory.goproviders.shealthproviders.util.ShealthProvidersSettingVariables;
import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;
import com.samsung.android.sdk.health.sensor.SCoaching;
import com.samsung.android.sdk.health.sensor.SCoachingProfile;
import com.samsung.android.sdk.health.sensor.SCoachingResult;
import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SExtra;
import com.samsung.android.sdk.health.sensor.SGoal;
import com.samsung.android.sdk.health.sensor.SHeartRateMonitor;
import com.samsung.android.sdk.health.sensor.SLocation;
import com.samsung.android.sdk.health.sensor.SPedometer;
import com.samsung.android.sdk.health.sensor.SProfile;
import com.samsung.android.sdk.health.sensor.SSleep;
import com.samsung.android.sdk.health.sensor.SStress;
import com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata.JWearableData;
import com.samsung.android.wms.service.health.structure.CoachingEnergyExercise;
import com.samsung.android.wms.service.health.structure.CoachingRunningExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes mSyncManager and makeWearableData from GearDataBaseParser, and overrides both
 * parseIncomingMessage overloads and both parseOutgoingMessage overloads.
 */
public class GearDataParser extends GearDataBaseParser{
	
	private final static String TAG = "SHealth_Provider - GearDataParser";

	/**
	 * Rebuilt by sendProfileData from the response's user profile, with its unit and gender
	 * indices turned back into sensor codes, then attached under EXTRA_USER_PROFILE.
	 */
	private SProfile dUserProfile;
	/**
	 * Rebuilt by sendProfileData from the response's pedometer profile, holding the current goal
	 * and its time stamp, then attached under EXTRA_PEDOMETER_GOAL.
	 */
	private SGoal dGoalProfile;
	/**
	 * When built, it always has four entries, one per coaching activity type, in the fixed order
	 * that sendProfileData assigns.
	 */
	private SCoachingProfile dCoachingProfile[];
	/**
	 * One entry per coaching exercise result record, at the same index as in the response list; a
	 * null record leaves its slot null.
	 */
	private SCoachingResult dCoachingResult[];
	/**
	 * One entry per exercise record, each carrying the speed and altitude bundle and, when found,
	 * a location track.
	 */
	private SExercise[] dExercise;
	/**
	 * One entry per stress record, in list order, with STRESS_OFFSET already added to the state.
	 */
	private SStress[] dStress;
	/**
	 * One entry per pedometer record, holding distance, time, calories, speed and the three step
	 * counts.
	 */
	private SPedometer[] dPedometer;
	/**
	 * One entry per sleep session; each entry may also hold parallel status and time arrays of
	 * per-sample levels.
	 */
	private SSleep[] dSleep;
	/**
	 * Pedometer goal history, one SGoal per SettingGoalProfile in the response, attached under
	 * EXTRA_PEDOMETER_GOAL_HISTORY.
	 */
	private SGoal[] dGoalProfileHistory;
	/**
	 * One entry per heart-rate record; null records leave null slots, so the length always equals
	 * the record count.
	 */
	private SHeartRateMonitor[] dHeartRateMonitors;
	/**
	 * Applied only in addStressData; for example, a record whose state is 2 is sent as 3.
	 */
	private int STRESS_OFFSET = 1; // added to the stress state received from the gear
	
	/**
	 * Only forwards the SyncManager to the base class; parseOutgoingMessageAndSendToSync later
	 * sends through it as mSyncManager.
	 */
	public GearDataParser(SyncManager syncManager) {
		super(syncManager);
	}

	/**
	 * Wearable data objects are not converted here; outgoing data reaches this class only through
	 * the Intent overload further down.
	 */
	@Override
    public void parseOutgoingMessage(JWearableData jWearableData) {
		//Not needed for Gear
	}

	/**
	 * Runs the base handling first. A replace response or a pedometer sync command then asks the
	 * health service to start through IntentDataConnection. Either GPS end constant is only
	 * logged, and any other message gets no further handling here.
	 */
	@Override
	public void parseIncomingMessage(WearableRequestData request) {
    	super.parseIncomingMessage(request);
		if(Constants.PROVIDER_RESPONSE_MESSAGE_REPLACE.equals(request.getRequestMessage()) || Constants.RECEIVER_ACTION_CMD_SYNC_FROM_PEDOMETER.equals(request.getRequestMessage())){
    		WLOG.d(TAG,"[WEARABLE_FLOW] [1] Receive Gear_Sync_Cmd 2  : " + request.getRequestMessage());
    		IntentDataConnection.sendDataToSHealth(Constants.ACTION_SHEALTH_START_SERVICE);
    	} else if(Constants.DATA_TYPE_GEAR2_TO_HOST_GPS_END.equals(request.getRequestMessage()) || Constants.DATA_TYPE_GEAR_TO_HOST_GPS_END.equals(request.getRequestMessage())){
			WLOG.d(TAG,"------DATA_TYPE_GEAR_TO_HOST_GPS_END && Start data Sync" );
		}
    }
    
    /**
     * Builds the response to the wearable from an intent's extras. Seven sections are read:
     * coaching vars, coaching results, running exercises, energy exercises, coaching profiles,
     * user profile and pedometer goal. Each sits in its own try block, so a missing extra or a
     * failed cast is logged and skips only that section. The response is sent at the end even if
     * every section was skipped. The caller must ensure getExtras() is non-null, as
     * parseOutgoingMessage does.
     */
    protected void parseOutgoingMessageAndSendToSync(WearableResponseData data,final Intent intent) {
    	try {
			// The typed getParcelable assignment requires the extra to be an SCoaching; any other
			// type throws ClassCastException, which the catch below logs.
			SCoaching coachVar = intent.getExtras().getParcelable(Constants.EXTRA_COACHING_VAR);
			WLOG.d(TAG, "Coach var parse ...1");
			if (coachVar != null) {
				SCoachingVarsResult coachingVarsResult = new SCoachingVarsResult();
				// The eleven SCoaching values are passed by position, so reordering these
				// arguments changes which value lands in which SCoachingVars field;
				// sendSCoachingVarsRecords reads them back by getter.
				SCoachingVars sCoachingVar = new SCoachingVars(coachVar.ac,
						coachVar.maxHeartRate, coachVar.maxMET,
						coachVar.recourceRecovery, coachVar.startDate,
						coachVar.trainingLevel, coachVar.lastTrainingLevelUpdate,
						coachVar.previousTrainingLevel,
						coachVar.previousToPreviousTrainingLevel,
						coachVar.latestFeedbackPhraseNumber,
						coachVar.latestExerciseTime);
				WLOG.d(TAG, "coaching_response : Coach var parse ...success : " + sCoachingVar.toString());
				coachingVarsResult.setsCoachVars(sCoachingVar);
				data.setCoachVarsResult(coachingVarsResult);
			}
    	} catch (Exception e1) {
			WLOG.e(TAG, "Coach var parse ...error");
			e1.printStackTrace();
		}
		
    	try {
			Parcelable coachingResultParcel[] = intent.getExtras().getParcelableArray(Constants.EXTRA_COACHING_RESULT); 
			WLOG.d(TAG, "coachingResult parse ...1");
			// A null array and an empty array both skip the section, so the response carries no
			// coaching exercise results rather than an empty container.
			if (coachingResultParcel != null && coachingResultParcel.length > 0) {
				SCoachingExerciseResultRecords coachingExerciseResultRecords = new SCoachingExerciseResultRecords();
				int coachingResultSize = coachingResultParcel.length;
				for (int coachResultCount = 0; coachResultCount<coachingResultSize; coachResultCount ++) {
					// An element of another type throws here and ends the whole section. Records
					// already converted are lost with it, because the container is attached to the
					// response only after the loop.
					SCoachingResult coaching = (SCoachingResult) coachingResultParcel[coachResultCount];
					WLOG.d(TAG, "coachingResult parse ... number" + coachResultCount);
					// Only five values of each result are carried: end time, distance,
					// training-load peak, max MET and resource recovery.
					// addCoachingExerciseResultRecords copies the same five back.
					SCoachingExerciseResultRecord SCoachingExerciseRecord = new SCoachingExerciseResultRecord(coaching.endTime, coaching.distance, coaching.eteTrainingLoadPeak, coaching.eteMaxMET, coaching.eteResourceRecovery);
					coachingExerciseResultRecords.addSExerciseResultRecord(SCoachingExerciseRecord);
					WLOG.d(TAG, "coachingResult parse ... value " + SCoachingExerciseRecord.toString());
				}
				WLOG.d(TAG, "CoachingExerciseResult size: " + coachingResultParcel.length);
				data.setCoachingExerciseResultRecords(coachingExerciseResultRecords);
			} else {
				WLOG.d(TAG, "No coachingResult ..."+ 1);
			}
		}  catch (Exception e1) {
				WLOG.e(TAG, "Coaching result ...error");
				e1.printStackTrace();
		}
		
		try {
			Parcelable coachingRunningExerciseListParcel[] = intent.getExtras().getParcelableArray(Constants.EXTRA_COACHING_RUN);
			WLOG.d(TAG, "coachingRunningExerciseList parse ...1");
			// Same pattern as the coaching results: null or empty skips the section, and one
			// failed cast discards the whole list, because the result is attached only after the
			// loop.
			if (coachingRunningExerciseListParcel != null && coachingRunningExerciseListParcel.length > 0) {
				SCoachingRunningExerciseResult sCoachingRunningExerciseResult = new SCoachingRunningExerciseResult();
				int coachRunningSize = coachingRunningExerciseListParcel.length;
				WLOG.d(TAG, "coachingRunningExerciseList parse ...size : " + coachRunningSize);
				for (int coachRunningCount = 0 ; coachRunningCount<coachRunningSize ; coachRunningCount++) {
					WLOG.d(TAG, "coachingRunningExerciseList parse ... number" + coachRunningCount);
					// These elements are the service-side CoachingRunningExercise type rather than
					// a sensor type, so their values are read through getters.
					CoachingRunningExercise runningExerciseCoach = (CoachingRunningExercise) coachingRunningExerciseListParcel[coachRunningCount];
					// Four values are kept per run: end time, duration, distance and training-load
					// peak.
					SCoachingRunningExercise runningExercise = new SCoachingRunningExercise(runningExerciseCoach.getEndTime(),runningExerciseCoach.getDuration(),runningExerciseCoach.getDistance(),runningExerciseCoach.getETEtrainingLoadPeak());
					WLOG.d(TAG, "coachingRunningExerciseList parse ...value : " + runningExercise.toString());
					sCoachingRunningExerciseResult.addSRunningExerciseRecord(runningExercise);
				}
				WLOG.d(TAG,"CoachingRunningExerciseResult size: " + sCoachingRunningExerciseResult.getsRunningExercises().size());
				data.setCoachingRunningExerciseResult(sCoachingRunningExerciseResult);
			} else {
				WLOG.d(TAG, "No coachingRunningExerciseList ...");
			}
		} catch (Exception e1) {
			WLOG.e(TAG,"coachingRunningExerciseList ...error");
			e1.printStackTrace();
		}
		
		try {
			Parcelable energyExerciseListParcel[] = intent.getExtras().getParcelableArray(Constants.EXTRA_COACHING_ENERGY);
			WLOG.d(TAG, "energyExerciseList parse ...1");
			// Null or empty skips the section; otherwise every element becomes one
			// SettingEnergyExercise, in array order.
			if (energyExerciseListParcel != null && energyExerciseListParcel.length > 0) {
				SCoachingEnergyExercise sCoachingEnergyExercise = new SCoachingEnergyExercise();
				int energySize = energyExerciseListParcel.length;
				WLOG.d(TAG, "energyExerciseList length" + energySize );
				for (int coachEnergyCount =0; coachEnergyCount<energySize;coachEnergyCount++) {
					CoachingEnergyExercise energyExerciseCoach = (CoachingEnergyExercise) energyExerciseListParcel[coachEnergyCount];
					// Four values are kept per energy exercise: end time, duration, training-load
					// peak and calories.
					SettingEnergyExercise energyExercise = new SettingEnergyExercise(energyExerciseCoach.getEndTime(), energyExerciseCoach.getDuration(), energyExerciseCoach.getETEtrainingLoadPeak(),energyExerciseCoach.getCalories());
					sCoachingEnergyExercise.addEnergyExercise(energyExercise);
					WLOG.d(TAG, "energyExerciseList [" + coachEnergyCount + "] : " + energyExercise.toString());
				}
				data.setCoachingEnergyExercise(sCoachingEnergyExercise);
			} else {
				WLOG.d(TAG, "No energyExerciseList ...");
			}
		} catch (Exception e) {
			WLOG.e(TAG, "energyExerciseList ...error");
			e.printStackTrace();
		}
		
		try {
			Parcelable coachProfileListParcel[] = intent.getExtras().getParcelableArray(Constants.EXTRA_COACHING_PROFILE);
			WLOG.d(TAG, "coachProfileList parse ...1");
			// All profiles in the array are merged into a single SCoachingProfileRecord that has a
			// separate group of fields for each activity type.
			if (coachProfileListParcel != null && coachProfileListParcel.length > 0) {
				SCoachingProfileRecord sCoachingProfileRecord = new SCoachingProfileRecord();
				int coachProfileSize = coachProfileListParcel.length;
				WLOG.d(TAG, "coachProfileList length" + coachProfileSize );
				for (int coachProfileCount=0; coachProfileCount<coachProfileSize; coachProfileCount ++) {
					SCoachingProfile coachProfile = (SCoachingProfile) coachProfileListParcel[coachProfileCount];
					// The type code picks the field group: 18002 walking, 18003 running, 18004
					// cycling and 18005 hiking, as the log lines name them. Any other code is
					// ignored. A later profile with the same code overwrites an earlier one, so
					// two 18003 profiles leave only the second one's running goals.
					switch (coachProfile.type ) {
					case 18002:
						WLOG.d(TAG, "coachProfileList parse ...WALKING");
						sCoachingProfileRecord.setmWalkCaloryGoal(coachProfile.caloryGoal);
						sCoachingProfileRecord.setmWalkDistanceGoal(coachProfile.distanceGoal);
						sCoachingProfileRecord.setmWalkTimeGoal(coachProfile.timeGoal);
						sCoachingProfileRecord.setmWalkTimpStamp(coachProfile.timeStamp);
						sCoachingProfileRecord.setmWalkTrainingEffectGoal(coachProfile.trainingEffectIntensityGoal);
						sCoachingProfileRecord.setmWalkTrainingEffectTimeGoal(coachProfile.trainingEffectTimeGoal);
						break;
					case 18003:
						WLOG.d(TAG, "coachProfileList parse ...RUNNING");
						sCoachingProfileRecord.setmRunCaloryGoal(coachProfile.caloryGoal);
						sCoachingProfileRecord.setmRunDistanceGoal(coachProfile.distanceGoal);
						sCoachingProfileRecord.setmRunTimeGoal(coachProfile.timeGoal);
						sCoachingProfileRecord.setmRunTimpStamp(coachProfile.timeStamp);
						sCoachingProfileRecord.setmRunTrainingEffectGoal(coachProfile.trainingEffectIntensityGoal);
						sCoachingProfileRecord.setmRunTrainingEffectTimeGoal(coachProfile.trainingEffectTimeGoal);
						break;
					case 18004:
						WLOG.d(TAG, "coachProfileList parse ...CYCLING");
						sCoachingProfileRecord.setmCyclingCaloryGoal(coachProfile.caloryGoal);
						sCoachingProfileRecord.setmCyclingDistanceGoal(coachProfile.distanceGoal);
						sCoachingProfileRecord.setmCyclingTimeGoal(coachProfile.timeGoal);
						sCoachingProfileRecord.setmCyclingTimpStamp(coachProfile.timeStamp);
						sCoachingProfileRecord.setmCyclingTrainingEffectGoal(coachProfile.trainingEffectIntensityGoal);
						sCoachingProfileRecord.setmCyclingTrainingEffectTimeGoal(coachProfile.trainingEffectTimeGoal);
						break;
					case 18005:
						WLOG.d(TAG, "coachProfileList parse ...HIKING");
						sCoachingProfileRecord.setmHikingCaloryGoal(coachProfile.caloryGoal);
						sCoachingProfileRecord.setmHikingDistanceGoal(coachProfile.distanceGoal);
						sCoachingProfileRecord.setmHikingTimeGoal(coachProfile.timeGoal);
						sCoachingProfileRecord.setmHikingTimpStamp(coachProfile.timeStamp);
						sCoachingProfileRecord.setmHikingTrainingEffectGoal(coachProfile.trainingEffectIntensityGoal);
						sCoachingProfileRecord.setmHikingTrainingEffectTimeGoal(coachProfile.trainingEffectTimeGoal);
						break;
					default:
						break;
					}
				}
				// The record is attached even when no element matched a known type; in that case
				// none of its setters were called.
				data.setCoachingProfileRecords(sCoachingProfileRecord);
				WLOG.d(TAG, "coachProfileList : " + sCoachingProfileRecord.toString());
			} else {
				WLOG.d(TAG, "No coachProfileList ...");
			}
		} catch (Exception e) {
			WLOG.e(TAG, "coachProfileList ...error");
			e.printStackTrace();
		}
		
		try {
			// The sensor profile's unit and gender codes are turned into small indices for the
			// wearable, and sendProfileData maps those indices back on the return path.
			Parcelable sUserprofileParcel = intent.getExtras().getParcelable(Constants.EXTRA_USER_PROFILE);
			if (sUserprofileParcel != null) {
				SProfile profile = (SProfile)sUserprofileParcel;
				SUserProfile sUserProfile = new SUserProfile();
				sUserProfile.setmTimeStamp(profile.time);
				sUserProfile.setmAge(profile.age);
				sUserProfile.setmBirthday(profile.birthday);
				// 170003 maps to 1, 170002 maps to 2, and anything else, including 170001, maps to
				// 0. Because sendProfileData turns 0 back into 170001, an unknown code such as
				// 170009 returns as 170001.
				int distanceUnit = 0;
				if (profile.distanceUnit == 170003) {
					distanceUnit = 1; 
				} else if (profile.distanceUnit == 170002) {
					distanceUnit = 2;
				} else {
					distanceUnit = 0;
				}
				sUserProfile.setmDistanceUnit(distanceUnit);
				// 190005 maps to 0 and 190006 maps to 1. Unlike distance unit, any other value
				// passes through unchanged. If the wearable echoes a passed-through value such as
				// 190007, sendProfileData turns it into -1.
				int gender = 0; 
				if ( profile.gender == 190005) {
					gender = 0;
				} else if ( profile.gender == 190006) {
					gender = 1;
				} else {
					gender = profile.gender;
				} 
				sUserProfile.setmGender(gender);
				sUserProfile.setmHeight(profile.height);
				// Same pattern as gender: 150001 maps to 0, 150002 maps to 1, and any other code
				// passes through unchanged.
				int heightUnit = 0; 
				if ( profile.heightUnit == 150001 ) {
					heightUnit = 0;
				} else if ( profile.heightUnit == 150002 ) {
					heightUnit = 1;
				} else {
					heightUnit = profile.heightUnit;
				}
				sUserProfile.setmHeightUnit(heightUnit);
				sUserProfile.setmWeight(profile.weight);
				// Same pattern again: 130001 maps to 0, 130002 maps to 1, and any other code
				// passes through unchanged.
				int weightUnit = 0; 
				if (profile.weightUnit == 130001 ) {
					weightUnit = 0;
				} else if (profile.weightUnit == 130002) {
					weightUnit = 1;
				} else {
					weightUnit = profile.weightUnit;
				}
				sUserProfile.setmWeightUnit(weightUnit);
				WLOG.d(TAG,"P recieved from SH, to G2");
				WLOG.d(TAG," G "+sUserProfile.getmGender()+ "/HU "+sUserProfile.getmHeightUnit() + "/WU "+ sUserProfile.getmWeightUnit());
				data.setUserProfile(sUserProfile);
			} else {
				WLOG.d(TAG, "No Profile" );
			}
		} catch(Exception e) {
			WLOG.e(TAG, "profile ...error");
			e.printStackTrace();
		}
		
		try { 
			// The typed assignment requires the extra to be an SGoal; only the goal value and its
			// time stamp are copied into the pedometer profile.
			SGoal sGoal = intent.getExtras().getParcelable(Constants.EXTRA_PEDOMETER_GOAL);
			
			if (sGoal != null) {
				SPedometerProfile sPedometerProfile = new SPedometerProfile();
				sPedometerProfile.setmGoal(sGoal.goal);
				sPedometerProfile.setmTimeStamp(sGoal.time);
				WLOG.i(TAG, "sending  .. GOAL "+sPedometerProfile.toString());
				data.setPedometerProfile(sPedometerProfile);
				
			} else {
				WLOG.d(TAG, "No sGoal");
			}
		} catch(Exception e) {
			WLOG.e(TAG, "sGoal error");
		}
		
		// Sending runs after every section, whichever of them succeeded. A failure here is only
		// logged, so parseOutgoingMessage never learns that the send failed.
		try {
			WLOG.i(TAG,"sending response .."+data.toString());
			WLOG.d(TAG,"[WEARABLE_FLOW] [10] HealthResponse paring is done and send it to Gear");
			mSyncManager.sendHealthResponseData(data);
		} catch (Exception e) {
			WLOG.e(TAG,"Error while sending");
		}
	}

	/**
	 * Handles data arriving from the wearable. The intent is created with ACTION_DATA_SEND before
	 * parsing so that the helpers have something to fill. Other header types are only logged.
	 */
	@Override
    public void parseIncomingMessage(WearableResponseDataHeader header) {
    	if(header instanceof WearableResponseData) {
    		WearableResponseData data = (WearableResponseData)header;
			final Intent intent = new Intent(Constants.ACTION_DATA_SEND);
			WLOG.i(TAG,"AllDataSyncConnector NEW *** sync .... ");
			try {
				// Only the sync response message is parsed, and other messages are dropped without
				// a log. Because equals is called on the message itself, a null message throws
				// NullPointerException, which the catch below logs.
				if(data.getResponseMessage().equals("Gear2_SHealth_Sync")) {
					addParsedData(data, intent);
				}
			} catch (Exception e1) {
				WLOG.e(TAG, "AllDataSyncConnector parsing error from gear2 ");
				e1.printStackTrace();
			}
    	} else {
    		WLOG.e(TAG, "Not Proper instance");
    	}
	}

    /**
     * Chooses between two delivery paths using the global useSocket flag. With the socket, the
     * base class's makeWearableData takes the response, sendParsedDataToSync is called, and this
     * method adds no extras to the intent. Without it, nine helpers each attach their records as
     * extras, and each skips an extra when its data is absent. The filled intent is then posted
     * through DataCommunicationUtil.
     */
    protected void addParsedData(WearableResponseData data, Intent intent) {
    	WLOG.i(TAG, "AllDataSyncConnector" );
		WLOG.d(TAG, " useSocket : "+ShealthProvidersSettingVariables.useSocket);
		
		if(ShealthProvidersSettingVariables.useSocket) {
			super.makeWearableData(data);
			WLOG.d(TAG,"---- WearableCommClientSocket initialization");
			sendParsedDataToSync();
		} else {
	        // data is non-null on this path when called from parseIncomingMessage, since it came
	        // from a successful instanceof cast. Only addPedometerData, addResetdata and
	        // addHeartRateData check for null themselves.
	        addPedometerData(data, intent);
	        sendAllResultRecordRecords(data, intent);
	        addStressData(data, intent);
	        addCoachingExerciseResultRecords(data, intent);
	        sendSCoachingVarsRecords(data, intent);
	        addHeartRateData(data, intent);
	        sendProfileData(data, intent);
	        addSleepData(data, intent);
	        addResetdata(data, intent);
	        if (intent != null) {
				WLOG.d(TAG,"Send Parsed Data  to shealth ...When Shealth doesn't Socket");
				DataCommunicationUtil.getInstance().sendParsedData(intent);
	        }
		}
        WLOG.d(TAG,"Sent Parsed Data  to shealth ...");
        // Only logs the action the intent carries; the intent built in parseIncomingMessage always
        // has ACTION_DATA_SEND.
        if (intent!=null && intent.getAction()!=null && intent.getAction().equals(Constants.ACTION_DATA_SEND)) {
        	WLOG.d(TAG,"Sent ACTION_GEAR2_DATA_SEND!");
        } else if (intent!=null && intent.getAction()!=null && intent.getAction().equals(Constants.DASHBOARD_ACTION_DATA_SEND)) {
        	WLOG.d(TAG,"Sent DASHBOARD_ACTION_DATA_SEND!");
        }
    }

	/**
	 * Reverses the coaching-vars conversion of parseOutgoingMessageAndSendToSync by copying each
	 * value back into a fresh SCoaching attached under EXTRA_COACHING_VAR. Nothing is attached
	 * when the response has no vars result or the result holds no vars.
	 */
	private void sendSCoachingVarsRecords(WearableResponseData data,
			final Intent intent) {
		SCoachingVarsResult coachingVar = data.getCoachVarsResult();
		WLOG.d(TAG, "Coaching Var Result is: " + coachingVar );
		SCoachingVars coachVars = null ; 
		if (coachingVar != null) {
			coachVars  = coachingVar.getsCoachVars();
		}
		WLOG.d(TAG, "############### send SCoachingVars Records########################");
		if (coachVars != null) {
			SCoaching coachingVarExercise = new SCoaching();
			// The char cast keeps only the low 16 bits of the getter value; for example, 65537
			// would become 1. maxHeartRate below is cast the same way.
			coachingVarExercise.ac = (char) coachVars.getmAC();
			coachingVarExercise.lastTrainingLevelUpdate= coachVars
					.getmLastTrainingLevelUpdate();
			coachingVarExercise.latestExerciseTime = coachVars
					.getmLatestExerciseTime();
			coachingVarExercise.latestFeedbackPhraseNumber = coachVars
					.getmLatestFeedbackPhraseNumber();
			coachingVarExercise.maxHeartRate = (char) coachVars.getmMaxHr();
			coachingVarExercise.maxMET = coachVars.getmMaxMET();
			coachingVarExercise.previousToPreviousTrainingLevel = coachVars.getmPreviousToPreviousTrainingLevel();
			coachingVarExercise.previousTrainingLevel = coachVars.getmPreviousTrainingLevel();
			coachingVarExercise.recourceRecovery = coachVars.getmRecourceRecovery();
			coachingVarExercise.startDate = coachVars.getmStartDate();
			coachingVarExercise.trainingLevel = coachVars.getmTrainingLevel();
			WLOG.d(TAG, "coachingVar ac : " + coachingVarExercise.ac + " lastTrainingLevelUpdate : " +  coachingVarExercise.lastTrainingLevelUpdate + " lastestExerciseTime : " +  coachingVarExercise.latestExerciseTime + " latestFeedbackPhraseNumber : " +
					coachingVarExercise.latestFeedbackPhraseNumber + " maxHR : " + coachingVarExercise.maxHeartRate + " maxMet" + coachingVarExercise.maxMET + " previousTopreviousTraniningLevel : " +
					coachingVarExercise.previousToPreviousTrainingLevel + " previousTrainingLevel" + coachingVarExercise.previousTrainingLevel + " recourceRecovery : " +
					coachingVarExercise.recourceRecovery + " startData : " +  coachingVarExercise.startDate + " trainingLevel : " + coachingVarExercise.trainingLevel);
			intent.putExtra(Constants.EXTRA_COACHING_VAR, coachingVarExercise);
		} else {
			WLOG.d(TAG, "No Coaching Var : sending notthing");
		}
	}

	/**
	 * Converts stress records, in list order, into SStress entries. Nothing is attached when the
	 * result object is absent or its list is null or empty.
	 */
	private void addStressData(WearableResponseData data, final Intent intent) {
		StressResult stressObject = data.getStressResults();
		if(stressObject != null) {
			ArrayList<SStressResultRecord> stressResultList = stressObject.getStressResultRecords();
			if( stressResultList != null && stressResultList.size() > 0) {
				WLOG.d(TAG, "stressResult .....");
				int stressCount = stressResultList.size();
				dStress = new SStress[stressCount];
				WLOG.d(TAG, "_Stress value  size" + stressCount);
				for(int i=0; i<stressCount; i++){ 
					SStressResultRecord stress = stressResultList.get(i);
					dStress[i] = new SStress();
					dStress[i].time = stress.getmTimeStamp();
					dStress[i].state = stress.getmStressState() + STRESS_OFFSET;
					WLOG.d(TAG, "_Stress value   "  + dStress[i].time + " state :"+  dStress[i].state);
				}
				WLOG.d(TAG, "Stress records : " + dStress.length);
				intent.putExtra("EXTRA_STRESS",dStress);
			}
			else {
				WLOG.d(TAG, "No Stress Data" );
			}
		}
		else {
			WLOG.d(TAG, "No Stress object" );
		}
	}

	/**
	 * Copies each pedometer record into an SPedometer at the same index. When the list is null or
	 * empty nothing is attached and nothing is logged; the No Pedometer Data log covers only a
	 * missing result object.
	 */
	private void addPedometerData(WearableResponseData data,final Intent intent ) {
		if( data != null) {
			PedometerResult pedoObject = data.getPedometerResults();
			if(pedoObject != null) {
				ArrayList<SPedoResultRecord> sPedoResultRecords = pedoObject.getSPedoResult();
				
				if( sPedoResultRecords != null && sPedoResultRecords.size() > 0) {
					int countPedo = sPedoResultRecords.size();
					dPedometer = new SPedometer[countPedo];
					WLOG.d(TAG, "Pedo Count ..........." + countPedo);
					for (int countPedoResult = 0; countPedoResult<countPedo; countPedoResult++) {
						SPedoResultRecord pedoRecord = sPedoResultRecords.get(countPedoResult);
						dPedometer[countPedoResult] = new SPedometer();
						dPedometer[countPedoResult].distance = pedoRecord.getmDistance();
						// The SPedometer time comes from the record's creation time, not from a
						// separate time stamp field.
						dPedometer[countPedoResult].time = pedoRecord.getMtimeCreated();
						dPedometer[countPedoResult].calories = pedoRecord.getmCalory();
						dPedometer[countPedoResult].speed = pedoRecord.getmSpeed();
						dPedometer[countPedoResult].totalStep = pedoRecord.getmTotalStepCount();
						dPedometer[countPedoResult].walkStep =  pedoRecord.getmWalkStepCount();
						dPedometer[countPedoResult].runStep =  pedoRecord.getmRunStepCount();
						WLOG.d(TAG,  countPedoResult + " time : " +  dPedometer[countPedoResult].time + " dst :"  + dPedometer[countPedoResult].distance + " Spd : " + dPedometer[countPedoResult].speed + 
								" TS : " + dPedometer[countPedoResult].totalStep + " WS : " + dPedometer[countPedoResult].walkStep + " Run: " + dPedometer[countPedoResult].runStep+ " cli : " + dPedometer[countPedoResult].calories);
					}
					
					WLOG.d(TAG, "Final Pedometer data length :" + dPedometer.length);
					intent.putExtra("EXTRA_PEDOMETER",dPedometer);
				}
			}
			else {
				WLOG.d(TAG, "No Pedometer Data");
			}
		}
		else {
			WLOG.d(TAG, "No Pedometer object" );
		}
	}

	/**
	 * Sends the reset time wrapped in a Bundle under EXTRA_RESET. The time stamp is stored as a
	 * long under the key PEDOMETER, so the receiver must read it with that key. Nothing is
	 * attached when the response has no reset time.
	 */
	private void addResetdata(WearableResponseData data,final Intent intent) {
		if(data != null) {
			PedometerResetTime pedometerResetTime = data.getPedometerResetTime();
			if(pedometerResetTime != null) {
				WLOG.d(TAG, "lSAPedometerSettingPedometerResetTime is not null  "+pedometerResetTime.getmTimeStamp());
				Bundle bundle = new Bundle();
				bundle.putLong("PEDOMETER", pedometerResetTime.getmTimeStamp());
				intent.putExtra("EXTRA_RESET",bundle);
				WLOG.d(TAG,"ResetData  time from gear : " + pedometerResetTime.getmTimeStamp());
			}
		}
		else {
			WLOG.d(TAG,"No Reset data" );
		}
	}

	/**
	 * Turns each SleepResult into one SSleep carrying efficiency, start time and end time, and
	 * attaches the array under EXTRA_SLEEP. Nothing is attached when the results object or its
	 * list is absent or empty.
	 */
	private void addSleepData(WearableResponseData data,
			final Intent intent) {
		SleepResults sleepOBject = data.getSleepResults();
		if(sleepOBject != null) {
			ArrayList<SleepResult> sleepResultList = sleepOBject.getSleepResult();
			if(sleepResultList != null) {
				if(sleepResultList != null && sleepResultList.size()>0) {
					int sleepCount = sleepResultList.size();
					dSleep = new SSleep[sleepCount];
					WLOG.d(TAG, "Sleep size: " + sleepCount);
					for(int sleepCountCh = 0; sleepCountCh<sleepCount; sleepCountCh++) {
						SleepResult sleepResultOBj = sleepResultList.get(sleepCountCh);
						dSleep[sleepCountCh] = new SSleep();
						dSleep[sleepCountCh].efficiency = sleepResultOBj.getmEfficiency();
						dSleep[sleepCountCh].endTime = sleepResultOBj.getmEndTime();
						dSleep[sleepCountCh].startTime = sleepResultOBj.getmStartTime();
						WLOG.d(TAG,"Sleep efficiency: " + sleepResultOBj.getmEfficiency() + " endTime :" + sleepResultOBj.getmEndTime() + " startTime: " + sleepResultOBj.getmStartTime());
						int sCount =0;
						// When the record or its info list is missing or empty, status and time
						// stay unassigned on this SSleep, but the session is still sent.
						if (sleepResultOBj.getSleepResultRecord() != null && sleepResultOBj.getSleepResultRecord().getSSleepInfo() != null ) {
							sCount = sleepResultOBj.getSleepResultRecord().getSSleepInfo().size();
							if(sCount > 0){
								// status and time are parallel arrays of the same length, so index
								// i of both describes the same sleep sample: its level and its
								// time stamp.
								dSleep[sleepCountCh].status = new int[sCount];
								dSleep[sleepCountCh].time = new long[sCount];
								for(int sCountCh=0; sCountCh<sCount; sCountCh++){
									WLOG.d(TAG,"Sleep status: " + sleepResultOBj.getSleepResultRecord().getSSleepInfo().get(sCountCh).getmLevel() + " time : " + sleepResultOBj.getSleepResultRecord().getSSleepInfo().get(sCountCh).getmTimeStamp());
									dSleep[sleepCountCh].status[sCountCh] = sleepResultOBj.getSleepResultRecord().getSSleepInfo().get(sCountCh).getmLevel();
									dSleep[sleepCountCh].time[sCountCh] = sleepResultOBj.getSleepResultRecord().getSSleepInfo().get(sCountCh).getmTimeStamp();
								}
							}
						}
					}
					WLOG.d(TAG, "Sleep records : "+ dSleep.length);
					intent.putExtra("EXTRA_SLEEP",dSleep);
				}else {
					WLOG.d(TAG, "No Sleep data");
				}
			} else {
				WLOG.d(TAG, "No SleepResult array");
			}
		}
		else {
			WLOG.d(TAG, "No SleepResult object" );
		}
	}

	/**
	 * Reverses the profile and goal conversions of parseOutgoingMessageAndSendToSync. Four
	 * independent parts are each attached only when present: the user profile, the current
	 * pedometer goal, the goal history and the coaching profiles.
	 */
	private void sendProfileData(WearableResponseData data, final Intent intent) {
		if (data.getUserProfile() != null) {  
			dUserProfile = new SProfile();							
			SUserProfile mUserProfile = data.getUserProfile();										
			dUserProfile.age = mUserProfile.getmAge();
			dUserProfile.birthday = mUserProfile.getmBirthday();
			dUserProfile.weight = mUserProfile.getmWeight();
			dUserProfile.height = mUserProfile.getmHeight();
			dUserProfile.time = mUserProfile.getmTimeStamp();
			// Index 0 maps to 170001, 1 to 170003 and 2 to 170002, the inverse of the incoming
			// mapping; any other index becomes -1.
			switch (mUserProfile.getmDistanceUnit()) {
			case 0:
				dUserProfile.distanceUnit = 170001;
				break;
			case 1:
				dUserProfile.distanceUnit = 170003;
				break;
			case 2:
				dUserProfile.distanceUnit = 170002;
				break;
			default:
				dUserProfile.distanceUnit = -1;
				break;
			}

			// Height, weight and gender use the same two-value inverse mapping. For example,
			// weight index 1 becomes 130002, while an index of 2 becomes -1.
			switch (mUserProfile.getmHeightUnit()) {
			case 0:
				dUserProfile.heightUnit = 150001;
				break;
			case 1:
				dUserProfile.heightUnit = 150002;
				break;
			default:
				dUserProfile.heightUnit = -1;
				break;
			}
			switch(mUserProfile.getmWeightUnit()) {
			case 0:
				dUserProfile.weightUnit = 130001;
				break;
			case 1:
				dUserProfile.weightUnit = 130002;
				break;
			default:
				dUserProfile.weightUnit = -1;
				break;
			}
			switch ( mUserProfile.getmGender()) {
			case 0:
				dUserProfile.gender = 190005;
				break;
			case 1:
				dUserProfile.gender = 190006;
				break;
			default:
				dUserProfile.gender = -1;
				break;
			}
			WLOG.d(TAG, "Add profile : "+ mUserProfile.getmTimeStamp());
			intent.putExtra(Constants.EXTRA_USER_PROFILE, dUserProfile);
			
		} else {
			WLOG.d(TAG, "#### No Profile Data ####");
		}
		if (data.getPedometerProfile() != null) {
			dGoalProfile = new SGoal();
			dGoalProfile.goal = data.getPedometerProfile().getmGoal();
			dGoalProfile.time = data.getPedometerProfile().getmTimeStamp();
			WLOG.d(TAG,"goal: "+data.getPedometerProfile().getmGoal()+" time: "+data.getPedometerProfile().getmTimeStamp());
			intent.putExtra(Constants.EXTRA_PEDOMETER_GOAL, dGoalProfile);
		}else{
			WLOG.d(TAG,"No Pedometer Goal Profile");
		}
		// Each SettingGoalProfile in the history becomes an SGoal at the same index, keeping its
		// goal and time stamp. A missing or empty history attaches nothing.
		int size  = 0;
		if(data.getGoalProfiles() != null && data.getGoalProfiles().getGoalProfile() != null) {
			size = data.getGoalProfiles().getGoalProfile().size();
			if( size > 0) {
				dGoalProfileHistory = new SGoal[size];
				for (int goalCount=0; goalCount<size; goalCount ++) {
					SettingGoalProfile profile = data.getGoalProfiles().getGoalProfile().get(goalCount);

					dGoalProfileHistory[goalCount] = new SGoal();
					dGoalProfileHistory[goalCount].goal = profile.getmGoal();
					dGoalProfileHistory[goalCount].time = profile.getmTimeStamp();
					WLOG.d(TAG,goalCount+ " goal_h: "+profile.getmGoal()+" goal_t: "+profile.getmTimeStamp());
				}
				WLOG.d(TAG, "Goal Profiles : " + size);
				intent.putExtra(Constants.EXTRA_PEDOMETER_GOAL_HISTORY,dGoalProfileHistory);
			} else {
				WLOG.d(TAG, "No Goal Profile" );
			}
		} else {
			WLOG.d(TAG, "No Goal Profiles " );
		}
		
		if(data.getCoachingProfileRecords() != null) {
			SCoachingProfileRecord coachingProfileRecord = data.getCoachingProfileRecords();
			// Always exactly four entries: walking, running, cycling and hiking, with type codes
			// 18002 to 18005 in that order. This holds even if some activities had no profile on
			// the way in; those entries then carry whatever the record holds for that group.
			dCoachingProfile = new SCoachingProfile[4];

			dCoachingProfile[0] = new SCoachingProfile();
			dCoachingProfile[0].type = 18002;
			dCoachingProfile[0].caloryGoal = coachingProfileRecord.getmWalkCaloryGoal();
			dCoachingProfile[0].distanceGoal = coachingProfileRecord.getmWalkDistanceGoal();
			dCoachingProfile[0].timeGoal = coachingProfileRecord.getmWalkTimeGoal();
			dCoachingProfile[0].timeStamp = coachingProfileRecord.getmWalkTimpStamp();
			dCoachingProfile[0].trainingEffectIntensityGoal = coachingProfileRecord.getmWalkTrainingEffectGoal();
			dCoachingProfile[0].trainingEffectTimeGoal = coachingProfileRecord.getmWalkTrainingEffectTimeGoal();

			dCoachingProfile[1] = new SCoachingProfile();
			dCoachingProfile[1].type = 18003;
			dCoachingProfile[1].caloryGoal = coachingProfileRecord.getmRunCaloryGoal();
			dCoachingProfile[1].distanceGoal = coachingProfileRecord.getmRunDistanceGoal();
			dCoachingProfile[1].timeGoal = coachingProfileRecord.getmRunTimeGoal();
			dCoachingProfile[1].timeStamp = coachingProfileRecord.getmRunTimpStamp();
			dCoachingProfile[1].trainingEffectIntensityGoal = coachingProfileRecord.getmRunTrainingEffectGoal();
			dCoachingProfile[1].trainingEffectTimeGoal = coachingProfileRecord.getmRunTrainingEffectTimeGoal();

			dCoachingProfile[2] = new SCoachingProfile();
			dCoachingProfile[2].type = 18004;
			dCoachingProfile[2].caloryGoal = coachingProfileRecord.getmCyclingCaloryGoal();
			dCoachingProfile[2].distanceGoal = coachingProfileRecord.getmCyclingDistanceGoal();
			dCoachingProfile[2].timeGoal = coachingProfileRecord.getmCyclingTimeGoal();
			dCoachingProfile[2].timeStamp = coachingProfileRecord.getmCyclingTimpStamp();
			dCoachingProfile[2].trainingEffectIntensityGoal = coachingProfileRecord.getmCyclingTrainingEffectGoal();
			dCoachingProfile[2].trainingEffectTimeGoal = coachingProfileRecord.getmCyclingTrainingEffectTimeGoal();

			dCoachingProfile[3] = new SCoachingProfile();
			dCoachingProfile[3].type = 18005;
			dCoachingProfile[3].caloryGoal = coachingProfileRecord.getmHikingCaloryGoal();
			dCoachingProfile[3].distanceGoal = coachingProfileRecord.getmHikingDistanceGoal();
			dCoachingProfile[3].timeGoal = coachingProfileRecord.getmHikingTimeGoal();
			dCoachingProfile[3].timeStamp = coachingProfileRecord.getmHikingTimpStamp();
			dCoachingProfile[3].trainingEffectIntensityGoal = coachingProfileRecord.getmHikingTrainingEffectGoal();
			dCoachingProfile[3].trainingEffectTimeGoal = coachingProfileRecord.getmHikingTrainingEffectTimeGoal();
			intent.putExtra(Constants.EXTRA_COACHING_PROFILE, dCoachingProfile);
		} else {
			WLOG.d(TAG, "####No CoachingProfileRecords data ####");
		}
	}

	/**
	 * Converts coaching exercise results back into SCoachingResult, copying the same five values
	 * the outgoing path stored. Nothing is attached when the container is absent or its list is
	 * null or empty.
	 */
	private void addCoachingExerciseResultRecords(WearableResponseData data, final Intent intent) {
		WLOG.d(TAG, "############### sendAll ExerciseCoachingResult Records#########################");

		SCoachingExerciseResultRecords exerciseCoachingResults = data.getCoachingExerciseResultRecords();
		ArrayList<SCoachingExerciseResultRecord> exerciseCoachingResultList = null ;
		if (exerciseCoachingResults != null) {
			exerciseCoachingResultList = exerciseCoachingResults.getsExerciseResultRecords();
		}
		
		if (exerciseCoachingResultList != null 
				&& exerciseCoachingResultList.size() > 0) {
			int coachingExerciseResultListSize = exerciseCoachingResultList.size();
			dCoachingResult = new SCoachingResult[coachingExerciseResultListSize];
			for (int coachingExerciseResult=0; coachingExerciseResult <coachingExerciseResultListSize; coachingExerciseResult++) {
				SCoachingExerciseResultRecord coachingResult = exerciseCoachingResultList.get(coachingExerciseResult);
				// A null record is skipped but keeps its index, so its slot stays null and the
				// array length still equals the list size.
				if (coachingResult == null ) {
					continue;
				} 
				dCoachingResult[coachingExerciseResult] = new SCoachingResult();
				dCoachingResult[coachingExerciseResult].distance = coachingResult.getmDistance();
				dCoachingResult[coachingExerciseResult].endTime = coachingResult.getmEndTime();
				dCoachingResult[coachingExerciseResult].eteMaxMET = coachingResult.getmETEmaximalMET();
				dCoachingResult[coachingExerciseResult].eteResourceRecovery = coachingResult.getmETEresourceRecovery();
				dCoachingResult[coachingExerciseResult].eteTrainingLoadPeak = coachingResult.getmETEtrainingLoadPeak();
				WLOG.d(TAG, " Exercise coach ["+ coachingExerciseResult + "] dst : "+ dCoachingResult[coachingExerciseResult].distance +
						" endtime : " + dCoachingResult[coachingExerciseResult].endTime +
						" eteMaxMet : " + dCoachingResult[coachingExerciseResult].eteMaxMET +
						" eteRecovery : "  + dCoachingResult[coachingExerciseResult].eteResourceRecovery +
						" eteLoadPeak : " + dCoachingResult[coachingExerciseResult].eteTrainingLoadPeak);					
			}

			WLOG.d(TAG, " sendAll ExerciseCoachingResult Records: " + dCoachingResult.length);
			intent.putExtra(Constants.EXTRA_COACHING_RESULT, dCoachingResult);
		} else {
			WLOG.d(TAG, " NO ExerciseCoachingResult Records: sending notthing");
		}
	}

	/**
	 * Holds the id of the last exercise record processed by sendAllResultRecordRecords; only log
	 * lines in that method read it.
	 */
	long id = 0 ;
	/**
	 * Converts exercise records into SExercise entries. Each entry gets a bundle of max speed,
	 * average speed, max heart rate and altitudes, a bounded fitness level, a type code and, when
	 * one is found, a location track. Nothing is attached when the container or its list is
	 * missing or empty.
	 */
	private void sendAllResultRecordRecords(WearableResponseData data, final Intent intent) {
		WLOG.d(TAG, "############### sendAll ExerciseRecord Records#############################Intent####");
		SCoachingResultRecords outputLoadCoachingResultList = data.getCoachingResultRecords();

		if(outputLoadCoachingResultList != null) {
			ArrayList<SCoachingResultRecord> exerciseList = outputLoadCoachingResultList.getsCoachingResultRecords();
			if( exerciseList != null && exerciseList.size() >0) {
				int exerciseListSize = exerciseList.size();
				dExercise = new SExercise[exerciseListSize];
				for(int exerciseCount = 0; exerciseCount<exerciseListSize; exerciseCount++) {
					SCoachingResultRecord exerciseResultRecordRecord = exerciseList.get(exerciseCount);
					WLOG.d(TAG,"############### ID  #############################" + exerciseResultRecordRecord.getId()) ;
					dExercise[exerciseCount] = new SExercise();
					dExercise[exerciseCount].distance = exerciseResultRecordRecord.getmDistance();
					dExercise[exerciseCount].calorie = exerciseResultRecordRecord.getmCalorie();
					dExercise[exerciseCount].duration = exerciseResultRecordRecord.getmDuration();
					dExercise[exerciseCount].heartRate = exerciseResultRecordRecord.getmHeartRate();
					dExercise[exerciseCount].time = exerciseResultRecordRecord.getmTimeStamp();
					Bundle bundleObject = new Bundle();
					bundleObject.putFloat(Constants.MAX_SPEED, exerciseResultRecordRecord.getmMaxSpeed());
					bundleObject.putFloat(Constants.AVERAGE_SPEED, exerciseResultRecordRecord.getmAverageSpeed());
					bundleObject.putFloat(Constants.MAX_HEARTRATE, exerciseResultRecordRecord.getmMaxHeartRate());
					// Altitudes are narrowed with a cast so they fit putFloat, the same call used
					// for the other bundle values.
					bundleObject.putFloat(Constants.MAX_ALTITUDE, (float)exerciseResultRecordRecord.getmMaxAltitude());
					bundleObject.putFloat(Constants.MIN_ALTITUDE, (float)exerciseResultRecordRecord.getmMinAltitude());
					dExercise[exerciseCount].extra = bundleObject;
					WLOG.d(TAG," msd: " + exerciseResultRecordRecord.getmMaxSpeed() + " asd: " + exerciseResultRecordRecord.getmAverageSpeed() + " mhe: " + exerciseResultRecordRecord.getmMaxHeartRate());
					WLOG.d(TAG,"maxA: " +exerciseResultRecordRecord.getmMaxAltitude() + " minA: " +exerciseResultRecordRecord.getmMinAltitude());
					// Levels 1 to 7 pass through unchanged and anything else becomes 1; for
					// example, a level of 0 or 8 is sent as 1.
					switch (exerciseResultRecordRecord.getmFitnessLevel()) {
					case 1:
						dExercise[exerciseCount].fitnessLevel = 1;
						break;
					case 2:
						dExercise[exerciseCount].fitnessLevel = 2;
						break;
					case 3:
						dExercise[exerciseCount].fitnessLevel = 3;
						break;
					case 4:
						dExercise[exerciseCount].fitnessLevel = 4;
						break;
					case 5:
						dExercise[exerciseCount].fitnessLevel = 5;
						break;
					case 6:
						dExercise[exerciseCount].fitnessLevel = 6;
						break;
					case 7:
						dExercise[exerciseCount].fitnessLevel = 7;
						break;
					default: 
						dExercise[exerciseCount].fitnessLevel = 1;
						break;
					}

					// Record types 0 to 3 map to 18002 to 18005; any other type falls back to
					// 18002, so type 9 is sent as 18002.
					switch (exerciseResultRecordRecord.getmType()) {
					case 0:
						dExercise[exerciseCount].type = 18002;
						break;
					case 1:
						dExercise[exerciseCount].type = 18003;
						break;
					case 2:
						dExercise[exerciseCount].type = 18004;
						break;
					case 3:
						dExercise[exerciseCount].type = 18005;
						break;
					default:
						dExercise[exerciseCount].type = 18002;
						break;
					}
					id = exerciseResultRecordRecord.getId();
					WLOG.d(TAG,  exerciseCount + " Output Exercise Data  dst :" + dExercise[exerciseCount].distance  + " cli: " + dExercise[exerciseCount].calorie +
							" dn: " + dExercise[exerciseCount].duration + " he: " + dExercise[exerciseCount].heartRate + " fitnessLevel: "+ dExercise[exerciseCount].fitnessLevel + " exercise type" + dExercise[exerciseCount].type +
							" time: " + dExercise[exerciseCount].time);

					// Locations embedded in the record take priority. Only when there are none are
					// points looked up in GpsDataHelper by the record id. Embedded points carry
					// no altitude or incline and decline data; looked-up points do.
					if (exerciseResultRecordRecord.getLocations() != null && exerciseResultRecordRecord.getLocations().size()>0 ) {


						// If copying the embedded points fails, the exception is caught here.
						// location stays unset for this exercise and the loop moves on to the next
						// record.
						try  {
							int locationCount  = exerciseResultRecordRecord.getLocations().size();
							WLOG.i(TAG, "G Ex sending data: " + locationCount);
							SLocation[] exLocation = new SLocation[locationCount];
							for (int locationCountCh = 0 ; locationCountCh <locationCount; locationCountCh++) {
								exLocation[locationCountCh] = new SLocation();
								CoachLocation gExerciseLocation = exerciseResultRecordRecord.getLocations().get(locationCountCh);
								exLocation[locationCountCh].time = gExerciseLocation.getTi();
								WLOG.d(TAG, locationCountCh+ ": G time :" +gExerciseLocation.getTi());
								exLocation[locationCountCh].latitude = gExerciseLocation.getLa();
								exLocation[locationCountCh].longitude = gExerciseLocation.getLo();
								exLocation[locationCountCh].speed = gExerciseLocation.getSp();
								WLOG.d(TAG, "Output G Ex data row: "  + exerciseCount + " G Data ID: " + id + " te: " + exLocation[locationCountCh].time + " sd: " + exLocation[locationCountCh].speed);
							}
							dExercise[exerciseCount].location = exLocation;
						} catch (Exception e){
							e.printStackTrace();
						}

					} else {

						try {
							// Looks up stored points by the same record id. Each point also gets
							// its altitude and an SExtra with incline and decline distance. A null
							// or empty result, or a failure, leaves location unset.
							List<GPSData> gpsList =  new GpsDataHelper().getGPSAllDataById(exerciseResultRecordRecord.getId());
							if(gpsList != null && gpsList.size() > 0) {
								int sizeG = gpsList.size();
								WLOG.d(TAG, "############### send G ############# sizeG" + sizeG);
								SLocation[] exLocation = new SLocation[sizeG];
								for(int sizeGCount = 0; sizeGCount<sizeG; sizeGCount++) {
									GPSData gpsObject = gpsList.get(sizeGCount);
									exLocation[sizeGCount] = new SLocation();
									exLocation[sizeGCount].time = gpsObject.getmTimeStamp();
									WLOG.d(TAG, sizeGCount+ ": G time :" +gpsObject.getmTimeStamp());
									exLocation[sizeGCount].latitude = gpsObject.getmLatitude();
									exLocation[sizeGCount].longitude = gpsObject.getmLongitude();
									exLocation[sizeGCount].altitude = gpsObject.getmCurrentAltitude();
									exLocation[sizeGCount].speed = gpsObject.getmCurrentSpeed() ;
									WLOG.d(TAG, sizeGCount+ ": G Speed :" +gpsObject.getmCurrentSpeed());
									exLocation[sizeGCount].extra = new SExtra();
									exLocation[sizeGCount].extra.inclineDistance = gpsObject.getmInclineDistance();
									WLOG.d(TAG, sizeGCount+ ": G incline :" +gpsObject.getmInclineDistance());
									WLOG.d(TAG, "G decline :" +gpsObject.getmDeclineDistance());
									exLocation[sizeGCount].extra.declineDistance = gpsObject.getmDeclineDistance();
									WLOG.d(TAG, "Output G data row: "  + exerciseCount + " G Data ID: " + id + " te: " + exLocation[sizeGCount].time + " sd: " + exLocation[sizeGCount].speed + " inc: " + exLocation[sizeGCount].extra.inclineDistance + " dec: " + exLocation[sizeGCount].extra.declineDistance);
								}
								dExercise[exerciseCount].location = exLocation;
							} else {
								WLOG.d(TAG, "############### send G ############################# NONE");
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
				}

				WLOG.d(TAG, " sendAllResultRecordRecords: " + dExercise.length);
				// The array is attached even if some records had no location, so receivers must
				// handle SExercise entries whose location was never set.
				intent.putExtra("EXTRA_EXERCISE_RESULT", dExercise);
			} else {
				WLOG.d(TAG, " NO ExerciseRecord : sending notthing");
			}
		}
	}

	/**
	 * Converts heart-rate records into SHeartRateMonitor entries; as with coaching results, a null
	 * record leaves a null slot. Only a null list is checked, so an empty list still attaches a
	 * zero-length array.
	 */
	private void addHeartRateData(WearableResponseData data, final Intent intent) {
		if( data != null ) {
			HeartRecord heartRateObject = data.getHeartRateResult();
			if( heartRateObject != null && heartRateObject.getHeartRateResultRecords() != null) {
				ArrayList<SHeartRateResultRecord> heartRateResultRecords  = heartRateObject.getHeartRateResultRecords();
				int countHeartRate = heartRateObject.getHeartRateResultRecords().size();
				dHeartRateMonitors = new SHeartRateMonitor[countHeartRate];
				for(int countHeartRateCh = 0; countHeartRateCh<countHeartRate; countHeartRateCh++) {
					SHeartRateResultRecord heartRateResult = heartRateResultRecords.get(countHeartRateCh);
					if(heartRateResult == null ) {
						continue;
					} else  {
						dHeartRateMonitors[countHeartRateCh] = new SHeartRateMonitor();
						// The heart-rate value comes from getmHeartRateResultRecord, and the time
						// from the record's time stamp.
						dHeartRateMonitors[countHeartRateCh].heartRate = heartRateResult.getmHeartRateResultRecord();
						dHeartRateMonitors[countHeartRateCh].time = heartRateResult.getmTimeStamp();
						WLOG.d(TAG," HR record [:" + countHeartRateCh + "] hr : "+ dHeartRateMonitors[countHeartRateCh].heartRate + "time : " + dHeartRateMonitors[countHeartRateCh].time);
					}
				}
				WLOG.d(TAG," HR Records : " + dHeartRateMonitors.length);
				if( dHeartRateMonitors != null) {
					intent.putExtra(Constants.EXTRA_HEART_MONITOR, dHeartRateMonitors);
				}
			}
			else {
				WLOG.d(TAG," NO HR Records: sending notthing");
			}
		}
	}
	/**
	 * Entry point for the outgoing direction. It builds a coaching response whose response code is
	 * the current time in milliseconds, then fills and sends it only when the intent has extras.
	 * An intent without extras produces no response, and any exception is logged without being
	 * rethrown.
	 */
	@Override
	public void parseOutgoingMessage(Intent mSAIntent) {
		WLOG.d(TAG,"Parse  response making");
		try {
			WearableResponseData responseCoachingData = new WearableResponseData();
			responseCoachingData.setResponseMessage(Constants.ACTION_COACHING_RESPONSE_SHEALTH);
			responseCoachingData.setReponseCode(System.currentTimeMillis());
			WLOG.d(TAG,">>>Parsing CoachResponseMeesageToGear ...2 <<<"+mSAIntent.getAction());
			
			// This check is the precondition parseOutgoingMessageAndSendToSync relies on, because
			// each of its sections calls intent.getExtras() directly.
			if(mSAIntent.getExtras() != null){
				parseOutgoingMessageAndSendToSync(responseCoachingData,mSAIntent);
			}

		} catch (Exception e2) {
			WLOG.e(TAG,"sendCoachResponseMeesageToGear parsing error");
		}
	}

}
