/*
 * Builds a loading dialog from a fixed layout and custom theme; it is returned unshown, and the
 * caller shows and dismisses it.
 */
package com.belvovik.insure.baobei.view;

import android.app.Dialog;
import android.content.Context;

import com.belvovik.insure.baobei.R;

/**
 * 加载中对话框
 */
public class ProgressDialog {

	public static Dialog createLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
		dialog.setContentView(R.layout.loading_dialog);
		return dialog;
	}
}
