package org.brinelio.parser;

import com.arunta.app.bom.Smdr;

/**
 * Receives each call record that a parser accepts.
 */
public interface SMDRParserListener {

	/**
	 * Called once per accepted line. Lines that are dropped never reach it.
	 */
	public void handleCDR(Smdr cdr);
}
