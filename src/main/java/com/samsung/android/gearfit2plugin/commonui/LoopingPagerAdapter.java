/*
 * Requires implementers to report a real item count through getRealCount.
 */
package com.samsung.android.gearfit2plugin.commonui;

public interface LoopingPagerAdapter {

	int getRealCount();
}
