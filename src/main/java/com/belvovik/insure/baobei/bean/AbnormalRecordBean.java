/*
 * Carries seven driving-event counts (collisions, harsh acceleration, harsh deceleration, hard
 * braking, speeding, fatigue and idling) as plain getter and setter pairs with no logic.
 * AbnormalRecoreBean holds the same seven counts as int instead of text.
 */
package com.belvovik.insure.baobei.bean;

public class AbnormalRecordBean {
	/**
	 * Each count is stored as text and starts as null. Nothing checks that it holds a number, so a
	 * reader must parse it and handle null or non-numeric values.
	 */
	private String collisionCount;//碰撞次数
	private String rapeAcceCount;//急加速次数
	private String reduceCount;//急减速次数
	private String slamBrakeCount;//急刹车次数
	private String exceedSpeedCount;//超速次数
	private String fatigueCount;//疲劳驾驶次数
	private String idleCount;//怠速次数
	
	public String getCollisionCount() {
		return collisionCount;
	}
	public void setCollisionCount(String collisionCount) {
		this.collisionCount = collisionCount;
	}
	public String getRapeAcceCount() {
		return rapeAcceCount;
	}
	public void setRapeAcceCount(String rapeAcceCount) {
		this.rapeAcceCount = rapeAcceCount;
	}
	public String getReduceCount() {
		return reduceCount;
	}
	public void setReduceCount(String reduceCount) {
		this.reduceCount = reduceCount;
	}
	public String getSlamBrakeCount() {
		return slamBrakeCount;
	}
	public void setSlamBrakeCount(String slamBrakeCount) {
		this.slamBrakeCount = slamBrakeCount;
	}
	public String getExceedSpeedCount() {
		return exceedSpeedCount;
	}
	public void setExceedSpeedCount(String exceedSpeedCount) {
		this.exceedSpeedCount = exceedSpeedCount;
	}
	public String getFatigueCount() {
		return fatigueCount;
	}
	public void setFatigueCount(String fatigueCount) {
		this.fatigueCount = fatigueCount;
	}
	public String getIdleCount() {
		return idleCount;
	}
	public void setIdleCount(String idleCount) {
		this.idleCount = idleCount;
	}

}
