package com.welveza.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welveza.db.file.XDBConRefInfo;

/**
 * The network profile of XUINetProfileActivity: the access point's name and the proxy ("0.0.0.0" for none),
 * edited in the screen's working copy.
 */
public class XUINetProfileActivityTab extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final XDBConRefInfo conRef = XUINetProfileActivity.m_LocalNetworkProfileList_t.ConRef;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(getActivity());
        name.setText(conRef.NAP.NetworkProfileName);
        name.addTextChangedListener(new XUIProfileActivityTab.Edited() {
            @Override
            public void afterTextChanged(Editable s) {
                conRef.NAP.NetworkProfileName = s.toString();
            }
        });
        layout.addView(name);
        EditText proxy = new EditText(getActivity());
        proxy.setText(conRef.PX.Addr);
        proxy.addTextChangedListener(new XUIProfileActivityTab.Edited() {
            @Override
            public void afterTextChanged(Editable s) {
                conRef.PX.Addr = s.toString();
            }
        });
        layout.addView(proxy);
        EditText port = new EditText(getActivity());
        port.setText(String.valueOf(conRef.PX.nPortNbr));
        port.addTextChangedListener(new XUIProfileActivityTab.Edited() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    conRef.PX.nPortNbr = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    conRef.PX.nPortNbr = 0;
                }
            }
        });
        layout.addView(port);
        return layout;
    }
}
