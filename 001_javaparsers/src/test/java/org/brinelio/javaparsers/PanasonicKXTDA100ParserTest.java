/*
 * Drives PanasonicKXTDA100Parser with fixed-width log lines and checks what reaches its listener,
 * which appends to a fresh list for each test. Dates read month/day/year on a 12-hour clock, and
 * for answered calls the tests expect the answer time to be the printed time less the duration.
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

class PanasonicKXTDA100ParserTest {

	private final List<Smdr> records = new ArrayList<Smdr>();

	private final PanasonicKXTDA100Parser parser = new PanasonicKXTDA100Parser();

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	PanasonicKXTDA100ParserTest() {
		parser.addListener(records::add);
	}

	@Test
	void collectorGetsIncomingCallAnsweredAtEndLessDuration() throws Exception {
		// The caller follows "<I>" and the called number is the extension column 128. The duration
		// 00:06'33 is 6*60+33 = 393 s, so the printed 01:44PM, 13:44:00, less 393 s gives
		// 13:37:27.
		parser.handleLine("10/05/09 01:44PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123             0'09 00:06'33 $00000.00                  ");

		assertEquals(1, records.size());
		Smdr cdr = records.get(0);
		assertEquals(SmdrCallType.INCOMING_CALL, cdr.getCallType());
		assertEquals("3035550123", cdr.getCallingNumber());
		assertEquals("128", cdr.getCalledNumber());
		assertEquals(393, cdr.getDurationAnswered());
		assertEquals(sdf.parse("2009-10-05 13:37:27"), cdr.getDateTimeAnswered());
	}

	@Test
	void ignoredLines() {
		StringBuilder header = new StringBuilder();
		// Builds a 120-character row of dashes, a separator line that must yield nothing.
		while (header.length() < 120) {
			header.append('-');
		}
		String[] lines = {
				header.toString(),
				// internal: no CO line
				"09/09/09 04:45PM   181      EXT633                                             0'15 00:00'55 $00000.00    1234567890    ",
				// ringing
				"10/05/09 01:38PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123                           $00000.00               RC ",
				// transient
				"10/02/09 04:50PM   600 0024 <D>Acme Co 555-0100 8222<I>17205550147             0'24 00:00'00 $00000.00                  ",
				// empty caller after "<I>"
				"09/09/09 04:45AM   181 0025 <D>Example Clinic 5820<I>                          0'00 00:00'42 $00000.00    1234567890 AN ",
				// no "<I>" at all
				"10/05/09 01:44PM   128 0030 <D>Sales Desk Direct 5128                          0'09 00:06'33 $00000.00                  ",
				"" };
		for (String line : lines) {
			parser.handleLine(line);
			assertTrue(records.isEmpty(), line);
		}
	}

	@Test
	void outgoingCallAndBlankDuration() throws Exception {
		// With no "<I>" and no ring time, the line is outgoing from extension 121 to the dialed
		// number, and 00:11'04 gives 11*60+4 = 664 s.
		parser.handleLine("09/09/09 04:34PM   121 0046 7205550188                                              00:11'04 $00000.00    1234567890    ");
		// Ring time is present but the duration is blank, so the duration becomes 0 and the answer
		// time stays at the printed 01:38PM, 13:38:00.
		parser.handleLine("10/05/09 01:38PM   128 0030 <D>Sales Desk Direct 5128<I>3035550123             0'09          $00000.00               AN ");

		Smdr outgoing = records.get(0);
		assertEquals(SmdrCallType.OUTGOING_CALL, outgoing.getCallType());
		assertEquals("121", outgoing.getCallingNumber());
		assertEquals("7205550188", outgoing.getCalledNumber());
		assertEquals(664, outgoing.getDurationAnswered());

		Smdr answered = records.get(1);
		assertEquals(0, answered.getDurationAnswered());
		assertEquals(sdf.parse("2009-10-05 13:38:00"), answered.getDateTimeAnswered());
	}
}
