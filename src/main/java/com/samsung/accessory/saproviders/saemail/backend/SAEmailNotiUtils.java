/*
 * Holds device-state and list helpers for the notification backend: a check that the screen is on
 * and the keyguard unlocked, an in-place quicksort that orders alert items by getdateTime with the
 * largest value first, and a wrapper that runs a Runnable on an AsyncTask background thread. Only
 * isDeviceActive uses the stored context; the sort and async helpers are static.
 */
package com.samsung.accessory.saproviders.saemail.backend;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.AlertNotificationItemList;

import java.util.List;

public class SAEmailNotiUtils {
    private Context mContext;

    public SAEmailNotiUtils(Context context) {
        mContext = context;
    }

    public boolean isDeviceActive() {

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        SAEmailNotiLogs.LogD("SAEmailNotiUtils", "isDeviceActive()-" + "isKeyguardLocked:" + km.isKeyguardLocked() + "_" + "isScreenOn:"
                + pm.isScreenOn());


        // Both conditions are required: a lit screen showing the lock screen counts as inactive,
        // as does an unlocked device with the screen off.
        if (pm.isScreenOn() && !km.isKeyguardLocked()) {
                SAEmailNotiLogs.LogD("SAEmailNotiUtils", "DEVICE IS AWAKE AND UNLOCKED AND UNCOVER :: ACTIVE");
                return true;
            }


        SAEmailNotiLogs.LogD("SAEmailNotiUtils", "INACTIVE");
        return false;
    }

    
    static void swap(List<AlertNotificationItemList> noti, int count, int endIndex) {
            AlertNotificationItemList temp;
          
                        temp= noti.get(count);
                        noti.set(count, noti.get(endIndex));
                        noti.set(endIndex, temp); 
          
    }
    
    /**
     * Partitions around the first element's date-time in descending order: the left scan stops at
     * the first value not larger than the pivot, the right scan at the first not smaller, and
     * those two are swapped. E.g. times [3,5,1]: pivot 3, i stops at 0, j skips 1 and stops at
     * index 1 (5); the swap gives [5,3,1], and recursing on indices 1..2 leaves it unchanged. The
     * list is changed in place and the same list is returned.
     */
    static List<AlertNotificationItemList> quickSort(List<AlertNotificationItemList> noti,int beginIndex,int endIndex)
    {
          int  i = beginIndex;          
          int  j = endIndex;                     
          long pivot  = noti.get(i).getdateTime(); // Pivot is taken as an elements first index
          
          do
          {
              while(noti.get(i).getdateTime() > pivot)
                  i++;
              
              while(noti.get(j).getdateTime() < pivot)
                  j--;
              
              if(i <= j)
              {
                  swap(noti, i, j);
                  i++;
                  j--;
              }
          }while(i<j);

          if(beginIndex<j)
              quickSort(noti, beginIndex, j);
          if(endIndex>i)
              quickSort(noti, i, endIndex);
          return noti;
      }
    
    /**
     * The list must not be empty: with no elements, reading the pivot at index 0 throws
     * IndexOutOfBoundsException.
     */
    public List<AlertNotificationItemList> NotiListSort(List<AlertNotificationItemList> noti) {
        return  quickSort(noti, 0, (noti.size() - 1));
    } 


    public static AsyncTask<Void, Void, Void> runAsync(final Runnable task) {
        AsyncTask<Void, Void, Void> asyncTask =  new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                task.run();
                return null;
            }
        };
        // execute() uses AsyncTask's default serial executor, so tasks queued through here run one
        // after another; the returned task can be used to cancel or wait on it.
        return asyncTask.execute();
    }
}
