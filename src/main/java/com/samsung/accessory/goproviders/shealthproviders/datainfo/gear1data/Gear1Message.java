package com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data;

/**
 * A message of the first watch generation (Gson type only); nothing here reads its members.
 */
public class Gear1Message {
}
