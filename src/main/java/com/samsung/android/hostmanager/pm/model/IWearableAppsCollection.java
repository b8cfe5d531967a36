package com.samsung.android.hostmanager.pm.model;

/**
 * A list of watch apps looked up by position or by package name.
 */
public interface IWearableAppsCollection extends Iterable<IWearableApplication> {
    void add(IWearableApplication object);

    int size();

    IWearableApplication get(String packageName);

    IWearableApplication get(int index);

    boolean remove(String packageName);

    boolean remove(IWearableApplication object);
}
