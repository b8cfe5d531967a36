/*
 * Carries seven on/off notification options across processes as a Parcelable, each written as one
 * byte in a fixed order that readFromParcel mirrors. The nested AlertType enum maps the integers 0
 * to 2, the same values as the ALERTTYPE_ constants, to alert modes and to log strings. Any
 * unknown integer falls back to full-screen pop-ups. Objects are built only through the seven-flag
 * constructor or through CREATOR.
 */
package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSettings implements Parcelable {
    /**
     * These integers equal the AlertType values, so value() and forValue convert between the two
     * forms.
     */
    public static final int ALERTTYPE_FULL_SCREEN_POPUP = 0;
    public static final int ALERTTYPE_MINI_POPUP = 1;
    public static final int ALERTTYPE_NO_ALERT = 2;
    public static final Creator<NotificationSettings> CREATOR = new Creator<NotificationSettings>() {
        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };
    private boolean gestureDetail;
    private boolean indicateOnoff;
    private boolean isOn;
    private boolean screenOnoff;
    private boolean showWhileUsingPhone;
    private boolean showWhileWearingGear;
    private boolean silentPhoneAlert;

    public enum AlertType {
        FULL_SCREEN_POPUP(0),
        MINI_POPUP(1),
        NO_ALERT(2);
        
        /**
         * The integer form of each mode, fixed by its constructor argument.
         */
        private final int value;

        private AlertType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Values outside 0 to 2, such as 5 or -1, return FULL_SCREEN_POPUP instead of throwing.
         */
        public static AlertType forValue(int value) {
            switch (value) {
                case 0:
                    return FULL_SCREEN_POPUP;
                case 1:
                    return MINI_POPUP;
                case 2:
                    return NO_ALERT;
                default:
                    return FULL_SCREEN_POPUP;
            }
        }

        /**
         * Gives a readable label for logs. Passing null throws NullPointerException, because a
         * switch on a null enum does.
         */
        public static String getStringForLogging(AlertType alertType) {
            switch (alertType) {
                case FULL_SCREEN_POPUP:
                    return "Full screen pop-ups";
                case MINI_POPUP:
                    return "Mini pop-ups";
                case NO_ALERT:
                    return "No pop-ups";
                default:
                    return "Full screen pop-ups";
            }
        }
    }

    /**
     * The arguments come in the same order as the parcel bytes. There is no no-argument
     * constructor, so every flag must be given here.
     */
    public NotificationSettings(boolean isOn, boolean showWhileUsingPhone, boolean screenOnoff,
                                boolean gestureDetail, boolean indicateOnoff, boolean showWhileWearingGear,
                                boolean silentPhoneAlert) {
        this.isOn = isOn;
        this.showWhileUsingPhone = showWhileUsingPhone;
        this.screenOnoff = screenOnoff;
        this.gestureDetail = gestureDetail;
        this.indicateOnoff = indicateOnoff;
        this.showWhileWearingGear = showWhileWearingGear;
        this.silentPhoneAlert = silentPhoneAlert;
    }

    /**
     * Used by CREATOR. All seven flags come from the parcel.
     */
    protected NotificationSettings(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Writes each flag as byte 1 or 0, in the same order as the constructor's arguments.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.isOn ? 1 : 0));
        dest.writeByte((byte) (this.showWhileUsingPhone ? 1 : 0));
        dest.writeByte((byte) (this.screenOnoff ? 1 : 0));
        dest.writeByte((byte) (this.gestureDetail ? 1 : 0));
        dest.writeByte((byte) (this.indicateOnoff ? 1 : 0));
        dest.writeByte((byte) (this.showWhileWearingGear ? 1 : 0));
        dest.writeByte((byte) (this.silentPhoneAlert ? 1 : 0));
    }

    /**
     * A flag reads true only when its byte is exactly 1. The order must match writeToParcel, or
     * flags land in the wrong fields.
     */
    public void readFromParcel(Parcel src) {
        this.isOn = src.readByte() == 1;
        this.showWhileUsingPhone = src.readByte() == 1;
        this.screenOnoff = src.readByte() == 1;
        this.gestureDetail = src.readByte() == 1;
        this.indicateOnoff = src.readByte() == 1;
        this.showWhileWearingGear = src.readByte() == 1;
        this.silentPhoneAlert = src.readByte() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public boolean isOn() {
        return this.isOn;
    }

    public void setOn(boolean isOn) {
        this.isOn = isOn;
    }

    /**
     * This setter and the one for indication use names that differ from the fields they write:
     * gestureDetail and indicateOnoff.
     */
    public void setDetailByGesture(boolean onoff) {
        this.gestureDetail = onoff;
    }

    public boolean getDetailByGesture() {
        return this.gestureDetail;
    }

    public void setScreenOnoff(boolean onoff) {
        this.screenOnoff = onoff;
    }

    public boolean getScreenOnoff() {
        return this.screenOnoff;
    }

    public void setIndicationOnoff(boolean onoff) {
        this.indicateOnoff = onoff;
    }

    public boolean getIndicationOnoff() {
        return this.indicateOnoff;
    }

    public boolean getShowWhileUsingPhone() {
        return this.showWhileUsingPhone;
    }

    public void setShowWhileUsingPhone(boolean showWhileUsingPhone) {
        this.showWhileUsingPhone = showWhileUsingPhone;
    }

    public void setShowWhileWearingGear(boolean showWhileWearingGear) {
        this.showWhileWearingGear = showWhileWearingGear;
    }

    public boolean getShowWhileWearingGear() {
        return this.showWhileWearingGear;
    }

    public boolean getSilentPhoneAlert() {
        return this.silentPhoneAlert;
    }

    public void setSilentPhoneAlert(boolean enabled) {
        this.silentPhoneAlert = enabled;
    }
}
