/*
 * A comment form for question qid. When the reply button is pressed, checkContent validates the
 * input, and only then does sendToServer post the user name, contact, content and department code
 * to the add-comment service. Status "1" finishes the activity and anything else shows a failure
 * toast. A shared ProgressDialog is shown before the request and dismissed in both the response
 * and the error path.
 */
package com.talratix.zfq;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talratix.zfq.frame.HeaderActivity;
import com.talratix.zfq.http.HttpService2;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FormCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionCommentActivity extends HeaderActivity {
	static String TITLE = "网友交流";
	EditText userNameEditText, touchEditText, contentEditText;
	Button replyButton;
	int qid;
	String deptCode;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.question_comment);
		addHeader(TITLE);

		// 初始化控件
		userNameEditText = (EditText) _findViewById(R.id.question_username);
		touchEditText = (EditText) _findViewById(R.id.question_touch);
		contentEditText = (EditText) _findViewById(R.id.question_reply_content);
		replyButton = (Button) _findViewById(R.id.question_reply_button);
		replyButton.setOnClickListener(replyClickListener);

		// 初始化参数
		Intent intent = getIntent();
		// qid defaults to 0 when the intent has no id extra. deptCode comes from the "dept_code"
		// extra and is trimmed before sending.
		qid = intent.getIntExtra(getString(R.string.id), 0);
		deptCode = intent.getStringExtra("dept_code");
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		// The back key closes the progress dialog, and returning false lets the default key
		// handling continue.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
		progressDialog.setMessage("通讯中，请稍候...");
	}

	/**
	 * 点击回复按钮
	 */
	private View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkContent())
				sendToServer();
		}
	};

	/**
	 * 将问题发送服务器
	 */
	private void sendToServer() {
		progressDialog.show();
		String userName = userNameEditText.getText().toString();
		String telNum = touchEditText.getText().toString();
		String content = contentEditText.getText().toString();
		// An empty name field falls back to the field's hint text, so the request always carries a
		// username value.
		if (userName == null || userName.toString() == null || userName.toString().equals("")) {
			userName = userNameEditText.getHint().toString();
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("qid", Integer.toString(qid));
		paramMap.put("username", userName);
		paramMap.put("contact", telNum);
		paramMap.put("content", content);
		paramMap.put("dept_code", deptCode.trim());
		HttpService2.getInstance().callService(getString(R.string.question_add_comment_service), paramMap, handler, 10);
	}

	/**
	 * 判断问题是否正确
	 */
	private boolean checkContent() {
		// The content is required. The phone number is optional, but when it is not empty it must
		// pass FormCheck.checkIsPhoneOrTel, otherwise a toast is shown and false is returned.
		boolean result = false;
		if (contentEditText.getText() != null && contentEditText.getText().toString() != null
				&& !contentEditText.getText().toString().equals("")) {
			String telNum = touchEditText.getText().toString();
			if (telNum != null && !telNum.equals("") && !FormCheck.checkIsPhoneOrTel(telNum))
				Toast.makeText(QuestionCommentActivity.this, "输入的联系电话格式错误！", Toast.LENGTH_LONG).show();
			else
				result = true;
		} else
			Toast.makeText(QuestionCommentActivity.this, "未输入问题内容！", Toast.LENGTH_LONG).show();
		return result;
	}

	/**
	 * 问题发送请求结果
	 */
	private HttpServiceHandler handler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(QuestionCommentActivity.this);
		}

		public boolean handlerJSONResponse(JSONObject json) {
			progressDialog.dismiss();
			// optString gives an empty string for a missing status, so only an explicit "1" counts
			// as success.
			String status = json.optString("status");
			if (status.equals("1")) {
				Toast.makeText(QuestionCommentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				QuestionCommentActivity.this.finish();
			} else {
				Toast.makeText(QuestionCommentActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		public void onHttpServiceError(Exception e) {
			// On an error the activity stays open with the input kept, and only the dialog is
			// dismissed.
			super.onHttpServiceError(e);
			progressDialog.dismiss();
		}
	};
}
