/*
 * Holds one list row: display name, path and icon id. Rows compare by name with a China-locale
 * collator, which decides the order Collections.sort produces.
 */
package com.LorneVia.ChineseChess;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;

public class FileInfo implements  Comparable
{
	public String name ;
	public String path ;
	public int img ;
	
	RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
	  
	@Override
	public int compareTo(Object another) {
		String otherName = ((FileInfo)another).name;
		
		return collator.compare(name, otherName);
	}
	
}
