/*
 * Holds coordinate-system type codes as string constants and a public five-entry float array,
 * EARTH_WEIGHT.
 */
package com.ixronix.com.location;

public class Utils {
	/**
	 * bd09(百度经纬度坐标系)、gcj02(国测局加密经纬度坐标系)、wgs84(标准地球坐标系)
	 */
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_BD09MC = "bd09";
	public static final String CoorType_GCJ02 = "gcj02";

	public static float EARTH_WEIGHT[] = new float[] { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f };// 地球权重

}
