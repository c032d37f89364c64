/*
 * Holds the alarm-arming schedule: a start and an end time, an on/off flag and a seven-position
 * weekly repeat pattern, all as strings.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 设防信息
 */
public class WarningInfoBean {
	private String beginTime;//开始时间
	private String endTime;//结束时间
	private String openFlag;//是否开启 1开 0关
	private String weekPara;//重复 七位 周一到周日
	
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getOpenFlag() {
		return openFlag;
	}
	public void setOpenFlag(String openFlag) {
		this.openFlag = openFlag;
	}
	/**
	 * Position 0 is Monday and position 6 is Sunday, per the field note.
	 */
	public String getWeekPara() {
		return weekPara;
	}
	public void setWeekPara(String weekPara) {
		this.weekPara = weekPara;
	}
}
