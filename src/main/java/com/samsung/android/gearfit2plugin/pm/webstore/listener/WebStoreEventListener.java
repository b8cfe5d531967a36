/*
 * Callback interface through which a listener receives a main URL string.
 */
package com.samsung.android.gearfit2plugin.pm.webstore.listener;

public interface WebStoreEventListener {

    public void getMainURLEvent(String mainURL);

}
