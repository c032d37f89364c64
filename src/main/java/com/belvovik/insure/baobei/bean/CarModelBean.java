/*
 * Plain text holder for one car model of a series, filled from the model list response.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 车型
 */
public class CarModelBean {
	private String carTypeLink;//车型链接
	private String id;//ID
	private String name;//车型名称
	private String yearly;//年款
	
	/**
	 * CarModel sends this link as the car type in updateUserCarInfo and saves it locally once the
	 * server accepts it.
	 */
	public String getCarTypeLink() {
		return carTypeLink;
	}
	public void setCarTypeLink(String carTypeLink) {
		this.carTypeLink = carTypeLink;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getYearly() {
		return yearly;
	}
	public void setYearly(String yearly) {
		this.yearly = yearly;
	}
}
