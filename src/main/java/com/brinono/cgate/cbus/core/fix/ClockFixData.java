/*
 * Holds a per-unit clock action, which starts as UNKNOWN when built from a unit, and offers a
 * static helper that swaps one segment of a slash-separated designation.
 */
package com.brinono.cgate.cbus.core.fix;

import unnamed.IntParser;

public class ClockFixData {

	public enum ClockAction
	{
		UNKNOWN,
		ENABLE_FIRST_CLOCK,
		ENABLE_CLOCK,
		DISABLE_CLOCK,
		DISABLE_LAST_CLOCK,
		DO_NOTHING;
	}
	
	public IntParser unit;
	public ClockAction action;
	
	public ClockFixData(IntParser unit)
	{
		this.unit = unit;
		action = ClockAction.UNKNOWN;
	}
	
	public ClockFixData()
	{

	}
	
	/** Replaces a matching segment of a slash-separated designation */
	public static String replaceSegment( String seek, String replace, String source )
	{
		// Null and strings shorter than two characters are returned unchanged.
		if( source == null || source.length() < 2 )
		{
			return source;
		}
		
		String[] split = source.split("/");
		int start = 0;
		
		// Leading slashes give empty leading elements, which are skipped for matching.
		while( start < split.length && split[start].equals("") )
		{
			start++;
		}
		
		if( (start + 1) >= split.length )
		{
			return source;
		}
		
		// With a leading "p" the second and third segments are tried, otherwise the first and
		// third, and only the first match is replaced. For example, seek "1" and replace "3" turn
		// "p/1/56" into "p/3/56".
		if( split[start].equalsIgnoreCase("p") )
		{
			if( split[start + 1].equals(seek) )
			{
				split[start + 1] = replace;
			}
			else if( (start + 2) < split.length )
			{
				if( split[start + 2].equals(seek) )
				{
					split[start + 2] = replace;
				}
			}
		}
		else
		{
			if( split[start].equals(seek) )
			{
				split[start] = replace;
			}
			else if( (start + 2) < split.length )
			{
				if( split[start + 2].equals(seek) )
				{
					split[start + 2] = replace;
				}
			}
		}
		
		// Rejoining starts at index zero, so skipped leading slashes reappear ("//p/1" stays
		// "//p/..."). Trailing slashes are lost because String.split drops trailing empty strings.
		String ret = split[0];
		
		for( int i = 1; i < split.length; i++ )
		{
			ret += "/" + split[i];
		}
		
		return ret;
	}
	
	
}
