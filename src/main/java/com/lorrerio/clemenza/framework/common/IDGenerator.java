package com.lorrerio.clemenza.framework.common;

import com.lorrerio.clemenza.framework.container.RMIHelper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Singleton dispenser of persistence ids and system unique ids. Ids are
 * fetched from the control service in ranges of ID_RANGE_SIZE and handed out
 * one by one until the range is used up.
 */

public final class IDGenerator implements IDDispenser
{
	private static final Logger logger = LogHelper.getLogger(IDGenerator.class);

	/*
	 * Number of ids fetched per range request
	 */
	public static int ID_RANGE_SIZE = 1024;

	/*
	 * Persistence id related
	 */
	private long percId = -1;

	private int percIdsAvailable = 0;

	/*
	 * System Unique id related
	 */

	private int systemUniqueId = 0;

	private int systemUniqueIdsAvailable = 0;
	
	/**
	 * The IDGenerator is a singleton instance.
	 */
	private static IDGenerator instance = null;
	
	/**
	 * Indicates whether instance has been exported or not
	 */
	private static boolean instanceExported = false;
	
	/**
	 * Fetches a system unique id range at construction. Persistence ids are fetched lazily on the
	 * first request.
	 */
	private IDGenerator()
	{
		try
		{

			setSystemUniqueIdRange();
		}
		catch (Throwable t)
		{
			LogHelper.printErrorTrace(logger, t);

			throw new RuntimeException(t);
		}
	}
	
	/**
	 * Checks whether instance has been exported or not
	 * @return instanceExported
	 */
	public static boolean isInstanceExported() {
		return instanceExported;
	}
	
	/**
	 * Not synchronized, unlike the getters. If unexporting fails, the instance is still dropped
	 * but instanceExported stays true.
	 */
	public static void cleanUpInstance()
	{
		if (null != instance)
		{
			// First unexport the instance if required
			if (instanceExported)
			{
				try
				{
					RMIHelper.unexportObject(instance);
					instanceExported = false;
				}
				catch (RemoteException ex)
				{
					LogHelper.warn(logger, 23000213);
				}
			}
			
			// Now destroy the instance
			instance = null;
		}
		// else - no NPE as this may be called even if instance is not initialized
	}
	
	public static synchronized IDGenerator getInstanceWithoutExporting()
	{
		return getInstance(false);
	}

	public static synchronized IDGenerator getInstance()
	{
		return getInstance(true);
	}

	/**
	 * Affects only ranges fetched after the call. The range currently held keeps its remaining
	 * count.
	 */
	public static void setID_RANGE_SIZE(int id_range_size)
	{
		ID_RANGE_SIZE = id_range_size;
	}

	/**
	 * Export happens only on the first creation. A later getInstance() returns an instance made
	 * without exporting unchanged. An export failure is only logged.
	 */
	private static synchronized IDGenerator getInstance(boolean exportObject)
	{
		if (instance != null)
			return instance;
		instance = new IDGenerator();
		if (exportObject)
		{
			try
			{
				RMIHelper.exportObject(instance);
				instanceExported = true;
			}
			catch (RemoteException ex)
			{
				LogHelper.warn(logger, 23000042);
			}
		}
		return instance;
	}

	/**
	 * If the control service fails, the counter continues from its current value, or from 1 if it
	 * never started. The range is still marked full, so system ids keep working offline.
	 */
	private final void setSystemUniqueIdRange()
	{
		try
		{
			systemUniqueId = ORBHelper.getInstance().getControlService().getKeyRange(ID_RANGE_SIZE);
			systemUniqueIdsAvailable = ID_RANGE_SIZE;
		}
		catch (Exception e)
		{
			if (systemUniqueId < 1)
				systemUniqueId = 1;

			systemUniqueIdsAvailable=ID_RANGE_SIZE;
		}
	}

	/**
	 * Unlike system ids, persistence ids fail hard when the control service cannot be reached.
	 */
	private final void setPercIDRange() throws ResourceNotAvailableException
	{
		try
		{
			percId = ORBHelper.getInstance().getControlService().getIDRange(ID_RANGE_SIZE);
			percIdsAvailable = ID_RANGE_SIZE;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ResourceNotAvailableException("Reason:- Unable to get HighKey from Dispenser",e,23000038, new Object[] {});
		}
	}

	/**
	 * Ids run percId, percId+1, and so on for ID_RANGE_SIZE calls. For example, a start of 5000
	 * with size 1024 yields 5000 through 6023 before a new range is fetched.
	 */
	public synchronized long getPersistenceId() throws ResourceNotAvailableException
	{
		if (percIdsAvailable <= 0)
		{
			setPercIDRange();
		}

		// A negative range start from the service is treated as exhausted.
		if (percId < 0)
			throw new ResourceNotAvailableException("Persitant IDs Exhausted",23000099, new Object[] {});
		percIdsAvailable--;
		return percId++;
	}

	/*
	 * Forces a fresh persistence id range to be fetched.
	 */
	public synchronized void updatePersistenceId() throws ResourceNotAvailableException
	{	
		setPercIDRange();
		if (percId < 0)
			throw new ResourceNotAvailableException("Persitant IDs Exhausted",23000099, new Object[] {});
	}

	public synchronized int getSystemUniqueId()
	{
		if (systemUniqueIdsAvailable <= 0)
		{
			setSystemUniqueIdRange();
		}
		if (systemUniqueId < 0)
			throw new RuntimeException("IDs Exhausted"); // Todo add this to
															// error messages
		systemUniqueIdsAvailable--;
		return systemUniqueId++;
	}

	public static void main(String[] args) throws Exception
	{
		try
		{
			LogHelper.debug(logger, "Id Generation !");
			IDGenerator igen = getInstance();

			for ( int i = 0; i < 25; i++ )
			{
				LogHelper.debug(logger, i, ". Id: " , igen.getPersistenceId());

			}

			LogHelper.debug(logger, "Id Generation !");

		}
		catch (Exception e)
		{

		}

	}

}
