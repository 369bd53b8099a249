/*
 * Decides authentication solely from whether the USERNAME entry of the given map names a user
 * known to the XMLUserInfoHelper singleton; fetching the authenticated user object is not
 * supported.
 */
package com.lorrerio.services.common;

import com.lorrerio.UMS.User;
import com.lorrerio.framework.blo.spi.AuthenticationProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.helper.XMLUserInfoHelper;

import java.util.Map;

public class XMLUserValidationProvider implements AuthenticationProviderIntf {
    private XMLUserInfoHelper xMLUserInfoHelper = XMLUserInfoHelper.getInstance();

    public XMLUserValidationProvider() throws BadInputParamException {

    }

    @Override
    public boolean authenticate(Map authProperties) throws BadInputParamException {
        // Other entries in the map are not read; a missing USERNAME yields a null login id, which
        // is passed to containsUser.
        String loginId = (String)authProperties.get("USERNAME");
        if (xMLUserInfoHelper.containsUser(loginId))
            return true;
        return false;
    }

    @Override
    public User getAuthenticatedUser(Map authProperties) throws UserException, 
                                                         BadInputParamException, 
                                                         ResourceNotAvailableException {
        // Always throws, so callers must rely on authenticate alone.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
