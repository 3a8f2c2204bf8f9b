/*
 * Stand-in for the AMap SDK's AMapException: a failed search or route request.
 */
package com.amap.mapapi.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
