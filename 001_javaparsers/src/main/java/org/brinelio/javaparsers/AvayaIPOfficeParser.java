/*
 * Turns comma-separated SMDR lines into Smdr records and passes each one to a single registered
 * listener through handleLine. parse keeps no state between lines, so each line is judged on its
 * own. A line comes back as null when it is too short, is neither incoming nor a first-leg
 * outgoing line, or has zero duration. main runs sample lines through parse and exits with status
 * 1 on the first unexpected result.
 */
package org.brinelio.javaparsers;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

/**
 * Java SMDR Parser for Avaya IP Office
 *
 */
public class AvayaIPOfficeParser implements SMDRParser {

	/* SMDR Listener to notify when Data is available */
	private SMDRParserListener listener;

	public AvayaIPOfficeParser() {
	}

	/**
	 * Holds one listener only: a later call replaces the earlier one, and null stops handleLine
	 * from parsing anything.
	 */
	public void addListener(SMDRParserListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing to reset here, as parse reads no fields of this object.
	 */
	public void handleCollectorFailure(String errorMessage) {
	}

	/**
	 * With no listener the line is not parsed at all, and lines that parse to null are dropped
	 * without notice.
	 */
	public void handleLine(String lineOfText) {
		if (listener != null) {
			Smdr cdr = parse(lineOfText);
			if (cdr != null) {
				listener.handleCDR(cdr);
			}
		}
	}

	/**
	 * Parses a single line of SMDR data.
	 * 
	 * @param line
	 *            SMDR data as a string
	 * @return a parsed {@link Smdr} instance.
	 */
	public Smdr parse(String line) {

		// Split on commas with no quote handling; limit -1 keeps trailing empty fields. A line
		// without field 12, the highest one read (the agent name), is dropped.
		String[] lineParts = line.split(",", -1);
		if (lineParts.length < 13) {
			return null;
		}

		Smdr cdr = new Smdr();

		/*
		 * Outgoing call
		 */
		if (lineParts[4].equalsIgnoreCase("O")
				&& lineParts[8].equalsIgnoreCase("0")) {
			// Field 4 is the direction, and field 8 must be exactly "0" for an outgoing line. An
			// "O" line with field 8 "1", like the first sample in main, falls to the else branch
			// and is dropped.
			cdr.setCallType(SmdrCallType.OUTGOING_CALL);
		}

		else if (lineParts[4].equalsIgnoreCase("I")) {
			cdr.setCallType(SmdrCallType.INCOMING_CALL);
		}

		else {
			return null;
		}

		// Field 10 "0" marks the record as last; any other value, such as the "1" in the transfer
		// sample, gives false.
		if (lineParts[10].equalsIgnoreCase("0")) {
			cdr.setLastSmdr(true);
		} else {
			cdr.setLastSmdr(false);
		}

		// Both branches take the calling number from field 3 and the called number from field 5.
		if (cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
			cdr.setCalledNumber(lineParts[5]);
			cdr.setCallingNumber(lineParts[3]);
		} else {
			cdr.setCallingNumber(lineParts[3]);
			cdr.setCalledNumber(lineParts[5]);
		}

		/*
		 * Date and time
		 */

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// An unparsable field 0 prints the stack trace and leaves the answer time null, but the
		// record is still returned.
		Date dateTimeAnswered = null;
		try {
			dateTimeAnswered = sdf.parse(lineParts[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cdr.setDateTimeAnswered(dateTimeAnswered);

		/*
		 * Duration
		 */
		String[] timeParts = lineParts[1].split(":");

		// hours, min, secs
		int hours = Integer.parseInt(timeParts[0]);
		// Field 1 must be h:m:s with three numeric parts; otherwise indexing or parseInt throws
		// out of parse and handleLine.
		int mins = Integer.parseInt(timeParts[1]);
		int secs = Integer.parseInt(timeParts[2]);
		// For "00:08:51": 51 + 8*60 + 0*3600 = 531 seconds.
		secs = secs + (mins * 60) + (hours * 60 * 60);

		// Could be ringing only -- no duration data in this case
		if (secs == 0) {
			return null;
		}

		cdr.setDurationAnswered(secs);

		/*
		 * Agent workstation name
		 */
		cdr.setAgentName(lineParts[12]);

		return cdr;
	}

	/**
	 * Test method
	 */
	public static void main(String[] args) {

		AvayaIPOfficeParser parser = new AvayaIPOfficeParser();
		String line;

		Smdr cdr;

		System.out.println("-- INTERNAL CALL --");

		line = new String(
				"2008/06/28 08:55:02,00:08:51,9,4797,O,4798,08000 123456,,1,1000014129,0,E4797,Joe Bloggs,T9001,LINE 1.1,0,0");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring O+1 line.");
		} else {
			System.out.println("Parsed O+1 line !?!");
			System.exit(1);
		}

		System.out.println("-- INCOMING CALL --");

		line = new String(
				"2008/08/01 15:14:19,00:00:05,7,01632960000,I,403,390664,,0,1000013,0,E403,Extn403,T9001,Line 1.2,0,0,,,,,,,,,,,,,,");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse I line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		System.out.println("-- OUTGOING CALL --");

		line = new String(
				"2008/06/28 08:55:02,00:08:51,9,4797,O,08000123456,08000 123456,,0,1000014129,0,E4797,Joe Bloggs,T9001,LINE 1.1,0,0");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse O+0 line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		System.out.println("-- INCOMING + TRANSFER CALL --");

		line = new String(
				"2008/08/01 15:23:37,00:00:04,7,01632960000,I,402,390664,,0,1000019,1,E402,Extn402,T9001,Line 1.1,6,0,,,,,,,,,,,,,,");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse I line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		// An internal transfer leg: an "O" line with field 8 "1" is expected to be dropped, while
		// the incoming lines around it are kept.
		line = new String(
				"2008/08/01 15:23:46,00:00:00,3,402,O,403,403,,1,1000020,0,E402,Extn402,E403,Extn403,0,0,,,,,,,,,,,,,,");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring O+1 line.");
		} else {
			System.out.println("Parsed O+1 line !?!");
			System.exit(1);
		}

		line = new String(
				"2008/08/01 15:23:37,00:00:04,4,01632960000,I,403,390664,,0,1000019,0,E403,Extn403,T9001,Line 1.1,0,0,,,,,,,,,,,,,,");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse I line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		System.exit(0);
	}

}
