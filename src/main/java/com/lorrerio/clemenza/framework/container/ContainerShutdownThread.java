package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.PropertyReader;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;

import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;

/**This thread is used to carry out clean up of the Application's resources.
 * Its objects should typically be added as shutdown hooks to the Runtime environment.
 */
public class ContainerShutdownThread extends Thread	{

	private static final String logCategory = "Container";

	private Container containerObj = null;

	private static final Logger containerlg  = LogHelper.getLogger(logCategory);


	/**
	 * Constructor.
	 */
	public ContainerShutdownThread(Container containerObj)	{
		this.containerObj = containerObj;
	}

	/** This is where all the actual Shutdown logic will be written.
	 */
	public void run()	{

		//The MDC needs to be set for an app to be able to write this exception
		//to the right appender.
		LogHelper.setDefaultMDC("CONTAINER_SHUTDOWN");

		// cleanShutdown becomes false on any failure. redeployPossible becomes false only for
		// steps whose failure blocks a redeploy (RMI, control service, logger, ORB), since &= true
		// leaves the flag unchanged.
		boolean cleanShutdown = true;
		boolean redeployPossible = true;

		LogHelper.debug(containerlg,"Container recieved a shutdown event.");
		
		// A null container is only logged here. The steps below still dereference it, and each one
		// fails into its catch, which marks the shutdown unclean.
		if(containerObj == null)	{
			LogHelper.debug(containerlg,"Container Object null, It may have already been killed.");
		}
		
		/** Informs the container of the pending shutdown.
		 * */
		if(containerObj != null)
		{
			// Flagged before any resource is released, so the container can tell it is shutting
			// down while services close.
			containerObj.setBeingDeleted(true);
		}
		
		try	{	

			LogHelper.debug(containerlg,"Shutting Container Services.");
			
			//stop pinging the ctrl svc.
			containerObj.stopConnectionChecker();
			
			ContainerHelper.closeAllServices();

			LogHelper.debug(containerlg,"Completed shutdown of container services.");
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= true;

			LogHelper.debug(containerlg,"An exception occurred when closing container services.");
			LogHelper.printDebugTrace(containerlg,ex);
		}


		try	{

			LogHelper.debug(containerlg,"Shutting down and cleaning up the RMI Registry.");

			RMIHelper.destroyRMIRegistry();

			LogHelper.debug(containerlg,"Completed Shutdown of RMI registry.");
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= false;

			LogHelper.debug(containerlg,"An exception occurred while shutting down the RMI server.");
			LogHelper.printDebugTrace(containerlg,ex);
		}



		try	{
			if(Boolean.parseBoolean(PropertyReader.getPropertyForContainer("CREATE_DBPOOL")))	{

				LogHelper.debug(containerlg,"Shutting down DB connections");
	
				Helper.getContainer().getActiveConnectionPool().destroyAllPooledObjects();
	
				LogHelper.debug(containerlg,"Completed shutdown of DB connections");
			}
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= true;

			LogHelper.debug(containerlg,"An exception occurred while closing Database connections.");
			LogHelper.printDebugTrace(containerlg,ex);
		}


		// Only a container that is not accepting CORBA connections unregisters from the control
		// service. The ORB step below runs only in the opposite case.
		try	{
			//Invoke unregister only if we have not started corba...
			if( ! containerObj.checkIfAcceptCorbaConn())	{
				containerObj.unregisterWithControlService();
			}
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= false;

			LogHelper.debug(containerlg,"An exception occurred while closing unregistering control service.");
			LogHelper.printDebugTrace(containerlg,ex);
		}

		//unset the MDC
		LogHelper.unsetMDC();


		//Now that all the container service have been shutdown,
		//we can safely shutdown log4j.

		try	{

			LogLog.debug("Shutting down the Logger.");

			LogHelper.shutdown();

			LogLog.debug("Completed Shutdown of the Logger.");
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= false;

			LogLog.error("An Exception occurred while shutting down the log manager.");
			LogLog.error("Stacktrace",ex);
		}

		//The ORB is only destroyed when corba connections were accepted.

		try	{
			
			if(containerObj.checkIfAcceptCorbaConn())	{
				LogLog.debug("Shutting down the ORB.");
				
				ORBHelper.getInstance().destroy();
				
				LogLog.debug("Completed shutdown of ORB.");
			}
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= false;

			LogLog.error("An exception occurred while shutting down the ORB.");
			LogLog.error("Stacktrace",ex);
		}


		try	{
			
			LogLog.debug("Destroying container.");

			containerObj.destroy();
 			// Cleared so that a second run on the same thread object fails at the steps above
 			// instead of destroying the container twice.
 			containerObj = null;

			LogLog.debug("Completed shutdown of container.");
		}
		catch(Exception ex)	{
			cleanShutdown &= false;
			redeployPossible &= true;

			LogLog.error("An exception occurred while shutting down the container.");
			LogLog.error("Stacktrace",ex);
		}

		if(cleanShutdown)	{
			
			LogLog.warn("The Lorrerio App has been undeployed/shutdown.");
		}
		else	{
			if(redeployPossible)	{

				LogLog.warn("The Lorrerio App has not been undeployed/shutdown sucessfully.");
				LogLog.warn("It may be possible to redeploy the WAR without restarting the server.");
			}
			else	{
				LogLog.warn("The Lorrerio App has not been undeployed/shutdown sucessfully.");
				LogLog.warn("The errors will prevent the WAR from being redeployed," 
								+ " until the server is restarted.");
			}

		}

	}


}
