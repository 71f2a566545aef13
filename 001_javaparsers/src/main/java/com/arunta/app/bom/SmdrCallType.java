package com.arunta.app.bom;

/**
 * Direction of a call as seen from the exchange.
 */
public enum SmdrCallType {

	INCOMING_CALL(1), OUTGOING_CALL(2);

	/**
	 * A fixed code per constant, so reordering the constants leaves it unchanged.
	 */
	private final int type;

	SmdrCallType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
