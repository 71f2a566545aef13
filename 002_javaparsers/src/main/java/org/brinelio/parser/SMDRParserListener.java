package org.brinelio.parser;

import org.brinelio.base.CDR;

/**
 * Receives each call record that a parser accepts.
 */
public interface SMDRParserListener {

	/**
	 * Called once per accepted line. Lines that are dropped never reach it.
	 */
	public void handleCDR(CDR cdr);
}
