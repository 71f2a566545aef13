package org.brinelio.base;

/**
 * Direction of a call as seen from the exchange.
 */
public enum CallType {

	INCOMING_CALL(1), OUTGOING_CALL(2);

	/**
	 * A fixed code per constant, so reordering the constants leaves it unchanged.
	 */
	private final int type;

	CallType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
