package com.ixronix.dhjgjt.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	/**
	 * Sets the behind view.
	 *
	 * @param view The desired content to display.
	 * @param layoutParams Layout parameters for the view.
	 */
	abstract void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets the behind view.
	 *
	 * @param layoutResID The desired content layout resource id to display.
	 */
	abstract void setBehindContentView(int layoutResID);

	/**
	 * Sets the behind view.
	 *
	 * @param view The desired content to display.
	 */
	abstract void setBehindContentView(View view);

	/**
	 * Retrieves the current SlidingMenu being used by the Activity.
	 *
	 * @return the SlidingMenu used by the Activity
	 */
	abstract SlidingMenu getSlidingMenu();

	/**
	 * Closes the Above view and shows the Behind view.
	 */
    abstract void showMenu();

	/**
	 * Closes the Above View and shows the second Behind view.
	 */
    abstract void showSecondaryMenu();

	/**
	 * Closes the Behind view and shows the Above view.
	 */
    abstract void showContent();

	/**
	 * Controls whether the framework handles the "ActionBar Up" button on the
	 * SlidingActivity.
	 *
	 * @param enabled true to have the framework handle Up, false to
	 *            disable this functionality.
	 */
    abstract void setSlidingActionBarEnabled(boolean enabled);

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	void toggle();
}
