package com.avos.avoscloud;

/**
 * Stand-in for the LeanCloud SDK's save callback: done(null) after a successful save.
 */
public abstract class SaveCallback {
	public abstract void done(AVException e);
}
