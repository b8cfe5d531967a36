package com.samsung.android.gearfit2plugin.activity.setupwizard;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.gearfit2plugin.R;

/**
 * The picture in the middle of the setup wizard's connecting page: the watch being connected.
 */
public class GalaxyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView picture = new ImageView(getActivity());
        picture.setImageResource(R.drawable.gearmanager_watch);
        return picture;
    }
}
