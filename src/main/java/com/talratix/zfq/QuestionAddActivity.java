/*
 * A follow-up question screen for question qid that works in two steps. First the password the
 * user enters is checked by the check-password service, and only a response with status "1" hides
 * the password area and shows the question area. Submitting then sends the question text to the
 * follow-up service: status "1" sets RESULT_OK and finishes the activity, and every other status
 * shows its own toast. Both requests share one ProgressDialog, which is shown before each call and
 * dismissed in the response handler and in the error handler.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talratix.zfq.frame.HeaderActivity;
import com.talratix.zfq.http.HttpService2;
import com.talratix.zfq.http.HttpServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionAddActivity extends HeaderActivity {
	static String TITLE = "追加提问";
	int qid;
	ProgressDialog progressDialog;
	LinearLayout secondPwdLayout;
	LinearLayout secondPwdLayout2;
	EditText checkPwdEditText;
	Button checkPwdButton;
	EditText questionEditText;
	Button questionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.second_question);
		addHeader(TITLE);

		// 初始化控件
		secondPwdLayout = (LinearLayout) _findViewById(R.id.secondPwdArea);
		secondPwdLayout2 = (LinearLayout) _findViewById(R.id.secondPwdArea2);
		checkPwdEditText = (EditText) _findViewById(R.id.check_pwd);
		checkPwdButton = (Button) _findViewById(R.id.check_pwd_button);
		questionEditText = (EditText) _findViewById(R.id.add_question);
		questionButton = (Button) _findViewById(R.id.question_reply_button);

		// 初始化参数
		Intent intent = getIntent();
		// qid falls back to 0 when the intent has no id extra, and it is sent as info_id in both
		// requests.
		qid = intent.getIntExtra(getString(R.string.id), 0);

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
		// The back key closes the progress dialog. Returning false still lets the default key
		// handling run.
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

		// The screen starts on the password step; only checkPwdhandler switches it to the question
		// step.
		secondPwdLayout.setVisibility(View.VISIBLE);
		secondPwdLayout2.setVisibility(View.GONE);
		checkPwdButton.setOnClickListener(checkPwdListener);
		questionButton.setOnClickListener(questionListener);
	}

	/**
	 * 验证密码按钮点击事件
	 */
	private View.OnClickListener checkPwdListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog.show();
			String pwdString = checkPwdEditText.getText().toString();
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("info_id", Integer.toString(qid));
			paramMap.put("pwd", pwdString);
			// The handler is passed with the request and receives its JSON response or error.
			HttpService2.getInstance().callService(getString(R.string.check_pwd_service), paramMap, checkPwdhandler, 10);
		}
	};

	/**
	 * 二次提问密码验证请求结果
	 */
	private HttpServiceHandler checkPwdhandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(QuestionAddActivity.this);
		}

		public boolean handlerJSONResponse(JSONObject json) {
			progressDialog.dismiss();
			// optString returns an empty string when "status" is missing, so a missing status goes
			// to the failure branch and keeps the password step.
			String status = json.optString("status");
			if (status.equals("1")) {
				Toast.makeText(QuestionAddActivity.this, "验证密码成功", Toast.LENGTH_SHORT).show();
				secondPwdLayout.setVisibility(View.GONE);
				secondPwdLayout2.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(QuestionAddActivity.this, "验证密码失败", Toast.LENGTH_SHORT).show();
				secondPwdLayout.setVisibility(View.VISIBLE);
				secondPwdLayout2.setVisibility(View.GONE);
			}
			return true;
		};

		public void onHttpServiceError(Exception e) {
			super.onHttpServiceError(e);
			// An error also puts the screen back on the password step, so the user can try again.
			secondPwdLayout.setVisibility(View.VISIBLE);
			secondPwdLayout2.setVisibility(View.GONE);
			progressDialog.dismiss();
		}
	};

	/**
	 * 提交按钮点击事件
	 */
	private View.OnClickListener questionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog.show();
			String question = questionEditText.getText().toString();
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("info_id", Integer.toString(qid));
			paramMap.put("question", question);
			// Posts info_id and the question text to the second-question service; no client-side
			// check is made on the text.
			HttpService2.getInstance().callService(getString(R.string.second_question_service), paramMap, questionhandler, 10);
		}
	};

	/**
	 * 二次提问请求结果
	 */
	private HttpServiceHandler questionhandler = new HttpServiceHandler() {
		protected void init() {
			this.setContext(QuestionAddActivity.this);
		}

		public boolean handlerJSONResponse(JSONObject json) {
			progressDialog.dismiss();
			String status = json.optString("status");
			if (status.equals("1")) {
				Toast.makeText(QuestionAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells a caller that started this activity for a result that the
				// follow-up was stored.
				QuestionAddActivity.this.setResult(RESULT_OK);
				QuestionAddActivity.this.finish();
			} else if (status.equals("wrongparam")) {
				Toast.makeText(QuestionAddActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			} else if (status.equals("nodata")) {
				Toast.makeText(QuestionAddActivity.this, "未找到被追问的问题", Toast.LENGTH_SHORT).show();
			} else if (status.equals("exist")) {
				Toast.makeText(QuestionAddActivity.this, "该问题已被追问过", Toast.LENGTH_SHORT).show();
			} else if (status.equals("noreply")) {
				Toast.makeText(QuestionAddActivity.this, "被追问问题尚未回复", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(QuestionAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		public void onHttpServiceError(Exception e) {
			super.onHttpServiceError(e);
			progressDialog.dismiss();
		}
	};
}
