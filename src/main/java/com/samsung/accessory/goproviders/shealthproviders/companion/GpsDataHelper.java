/*
 * Keeps a map from exercise id to its list of GPS points in a static field, so every instance
 * shares the same data. The first constructed instance creates the map under a class lock. Lookups
 * return the stored list itself, not a copy, and clearing through any instance empties it for all.
 */
package com.samsung.accessory.goproviders.shealthproviders.companion;

import com.samsung.accessory.goproviders.shealthproviders.util.WLOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GpsDataHelper {
    private static HashMap<Long,List<GPSData>> GPSExerciseMap;
    private static final String TAG = "SHealth_Provider - GpsDataHelper";

    public GpsDataHelper()
    {

        synchronized (GpsDataHelper.class)
        {
            if(GPSExerciseMap == null)
            {
                GPSExerciseMap = new HashMap<Long,List<GPSData>>();
            }
        }
    }

    /**
     * Walks the entries and compares each unboxed key with exerciseId, returning the first
     * matching list. It returns null when the map is empty or no id matches.
     */
    public List<GPSData> getGPSAllDataById(long exerciseId) {
        Iterator hmIterator;
        HashMap.Entry mapEntry;
        List<GPSData> listofGpsData = null;
        if ( ( GPSExerciseMap != null ) && ( GPSExerciseMap.size() > 0 ) ) {
            hmIterator = GPSExerciseMap.entrySet().iterator();
            while ( hmIterator.hasNext() ) {
                mapEntry = (HashMap.Entry)hmIterator.next();
                if ( (Long)mapEntry.getKey() == exerciseId ) {
                    WLOG.i( TAG,"getGPSAllDataById exerciseID Found, will return list" );
                    listofGpsData = (List<GPSData>)mapEntry.getValue();
                    break;
                }
            }
        }
        return listofGpsData;
    }
    /**
     * This is synchronized on the instance, not on the class lock the constructor uses.
     */
    public synchronized void clearGPSData()
    {
        WLOG.d( TAG,"clearGPSData" );
        if ( ( GPSExerciseMap != null ) )
        {
            WLOG.d( TAG,"clearGPSData size of List ::" + GPSExerciseMap.size() );
            GPSExerciseMap.clear();
        }
    }
}
