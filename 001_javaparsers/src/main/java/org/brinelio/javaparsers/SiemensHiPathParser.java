package org.brinelio.javaparsers;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

public class SiemensHiPathParser implements SMDRParser {
	
	private final String FIELD_SEPARATOR = ";";
	
	private SMDRParserListener listener;
	
	/**
	 * Only one listener is kept. A later call replaces the earlier one.
	 */
	public void addListener(SMDRParserListener listener) {
		this.listener = listener;
	}

	public void handleCollectorFailure(String message) {
		
	}

	@Override
	public void handleLine(String line) {
		// With no listener registered, lines are not parsed at all.
		if (listener!=null) {
			Smdr cdr = parse(line);
			if (cdr!=null) {
				listener.handleCDR(cdr);
			}
		}
	}

	/*
	 * Fields used from a semicolon separated record:
	 * 	0	Date of call end (dd.MM.yy)
	 * 	1	Time of call end (HH:mm:ss)
	 * 	3	Extension
	 * 	5	Duration (HH:MM:SS)
	 * 	6	External number
	 * 	8	Call type
	 * 			1	Incoming call completed on the local PBX
	 * 			2	Outgoing call accepted by the local PBX
	 * 			35	Incoming call forwarded to another extension
	 */
	public Smdr parse(String line) {
        // Status lines (e.g. "** 100 calls lost **") do not start with a digit and are ignored
        if(!line.matches("^[0-9].*")) {
        	return null;
		}
		
		// Limit -1 keeps trailing empty fields, so a record ending in ";" still counts its empty
		// columns toward the nine-field minimum.
		String[] lineParts = line.split(FIELD_SEPARATOR, -1);
		
		// Check number of fields
		if (lineParts.length < 9) {  
			//Wrong line format 
			return null;
		}
		
		Smdr cdr = new Smdr(); //Call Detail Record
		
		// Type 35, a forwarded incoming call, is reported as an ordinary incoming call. Any other
		// type code yields null.
		if(lineParts[8].equalsIgnoreCase("1") || lineParts[8].equalsIgnoreCase("35")) {
			cdr.setCallType(SmdrCallType.INCOMING_CALL);
		} else if(lineParts[8].equalsIgnoreCase("2")) {
			cdr.setCallType(SmdrCallType.OUTGOING_CALL);
		} else {
			return null;
		}
		
		// Records with an empty external number are dropped. Only lines carrying field 6 become a
		// CDR.
		if ((lineParts[6] != null) && (0 != "".compareTo(lineParts[6]))) {
			
			cdr.setLastSmdr(false);
			
			// Field 3 is the local extension, so it is the called side for incoming calls and the
			// calling side for outgoing ones.
			if(cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
				cdr.setCalledNumber(lineParts[3]);
				cdr.setCallingNumber(lineParts[6]);								
			} else {
				cdr.setCalledNumber(lineParts[6]);
				cdr.setCallingNumber(lineParts[3]);
			}
			
			//TODO Devi capire cosa succede quando l'info arriva spezzettata in due buffer
			
			String ansDuration = lineParts[5]; //--> Time in correct time format HH:MM:SS
			
			//parse --> HH:MM:SS --> in seconds	
			String[] ansDurationVett = ansDuration.split(":");
			int durationMatched = 0;

			int hours = Integer.parseInt(ansDurationVett[0]);
			
			int minutes = Integer.parseInt(ansDurationVett[1]);
	
			int seconds = Integer.parseInt(ansDurationVett[2]);

			// Worked example: "00:00:17" gives 17 seconds and "01:02:03" gives 3723. Fewer than
			// three colon-separated parts, or a non-numeric part, throws instead of returning
			// null.
			durationMatched = seconds + minutes * 60 +  hours * 60 * 60;
			
			//Empty calls very very short ones
			if(durationMatched == 0) { return null;}
			
			cdr.setDurationAnswered(durationMatched);
			
			//Data e Ora fine chiamata  --> lineParts[0] + lineParts[1]
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
			
			//Fine chiamata -- date
			Date testEndDate = null;
		    try {
		    	
		        // Date and time are joined with one space to match the "dd.MM.yy HH:mm:ss"
		        // pattern. Two-digit years resolve through SimpleDateFormat's century window.
		        testEndDate = sdf.parse(lineParts[0] + " " + lineParts[1]);

		    } catch (ParseException e) {
		        e.printStackTrace();
		    }
		    
		    // An unparseable timestamp is only printed as a stack trace, so the record is dropped
		    // here instead of being emitted without a start time.
		    if (testEndDate == null) {
		    	return null;
		    }
			
		    // The calendar uses the default time zone, the same one SimpleDateFormat used to parse
		    // the end time.
		    Calendar c = Calendar.getInstance(); 
		    c.setTime(testEndDate); 
		    
		    // Start of the answered part = call end minus answered duration
		    c.add(Calendar.SECOND, - cdr.getDurationAnswered());
		    
		    Date testStartDate = c.getTime();
			cdr.setDateTimeAnswered(testStartDate);
			
			cdr.setAgentName(null);		
		} else {
			return null;
		}
			
		return cdr;
	}
	
	/**
	 * Self-check that exits with status 1 when a sample line gives an unexpected result.
	 */
	public static void main(String[] args) {
		SiemensHiPathParser parser = new SiemensHiPathParser();
		System.out.println("-- STATUS CALL --");
		String line = new String("** 100 calls lost **");
		Smdr cdr = parser.parse(line);
		
		if(cdr == null){
			System.out.println("Ignoring status line.");
		} else {
			System.out.println("Parsed status line !?!");
			System.exit(1);
		}
		
		System.out.println("-- INCOMING CALL --");
		line = new String("23.11.10;12:22:43;9;8413;00:06;00:00:11;0400000001;;1;;;;;8413;");
		cdr = parser.parse(line);
		if(cdr == null){
			System.out.println("Failed to parse INCOMING call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		System.out.println("-- OUTGOING CALL --");
		line = new String("23.11.10;12:22:11;9;8413;;00:00:17;0400000001;;2;;;0;2;0400000001;");
		cdr = parser.parse(line);
		if(cdr == null){
			System.out.println("Failed to parse OUTGOING call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		System.out.println("-- INCOMING + TRANSFER CALL --");
		line = new String("23.11.10;12:23:20;9;8413;00:05;00:00:17;0400000001;;1;;;;;8413;");
		cdr = parser.parse(line);
		if(cdr == null){
			System.out.println("Failed to parse INCOMING call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("23.11.10;12:23:26;9;8444;00:01;00:00:05;0400000001;;35;;;;;;");
		cdr = parser.parse(line);
		if(cdr == null){
			System.out.println("Failed to parse TRANSFER call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
		
		line = new String("23.11.10;12:24:53;9;8444;00:02;00:00:03;0400000001;;1;;;;;8400;");
		cdr = parser.parse(line);
		if(cdr == null){
			System.out.println("Failed to parse TRANSFER END call line!?!");
			System.exit(1);
		} else {
			System.out.println("Got CDR:");
			System.out.println(cdr.toString());
		}
	}
}
