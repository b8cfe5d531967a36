package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * One point of an exercise route: time, latitude, longitude and speed.
 */
public class CoachLocation {
    private long ti;
    private double la;
    private double lo;
    private float sp;

    public long getTi() {
        return ti;
    }

    public double getLa() {
        return la;
    }

    public double getLo() {
        return lo;
    }

    public float getSp() {
        return sp;
    }
}
