/*
 * Turns the server's JSON response bodies into the app's bean objects, lists and maps, and reads
 * the status envelope that goes with each response. isSuccess and getStatusCode read the
 * resultCode inside the "res" object. getErrorInfo maps a nonzero code to a Chinese message for
 * the user, and isSuccess passes that message to ToastUtil. Every other method is a stateless
 * static parser. Each parser reads its own top-level key directly and never looks at "res", and it
 * throws JSONException to its caller when a required key is missing. The only shared state is the
 * set of key-name constants.
 */
package com.belvovik.insure.baobei.utils;

import com.belvovik.insure.baobei.bean.AbnormalRecordBean;
import com.belvovik.insure.baobei.bean.CarBrandBean;
import com.belvovik.insure.baobei.bean.CarModelBean;
import com.belvovik.insure.baobei.bean.CarTypeBean;
import com.belvovik.insure.baobei.bean.CertainPositionBean;
import com.belvovik.insure.baobei.bean.DriveRecordBean;
import com.belvovik.insure.baobei.bean.DriveStatisticsBean;
import com.belvovik.insure.baobei.bean.HelpLogBean;
import com.belvovik.insure.baobei.bean.MessageBean;
import com.belvovik.insure.baobei.bean.StatisticMileageBean;
import com.belvovik.insure.baobei.bean.StatisticScoreBean;
import com.belvovik.insure.baobei.bean.StatisticSpeedBean;
import com.belvovik.insure.baobei.bean.TrackBean;
import com.belvovik.insure.baobei.bean.UserCarInfoBean;
import com.belvovik.insure.baobei.bean.UserInfoBean;
import com.belvovik.insure.baobei.bean.WarningInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class JsonUtil {

    /**
     * Name of the envelope object that holds the status. isSuccess and getStatusCode both look up
     * resultCode inside it.
     */
    private static String KEY_RES = "res";
    private static String KEY_MSG = "msg";
    /**
     * resultCode is read as text and then parsed to an int, so "0" becomes 0, the only value
     * isSuccess accepts.
     */
    private static String KEY_RESULTCODE = "resultCode";
    private static String KEY_DATA = "data";

    /**
     * 判断请求是否成功
     *
     * @param json json数据
     * @return boolean 请求是否成功
     */
    public static boolean isSuccess(String json) {
        // The raw body is logged before parsing, so a response that fails below still shows up in
        // the log.
        LogUtil.i(json);
        try {
            JSONObject obj = new JSONObject(json);
            // getJSONObject throws JSONException when "res" is missing or is not an object. The
            // catch below turns that into a false result.
            JSONObject statusObj = obj.getJSONObject(KEY_RES);
            // Integer.valueOf throws NumberFormatException on non-numeric text such as "ok". That
            // exception is not a JSONException, so it leaves this method instead of being caught
            // below.
            int statusCode = Integer.valueOf(statusObj.getString(KEY_RESULTCODE));
            // Only a code of exactly 0 counts as success. Every other value, negative ones
            // included, goes to the else branch.
            if (statusCode == 0)
                return true;
            else {
                String statusMsg = getErrorInfo(statusCode);
                // getErrorInfo returns "" for any code it does not list, so only known codes raise
                // a message. For example, 8002 sends the account-or-password message to
                // ToastUtil.shortShow, while 1234 shows nothing and the method still returns
                // false.
                if (statusMsg.length()>0) ToastUtil.shortShow(getErrorInfo(statusCode));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached both for a nonzero code and for a parse failure, so a false result
        // cannot tell the two apart. Use getStatusCode when the actual code matters.
        return false;
    }

    /**
     * 获取请求状态码
     *
     * @param json json数据
     * @return int 状态码，解析失败时为9009
     */
    public static int getStatusCode(String json) {
        LogUtil.i(json);
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject statusObj = obj.getJSONObject(KEY_RES);
            // This is the same lookup as in isSuccess. A non-numeric resultCode throws
            // NumberFormatException out of the method rather than falling through to 9009.
            return Integer.valueOf(statusObj.getString(KEY_RESULTCODE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 9009 is the code that getErrorInfo maps to the unknown-system-error message. A caller
        // that passes this result to getErrorInfo therefore still gets a message when the body was
        // not valid JSON or had no "res".
        return 9009;
    }


    /**
     * 根据错误代码返回错误描述字符串
     *
     * @param errorCode :错误代码
     */
    public static String getErrorInfo(int errorCode) {
        // The empty string is the result for code 0 and for every unlisted code. isSuccess relies
        // on its zero length to skip the toast.
        String errorInfo = "";
        // To support a new server code, add a case here. isSuccess picks the new message up with
        // no further change.
        switch (errorCode) {
            case 7561:
                errorInfo = "绑定了别的设备！";
                break;
            case 7562:
                errorInfo = "激活失败！";
                break;
            case 7563:
                errorInfo = "不存在的SN！";
                break;
            case 7564:
                errorInfo = "绑定关系不存在！";
                break;
            case 7565:
                errorInfo = "非法用户,请注册后登录！";
                break;
            case 7566:
                errorInfo = "已经绑定了一款同类型的设备！";
                break;
            case 8002:
                errorInfo = "账户或者密码错误！";
                break;
            case 8003:
                errorInfo = "请重新登录！";
                break;
            case 8004:
                errorInfo = "创建账户资料失败！";
                break;
            case 9001:
                errorInfo = "签名错误";
                break;
            case 9002:
                errorInfo = "用户ID不存在错误";
                break;
            case 9003:
                errorInfo = "参数错误";
                break;
            case 9004:
                errorInfo = "订购关系错误";
                break;
            case 9005:
                errorInfo = "接口调用失败";
                break;
            case 9006:
                errorInfo = "请求过于频繁";
                break;
            case 9009:
                errorInfo = "系统异常(未知的错误)";
                break;
            case 9022:
                errorInfo = "参数对应的数据列不存在";
                break;
            case 9046:
                errorInfo = "验证单个应用使用流量和应用流量和是否超过娱乐流量总和";
                break;
            case 9050:
                errorInfo = "记录已存在，请勿重复提交";
                break;
            case 9051:
                errorInfo = "用户绑定平安亲人错误";
                break;
            case 9052:
                errorInfo = "终端当月下载剩余流量为0";
                break;
            case 9053:
                errorInfo = "取消绑定平安亲人错误，请检查gsmsn、userid";
                break;
            case 9054:
                errorInfo = "无行车记录！";
                break;
            case 9056:
                errorInfo = "查车无最近的轨迹";
                break;
            case 9060:
                errorInfo = "新闻列表有最新记录，需要重新调取首页列表";
                break;
            case 9080:
                errorInfo = "验证码错误或者验证码已经过期！";
                break;
            case 9081:
                errorInfo = "手机号码已注册！";
                break;
            case 9082:
                errorInfo = "完善用户资料无法识别的userId！";
                break;
            case 9083:
                errorInfo = "修改密码（原密码错误）！";
                break;
            case 9084:
                errorInfo = "该手机号码未被注册";
                break;
            case 9085:
                errorInfo = "账号已注册！";
                break;
            case 9086:
                errorInfo = "无法识别的userId！";
                break;
            case 9088:
                errorInfo = "该手机号已被使用！";
                break;
            case 9089:
                errorInfo = "该邮箱已被使用！";
                break;
            case 9090:
                errorInfo = "该账号已被绑定！";
                break;
            case 9091:
                errorInfo = "注册获取userId异常(bizservice系统)！";
                break;
            case 9092:
                errorInfo = "正在同步账户,请重新登录！";
                break;
            case 9093:
                errorInfo = "该车连号已被使用！";
                break;
            case 9099:
                errorInfo = "外部接口统一错误码！";
                break;
            case 9100:
                errorInfo = "车辆无服务资格！";
                break;
            case 9200:
                errorInfo = "无道路救援请求！";
                break;
            // An unlisted code leaves errorInfo empty instead of producing a generic message.
            default:
                break;
        }
        return errorInfo;
    }

    /**
     * 获取用户信息
     * @param json json数据
     * @return UserInfoBean 用户信息实体类
     * */
    public static UserInfoBean getUserInfo(String json) throws JSONException{
        // The fields come from the nested "userInfo" object. All ten keys are required, and each
        // value is copied as a string, age included. One missing key throws JSONException and no
        // bean is returned.
        JSONObject resObj = new JSONObject(json).getJSONObject("userInfo");
        UserInfoBean userInfo = new UserInfoBean();
        userInfo.setUsername(resObj.getString("username"));
        userInfo.setMobile(resObj.getString("mobile"));
        userInfo.setNumber(resObj.getString("number"));
        userInfo.setEmail(resObj.getString("email"));
        userInfo.setDescription(resObj.getString("description"));
        userInfo.setRealName(resObj.getString("realName"));
        userInfo.setSex(resObj.getString("sex"));
        userInfo.setHeadImgPath(resObj.getString("headImgPath"));
        userInfo.setEmergencyMobile(resObj.getString("emergencyMobile"));
        userInfo.setAge(resObj.getString("age"));
        return userInfo;
    }

    /**
     * 获取车辆信息
     * @param json json数据
     * @return UserCarInfoBean 车辆信息实体类
     * */
    public static UserCarInfoBean getCarInfo(String json) throws JSONException{
        // The fields come from the nested "carDetail" object. The six keys read before the carType
        // check are required, and a missing one throws JSONException.
        JSONObject resObj = new JSONObject(json).getJSONObject("carDetail");
        UserCarInfoBean carInfo = new UserCarInfoBean();
        carInfo.setCarNumber(resObj.getString("carNumber"));
        carInfo.setName(resObj.getString("name"));
        carInfo.setPurchaseTime(resObj.getString("purchaseTime"));
        carInfo.setInsureTime(resObj.getString("insureTime"));
        carInfo.setYearly(resObj.getString("yearly"));
        carInfo.setCarPic(resObj.getString("carPic"));
        // carType is optional. When the key is absent, the setter is never called and the bean
        // keeps whatever value it starts with.
        if (resObj.has("carType")){
            carInfo.setCarType(resObj.getString("carType"));
        }

        return carInfo;
    }

    /**
     * 获取设备号
     * @param json json数据
     * @return String 设备号
     * */
    public static  String getDeviceNo(String json) throws JSONException{
        // deviceNo is read from the top level of the body, with no envelope object around it.
        return new JSONObject(json).getString("deviceNo");
    }

    /**
     * 获取ICCID
     * @param json json数据
     * @return String ICCID
     * */
    public static  String getICCID(String json) throws JSONException{
        // The value returned as the ICCID comes from the "payAccount" key. No key named ICCID is
        // read.
        return new JSONObject(json).getString("payAccount");
    }

    /**
     * 获取车品牌列表
     * @param json json数据
     * @return ArrayList<CarBrandBean> 品牌列表
     * */
    public static ArrayList<CarBrandBean> getCarBrandList(String json) throws JSONException{
        // Each element of the "list" array becomes one bean, in array order. An empty array gives
        // an empty list, and any element missing one of the six keys aborts the whole parse, so no
        // partial list is returned.
        JSONObject obj = new JSONObject(json);
        ArrayList<CarBrandBean> arrayData = new ArrayList<>();
        JSONArray array = obj.getJSONArray("list");
        for (int i =0;i<array.length();i++){
            JSONObject infoObj = array.getJSONObject(i);
            CarBrandBean infoListBean = new CarBrandBean();
            infoListBean.setBrandId(infoObj.getString("brandId"));
            infoListBean.setId(infoObj.getString("id"));
            infoListBean.setLogo(infoObj.getString("logo"));
            infoListBean.setManufacturer(infoObj.getString("manufacturer"));
            infoListBean.setName(infoObj.getString("name"));
            infoListBean.setPinYin(infoObj.getString("pinYin"));
            arrayData.add(infoListBean);
        }
        return arrayData;
    }

    /**
     * 获取车系列表
     * @param json json数据
     * @return ArrayList<CarTypeBean> 车系列表
     * */
    public static ArrayList<CarTypeBean> getCarTypeList(String json) throws JSONException{
        // The same list pattern as getCarBrandList applies. Elements keep their order, and all
        // five keys per element are required.
        JSONObject obj = new JSONObject(json);
        ArrayList<CarTypeBean> arrayData = new ArrayList<>();
        JSONArray array = obj.getJSONArray("list");
        for (int i =0;i<array.length();i++){
            JSONObject infoObj = array.getJSONObject(i);
            CarTypeBean infoListBean = new CarTypeBean();
            infoListBean.setBrand(infoObj.getString("brand"));
            infoListBean.setId(infoObj.getString("id"));
            infoListBean.setName(infoObj.getString("name"));
            infoListBean.setPinYin(infoObj.getString("pinYin"));
            infoListBean.setSeriesId(infoObj.getString("seriesId"));
            arrayData.add(infoListBean);
        }
        return arrayData;
    }

    /**
     * 获取车型列表
     * @param json json数据
     * @return ArrayList<CarModelBean> 车型列表
     * */
    public static ArrayList<CarModelBean> getCarModelList(String json) throws JSONException{
        // The same list pattern applies. All four keys per element are required, and yearly stays
        // a string.
        JSONObject obj = new JSONObject(json);
        ArrayList<CarModelBean> arrayData = new ArrayList<>();
        JSONArray array = obj.getJSONArray("list");
        for (int i =0;i<array.length();i++){
            JSONObject infoObj = array.getJSONObject(i);
            CarModelBean infoListBean = new CarModelBean();
            infoListBean.setCarTypeLink(infoObj.getString("carTypeLink"));
            infoListBean.setId(infoObj.getString("id"));
            infoListBean.setName(infoObj.getString("name"));
            infoListBean.setYearly(infoObj.getString("yearly"));
            arrayData.add(infoListBean);
        }
        return arrayData;
    }

    /**
     * 获取行车记录
     * @param json json数据
     * @return DriveRecordBean 行车记录
     * */
    public static DriveRecordBean getDriveRecord(String json) throws JSONException{
        // The single record sits under the "data" object. It uses the same key-to-setter mapping
        // as each element in getDeiveRecordList, so a change to one mapping should be made in
        // both.
        JSONObject data = new JSONObject(json).getJSONObject("data");
        DriveRecordBean record = new DriveRecordBean();
        record.setDuration(data.getString("duration"));
        record.setStartTime(data.getString("startTime"));
        record.setEndTime(data.getString("endTime"));
        record.setForType(data.getString("forType"));
        record.setFuel(data.getString("fuel"));
        record.setFuelUnit(data.getString("fuelUnit"));
        record.setId(data.getString("id"));
        record.setIdentification(data.getString("identification"));
        record.setMileage(data.getString("mileage"));
        // Only the four coordinates are converted to double. Everything else stays a string. A
        // non-numeric coordinate such as "" throws NumberFormatException, which is not the
        // JSONException the method declares.
        record.setOfflat(Double.valueOf(data.getString("offlat")));
        record.setOfflng(Double.valueOf(data.getString("offlng")));
        record.setOnlat(Double.valueOf(data.getString("onlat")));
        record.setOnlng(Double.valueOf(data.getString("onlng")));
        record.setScore(data.getString("score"));
        record.setSpeedAvg(data.getString("speedAvg"));
        record.setSpeedMax(data.getString("speedMax"));
        record.setSpeedMin(data.getString("speedMin"));
        return record;
    }

    /**
     * 获取行车记录列表
     * @param json json数据
     * @return ArrayList<DriveRecordBean> 行车记录列表
     * */
    public static ArrayList<DriveRecordBean> getDeiveRecordList(String json) throws JSONException{
        // Each element of "list" is mapped exactly as getDriveRecord maps its single "data"
        // object, including the double conversion of the four coordinates. Order is kept, and an
        // empty array gives an empty list.
        JSONArray data = new JSONObject(json).getJSONArray("list");
        ArrayList<DriveRecordBean> recordList = new ArrayList<>();

        for (int i = 0; i<data.length(); i++){
            JSONObject recordObj = data.getJSONObject(i);
            DriveRecordBean recordBean = new DriveRecordBean();
            recordBean.setDuration(recordObj.getString("duration"));
            recordBean.setStartTime(recordObj.getString("startTime"));
            recordBean.setEndTime(recordObj.getString("endTime"));
            recordBean.setForType(recordObj.getString("forType"));
            recordBean.setFuel(recordObj.getString("fuel"));
            recordBean.setFuelUnit(recordObj.getString("fuelUnit"));
            recordBean.setId(recordObj.getString("id"));
            recordBean.setIdentification(recordObj.getString("identification"));
            recordBean.setMileage(recordObj.getString("mileage"));
            recordBean.setOfflat(Double.valueOf(recordObj.getString("offlat")));
            recordBean.setOfflng(Double.valueOf(recordObj.getString("offlng")));
            recordBean.setOnlat(Double.valueOf(recordObj.getString("onlat")));
            recordBean.setOnlng(Double.valueOf(recordObj.getString("onlng")));
            recordBean.setScore(recordObj.getString("score"));
            recordBean.setSpeedAvg(recordObj.getString("speedAvg"));
            recordBean.setSpeedMax(recordObj.getString("speedMax"));
            recordBean.setSpeedMin(recordObj.getString("speedMin"));
                    recordList.add(recordBean);
        }
        return recordList;
    }

    /**
     * 获取异常行车记录
     * @param json json数据
     * @return AbnormalRecordBean 异常行车记录
     * */
    public static AbnormalRecordBean getAbnormalRecord(String json) throws JSONException{
        // The seven event counters are stored as the raw strings the server sent. No numeric
        // conversion happens here.
        JSONObject data = new JSONObject(json).getJSONObject("abnormal");
        AbnormalRecordBean abnormal = new AbnormalRecordBean();
        abnormal.setCollisionCount(data.getString("collisionCount"));
        abnormal.setRapeAcceCount(data.getString("rapeAcceCount"));
        abnormal.setReduceCount(data.getString("reduceCount"));
        abnormal.setSlamBrakeCount(data.getString("slamBrakeCount"));
        abnormal.setExceedSpeedCount(data.getString("exceedSpeedCount"));
        abnormal.setFatigueCount(data.getString("fatigueCount"));
        abnormal.setIdleCount(data.getString("idleCount"));
        return abnormal;
    }


    /**
     * 获取行车统计信息
     * @param json json数据
     * @return DriveStatisticsBean 行车统计数据
     * */
    public static DriveStatisticsBean getDriveStatistics(String json) throws JSONException{
        // All thirteen keys under "drivingCount" are required and copied as strings. One missing
        // key throws JSONException before any bean is returned.
        JSONObject data = new JSONObject(json).getJSONObject("drivingCount");
        DriveStatisticsBean statisticsBean = new DriveStatisticsBean();
        statisticsBean.setAccelTimes(data.getString("accelTimes"));
        statisticsBean.setBrakeTimes(data.getString("brakeTimes"));
        statisticsBean.setCollideTimes(data.getString("collideTimes"));
        statisticsBean.setLongIding(data.getString("longIding"));
        statisticsBean.setMaxSpeed(data.getString("maxSpeed"));
        statisticsBean.setMileage(data.getString("mileage"));
        statisticsBean.setScoreAvg(data.getString("scoreAvg"));
        statisticsBean.setSpeedTimes(data.getString("speedTimes"));
        statisticsBean.setSpendTime(data.getString("spendTime"));
        statisticsBean.setTiredDrive(data.getString("tiredDrive"));
        statisticsBean.setTurnTimes(data.getString("turnTimes"));
        statisticsBean.setMaxScore(data.getString("maxScore"));
        statisticsBean.setAvgSpeed(data.getString("avgSpeed"));
        return statisticsBean;
    }

    /**
     * 获取按日期的分数统计
     * @param json json数据
     * @return ArrayList<StatisticScoreBean> 统计分数据
     * */
    public static ArrayList<StatisticScoreBean> getStatisticScore(String json) throws JSONException{
        // One bean is built per element of "list", in array order, for use as points of a per-date
        // series.
        JSONArray dataArray = new JSONObject(json).getJSONArray("list");
        ArrayList<StatisticScoreBean> scoreArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length(); i++){
            JSONObject scoreObj = dataArray.getJSONObject(i);
            StatisticScoreBean scoreBean = new StatisticScoreBean();
            // Integer.valueOf accepts only whole-number text. "85" becomes 85, while "85.0" or ""
            // throws NumberFormatException.
            scoreBean.setScore(Integer.valueOf(scoreObj.getString("score")));
            // substring(5,10) keeps characters 5 through 9. For a value laid out as yyyy-MM-dd…
            // this leaves MM-dd as a short label. A driveDate shorter than ten characters throws
            // StringIndexOutOfBoundsException.
            scoreBean.setDriveDate(scoreObj.getString("driveDate").substring(5,10));
            scoreArray.add(scoreBean);
        }
        return scoreArray;
    }

    /**
     * 获取按日期的最高车速统计
     * @param json json数据
     * @return ArrayList<StatisticSpeedBean> 车速统计数据
     * */
    public static ArrayList<StatisticSpeedBean> getStatisticSpeed(String json) throws JSONException{
        JSONArray dataArray = new JSONObject(json).getJSONArray("list");
        ArrayList<StatisticSpeedBean> speedArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length(); i++){
            JSONObject speedObj = dataArray.getJSONObject(i);
            StatisticSpeedBean speedBean = new StatisticSpeedBean();
            // Float.valueOf accepts decimal text, so "88.5" becomes 88.5f. Non-numeric text throws
            // NumberFormatException.
            speedBean.setMaxSpeed(Float.valueOf(speedObj.getString("maxSpeed")));
            // The uncut driveDate is logged at error level before it is trimmed to characters 5 to
            // 9 on the next line.
            LogUtil.e(speedObj.getString("driveDate"));
            speedBean.setDriveDate(speedObj.getString("driveDate").substring(5,10));
            speedArray.add(speedBean);
        }
        return speedArray;
    }


    /**
     * 获取按日期的里程和时长统计
     * @param json json数据
     * @return ArrayList<StatisticMileageBean> 里程统计数据
     * */
    public static ArrayList<StatisticMileageBean> getStatisticMileage(String json) throws JSONException{
        JSONArray dataArray = new JSONObject(json).getJSONArray("list");
        ArrayList<StatisticMileageBean> mileageArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length(); i++){
            JSONObject mileageObj = dataArray.getJSONObject(i);
            StatisticMileageBean mileageBean = new StatisticMileageBean();
            // Mileage may be decimal text and is parsed as a float.
            mileageBean.setMileage(Float.valueOf(mileageObj.getString("mileage")));
            // The "duration" key is stored as spendTime and must be whole-number text. "30" works,
            // but "30.5" throws NumberFormatException.
            mileageBean.setSpendTime(Integer.valueOf(mileageObj.getString("duration")));
            // The same cut applies as in the score and speed series, so a value shorter than ten
            // characters throws StringIndexOutOfBoundsException.
            mileageBean.setDriveDate(mileageObj.getString("driveDate").substring(5,10));
            mileageArray.add(mileageBean);
        }
        return mileageArray;
    }


    /**
     * 获取道路救援记录
     * @param json json数据
     * @return ArrayList<HelpLogBean> 道路救援列表
     * */
    public static ArrayList<HelpLogBean> getHelpCarLog(String json) throws JSONException{
        // Road-rescue entries come from "roadResDetail". Only createTime and state are read, both
        // kept as strings.
        JSONArray dataArray = new JSONObject(json).getJSONArray("roadResDetail");
        ArrayList<HelpLogBean> logArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length();i++){
            JSONObject data = dataArray.getJSONObject(i);
            HelpLogBean logBean = new HelpLogBean();
            logBean.setCreateTime(data.getString("createTime"));
            logBean.setState(data.getString("state"));
            logArray.add(logBean);
        }
        return logArray;
    }

    /**
     * 获取紧急呼叫救援记录
     * @param json json数据
     * @return ArrayList<HelpLogBean> 紧急呼叫记录列表
     * */
    public static ArrayList<HelpLogBean> getHelpPeopleLog(String json) throws JSONException{
        // Emergency-call entries put responseTime into createTime and info into state. This lets
        // both kinds of help log share HelpLogBean and the same list handling.
        JSONArray dataArray = new JSONObject(json).getJSONArray("ecallRecLog");
        ArrayList<HelpLogBean> logArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length();i++){
            JSONObject data = dataArray.getJSONObject(i);
            HelpLogBean logBean = new HelpLogBean();
            logBean.setCreateTime(data.getString("responseTime"));
            logBean.setState(data.getString("info"));
            logArray.add(logBean);
        }
        return logArray;
    }

    /**
     * 查询防护设置
     * @param json json数据
     * @return WarningInfoBean 设防信息
     * */
    public static WarningInfoBean getWarningInfo(String json) throws JSONException{
        // The settings come from the single "userFortifySet" object. openFlag and weekPara are
        // stored as raw strings, so any decoding of them happens elsewhere.
        JSONObject data = new JSONObject(json).getJSONObject("userFortifySet");
        WarningInfoBean infoBean = new WarningInfoBean();
        infoBean.setBeginTime(data.getString("beginTime"));
        infoBean.setEndTime(data.getString("endTime"));
        infoBean.setOpenFlag(data.getString("openFlag"));
        infoBean.setWeekPara(data.getString("weekPara"));
        return infoBean;
    }

    /**
     * 获取精确的行车轨迹点集合
     * @param json json数据
     * @return ArrayList<TrackBean> 轨迹列表
     * */
    public static ArrayList<TrackBean> getTrackList(String json) throws JSONException{
        // Points are kept in "trackList" order. Only lat and lng are parsed to double, while speed
        // and time stay strings, and a non-numeric coordinate throws NumberFormatException.
        JSONArray dataArray = new JSONObject(json).getJSONArray("trackList");
        ArrayList<TrackBean> trackList = new ArrayList<>();
        for (int i = 0;i<dataArray.length();i++){
            JSONObject data = dataArray.getJSONObject(i);
            TrackBean track = new TrackBean();
            track.setLat(Double.valueOf(data.getString("lat")));
            track.setLng(Double.valueOf(data.getString("lng")));
            track.setSpeed(data.getString("speed"));
            track.setTime(data.getString("time"));
            trackList.add(track);
        }
        return trackList;
    }

    /**
     * 获取公告信息列表
     * @param json json数据
     * @return ArrayList<MessageBean> 公告信息列表
     * */
    public static ArrayList<MessageBean> getNews(String json) throws JSONException{
        // Unlike the other list parsers, the array sits directly under the "data" key, not under
        // "list".
        JSONArray dataArray = new JSONObject(json).getJSONArray("data");
        ArrayList<MessageBean> newsList = new ArrayList<>();
        for(int i = 0; i<dataArray.length(); i++){
            JSONObject data = dataArray.getJSONObject(i);
            MessageBean news = new MessageBean();
            // getInt is used for id and newsType, so a missing key or a value that is not numeric
            // throws JSONException.
            news.setId(data.getInt("id"));
            news.setSysTime(data.getString("sysTime"));
            news.setTitle(data.getString("title"));
            // The server's "content" key is stored as msgContent.
            news.setMsgContent(data.getString("content"));
            news.setNewsType(data.getInt("newsType"));
            news.setMessageType(data.getString("messageType"));
            news.setCustomContentString(data.getString("customContentString"));
            newsList.add(news);
        }
        return newsList;
    }

    /**
     * 获取日历标注日期信息
     * @param json json数据
     * @return HashMap<String,Integer> 日期数据
     * */
    public static HashMap<String,Integer> getMarkForDate(String json) throws JSONException{
        // Each element of the "ret" array adds one date-to-value entry. An empty array gives an
        // empty map.
        JSONArray dataArray = new JSONObject(json).getJSONArray("ret");
        HashMap<String,Integer> dateMap = new HashMap<>();
        for(int i = 0; i<dataArray.length(); i++){
            JSONObject data = dataArray.getJSONObject(i);
            // If two elements share a date, the later one overwrites the earlier. The map also
            // does not keep the array order.
            dateMap.put(data.getString("date"),data.getInt("val"));
        }
        return dateMap;
    }

    /**
     * 获取客户所有地址
     * @param json json数据
     * @return ArrayList<CertainPositionBean> 地址列表
     * */
    public static ArrayList<CertainPositionBean> getCertainPositionArray(String json) throws JSONException{
        // Each element of "list" becomes one bean. Unlike TrackBean, lat and lng are kept as
        // strings here, so no NumberFormatException can arise. All eight keys are still required.
        JSONArray dataArray = new JSONObject(json).getJSONArray("list");
        ArrayList<CertainPositionBean> postionArray = new ArrayList<>();
        for (int i = 0; i<dataArray.length();i++){
            JSONObject data = dataArray.getJSONObject(i);
            CertainPositionBean positionBean = new CertainPositionBean();
            positionBean.setAddress(data.getString("address"));
            positionBean.setFixed(data.getString("fixed"));
            positionBean.setId(data.getString("id"));
            positionBean.setLat(data.getString("lat"));
            positionBean.setLng(data.getString("lng"));
            positionBean.setRecordId(data.getString("recordId"));
            positionBean.setTime(data.getString("time"));
            positionBean.setType(data.getString("type"));
            postionArray.add(positionBean);
        }
        return postionArray;
    }
}
