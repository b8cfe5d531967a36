package com.welveza.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welveza.db.file.XDBProfileInfo;

/**
 * One server profile of XUIProfileActivity (argument "index"): its name and server address, edited in the
 * screen's working copy.
 */
public class XUIProfileActivityTab extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final XDBProfileInfo profile = XUIProfileActivity.m_LocalSyncDMInfo_t[getArguments().getInt("index")];
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(getActivity());
        name.setText(profile.ProfileName);
        name.addTextChangedListener(new Edited() {
            @Override
            public void afterTextChanged(Editable s) {
                profile.ProfileName = s.toString();
            }
        });
        layout.addView(name);
        EditText url = new EditText(getActivity());
        url.setText(profile.ServerUrl);
        url.addTextChangedListener(new Edited() {
            @Override
            public void afterTextChanged(Editable s) {
                profile.ServerUrl = s.toString();
            }
        });
        layout.addView(url);
        return layout;
    }

    abstract static class Edited implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
