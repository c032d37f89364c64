/*
 * Wraps a Dialog built from a layout with a title, a message and two buttons, both texts given as
 * resource ids. Cancel closes the dialog itself, while confirm runs only the caller's listener, so
 * that listener or the caller must call dismiss().
 */
package com.belvovik.insure.baobei.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;

/**
 * 确认对话框
 */
public class ConfirmDialog {
	private Dialog dialog;
	private View popView;
	private TextView title;
	
	public ConfirmDialog(Activity context, View.OnClickListener itemsOnClick, int titleStr, int contentStr) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.custom_confirm_dialog, null);
		// 标题
		title = (TextView) popView.findViewById(R.id.dialog_title);
		title.setText(titleStr);
		// 显示内容
		TextView content = (TextView) popView.findViewById(R.id.dialog_content);
		content.setText(contentStr);
		// 取消
		TextView cancel = (TextView) popView.findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dialog is assigned further down; this listener reads it only on click, after
				// construction.
				dialog.dismiss();
			}
		});
		// 确认
		TextView confirm = (TextView) popView.findViewById(R.id.dialog_confirm);
		confirm.setOnClickListener(itemsOnClick);
		dialog = new Dialog(context, R.style.ThemeDialogCustom);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
