/*
 * One point of a drive's track: numeric latitude and longitude ready for a map, with speed and
 * time left as text.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 轨迹点
 */
public class TrackBean {
	/**
	 * Both coordinates default to 0.0 if never set.
	 */
	private double lat;//纬度
	private double lng;//经度
	private String speed;//速度
	private String time;//时间
	
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
