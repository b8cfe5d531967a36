/*
 * Holds one color as text components for red, green, blue and alpha, plus an id and a color code.
 * ColorFlowTable.isSameColor parses red, green and blue with Integer.parseInt, so those must hold
 * decimal integers when compared. Alpha, id and code take no part in that comparison.
 */
package com.samsung.android.hostmanager.wearablesettings.datamodels;

public class Color {

	public static final String TAG = Color.class.getSimpleName();


	private String mId;
	private String mR;
	private String mG;
	private String mB;
	private String mA;

	private String mColorCode;
	
	public Color(){
		mId = "";
		mR = "";
		mG = "";
		mB = "";
		mA = "";
		
		mColorCode = "";
	}
	
	public Color(String id, String r, String g, String b, String a, String colorCode){
		
		setId(id);
		setColor(r, g, b, a);
		setColorCode(colorCode);
		
	}

	public String getId(){
		return mId;
	}

	public String getR(){
		return mR;
	}

	public String getG(){
		return mG;
	}

	public String getB(){
		return mB;
	}

	public String getA(){
		return mA;
	}

	public String getColorCode(){
		return mColorCode;
	}

	public void setId(String id){
		this.mId = id;
	}

	public void setColor(String r, String g, String b, String a){
		this.mR = r;
		this.mG = g;
		this.mB = b;
		this.mA = a;
	}

	public void setColorCode(String colorCode){
		this.mColorCode = colorCode;
	}
}
