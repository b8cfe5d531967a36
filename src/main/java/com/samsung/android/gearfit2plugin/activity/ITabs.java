/*
 * Tab identifiers and three listener types, one per tab event, that share action(tab).
 */
package com.samsung.android.gearfit2plugin.activity;

public interface ITabs {
    public static final int TAB_SETTING = 2;
    public static final int TAB_INFO = 1;

    interface TabListener {
        void action(int tab);
    }

    interface ISelectTabListener extends TabListener { }
    interface IUnSelectTabListener extends TabListener { }
    interface IConnectTabListener extends TabListener { }
}
