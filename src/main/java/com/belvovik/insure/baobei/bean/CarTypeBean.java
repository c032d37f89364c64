/*
 * Plain text holder for one car series under a brand; all fields start as null.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 车系
 */
public class CarTypeBean {
	private String brand;//品牌
	private String id;//ID
	private String name;//车系名称
	private String pinYin;//拼音
	private String seriesId;//车系编号
	
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * The only field CarTypeListAdapter shows; a null name renders as an empty row.
	 */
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
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
}
