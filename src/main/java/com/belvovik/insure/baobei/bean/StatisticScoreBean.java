/*
 * Pairs one drive date, kept as text, with its integer score; a score that was never set reads as
 * 0.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 按日期的分数
 */
public class StatisticScoreBean {
	private int score;//分数
	private String driveDate;//日期
	
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getDriveDate() {
		return driveDate;
	}
	public void setDriveDate(String driveDate) {
		this.driveDate = driveDate;
	}
}
