/*
 * Buffers log lines in two static lists and turns each list into one string, emptying that list as
 * it does.
 */
package com.galviren.library.log;

import java.util.ArrayList;

public class LogContainer {
	public static ArrayList<String> logContainer = null;
	public static ArrayList<String> logBugTraceOnInquiryActivity;
	
	public static ArrayList<String> getLogContainer(){
		if(logContainer==null){
			logContainer = new ArrayList<>();
		}
		return logContainer;
	}

	public static ArrayList<String> getlogBugTraceOnInquiryActivity(){
		if(logBugTraceOnInquiryActivity==null){
			logBugTraceOnInquiryActivity = new ArrayList<>();
		}
		return logBugTraceOnInquiryActivity;
	}

	/**
	 * Prefixes each non-null entry with "<br>", so ["a", null, "b"] gives "<br>a<br>b" and an
	 * empty list gives "". The list is then replaced with a new empty one.
	 */
	public static String createLog(){
		String logString = "";
		for(String log : getLogContainer()){
			if(log!=null){
			logString = logString+"<br>"+log;
			}
		}
		logContainer = new ArrayList<>();
		return logString;
	}

	public static String createLogBugTrace(){
		String logString = "";
		for(String log : getlogBugTraceOnInquiryActivity()){
			if(log!=null){
				logString = logString+"<br>"+log;
			}
		}
		logBugTraceOnInquiryActivity = new ArrayList<>();
		return logString;
	}
}
