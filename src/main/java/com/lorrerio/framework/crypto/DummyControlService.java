/*
 * Exposes the operations of a container control service (container lookup, model and service
 * registration, ID and key ranges, global contexts, encryption, configuration properties and admin
 * sessions), but every method body throws UnsupportedOperationException before reading its
 * arguments. No call returns a value, fills a holder or changes state, so the call order between
 * methods does not matter. That exception is unchecked, so it is not among the declared
 * UserException, ResourceNotAvailableException and BadInputParamException, and catch blocks
 * written for those three will not stop it.
 */
package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.ContainerConfig;
import com.lorrerio.Framework.Control.ContainerLogInfo;
import com.lorrerio.Framework.DataSectionInfo;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.LogInfo;
import com.lorrerio.Framework.ModelIdSeqHolder;
import com.lorrerio.Framework.Notification;
import com.lorrerio.Framework.RemoteContainerControlIntf;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.UserException;

import org.omg.CORBA.StringHolder;

/**
 * The class has no fields, so instances share no state and any number of them behave the same.
 */
public class DummyControlService {

    public DummyControlService() {
    }

    /**
     * StringHolder is the CORBA out-parameter carrier; the method throws before touching token, so
     * token keeps whatever value the caller put in it.
     */
    public boolean isLocationAvailable(StringHolder token) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isTKLocationAvailable(StringHolder token) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A null or empty location gets the same UnsupportedOperationException as any other value,
     * because the argument is never read; no NullPointerException comes from this code.
     */
    public RemoteContainerIntf getContainerByLocation(String location) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public RemoteContainerIntf getContainerByModel(String modelQN) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public com.lorrerio.Framework.RemoteContainerControlIntf getContainerControlIntfByLocation(String location) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Neither gc nor serviceID is inspected, so an invalid or null GlobalContext fails the same
     * way as a valid one.
     */
    public RemoteContainerIntf getContainerByServiceId(GlobalContext gc, ServiceID serviceID) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void registerModel(String model, ServiceID serviceId, String cookie) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Neither container reference is kept, so a later getContainerByModel or
     * getContainerByLocation with the same name finds nothing registered here.
     */
    public void registerContainerInterfaces(RemoteContainerIntf theContainerRef, RemoteContainerControlIntf theContainerControlRef, String modelQualifiedName) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ContainerConfig getContainerConfig(String modelQualifiedName) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refreshProxyModel(String modelQualifiedName, boolean bAdd) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * size is not range-checked: zero, a negative value or a very large value all lead to the same
     * exception and no ID range is handed out.
     */
    public long getIDRange(int size) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Like getIDRange, this hands out no key range for any size.
     */
    public int getKeyRange(int size) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public LogInfo getGlobalLogSettings() throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The ModelIdSeqHolder out-parameter is left unfilled because the method throws first.
     */
    public void getAllRunningModelsForService(String modelName, ModelIdSeqHolder modelIds) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No GlobalContext is created, so removeGlobalContext and validateGlobalContext never receive
     * one made by this class.
     */
    public GlobalContext createGlobalContext(CONTEXT_TYPE cType, int instanceId, int flags, String containerName, RemoteContainerIntf remoteContainer) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeGlobalContext(GlobalContext gc) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean validateGlobalContext(GlobalContext gc) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No byte array is produced here, so no output from encryptData can ever be passed on to
     * decryptData.
     */
    public byte[] encryptData(String plainText) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String decryptData(byte[] encryptedText) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Callers that test the boolean result never see true or false; they get the exception
     * instead.
     */
    public boolean SendNotification(Notification notification) throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The CORBA object reference is not stored, so getHandle or unregisterService with the same
     * name has no entry to act on.
     */
    public void registerService(org.omg.CORBA.Object objref, String name) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");

    }

    public org.omg.CORBA.Object getHandle(String instanceName) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void unregisterService(String name) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Property lookups return nothing for any section and key pair, including null keys.
     */
    public String getPropertyValue(String sectionKey, String propertyKey) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String[] getPropertyValues(String sectionKey, String propertyKey) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DataSectionInfo getDataSectionInfo(String sectionKey) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void updateDataSectionVersion(String sectionKey, String version) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String serviceFind() throws UserException, ResourceNotAvailableException, BadInputParamException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * ping declares no checked exceptions, yet it still throws the unchecked
     * UnsupportedOperationException, so a caller using it as a liveness probe gets a runtime
     * failure rather than a quiet return.
     */
    public void ping() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The user name and password are not read or stored, so a later AdminLogin with them has
     * nothing to check against.
     */
    public boolean AddAdminUser(String userName, String password) throws ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean RemoveAdminUser(String userName) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean ChangeAdminUserPass(String userName, String oldPassword, String newPassword) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * loginToken is never written, so this class supplies no token for AdminLogout,
     * TryLockConfiguration, ReleaseLockConfiguration or RemoveContainer.
     */
    public boolean AdminLogin(String userName, String password, StringHolder loginToken) throws ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean AdminLogout(String loginToken) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * millis and lockNow are not read; a zero or negative timeout ends in the same exception as
     * any other value.
     */
    public boolean TryLockConfiguration(String loginToken, long millis, boolean lockNow) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean ReleaseLockConfiguration(String loginToken) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean RemoveContainer(String loginToken, String modelQualifiedName) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The ContainerLogInfo argument is not read, so no log settings are changed, and
     * getGlobalLogSettings has none to return either.
     */
    public void SetLogInformation(ContainerLogInfo container_log_info) throws BadInputParamException, ResourceNotAvailableException, UserException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
