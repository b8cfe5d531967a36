// Stand-in for the health connectivity SDK's JWearableData (no registry serves the vendor's health SDK; see
// README, "Stand-ins"): the health data of the older watches in the JSON form they exchange with the health
// app. It keeps the JSON members as they are, so the data reads and writes back unchanged.
package com.samsung.android.sdk.healthconnectivity.privileged.backwardcompatibility.jdata;

import java.util.LinkedHashMap;

public class JWearableData extends LinkedHashMap<String, Object> {
}
