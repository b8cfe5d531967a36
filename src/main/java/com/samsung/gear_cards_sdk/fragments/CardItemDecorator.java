package com.samsung.gear_cards_sdk.fragments;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the given gap in pixels below each card.
 */
public class CardItemDecorator extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public CardItemDecorator(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}
