package com.samsung.android.hostmanager.pm;

import com.samsung.android.hostmanager.manager.IPackageManager;

/**
 * The base of the per-watch package managers; GearPackageManager gives every member of IPackageManager.
 */
public abstract class PackageManager implements IPackageManager {
}
