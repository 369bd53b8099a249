/*
 * Lets remote callers reach a local Container through a CORBA skeleton, turning each remote
 * request into a call on the wrapped Container and each result into something that can cross the
 * wire. Connection requests follow one path: set log MDC values, validate the caller's
 * GlobalContext with the control service, wrap it, then ask the Container for a connection. The
 * CORBA variants return the RemoteIntBase directly. The J variants bind the returned FRemoteConn
 * under a freshly generated unique name and return a JRemoteLocator holding that name and this
 * servant's URL, which closeJConnection later uses to look the same connection up and close it.
 * Checked framework exceptions are converted at the boundary: IDL types coming from the control
 * service become Java types, and Java types caught in a public method leave as IDL types.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.JRemoteLocator;
import com.lorrerio.Framework.ModelIdSeqHolder;
import com.lorrerio.Framework.RemoteContainerIntfPOA;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.common.IDGenerator;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class RemoteContainer extends RemoteContainerIntfPOA 
{
	/**
	 * Returned by getLocationId, written as the first MDC value in the connection-request methods,
	 * and attached to the error raised when the Container yields no connection.
	 */
	private String locationId;
	/**
	 * Does the real work: every connection request and close is delegated to it, and its id is
	 * what the self-call check compares against.
	 */
	private Container containerObj;
	/**
	 * Copied into every JRemoteLocator handed out, so each locator carries both this URL and the
	 * name the connection was bound under.
	 */
	private String strUrl;
	private final static Logger logger = LogHelper.getLogger(RemoteContainer.class.getName());
	
	/**
	 * Stores the three values as given, with no checks; they are never reassigned afterwards.
	 */
	public RemoteContainer(String locationId, Container containerObj, String strUrl)
	{
		this.locationId = locationId;
		this.containerObj = containerObj;
		this.strUrl = strUrl;
	}
	
	//-------------------------------------------------------------------------------
	// @see com.lorrerio.Framework.RemoteContainerIntfOperations#ping()
	//-------------------------------------------------------------------------------
	public short ping() 
	{
		// Constant reply that lets a caller test that this servant answers; it does no work and
		// reads no state.
		return 0;
	}
	//-------------------------------------------------------------------------------
	// validateContext
	// Validates the context with the control service and converts IDL exceptions
	// to Java exceptions.
	//-------------------------------------------------------------------------------
	private void validateContext(GlobalContext ctx) throws BadInputParamException, ResourceNotAvailableException, UserException
	{	
		// The control service throws IDL exception types; each is converted to the matching Java
		// type so the caller's own catch blocks can handle it alongside the Container's exceptions
		// and convert it back on the way out.
		try
		{	
			ContainerHelper.getControlService().validateGlobalContext(ctx);
		} 
		catch (com.lorrerio.common.exceptions.BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
		catch (com.lorrerio.common.exceptions.UserException ex)
		{
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
		catch (com.lorrerio.common.exceptions.ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToJavaException(ex);
		}
	}
	//-------------------------------------------------------------------------------
	// @see com.lorrerio.Framework.RemoteContainerIntfOperations#closeConnection(com.lorrerio.Framework.RemoteIntBase)
	//-------------------------------------------------------------------------------
	public void closeConnection(RemoteIntBase remoteConn)
		throws com.lorrerio.common.exceptions.BadInputParamException,
			com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException
	{
		// No model or session is known for a close, so every MDC entry is built from remoteConn's
		// string form, and the static container location id is used rather than the locationId
		// field.
		LogHelper.setMDC(Container.getContainerLocationId(),"SERV_FOR_"+remoteConn,"MODEL_FOR_"+remoteConn, "UNKNOWN:FOR_"+remoteConn, "UNKNOWN:FOR_"+remoteConn);
		try
		{
			// Each of the three Java failure types gets context code 23000122 added before
			// conversion, so the IDL exception carries that extra context.
			containerObj.closeRemoteConnection(remoteConn);
		}catch (BadInputParamException ex){
			ex.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (UserException ex){
			ex.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}catch (ResourceNotAvailableException ex){
			ex.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}finally{
			// Clearing in finally removes the values set above whether the close succeeds or
			// throws.
			LogHelper.unsetMDC();
		}
	}
	//-------------------------------------------------------------------------------
	// closeJConnection
	// Looks up the bound connection, closes it and unbinds it.
	//-------------------------------------------------------------------------------
	public void closeJConnection(JRemoteLocator remoteLocator)
		throws com.lorrerio.common.exceptions.BadInputParamException,
			com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException
	{	
		// The name in the locator is the one a get...J method bound; any exception from the lookup
		// becomes a ResourceNotAvailableException with the same added context as the close
		// failures.
		FRemoteConn remoteConn = null;
		try{
			remoteConn = (FRemoteConn)Helper.lookup(remoteLocator.name);
		}catch(Exception e){
			ResourceNotAvailableException ex = new ResourceNotAvailableException(e, 23000123);
			ex.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		try
		{
			// The connection's context is activated before the Container closes it. Every failure
			// path deactivates it again before converting and leaves the method, so the unbind
			// step below only runs after a successful close.
			Container.activateContext(remoteConn);
			containerObj.closeJRemoteConnection(remoteConn);
		}catch (UserException e){
			Container.deactivateContext(remoteConn);
			e.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(e);
		}
		catch (BadInputParamException e){
			Container.deactivateContext(remoteConn);
			e.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(e);
		}
		catch (ResourceNotAvailableException e){
			Container.deactivateContext(remoteConn);
			e.addContext(23000122);
			throw ExceptionConversionHelper.convertToIdlException(e);
		}
		// A RemoteException from unbind is wrapped as a UserException; the finally deactivates the
		// context both on success and on that failure, so the activation above is always undone.
		try{
			remoteConn.unbind();
		}catch (RemoteException e) {
			UserException ex =  new UserException(e, 23000123);
			ex.addContext(23000122);			
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		finally{
			Container.deactivateContext(remoteConn);
		}
	}
	//-------------------------------------------------------------------------------
	// getLocationId
	// @return locationId
	//-------------------------------------------------------------------------------
	public String getLocationId() 
	{
		return locationId;
	}
	//-------------------------------------------------------------------------------
	// getRemoteConnectionToSharedModel
	//-------------------------------------------------------------------------------
	public RemoteIntBase getRemoteConnectionToSharedModel(GlobalContext globalContext
										, int callerContainerId, String modelId, String interfaceName
										, String interfaceVersion, String connParams)  
		throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException,
			com.lorrerio.common.exceptions.BadInputParamException
	{	
		try
		{	
			// MDC values are set inside the try; the model id goes into the request slot and the
			// session fields come from the caller's context, which must be non-null since its
			// fields are read here.
			LogHelper.setMDC(locationId,"","REQ_FOR_"+modelId,globalContext.sessionKey,globalContext.userSessionID);
			// A container may not request a connection from itself: for example, caller id 7 sent
			// to a container whose id is 7 is refused before any validation. The exception is
			// already an IDL type, so the Java-type catches below do not intercept it.
			if (containerObj.getContainerId() == callerContainerId)
			{
				throw ExceptionConversionHelper.convertToIdlException
											(new BadInputParamException(23000038));
			}
			// Validation comes before the wrapper is built, so a context the control service
			// rejects never reaches the Container.
			validateContext(globalContext);
			GlobalContextWrapper ctxWrapper = ContainerHelper.getGlobalContextWrapper(globalContext);
			RemoteIntBase remoteIntBase =  containerObj.getSharedModelCORBAConnectionFromLocalService(ctxWrapper, modelId
								, interfaceName, interfaceVersion, connParams, callerContainerId);
			// A null connection is turned into a ResourceNotAvailableException carrying this
			// location id, so this method never returns null.
			if(remoteIntBase==null)
			{
				LogHelper.debug(logger, "Connection is null in RemoteContainer.");
				ResourceNotAvailableException re = new ResourceNotAvailableException(23000040,locationId);
				throw ExceptionConversionHelper.convertToIdlException(re);
			}	
			return remoteIntBase;
		} 
		catch (BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (UserException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
	}
	//-------------------------------------------------------------------------------
	// getRemoteConnectionToConnectionModel
	// @throws BadInputParamException
	// @throws ResourceNotAvailableException
	// @throws UserException
	//-------------------------------------------------------------------------------
	public RemoteIntBase getRemoteConnectionToConnectionModel(GlobalContext globalContext
												 , int callerContainerId 
												 ,ServiceID serviceID
												 , String interfaceName, String interfaceVersion, String connParams)
												throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
												com.lorrerio.common.exceptions.UserException,
												com.lorrerio.common.exceptions.BadInputParamException
	{
		try
		{
			// Same sequence as the shared-model request, keyed by service name instead of model
			// id; serviceID must be non-null, because its name is read for the MDC before anything
			// else.
			LogHelper.setMDC(locationId,"REQ_FOR_"+serviceID.serviceName,"",globalContext.sessionKey,globalContext.userSessionID);
			if(containerObj.getContainerId() == callerContainerId)
			{
				throw ExceptionConversionHelper.convertToIdlException
											(new BadInputParamException(23000038));
			}
			validateContext(globalContext);
			GlobalContextWrapper ctxWrapper = ContainerHelper.getGlobalContextWrapper(globalContext);
			// The caller id is passed through so the Container knows which container is asking.
			RemoteIntBase remoteIntBase =  containerObj.getConnectionModelCORBAConnectionFromLocalService(ctxWrapper
								, serviceID,	interfaceName, interfaceVersion, connParams, callerContainerId);
			if(remoteIntBase==null)
			{
				LogHelper.debug(logger, "Connection is null in RemoteContainer.");
				ResourceNotAvailableException re = new ResourceNotAvailableException(23000040,locationId);
				throw ExceptionConversionHelper.convertToIdlException(re);
			}	
			return remoteIntBase;
		} 
		catch (BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (UserException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}	
	}
	//-------------------------------------------------------------------------------
	// getRemoteConnectionToUserModel
	// Not supported; always throws.
	//-------------------------------------------------------------------------------
	public RemoteIntBase getRemoteConnectionToUserModel(GlobalContext globalContext
												 , int containerId 
												 ,ServiceID serviceID
												 , String interfaceName, String interfaceVersion, String connParams)
												throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
												com.lorrerio.common.exceptions.UserException,
												com.lorrerio.common.exceptions.BadInputParamException
	{
		// Every call ends in a ResourceNotAvailableException; none of the arguments are read.
		ResourceNotAvailableException re = new ResourceNotAvailableException(23000057);
		throw ExceptionConversionHelper.convertToIdlException(re);
	}
	//-------------------------------------------------------------------------------
	// getJRemoteConnectionToSharedModel
	// Binds the connection under a unique name and returns its locator.
	//-------------------------------------------------------------------------------
	public JRemoteLocator getJRemoteConnectionToSharedModel(GlobalContext globalContext, int callerContainerId, String modelId, String interfaceName, String interfaceVersion, String connParams) 
		throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException,
			com.lorrerio.common.exceptions.BadInputParamException
	{	
		// Declared outside the try so it can be returned after the finally has cleared the MDC.
		JRemoteLocator objLocator =null;
		try
		{
			LogHelper.setMDC(locationId,"","REQ_FOR_"+modelId,globalContext.sessionKey,globalContext.userSessionID);
			validateContext(globalContext);
			GlobalContextWrapper ctxWrapper = ContainerHelper.getGlobalContextWrapper(globalContext);
			// The connection comes back as an FRemoteConn object, which is bound below rather than
			// returned directly.
			FRemoteConn fRemoteConn = containerObj.getSharedModelJConnectionFromLocalService(ctxWrapper, modelId
								, interfaceName, interfaceVersion, connParams, callerContainerId);
			// The name comes from the system unique id generator and doubles as the binding key,
			// so closeJConnection can resolve the same connection from this locator.
			objLocator = new JRemoteLocator();
			objLocator.url = strUrl;
			objLocator.name = String.valueOf(IDGenerator.getInstance().getSystemUniqueId());
			// A failing setObject is only logged: the method still binds the connection and
			// returns the locator.
			try{
				fRemoteConn.setObject(objLocator);
			}catch(RemoteException e){
				LogHelper.printErrorTrace(logger, e);
			}
			try{
				// A binding failure is wrapped as a ResourceNotAvailableException, which the catch
				// below then converts to the IDL type.
				Helper.rebind(objLocator.name, fRemoteConn);
			}catch(Exception e){
				throw new ResourceNotAvailableException(e, 23000121);
			}
		} 
		catch (UserException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		finally
		{
			// Runs on success and on every converted failure, after the return value has been
			// prepared.
			LogHelper.unsetMDC();
		}
		return objLocator;
	}
	//-------------------------------------------------------------------------------
	// getJRemoteConnectionToConnectionModel
	// Binds the connection under a unique name and returns its locator.
	//-------------------------------------------------------------------------------
	public JRemoteLocator getJRemoteConnectionToConnectionModel(GlobalContext globalContext
													  , int callerContainerId 
													  ,ServiceID serviceID
													  , String interfaceName, String interfaceVersion, String connParams)
												throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
												com.lorrerio.common.exceptions.UserException,
												com.lorrerio.common.exceptions.BadInputParamException
	{
		try
		{
			// Mirrors getJRemoteConnectionToSharedModel but resolves the connection by service;
			// serviceID must be non-null because its name is read for the MDC first.
			LogHelper.setMDC(locationId,"REQ_FOR_"+serviceID.serviceName,"",globalContext.sessionKey,globalContext.userSessionID);
			validateContext(globalContext);
			GlobalContextWrapper ctxWrapper = ContainerHelper.getGlobalContextWrapper(globalContext);
			FRemoteConn conn  = containerObj.getConnectionModelJConnectionFromLocalService(ctxWrapper, serviceID		
								, interfaceName, interfaceVersion, connParams, callerContainerId);
			// Built the same way as in the shared-model method: this URL plus a fresh unique name
			// that is also the binding key.
			JRemoteLocator objLocator = new JRemoteLocator();
			objLocator.url = strUrl;
			objLocator.name = String.valueOf(IDGenerator.getInstance().getSystemUniqueId());
			try{
				conn.setObject(objLocator);
			}catch(RemoteException e){
				LogHelper.printErrorTrace(logger, e);
			}
			try{
				Helper.rebind(objLocator.name, conn);
			}catch(Exception e){
				// The binding exception is kept as the cause so the converted IDL exception can
				// carry the underlying failure.
				throw new ResourceNotAvailableException(e, 23000121);
			}
			return objLocator;
		} 
		catch (UserException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
	}
	//-------------------------------------------------------------------------------
	// getJRemoteConnectionToUserModel
	// Not supported; always throws.
	//-------------------------------------------------------------------------------
	public JRemoteLocator getJRemoteConnectionToUserModel(GlobalContext globalContext
												, int callerContainerId 
												,ServiceID serviceID
												, String interfaceName, String interfaceVersion, String connParams)
												throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
												com.lorrerio.common.exceptions.UserException,
												com.lorrerio.common.exceptions.BadInputParamException
	{
		// Always fails with a ResourceNotAvailableException whose code differs from the one used
		// by the CORBA counterpart.
		ResourceNotAvailableException re = new ResourceNotAvailableException(23000091);
		throw ExceptionConversionHelper.convertToIdlException(re);
	}
	//-------------------------------------------------------------------------------
	// getJRemoteConnectionByModelAndService
	// Falls back to the shared model when no service is specified.
	//-------------------------------------------------------------------------------
	public JRemoteLocator getJRemoteConnectionByModelAndService(GlobalContext globalContext
												, int callerContainerId
												, ServiceID serviceID
												, String modelId, String interfaceName, String interfaceVersion
												, String connParams)
		throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException,
			com.lorrerio.common.exceptions.BadInputParamException
	{
		try
		{
			// No service means a null serviceID, a null or empty name, or the literal No Service
			// Specified in any letter case; for example, a serviceName of no service specified
			// still takes the shared-model path.
			if (serviceID == null || serviceID.serviceName == null 
					|| serviceID.serviceName.equalsIgnoreCase("") 
					|| serviceID.serviceName.equalsIgnoreCase("No Service Specified"))
			{
				// The delegate validates and converts on its own; its exceptions are already IDL
				// types, so the Java-type catches below let them pass unchanged.
				return(getJRemoteConnectionToSharedModel(
								globalContext, callerContainerId
								, modelId
			            		, interfaceName, interfaceVersion, connParams));
			}
			
			// With a service present, the Container resolves the connection from both the service
			// and the model id, and the result is named, bound and located the same way as in the
			// other J methods.
			validateContext(globalContext);
			GlobalContextWrapper context =
				ContainerHelper.getGlobalContextWrapper(globalContext);
			
			FRemoteConn conn = containerObj.getJRemoteConnectionByModelFromLocalService
				(context, callerContainerId, serviceID, modelId, interfaceName
						, interfaceVersion, connParams);
			JRemoteLocator objLocator = new JRemoteLocator();
			objLocator.url = strUrl;
			objLocator.name = String.valueOf(IDGenerator.getInstance().getSystemUniqueId());
			try{
				conn.setObject(objLocator);
			}catch(RemoteException e){
				LogHelper.printErrorTrace(logger, e);
			}
			try{
				// If binding fails, no locator is returned, so the caller never gets a name that
				// was not bound.
				Helper.rebind(objLocator.name, conn);
			}catch(Exception e){
				throw new ResourceNotAvailableException(e, 23000121);
			}
			return objLocator;
		} 
		catch (UserException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (ResourceNotAvailableException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
		catch (BadInputParamException ex)
		{
			throw ExceptionConversionHelper.convertToIdlException(ex);
		}
	}
	//-------------------------------------------------------------------------------
	// getAllLocalModelIDsForService
	// Not supported; logs an error and always throws.
	// @throws ResourceNotAvailableException
	// @throws UserException
	// @throws BadInputParamException 
	//-------------------------------------------------------------------------------
	public void getAllLocalModelIDsForService(ServiceID serviceID,
								ModelIdSeqHolder modelIdSeq)
		throws com.lorrerio.common.exceptions.ResourceNotAvailableException,
			com.lorrerio.common.exceptions.UserException,
			com.lorrerio.common.exceptions.BadInputParamException
	{
		try
		{
			// No model ids are produced, and modelIdSeq is left as the caller passed it; the
			// method name is logged with code 24000051 and the error is then raised as an IDL
			// UserException.
			String msg = "getAllLocalModelIDsForService";
			LogHelper.error(logger, 24000051, msg);
			UserException ue = new UserException(23000179);
			throw ue;
		}
		catch (UserException ue)
		{
			throw ExceptionConversionHelper.convertToIdlException(ue);
		}
	}
	//-------------------------------------------------------------------------------
	// @see com.lorrerio.Framework.RemoteContainerIntfOperations#getContainerId()
	//-------------------------------------------------------------------------------
	public int getContainerId()
	{
		// Reads the id from the Container on each call instead of caching it, so it matches the
		// value the self-call checks compare against.
		return containerObj.getContainerId();
	}
}
