/*
 * Static helpers that print one line to standard output, prefixed with the current time as
 * day-month-year hours:minutes:seconds:milliseconds; logSystem also adds a SYS marker.
 */
package com.synevia.syneViaCore.connection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * simple logging class 
 */
final public class Log {

	private static DateFormat formatter = new SimpleDateFormat("dd-MM-yy HH:mm:ss:SSS");
	
	public static void logSystem(String s){
		Date d = new Date(System.currentTimeMillis());
		System.out.println(formatter.format(d)+":SYS:" + s);
	}

	public static void logMessage(String s){
		Date d = new Date(System.currentTimeMillis());
		System.out.println(formatter.format(d)+":"+s);
	}

}
