/*
 * Adds one letter string, with a getter and setter, to the inherited list data.
 */
package com.talratix.zfq.entity;

public class Branch extends ListData {

	String letter;

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

}
