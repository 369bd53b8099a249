/*
 * Extends the LocalIntBase contract with a single operation that refreshes the proxy model and may
 * fail with user, resource or input errors.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;

public interface AdminLocalConn extends LocalIntBase {
	void refreshProxyModel(boolean waitForPersistence) throws UserException, ResourceNotAvailableException, BadInputParamException;
}
