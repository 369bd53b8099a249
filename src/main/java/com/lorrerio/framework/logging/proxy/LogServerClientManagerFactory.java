package com.lorrerio.framework.logging.proxy;

import com.lorrerio.clemenza.framework.container.RMIHelper;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.proxy.ClientManagerFactory;
import com.lorrerio.framework.proxy.JClientManager;

import java.rmi.RemoteException;

/**
 * This class is the implementation of the <code>ClientManagerFactory</code>
 * interface. For details about this class see the interface.
 * 
 *
 */
public class LogServerClientManagerFactory implements ClientManagerFactory 
{    
    @Override
    public JClientManager createClientManager() 
    throws ResourceNotAvailableException 
    {
        try 
        {
        	LogServerClientManagerImpl product = new LogServerClientManagerImpl();
            
            // Register the product with the RMI registry since it will be used by
            // clients.
            RMIHelper.rebind(LogServerClientManager.RMI_BIND_NAME, product);
            
            return product;
        }
        catch (RemoteException e) 
        {
            // A failed export or bind surfaces as ResourceNotAvailableException with context
            // 23000171 naming the bind name, so callers see one checked type.
            throw new ResourceNotAvailableException(e, 23000171, 
                    new Object[] { LogServerClientManager.RMI_BIND_NAME });
        }
        catch (ResourceNotAvailableException e) 
        {
            // Already-typed failures keep their original cause and only gain the same context
            // before being rethrown.
            e.addContext(23000171, 
                    LogServerClientManager.RMI_BIND_NAME);
            
            throw e;
        }
    }    
}
