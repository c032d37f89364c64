/*
 * Plain holder for the user's car: plate, model name and yearly version, purchase and insurance
 * times, picture and model link, all as text.
 */
package com.belvovik.insure.baobei.bean;

/**
 * 车辆信息
 */
public class UserCarInfoBean {
	private String carNumber;//车牌号
	private String name;//车型名称
	private String purchaseTime;//购车时间
	private String insureTime;//保险时间
	private String yearly;//年款
	private String carPic;//车辆图片
	private String carType;//车型链接
	
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPurchaseTime() {
		return purchaseTime;
	}
	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public String getInsureTime() {
		return insureTime;
	}
	public void setInsureTime(String insureTime) {
		this.insureTime = insureTime;
	}
	public String getYearly() {
		return yearly;
	}
	public void setYearly(String yearly) {
		this.yearly = yearly;
	}
	public String getCarPic() {
		return carPic;
	}
	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}
	/**
	 * Holds a model link, the same kind of value that CarModel saves with saveCarTypeLink and
	 * sends as the type in updateUserCarInfo.
	 */
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
}
