/*
 * Plain holder for one entry of a rescue's handling log, a time and a state, both shown as text by
 * HelpListAdapter.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 救援记录
 */
public class HelpLogBean {
	private String createTime;//时间
	private String state;//状态
	
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
