/*
 * Holds four bitmap lists in static fields: complications, dials, hands and background previews.
 * Every instance shares them, and each construction replaces all four with empty lists. Getters
 * index by add order and return null when a list is null or empty. After clearClockBitmapStorage
 * nulls the lists, the getters return null and the add methods throw NullPointerException until a
 * new instance is constructed.
 */
package com.samsung.android.gearfit2plugin.activity.clocks;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class ClockBitmapStorage{
    public final static String TAG = ClockBitmapStorage.class.getSimpleName();
    private static ArrayList<Bitmap> mCompliBitmapList;
    private static ArrayList<Bitmap> mDialBitmapList;
    private static ArrayList<Bitmap> mHandsBitmapList;
    private static ArrayList<Bitmap> mBGBitmapList;

    public ClockBitmapStorage(){
        Log.i(TAG, "ClockBitmapStorage() constructor");

        mCompliBitmapList = new ArrayList<>();
        mDialBitmapList = new ArrayList<>();
        mHandsBitmapList = new ArrayList<>();
        mBGBitmapList = new ArrayList<>();
    }

    /**
     * The index is the position in add order: the first addComplicationBitmap call is index 0. An
     * index outside a non-empty list throws IndexOutOfBoundsException.
     */
    public Bitmap getCompliBitmap(int idx) {
        if(mCompliBitmapList != null && mCompliBitmapList.size() > 0){
            Log.i(TAG, "getCompliBitmap() - index : "+idx+" / size : "+mCompliBitmapList.size());
            return mCompliBitmapList.get(idx);
        }else{
            return null;
        }
    }

    public Bitmap getDialBitmap(int idx){
        if(mDialBitmapList != null && mDialBitmapList.size() > 0){
            Log.i(TAG, "getDialBitmap() - index : "+idx+" / size : "+mDialBitmapList.size());
            return mDialBitmapList.get(idx);
        }else{
            return null;
        }
    }

    public Bitmap getHandsBitmap(int idx){
        if(mHandsBitmapList != null && mHandsBitmapList.size() > 0){
            Log.i(TAG, "getHandsBitmap() - index : "+idx+" / size : "+mHandsBitmapList.size());
            return mHandsBitmapList.get(idx);
        }else{
            return null;
        }
    }

    public Bitmap getBGPreviewBitmap(int idx){
        if(mBGBitmapList != null && mBGBitmapList.size() > 0){
            Log.i(TAG, "getBGPreviewBitmap() - index : "+idx+" / size : "+mBGBitmapList.size());
            return mBGBitmapList.get(idx);
        }else{
            return null;
        }
    }

    public void addComplicationBitmap(Bitmap bmp){
        Log.i(TAG, "addComplicationBitmap()");

        mCompliBitmapList.add(bmp);
    }

    public void addDialBitmap(Bitmap bmp){
        Log.i(TAG, "addDialBitmap()");

        mDialBitmapList.add(bmp);
    }

    public void addHandsBitmap(Bitmap bmp){
        Log.i(TAG, "addHandsBitmap()");

        mHandsBitmapList.add(bmp);
    }

    public void addBGPreviewBitmap(Bitmap bmp){
        Log.i(TAG, "addBGPreviewBitmap()");

        mBGBitmapList.add(bmp);
    }

    public void clearClockBitmapStorage(){
        Log.i(TAG, "clearClockBitmapStorage()");

        mCompliBitmapList = null;
        mDialBitmapList = null;
        mHandsBitmapList = null;
        mBGBitmapList = null;
    }

}
