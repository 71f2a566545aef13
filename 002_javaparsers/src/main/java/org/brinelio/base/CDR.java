/*
 * Holds one parsed call as plain mutable fields, which a parser fills through the setters before
 * passing the object to each SMDRParserListener; toString lists every field. No value is checked
 * or derived here.
 */
package org.brinelio.base;

import java.util.Date;

/**
 * One call record, as a parser builds it from a line of an exchange's call log.
 */
public class CDR {

	/**
	 * Null until a parser sets it; accepted records are expected to carry INCOMING_CALL or
	 * OUTGOING_CALL.
	 */
	private CallType callType;

	/* false while more records of the same call follow */
	private boolean lastCdr;

	private String callingNumber;

	private String calledNumber;

	/**
	 * Computed by the parser. The Samsung tests expect the current calendar year here, and for a
	 * completed transfer the time of the call's earlier part.
	 */
	private Date dateTimeAnswered;

	/* seconds */
	private int durationAnswered;

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public boolean isLastCdr() {
		return lastCdr;
	}

	public void setLastCdr(boolean lastCdr) {
		this.lastCdr = lastCdr;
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
		return "CDR[callType=" + callType + ", lastCdr=" + lastCdr
				+ ", callingNumber=" + callingNumber + ", calledNumber="
				+ calledNumber + ", dateTimeAnswered=" + dateTimeAnswered
				+ ", durationAnswered=" + durationAnswered + "]";
	}
}
