package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * A capability message between the watch and the health app (Gson type only); nothing here reads its members.
 */
public class SACapability {
}
