/*
 * Plain holder for one located point of a trip, tied to its trip through recordId; every field,
 * coordinates included, is kept as text.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 行程中的位置点
 */
public class CertainPositionBean {
	private String address;//地址
	private String fixed;//fixed
	private String id;//ID
	/**
	 * Unlike TrackBean, latitude and longitude here are strings, so they must be parsed to double
	 * before being used as map coordinates, and a null or malformed value fails at that parse.
	 */
	private String lat;//纬度
	private String lng;//经度
	private String recordId;//行程ID
	private String time;//时间
	private String type;//类型
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getFixed() {
		return fixed;
	}
	public void setFixed(String fixed) {
		this.fixed = fixed;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getRecordId() {
		return recordId;
	}
	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
