/*
 * Converts a WGS-84 point to GCJ-02 by adding latitude and longitude offsets; points outside a
 * fixed box are returned unchanged, as the same object. The two series of polynomial and sine
 * terms give a shift in metres, and the main method turns those metres into degrees using the
 * ellipsoid constants.
 */
package com.belvovik.insure.baobei.utils;

import com.amap.api.maps2d.model.LatLng;

/**
 * GPS 坐标(WGS-84)转换为高德坐标(GCJ-02)
 */
public class GpsConvert {
    private static final double PI = Math.PI;
    // 克拉索夫斯基椭球参数
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static LatLng transformFromWGSToGCJ(LatLng wgs) {
        double lat = wgs.latitude;
        double lng = wgs.longitude;
        // 国外不偏移
        if (outOfChina(lat, lng)) {
            return wgs;
        }
        // Both series take the point relative to longitude 105 and latitude 35, with x for
        // longitude and y for latitude.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature at this latitude, A(1-EE)/(1-EE·sin²φ)^1.5,
        // times PI/180, turning metres into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // A degree of longitude shrinks with cos(latitude), so the radius of the parallel,
        // A/sqrt(1-EE·sin²φ)·cosφ, is used here.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new LatLng(lat + dLat, lng + dLng);
    }

    private static boolean outOfChina(double lat, double lng) {
        // Tests only a plain latitude/longitude rectangle, with strict comparisons, so points
        // exactly on an edge count as inside.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
