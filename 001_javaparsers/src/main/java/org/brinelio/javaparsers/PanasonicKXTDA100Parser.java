package org.brinelio.javaparsers;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

/**
 * Java SMDR Parser for Panasonic KX-TDA100 series.
 * 
 *
 */
public class PanasonicKXTDA100Parser implements SMDRParser {

	/* SMDR Listener to notify when Data is available */
	private SMDRParserListener listener;

	public PanasonicKXTDA100Parser() {
	}

	public void addListener(SMDRParserListener listener) {
		this.listener = listener;
	}

	public void handleCollectorFailure(String errorMessage) {
	}

	public void handleLine(String lineOfText) {
		if (listener != null) {
			Smdr cdr = parse(lineOfText);
			if (cdr != null) {
				listener.handleCDR(cdr);
			}
		}
	}

	/**
	 * The parser relies on fixed column positions, so any line that is not exactly 120 characters
	 * is dropped before the substring calls below.
	 */
	private final int SMDR_LINE_LENGTH = 120;

	/**
	 * Parses a single line of SMDR data.
	 * 
	 * @param line
	 *            SMDR data as a string
	 * @return a parsed {@link Smdr} instance.
	 */
	public Smdr parse(String line) {

		// SMDR data line length??
		if (SMDR_LINE_LENGTH != line.length()) {
			return null;
		}

		// Is it a header line?
		if (line.startsWith("-")) {
			return null;
		}

		// Column-title lines hold "Date"; this check also drops any data line with that word, for
		// example in a name.
		if (line.indexOf("Date") >= 0) {
			return null;
		}

		// Internal call?
		String coLine = line.substring(22, 27);
		coLine = coLine.trim();
		if (coLine.length() == 0) {
			return null;
		}

		// Ringing?
		String cdField = line.substring(117);
		cdField = cdField.trim();
		if ("RC".equals(cdField) || "NA".equals(cdField)) {
			return null;
		}

		// Ringing?
		String callDuartion = line.substring(84, 93);
		callDuartion = callDuartion.trim();
		// A duration of exactly 00:00'00 is a transient record and is dropped; a blank duration is
		// kept and later stored as 0.
		if ("00:00'00".equals(callDuartion)) {
			return null;
		}

		Smdr cdr = new Smdr();

		/*
		 * Temporary Transfer and Transfer
		 */
		cdr.setLastSmdr(false);

		/*
		 * Extension
		 */
		String extension = line.substring(17, 23);
		extension = extension.trim();

		/*
		 * The date format is MM/DD/YY HH:MMAM/PM, and the time is displayed as
		 * the time the call ended.
		 * 
		 * The call start time is worked out by subtracting the call duration
		 * from call end time.
		 */

		/*
		 * Calling or dialled
		 */
		String dialNumber = line.substring(27, 78);
		dialNumber = dialNumber.trim();
		if (dialNumber.startsWith("<D>") || dialNumber.startsWith("<I>")) {
			// Incoming call

			// Set call type to incoming
			cdr.setCallType(SmdrCallType.INCOMING_CALL);

			// With no "<I>" the caller is unknown, so the calling number comes out empty.
			String callingNumber = dialNumber.indexOf("<I>") < 0 ? "" : dialNumber.substring(dialNumber
					.indexOf("<I>") + "<I>".length());

			callingNumber = callingNumber.trim();
			// An "<I>" with nothing after it has no caller, so the whole line is dropped.
			if (callingNumber.length() == 0) {
				cdr = null;
				return null;

			} else {
				cdr.setCalledNumber(extension);
				cdr.setCallingNumber(callingNumber);
			}

		} else {
			// Outgoing call
			cdr.setCallType(SmdrCallType.OUTGOING_CALL);

			cdr.setCallingNumber(extension);
			cdr.setCalledNumber(dialNumber);
		}

		/*
		 * Duration
		 */
		if (callDuartion.length() > 0) {
			// hours
			int hours = Integer.parseInt(callDuartion.substring(0, 2));
			// mins
			int mins = Integer.parseInt(callDuartion.substring(3, 5));
			// secs
			int secs = Integer.parseInt(callDuartion.substring(6));
			// convert to seconds
			secs = secs + (mins * 60) + (hours * 60 * 60);
			cdr.setDurationAnswered(secs);
		} else {
			cdr.setDurationAnswered(0);
		}

		String callEndTime = line.substring(0, 16);
		callEndTime = callEndTime.trim();
		// The time has minute precision with AM/PM, so the start time computed below is only as
		// accurate as the minute. The exchange writes "AM"/"PM" whatever this machine's locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mma", Locale.US);
		try {
			// Subtract call duration to give start time
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(callEndTime));
			// The logged time is the call end, so taking away the duration gives the answer time:
			// 01:44PM less 393 s is 01:37:27PM.
			c.add(Calendar.SECOND, -cdr.getDurationAnswered());
			cdr.setDateTimeAnswered(c.getTime());

		} catch (ParseException e) {
			// Ignore for the moment
		}

		return cdr;
	}

	/**
	 * Test method
	 */
	public static void main(String[] args) {

		PanasonicKXTDA100Parser parser = new PanasonicKXTDA100Parser();
		String line;

		Smdr cdr;

		System.out.println("-- INTERNAL CALL --");

		line = new String(
				"09/09/09 04:45PM   181      EXT633                                             0'15 00:00'55 $00000.00    1234567890    ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring internal call line.");
		} else {
			System.out.println("Parsed internal call line !?!");
			System.exit(1);
		}

		System.out.println("-- INCOMING CALL --");

		line = new String(
				"10/05/09 01:38PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123                           $00000.00               RC ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring RC line.");
		} else {
			System.out.println("Parsed RC line !?!");
			System.exit(1);
		}

		line = new String(
				"10/05/09 01:38PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123             0'09          $00000.00               AN ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse AN line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		line = new String(
				"10/05/09 01:44PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123             0'09 00:06'33 $00000.00                  ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse final SMDR line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		line = new String(
				"09/09/09 04:45AM   181 0025 <D>Example Clinic 5820<I>                          0'00 00:00'42 $00000.00    1234567890 AN ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring <I>empty line.");
		} else {
			System.out.println("Parsed <I>empty line !?!");
			System.exit(1);
		}

		line = new String(
				"09/09/09 04:40PM   140 0024 <I>7205550147                                      0'00 00:07'44 $00000.00    1234567890    ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse <D>empty line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		System.out.println("-- OUTGOING CALL --");

		line = new String(
				"09/09/09 04:34PM   121 0046 7205550188                                              00:11'04 $00000.00    1234567890    ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse outgoing call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		System.out.println("-- INCOMING + TRANSFER CALL --");

		line = new String(
				"10/02/09 04:50PM   600 0024 <D>Acme Co 555-0100 8222<I>17205550147                           $00000.00               RC ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring RC line.");
		} else {
			System.out.println("Parsed RC line !?!");
			System.exit(1);
		}

		line = new String(
				"10/02/09 04:50PM   600 0024 <D>Acme Co 555-0100 8222<I>17205550147             0'24          $00000.00               AN ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse AN line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		line = new String(
				"10/02/09 04:50PM   600 0024 <D>Acme Co 555-0100 8222<I>17205550147             0'24 00:00'00 $00000.00                  ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Ignoring transient line.");
		} else {
			System.out.println("Parsed transient line !?!");
			System.exit(1);
		}

		line = new String(
				"10/02/09 04:51PM   129 0024 <D>Acme Co 555-0100 8222<I>17205550147             0'00 00:00'44 $00000.00                  ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse pre TR line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

		line = new String(
				"10/02/09 04:51PM   199 0024 <D>Acme Co 555-0100 8222<I>17205550147             0'00 00:00'05 $00000.00               TR ");
		cdr = parser.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse TR line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}

	}

}
