package com.galvoria.loong.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Named global variables, shared by the Java code and the form scripts. int, short and byte
 * values are all kept as Integer. A name that was never set, or was deleted, reads as 0 from
 * getGlobalInt, "" from getGlobalString and null from getGlobalObject; getGlobalString gives any
 * other value as its text. The network and game threads both use it, so access is synchronized.
 */
public class GlobalVar
{

	private static Map<String, Object> vars = new HashMap<String, Object>();

	public static synchronized void setGlobalValue(String name, int value)
	{
		vars.put(name, Integer.valueOf(value));
	}

	/**
	 * Widened to int and stored as Integer, so getGlobalInt reads it back. A stored Short would
	 * read as 0.
	 */
	public static void setGlobalValue(String name, short value)
	{
		setGlobalValue(name, (int) value);
	}

	public static void setGlobalValue(String name, byte value)
	{
		setGlobalValue(name, (int) value);
	}

	public static synchronized void setGlobalValue(String name, String value)
	{
		vars.put(name, value);
	}

	/**
	 * Any value that is not an Integer reads as 0 from getGlobalInt, even a Short or a Long passed
	 * here.
	 */
	public static synchronized void setGlobalValue(String name, Object value)
	{
		vars.put(name, value);
	}

	public static synchronized int getGlobalInt(String name)
	{
		Object value = vars.get(name);
		if (value instanceof Integer)
		{
			return ((Integer) value).intValue();
		}
		return 0;
	}

	public static synchronized String getGlobalString(String name)
	{
		Object value = vars.get(name);
		// Covers both a name never set and one set to null through the Object setter.
		if (value == null)
		{
			return "";
		}
		return value.toString();
	}

	public static synchronized Object getGlobalObject(String name)
	{
		return vars.get(name);
	}

	public static synchronized void deleteGlobalVar(String name)
	{
		vars.remove(name);
	}
}
