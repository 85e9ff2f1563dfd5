package com.ixronix.com.location;

/**
 * One location fix; offset is its accuracy radius in metres.
 */
public class LonLatBean {

	private float offset;

	public float getOffset() {
		return offset;
	}
}
