/*
 * Stand-in for the Umeng SDK's common Log switch: when LOG is false the Umeng stand-ins write
 * nothing to the Android log.
 */
package com.umeng.common;

public class Log {
	public static boolean LOG = true;
}
