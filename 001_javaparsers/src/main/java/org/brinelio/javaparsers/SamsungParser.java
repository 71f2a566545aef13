/*
 * Turns fixed-width SMDR lines of exactly 127 characters into Smdr records, using a 4-character
 * record-type column to choose the call direction and the last-record flag. handleLine parses only
 * when a listener is set and forwards each non-null result. One piece of state lasts across lines:
 * a map from called plus calling number to the answer time of an IT line. A later IT or C line
 * with the same numbers reuses that first leg's start time, so the order in which lines arrive
 * changes the times produced. A matching C line removes its entry, and handleCollectorFailure
 * clears them all.
 */
package org.brinelio.javaparsers;

import com.arunta.app.bom.Smdr;
import com.arunta.app.bom.SmdrCallType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

/**
 * Java SMDR Parser for Samsung
 * 
 *
 */
public class SamsungParser implements SMDRParser {

    /**
     * Every accepted line must be exactly this long, which keeps each fixed column offset used in
     * parse inside the string.
     */
    private final int CDR_LINE_LENGTH = 127;
    
    private SMDRParserListener listener = null;

    /**
     * Maps a String key (called-number column followed by calling-number column) to an answer time
     * "MM/dd HH:mm:ss". IT lines add entries, and matching C lines or handleCollectorFailure
     * remove them.
     */
    private HashMap transferStartTimeMap = new HashMap();

    public void addListener(SMDRParserListener listener) {
        this.listener = listener;
    }

    /**
     * Drops pending transfer start times, so a C line after the failure is not matched to an IT
     * line from before it.
     */
    public void handleCollectorFailure(String errorMessage) {
        transferStartTimeMap.clear();
    }

    /**
     * With no listener set, lines are not parsed and the transfer map is not updated either.
     */
    public void handleLine(String lineOfText) {
        if (listener != null) {
            Smdr cdr = parse(lineOfText);
            if (cdr != null)
                listener.handleCDR(cdr);
        }
    }

    /**
     * Parses a single line of SMDR data.
     * 
     * @param line SMDR data as a string
     * @return a parsed {@link Smdr} instance.
     */
    public Smdr parse(String line) {

        // Lines of any other length are dropped before a column is read. Record types such as " IR
        // " or " IA " contain none of the five markers below and are dropped too, as the first two
        // samples in main show.
        if (line.length() != CDR_LINE_LENGTH)
            return null;

        // Columns 43..46 hold the record type, e.g. " IT "; markers are looked for there alone, so a
        // caller name such as "Jane O Example" is not taken for one.
        String recordType = line.substring(43, 47);

        // Got a valid line of data?
        if (recordType.indexOf(new String(" I ")) == -1
                && recordType.indexOf(new String(" O ")) == -1
                && recordType.indexOf(new String(" C ")) == -1
                && recordType.indexOf(new String(" IT ")) == -1
                && recordType.indexOf(new String(" OT ")) == -1)
            return null;

        /*
         * Extension: characters 5 to 9 (zero based).
         * Called number: characters 47 to 64.
         * Calling number: characters 95 to 106 (blank for outgoing calls).
         * 
         * IT / OT - Indicates that this was a transfer call.
         */

        String extension = line.substring(5, 9);
            extension = extension.trim();

            String calledNumber = line.substring(47, 64);
            calledNumber = calledNumber.trim();

            String callingNumber = line.substring(95, 106);
            callingNumber = callingNumber.trim();

        
            Smdr cdr = new Smdr();

        if (	recordType.indexOf(new String(" O ")) == -1
        		&& recordType.indexOf(new String(" OT ")) == -1) {
        	
        	 if (recordType.indexOf(new String(" C ")) != -1) {
        		 
        		 // a C line is a follow-on line; without a calling number
        		 // it continues an outgoing call
        		 
        		 if (callingNumber.length() == 0) {
        	           cdr.setCallType(SmdrCallType.OUTGOING_CALL);	        			 
        		 } else {
        	           cdr.setCallType(SmdrCallType.INCOMING_CALL);	         			 
        		 }
        	
        	 } else {
        	
        	           cdr.setCallType(SmdrCallType.INCOMING_CALL);
        	 
        	 }
		} else {

           cdr.setCallType(SmdrCallType.OUTGOING_CALL);
		}
       
        // Only IT and OT lines get true, because " IT " and " OT " contain none of " I ", " O " or
        // " C ". I, O and C lines get false.
        if (recordType.indexOf(new String(" I ")) == -1
                && recordType.indexOf(new String(" O ")) == -1
                && recordType.indexOf(new String(" C ")) == -1)
            cdr.setLastSmdr(true);
        else
            cdr.setLastSmdr(false);

        
      // Incoming records use the extension as the called number. Outgoing ones use it as the
      // calling number and take the called number from columns 47 to 63.
      if (cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
            cdr.setCalledNumber(extension);
            cdr.setCallingNumber(callingNumber);
        } else {
            cdr.setCallingNumber(extension);
            cdr.setCalledNumber(calledNumber);
        }
	
        // Columns 20 to 33 hold "MM/dd HH:mm:ss" with no year, e.g. "02/11 10:20:09".
        String answerTime = line.substring(20, 34);

        // Got a transfer?
        if (recordType.indexOf(new String(" IT ")) != -1) {
            // Remember the start time of the first part of the transfer
            String key = new String(calledNumber + callingNumber);
            // The key is built from the raw columns, not from the fields set on cdr. The first IT
            // line for a pair stores its time; a repeat IT line for the same pair takes the stored
            // time and leaves the entry in place.
            if (transferStartTimeMap.containsKey(key))
                answerTime = (String) transferStartTimeMap.get(key);
            else
                transferStartTimeMap.put(key, answerTime);
        }

        // Got a transfer final part of transfer ...
        if (recordType.indexOf(new String(" C ")) != -1) {
            // Use the start time of the first part of the transfer
            String key = new String(calledNumber + callingNumber);
            // An IT line with called 35550103 and calling 35550104 stores "02/11 10:20:09" under
            // "3555010335550104". The C line at 10:20:28 with the same columns then gets 10:20:09,
            // and the entry is removed. A C line with no stored entry keeps its own time.
            if (transferStartTimeMap.containsKey(key)) {
                answerTime = (String) transferStartTimeMap.get(key);
                /* Remove this relation from map */
                transferStartTimeMap.remove(key);
            }
        }

   
   
		// A pattern without a year parses to 1970, so the year is replaced below by the current
		// year from the clock, never taken from the line.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
        try {
            // Add current year to date
        	int year = Calendar.getInstance().get(Calendar.YEAR);
            Calendar c = Calendar.getInstance();
            // If the time does not parse, the answer time is left unset and the record is still
            // returned.
            c.setTime(sdf.parse(answerTime));
            c.set(Calendar.YEAR, year);
            cdr.setDateTimeAnswered(c.getTime());

        } catch (ParseException e) {
            // Ignore for the moment
        }

		
        String callDuartion = line.substring(35, 43);

        // hours, min, secs
        String timeParts[] = callDuartion.split(":");
        // Columns 35 to 42 are h:m:s; "00:01:14" gives 14 + 1*60 = 74 seconds. A zero duration is
        // kept, not dropped.
        int hours = Integer.parseInt(timeParts[0]);
        int mins = Integer.parseInt(timeParts[1]);
        int secs = Integer.parseInt(timeParts[2]);

        // convert to seconds
        secs = secs + (mins * 60) + (hours * 60 * 60);
        cdr.setDurationAnswered(secs);

        
        /* Process agent name?? */
        if (line.length() >= 125) {
           // Columns 108 to 123 hold a name such as "Jane Example"; a blank column leaves the
           // agent name unset.
           String clipName = line.substring(108, 124);
            clipName = clipName.trim();
            if (clipName.length()>0)
                cdr.setAgentName(clipName);
        }
        

        return cdr;
    }

    /**
     * Test method
     */
    public static void main(String[] args) {

        // One parser instance runs every sample, so the IT line's stored start time reaches the C
        // line after it. Any unexpected result exits with status 1.
        SamsungParser parser = new SamsungParser();
        String line;

        Smdr cdr;

        System.out.println("-- INCOMING CALL --");

        line = new String(
				"   1 1402      7009 12/10 11:17:22 00:00:00 IR 35550101           MAIN FAX                0.00 35550102                        "			
        );
        cdr = parser.parse(line);
        if (cdr == null)
            System.out.println("Ignoring IR line");
        else {
            System.out.println("Parsed IR line !?!");
            System.exit(1);
        }
        
        line = new String(
				"   1 1402      7009 12/10 11:17:22 00:00:01 IA 35550101           MAIN FAX                0.00 35550102                        "			
        );
        cdr = parser.parse(line);
        if (cdr == null)
            System.out.println("Ignoring IA line");
        else {
            System.out.println("Parsed IA line !?!");
            System.exit(1);
        }      
        
        line = new String(
				"   1 1402      7009 12/10 11:17:22 00:01:14 I  35550101           MAIN FAX                0.00 35550102     Jane Example       "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse I line !?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }

        System.out.println("-- OUTGOING CALL --");

        line = new String(
				"   1 1244      7033 12/10 11:17:22 00:00:27 O  0400555001                         01      0.00                                 "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse O line !?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }

        System.out.println("-- INCOMING + TRANSFER CALL --");

        line = new String(
				"   1 1401      7010 02/11 10:20:09 00:00:19 IT 35550103                                   0.00 35550104     John Q Sample      "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse IT line !?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }

        line = new String(
				"   1 1201      7010 02/11 10:20:28 00:00:19 C  35550103                                   0.00 35550104     John Q Sample      "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse C line after IT!?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }
        
        System.out.println("-- OUTGOING + TRANSFER CALL --");

        line = new String(
				"   1 1225      7001 02/13 09:28:31 00:00:11 OT 1194                                       0.00                                 "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse OT line !?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }

        // No IT entry exists under "1194", so this C line keeps its own time and is typed outgoing
        // because its calling column is blank.
        line = new String(
				"   1 1212      7001 02/13 09:28:42 00:00:10 C  1194                                       0.00                                 "
        );
        cdr = parser.parse(line);
        if (cdr == null) {
            System.out.println("Failed to parse C line after OT !?!");
            System.exit(1);
        } else {
            System.out.println("Got CDR:");
            System.out.println(cdr.toString());
        }
        
        System.exit(0);
    }
   
}
