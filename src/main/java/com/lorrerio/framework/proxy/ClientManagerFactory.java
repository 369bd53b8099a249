package com.lorrerio.framework.proxy;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;

public interface ClientManagerFactory {
  /**
   * Value equals the interface's simple name; anything that selects the factory by this property
   * depends on that exact string.
   */
  String PROPERTY_NAME = "ClientManagerFactory";

  /**
   * Creates instance of ClientManager object fetched from the registry
   * @return the client manager
   * @exception ResourceNotAvailableException, BadInputParamException
   */
  public JClientManager createClientManager() throws ResourceNotAvailableException, BadInputParamException;
}
