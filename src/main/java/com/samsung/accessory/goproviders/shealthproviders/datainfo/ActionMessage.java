package com.samsung.accessory.goproviders.shealthproviders.datainfo;

/**
 * An action message between the watch and the health app (Gson type only); nothing here reads its members.
 */
public class ActionMessage {
}
