package com.samsung.gear_cards_sdk.model;

import android.view.View;

/**
 * One card of a category: its id, its place in the list (priority, ascending) and whether it is
 * shown (View.VISIBLE) or dismissed (View.GONE). The view is not saved with the card.
 */
public class GearCard {
    public String id;
    public int visibility = View.VISIBLE;
    public transient View cardView;
    private int priority;

    public GearCard(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Takes the saved place of the same card.
     */
    public void clone(GearCard saved) {
        priority = saved.priority;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GearCard && id != null && id.equals(((GearCard) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
