/*
 * Describes one vehicle: an int type, two identifier strings and an int prompt flag. The single
 * constructor sets all four, and setters can change them later.
 */
package com.talratix.zfq.entity;

public class Car extends ListData {
	/**
	 * 车辆种类
	 */
	int type;
	/**
	 * String keys, one per stored value plus id. Nothing in this class reads them.
	 */
	public static final String ID="id";
	public static final String CAR_VIN="car_vin";
	public static final String CAR_NUMBER="car_number";
	public static final String CAR_TYPE="car_type";
	public static final String AUTO_PROMPT="auto_prompt";
	
	/**
	 * 车牌号车架号
	 */
	String vin, number;
	/**
	 * 违章提醒是否开启
	 */
	int auto_prompt;

	

	/**
	 * Takes the values in field order and assigns each one directly, with no checks, so null
	 * strings are kept.
	 */
	public Car(int type, String vin, String number, int auto_prompt) {
		this.type = type;
		this.vin = vin;
		this.number = number;
		this.auto_prompt = auto_prompt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getAuto_prompt() {
		return auto_prompt;
	}

	public void setAuto_prompt(int auto_prompt) {
		this.auto_prompt = auto_prompt;
	}

	/**
	 * Prints the four data fields but none of the key constants.
	 */
	@Override
	public String toString() {
		return "Car [type=" + type + ", vin=" + vin + ", number=" + number
				+ ", auto_prompt=" + auto_prompt + "]";
	}

	private static final long serialVersionUID = 1L;

}
