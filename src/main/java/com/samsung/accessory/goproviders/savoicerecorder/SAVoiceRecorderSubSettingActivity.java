package com.samsung.accessory.goproviders.savoicerecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.accessory.goproviders.R;

/**
 * Picks when voice memos go to the phone by themselves: always, only while charging, or off. The
 * position in the transfer array is the stored value.
 */
public class SAVoiceRecorderSubSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.voicerecorder_auto_transfer);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.transfer)));
        list.setItemChecked(SAVoiceRecorderSettings.getSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER,
                SAVoiceRecorderSettings.AUTO_TRANSFER_ALWAYS), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SAVoiceRecorderSettings.setSettings(SAVoiceRecorderSettings.KEY_AUTO_TRANSFER, position);
                finish();
            }
        });
        setContentView(list);
    }
}
