// Part of the weather SDK stand-in (see README, "Stand-ins"): one life index of a city (UV, humidity, fine dust,
// ...), a "lifeIndex" entry with its "category" and "type".
package com.samsung.android.weather.common.base.info;

import org.json.JSONObject;

public class LifeIndexInfo extends JsonInfo {

    public LifeIndexInfo(JSONObject data) {
        super(data);
    }

    public String getValue() { return s("value"); }
    public int getLevel() { return i("level"); }
    public String getText() { return s("text"); }
}
