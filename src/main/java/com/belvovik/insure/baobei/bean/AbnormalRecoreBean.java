/*
 * Carries the same seven driving-event counts as AbnormalRecordBean, but as int fields with plain
 * getters and setters and no checks.
 */
package com.belvovik.insure.baobei.bean;

public class AbnormalRecoreBean {
	/**
	 * As int fields, every count starts at 0, so a count that was never set reads the same as a
	 * real zero. The text version gives null in that case. The setters accept any int, negative
	 * values included.
	 */
	private int collisionCount;//碰撞次数
	private int rapeAcceCount;//急加速次数
	private int reduceCount;//急减速次数
	private int slamBrakeCount;//急刹车次数
	private int exceedSpeedCount;//超速次数
	private int fatigueCount;//疲劳驾驶次数
	private int idleCount;//怠速次数
	
	public int getCollisionCount() {
		return collisionCount;
	}
	public void setCollisionCount(int collisionCount) {
		this.collisionCount = collisionCount;
	}
	public int getRapeAcceCount() {
		return rapeAcceCount;
	}
	public void setRapeAcceCount(int rapeAcceCount) {
		this.rapeAcceCount = rapeAcceCount;
	}
	public int getReduceCount() {
		return reduceCount;
	}
	public void setReduceCount(int reduceCount) {
		this.reduceCount = reduceCount;
	}
	public int getSlamBrakeCount() {
		return slamBrakeCount;
	}
	public void setSlamBrakeCount(int slamBrakeCount) {
		this.slamBrakeCount = slamBrakeCount;
	}
	public int getExceedSpeedCount() {
		return exceedSpeedCount;
	}
	public void setExceedSpeedCount(int exceedSpeedCount) {
		this.exceedSpeedCount = exceedSpeedCount;
	}
	public int getFatigueCount() {
		return fatigueCount;
	}
	public void setFatigueCount(int fatigueCount) {
		this.fatigueCount = fatigueCount;
	}
	public int getIdleCount() {
		return idleCount;
	}
	public void setIdleCount(int idleCount) {
		this.idleCount = idleCount;
	}

}
