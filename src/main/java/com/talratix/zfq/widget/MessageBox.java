/*
 * Shows a titled alert dialog whose only button, R.string.ok, has a null listener and so just
 * dismisses the dialog.
 */
package com.talratix.zfq.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.talratix.zfq.R;

/**
 * 带确定按钮的提示对话框
 */
public class MessageBox {

	public static void showMessageDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}
}
