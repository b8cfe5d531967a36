/*
 * Gathers provider-side values: splits the SIM and network operator codes into country and network
 * parts, reads this package's version name, and fetches the sales code system property through a
 * getprop child process. readProviderOperator and readAppVersion fill instance fields that the
 * getters only return, so they must be called first; until then those getters give empty strings.
 */
package com.sec.android.fotaprovider.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sec.android.fotaprovider.common.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProviderInfo
{
	private static final String PACKAGE_NAME = "com.sec.android.fotaprovider";
	private static final String SALESCODE_NONE = "none";
	
	private String mMCC = "";
	private String mSIMMNC = "";
	private String mNetMCC = "";
	private String mNetMNC = "";
	private String mAppVersion = "";
	/**
	 * Static, so one lookup is shared by all instances; SALESCODE_NONE marks not yet read, and a
	 * failed lookup resets it to that so the next call tries again.
	 */
	private static String mSalesCode = SALESCODE_NONE;

	public static boolean isSamsungDevice()
	{
	    if (isSamsungGEDModel()) return false;	// GED 모델은 제외
		return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
	}
	
	private static boolean isSamsungGEDModel() {
	    String model = Build.MODEL;
	    if(model != null && (model.contains("SM-G900FG") || model.contains("GT-I9505G"))) {
	        return true;
	    }
	    return false;
	}
	
	public String getMCC()
	{
		return mMCC;
	}

	public String getSIMMNC()
	{
		return mSIMMNC;
	}

	public String getNetMCC()
	{
		return mNetMCC;
	}

	public String getNetMNC()
	{
		return mNetMNC;
	}

	public String getAppVersion()
	{
		return mAppVersion;
	}

	public void readProviderOperator(Context mContext)
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) { return;}
		
		// SIM fields are filled only when the SIM is ready, while the network fields below are
		// read regardless. For example, an operator string "45005" gives MCC "450" and MNC "05".
		if (TelephonyManager.SIM_STATE_READY == tm.getSimState())
		{
			String operator = tm.getSimOperator();	// MCC + MNC
			if (!TextUtils.isEmpty(operator))
			{
				mMCC = operator.substring(0, 3);
				mSIMMNC = operator.substring(3);
			}
		}
		
		String netOpeator = tm.getNetworkOperator();
		if (!TextUtils.isEmpty(netOpeator))
		{
			mNetMCC = netOpeator.substring(0, 3);
			mNetMNC = netOpeator.substring(3);
		}
	}

	public void readAppVersion(Context mContext)
	{
		PackageManager pm = mContext.getPackageManager();
		if (pm == null) { return;}
		
		try
		{
			PackageInfo pkgInfo = pm.getPackageInfo(PACKAGE_NAME, 0);
			if (pkgInfo == null) { return;}
			if (!TextUtils.isEmpty(pkgInfo.versionName)) { mAppVersion = pkgInfo.versionName;}
		}
		catch (Exception e)
		{
			Log.W(e.toString());
		}
	}
	
	public String getCustomerCode()
	{
		if (SALESCODE_NONE.equals(mSalesCode))
		{
			try
			{
				// The reader is closed by try-with-resources, and the process is destroyed in
				// finally even when reading throws.
				Process process = Runtime.getRuntime().exec(new String[] { "/system/bin/getprop", "ro.csc.sales_code" });
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")))
				{
					mSalesCode = reader.readLine();
					Log.D("SalesCode: " + mSalesCode);
				}
				finally
				{
					process.destroy();
				}
			}
			catch (Exception e)
			{
				mSalesCode = SALESCODE_NONE;
			}
		}
		return mSalesCode;
	}
	
	public String getDeviceID()
	{
		return "";
	}
}
