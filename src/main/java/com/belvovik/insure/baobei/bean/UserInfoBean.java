/*
 * Plain holder for the user's profile: contact details, names, avatar path, emergency phone, sex
 * and age, all kept as strings that stay null until set.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 用户信息
 */
public class UserInfoBean {
	private String username;//昵称
	private String mobile;//手机号
	private String number;//用户编号
	private String email;//邮箱
	private String description;//描述
	private String realName;//真实姓名
	private String sex;//性别 0女 1男
	private String headImgPath;//头像地址
	private String emergencyMobile;//紧急联系电话
	private String age;//年龄
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * Sex is a text code, "0" for female and "1" for male per the field note, so compare it with
	 * equals on strings; an unset value is null and matches neither.
	 */
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getHeadImgPath() {
		return headImgPath;
	}
	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}
	public String getEmergencyMobile() {
		return emergencyMobile;
	}
	public void setEmergencyMobile(String emergencyMobile) {
		this.emergencyMobile = emergencyMobile;
	}
	/**
	 * Age is text as well; parse it before any arithmetic, and expect a null or non-numeric value
	 * to fail that parse.
	 */
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
}
