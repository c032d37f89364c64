/*
 * Pairs a date string with the highest speed for that date, a float that reads 0 until set.
 */
package com.belvovik.insure.baobei.bean;

public class StatisticSpeedBean {
	private String driveDate;
	private float maxSpeed;
	
	public float getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public String getDriveDate() {
		return driveDate;
	}
	public void setDriveDate(String driveDate) {
		this.driveDate = driveDate;
	}

	

}
