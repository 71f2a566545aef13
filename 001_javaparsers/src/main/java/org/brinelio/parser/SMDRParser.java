package org.brinelio.parser;

/**
 * A parser of one exchange's SMDR lines, as the collector drives it: it adds a listener, hands
 * in each line it reads, and reports a failure of its connection.
 */
public interface SMDRParser {

	public void addListener(SMDRParserListener listener);

	/**
	 * Called once per line, in order. A line that yields no record reaches no listener.
	 */
	public void handleLine(String line);

	public void handleCollectorFailure(String message);
}
