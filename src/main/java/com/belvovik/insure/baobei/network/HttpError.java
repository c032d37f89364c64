/*
 * Reports a failed server request. It always shows the same short toast. When the error is an
 * xUtils HttpException it logs the status code, message and body, and then it logs the error's own
 * message if that is not empty.
 */
package com.belvovik.insure.baobei.network;

import android.util.Log;

import com.belvovik.insure.baobei.utils.ToastUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;

public class HttpError {

	public static void showHttpError(Throwable ex) {
	
		ToastUtil.shortShow("无法从服务器获取数据");
		if (ex instanceof HttpException) { // 网络错误
			HttpException httpEx = (HttpException) ex;
			int responseCode = httpEx.getCode();
			String responseMsg = httpEx.getMessage();
			String errorResult = httpEx.getResult();
			Log.i("info", "responseCode=" + responseCode);
			Log.i("info", "responseMsg=" + responseMsg);
			Log.i("info", "errorResult=" + errorResult);
		}

		String message = ex.getMessage();
		if (message != null && message.length() > 0) {
			LogUtil.i(message);
		}

	}
	
}
