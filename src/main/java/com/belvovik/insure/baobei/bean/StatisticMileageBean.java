/*
 * Holds one day's driving total: distance as a float, time spent as an int and the date as text.
 * The numbers start at 0 and the date at null until they are set.
 */
package com.belvovik.insure.baobei.bean;

public class StatisticMileageBean {
	private float mileage;//行驶里程
	private int spendTime;//行驶时间
	private String driveDate;//日期
	
	public float getMileage() {
		return mileage;
	}
	public void setMileage(float mileage) {
		this.mileage = mileage;
	}
	public int getSpendTime() {
		return spendTime;
	}
	public void setSpendTime(int spendTime) {
		this.spendTime = spendTime;
	}
	public String getDriveDate() {
		return driveDate;
	}
	public void setDriveDate(String driveDate) {
		this.driveDate = driveDate;
	}
	

}
