/*
 * Reads the version number before the first separator and passes the whole string to the matching
 * decoder; only version 1 is handled, and any other version returns null.
 */
package com.elberel._3rdsdk.common;

public class CallBackDataFactory {

	public static char sepchar = ',';
	public static ICallBackData decode(String extraInfo) {
		int index = extraInfo.indexOf(sepchar);
		int version = Integer.parseInt( extraInfo.substring(0,index) );
		ICallBackData cd = null;
		switch(version) {
			case 1:
				cd = CallBackData.decode(extraInfo);
				break;		
		}
		return cd;
	}
	
}
