/*
 * Builds and sends signed HTTP requests to a backend through the xUtils library, one public method
 * per endpoint, each returning at once while the outcome arrives on the caller's callback. Every
 * method except checkAPP follows the same steps: take one timestamp, build a RequestParams from
 * BasicUri (PhotoUri for the image upload) plus a path, add a user identifier, the timestamp and a
 * signature over those two, add the endpoint's own fields, and hand the request to x.http().
 * Methods with no identifier parameter read it from the mobile number stored in
 * MySharedPreferences, so they rely on that number having been saved first. The shared instance
 * keeps no per-request state between calls. checkAPP alone reads its own response, and it can
 * close the app.
 */
package com.belvovik.insure.baobei.network;

import com.belvovik.insure.baobei.MyApplication;
import com.belvovik.insure.baobei.utils.EncryptionUtil;
import com.belvovik.insure.baobei.utils.MySharedPreferences;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Http请求统一管理类
 */
public class HttpManager {
    // 实例
    private static HttpManager _httpRequestManager;
    // 服务器共用地址部分
    private static final String BasicUri = System.getProperty("baobei.basicUri", "http://203.0.113.10:88/hsapi/");
    /**
     * Both base addresses are read once, when the class loads, from JVM system properties, falling
     * back to the built-in defaults. Endpoint paths are joined to them by plain string
     * concatenation, so a base set through a property must end with a slash. Only uploadImg builds
     * on PhotoUri; every other signed request builds on BasicUri.
     */
    private static final String PhotoUri = System.getProperty("baobei.photoUri", "http://files.example:88/");
    private static final String token = "";

    /**
     * 返回单例
     *
     * @return 请求数据管理实例
     */
    public static HttpManager getInstance() {
        // Created lazily on the first call; every later call returns that same object. The class
        // holds no fields that change per request, so callers may share the instance freely.
        if (_httpRequestManager == null) {
            _httpRequestManager = new HttpManager();
        }
        return _httpRequestManager;
    }

    /**
     * Milliseconds since the epoch, turned into decimal text by string concatenation. Each signing
     * method calls this once and keeps the result in a local variable. That local fills both the
     * "timestamp" field and the signature input, so the two always carry the same string; calling
     * this twice could give two different values.
     */
    private String getTimeStamp() {
        return System.currentTimeMillis() + "";
    }

    /**
     * The identifier used by calls bound to the current session: the mobile number kept in
     * MySharedPreferences. Methods that send both "userId" and "mobileNo" from this getter
     * therefore send the same value twice. What it returns before any number is stored depends on
     * MySharedPreferences.
     */
    private String getUserId() {
        return MySharedPreferences.getInstance().getMobileNo();
    }


    /**
     * 用户登录
     *
     */
    public void loginBaiduCloud(String userId, String password, Callback.CommonCallback<String> callback) {
        // The userId argument does triple duty here. It is the "userId" field, the signing input
        // and the "mobileNo" field, so callers pass the mobile number. channelId is read from
        // stored preferences at call time. logType "3" and appType "1" are fixed values that
        // logOut repeats.
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "appBaiDuCloudApi/loginBaiduCloud");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("passWord", password);
        params.addBodyParameter("logType", "3");
        params.addBodyParameter("channelId", MySharedPreferences.getInstance().getChannelId());
        params.addBodyParameter("userAppId", "YOUR_BAIDU_APP_ID");
        params.addBodyParameter("appType", "1");
        params.addBodyParameter("timestamp", timestamp);
        // The signature covers only the identifier and the timestamp captured above. The password
        // and the other fields are sent alongside it but are not part of the signing input.
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("mobileNo", userId);
        // The post is asynchronous: this method returns before any response. Success, error,
        // cancel and finish are reported through the supplied callback, which also has to parse
        // the returned text.
        x.http().post(params, callback);
    }

    /**
     * 用户登录
     *
     */
    public void userLogin(String mobileNo, String passWord,
                          Callback.CommonCallback<String> callback) {
        // A login for the main API, separate from loginBaiduCloud. The password goes under the key
        // "password", all lowercase, while loginBaiduCloud and registUser use "passWord". Keys are
        // matched per endpoint, so each spelling has to stay as it is.
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/userLogin");
        params.addBodyParameter("userId", mobileNo);
        params.addBodyParameter("password", passWord);
        // The mobile number serves as both userId and mobileNo, and it is also the value that gets
        // signed.
        params.addBodyParameter("mobileNo", mobileNo);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(mobileNo, timestamp));
        x.http().post(params, callback);
    }

    /**
     * 退出
     *
     */
    public void logOut(Callback.CommonCallback<String> callback) {

        String timestamp = getTimeStamp();

        // Mirrors the fields sent by loginBaiduCloud, with no password and with the identifier
        // taken from stored preferences. Call it while the number is still stored. If the stored
        // number is cleared first, this request carries whatever getUserId returns at that point.
        RequestParams params = new RequestParams(BasicUri + "appBaiDuCloudApi/logoutBaiduCloud");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("logType", "3");
        params.addBodyParameter("channelId", MySharedPreferences.getInstance().getChannelId());
        params.addBodyParameter("userAppId", "YOUR_BAIDU_APP_ID");
        params.addBodyParameter("appType", "1");
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("mobileNo", getUserId());
        x.http().post(params, callback);
    }

    /**
     * 获取百度云消息
     *
     * @param startPage 当前页
     * @param pageCount 每页数量
     */
    public void getUserBaiduCloudNews(String startPage, String pageCount, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "appBaiDuCloudApi/getUserBaiduCloudNews");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("appType", "1");
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // The page arguments are sent as given, with no range checks: startPage goes in
        // "currentPage" and pageCount in "perPageSize".
        params.addBodyParameter("currentPage", startPage);
        params.addBodyParameter("perPageSize", pageCount);
        x.http().post(params, callback);
    }


    public void verifyStatus(Callback.CommonCallback<String> callback, String userId) {
        String timestamp = getTimeStamp();
        // This path is appended straight to the base with no "api/" segment, as are the paths of
        // bindTiminalByQRcode and getUserVersionIntroduction. Unlike loginBaiduCloud, channelId,
        // userAppId and appType are sent as empty strings here, and userId comes from the
        // argument.
        RequestParams params = new RequestParams(BasicUri + "verifyStatusBaiduCloud");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("logType", "3");
        params.addBodyParameter("channelId", "");
        params.addBodyParameter("userAppId", "");
        params.addBodyParameter("appType", "");
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        // Sent as a GET, like getUserInfo; every other signed method in this class posts.
        x.http().get(params, callback);
    }

    /**
     * 获取个人信息
     *
     */
    public void getUserInfo(Callback.CommonCallback<String> callback) {
        // Reads the profile of the number in stored preferences; the caller supplies only the
        // callback.
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/getUserInfo");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // Sent as a GET, with the same parameters added through addBodyParameter as in the posting
        // methods.
        x.http().get(params, callback);
    }

    /**
     * 个人信息修改保存
     *
     */
    public void updateUserInfo(String userName, String sex, String userPhoto, String birthday, Callback.CommonCallback<String> callback) {

        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/updateUserInfo");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("mobileNo", getUserId());
        // Server field names differ from the argument names here: userPhoto is sent as
        // "headImgPath" and birthday as "age". The value is passed through unchanged, with no
        // conversion from a date to an age.
        params.addBodyParameter("headImgPath", userPhoto);
        params.addBodyParameter("age", birthday);
        x.http().post(params, callback);
    }

    /**
     * 注册
     *
     */
    public void registUser(String mobileNo, String passWord, String deviceNO, Callback.CommonCallback<String> callback) {

        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/registUser");
        // The only method that adds its fields with addParameter rather than addBodyParameter; any
        // change should keep that call as it is. Registration happens before a number is stored,
        // so the identifier is the mobileNo argument, not getUserId.
        params.addParameter("userId", mobileNo);
        params.addParameter("timestamp", timestamp);
        params.addParameter("sign",
                EncryptionUtil.sign(mobileNo, timestamp));
        params.addParameter("mobileNo", mobileNo);
        params.addParameter("passWord", passWord);
        // appType is "51" for registration, while the Baidu-cloud calls send "1".
        params.addParameter("appType", "51");
        params.addParameter("deviceNO", deviceNO);
        // No separate user name is asked for; the mobile number fills "userName" as well.
        params.addParameter("userName", mobileNo);
        x.http().post(params, callback);
    }

    /**
     * 完善个人信息
     *
     */
    public void completeUserInfo(Callback.CommonCallback<String> callback, String userId, String nickname, String userPhoto, String sex, String carId, String plateNumber) {

        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/completeUserInfo");
        // The account comes from the userId argument, not from stored preferences, so this works
        // before login data is saved. plateNumber is sent under "carNumber" and nickname under
        // "nickName".
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("nickName", nickname);
        params.addBodyParameter("userPhoto", userPhoto);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("carId", carId);
        params.addBodyParameter("carNumber", plateNumber);

        x.http().post(params, callback);
    }

    /**
     * 验证码获取
     *
     */
    public void getMbValidCode(String phoneNumber, String type, Callback.CommonCallback<String> callback) {

        String timestamp = getTimeStamp();

        // Used before a login exists, so the phone number is the identifier, the signing input and
        // the "mobileNo" field. type is passed through unchanged to tell the server what the code
        // is for.
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/getMbValidCode");
        params.addBodyParameter("userId", phoneNumber);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign", EncryptionUtil.sign(phoneNumber, timestamp));
        params.addBodyParameter("mobileNo", phoneNumber);
        params.addBodyParameter("type", type);
        x.http().post(params, callback);

    }

    /**
     * 校验验证码
     *
     */
    public void checkMbValidCode(String phoneNumber, String type, String verifyCode, Callback.CommonCallback<String> callback) {


        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/checkMbValidCode");
        params.addBodyParameter("userId", phoneNumber);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign", EncryptionUtil.sign(phoneNumber, timestamp));
        params.addBodyParameter("mobileNo", phoneNumber);
        params.addBodyParameter("type", type);
        // The code the user typed goes in "validCode", together with the same number and a type
        // value passed through unchanged.
        params.addBodyParameter("validCode", verifyCode);

        x.http().post(params, callback);
    }

    /**
     * 检测手机号码是否被注册
     *
     */
    public void checkMobileNo(String phoneNumber, Callback.CommonCallback<String> callback) {

        String timestamp = getTimeStamp();

        // Signed with the number being checked, so no stored session is needed.
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/checkMobileNo");
        params.addBodyParameter("userId", phoneNumber);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign", EncryptionUtil.sign(phoneNumber, timestamp));
        params.addBodyParameter("mobileNo", phoneNumber);

        x.http().post(params, callback);
    }

    /**
     * Changes the password of the number in stored preferences. The current password goes in
     * "curPassWord" and the new one in "newPassWord".
     */
    public void modifyUserPwd(String passWord, String newPassWord, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/modifyUserPwd");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign", EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("curPassWord", passWord);
        params.addBodyParameter("newPassWord", newPassWord);
        // Writes the stored number to the xUtils log at error level before sending.
        LogUtil.e(getUserId());
        params.addBodyParameter("mobileNo", getUserId());

        x.http().post(params, callback);
    }

    /**
     * Unlike modifyUserPwd, the identity comes from the phoneNumber argument, so this can run with
     * no stored session. The final modifier on the argument has no effect on the request.
     */
    public void resetUserPwd(final String phoneNumber, String newPassWord, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/resetUserPwd");
        params.addBodyParameter("userId", phoneNumber);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign", EncryptionUtil.sign(phoneNumber, timestamp));
        params.addBodyParameter("mobileNo", phoneNumber);
        params.addBodyParameter("newPassWord", newPassWord);
        x.http().post(params, callback);
    }

    /**
     * 上传图片
     *
     */
    public void uploadImg(File image, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        // The only request built on PhotoUri rather than BasicUri. The identifier, timestamp and
        // signature follow the same pattern as the other calls.
        RequestParams params = new RequestParams(PhotoUri + "fileService/hs/uploadImg.action");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // Multipart encoding lets the File below be sent as a file part next to the plain text
        // fields. It must be set before the request is posted.
        params.setMultipart(true);
        // Passing a File, not a String, puts the image contents in the "upload" part.
        params.addBodyParameter("upload", image);
        x.http().post(params, callback);
    }

    /**
     * 更换手机号验证
     */
    public void updateUserMobileNo(Callback.CommonCallback<String> callback, String userId, String mobileNo, String validCode) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/updateUserMobileNo");
        // The account is named by userId, and only userId is signed. The new mobileNo and its
        // validCode travel as ordinary, unsigned fields.
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("mobileNo", mobileNo);
        params.addBodyParameter("validCode", validCode);
        x.http().post(params, callback);
    }

    /**
     * 获取车辆信息
     */
    public void getUserCarInfo(Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        // Reads the car data of the stored number; no other input is needed.
        RequestParams params = new RequestParams(BasicUri + "api/userCarInfo/getUserCarInfo");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("mobileNo", getUserId());
        x.http().post(params, callback);
    }

    /**
     * 车辆资料保存
     *
     */
    public void updateUserCarInfo(String plateNumber, String carTypeLink, String photoPath, String purchaseTime, String insuranceTime, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userCarInfo/updateUserCarInfo");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // Arguments are renamed for the server: plateNumber to "carNumber", carTypeLink to
        // "carType", photoPath to "carPic" and insuranceTime to "insureTime". purchaseTime keeps
        // its name.
        params.addBodyParameter("carNumber", plateNumber);
        params.addBodyParameter("carType", carTypeLink);
        params.addBodyParameter("carPic", photoPath);
        params.addBodyParameter("purchaseTime", purchaseTime);
        params.addBodyParameter("insureTime", insuranceTime);
        params.addBodyParameter("mobileNo", getUserId());
        x.http().post(params, callback);

    }

    /**
     * 车品牌
     */
    public void getCarInfoList(Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        // The catalogue request sends only the signed identifier; filtering is left to
        // getCarTypeList and getCarNameList.
        RequestParams params = new RequestParams(BasicUri + "api/car/getCarInfoList");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        x.http().post(params, callback);
    }

    /**
     * 车级别型号信息获取
     *
     */
    public void getCarTypeList(String brand, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/car/getCarTypeList");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // The brand string is passed as given, under "brand".
        params.addBodyParameter("brand", brand);
        x.http().post(params, callback);
    }

    /**
     * 车系列信息获取
     *
     */
    public void getCarNameList(String hierarchy, String carBrand, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/car/getCarNameList");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("hierarchy", hierarchy);
        // carBrand is sent under "brand", the same key getCarTypeList uses, and hierarchy is
        // passed unchanged.
        params.addBodyParameter("brand", carBrand);
        x.http().post(params, callback);
    }

    /**
     * 二维码绑定
     *
     */
    public void bindTiminalByQRcode(Callback.CommonCallback<String> callback, String userId, String userName, String mobile, String carId, String sn, String checkCode) {
        String timestamp = getTimeStamp();

        // The path goes straight onto the base with no "api/" segment. Every identifying field,
        // from userId to the scanned sn and checkCode, comes from the arguments rather than from
        // stored preferences.
        RequestParams params = new RequestParams(BasicUri + "bindTiminalByQRcode");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("userName", userName);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("carId", carId);
        params.addBodyParameter("sn", sn);
        params.addBodyParameter("checkCode", checkCode);
        x.http().post(params, callback);

    }

    /**
     * 终端解绑
     *
     */
    public void unBindTiminal(Callback.CommonCallback<String> callback, String userId, String timinalUserId) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/userTiminalApi/unBindTiminal");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        // Two identities travel here: userId is signed, while timinalUserId is an ordinary field.
        params.addBodyParameter("timinalUserId", timinalUserId);
        x.http().post(params, callback);
    }


    /**
     * 获取服务条款
     *
     */
    public void getServiceTerms(Callback.CommonCallback<String> callback, String userId, String appType, String appCategory, String appVersion) {
        String timestamp = getTimeStamp();
        // All of appType, appCategory and appVersion come from the caller, unlike the fixed
        // appType values in the login calls.
        RequestParams params = new RequestParams(BasicUri + "api/serviceTerms/getServiceTerms");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("appType", appType);
        params.addBodyParameter("appCategory", appCategory);
        params.addBodyParameter("appVersion", appVersion);
        x.http().post(params, callback);
    }

    /**
     * 获取版本介绍
     *
     */
    public void getUserVersionIntroduction(Callback.CommonCallback<String> callback, String userId, String appType, String versionType, String versionNum) {
        String timestamp = getTimeStamp();
        // The path has no "api/" segment, like verifyStatus. versionType and versionNum are passed
        // through unchanged.
        RequestParams params = new RequestParams(BasicUri + "userVersionIntroductionApi/getUserVersionIntroduction");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("appType", appType);
        params.addBodyParameter("versionType", versionType);
        params.addBodyParameter("versionNum", versionNum);
        x.http().post(params, callback);
    }

    /**
     * 意见反馈
     *
     */
    public void addFeedback(Callback.CommonCallback<String> callback, String userId, String appType, String feedback) {
        String timestamp = getTimeStamp();
        // The feedback text is sent as a single unsigned field, with no length check on this side.
        RequestParams params = new RequestParams(BasicUri + "api/feedback/addFeedback");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("appType", appType);
        params.addBodyParameter("feedback", feedback);

        x.http().post(params, callback);
    }

    /**
     * 获取默认启动页
     *
     */
    public void getDefaultBootScreen(Callback.CommonCallback<String> callback, String userId) {
        String timestamp = getTimeStamp();
        // Only the signed identifier is sent; the caller chooses which userId to use.
        RequestParams params = new RequestParams(BasicUri + "api/userBootScreenApi/getDefaultBootScreen");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        x.http().post(params, callback);
    }


    /**
     * 检查更新
     */
    public void checkUpdateVerion(Callback.CommonCallback<String> callback, String userId, String platformName, String versionNo, String packName) {
        String timestamp = getTimeStamp();
        // platformName, versionNo and packName are sent as given. Any comparison of versions
        // happens outside this class.
        RequestParams params = new RequestParams(BasicUri + "api/appManageApi/checkUpdateVerion");
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(userId, timestamp));
        params.addBodyParameter("platformName", platformName);
        params.addBodyParameter("versionNo", versionNo);
        params.addBodyParameter("packName", packName);
        x.http().post(params, callback);
    }

    /**
     * 获取最后一行程的记录 findLastDriveRecord
     */
    public void findLastDriveRecord(Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        // Session-bound: the stored number fills both userId and mobileNo, and no record id is
        // needed.
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/findLastDriveRecord");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        x.http().post(params, callback);
    }

    /**
     * 获取指定时间间隔的出行记录
     */
    public void findDriveRecordForTime(String startDate, String endDate, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/findDriveRecordForTime");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // The start and end dates are passed as text in whatever format the caller built; this
        // method does no parsing or range check.
        params.addBodyParameter("startDate", startDate);
        params.addBodyParameter("endDate", endDate);
        x.http().post(params, callback);
    }

    /**
     * 获取一次出行异常
     */
    public void findDriveRecordAbnormalList(String recordId, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/findDriveRecordAbnormalList");
        // Sends no "mobileNo", unlike the other drive-record calls. The record is chosen by
        // recordId alone, alongside the signed identifier.
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("recordId", recordId);
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        x.http().post(params, callback);
    }

    /**
     * 请求实时位置
     */
    public void getRealTimePosition(Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/getRealTimePosition");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // The device number is read from stored preferences at call time, not passed in.
        params.addBodyParameter("deviceNo", MySharedPreferences.getInstance().getDeviceNo());
        x.http().post(params, callback);
    }

    /**
     * 获取某一次轨迹 getTrackList
     */
    public void getTrackList(String recordId, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/getTrackList");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("deviceNo", MySharedPreferences.getInstance().getDeviceNo());
        params.addBodyParameter("recordId", recordId);
        // Writes every field value, including timestamp and deviceNo, to the xUtils log at error
        // level before sending. The signature itself is not logged.
        LogUtil.e("userId=" + getUserId() + "mobileNo=" + getUserId() + "timestamp=" + timestamp + "deviceNo=" + MySharedPreferences.getInstance().getDeviceNo() + "recordId=" + recordId);
        x.http().post(params, callback);

    }

    /**
     * Sends a mobile emergency call with the caller's coordinates as text. Longitude goes under
     * "lon" here, but under "lng" in sendRoadRescueReq, and the plate goes under "carNum" rather
     * than "carNumber"; each endpoint expects its own key. deviceNo comes from stored preferences.
     */
    public void sendMobileEcall(String latString, String lngString, String alarmTime, String carNumber, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/mobileEcall");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("lat", latString);
        params.addBodyParameter("lon", lngString);
        params.addBodyParameter("deviceNo", MySharedPreferences.getInstance().getDeviceNo());

        params.addBodyParameter("alarmTime", alarmTime);
        params.addBodyParameter("carNum", carNumber);
        x.http().post(params, callback);
    }

    /**
     * 发送救援请求
     *
     */
    public void sendRoadRescueReq(String latString, String lngString, String carNumber, String rescueProject, String mActualAddress, Callback.CommonCallback<String> callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/sendRoadRescueReq");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("lat", latString);
        params.addBodyParameter("lng", lngString);
        params.addBodyParameter("carNumber", carNumber);
        // "brand" is always sent empty. The car type is read from stored preferences rather than
        // taken from an argument.
        params.addBodyParameter("brand", "");
        params.addBodyParameter("carType", MySharedPreferences.getInstance().getCarTypeLink());
        // rescueProject is sent as "businessType" and mActualAddress as "address". The stored
        // number fills "userName" too.
        params.addBodyParameter("businessType", rescueProject);
        params.addBodyParameter("address", mActualAddress);
        params.addBodyParameter("userName", getUserId());
        x.http().post(params, callback);
    }

    /**
     * This method and the ones after it take a raw CommonCallback, so the compiler does not check
     * the callback's result type. It queries rescue status by orderId on the "queryRescueMessage"
     * path.
     */
    public void queryRescueMessage(String orderId, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/queryRescueMessage");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));


        params.addBodyParameter("orderId", orderId);
        x.http().post(params, callback);
    }


    /**
     * 查询救援信息
     *
     */
    public void queryPeopleRescueMessage(String orderId, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        // The same fields as queryRescueMessage, but posted to the "getRescue" path.
        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/getRescue");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));

        params.addBodyParameter("orderId", orderId);
        x.http().post(params, callback);
    }

    /**
     * 获取评论
     *
     */
    public void getRescueComment(String id, String rescueType, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/getRescueComment");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // The id argument is sent under "dataId", together with rescueType. There is no
        // "mobileNo", unlike saveRescueComment.
        params.addBodyParameter("dataId", id);
        params.addBodyParameter("rescueType", rescueType);
        x.http().post(params, callback);
    }

    /**
     * 评价保存
     *
     */
    public void saveRescueComment(String id, String type, String rescueType, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/rescueManage/saveRescueComment");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("dataId", id);
        params.addBodyParameter("rescueType", rescueType);
        // type and rescueType are separate fields: rescueType matches the value used with
        // getRescueComment, and type is an extra value from the caller.
        params.addBodyParameter("type", type);
        x.http().post(params, callback);
    }

    /**
     * 获取出行统计
     */

    public void getDrivingCount(String startDate, String endDate, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();
        // A date range passed as text, the same shape as findDriveRecordForTime and
        // markDriveRecordForDate.
        RequestParams params = new RequestParams(BasicUri + "api/statisticsApi/getDrivingCount");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("startDate", startDate);
        params.addBodyParameter("endDate", endDate);

        x.http().post(params, callback);
    }

    /**
     * 获取驾驶风格统计曲线
     */
    public void getStaticDriveStyleChart(String startDate, String endDate, String type, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();
        // The server path is "staticDriveStyleChart", not the method name. type is passed through
        // alongside the dates.
        RequestParams params = new RequestParams(BasicUri + "api/statisticsApi/staticDriveStyleChart");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("startDate", startDate);
        params.addBodyParameter("endDate", endDate);
        params.addBodyParameter("type", type);
        x.http().post(params, callback);
    }

    /**
     * 保存设防设置
     */
    public void addUserFortifySet(String weekpara, String openFlag, String startTime, String endTime, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();
        RequestParams params = new RequestParams(BasicUri + "api/device/addUserFortifySet");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("startTime", startTime);
        params.addBodyParameter("endTime", endTime);
        // "source" is fixed at "1". weekpara and openFlag are passed as given, without checks.
        params.addBodyParameter("source", "1");
        params.addBodyParameter("weekpara", weekpara);
        params.addBodyParameter("openFlag", openFlag);
        x.http().post(params, callback);
    }

    /**
     * 获取设防设置
     */

    public void getUserFortifySet(Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();
        // Reads back the setting saved by addUserFortifySet for the stored number.
        RequestParams params = new RequestParams(BasicUri + "api/device/getUserFortifySet");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        x.http().post(params, callback);
    }

    /**
     * 解绑用户设备
     */

    public void unbindUserDeviceInfo(Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/unbindUserDeviceInfo");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // Sends the device number from stored preferences, so it must still be present when this
        // runs.
        params.addBodyParameter("deviceNo", MySharedPreferences.getInstance().getDeviceNo());
        x.http().post(params, callback);
    }

    /**
     * 设置是否接收消息
     */

    public void msgReceiveOperateRecord(String openFlag, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        RequestParams params = new RequestParams(BasicUri + "api/userInfo/msgReceiveOperateRecord");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        // openFlag is sent as given; getMsgOperateRecord reads the saved choice back.
        params.addBodyParameter("openFlag", openFlag);
        x.http().post(params, callback);
    }

    /**
     * 获取消息接收设置记录
     */

    public void getMsgOperateRecord(Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        // Sends only the session fields; the setting is looked up from the stored number.
        RequestParams params = new RequestParams(BasicUri + "api/userInfo/getMsgOperateRecord");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        x.http().post(params, callback);
    }

    /**
     * 获取出行日历
     *
     */

    public void markDriveRecordForDate(String startDate, String endDate, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();

        // The same fields as findDriveRecordForTime, posted to a different path.
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/markDriveRecordForDate");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("mobileNo", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("startDate", startDate);
        params.addBodyParameter("endDate", endDate);

        x.http().post(params, callback);
    }

    /**
     * 获取某次行程的指定位置
     */


    public void getCertainPosition(String recordId, String type, Callback.CommonCallback callback) {
        String timestamp = getTimeStamp();
        // Like findDriveRecordAbnormalList, this omits "mobileNo". recordId and type pick the
        // position.
        RequestParams params = new RequestParams(BasicUri + "api/driveManagerApi/getCertainPosition");
        params.addBodyParameter("userId", getUserId());
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("sign",
                EncryptionUtil.sign(getUserId(), timestamp));
        params.addBodyParameter("recordId", recordId);
        params.addBodyParameter("type", type);

        x.http().post(params, callback);
    }
    /**
     * 获取产品状态接口，状态为true时退出应用
     *
     */
    public void checkAPP() {
        // Built on a fixed absolute URL instead of BasicUri, and sent with no timestamp, user id
        // or signature. productid "4" and platform "1" are fixed values.
        RequestParams params = new RequestParams("http://www.product-status.example/Supr/getProductStatue");
        params.addBodyParameter("productid", "4");

        params.addBodyParameter("platform", "1");

        // The callback is built here, so the caller gets no result; everything happens in the
        // handlers below.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // The body must be a JSON object. getBoolean throws a JSONException when
                    // "statue" is missing or is neither a boolean nor the text "true"/"false".
                    JSONObject object = new JSONObject(result);
                    boolean statue = object.getBoolean("statue");
                    // Only a true value ends the app through MyApplication.exitApp(); false leaves
                    // it running.
                    if (statue) {
                        MyApplication.getInstance().exitApp();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed to the stack trace, and the
                    // app keeps running.
                    e.printStackTrace();
                }
            }
            // Network and server errors are ignored, so if the status check cannot complete, the
            // app stays open.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            // Cancellation is ignored in the same way.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            // Nothing runs on finish, because no state was set up that would need clearing.
            @Override
            public void onFinished() {

            }
        });
    }

}
