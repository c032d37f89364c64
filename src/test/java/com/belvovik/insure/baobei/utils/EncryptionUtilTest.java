/*
 * Checks EncryptionUtil.sign against two fixed MD5 digests and then against the backend.
 * getUserInfo() sends a request with a fixed timestamp and the given sign, waits for the callback
 * and returns whether JsonUtil reads the reply as a success.
 */
package com.belvovik.insure.baobei.utils;

import com.belvovik.insure.baobei.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request signature as the backend checks it: MD5(userId + timestamp), lowercase hex. */
public class EncryptionUtilTest extends AppTest {
    private String reply;

    private boolean getUserInfo(String sign) {
        RequestParams params = new RequestParams(System.getProperty("baobei.basicUri") + "api/userInfo/getUserInfo");
        params.addBodyParameter("userId", PHONE);
        params.addBodyParameter("timestamp", "1700000000000");
        params.addBodyParameter("sign", sign);
        // reply is reset so that the wait below ends only on this request's answer.
        reply = null;
        x.http().get(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                reply = result;
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                // An error also sets reply, so the wait ends and isSuccess judges the exception
                // text.
                reply = ex.toString();
            }

            public void onCancelled(CancelledException cex) {
            }

            public void onFinished() {
            }
        });
        waitUntil(() -> reply != null);
        return JsonUtil.isSuccess(reply);
    }

    @Test
    public void backendAcceptsOnlyTheRightSign() {
        // The two parts are joined before hashing: "a" + "bc" gives the digest of "abc", and a
        // null first part counts as empty, giving the digest of "".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionUtil.sign("a", "bc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncryptionUtil.sign(null, ""));
        assertTrue(getUserInfo(EncryptionUtil.sign(PHONE, "1700000000000")));
        // The sign is made for a timestamp one millisecond later than the one sent, so the backend
        // rejects it and the app shows 签名错误.
        assertFalse(getUserInfo(EncryptionUtil.sign(PHONE, "1700000000001")));
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
    }
}
