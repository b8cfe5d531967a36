package com.samsung.accessory.goproviders.samusictransfer.list.selectmode;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.accessory.goproviders.R;

public class SelectAllViewHolder {
    public final View itemView;
    public final CheckBox checkBox;
    public final TextView text;

    public SelectAllViewHolder(View itemView) {
        this.itemView = itemView;
        checkBox = (CheckBox) itemView.findViewById(R.id.select_all_checkbox);
        text = (TextView) itemView.findViewById(R.id.select_all_text);
    }
}
