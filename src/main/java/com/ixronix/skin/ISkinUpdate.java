package com.ixronix.skin;

/**
 * A screen that redraws itself with the current skin (SkinPackageManager.mResources).
 */
public interface ISkinUpdate {
	void updateTheme();
}
