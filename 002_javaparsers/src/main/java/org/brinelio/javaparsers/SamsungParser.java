/*
 * Turns fixed-width Samsung SMDR text lines into CDR objects and hands them to a single listener.
 * handleLine runs each line through parse and forwards only non-null results. parse checks the
 * line length and the record-type column, assigns the extension and the called and calling numbers
 * by call direction, and reads the answer time and duration. Transfer records share state in
 * transferStartTimeMap: the first IT record for a called-plus-calling pair stores its time, and
 * later IT or C records for that pair reuse it. main feeds sample lines through parse and exits
 * with status 1 on any unexpected result.
 */
package org.brinelio.javaparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.brinelio.base.CDR;
import org.brinelio.base.CallType;
import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

/**
 * Transfer pairing state lives in each instance, so an IT record and its C record pair up only
 * when the same instance parses both.
 */
public class SamsungParser implements SMDRParser
{
	/**
	 * Lines of any other length are dropped before any substring is taken, which keeps every fixed
	 * column offset in range.
	 */
	private final int CDR_LINE_LENGTH = 127;
	/**
	 * While this is null, handleLine does not parse at all.
	 */
	private SMDRParserListener listener = null;
	
	// Holds the answer time of the first transfer record of a call, keyed by called plus calling number,
	// until the matching complete transfer record arrives.
	private HashMap transferStartTimeMap; 
	
	public SamsungParser()
	{
		transferStartTimeMap = new HashMap();
	}
	
	// Samsung parser only allows one listener.
	public void addListener(SMDRParserListener listener)
	{
		// A second call replaces the earlier listener, and passing null stops parsing in
		// handleLine.
		this.listener = listener;
	}
	
	public void handleCollectorFailure(String message)
	{
		// The message is not used. Clearing drops half-finished pairings, so a C record whose IT
		// arrived before the failure keeps its own time.
		transferStartTimeMap.clear();		
	}
	
	public void handleLine(String line)
	{
		if (listener != null)
		{
			// Lines of the wrong length or of other record types come back as null and are skipped
			// without notice.
			CDR cdr = parse(line);
			if (cdr != null) {
				listener.handleCDR(cdr);
			}
		}
	}
	
	public CDR parse(String line)
	{		
		// Terminate on garbage
		if (line.length() != CDR_LINE_LENGTH)
			return null;

		// Columns 43-46 hold the record type, e.g. " IT "; markers are looked for there alone, so a
		// caller name such as "Jane O Example" is not taken for one.
		String recordType = line.substring(43, 47);

		// Only handle incoming, outgoing, incoming transfer, outgoing transfer and complete transfer
		// lines.
		if ((recordType.indexOf(new String(" I ")) == -1) && (recordType.indexOf(new String(" O ")) == -1) &&
				(recordType.indexOf(new String(" C ")) == -1) && 
				(recordType.indexOf(new String(" IT ")) == -1) &&
				(recordType.indexOf(new String(" OT ")) == -1))
		{
			// IR and IA records, as in main, end here.
			return null;
		}
		
		// The columns are 5-8 for the extension, 47-63 for the called number and 95-105 for the
		// calling number. Trimming them keeps padding out of the CDR and out of the transfer key.
		String extension = line.substring(5, 9);
		extension = extension.trim();
		String calledNumber = line.substring(47, 64);
		calledNumber = calledNumber.trim();
		String callingNumber = line.substring(95, 106);
		callingNumber = callingNumber.trim();
		
		CDR cdr = new CDR();
	
		if ((recordType.indexOf(new String(" O ")) != -1) || (recordType.indexOf(new String(" OT ")) != -1))
			cdr.setCallType(CallType.OUTGOING_CALL);
		else if (recordType.indexOf(new String(" C ")) != -1) {
			// Complete transfer record
			if (callingNumber.length() == 0) {
				// Outgoing transfer id
				cdr.setCallType(CallType.OUTGOING_CALL);				
			}
			else {
				// Incoming transfer id
				cdr.setCallType(CallType.INCOMING_CALL);
			}
		}
		else
			cdr.setCallType(CallType.INCOMING_CALL);
		
		// I, O and C records are marked not last, and IT and OT records are marked last.
		if ((recordType.indexOf(new String(" I ")) != -1) || (recordType.indexOf(new String(" O ")) != -1) ||
				(recordType.indexOf(new String(" C ")) != -1))
			cdr.setLastCdr(false);
		else
			cdr.setLastCdr(true);
		
		// Phone number handling
		if (cdr.getCallType().getType() == CallType.INCOMING_CALL.getType())
		{
			// On incoming calls the extension is the called party. On outgoing calls it is the
			// caller, and the called-number column gives the destination.
			cdr.setCalledNumber(extension);
			cdr.setCallingNumber(callingNumber);
		}
		else
		{
			cdr.setCallingNumber(extension);
			cdr.setCalledNumber(calledNumber);
		}
		
		// Answer time; a transferred call keeps the time of its first transfer record.
		String timeString = line.substring(20, 34);
		
		// Internal transfers are partly handled here.
		if (recordType.indexOf(new String(" IT ")) != -1)
		{
			// The key is a plain join, so called "55501111" and calling "55502222" give
			// "5550111155502222". A repeated IT record with that key takes the stored time and
			// leaves the entry in place.
			String transferId = new String(calledNumber+callingNumber);
			if (transferStartTimeMap.containsKey(transferId)) {
				timeString = (String)transferStartTimeMap.get(transferId);
			}
			else {
				transferStartTimeMap.put(transferId, timeString);
			}
		}
		// In main, the IT record at 10:20:09 stores that time. The C record at 10:20:28 takes
		// 10:20:09 and removes the entry. After the OT record nothing is stored, so its C record
		// (key "1194") keeps its own time.
		if (recordType.indexOf(new String(" C ")) != -1)
		{
			String transferId = new String(calledNumber+callingNumber);
			if (transferStartTimeMap.containsKey(transferId)) {
				timeString = (String)transferStartTimeMap.get(transferId);
				transferStartTimeMap.remove(transferId);
			}
		}
		
		// The pattern has no year, so the year is replaced with the current one. "12/10 11:17:22"
		// becomes December 10, 11:17:22 of this year. If parsing fails, the answer time is left
		// unset and the CDR is still returned.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");		
		try {
			int year = Calendar.getInstance().get(Calendar.YEAR);		
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(timeString));
			c.set(Calendar.YEAR, year);	
			cdr.setDateTimeAnswered(c.getTime());
		}
		catch (ParseException e) {			
		}	
		
		// Hours:minutes:seconds
		String callDuartion = line.substring(35,43);
		
		// "00:01:14" splits into 0 hours, 1 minute and 14 seconds, giving 14 + 60 + 0 = 74
		// seconds.
		String [] parts = callDuartion.split(":");
		int hours = Integer.parseInt(parts[0]);
		int mins = Integer.parseInt(parts[1]);
		int secs = Integer.parseInt(parts[2]);
		secs += mins * 60 + hours * 60 * 60;
		cdr.setDurationAnswered(secs);
		
		return cdr;
	}
	
	public static void main(String [] args)
	{
		SamsungParser sp = new SamsungParser();
		// IR and IA lines must be rejected, and any CDR parsed from them ends the run with exit
		// status 1.
		String line = new String("   1 1402      7009 12/10 11:17:22 00:00:00 IR 55501234           MAIN FAX                0.00 55509876                        ");
		CDR cdr = sp.parse(line);
		if (cdr == null)
			System.out.println("Ignoring IR line");
		else {
			System.out.println("Parsed IR line !?!");
			System.exit(1);
		}
		
		line = new String("   1 1402      7009 12/10 11:17:22 00:00:01 IA 55501234           MAIN FAX                0.00 55509876                        ");
		cdr = sp.parse(line);
		if (cdr == null)
			System.out.println("Ignoring IA line");
		else {
			System.out.println("Parsed IA line !?!");
			System.exit(1);
		}
		
		line = new String("   1 1402      7009 12/10 11:17:22 00:01:14 I  55501234           MAIN FAX                0.00 55509876                        ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse I line !?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("   1 1244      7033 12/10 11:17:22 00:00:27 O  0455500000                         01      0.00                                 ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse O line !?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("   1 1401      7010 02/11 10:20:09 00:00:19 IT 55501111                                   0.00 55502222                        ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse IT line !?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("   1 1201      7010 02/11 10:20:28 00:00:19 C  55501111                                   0.00 55502222                        ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse C line after IT!?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		// The C record after this OT has an empty calling number, so it is classified as outgoing.
		line = new String("   1 1225      7001 02/13 09:28:31 00:00:11 OT 1194                                       0.00                                 ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse OT line !?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("   1 1212      7001 02/13 09:28:42 00:00:10 C  1194                                       0.00                                 ");
		cdr = sp.parse(line);
		if (cdr == null) {
			System.out.println("Failed to parse C line after OT !?!");
			System.exit(1);
		}
		else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
				
		System.exit(0);
	}	
}
