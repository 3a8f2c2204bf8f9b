/*
 * Stand-in for the AMap SDK's MapActivity: the Activity a MapView lives in. The stand-in map needs
 * nothing from its activity, so this is a plain Activity.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
