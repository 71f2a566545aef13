package org.brinelio.javaparsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.brinelio.base.CDR;
import org.brinelio.base.CallType;

class SamsungParserTest {

	/**
	 * The two lines share the caller 35550103 and the name but differ in the extension column,
	 * 1401 against 1201.
	 */
	private static final String IT_LINE = "   1 1401      7010 02/11 10:20:09 00:00:19 IT 35550103                                   0.00 35550104     John Q Sample      ";

	private static final String C_LINE = "   1 1201      7010 02/11 10:20:28 00:00:19 C  35550103                                   0.00 35550104     John Q Sample      ";

	private final List<CDR> records = new ArrayList<CDR>();

	private final SamsungParser parser = new SamsungParser();

	SamsungParserTest() {
		parser.addListener(records::add);
	}

	/* The lines carry no year: the parser fills in the current one. */
	private static Date thisYear(String monthDayTime) throws ParseException {
		// The pattern reads MM/dd after the year, so "12/10" is 10 December.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(Calendar.getInstance().get(Calendar.YEAR) + "/" + monthDayTime);
	}

	@Test
	void collectorGetsIncomingCall() throws Exception {
		parser.handleLine("   1 1402      7009 12/10 11:17:22 00:01:14 I  35550101           MAIN FAX                0.00 35550102     Jane Example       ");

		assertEquals(1, records.size());
		CDR cdr = records.get(0);
		assertEquals(CallType.INCOMING_CALL, cdr.getCallType());
		assertEquals("35550102", cdr.getCallingNumber());
		assertEquals("1402", cdr.getCalledNumber());
		assertEquals(thisYear("12/10 11:17:22"), cdr.getDateTimeAnswered());
		assertEquals(74, cdr.getDurationAnswered());
		assertFalse(cdr.isLastCdr());
	}

	@Test
	void ignoredLines() {
		String[] lines = {
				"   1 1402      7009 12/10 11:17:22 00:00:00 IR 35550101           MAIN FAX                0.00 35550102                        ",
				"   1 1402      7009 12/10 11:17:22 00:00:01 IA 35550101           MAIN FAX                0.00 35550102                        ",
				// a caller name holding a type marker
				"   1 1402      7009 12/10 11:17:22 00:00:00 IR 35550101           MAIN FAX                0.00 35550102     Ann I Lee          ",
				"   1 1402      7009 12/10 11:17:22 00:01:14 I  35550101",
				"" };
		// Asserting after every line ties any record that appears to the line that produced it.
		for (String line : lines) {
			parser.handleLine(line);
			assertTrue(records.isEmpty(), line);
		}
	}

	@Test
	void outgoingCalls() {
		// Marker O: the caller is extension 1244 and the called number is the one after the
		// marker, 0400555001.
		parser.handleLine("   1 1244      7033 12/10 11:17:22 00:00:27 O  0400555001                         01      0.00                                 ");
		parser.handleLine("   1 1225      7001 02/13 09:28:31 00:00:11 OT 1194                                       0.00                                 ");
		parser.handleLine("   1 1212      7001 02/13 09:28:42 00:00:10 C  1194                                       0.00                                 ");

		for (CDR cdr : records) {
			assertEquals(CallType.OUTGOING_CALL, cdr.getCallType());
		}
		assertEquals("1244", records.get(0).getCallingNumber());
		assertEquals("0400555001", records.get(0).getCalledNumber());
		// The OT record is last; the C line after it is outgoing, with caller 1212, and not last.
		assertTrue(records.get(1).isLastCdr());
		assertEquals("1212", records.get(2).getCallingNumber());
		assertFalse(records.get(2).isLastCdr());
	}

	@Test
	void completedTransferKeepsAnswerTimeOfItsFirstPart() throws Exception {
		parser.handleLine(IT_LINE);
		// C_LINE is 19 s after IT_LINE, matching IT's 00:00:19, and is reported incoming with IT's
		// 10:20:09.
		parser.handleLine(C_LINE);
		parser.handleLine(C_LINE);

		assertEquals(thisYear("02/11 10:20:09"), records.get(1).getDateTimeAnswered());
		assertEquals(CallType.INCOMING_CALL, records.get(1).getCallType());
		// the pairing is used once
		assertEquals(thisYear("02/11 10:20:28"), records.get(2).getDateTimeAnswered());
	}

	@Test
	void collectorFailureForgetsPendingTransfer() throws Exception {
		parser.handleLine(IT_LINE);
		parser.handleCollectorFailure("connection lost");
		// With the held IT discarded, the C line stands alone and keeps 10:20:28.
		parser.handleLine(C_LINE);

		assertEquals(thisYear("02/11 10:20:28"), records.get(1).getDateTimeAnswered());
	}
}
