/*
 * Records one violation as five strings: date, location, action, and two status values for whether
 * it was treated and paid. The constructor sets all five, and setters can replace any of them.
 */
package com.talratix.zfq.entity;

public class Violation {

	/**
	 * The two status values are strings, not booleans, so they hold whatever text the caller
	 * supplies.
	 */
	String violationDate, violationLocation, violationAction, istreated,
			ispaid;

	/**
	 * The parameters treated and paid are stored in istreated and ispaid. The getters and setters
	 * use the shorter names as well.
	 */
	public Violation(String violationDate, String violationLocation,
			String violationAction, String treated, String paid) {
		this.violationDate = violationDate;
		this.violationLocation = violationLocation;
		this.violationAction = violationAction;
		this.istreated = treated;
		this.ispaid = paid;
	}

	public String getViolationDate() {
		return violationDate;
	}

	public void setViolationDate(String violationDate) {
		this.violationDate = violationDate;
	}

	public String getViolationLocation() {
		return violationLocation;
	}

	public void setViolationLocation(String violationLocation) {
		this.violationLocation = violationLocation;
	}

	public String getViolationAction() {
		return violationAction;
	}

	public void setViolationAction(String violationAction) {
		this.violationAction = violationAction;
	}

	public String getTreated() {
		return istreated;
	}

	public void setTreated(String treated) {
		this.istreated = treated;
	}

	public String getPaid() {
		return ispaid;
	}

	public void setPaid(String paid) {
		this.ispaid = paid;
	}

	/**
	 * Prints all five fields, labelling the two status values treated and paid.
	 */
	@Override
	public String toString() {
		return "Violation [violationData=" + violationDate
				+ ", violationLocation=" + violationLocation
				+ ", violationAction=" + violationAction + ", treated="
				+ istreated + ", paid=" + ispaid + "]";
	}

}
