/*
 * A text field whose right compound drawable is a delete icon, shown only while the field holds
 * text. A text watcher refreshes the icon after every change. Releasing a touch over the icon's
 * strip clears the text, and that clearing hides the icon again through the same watcher.
 */
package com.belvovik.insure.baobei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belvovik.insure.baobei.R;

/**
 * 带删除按钮的输入框：有内容时右侧显示删除图标，点击清空
 */
public class EditTextWithDelete extends EditText {
	private Drawable deleteIcon;

	public EditTextWithDelete(Context context) {
		super(context);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		deleteIcon = getResources().getDrawable(R.mipmap.ic_edit_delete);
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have zero size.
		deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
		updateIcon();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateIcon();
			}
		});
	}

	private void updateIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// Index 2 is the right slot; the left, top and bottom drawables keep whatever was set in
		// the layout or in code.
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? deleteIcon : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在删除图标上时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - deleteIcon.getIntrinsicWidth()) {
			setText("");
			// Returning true consumes the release, so the base class does not handle it as a
			// normal tap.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
