/*
 * Plain holder for one car brand as parsed from the server's brand list; every field is text and
 * stays null until its setter runs.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 车品牌
 */
public class CarBrandBean {
	private String brandId;//品牌编号
	private String id;//ID
	private String logo;//品牌图标
	private String manufacturer;//厂商
	private String name;//品牌名称
	private String pinYin;//拼音
	
	/**
	 * CarBrand puts this value, not getId, into the "brand" extra when a brand is picked, so the
	 * two ids must not be swapped.
	 */
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPinYin() {
		return pinYin;
	}
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
