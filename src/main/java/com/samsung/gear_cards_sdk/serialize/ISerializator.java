package com.samsung.gear_cards_sdk.serialize;

import com.samsung.gear_cards_sdk.model.GearCard;

import java.util.Collection;

/**
 * Saves and loads the cards of one category under a file name.
 */
public interface ISerializator {
    boolean save(Collection<GearCard> gearCards, String filename);

    Collection<GearCard> load(String filename);
}
