package com.samsung.accessory.goproviders.sacontact.datamodel;

/**
 * The favourites the watch fetches travel as SAContactB2ContactFetchModel; their acknowledgement
 * has the same form.
 */
public class SAContactB2FavoriteFetchModel {
    public static class FavouritesAck extends SAContactB2ContactFetchModel.ContactsAck {
    }
}
