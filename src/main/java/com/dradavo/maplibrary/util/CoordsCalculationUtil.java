/*
 * Spherical geometry for two lon/lat points in degrees: the initial bearing in degrees clockwise
 * from north, a text direction for that bearing, the great-circle distance in metres, and the kind
 * of turn between two headings.
 */
package com.dradavo.maplibrary.util;

import java.text.DecimalFormat;

public class CoordsCalculationUtil {
	/**
	 * 地球半径
	 */
	private static double EARTH_RADIUS = 6371000.0; // 尺寸单位m

	/**
	 * 计算方位角度数
	 */
	public static double computeAzimuth(double point1_lon, double point1_lat, double point2_lon, double point2_lat) {
		double azimuth = 0;
		// 把四个坐标点乘以360000再四舍五入，只取整数部分，确保所获取的坐标在地图上是唯一的；
		// 如果两个坐标点在地图上不是唯一的，则视为同一点计算；
		int lat1 = (int) (point1_lat * 360000 + 0.5);
		int lat2 = (int) (point2_lat * 360000 + 0.5);
		int lon1 = (int) (point1_lon * 360000 + 0.5);
		int lon2 = (int) (point2_lon * 360000 + 0.5);

		double radlat1 = Math.toRadians(point1_lat);
		double radlat2 = Math.toRadians(point2_lat);
		double radlng1 = Math.toRadians(point1_lon);
		double radlng2 = Math.toRadians(point2_lon);

		// Because these tests use the scaled integers, points that differ by less than 1/360000
		// degree count as one point, and longitudes that close count as one meridian.
		if (lat1 == lat2 && lon1 == lon2) { // 两个点在同一点
			azimuth = 0.0;
		} else if (lon1 == lon2) { // 两个点在同一经度上
			if (lat1 > lat2) { // 第一个点在第二个点北边
				azimuth = 180.0;
			} else { // 第一个点在第二个点南边
				azimuth = 0.0;
			}
		} else {
			// Computes the central angle between the points with the spherical law of cosines;
			// asin below yields a value from -90 to 90, which the quadrant checks then map onto 0
			// to 360.
			double angle = Math.acos(Math.sin(radlat2) * Math.sin(radlat1)
					+ Math.cos(radlat2) * Math.cos(radlat1) * Math.cos(radlng2 - radlng1));
			azimuth = Math.toDegrees(
					Math.asin(Math.cos(radlat2) * Math.sin(radlng2 - radlng1) / Math.sin(angle)));
			if (lat2 > lat1 && lon2 > lon1) { // 第二个点在第一个点东北方向
			} else if ((lat2 < lat1 && lon2 < lon1) || (lat2 < lat1 && lon2 > lon1)) { // 第二个点在第一个点西南方向和东南方向
				azimuth = 180.0 - azimuth;
			} else if (lat2 >= lat1 && lon2 < lon1) { // 第二个点在第一个点西北方向
				azimuth = 360.0 + azimuth;
			}
		}

		return azimuth;
	}

	/**
	 * 计算方位角
	 */
	public static String computeOrientation(double azimuth) {
		String orientation = "";
		// Only exact values match here; other values fall into 45-degree bands, and 360 or more,
		// or NaN, returns an empty string. For example, 100 gives 东偏南10度.
		if (azimuth == 0.0) { // 正北方向
			orientation = "正北方向";
		} else if (azimuth == 90.0) { // 正东方向
			orientation = "正东方向";
		} else if (azimuth == 180.0) { // 正南方向
			orientation = "正南方向";
		} else if (azimuth == 270.0) { // 正西方向
			orientation = "正西方向";
		} else if (azimuth < 45.0) { // 北偏东
			double angle = azimuth;
			// The pattern keeps at most one decimal, so 30.26 prints as 30.3.
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "北偏东" + df.format(angle) + "度";
		} else if (azimuth < 90.0) { // 东偏北
			double angle = 90.0 - azimuth;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "东偏北" + df.format(angle) + "度";
		} else if (azimuth < 135.0) { // 东偏南
			double angle = azimuth - 90.0;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "东偏南" + df.format(angle) + "度";
		} else if (azimuth < 180.0) { // 南偏东
			double angle = 180.0 - azimuth;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "南偏东" + df.format(angle) + "度";
		} else if (azimuth < 225.0) { // 南偏西
			double angle = azimuth - 180.0;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "南偏西" + df.format(angle) + "度";
		} else if (azimuth < 270.0) { // 西偏南
			double angle = 270.0 - azimuth;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "西偏南" + df.format(angle) + "度";
		} else if (azimuth < 315.0) { // 西偏北
			double angle = azimuth - 270.0;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "西偏北" + df.format(angle) + "度";
		} else if (azimuth < 360.0) { // 北偏西
			double angle = 360.0 - azimuth;
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.#");
			orientation = "北偏西" + df.format(angle) + "度";
		}
		return orientation;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double getDistance(double point1_lon, double point1_lat, double point2_lon, double point2_lat) {
		double radlat1 = rad(point1_lat);
		double radlat2 = rad(point2_lat);
		double a = radlat1 - radlat2;
		double b = rad(point1_lon) - rad(point2_lon);
		// Haversine formula; one degree of latitude along a meridian gives about 111194.9 m.
		double s = 2 * Math.asin(Math.sqrt(
				Math.pow(Math.sin(a / 2), 2) + Math.cos(radlat1) * Math.cos(radlat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounded to four decimal places, which is 0.1 mm.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 获得转向方向
	 */
	public static String getDiversion(double oldOrientation, double newOrientation){
		double sub = newOrientation - oldOrientation;
		if(sub < 0){
			// Brings the difference into 0 to 360 when both headings lie in that range. For
			// example, old 350 and new 10 give -340 + 360 = 20, a right turn, while old 10 and new
			// 350 give 340, a left turn.
			sub = sub + 360.0;
		}
		if(sub < 180.0 && sub >= 20.0){
			return "向右转";
		}
		if(sub >= 180.0 && sub <= 340.0){
			return "向左转";
		}
		// Every real difference falls into one of the three ranges, so the empty result is left
		// only for NaN.
		if(sub > 340.0 || sub < 20.0){
			return "继续前行";
		}
		return "";
	}
}
