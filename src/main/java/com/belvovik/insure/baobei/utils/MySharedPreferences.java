/*
 * Keeps login state, account, car, alarm and push settings in one private SharedPreferences file,
 * with one key per value. A lazily created single instance reaches the file through the current
 * Application on every call. Each getter returns "" or 0 for an unsaved key. Writes go through
 * apply. saveUserInfo and saveCarInfo copy several bean fields in one call, and clearAll wipes
 * every key, the login flags included.
 */
package com.belvovik.insure.baobei.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.bean.UserCarInfoBean;
import com.belvovik.insure.baobei.bean.UserInfoBean;

/**
 * 本地保存的用户、车辆、设防等信息。未保存的字符串读出 ""，整数读出 0
 */
public class MySharedPreferences {
    /**
     * This is the file name; changing it starts from an empty file and leaves the old values
     * unread.
     */
    private static final String NAME = "baobei";

    /**
     * These strings are the stored keys; renaming one makes values saved under the old key read as
     * "" or 0.
     */
    private static final String IS_LOGIN = "isLogin";
    private static final String IS_AUTO_LOGIN = "isAutoLogin";
    private static final String IS_REMEMBER = "isRemember";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String MOBILE_NO = "mobileNo";
    private static final String DEVICE_NO = "deviceNo";
    private static final String ICCID = "iccid";
    private static final String CHANNEL_ID = "channelId";
    private static final String NICK_NAME = "nickName";
    private static final String HEAD_IMG_PATH = "headImgPath";
    private static final String SEX = "sex";
    private static final String CAR_NUMBER = "carNumber";
    private static final String CAR_NAME = "carName";
    private static final String CAR_TYPE_LINK = "carTypeLink";
    private static final String CAR_PURCHASE_TIME = "carPurchaseTime";
    private static final String CAR_INSURE_TIME = "carInsureTime";
    private static final String CAR_PIC = "carPic";
    private static final String WARNING_START_TIME = "warningStartTime";
    private static final String WARNING_END_TIME = "warningEndTime";
    private static final String WARNING_STATUS = "warningStatus";
    private static final String WARNING_WEEK_PARA = "warningWeekPara";
    private static final String MESSAGE_SETTING = "messageSetting";

    /**
     * Holds no data of its own besides this reference; every value lives in the file, so all
     * callers see the same settings.
     */
    private static MySharedPreferences instance;

    public static MySharedPreferences getInstance() {
        if (instance == null) {
            instance = new MySharedPreferences();
        }
        return instance;
    }

    // 每次从当前的 Application 取
    private SharedPreferences sp() {
        // Android returns the same SharedPreferences object for the same file name, so repeated
        // calls here share one in-memory copy.
        return MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key gives "", so callers cannot tell an unsaved value from a saved empty one.
        return sp().getString(key, "");
    }

    private void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    private int getInt(String key) {
        // A missing key gives 0, which the 1/0 flags below read as "no".
        return sp().getInt(key, 0);
    }

    private void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    // 是否已登录 1 是 0 否
    public int isLogin() {
        return getInt(IS_LOGIN);
    }

    public void saveIsLogin(int value) {
        putInt(IS_LOGIN, value);
    }

    // 是否自动登录 1 是 0 否
    public int isAutoLogin() {
        return getInt(IS_AUTO_LOGIN);
    }

    public void saveIsAutoLogin(int value) {
        putInt(IS_AUTO_LOGIN, value);
    }

    // 是否记住密码 1 是 0 否
    public int isRemember() {
        return getInt(IS_REMEMBER);
    }

    public void saveIsRemember(int value) {
        putInt(IS_REMEMBER, value);
    }

    public String getUserName() {
        return getString(USER_NAME);
    }

    public void saveUserName(String value) {
        putString(USER_NAME, value);
    }

    public String getPassword() {
        return getString(PASSWORD);
    }

    public void savePassword(String value) {
        putString(PASSWORD, value);
    }

    // 手机号，即请求中的 userId
    public String getMobileNo() {
        return getString(MOBILE_NO);
    }

    public void saveMobileNo(String value) {
        putString(MOBILE_NO, value);
    }

    public String getDeviceNo() {
        return getString(DEVICE_NO);
    }

    public void saveDeviceNo(String value) {
        putString(DEVICE_NO, value);
    }

    public String getICCID() {
        return getString(ICCID);
    }

    public void saveICCID(String value) {
        putString(ICCID, value);
    }

    // 推送 channelId
    public String getChannelId() {
        return getString(CHANNEL_ID);
    }

    public String getNickName() {
        return getString(NICK_NAME);
    }

    public void saveNickName(String value) {
        putString(NICK_NAME, value);
    }

    public String getHeadImgPath() {
        return getString(HEAD_IMG_PATH);
    }

    public void saveHeadImgPath(String value) {
        putString(HEAD_IMG_PATH, value);
    }

    // 性别 0 女 1 男
    public String getSex() {
        // Stored as a string, not an int, so callers compare "0" and "1" as text.
        return getString(SEX);
    }

    public void saveSex(String value) {
        putString(SEX, value);
    }

    public String getCarNumber() {
        return getString(CAR_NUMBER);
    }

    public void saveCarNumber(String value) {
        putString(CAR_NUMBER, value);
    }

    public String getCarName() {
        return getString(CAR_NAME);
    }

    public void saveCarName(String value) {
        putString(CAR_NAME, value);
    }

    // 车型链接，救援请求的 carType
    public String getCarTypeLink() {
        return getString(CAR_TYPE_LINK);
    }

    public void saveCarTypeLink(String value) {
        putString(CAR_TYPE_LINK, value);
    }

    public String getCarPurchaseTime() {
        return getString(CAR_PURCHASE_TIME);
    }

    public void saveCarPurchaseTime(String value) {
        putString(CAR_PURCHASE_TIME, value);
    }

    public String getCarInsureTime() {
        return getString(CAR_INSURE_TIME);
    }

    public void saveCarInsureTime(String value) {
        putString(CAR_INSURE_TIME, value);
    }

    public String getCarPic() {
        return getString(CAR_PIC);
    }

    public void saveCarPic(String value) {
        putString(CAR_PIC, value);
    }

    // 设防开始时间 HH:mm
    public String getWarningStartTime() {
        return getString(WARNING_START_TIME);
    }

    public void saveWarningStartTime(String value) {
        putString(WARNING_START_TIME, value);
    }

    // 设防结束时间 HH:mm
    public String getWarningEndTime() {
        return getString(WARNING_END_TIME);
    }

    public void saveWarningEndTime(String value) {
        putString(WARNING_END_TIME, value);
    }

    // 设防开关 "1" 开 "0" 关
    public String getWarningStatus() {
        // Kept as the string "1" or "0", unlike the int flags, so callers compare with equals.
        return getString(WARNING_STATUS);
    }

    public void saveWarningStatus(String value) {
        putString(WARNING_STATUS, value);
    }

    // 重复日期，七位 0/1，周一到周日
    public String getWarningWeekPara() {
        // For example, "1111100" marks Monday to Friday.
        return getString(WARNING_WEEK_PARA);
    }

    public void saveWarningWeekPara(String value) {
        putString(WARNING_WEEK_PARA, value);
    }

    // 接收消息推送 1 是 0 否
    public int getMessageSetting() {
        return getInt(MESSAGE_SETTING);
    }

    public void saveMessageSetting(int value) {
        putInt(MESSAGE_SETTING, value);
    }

    /**
     * 保存界面上显示的用户信息：昵称、头像、性别
     */
    public void saveUserInfo(UserInfoBean userInfo) {
        // The bean's username is stored under the nick name key.
        saveNickName(userInfo.getUsername());
        saveHeadImgPath(userInfo.getHeadImgPath());
        saveSex(userInfo.getSex());
    }

    /**
     * 保存界面上显示的车辆信息；服务器没给车型链接时保留原值
     */
    public void saveCarInfo(UserCarInfoBean carInfo) {
        // Each value is written as given; a null string removes the key in SharedPreferences, so
        // the matching getter then reads "".
        saveCarNumber(carInfo.getCarNumber());
        saveCarName(carInfo.getName());
        saveCarPurchaseTime(carInfo.getPurchaseTime());
        saveCarInsureTime(carInfo.getInsureTime());
        saveCarPic(carInfo.getCarPic());
        // Only the car type link is guarded; a null for it keeps the previously stored link, while
        // nulls in the other fields clear theirs.
        if (carInfo.getCarType() != null) {
            saveCarTypeLink(carInfo.getCarType());
        }
    }

    public void clearAll() {
        // Removes every key in the file, so isLogin, isAutoLogin and isRemember also read 0
        // afterwards.
        sp().edit().clear().apply();
    }
}
