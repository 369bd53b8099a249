/*
 * Checks a user's credentials against the directory through the shared LDAPInfoHelper instance.
 */
package com.lorrerio.services.common;

import com.lorrerio.UMS.User;
import com.lorrerio.framework.blo.spi.AuthenticationProviderIntf;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.services.common.helper.LDAPInfoHelper;

import java.util.Map;

public class LDAPAuthenticationProvider implements AuthenticationProviderIntf {
    /**
     * Reads USERNAME and PASSWORD_KEY from the map; a missing key gives null, which is passed to
     * the helper as is. The helper's boolean is returned unchanged. GenericSecurityProvider.login
     * passes its full login map here.
     */
    public boolean authenticate(Map authProperties)  {
        String username = (String)authProperties.get("USERNAME");
        String password = (String)authProperties.get("PASSWORD_KEY");
        boolean isValid = LDAPInfoHelper.getInstance().authenticateUserPresentInLDAP(username, password);
        return isValid;
    }

    public User getAuthenticatedUser(java.util.Map authProperties) throws UserException, BadInputParamException, ResourceNotAvailableException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
