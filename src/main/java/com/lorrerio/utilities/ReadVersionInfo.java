package com.lorrerio.utilities;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.MessageFormatHelper;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

/**
 * Reads version information of the specified class
 * 
 */ 

public class ReadVersionInfo
{
	/**
	 * Logs through the class's logger; use the two-argument form when logging may not be set up.
	 */
	public static void printVersionInfo(Class objClass)
	{		
		printVersionInfo(objClass, false);
	}
	
    /* * Prints the lorrerio version information of the given class.
	 * If isExceptionOccured is true, The version details are logged
	 * to the LogLog in debug mode.
	 * If it is false, the version details are logged using 
	 * logger(assumed to be initialized properly).
	 *
	 * @param objClass object  
	 * @param isExceptionOccured if true we do not use logger
	 */
	public static void printVersionInfo(Class objClass, boolean isExceptionOccured)
	{
		// Builds "spec.impl", e.g. "6.2" and "15" give "6.2.15"; with no specification version,
		// "Development Version" is used.
		StringBuilder result = new StringBuilder();
		String dropVersion = null;
		String releaseVersion = null;
		
		// getPackage can return null for classes without package metadata, which would throw here.
		Package objPackage = objClass.getPackage();
		
		releaseVersion = objPackage.getSpecificationVersion();
		
		if (null == releaseVersion)
			releaseVersion = "Development Version";
		
		result.append(releaseVersion);
		
		dropVersion = objPackage.getImplementationVersion();
		
		if (null != dropVersion)
			result.append(".").append(dropVersion);		
		
		// 24000059 is the message id for the version line in both branches.
		if (!isExceptionOccured)
		{	
			Logger lg = LogHelper.getLogger(objClass.getName());
			LogHelper.info(lg, 24000059, result.toString());
		}
		else 
		{
			LogLog.debug(MessageFormatHelper.createFormatedMessage(24000059, new Object[] {result.toString()}));
		}
	}
	
	public static String getVersionInfo(Class objClass)
	{
		return getVersion(objClass, "LORRERIO_VERSION:");
	}

	/**
	 * Gets a version information for a class.
	 * @return Returns a string with version information
	 */
	public static String getVersion(Class objClass, String startMessage){
		StringBuilder result = new StringBuilder();

		String dropVersion = null;
		String releaseVersion = null;

		// Unlike printVersionInfo, the implementation version is only appended when a
		// specification version exists.
		result.append(startMessage);
			Package objPackage = objClass.getPackage();

			/* First get the specification version */
			releaseVersion = objPackage.getSpecificationVersion();

			/* Put for development version if it is null */
			if (null == releaseVersion)
				{
					result.append("Development Version");
				}
			else
				{
					/* use releaseVersion (spec version) as reference for get implementation version*/
					result.append(releaseVersion);

					/* If we find a non null implemenatation version only then we need print a . followed by implementation version */
					dropVersion = objPackage.getImplementationVersion();

					if (null != dropVersion)
						result.append(".").append(dropVersion);
				}

		return result.toString();
	}
}
