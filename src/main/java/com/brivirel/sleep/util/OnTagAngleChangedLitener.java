/*
 * Declares one no-argument callback method for listeners to implement.
 */
package com.brivirel.sleep.util;

public interface OnTagAngleChangedLitener {
	void onTagAngleChanged();
}
