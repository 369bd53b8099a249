/*
 * Supplies the ClientManagerFactory used on the remote side, handing out a JClientManager whose
 * every operation throws UnsupportedOperationException. The factory keeps no state: each
 * createClientManager call builds a fresh inner RemoteClientManager. No session, property or
 * password request is served through it. Because UnsupportedOperationException is unchecked, it
 * reaches callers without appearing in the declared throws clauses. Code that catches only
 * RemoteException, UserException and the other framework exceptions therefore does not intercept
 * it.
 */
package com.lorrerio.framework.remote.proxy;

import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.UserException;
import com.lorrerio.framework.proxy.ClientManagerFactory;
import com.lorrerio.framework.proxy.JClientManager;
import com.lorrerio.framework.proxy.JSessionManager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

public class RemoteClientManagerFactory implements ClientManagerFactory {
    
    /**
     * Non-static inner class, so each instance holds a reference to the enclosing factory even
     * though no member uses it.
     */
    private class RemoteClientManager implements JClientManager {
        
        /**
         * Throws before any argument is looked at, so null or malformed credentials, addresses and
         * locale give the same UnsupportedOperationException as valid ones.
         */
        @Override
        public JSessionManager createUserSession(String loginName, String password, long designMode,
                String userMachineIp, String webMachineIp, String applicationName, int ignoreRole, String locale)
                throws RemoteException, ResourceNotAvailableException, BadInputParamException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * The context-based overload behaves like the credential-based one: no session is created
         * and nothing is returned.
         */
        @Override
        public JSessionManager createUserSession(GlobalContextWrapper context, String userName, int ignoreRole) throws RemoteException, BadInputParamException,
                UserException, ResourceNotAvailableException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * Both closeUserSession overloads throw whatever the sessionID or the useWebServices flag,
         * so no session is ever closed through this manager.
         */
        @Override
        public void closeUserSession(String sessionID) throws RemoteException, BadInputParamException,
                ResourceNotAvailableException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public void closeUserSession(String sessionID, boolean useWebServices) throws RemoteException, BadInputParamException, ResourceNotAvailableException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * No lookup is made; callers cannot get a JSessionManager from this class by any route,
         * since both createUserSession overloads also throw.
         */
        @Override
        public JSessionManager getUserSession(String sessionID) throws RemoteException, BadInputParamException,
                ResourceNotAvailableException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * registerSession and unregisterSession leave no record behind, so a register followed by
         * an unregister changes nothing.
         */
        @Override
        public void registerSession(String sessionID) throws RemoteException, BadInputParamException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public void unregisterSession(String sessionID) throws RemoteException, BadInputParamException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * The parameter order differs between getGlobalProperty (name, router) and
         * getContainerProperty (router, name); both throw before reading either.
         */
        @Override
        public String getGlobalProperty(String propertyName, String router) throws RemoteException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public String getContainerProperty(String router, String propertyName) throws RemoteException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        /**
         * ping also throws, so a liveness check through this manager fails with
         * UnsupportedOperationException rather than RemoteException.
         */
        @Override
        public void ping() throws RemoteException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public String[] getMultiValueContainerProperty(String propertyName, String sessionID) throws RemoteException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public String[] getMultiValueGlobalProperty(String propertyName) throws RemoteException, UserException {
            throw new UnsupportedOperationException("This operation is not implemented.");
        }

        @Override
        public String getAuthenticationProperty(String propertyName, String sessionID) throws RemoteException, UserException {
            // These later overrides carry the message "Not supported yet." instead of "This
            // operation is not implemented.", so code matching on the message text must allow for
            // both.
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getPropertyForContainer(String containerName, String propertyName) throws RemoteException, UserException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Declared to return a boolean, yet no value is ever produced; callers see the exception
         * instead of false.
         */
        @Override
        public boolean validateChangePasswordFeature() throws UserException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void changeUserPassword(String userName, String currentPassword, String newPassword) throws UserException, ResourceNotAvailableException, BadInputParamException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * No map is built from propertyList, so even an empty list ends in the exception.
         */
        @Override
        public HashMap<String, Boolean> getSoftBlockProperties(
                List<String> propertyList) throws RemoteException, UserException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getGlobalProperty(String propertyName, String sessionID, boolean isEncryptedProperty) 
                throws UserException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Declares the broad Exception, unlike its siblings, but like them throws
         * UnsupportedOperationException at once.
         */
        @Override
        public void resetTimerOnAlerts(String sessionID) throws Exception {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getDecryptedPropertyValue(String propertyName, String sessionID, String encryptedPropertyValue) throws RemoteException, UserException, BadInputParamException,
            ResourceNotAvailableException {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    /**
     * Returns a new instance per call and never throws the declared ResourceNotAvailableException
     * or BadInputParamException.
     */
    @Override
    public JClientManager createClientManager() throws ResourceNotAvailableException, BadInputParamException {
        return new RemoteClientManager();
    }
}
