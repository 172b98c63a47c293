/*
 * Collects a question form, validates it and posts it to a remote service, then keeps the returned
 * question id on the device. onCreate inflates the layout with the parent activity as context and
 * wires the spinners and buttons. Tapping the content field or the department button starts a
 * child screen through the parent, and its result comes back through onTabActivityResult to fill
 * the content text or dept_code. The submit button runs checkContent and then sendToServer, which
 * builds the parameter map and hands it to HttpService2 along with handler. lastParamMap is shared
 * by sendToServer and handler: it blocks re-sending an identical map, and every failure path
 * clears it so the same data can be sent again.
 */
package com.talratix.zfq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.frame.JDActivity;
import com.talratix.zfq.http.HttpService2;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FormCheck;
import com.talratix.zfq.widget.MessageBox;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for submitting a question. The content is edited in CommentActivity and the department
 * is chosen in BranchActivity, both started from the parent activity. Their results come back
 * through onTabActivityResult, not onActivityResult.
 */
public class ReportQuestionActivity extends JDActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		QuestionFragment.OnTabActivityResultListener {
	

	/**
	 * Name of the SharedPreferences file, and the key under it, where returned question ids are
	 * kept as one comma-separated string.
	 */
	public static final String MYQUESTIONS = "myquestion";
	public static final String MYQUESTIONS_IDS = "myquestion_ids";
	
	EditText title, tel, name, email, pwd;
	EditText content;
	Spinner type, publiced, tel_public;
	Button branch, report;
	/**
	 * Department code sent when no department was picked; request 1 in onTabActivityResult
	 * replaces it.
	 */
	String dept_code = "jjzd";
	/**
	 * Parameters of the last request sent; null means there is nothing to compare with, so the
	 * next submit always goes out.
	 */
	Map<String, String> lastParamMap;

	// 提交数据至服务器
	private HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(ReportQuestionActivity.this);
		}

		@Override
		protected boolean handlerResponse(String jsonStr) {
			JsonParser parser = new JsonParser();
			JsonObject object = (JsonObject) parser.parse(jsonStr);
			try {
				int status = Integer.parseInt(object.get("status")
						.getAsString());
				switch (status) {
				case 0:
					Toast.makeText(ReportQuestionActivity.this, "问题提交失败！",
							Toast.LENGTH_SHORT).show();
					// Clearing the map lets the user resubmit the same form after a rejection.
					lastParamMap = null;
					break;
				default:
					Toast.makeText(ReportQuestionActivity.this, "问题提交成功！", Toast.LENGTH_SHORT)
							.show();
					// 保存问题id到sharedpreferences
					SharedPreferences preferences = getSharedPreferences(MYQUESTIONS, MODE_PRIVATE);
					String ids = preferences.getString(MYQUESTIONS_IDS, "");
					// Ids are appended, e.g. stored "12" plus a new status of 15 gives "12,15";
					// the first id gets no leading comma.
					if(ids.equals("")){
						ids += status;
					}else{
						ids += ("," + status);
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(MYQUESTIONS_IDS, ids);
					editor.commit();
					// The dialog is shown on the parent activity and repeats the question number
					// together with the password typed in the form.
					MessageBox
							.showMessageDialog(
									ReportQuestionActivity.this.getParent(),
									"重要提醒",
									MessageFormat.format(
											"问题已提交，正在等待审核。\n请牢记您的问题编号：{0}以及查询密码：{1}",
											status, pwd.getText().toString()));

					break;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Toast.makeText(ReportQuestionActivity.this, "请检查问题参数！", Toast.LENGTH_SHORT).show();
				lastParamMap = null;
			}
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// 未提交成功，可以原样再提交
			lastParamMap = null;
			super.onHttpServiceError(e);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View reportquestion_view;
		// getParent() must be non-null here, so this screen works only when it is hosted inside
		// another activity.
		reportquestion_view = LayoutInflater
				.from(this.getParent())
				.inflate(R.layout.reportquesion, null);
		
		setContentView(reportquestion_view);
		title = (EditText) findViewById(R.id.ques_title);
		tel = (EditText) findViewById(R.id.ques_tel);
		name = (EditText) findViewById(R.id.ques_initiator);
		content = (EditText) findViewById(R.id.ques_content);
		email = (EditText) findViewById(R.id.email);
		pwd = (EditText) findViewById(R.id.pwd);

		type = (Spinner) findViewById(R.id.ques_type);
		publiced = (Spinner) findViewById(R.id.ques_public);
		branch = (Button) findViewById(R.id.ques_branch);
		tel_public = (Spinner) findViewById(R.id.tel_public);
		report = (Button) findViewById(R.id.ques_button);
		report.setOnClickListener(this);

		ArrayAdapter type_adapter = ArrayAdapter.createFromResource(this,
				R.array.type, R.layout.spinner);
		type_adapter.setDropDownViewResource(R.layout.spinner_item);

		ArrayAdapter publiced_adapter = ArrayAdapter.createFromResource(this,
				R.array.publiced, R.layout.spinner);
		publiced_adapter.setDropDownViewResource(R.layout.spinner_item);

		ArrayAdapter area_adapter = ArrayAdapter.createFromResource(this,
				R.array.area, R.layout.spinner);
		area_adapter.setDropDownViewResource(R.layout.spinner_item);

		ArrayAdapter tel_public_adapter = ArrayAdapter.createFromResource(this,
				R.array.tel_publiced, R.layout.spinner);
		tel_public_adapter.setDropDownViewResource(R.layout.spinner_item);

		type.setAdapter(type_adapter);
		publiced.setAdapter(publiced_adapter);
		tel_public.setAdapter(tel_public_adapter);
		
		branch.setOnClickListener(this);
		// Turning off focus makes a tap open CommentActivity instead of the keyboard, so the text
		// can only change through onTabActivityResult.
		content.setFocusable(false);
		content.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ques_content:
			Intent intent_content = new Intent();
			intent_content.setClass(this, CommentActivity.class);
			// 设置返回
			intent_content.putExtra("need_back", true);
			intent_content.putExtra("content", content.getText().toString());
			// The child is started from the parent, so the result goes to the parent and is passed
			// on through onTabActivityResult; request code 0 means content and 1 means department.
			// The current text is passed so editing can continue.
			this.getParent().startActivityForResult(intent_content, 0);
			break;
		case R.id.ques_branch:
			Intent intent_branch = new Intent();
			intent_branch.setClass(this, BranchActivity.class);
			// 选中部门后返回
			intent_branch.putExtra("need_back", true);
			this.getParent().startActivityForResult(intent_branch, 1);
			break;
		case R.id.ques_button:
			if (checkContent()) {
				sendToServer();
			}
			break;
		}
	}

	private void sendToServer() {
		Toast.makeText(this, "正在提交问题请稍候。。。", Toast.LENGTH_SHORT).show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title.getText().toString());
		params.put("question", content.getText().toString());
		// Spinner positions are sent as codes. info_type is the raw position, and checkContent has
		// already rejected position 0. secret is the position minus one, so position 2 sends "1".
		params.put("info_type", Integer.toString(type.getSelectedItemPosition()));
		params.put("secret", Integer.toString(publiced.getSelectedItemPosition()-1));
		params.put("pwd", pwd.getText().toString());
		params.put("dept_code", dept_code);
		params.put("country_id", "1");
		params.put("petname", name.getText().toString());
		params.put("contact", tel.getText().toString());
		params.put("contact_open", Integer.toString(tel_public.getSelectedItemPosition()));
		params.put("email", email.getText().toString());
		
		//防止连续出现两次相同问题
		if(lastParamMap != null){
			if(lastParamMap.equals(params)){
				Toast.makeText(this, "请勿重复发表", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The map is stored before the request is made, and the handler clears it on failure.
		lastParamMap = params;

		// The service address is read from the application's string resources.
		HttpService2.getInstance().callService(
				JJApplication.getInstance().getString(
						R.string.report_question_service), params, handler, 10);// 发表问题

	}

	private boolean checkContent() {
		// Checks run in order and stop at the first failure, which shows one toast; flag becomes
		// true only when all checks pass. The title needs at least 5 characters, so a 4-character
		// title is rejected. The password must be present and pass FormCheck.numpwdTest. A phone
		// number or an email is required, and whichever is filled in must be well-formed.
		boolean flag = false;
		if (title.getText().toString().equals("")) {
			Toast.makeText(this, "未输入问题标题！", Toast.LENGTH_SHORT).show();
		} else if (title.getText().toString().length() < 5) {
			Toast.makeText(this, "问题标题不足5字！", Toast.LENGTH_SHORT).show();
		} else if (content.getText().toString().equals("")) {
			Toast.makeText(this, "未输入问题内容！", Toast.LENGTH_SHORT).show();
		} else if (type.getSelectedItem() == null
				|| type.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "未选择问题类型！", Toast.LENGTH_SHORT).show();
		} else if (publiced.getSelectedItem() == null
				|| publiced.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "未选择是否公开！", Toast.LENGTH_SHORT).show();
		} else {
			String spwd = pwd.getText().toString();
			if (spwd.equals("")) {
				Toast.makeText(this, "未输入问题密码！", Toast.LENGTH_SHORT).show();
			} else if (spwd.length() != 0 && !FormCheck.numpwdTest(spwd)) {
				Toast.makeText(this, "密码格式错误！", Toast.LENGTH_SHORT).show();
			} else if (name.getText().toString().equals("")) {
				Toast.makeText(this, "未输入姓名！", Toast.LENGTH_SHORT).show();
			} else if (tel.getText().toString().equals("") && email.getText().toString().equals("")) {
				Toast.makeText(this, "联系电话或Email至少输入一项", Toast.LENGTH_SHORT).show();
			} else {
				String stel = tel.getText().toString();
				if (!stel.equals("") && (!FormCheck.checkIsPhoneOrTel(stel))) {
					Toast.makeText(this, "输入的联系电话格式错误！", Toast.LENGTH_SHORT).show();
				} else {
					String semail = email.getText().toString();
					if (!semail.equals("")
							&& !FormCheck.checkEmailByValue(semail)) {
						Toast.makeText(this, "输入的邮箱地址格式有误！", Toast.LENGTH_SHORT).show();
					} else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so the content and dept_code stay as they
		// were; on RESULT_OK, data is read without a null check.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			content.setText(data.getStringExtra("content"));
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			branch.setText(data.getStringExtra("dept_name"));
			dept_code = data.getStringExtra("dept_code");
			
		}

	}

}
