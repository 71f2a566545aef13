/*
 * Drives AvayaIPOfficeParser with comma-separated log lines and checks what reaches its listener.
 * Each test gets a fresh instance, so the parser and list start empty, and the listener is the
 * list's add method, so records keep the order the parser emits them.
 */
package org.brinelio.javaparsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

class AvayaIPOfficeParserTest {

	private final List<Smdr> records = new ArrayList<Smdr>();

	private final AvayaIPOfficeParser parser = new AvayaIPOfficeParser();

	AvayaIPOfficeParserTest() {
		parser.addListener(records::add);
	}

	@Test
	void collectorGetsOutgoingCall() throws Exception {
		// Split on commas, zero-based: field 4 "O" means outgoing, field 3 is the caller, field 5
		// the called number and field 12 the name. The duration 00:08:51 is 8*60+51 = 531 s, and
		// the answer time is the start time unchanged.
		parser.handleLine("2008/06/28 08:55:02,00:08:51,9,4797,O,08000123456,08000 123456,,0,1000014129,0,E4797,Joe Bloggs,T9001,LINE 1.1,0,0");

		assertEquals(1, records.size());
		Smdr cdr = records.get(0);
		assertEquals(SmdrCallType.OUTGOING_CALL, cdr.getCallType());
		assertEquals("4797", cdr.getCallingNumber());
		assertEquals("08000123456", cdr.getCalledNumber());
		assertEquals("Joe Bloggs", cdr.getAgentName());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2008-06-28 08:55:02"), cdr.getDateTimeAnswered());
		assertEquals(531, cdr.getDurationAnswered());
		assertTrue(cdr.isLastSmdr());
	}

	@Test
	void ignoredLines() {
		String[] lines = {
				// outgoing with field 8 "1"
				"2008/06/28 08:55:02,00:08:51,9,4797,O,4798,08000 123456,,1,1000014129,0,E4797,Joe Bloggs,T9001,LINE 1.1,0,0",
				// zero duration
				"2008/08/01 15:14:19,00:00:00,7,01632960000,I,403,390664,,0,1000013,0,E403,Extn403,T9001,Line 1.2,0,0",
				// twelve fields: no agent name
				"2008/06/28 08:55:02,00:08:51,9,4797,O,08000123456,08000 123456,,0,1000014129,0,E4797",
				"" };
		for (String line : lines) {
			parser.handleLine(line);
			// Asserting after each line, with the line as message, names the input that produced a
			// record.
			assertTrue(records.isEmpty(), line);
		}
	}

	@Test
	void incomingCallOfATransfer() {
		// Field 4 "I" makes field 3 the caller and field 5 the called number. Field 10 is 1 here,
		// where the outgoing line has 0, and this record is expected not to be last.
		parser.handleLine("2008/08/01 15:23:37,00:00:04,7,01632960000,I,402,390664,,0,1000019,1,E402,Extn402,T9001,Line 1.1,6,0,,,,,,,,,,,,,,");

		Smdr cdr = records.get(0);
		assertEquals(SmdrCallType.INCOMING_CALL, cdr.getCallType());
		assertEquals("01632960000", cdr.getCallingNumber());
		assertEquals("402", cdr.getCalledNumber());
		assertFalse(cdr.isLastSmdr());
	}
}
