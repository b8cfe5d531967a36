/*
 * Lets a hosted fragment intercept Back: true allows the default back handling, and false consumes
 * it.
 */
package com.samsung.android.gearfit2plugin.activity;

public interface IBackPressListener {
	public boolean onBackPressed();
}
