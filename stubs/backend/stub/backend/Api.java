/*
 * Stands in for the app server's API: the endpoints HttpManager calls under /hsapi/ and the picture
 * upload. Answers are computed from the live state (loaded from data.json); what the app sends is
 * kept in that state while the server runs. Replies carry {"res":{"resultCode","msg"}} as JsonUtil
 * reads it (0 = success, error codes as JsonUtil.getErrorInfo lists them).
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

class Api {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JSONObject state;
    private final String photoUri;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private byte[] upload;
    private String uploadName;

    private interface Handler {
        JSONObject run(Map<String, String> p) throws JSONException;
    }

    /** An answer with an error code. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            this.code = code;
        }
    }

    Api(JSONObject state, String photoUri) throws JSONException {
        this.state = state;
        this.photoUri = photoUri;
        // image paths in the data file are served by the stand-in
        for (JSONObject u : values(state.getJSONObject("users"))) {
            u.put("headImgPath", image(u.getString("headImgPath")));
            u.getJSONObject("car").put("carPic", image(u.getJSONObject("car").getString("carPic")));
        }
        JSONArray brands = state.getJSONArray("catalogue");
        for (int i = 0; i < brands.length(); i++) {
            brands.getJSONObject(i).put("logo", image(brands.getJSONObject(i).getString("logo")));
        }
        String h = "/hsapi/appBaiDuCloudApi/", u = "/hsapi/api/userInfo/", d = "/hsapi/api/driveManagerApi/", r = "/hsapi/api/rescueManage/";
        routes.put(h + "loginBaiduCloud", this::login);
        routes.put(h + "logoutBaiduCloud", p -> {
            user(p);
            return new JSONObject();
        });
        routes.put(h + "getUserBaiduCloudNews", this::news);
        routes.put(u + "getUserInfo", p -> new JSONObject().put("userInfo", userInfo(p.get("userId"), user(p))));
        routes.put(u + "updateUserInfo", this::updateUserInfo);
        routes.put(u + "checkMobileNo", p -> {
            throw new Fail(users().has(need(p, "mobileNo")) ? 9085 : 9084);
        });
        routes.put(u + "getMbValidCode", this::sendCode);
        routes.put(u + "checkMbValidCode", p -> {
            if (!need(p, "validCode").equals(codes.get(need(p, "mobileNo") + "/" + p.get("type")))) throw new Fail(9080);
            return new JSONObject();
        });
        routes.put(u + "registUser", this::register);
        routes.put(u + "modifyUserPwd", this::modifyPassword);
        routes.put(u + "resetUserPwd", p -> {
            JSONObject user = users().optJSONObject(need(p, "mobileNo"));
            if (user == null) throw new Fail(9084);
            user.put("password", need(p, "newPassWord"));
            return new JSONObject();
        });
        routes.put(u + "unbindUserDeviceInfo", this::unbind);
        routes.put(u + "msgReceiveOperateRecord", p -> {
            user(p).put("msgOpenFlag", number(need(p, "openFlag")));
            return new JSONObject();
        });
        routes.put(u + "getMsgOperateRecord", p -> new JSONObject().put("record", new JSONObject().put("openFlag", user(p).getInt("msgOpenFlag"))));
        routes.put("/fileService/hs/uploadImg.action", this::uploadImg);
        routes.put("/hsapi/api/userCarInfo/getUserCarInfo", p -> new JSONObject().put("carDetail", user(p).getJSONObject("car")));
        routes.put("/hsapi/api/userCarInfo/updateUserCarInfo", this::updateCar);
        routes.put("/hsapi/api/car/getCarInfoList", this::brandList);
        routes.put("/hsapi/api/car/getCarTypeList", this::seriesList);
        routes.put("/hsapi/api/car/getCarNameList", this::modelList);
        routes.put(d + "findLastDriveRecord", p -> {
            List<JSONObject> trips = trips(user(p));
            if (trips.isEmpty()) throw new Fail(9054);
            return new JSONObject().put("data", record(trips.get(0), user(p)));
        });
        routes.put(d + "findDriveRecordForTime", p -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : inRange(p)) list.put(record(t, user(p)));
            return new JSONObject().put("list", list);
        });
        routes.put(d + "findDriveRecordAbnormalList", this::abnormal);
        routes.put(d + "getRealTimePosition", this::position);
        routes.put(d + "getTrackList", this::trackList);
        routes.put(d + "markDriveRecordForDate", this::marks);
        routes.put(d + "getCertainPosition", this::eventPoints);
        routes.put(r + "sendRoadRescueReq", p -> rescue(p, "road"));
        routes.put(r + "mobileEcall", p -> rescue(p, "ecall"));
        routes.put(r + "queryRescueMessage", p -> latestRescue(p, "road", "roadRescueRec", "roadResDetail"));
        routes.put(r + "getRescue", p -> latestRescue(p, "ecall", "ecallRec", "ecallRecLog"));
        routes.put(r + "getRescueComment", p -> new JSONObject().put("type", rated(p).getString("type")));
        routes.put(r + "saveRescueComment", p -> {
            rated(p).put("type", String.valueOf(number(need(p, "type"))));
            return new JSONObject();
        });
        routes.put("/hsapi/api/statisticsApi/getDrivingCount", this::drivingCount);
        routes.put("/hsapi/api/statisticsApi/staticDriveStyleChart", this::chart);
        routes.put("/hsapi/api/device/addUserFortifySet", p -> {
            user(p).put("fortify", new JSONObject().put("beginTime", text(p, "startTime")).put("endTime", text(p, "endTime"))
                    .put("openFlag", text(p, "openFlag")).put("weekPara", text(p, "weekpara")));
            return new JSONObject();
        });
        routes.put("/hsapi/api/device/getUserFortifySet", p -> new JSONObject().put("userFortifySet", user(p).getJSONObject("fortify")));
    }

    /** The reply text for a request, or null for a path the app never calls. */
    synchronized String call(String path, Map<String, String> p, byte[] file, String fileName) throws JSONException {
        Handler handler = routes.get(path);
        if (handler == null) return null;
        String sign = md5(text(p, "userId") + text(p, "timestamp"));
        JSONObject reply;
        int code = 0;
        try {
            if (!sign.equals(p.get("sign"))) throw new Fail(9001);
            upload = file;
            uploadName = fileName;
            reply = handler.run(p);
        } catch (Fail f) {
            reply = new JSONObject();
            code = f.code;
        }
        reply.put("res", new JSONObject().put("resultCode", String.valueOf(code)).put("msg", code == 0 ? "成功" : "失败"));
        return reply.toString();
    }

    synchronized String sentCode(String mobileNo) {
        return lastCodes.get(mobileNo);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    // ---- account ----

    private JSONObject login(Map<String, String> p) throws JSONException {
        String phone = text(p, "userId");
        JSONObject u = users().optJSONObject(phone);
        if (u == null || !u.getString("password").equals(p.get("passWord"))) throw new Fail(8002);
        JSONObject device = state.getJSONObject("devices").optJSONObject(u.getString("deviceNo"));
        return new JSONObject().put("userInfo", userInfo(phone, u)).put("carDetail", u.getJSONObject("car"))
                .put("deviceNo", u.getString("deviceNo")).put("payAccount", device == null ? "" : device.getString("iccid"));
    }

    private JSONObject userInfo(String phone, JSONObject u) throws JSONException {
        JSONObject o = new JSONObject().put("mobile", phone);
        for (String k : new String[]{"username", "number", "email", "description", "realName", "sex", "headImgPath", "emergencyMobile", "age"}) {
            o.put(k, u.getString(k));
        }
        return o;
    }

    private JSONObject updateUserInfo(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        keep(u, "username", p.get("userName"));
        keep(u, "sex", p.get("sex"));
        keep(u, "headImgPath", p.get("headImgPath"));
        keep(u, "age", p.get("age"));
        return new JSONObject();
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        String phone = need(p, "mobileNo");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone + "/" + p.get("type"), code);
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return new JSONObject();
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String phone = need(p, "mobileNo"), password = need(p, "passWord");
        if (users().has(phone)) throw new Fail(9081);
        JSONObject device = state.getJSONObject("devices").optJSONObject(need(p, "deviceNO"));
        if (device == null) throw new Fail(7563);
        if (!device.getString("owner").isEmpty()) throw new Fail(7561);
        JSONObject u = new JSONObject().put("password", password).put("username", p.get("userName") == null ? phone : p.get("userName"));
        for (String k : new String[]{"realName", "sex", "age", "email", "description", "number", "emergencyMobile", "headImgPath"}) u.put(k, "");
        u.put("deviceNo", p.get("deviceNO")).put("msgOpenFlag", 1);
        JSONObject car = new JSONObject();
        for (String k : new String[]{"carNumber", "carType", "name", "purchaseTime", "insureTime", "yearly", "carPic"}) car.put(k, "");
        u.put("car", car).put("fortify", new JSONObject().put("beginTime", "").put("endTime", "").put("openFlag", "0").put("weekPara", ""));
        users().put(phone, u);
        device.put("owner", phone);
        return new JSONObject();
    }

    private JSONObject modifyPassword(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        if (!u.getString("password").equals(p.get("curPassWord"))) throw new Fail(9083);
        u.put("password", need(p, "newPassWord"));
        return new JSONObject();
    }

    private JSONObject unbind(Map<String, String> p) throws JSONException {
        JSONObject u = user(p);
        String no = u.getString("deviceNo");
        if (no.isEmpty() || !text(p, "deviceNo").isEmpty() && !no.equals(p.get("deviceNo"))) throw new Fail(7564);
        state.getJSONObject("devices").getJSONObject(no).put("owner", "");
        u.put("deviceNo", "");
        return new JSONObject();
    }

    private JSONObject news(Map<String, String> p) throws JSONException {
        user(p);
        int page = p.containsKey("currentPage") ? number(p.get("currentPage")) : 1;
        int size = p.containsKey("perPageSize") ? number(p.get("perPageSize")) : 20;
        TreeMap<String, JSONObject> sorted = new TreeMap<>();
        JSONArray all = state.getJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String time = at(n.getInt("dayOffset"), n.getString("time")).format(TIME);
            JSONObject o = new JSONObject().put("id", n.getInt("id")).put("sysTime", time).put("title", n.getString("title"))
                    .put("content", n.getString("content")).put("newsType", n.getInt("newsType"))
                    .put("messageType", n.getString("messageType")).put("customContentString", n.getString("customContentString"));
            sorted.put(time + "/" + n.getInt("id"), o);
        }
        List<JSONObject> newest = new ArrayList<>(sorted.descendingMap().values());
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(newest.size(), page * size); i++) data.put(newest.get(i));
        return new JSONObject().put("data", data);
    }

    private JSONObject uploadImg(Map<String, String> p) throws JSONException {
        user(p);
        if (upload == null) throw new Fail(9003);
        int dot = uploadName.lastIndexOf('.');
        String name = "upload/" + nextId() + (dot < 0 ? ".jpg" : uploadName.substring(dot).toLowerCase(Locale.US));
        files.put(name, upload);
        return new JSONObject().put("url", photoUri + name);
    }

    // ---- car and catalogue ----

    private JSONObject updateCar(Map<String, String> p) throws JSONException {
        JSONObject car = user(p).getJSONObject("car");
        String link = text(p, "carType");
        if (!link.isEmpty()) {
            JSONObject[] found = null;
            for (JSONObject b : list(state.getJSONArray("catalogue"))) {
                for (JSONObject s : list(b.getJSONArray("series"))) {
                    for (JSONObject m : list(s.getJSONArray("models"))) {
                        if (m.getString("carTypeLink").equals(link)) found = new JSONObject[]{b, s, m};
                    }
                }
            }
            if (found == null) throw new Fail(9022);
            car.put("carType", link).put("yearly", found[2].getString("yearly"))
                    .put("name", found[0].getString("name") + " " + found[1].getString("name") + " " + found[2].getString("name"));
        }
        keep(car, "carNumber", p.get("carNumber"));
        keep(car, "carPic", p.get("carPic"));
        keep(car, "purchaseTime", p.get("purchaseTime"));
        keep(car, "insureTime", p.get("insureTime"));
        return new JSONObject().put("carDetail", car);
    }

    private JSONObject brandList(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject b : list(state.getJSONArray("catalogue"))) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"brandId", "id", "logo", "manufacturer", "name", "pinYin"}) o.put(k, b.getString(k));
            out.put(o);
        }
        return new JSONObject().put("list", out);
    }

    /** The brand named by brandId, name or id. */
    private JSONObject brand(String key) throws JSONException {
        for (JSONObject b : list(state.getJSONArray("catalogue"))) {
            if (key.equals(b.getString("brandId")) || key.equals(b.getString("name")) || key.equals(b.getString("id"))) return b;
        }
        return null;
    }

    private JSONObject seriesList(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject b = brand(need(p, "brand"));
        if (b != null) {
            for (JSONObject s : list(b.getJSONArray("series"))) {
                out.put(new JSONObject().put("brand", b.getString("brandId")).put("id", s.getString("id"))
                        .put("name", s.getString("name")).put("pinYin", s.getString("pinYin")).put("seriesId", s.getString("seriesId")));
            }
        }
        return new JSONObject().put("list", out);
    }

    private JSONObject modelList(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        String series = need(p, "hierarchy");
        for (JSONObject b : list(state.getJSONArray("catalogue"))) {
            if (!text(p, "brand").isEmpty() && b != brand(p.get("brand"))) continue;
            for (JSONObject s : list(b.getJSONArray("series"))) {
                if (!s.getString("seriesId").equals(series) && !s.getString("id").equals(series)) continue;
                for (JSONObject m : list(s.getJSONArray("models"))) {
                    out.put(new JSONObject().put("carTypeLink", m.getString("carTypeLink")).put("id", m.getString("id"))
                            .put("name", m.getString("name")).put("yearly", m.getString("yearly")));
                }
            }
        }
        return new JSONObject().put("list", out);
    }

    // ---- trips ----

    /** The trips of the user's bound device, newest first. */
    private List<JSONObject> trips(JSONObject u) throws JSONException {
        JSONObject device = state.getJSONObject("devices").optJSONObject(u.getString("deviceNo"));
        TreeMap<String, JSONObject> sorted = new TreeMap<>();
        if (device != null) {
            for (JSONObject t : list(device.getJSONArray("trips"))) sorted.put(start(t).format(TIME) + t.getString("id"), t);
        }
        return new ArrayList<>(sorted.descendingMap().values());
    }

    /** The user's trips that start within startDate..endDate. */
    private List<JSONObject> inRange(Map<String, String> p) throws JSONException {
        LocalDateTime from = date(p, "startDate", false), to = date(p, "endDate", true);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : trips(user(p))) {
            if (!start(t).isBefore(from) && !start(t).isAfter(to)) out.add(t);
        }
        return out;
    }

    private JSONObject trip(Map<String, String> p) throws JSONException {
        String id = need(p, "recordId");
        for (JSONObject t : trips(user(p))) {
            if (t.getString("id").equals(id)) return t;
        }
        throw new Fail(9022);
    }

    private LocalDateTime start(JSONObject t) throws JSONException {
        return at(t.getInt("dayOffset"), t.getString("start"));
    }

    private JSONObject record(JSONObject t, JSONObject u) throws JSONException {
        JSONArray track = t.getJSONArray("track");
        JSONArray on = track.getJSONArray(0), off = track.getJSONArray(track.length() - 1);
        return new JSONObject().put("id", t.getString("id")).put("startTime", start(t).format(TIME))
                .put("endTime", start(t).plusMinutes(t.getInt("duration")).format(TIME))
                .put("duration", String.valueOf(t.getInt("duration"))).put("mileage", t.getString("mileage"))
                .put("score", String.valueOf(t.getInt("score"))).put("speedAvg", String.valueOf(t.getInt("speedAvg")))
                .put("speedMax", String.valueOf(t.getInt("speedMax"))).put("speedMin", String.valueOf(t.getInt("speedMin")))
                .put("fuel", t.getString("fuel")).put("fuelUnit", "L").put("forType", "0").put("identification", u.getString("deviceNo"))
                .put("onlat", String.valueOf(on.getDouble(0))).put("onlng", String.valueOf(on.getDouble(1)))
                .put("offlat", String.valueOf(off.getDouble(0))).put("offlng", String.valueOf(off.getDouble(1)));
    }

    /** The number of the trip's event points of this type (2 急加速, 3 急减速, 4 急转弯). */
    private int events(JSONObject t, int type) throws JSONException {
        int n = 0;
        for (JSONObject e : list(t.getJSONArray("events"))) {
            if (e.getInt("type") == type) n++;
        }
        return n;
    }

    private JSONObject abnormal(Map<String, String> p) throws JSONException {
        JSONObject t = trip(p);
        return new JSONObject().put("abnormal", new JSONObject().put("collisionCount", t.getString("collision"))
                .put("rapeAcceCount", String.valueOf(events(t, 2))).put("reduceCount", String.valueOf(events(t, 3)))
                .put("slamBrakeCount", String.valueOf(events(t, 4))).put("exceedSpeedCount", t.getString("exceedSpeed"))
                .put("fatigueCount", t.getString("fatigue")).put("idleCount", t.getString("idle")));
    }

    /** The device's last fix: the end of its latest trip; "0" when it has none. */
    private JSONObject position(Map<String, String> p) throws JSONException {
        List<JSONObject> trips = trips(user(p));
        if (trips.isEmpty()) return new JSONObject().put("lat", "0").put("lon", "0");
        JSONArray track = trips.get(0).getJSONArray("track");
        JSONArray last = track.getJSONArray(track.length() - 1);
        return new JSONObject().put("lat", String.valueOf(last.getDouble(0))).put("lon", String.valueOf(last.getDouble(1)));
    }

    /** When the trip passed track point i: points are spread evenly over its duration. */
    private String pointTime(JSONObject t, int i) throws JSONException {
        int n = t.getJSONArray("track").length();
        return start(t).plusSeconds(n < 2 ? 0 : t.getInt("duration") * 60L * i / (n - 1)).format(TIME);
    }

    private JSONObject trackList(Map<String, String> p) throws JSONException {
        JSONObject t = trip(p);
        JSONArray track = t.getJSONArray("track"), out = new JSONArray();
        for (int i = 0; i < track.length(); i++) {
            JSONArray pt = track.getJSONArray(i);
            out.put(new JSONObject().put("lat", String.valueOf(pt.getDouble(0))).put("lng", String.valueOf(pt.getDouble(1)))
                    .put("speed", String.valueOf(pt.getInt(2))).put("time", pointTime(t, i)));
        }
        return new JSONObject().put("trackList", out);
    }

    private JSONObject eventPoints(Map<String, String> p) throws JSONException {
        JSONObject t = trip(p);
        int type = number(need(p, "type"));
        JSONArray events = t.getJSONArray("events"), out = new JSONArray();
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getInt("type") != type) continue;
            JSONArray pt = t.getJSONArray("track").getJSONArray(e.getInt("at"));
            out.put(new JSONObject().put("id", t.getString("id") + "-" + i).put("recordId", t.getString("id"))
                    .put("type", String.valueOf(type)).put("time", pointTime(t, e.getInt("at"))).put("address", e.getString("address"))
                    .put("fixed", "1").put("lat", pt.getDouble(0) + "N").put("lng", pt.getDouble(1) + "E"));
        }
        return new JSONObject().put("list", out);
    }

    private JSONObject marks(Map<String, String> p) throws JSONException {
        LocalDate from = date(p, "startDate", false).toLocalDate(), to = date(p, "endDate", true).toLocalDate();
        List<JSONObject> trips = trips(user(p));
        JSONArray ret = new JSONArray();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            int val = 0;
            for (JSONObject t : trips) {
                if (start(t).toLocalDate().equals(day)) val = 1;
            }
            ret.put(new JSONObject().put("date", day.format(DAY)).put("val", val));
        }
        return new JSONObject().put("ret", ret);
    }

    // ---- statistics ----

    private JSONObject drivingCount(Map<String, String> p) throws JSONException {
        List<JSONObject> trips = inRange(p);
        double mileage = 0;
        int minutes = 0, scores = 0, maxScore = 0, maxSpeed = 0, speeding = 0, accel = 0, brake = 0, turn = 0, idle = 0, tired = 0, collide = 0;
        for (JSONObject t : trips) {
            mileage += Double.parseDouble(t.getString("mileage"));
            minutes += t.getInt("duration");
            scores += t.getInt("score");
            maxScore = Math.max(maxScore, t.getInt("score"));
            maxSpeed = Math.max(maxSpeed, t.getInt("speedMax"));
            speeding += t.getInt("exceedSpeed");
            accel += events(t, 2);
            brake += events(t, 3);
            turn += events(t, 4);
            idle += t.getInt("idle");
            tired += t.getInt("fatigue");
            collide += t.getInt("collision");
        }
        JSONObject c = new JSONObject().put("mileage", String.format(Locale.US, "%.1f", mileage)).put("spendTime", String.valueOf(minutes))
                .put("scoreAvg", String.valueOf(trips.isEmpty() ? 0 : Math.round((float) scores / trips.size())))
                .put("maxScore", String.valueOf(maxScore)).put("maxSpeed", String.valueOf(maxSpeed))
                .put("avgSpeed", String.valueOf(minutes == 0 ? 0 : Math.round(mileage * 60 / minutes)))
                .put("speedTimes", String.valueOf(speeding)).put("accelTimes", String.valueOf(accel)).put("brakeTimes", String.valueOf(brake))
                .put("turnTimes", String.valueOf(turn)).put("longIding", String.valueOf(idle)).put("tiredDrive", String.valueOf(tired))
                .put("collideTimes", String.valueOf(collide));
        return new JSONObject().put("drivingCount", c);
    }

    /** Per day with trips, oldest first: type 1 average score, 2 mileage and minutes, 3 top speed. */
    private JSONObject chart(Map<String, String> p) throws JSONException {
        int type = number(need(p, "type"));
        if (type < 1 || type > 3) throw new Fail(9003);
        TreeMap<LocalDate, List<JSONObject>> days = new TreeMap<>();
        for (JSONObject t : inRange(p)) days.computeIfAbsent(start(t).toLocalDate(), k -> new ArrayList<>()).add(t);
        JSONArray out = new JSONArray();
        for (Map.Entry<LocalDate, List<JSONObject>> day : days.entrySet()) {
            double mileage = 0;
            int minutes = 0, scores = 0, maxSpeed = 0;
            for (JSONObject t : day.getValue()) {
                mileage += Double.parseDouble(t.getString("mileage"));
                minutes += t.getInt("duration");
                scores += t.getInt("score");
                maxSpeed = Math.max(maxSpeed, t.getInt("speedMax"));
            }
            JSONObject o = new JSONObject().put("driveDate", day.getKey().format(DAY));
            if (type == 1) o.put("score", String.valueOf(Math.round((float) scores / day.getValue().size())));
            if (type == 2) o.put("mileage", String.format(Locale.US, "%.1f", mileage)).put("duration", String.valueOf(minutes));
            if (type == 3) o.put("maxSpeed", String.valueOf(maxSpeed));
            out.put(o);
        }
        return new JSONObject().put("list", out);
    }

    // ---- rescue ----

    private JSONObject rescue(Map<String, String> p, String kind) throws JSONException {
        user(p);
        String now = LocalDateTime.now().format(TIME), id = String.valueOf(nextId());
        JSONObject r = new JSONObject().put("kind", kind).put("userId", p.get("userId")).put("createTime", now).put("type", "0");
        if (kind.equals("road")) {
            r.put("id", id);
            for (String k : new String[]{"lat", "lng", "carNumber", "carType", "businessType", "address"}) r.put(k, text(p, k));
            r.put("log", new JSONArray().put(new JSONObject().put("createTime", now).put("state", "救援请求已提交，等待受理")));
        } else {
            r.put("alarmId", id);
            for (String k : new String[]{"lat", "lon", "deviceNo", "alarmTime", "carNum"}) r.put(k, text(p, k));
            r.put("log", new JSONArray().put(new JSONObject().put("responseTime", now).put("info", "已收到紧急呼叫，客服将尽快与您联系")));
        }
        state.getJSONArray("rescues").put(r);
        return new JSONObject();
    }

    /** The user's latest request of this kind as record and log; both keys left out when there is none. */
    private JSONObject latestRescue(Map<String, String> p, String kind, String recKey, String logKey) throws JSONException {
        user(p);
        JSONObject latest = null;
        for (JSONObject r : list(state.getJSONArray("rescues"))) {
            if (r.getString("kind").equals(kind) && r.getString("userId").equals(p.get("userId"))) latest = r;
        }
        JSONObject out = new JSONObject();
        if (latest != null) {
            JSONObject rec = new JSONObject(latest.toString());
            rec.remove("log");
            out.put(recKey, rec).put(logKey, latest.getJSONArray("log"));
        }
        return out;
    }

    /** The user's rescue named by dataId, rescueType 1 road, 2 call. */
    private JSONObject rated(Map<String, String> p) throws JSONException {
        user(p);
        String kind = "1".equals(p.get("rescueType")) ? "road" : "2".equals(p.get("rescueType")) ? "ecall" : null;
        for (JSONObject r : list(state.getJSONArray("rescues"))) {
            if (r.getString("kind").equals(kind) && r.getString("userId").equals(p.get("userId"))
                    && r.getString(kind.equals("road") ? "id" : "alarmId").equals(p.get("dataId"))) return r;
        }
        throw new Fail(kind == null ? 9003 : 9022);
    }

    // ---- helpers ----

    private JSONObject users() throws JSONException {
        return state.getJSONObject("users");
    }

    private JSONObject user(Map<String, String> p) {
        JSONObject u = state.optJSONObject("users").optJSONObject(text(p, "userId"));
        if (u == null) throw new Fail(9002);
        return u;
    }

    private static String text(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static String need(Map<String, String> p, String key) {
        if (text(p, key).isEmpty()) throw new Fail(9003);
        return p.get(key);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(9003);
        }
    }

    /** Empty values leave the field unchanged. */
    private static void keep(JSONObject o, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty()) o.put(key, value);
    }

    /** "yyyy-MM-dd" (start or end of that day) or "yyyy-MM-dd HH:mm:ss". */
    private static LocalDateTime date(Map<String, String> p, String key, boolean end) {
        String s = need(p, key).trim();
        try {
            if (s.length() == 10) return LocalDate.parse(s, DAY).atTime(end ? LocalTime.MAX : LocalTime.MIN);
            return LocalDateTime.parse(s, TIME);
        } catch (DateTimeParseException e) {
            throw new Fail(9003);
        }
    }

    private static LocalDateTime at(int dayOffset, String time) {
        return LocalDate.now().plusDays(dayOffset).atTime(LocalTime.parse(time));
    }

    private int nextId() {
        try {
            int id = state.getInt("seq") + 1;
            state.put("seq", id);
            return id;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String image(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : photoUri + path;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static List<JSONObject> values(JSONObject o) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(o.getJSONObject(it.next()));
        return out;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
