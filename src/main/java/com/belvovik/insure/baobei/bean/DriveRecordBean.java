/*
 * Holds one drive record as received, with trip times, distance, fuel, speeds and score as text
 * and the ignition-on and ignition-off coordinates as doubles; because it is Serializable, a
 * record can be handed to another screen as an Intent or Bundle extra.
 */
package com.belvovik.insure.baobei.bean;

import java.io.Serializable;

/**
 * 行车记录
 */
public class DriveRecordBean implements Serializable {
	/**
	 * Fixed so that a serialized record can still be read after compatible changes such as adding
	 * a field; changing the type of an existing field still breaks reading an older copy.
	 */
	private static final long serialVersionUID = 1L;
	private String duration;//行驶时长
	private String startTime;//开始时间
	private String endTime;//结束时间
	private String forType;//类型
	private String fuel;//油耗
	private String fuelUnit;//油耗单位
	private String id;//记录ID
	private String identification;//标识
	private String mileage;//里程
	/**
	 * The four coordinates default to 0.0 when the response lacks them, so a record with no fix
	 * reads as a point at latitude 0, longitude 0 rather than as missing.
	 */
	private double offlat;//熄火纬度
	private double offlng;//熄火经度
	private double onlat;//点火纬度
	private double onlng;//点火经度
	private String score;//评分
	/**
	 * Speeds, mileage, fuel and score are strings; parse them before comparing or summing them,
	 * because as text "9" sorts after "10".
	 */
	private String speedAvg;//平均速度
	private String speedMax;//最高速度
	private String speedMin;//最低速度
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getForType() {
		return forType;
	}
	public void setForType(String forType) {
		this.forType = forType;
	}
	public String getFuel() {
		return fuel;
	}
	public void setFuel(String fuel) {
		this.fuel = fuel;
	}
	public String getFuelUnit() {
		return fuelUnit;
	}
	public void setFuelUnit(String fuelUnit) {
		this.fuelUnit = fuelUnit;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdentification() {
		return identification;
	}
	public void setIdentification(String identification) {
		this.identification = identification;
	}
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	public double getOfflat() {
		return offlat;
	}
	public void setOfflat(double offlat) {
		this.offlat = offlat;
	}
	public double getOfflng() {
		return offlng;
	}
	public void setOfflng(double offlng) {
		this.offlng = offlng;
	}
	public double getOnlat() {
		return onlat;
	}
	public void setOnlat(double onlat) {
		this.onlat = onlat;
	}
	public double getOnlng() {
		return onlng;
	}
	public void setOnlng(double onlng) {
		this.onlng = onlng;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getSpeedAvg() {
		return speedAvg;
	}
	public void setSpeedAvg(String speedAvg) {
		this.speedAvg = speedAvg;
	}
	public String getSpeedMax() {
		return speedMax;
	}
	public void setSpeedMax(String speedMax) {
		this.speedMax = speedMax;
	}
	public String getSpeedMin() {
		return speedMin;
	}
	public void setSpeedMin(String speedMin) {
		this.speedMin = speedMin;
	}
}
