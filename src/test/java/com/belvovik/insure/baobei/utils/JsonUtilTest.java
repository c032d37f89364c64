/*
 * Feeds JsonUtil hand-written replies. envelope() checks isSuccess and getStatusCode on success,
 * on known and unknown error codes and on malformed text, and checks which of them raise a toast.
 * parsersMapTheirKeys() checks that each parser copies reply keys into the getters the screens
 * read.
 */
package com.belvovik.insure.baobei.utils;

import com.belvovik.insure.baobei.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The reply envelope {"res":{"resultCode"}} and the parsers' key mappings the screens rely on. */
public class JsonUtilTest extends AppTest {

    private static String reply(String code) {
        // The code is sent as a string and msg is left empty.
        return "{\"res\":{\"resultCode\":\"" + code + "\",\"msg\":\"\"}}";
    }

    @Test
    public void envelope() {
        assertTrue(JsonUtil.isSuccess(reply("0")));
        assertNull(ShadowToast.getTextOfLatestToast());
        // 已知错误码：false 并提示
        assertFalse(JsonUtil.isSuccess(reply("9080")));
        assertEquals("验证码错误或者验证码已经过期！", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the null check below covers only the calls after it.
        ShadowToast.reset();
        // 未知错误码、坏的回复：false，不提示
        assertFalse(JsonUtil.isSuccess(reply("1234")));
        assertFalse(JsonUtil.isSuccess("<html>"));
        assertFalse(JsonUtil.isSuccess("{}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(9085, JsonUtil.getStatusCode(reply("9085")));
        // Text that is not JSON gives 9009 instead of an exception.
        assertEquals(9009, JsonUtil.getStatusCode("<html>"));
    }

    @Test
    public void parsersMapTheirKeys() throws Exception {
        // driveDate loses its year: 2017-03-05 reads as 03-05.
        assertEquals("03-05", JsonUtil.getStatisticScore("{\"list\":[{\"score\":\"88\",\"driveDate\":\"2017-03-05\"}]}").get(0).getDriveDate());
        String car = "{\"carDetail\":{\"carNumber\":\"京A1\",\"name\":\"n\",\"purchaseTime\":\"p\",\"insureTime\":\"i\",\"yearly\":\"y\",\"carPic\":\"c\"}}";
        // The reply has no carType, so the getter gives null.
        assertNull(JsonUtil.getCarInfo(car).getCarType());
        assertEquals("i", JsonUtil.getCarInfo(car).getInsureTime());
        assertEquals("8986", JsonUtil.getICCID("{\"payAccount\":\"8986\"}"));
        String ecall = "{\"ecallRecLog\":[{\"responseTime\":\"2017-03-05 10:00:00\",\"info\":\"已派出\"}]}";
        // The log maps responseTime to createTime and info to state.
        assertEquals("2017-03-05 10:00:00", JsonUtil.getHelpPeopleLog(ecall).get(0).getCreateTime());
        assertEquals("已派出", JsonUtil.getHelpPeopleLog(ecall).get(0).getState());
        // When one date is marked twice, the later value, 2, is the one kept.
        assertEquals(Integer.valueOf(2), JsonUtil.getMarkForDate("{\"ret\":[{\"date\":\"2017-03-05\",\"val\":1},{\"date\":\"2017-03-05\",\"val\":2}]}").get("2017-03-05"));
    }
}
