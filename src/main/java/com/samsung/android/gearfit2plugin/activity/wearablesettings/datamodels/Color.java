/*
 * Holds one color as four channel strings plus an id and a color code. The constructor routes
 * through the setters. ColorFlowTable.isSameColor compares only R, G and B, parsing them as
 * integers and ignoring A and the code.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings.datamodels;

public class Color {

    public static final String TAG = Color.class.getSimpleName();

    private String mId = "";
    private String mR = "";
    private String mG = "";
    private String mB = "";
    private String mA = "";
    private String mColorCode = "";

    /**
     * Leaves every field as an empty string until set.
     */
    public Color() { }

    public Color(String id, String r, String g, String b, String a, String code) {
        setId(id);
        setColor(r, g, b, a);
        setColorCode(code);
    }


    public String getId() {
        return mId;
    }

    public String getR() {
        return mR;
    }

    public String getG() {
        return mG;
    }

    public String getB() {
        return mB;
    }

    public String getA() {
        return mA;
    }

    public String getColorCode() { return mColorCode; }

    public void setId(String id) {
        mId = id;
    }

    public void setColor(String r, String g, String b, String a) {
        mR = r;
        mG = g;
        mB = b;
        mA = a;
    }

    public void setColorCode(String code) { mColorCode = code; }
}
