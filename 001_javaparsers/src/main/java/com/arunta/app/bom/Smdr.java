/*
 * Holds one parsed call as plain mutable fields. A parser fills them through the setters and hands
 * the object to each SMDRParserListener, and toString lists every field. Nothing is checked or
 * derived here, so whatever a parser stores, including null, comes back unchanged.
 */
package com.arunta.app.bom;

import java.util.Date;

/**
 * One call record, as a parser builds it from a line of an exchange's call log.
 */
public class Smdr {

	/**
	 * Null until a parser sets it; the tests expect INCOMING_CALL or OUTGOING_CALL on every record
	 * a parser emits.
	 */
	private SmdrCallType callType;

	/* false while more records of the same call follow */
	private boolean lastSmdr;

	private String callingNumber;

	private String calledNumber;

	/**
	 * Left null when the parser has no name to give; outgoing Samsung records are expected to
	 * carry null here.
	 */
	private String agentName;

	/**
	 * For some exchanges the tests expect the printed end time less the duration here, not a time
	 * read from the line.
	 */
	private Date dateTimeAnswered;

	/* seconds */
	private int durationAnswered;

	public SmdrCallType getCallType() {
		return callType;
	}

	public void setCallType(SmdrCallType callType) {
		this.callType = callType;
	}

	public boolean isLastSmdr() {
		return lastSmdr;
	}

	public void setLastSmdr(boolean lastSmdr) {
		this.lastSmdr = lastSmdr;
	}

	public String getCallingNumber() {
		return callingNumber;
	}

	public void setCallingNumber(String callingNumber) {
		this.callingNumber = callingNumber;
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	public void setCalledNumber(String calledNumber) {
		this.calledNumber = calledNumber;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public Date getDateTimeAnswered() {
		return dateTimeAnswered;
	}

	public void setDateTimeAnswered(Date dateTimeAnswered) {
		this.dateTimeAnswered = dateTimeAnswered;
	}

	public int getDurationAnswered() {
		return durationAnswered;
	}

	public void setDurationAnswered(int durationAnswered) {
		this.durationAnswered = durationAnswered;
	}

	public String toString() {
		return "Smdr[callType=" + callType + ", lastSmdr=" + lastSmdr
				+ ", callingNumber=" + callingNumber + ", calledNumber="
				+ calledNumber + ", agentName=" + agentName
				+ ", dateTimeAnswered=" + dateTimeAnswered
				+ ", durationAnswered=" + durationAnswered + "]";
	}
}
