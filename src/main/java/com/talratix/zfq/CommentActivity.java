/*
 * Lets the user write a comment or, when launched with need_back, a question. In question mode the
 * publish button returns the text to the caller in a content extra and finishes without any
 * request. Otherwise it posts the text for the news id from the intent while a progress dialog
 * shows. pubHandle then uses the reply status to finish with RESULT_OK, report a duplicate or
 * report failure. The dialog is dismissed on both a reply and an HTTP error.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talratix.zfq.frame.HeaderActivity;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends HeaderActivity {

	String deviceId = null;
	/**
	 * Read from the extra keyed by R.string.id; it is 0 when the extra is absent.
	 */
	int newsId;
	Button pubButton;
	EditText contentEditText;
	TextView titleTextView;
	ProgressDialog progressDialog;
	static String TITLE = "我有话说";
	boolean needback;

	private View.OnClickListener pubListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty text shows a prompt and sends nothing.
			String content = contentEditText.getText().toString();
			if (content.equals("") || content == null) {
				Toast.makeText(CommentActivity.this, "请输入内容",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!needback) {
				progressDialog.show();
				Map<String, String> paramMap = new HashMap<String, String>();
				// Sends the news id, the text, an empty nickName, and the baoliao extra passed
				// through as pt.
				paramMap.put("aid", Integer.toString(newsId));
				paramMap.put("content", content);
				paramMap.put("nickName", "");
				paramMap.put("pt", getIntent().getStringExtra("baoliao"));
				HttpService.getInstance().callService(
						getString(R.string.commit_comment_service), paramMap,
						pubHandle, 10);
			} else {
				Intent data = new Intent();
				data.putExtra("content", content);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	private HttpServiceHandler pubHandle = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(CommentActivity.this);
		}

		@Override
		protected boolean handlerJSONResponse(JSONObject jsonObject) {
			progressDialog.dismiss();
			// Status 1 means accepted and 2 a duplicate post. Any other value, including a missing
			// one, counts as failure and keeps the screen open.
			String status = jsonObject.optString("status");
			if (status.equals("1")) {
				Toast.makeText(CommentActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				Intent i = getIntent();
				// Returns the launching intent as the result data.
				CommentActivity.this.setResult(RESULT_OK, i);
				CommentActivity.this.finish();
			} else if (status.equals("2")) {
				Toast.makeText(CommentActivity.this, "发表内容重复",
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(CommentActivity.this, "提交失败",
						Toast.LENGTH_SHORT).show();
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			super.onHttpServiceError(e);
			// Without this the dialog would stay up after a failed request.
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_setContentView(R.layout.comment);
		needback = getIntent().getBooleanExtra("need_back", false);
		if (needback) {
			addHeader("问题内容");
		} else {
			addHeader(TITLE);
		}
		overridePendingTransition(R.anim.activity_open_enter, 0);

		deviceId = JJApplication.getInstance().getDeviceId_2();

		Intent intent = getIntent();
		newsId = intent.getIntExtra(getString(R.string.id), 0);

		pubButton = (Button) findViewById(R.id.pub_button);
		contentEditText = (EditText) findViewById(R.id.comment_content);
		if (needback) {
			contentEditText.setHint("输入您要提的问题内容");
		} else {
			contentEditText.setHint("我来说几句");
		}
		String content = getIntent().getStringExtra("content");
		// Prefilled text from the caller gets the cursor placed after its last character.
		if (content != null && !content.equals("")) {
			contentEditText.setText(content);
			contentEditText.setSelection(content.length());
		}
		progressDialog = new ProgressDialog(CommentActivity.this);
		progressDialog.setIndeterminate(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog but returns false, so the key is not consumed and
				// nothing here cancels the request.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
		progressDialog.setMessage("通讯中，请稍候...");

		pubButton.setOnClickListener(pubListener);
	}
}
