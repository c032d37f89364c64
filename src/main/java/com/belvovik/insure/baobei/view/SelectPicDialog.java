/*
 * Builds a full-width dialog at the bottom of the screen from the picture-choice layout. The
 * take-photo and choose-photo buttons go to one caller listener, and the cancel button dismisses
 * the dialog.
 */
package com.belvovik.insure.baobei.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.belvovik.insure.baobei.R;

/**
 * 选择图片：拍照或从相册选择，两个按钮都交给 itemsOnClick 处理
 */
public class SelectPicDialog {
	private Dialog dialog;

	/**
	 * Both photo buttons share itemsOnClick, so the listener tells them apart by the clicked
	 * view's id; the dialog stays open after either one unless the listener calls dismiss().
	 */
	public SelectPicDialog(Activity context, View.OnClickListener itemsOnClick) {
		View popView = LayoutInflater.from(context).inflate(R.layout.select_pic_dialog, null);
		// 拍照
		popView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		// 从相册选择
		popView.findViewById(R.id.btn_choose_photo).setOnClickListener(itemsOnClick);
		// 取消
		popView.findViewById(R.id.btn_cancel_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is assigned further down in this constructor, before any click can
				// reach this code.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ThemeDialogCustom);
		dialog.setContentView(popView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
