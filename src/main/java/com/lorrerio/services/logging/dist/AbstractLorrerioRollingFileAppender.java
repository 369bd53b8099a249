/*
 * Extends log4j's rolling file appender with two static path helpers for subclasses: one expands
 * environment-variable references in a configured log path, and the other tells whether a path is
 * relative. Expansion checks the os.name property. Off Windows it reads $NAME, ${NAME} and ~ (the
 * HOME variable); on Windows it reads %NAME%.
 */
package com.lorrerio.services.logging.dist;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;

/**
* This class provides framework specific methods to the rolling file appender
*/
public class AbstractLorrerioRollingFileAppender extends RollingFileAppender
{

	public AbstractLorrerioRollingFileAppender() 
	{
		super();
	}
	
	public AbstractLorrerioRollingFileAppender(Layout layout,String filename) throws IOException
	{
		super(layout, filename);	
	}
	
	/**
	 * Copies characters into retVal and swaps each variable reference for its environment value.
	 * For example, "${LOGS}/x" has '{' at 1 and '}' at 6, so startIndex becomes 1 and the name
	 * read is substring(2,6)="LOGS". A bare $NAME ends at the next slash or backslash, or at the
	 * end of the string.
	 */
	protected static String getExpandedLogPath(String relPath)
	{
		String retVal = "";
		String envVar = "";
		boolean dollarFound = false;
		boolean openBrace = false;
		boolean replaceFlag = false;
		boolean percentFound = false;
		int startIndex = 0;
		int endIndex = 0;
		
		if(!System.getProperty("os.name").contains("Windows"))
		{
			int i = 0;
			for (i=0; i<relPath.length(); i++) 
			{
				if(relPath.charAt(i) == '$' && !dollarFound)
				{
					startIndex = i;
					dollarFound = true;
					continue;
				}
				
				if(dollarFound)
				{
					if(relPath.charAt(i) == '{')
					{
						openBrace = true;
					}
					else if(relPath.charAt(i) == '}')
					{
						if(openBrace)
						{
							endIndex = i;
							startIndex++; // Skip '{'
							replaceFlag = true;
						}
					}
					else if(relPath.charAt(i) == '/' || relPath.charAt(i) == '\\')
					{
						if(dollarFound && !openBrace)
						{
							endIndex = i;
							// Stepping back makes the next pass read the separator again once the
							// reset clears dollarFound, so the separator is copied into the
							// result.
							i--;
							replaceFlag = true;
						}
					}
				}
				else
				{
					if(relPath.charAt(i) == '~')
					{
						retVal += System.getenv().get("HOME");
					}
					else
					{
						retVal+=relPath.charAt(i);
					}
				}
				
				if(replaceFlag)
				{
					envVar = relPath.substring(startIndex + 1, endIndex);
					envVar = System.getenv().get(envVar);
					retVal += envVar;
					
					replaceFlag = false;
					dollarFound = false;
					openBrace = false;
					startIndex = 0;
					endIndex = 0;
				}
			}
			if(dollarFound == true)
			{
				endIndex = i;
				envVar = relPath.substring(startIndex + 1, endIndex);
				envVar = System.getenv().get(envVar);
				retVal += envVar;
			}
		}
		else
		{
			int i = 0;
			for (i=0; i<relPath.length(); i++) 
			{
				if(relPath.charAt(i) == '%' && !percentFound)
				{
					startIndex = i;
					percentFound = true;
					continue;
				}
				
				if(percentFound)
				{
					if(relPath.charAt(i) == '%')
					{
						endIndex = i;
						replaceFlag = true;
					}
				}
				else
				{
					retVal += relPath.charAt(i);
				}
				
				if(replaceFlag)
				{
					envVar = relPath.substring(startIndex + 1, endIndex);
					envVar = System.getenv().get(envVar);
					retVal += envVar;
					
					replaceFlag = false;
					percentFound = false;
					startIndex = 0;
					endIndex = 0;
				}
			}
			// An unclosed %NAME on Windows is copied as written, '%' included, and is never looked
			// up.
			if(percentFound == true)
			{
				endIndex = i;
				envVar = relPath.substring(startIndex, endIndex);
				retVal += envVar;
			}
		}

		return retVal;
	}

	/**
	 * A path counts as absolute if it starts with any filesystem root's absolute path or with a
	 * slash or backslash.
	 */
	protected static boolean isPathRelative(String filePath)
	{
		boolean status = true;
		java.io.File[] systemRoots = File.listRoots();
		for(java.io.File systemRoot : systemRoots)
		{
			if(filePath.startsWith(systemRoot.getAbsolutePath()))
			{
				status = false;
				break;
			}
		}
		if(filePath.startsWith("/") || filePath.startsWith("\\"))
		{
			status = false;
		}
		return status;
	}
	
	public void setFilePath(){} //This method should be overridden by the extending classes
}
