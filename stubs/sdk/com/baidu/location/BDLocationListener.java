/*
 * Stand-in for the Baidu location SDK's BDLocationListener: receives the BDLocation a
 * LocationClient finds. The stand-in looks up no places, so onReceivePoi is never called.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
