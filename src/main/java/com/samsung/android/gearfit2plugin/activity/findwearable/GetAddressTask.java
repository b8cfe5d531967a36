package com.samsung.android.gearfit2plugin.activity.findwearable;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import com.samsung.android.gearfit2plugin.constant.GlobalConst;

/**
 * Reverse-geocodes one Location and posts the text to the given handler as message 3048. The
 * Bundle field carries IsSuccess from the background step to onPostExecute. An AsyncTask runs only
 * once, so the Bundle is never reused.
 */
public class GetAddressTask extends AsyncTask<Location, Void, String>{

    private Handler mhandler = null;
    private static String TAG = "GetAddressTask";
    private Bundle data = new Bundle();

    Context mContext;

    public GetAddressTask(Context context,Handler mhandler) {
           super();
           mContext = context;
           this.mhandler=mhandler;
    }   

    @Override
    protected void onPreExecute() {
           super.onPreExecute();
    }

    /**
    * Get a Geocoder instance, get the latitude and longitude
    * look up the address and return it
    *
    * @return A string containing the address of the current
    * location, null if no address can be found,
    * or an error message
    * @param params The Location you want the address from
    **/
    @Override
    protected String doInBackground(Location... params) {
       // Asks for at most one address. IsSuccess becomes true as soon as the call returns, even
       // with an empty list. Both exception paths return an error string with IsSuccess false.
       Thread.currentThread().setName("AST:GetAddressTask");
           Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
           List<Address> addresses;
           String addressText= "";

           Location loc = params[0];
		   Log.e(TAG,"GeoCoder is present ..? " + android.location.Geocoder.isPresent());
	       try {
		        addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
		        data.putBoolean("IsSuccess", true);
		        Log.d(TAG,"hyunwoo.. adresses is "+addresses);
	         } catch (IOException e1) {
				addressText = "IO Exception trying to get address";
				Log.e(TAG, "IO Exception in getFromLocation()");
				e1.printStackTrace();
				data.putBoolean("IsSuccess", false);
				return addressText;
	       } catch (IllegalArgumentException e2) {
	        	// Error message to post in the log
               String errorString = " Exception. Illegal arguments " +Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service";

               Log.e(TAG, errorString);
               e2.printStackTrace();
               data.putBoolean("IsSuccess", false);
               return errorString;
	       }
		   if (addresses != null && addresses.size() > 0) {
		        Address address = addresses.get(0);
		
		        // Join all address lines, separated by spaces.
		        String addressText1 = "";
		        // Lines are joined with single spaces, so "A" and "B" become "A B". An address
		        // with no lines gives an empty string, which the handler still shows as a success.
		        for(int i=0; i<=address.getMaxAddressLineIndex(); i++) {
		       		addressText1 += address.getAddressLine(i);
		       		if(i!=address.getMaxAddressLineIndex())
		       		addressText1 += " ";
		        }
		         Log.d(TAG,"hyunwoo::displayAddress is " +addressText1);
		        // Replace the "South Korea" country name with "Republic of Korea".
		        if (addressText1.contains("남한 ")) {
		           addressText1 = addressText1.replace("남한 ", "대한민국 ");
	       	 	         }
		       	       return addressText1;
		    } else {
		   	       return null;
		    }
    }

    /**
    * Called once doInBackground() completes. Sends the result to the
    * handler on the UI thread.
    **/
    @Override
    protected void onPostExecute(String ret) {
         // Runs on the UI thread. A null result is still sent, and the handler treats it as a
         // failure.
         Message msg = new Message();
         msg.what = GlobalConst.CMW_LOCATION_SHARE_INFO;
         data.putString("LocationAddress", ret);
         msg.setData(data);
         mhandler.sendMessage(msg);
         Log.e(TAG, "onPostExecute finished");
   }
}
