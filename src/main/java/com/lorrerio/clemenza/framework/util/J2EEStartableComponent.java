/*
 * Lifecycle contract for components that can be started, stopped and asked for a boolean status;
 * start and stop may fail with the framework's resource, user or input exceptions.
 */
package com.lorrerio.clemenza.framework.util;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

public interface J2EEStartableComponent 
{
public abstract void start () throws ResourceNotAvailableException, UserException, BadInputParamException ;
public abstract void stop () throws ResourceNotAvailableException, UserException, BadInputParamException ;
public abstract boolean status ( );
}
