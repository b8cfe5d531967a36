/*
 * Defines a linked chain of tips, each able to report a priority, show with delay flags, hide,
 * report visibility, and expose its next link and underlying instance.
 */
package com.samsung.android.gearfit2plugin.activity.tips;

public interface TipInterface {
    public static interface IFlags {
        static final int SHOW_SHORT_DELAY = 2;
        static final int SHOW_LONG_DELAY = 4;
    }

    public int getPriority();

    public boolean show();

    public boolean show(int flags);

    public boolean isShown();

    public void hide();

    public void setNext(TipInterface next);

    public TipInterface getNext();

    public TipInterface getInstance();
}
