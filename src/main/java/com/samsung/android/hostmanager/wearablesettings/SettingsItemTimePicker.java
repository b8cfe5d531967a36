/*
 * Holds a time setting as an id and hour and minute strings, and formats them for display in
 * 24-hour or 12-hour style.
 */
package com.samsung.android.hostmanager.wearablesettings;

public class SettingsItemTimePicker {
	String ID;
	String Hour;
	String Minute;

	public SettingsItemTimePicker() {
		this.ID = null;
		this.Hour = null;
		this.Minute = null;
	}
	
	public SettingsItemTimePicker(String id, String hour, String minute) {
		this.ID = id;
		this.Hour = hour;
		this.Minute = minute;
	}

	public void setId(String id) {
		this.ID = id;
	}
	
	public void setHour(String hour) {
		this.Hour = hour;
	}
	
	public void setMinute(String minute) {
		this.Minute = minute;
	}
	
	public String getId() {
		return ID;
	}
	
	public String getHour() {
		return Hour;
	}
	
	public String getMinute() {
		return Minute;
	}
	
	/**
	 * Hour and Minute must be decimal strings, or the parsing calls throw NumberFormatException.
	 * The hour is never zero-padded; only minutes below 10 gain a leading zero. For example, Hour
	 * "9" and Minute "5" in 24-hour mode give "9:05".
	 */
	public String getTime(boolean is24HF) {
		String returnString = null;
		if (is24HF) {
			// 24H
			if (Minute.equals("0")) {
            	returnString = Hour + ":" + "00";
            } else {
            	int minute = Integer.valueOf(Minute).intValue();
            	if (minute < 10) {
            		returnString = Hour + ":" + "0" + Minute;
            	} else {
            		returnString = Hour + ":" + Minute;
            	}
            }
		} else {
			// Hour(12H) Minute AM/PM
			Long midNight = Long.valueOf(86400);	// 24 * 3,600
			Long tmpHour = Long.valueOf(Hour);
			// timeValue is seconds since midnight. The PM test holds when 86400 - timeValue <=
			// 43200, that is, from 12:00 on. For Hour "13" and Minute "5": 46800 + 300 = 47100,
			// and 86400 - 47100 = 39300, so the result is PM.
			Long timeValue = tmpHour * 3600 + Long.valueOf(Minute) * 60;
			// In this branch the shown hour is Hour minus 12 (hour 12 stays 12), followed by " PM". Otherwise Hour is
			// shown unchanged with " AM". Minutes are padded as in the 24-hour case.
			if (Long.valueOf(midNight - timeValue) <= Long.valueOf(43200)) { // PM
				if (Minute.equals("0")) {
					// (h + 11) % 12 + 1 maps 12 to 12 and 13 to 1, so the example above prints
					// "1:05 PM".
					returnString = String.valueOf((Integer.valueOf(Hour).intValue() + 11) % 12 + 1) + ":" + "00" + " " +"PM";
				} else {
					int minute = Integer.valueOf(Minute).intValue();
					if (minute < 10) {
						returnString = String.valueOf((Integer.valueOf(Hour).intValue() + 11) % 12 + 1) + ":" + "0" + Minute + " " +"PM";
					} else {
						returnString = String.valueOf((Integer.valueOf(Hour).intValue() + 11) % 12 + 1) + ":" + Minute + " " +"PM";
					}
				}
			} else { // AM
				if (Minute.equals("0")) {
					returnString = Hour + ":" + "00" + " " +"AM";
				} else {
					int minute = Integer.valueOf(Minute).intValue();
					if (minute < 10) {
						returnString = Hour + ":" + "0" + Minute + " " +"AM";
					} else {
						returnString = Hour + ":" + Minute + " " +"AM";	
					}
				}
			}
		}
		return returnString;
	}
}
