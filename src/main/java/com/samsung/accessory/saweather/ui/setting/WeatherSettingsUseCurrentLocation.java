package com.samsung.accessory.saweather.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.samsung.accessory.saweather.R;
import com.samsung.accessory.saweather.common.Utils;
import com.samsung.android.weather.common.base.info.SettingInfo;
import com.samsung.android.weather.common.weatherdb.retriever.DBRetriever;

/**
 * The "use current location" switch. Turning it on agrees to the privacy policy, which weather
 * refreshes need (Utils.isReAgreement).
 */
public class WeatherSettingsUseCurrentLocation extends Activity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingInfo setting = DBRetriever.getInstance(this).getSettingInfo();
        Switch useLocation = new Switch(this);
        useLocation.setText(R.string.menu_current_city_show);
        useLocation.setChecked(Utils.isReAgreement(this) && setting.getCheckCurrentCityLocation() == 1);
        useLocation.setOnCheckedChangeListener(this);
        setContentView(useLocation);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        DBRetriever retriever = DBRetriever.getInstance(this);
        SettingInfo setting = retriever.getSettingInfo();
        if (isChecked) {
            setting.setPpGrantVersion(Utils.PP_GRANT_VERSION);
        }
        setting.setCheckCurrentCityLocation(isChecked ? 1 : 0);
        retriever.setSettingInfo(setting);
    }
}
