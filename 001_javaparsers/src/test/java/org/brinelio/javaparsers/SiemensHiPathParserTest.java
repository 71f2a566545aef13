/*
 * Drives SiemensHiPathParser with semicolon-separated lines and checks the records its listener
 * appends to a fresh list per test. Zero-based field 8 sets direction: 1 and 35 give incoming, 2
 * gives outgoing, and 7 gives nothing. Field 3 is the extension and field 6 the external number.
 */
package org.brinelio.javaparsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

class SiemensHiPathParserTest {

	private final List<Smdr> records = new ArrayList<Smdr>();

	private final SiemensHiPathParser parser = new SiemensHiPathParser();

	SiemensHiPathParserTest() {
		parser.addListener(records::add);
	}

	@Test
	void collectorGetsIncomingCallAnsweredAtEndLessDuration() throws Exception {
		// The date 23.11.10 reads day.month.year. The end time 12:22:43 less the field-5 duration
		// 00:00:11, which is 11 s, gives 12:22:32.
		parser.handleLine("23.11.10;12:22:43;9;8413;00:06;00:00:11;0400000001;;1;;;;;8413;");

		assertEquals(1, records.size());
		Smdr cdr = records.get(0);
		assertEquals(SmdrCallType.INCOMING_CALL, cdr.getCallType());
		assertEquals("0400000001", cdr.getCallingNumber());
		assertEquals("8413", cdr.getCalledNumber());
		assertEquals(11, cdr.getDurationAnswered());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2010-11-23 12:22:32"), cdr.getDateTimeAnswered());
	}

	@Test
	void ignoredLines() {
		// Covers a status line without semicolons, too few fields, an empty external number, zero
		// duration, an unknown type and an unreadable time.
		String[] lines = {
				"** 100 calls lost **",
				// eight fields
				"23.11.10;12:22:43;9;8413;00:06;00:00:11;0400000001;",
				// no external number
				"23.11.10;12:22:43;9;8413;00:06;00:00:11;;;1;;;;;8413;",
				// zero duration
				"23.11.10;12:22:43;9;8413;00:06;00:00:00;0400000001;;1;;;;;8413;",
				// unknown call type
				"23.11.10;12:22:43;9;8413;00:06;00:00:11;0400000001;;7;;;;;8413;",
				// end time that does not parse
				"23.11.10;noon;9;8413;00:06;00:00:11;0400000001;;1;;;;;8413;",
				"" };
		for (String line : lines) {
			parser.handleLine(line);
			assertTrue(records.isEmpty(), line);
		}
	}

	@Test
	void direction() {
		// Type 2: extension 8413 calls the external 0400000001.
		parser.handleLine("23.11.10;12:22:11;9;8413;;00:00:17;0400000001;;2;;;0;2;0400000001;");
		// Type 35 is reported incoming, with the external number as caller and 8444 as called.
		parser.handleLine("23.11.10;12:23:26;9;8444;00:01;00:00:05;0400000001;;35;;;;;;");

		Smdr outgoing = records.get(0);
		assertEquals(SmdrCallType.OUTGOING_CALL, outgoing.getCallType());
		assertEquals("8413", outgoing.getCallingNumber());
		assertEquals("0400000001", outgoing.getCalledNumber());

		Smdr forwarded = records.get(1);
		assertEquals(SmdrCallType.INCOMING_CALL, forwarded.getCallType());
		assertEquals("0400000001", forwarded.getCallingNumber());
		assertEquals("8444", forwarded.getCalledNumber());
	}
}
