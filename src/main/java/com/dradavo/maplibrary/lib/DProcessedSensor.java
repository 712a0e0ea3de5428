/*
 * Integer codes for processed sensor types, with -1 marking an unsupported type; Compass starts
 * its sensor with TYPE_3D_COMPASS.
 */
package com.dradavo.maplibrary.lib;

public class DProcessedSensor {

	public static final int TYPE_COMPASS_FLAT_ONLY = 1;
	public static final int TYPE_3D_COMPASS = 3;
	public static final int TYPE_3D_COMPASS_AND_DEPRECIATED_ORIENTATION = 101;
	public static final int TYPE_COMPASS_FLAT_ONLY_AND_DEPRECIATED_ORIENTATION = 100;
	public static final int ERROR_UNSUPPORTED_TYPE = -1;

}
