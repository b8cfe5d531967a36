/*
 * Implements the PpmtStatus.View callbacks and the GearCardCollection hooks with empty bodies.
 * Connection and presenter calls therefore have no effect here.
 */
package com.samsung.android.gearfit2plugin.cards;

import android.content.Context;

import com.samsung.android.gearfit2plugin.activity.PpmtStatus;
import com.samsung.gear_cards_sdk.model.GearCard;
import com.samsung.gear_cards_sdk.model.GearCardCollection;

import java.util.Set;

public class PpmtCard extends GearCardCollection implements PpmtStatus.View {

    private void init() {
    }

    @Override
    public Set<GearCard> onCreateView(Context context) {
        // Returns null rather than a set of cards.
        return null;
    }

    @Override
    public void setPresenter(PpmtStatus.Presenter presenter) {

    }

    @Override
    public void onDestroy() {

    }

    private void setCardVisibility(int visible) {

    }

    @Override
    public void deviceConnected() {

    }

    @Override
    public void deviceDisconnected() {

    }

}
