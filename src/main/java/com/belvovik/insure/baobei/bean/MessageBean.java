/*
 * Plain holder for one message, with its title, content, time, type, custom payload and the read
 * flag as an int.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 消息
 */
public class MessageBean {
	/**
	 * Primitive ints default to 0 when the data lacks them, so an unset id reads as 0 and an unset
	 * flag reads as not read.
	 */
	private int id;//ID
	private String sysTime;//时间
	private String title;//标题
	private String msgContent;//内容
	private int newsType;//1 已读
	private String messageType;//消息类型
	private String customContentString;//自定义内容
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSysTime() {
		return sysTime;
	}
	public void setSysTime(String sysTime) {
		this.sysTime = sysTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	/**
	 * Returns the raw int despite the is- prefix; compare it with 1 to test whether the message
	 * has been read.
	 */
	public int isNewsType() {
		return newsType;
	}
	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getCustomContentString() {
		return customContentString;
	}
	public void setCustomContentString(String customContentString) {
		this.customContentString = customContentString;
	}
}
