/*
 * Holds one question entry with its title, reply, department fields, an entry date, an int flag
 * and a password string. The five-argument constructor fills title, id, reply, date and
 * department. The other fields stay null or zero until their setters run.
 */
package com.talratix.zfq.entity;

public class QuestionList extends ListData {
	String title;
	String reply;
	
	String info_type,dept_code,department,entry_date;
	int secret;
	String pwd;
	
	
	/**
	 * The parameter order differs from the field order. id comes second and is stored through the
	 * inherited setId, because this class declares no id field.
	 */
	public QuestionList(String title,int id, String reply,  String date,String department) {
		super();
		this.title = title;
		setId(id);
		this.reply = reply;
		this.entry_date = date;
		this.department=department;
	}
	 

	public QuestionList() {}
	
	

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}
	public String getReply() {
		return reply;
	}


	public void setReply(String reply) {
		this.reply = reply;
	}


	/**
	 * getDate and setDate read and write entry_date, which the constructor's date argument also
	 * fills.
	 */
	public String getDate() {
		return entry_date;
	}


	public void setDate(String date) {
		this.entry_date = date;
	}

	/**
	 * @return 信息类型
	 */
	public String getinfoType() {
		return info_type;
	}

	public void setinfoType(String info_type) {
		this.info_type = info_type;
	}

	public String getdeptCode() {
		return dept_code;
	}

	public void setdeptCode(String dept_code) {
		this.dept_code = dept_code;
	}

	/**
	 * Lower-case accessor names such as getdepartment and setdeptCode are the ones callers must
	 * use. They map directly to the underscored fields.
	 */
	public String getdepartment() {
		return department;
	}

	public void setdepartment(String department) {
		this.department = department;
	}

	/**
	 * @return 是否匿名
	 */
	public int getSecret() {
		return secret;
	}

	public void setSecret(int secret) {
		this.secret = secret;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	private static final long serialVersionUID = 1L;

}
