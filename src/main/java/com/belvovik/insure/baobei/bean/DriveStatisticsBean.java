/*
 * Holds a driving summary as thirteen text fields. These cover harsh acceleration, braking,
 * turning and collision counts, idling, speeding and fatigue figures, maximum and average speed,
 * mileage, trip time, average score and maxScore. It only stores and returns the values it is
 * given; no field is parsed, checked or derived from another.
 */
package com.belvovik.insure.baobei.bean;

public class DriveStatisticsBean {
	/**
	 * Its event names differ from those in AbnormalRecordBean, for example accelTimes here against
	 * rapeAcceCount there, and it adds turnTimes.
	 */
	private String accelTimes;//急加速
	private String brakeTimes;//急刹车
	private String collideTimes;//碰撞
	private String longIding;//怠速
	/**
	 * Speeds, mileage and trip time are kept as text, so their units and number format are
	 * whatever the setter was given; each starts as null.
	 */
	private String maxSpeed;//最大速度
	private String avgSpeed;//平均速度
	private String mileage;//里程
	/**
	 * scoreAvg and maxScore are separate values and neither is computed from the other here, so a
	 * caller must set both.
	 */
	private String scoreAvg;//平均分
	private String speedTimes;//超速
	private String spendTime;//行程时间
	private String tiredDrive;//疲劳驾驶
	private String turnTimes;//急转弯
	private String maxScore;
	
	public String getAccelTimes() {
		return accelTimes;
	}
	public void setAccelTimes(String accelTimes) {
		this.accelTimes = accelTimes;
	}
	public String getBrakeTimes() {
		return brakeTimes;
	}
	public void setBrakeTimes(String brakeTimes) {
		this.brakeTimes = brakeTimes;
	}
	public String getCollideTimes() {
		return collideTimes;
	}
	public void setCollideTimes(String collideTimes) {
		this.collideTimes = collideTimes;
	}
	public String getLongIding() {
		return longIding;
	}
	public void setLongIding(String longIding) {
		this.longIding = longIding;
	}
	public String getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(String maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public String getAvgSpeed() {
		return avgSpeed;
	}
	public void setAvgSpeed(String avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	public String getScoreAvg() {
		return scoreAvg;
	}
	public void setScoreAvg(String scoreAvg) {
		this.scoreAvg = scoreAvg;
	}
	public String getSpeedTimes() {
		return speedTimes;
	}
	public void setSpeedTimes(String speedTimes) {
		this.speedTimes = speedTimes;
	}
	public String getSpendTime() {
		return spendTime;
	}
	public void setSpendTime(String spendTime) {
		this.spendTime = spendTime;
	}
	public String getTiredDrive() {
		return tiredDrive;
	}
	public void setTiredDrive(String tiredDrive) {
		this.tiredDrive = tiredDrive;
	}
	public String getTurnTimes() {
		return turnTimes;
	}
	public void setTurnTimes(String turnTimes) {
		this.turnTimes = turnTimes;
	}
	public String getMaxScore() {
		return maxScore;
	}
	public void setMaxScore(String maxScore) {
		this.maxScore = maxScore;
	}
	
	
}
