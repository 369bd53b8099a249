/*
 * Checks and converts time-zone text. validateTimezone accepts null or blank input, a GMT+H:MM or
 * GMT-H:MM form with an hour from 1 to 23 and minutes 0, 30 or 45, or any exact Java time-zone ID;
 * main wraps it as a command that exits with status 0 or 1. getOffset formats a zone's current UTC
 * offset as +HH:MM, which the GMT helpers prefix with GMT and splice into a date string.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.BadInputParamException;

import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This class is utility method to validate time zone inputs
 * 
 */

public class TimeZoneValidator {

	private static Logger logger = null;

	/**
	 * Static, so one setting applies to the whole process.
	 */
	private static boolean isTimeZoneValidationRequired = true;
	public static Boolean validateTimezone(String timezone){
		
		Boolean isTzValid = false;
		String pattern="(\\+|\\-)\\d{1,2}:\\d{1,2}";


		if(timezone!=null){
			timezone=timezone.trim();
			
			// check for valid GMT+HH:MM and GMT-HH:MM
			int hh  = -1;
			int mm  = -1;
			Pattern.compile(pattern);
			// check if the HH:MM values are appropriate
			if(timezone.length()>3){
				//GMT+09:00
				String  ss = timezone.substring(3);
				// Pattern.matches requires the whole remainder to match. GMT+05:30 gives ss
				// +05:30, hh 5 and mm 30, and passes. GMT+00:00 fails the hour range and falls
				// through to the ID lookup.
				if(timezone!=null && timezone.startsWith("GMT") && Pattern.matches(pattern, ss)){
				
					if(ss.contains("+")){
						hh  = Integer.parseInt(ss.substring(ss.indexOf("+")+1, ss.indexOf(":")));

					}else if(ss.contains("-")){
						hh  = Integer.parseInt(ss.substring(ss.indexOf("-")+1, ss.indexOf(":")));
					}
					
					if(hh>0 && hh<24){
					
						mm =  Integer.parseInt(ss.substring(ss.indexOf(":") + 1, ss.length()));
						
						if(mm==30 || mm==45 || mm==0){
							return true;
						}
					}
				}
			}
		}
		// The trimmed input must equal an available ID exactly, case included; input that is null
		// or blank after trimming counts as valid.
		if(timezone!=null&& !"".equals(timezone)){
			String[] validIDs = TimeZone.getAvailableIDs();
			for (String str : validIDs) {

				if (str != null && str.equals(timezone)) {
					isTzValid = true;
					break;
				}
			}
			return isTzValid;
		}else{
			//if null or BLANK it is valid
			return true;	
		}
	}


	
	public static void main(String[] args) {

		logger =  LogHelper.getLogger(TimeZoneValidator.class);
		
		String timezone=null;
		Boolean isValidtz = true;	
		ConfigDefaults.COMPONENT_IN_USE ="TIMEZONE_VALIDATOR";
		try
		{
			// With no argument nothing is checked and the run reports success.
			if (args.length != 0) {
				timezone = args[0];
				isValidtz = validateTimezone(timezone);			
			}
			/** Checking if the input is passed with proper format */
			if(false == isValidtz)
			{
				System.out.println("Failed to validate input timezone value");	
				LogHelper.printErrorTrace(logger, new BadInputParamException(68000094));
				 System.exit(1);/** EXIT_FAILURE */
			}
		}
		catch(Exception e){
			System.out.println("Failed to validate input timezone value");
			System.exit(1);/** EXIT_FAILURE */
		}			
		System.out.println("Successfully validated input timezone value");
		System.exit(0);/** EXIT_SUCCESS */
	}


	public static void setIsTimeZoneValidationRequired(boolean isTZValidationRequired) {
		isTimeZoneValidationRequired = isTZValidationRequired;
	}


	public static boolean getIsTimeZoneValidationRequired() {
		return isTimeZoneValidationRequired;
	}
	
	public static StringBuilder getOffset(String timezone){
		
		StringBuilder sb= new StringBuilder("");
		// An unknown ID yields the GMT zone, so its offset comes out as +00:00.
		TimeZone tz = TimeZone.getTimeZone(timezone);	
		Date date = new Date();
		date.getTime();
		// The offset is taken at the current instant, so daylight saving in effect now is
		// included.
		int offset = tz.getOffset(date.getTime());

		// For example, 19,800,000 ms gives +0530. -12,600,000 gives -330, since %02d prints -3 for
		// the hour and the minutes are negated to 30.
		sb=sb.append(String.format("%s%02d%02d", (offset >= 0) ? "+" : "", offset / 3600000,(offset >= 0) ?  (offset / 60000) % 60 :-(offset / 60000) % 60));
		// Only a one-digit negative hour produces four characters, so a 0 is inserted after the
		// sign: -330 becomes -0330, then -03:30 once the colon is added.
		if(sb.length()== 4)
			sb=sb.insert(1, "0");
		
		sb.insert(3, ":");		
		return sb;
		
		
	}
	
	public static String getTzWithRespectToGMT(String timezone){
		
		StringBuilder sb= getOffset(timezone);	
		sb.insert(0, "GMT");
		
		return sb.toString();
		
		
	}
	
	public static String getDatewithTZwithRespectToGMT(String dateValue){
		
		if(null!= dateValue){
			
			String converteddateVal="";
			String tzValue;
			if(dateValue.length()>3){
				
				// The input is split on single spaces and the last token is treated as a zone ID,
				// so 10:00 Asia/Kolkata becomes 10:00 GMT+05:30. Input of three characters or
				// fewer returns an empty string.
				String[] dateArr = dateValue.split(" ");
				tzValue = getTzWithRespectToGMT(dateArr[dateArr.length-1]);
				for(int i=0;i<dateArr.length-1;i++){
					
					converteddateVal= converteddateVal+dateArr[i]+" "	;
					
				} 
				converteddateVal=converteddateVal+tzValue;
			}
			return converteddateVal;
			
		}else return dateValue;
	}

}
