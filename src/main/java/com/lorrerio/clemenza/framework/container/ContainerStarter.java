/*
 * Brings up a single Container for a web application. start checks three required settings, then
 * builds the Container once and keeps it in a static field, so later calls return at once.
 * startWithShutdownHook wraps start and registers a ContainerShutdownThread bound to that field.
 * stop runs the same shutdown logic directly.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import org.apache.log4j.Logger;

/** This class is responsible for starting the Container subsystem for a web application. 
 *
 */
public class ContainerStarter {

	private static String strLogCategory = "ContainerStartup";

	private static Container container = null;
	
	private static final Logger lg  =  LogHelper.getLogger(strLogCategory);


	public static synchronized void start() throws UserException, 
												   ResourceNotAvailableException,
												   BadInputParamException {

		// An existing container means startup already succeeded, so repeat calls do nothing.
		if(container != null)	{
			return;
		}
		
		// Validation runs before construction, so a missing setting never leaves a partly built
		// container.
		if(!validateArgs())	{
			LogHelper.debug(lg,"Validation of arguments failed ...");
			throw new BadInputParamException(23000010);
		}
		
		try	{
			// The field is set only if the constructor completes; if it throws, container stays
			// null and a later start tries again.
			container = new Container();

			LogHelper.info(lg,24000001);
		}
		catch(UserException cste)	{

			LogHelper.debug(lg,"Error Bringing up Container....Aborting");
			LogHelper.printErrorTrace(lg,cste);

			throw cste;
		}
		catch(ResourceNotAvailableException cste)	{

			LogHelper.debug(lg,"Error Bringing up Container....Aborting");
			LogHelper.printErrorTrace(lg,cste);
		
			throw cste;	
		}
		catch(BadInputParamException cste)	{

			LogHelper.debug(lg,"Error Bringing up Container....Aborting");
			LogHelper.printErrorTrace(lg,cste);

			throw cste;	
		}
	}


	public static void startWithShutdownHook() throws UserException, 
												   ResourceNotAvailableException,
												   BadInputParamException {

		try	{
			start();
		}
		finally	{
			// The finally registers the hook even when start throws, so the hook holds whatever
			// container exists at that moment, which is null if construction failed.
			Runtime.getRuntime().addShutdownHook(new ContainerShutdownThread(container));
		}
	}
	
	public static void stop(){
		ContainerShutdownThread stopper = new ContainerShutdownThread(container);
		// run is called directly rather than start, so shutdown happens synchronously on the
		// caller's thread.
		stopper.run();
	}

	/** Validates whether the mandatory information required for starting the container is 
	 * present or not.
	 */
	private static boolean validateArgs()	{

		// Checks stop at the first missing setting, so only that one is logged.
		if(LorrerioPropertyLoader.getCachedProperty("SystemProperty","CONTAINER_NAME") == null)	{
			LogHelper.error(lg,24000012,"CONTAINER_NAME");
			return false;
		}
		if(LorrerioPropertyLoader.getCachedProperty("SystemProperty","CTRLSVCINFO") == null)	{
			LogHelper.error(lg,24000003,"CTRLSVCINFO");
			return false;
		}

		try	{
			if(PropertyReader.getPropertyForContainer("CREATE_DBPOOL") == null)	{
				LogHelper.error(lg,24000013,"CREATE_DBPOOL");
				return false;
			}
		}
		catch(UserException ex)	{
			// A UserException from the property read is treated the same as a missing value.
			LogHelper.error(lg,24000013,"CREATE_DBPOOL");
			return false;		
		}
		
		return true;
	}
	
}
