package com.lorrerio.framework.crypto;

import com.lorrerio.Framework.CONTEXT_TYPE;
import com.lorrerio.Framework.ControlServiceAdminPOA;
import com.lorrerio.Framework.ControlServiceInfoPOA;
import com.lorrerio.Framework.Control.ConfigNode;
import com.lorrerio.Framework.Control.ConfigProperty;
import com.lorrerio.Framework.ContainerConfig;
import com.lorrerio.Framework.Control.ContainerLogInfo;
import com.lorrerio.Framework.ControlServiceSystemPOA;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.LocationIdSeqHolder;
import com.lorrerio.Framework.ModelConfig;
import com.lorrerio.Framework.ModelIdSeqHolder;
import com.lorrerio.Framework.Notification;
import com.lorrerio.Framework.RemoteContainerControlIntf;
import com.lorrerio.Framework.RemoteContainerIntf;
import com.lorrerio.Framework.ServiceConfig;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.Framework.publicKey;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.ResourceNotAvailableException;
import com.lorrerio.common.exceptions.StackTraceElement;
import com.lorrerio.common.exceptions.UserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.StringHolder;

/**
 * Stand-in for the system interface (ControlServiceSystem) of the Control Service, the outside
 * server that registers the containers of all machines and holds their configuration. The
 * ControlServicePortalImpl hands it out. It keeps the registered containers and clients, contexts,
 * key and id counters and notifications in memory, and reads the container configurations and the
 * configuration properties from a settings file: the file named by the system property
 * ControlServiceSettings, else the classpath resource /ControlServiceSettings.properties. It
 * encrypts and decrypts with the RSA key of /ServerSecurityInfo.xml (getPublicKey, encode, decrypt).
 * <ul>
 * <li>PROPERTY=value holds for every container, LOCATION.PROPERTY=value for one container;</li>
 * <li>container.LOCATION.services=SERVICE,... names the services a container starts, and
 * container.LOCATION.SERVICE.models=MODEL,... the models each service starts;</li>
 * <li>config.SECTION.NAME=value is property NAME of the configuration section SECTION, answered
 * by getConfiguration of the ControlServiceInfo interface, served by the object in the field info.</li>
 * </ul>
 */
public class ControlServiceSystemStandIn extends ControlServiceSystemPOA {

    private static final String CONTAINER_PREFIX = "container.";

    private final Properties settings = new Properties();

    /** Registered containers and clients by id. */
    private final Map<Integer, Registration> registrations = new LinkedHashMap<Integer, Registration>();
    private final Map<Integer, GlobalContext> contexts = new HashMap<Integer, GlobalContext>();
    private final Map<String, ContainerLogInfo> logInfos = new HashMap<String, ContainerLogInfo>();

    private int nextId = 1;
    private int nextSessionKey = 1;
    private int nextKey = 1;
    private long nextPersistenceId = 1;
    private long nextNotificationId = 1;

    private static class Registration {
        final String location;
        final RemoteContainerIntf container;
        final RemoteContainerControlIntf control;
        final List<Notification> pending = new ArrayList<Notification>();

        Registration(String location, RemoteContainerIntf container, RemoteContainerControlIntf control) {
            this.location = location;
            this.container = container;
            this.control = control;
        }
    }

    public ControlServiceSystemStandIn() throws IOException {
        String file = System.getProperty("ControlServiceSettings");
        InputStream in = file != null ? new FileInputStream(file)
                : ControlServiceSystemStandIn.class.getResourceAsStream("/ControlServiceSettings.properties");
        if (in == null) {
            throw new IOException("/ControlServiceSettings.properties not found");
        }
        try {
            settings.load(in);
        } finally {
            in.close();
        }
    }

    private static ExceptionData data(String message) {
        return new ExceptionData(message, 0, ExceptionLevel.VIS_ERR, new ExcContextInfo[0], new StackTraceElement[0]);
    }

    private static String[] list(String value) {
        if (value == null || value.trim().length() == 0) {
            return new String[0];
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    private String[] services(String location) {
        return list(settings.getProperty(CONTAINER_PREFIX + location + ".services"));
    }

    private String[] models(String location, String service) {
        return list(settings.getProperty(CONTAINER_PREFIX + location + "." + service + ".models"));
    }

    private boolean hosts(String location, String service, String model) {
        for (String s : services(location)) {
            if (service != null && service.length() > 0 && !service.equals(s)) {
                continue;
            }
            if (model == null || model.length() == 0) {
                return true;
            }
            for (String m : models(location, s)) {
                if (m.equals(model)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Registration find(String location) {
        for (Registration r : registrations.values()) {
            if (r.location.equals(location)) {
                return r;
            }
        }
        return null;
    }

    private Registration registration(int clientId) throws BadInputParamException {
        Registration r = registrations.get(clientId);
        if (r == null) {
            throw new BadInputParamException(data("No container or client registered with id " + clientId));
        }
        return r;
    }

    public void ping() {
    }

    public synchronized boolean isLocationAvailable(StringHolder locationId) {
        Registration r = find(locationId.value);
        return r == null || r.container == null;
    }

    public synchronized int registerContainerInterfaces(RemoteContainerIntf theContainerRef,
            RemoteContainerControlIntf theContainerControlRef, String modelQualifiedName)
            throws BadInputParamException {
        if (!settings.containsKey(CONTAINER_PREFIX + modelQualifiedName + ".services")) {
            throw new BadInputParamException(data("No configuration for container " + modelQualifiedName));
        }
        // A container that registers again under its location replaces the old entry.
        Registration old = find(modelQualifiedName);
        if (old != null) {
            registrations.values().remove(old);
        }
        int id = nextId++;
        registrations.put(id, new Registration(modelQualifiedName, theContainerRef, theContainerControlRef));
        return id;
    }

    public synchronized int registerClient(String locationId) {
        int id = nextId++;
        registrations.put(id, new Registration(locationId, null, null));
        return id;
    }

    public synchronized void unregister(int clientId) throws BadInputParamException {
        registration(clientId);
        registrations.remove(clientId);
    }

    public synchronized boolean sendHeartBeat(int clientId) throws BadInputParamException {
        return !registration(clientId).pending.isEmpty();
    }

    public synchronized Notification[] fetchNotifications(int clientId) throws BadInputParamException {
        List<Notification> pending = registration(clientId).pending;
        return pending.toArray(new Notification[pending.size()]);
    }

    public synchronized void acknowledgeNotifications(int clientId, long[] notificationIds) throws BadInputParamException {
        Iterator<Notification> it = registration(clientId).pending.iterator();
        while (it.hasNext()) {
            long id = it.next().NotificationID;
            for (long acked : notificationIds) {
                if (acked == id) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Hands the notification on to every container or client whose configuration holds its model
     * and service (both empty: to all); true when at least one gets it.
     */
    public synchronized boolean SendNotification(Notification notif) {
        boolean delivered = false;
        for (Map.Entry<Integer, Registration> e : registrations.entrySet()) {
            Registration r = e.getValue();
            boolean toAll = (notif.ToModel == null || notif.ToModel.length() == 0)
                    && (notif.ToServiceType == null || notif.ToServiceType.serviceName.length() == 0);
            if (e.getKey() != notif.FromContainer && (toAll
                    || hosts(r.location, notif.ToServiceType == null ? null : notif.ToServiceType.serviceName, notif.ToModel))) {
                r.pending.add(new Notification(nextNotificationId++, notif.Major, notif.message, notif.FromContainer,
                        notif.ToModel, notif.ToServiceType));
                delivered = true;
            }
        }
        return delivered;
    }

    public synchronized ContainerConfig getContainerConfig(String modelQualifiedName) throws BadInputParamException {
        if (!settings.containsKey(CONTAINER_PREFIX + modelQualifiedName + ".services")) {
            throw new BadInputParamException(data("No configuration for container " + modelQualifiedName));
        }
        String[] services = services(modelQualifiedName);
        ServiceConfig[] svcList = new ServiceConfig[services.length];
        for (int i = 0; i < services.length; i++) {
            String[] models = models(modelQualifiedName, services[i]);
            ModelConfig[] mdConfigList = new ModelConfig[models.length];
            for (int j = 0; j < models.length; j++) {
                mdConfigList[j] = new ModelConfig(models[j], "", "");
            }
            svcList[i] = new ServiceConfig(new ServiceID(services[i], ""), "", 0, mdConfigList);
        }
        return new ContainerConfig(svcList);
    }

    public synchronized GlobalContext createGlobalContext(CONTEXT_TYPE cType, int userSessionID, int userAuthID, int clientId) {
        GlobalContext gc = new GlobalContext(nextSessionKey++, userSessionID, userAuthID, cType);
        contexts.put(gc.sessionKey, gc);
        return gc;
    }

    public synchronized void removeGlobalContext(GlobalContext gc) {
        contexts.remove(gc.sessionKey);
    }

    public synchronized boolean validateGlobalContext(GlobalContext gc) throws BadInputParamException {
        if (!contexts.containsKey(gc.sessionKey)) {
            throw new BadInputParamException(data("Unknown global context " + gc.sessionKey));
        }
        return true;
    }

    public synchronized int getKeyRange(int size) {
        int start = nextKey;
        nextKey += size;
        return start;
    }

    public synchronized long getIDRange(int size) {
        long start = nextPersistenceId;
        nextPersistenceId += size;
        return start;
    }

    public synchronized RemoteContainerIntf getContainerById(int containerId) {
        Registration r = registrations.get(containerId);
        return r == null ? null : r.container;
    }

    public synchronized RemoteContainerIntf getContainerByLocation(String location) {
        Registration r = find(location);
        return r == null ? null : r.container;
    }

    public synchronized RemoteContainerIntf getContainerByModel(String modelQN) {
        for (Registration r : registrations.values()) {
            if (r.container != null && hosts(r.location, null, modelQN)) {
                return r.container;
            }
        }
        return null;
    }

    public synchronized RemoteContainerIntf getContainerByServiceId(GlobalContext gc, ServiceID sid) {
        for (Registration r : registrations.values()) {
            if (r.container != null && hosts(r.location, sid.serviceName, null)) {
                return r.container;
            }
        }
        return null;
    }

    public synchronized RemoteContainerControlIntf getContainerControlIntfByLocation(String location) {
        Registration r = find(location);
        return r == null ? null : r.control;
    }

    /**
     * A container is alive when it is registered and answers ping; a client while it is registered.
     */
    public boolean[] areContainersAlive(int[] containerIds) {
        boolean[] alive = new boolean[containerIds.length];
        for (int i = 0; i < containerIds.length; i++) {
            Registration r;
            synchronized (this) {
                r = registrations.get(containerIds[i]);
            }
            try {
                alive[i] = r != null && (r.container == null || r.container.ping() >= 0);
            } catch (org.omg.CORBA.SystemException ex) {
                alive[i] = false;
            }
        }
        return alive;
    }

    public synchronized void getAllContainersByServiceId(String serviceName, LocationIdSeqHolder locationIds) {
        List<String> found = new ArrayList<String>();
        for (Registration r : registrations.values()) {
            if (r.container != null && hosts(r.location, serviceName, null)) {
                found.add(r.location);
            }
        }
        locationIds.value = found.toArray(new String[found.size()]);
    }

    public synchronized void getAllRunningModelsForService(String serviceName, ModelIdSeqHolder modelIds) {
        List<String> found = new ArrayList<String>();
        for (Registration r : registrations.values()) {
            if (r.container != null && hosts(r.location, serviceName, null)) {
                for (String m : models(r.location, serviceName)) {
                    found.add(m);
                }
            }
        }
        modelIds.value = found.toArray(new String[found.size()]);
    }

    public void refreshProxyModel(String modelQualifiedName, boolean bAdd) {
        throw new NO_IMPLEMENT("refreshProxyModel is not served by this stand-in");
    }

    /**
     * The container's own value (sectionKey.propertyKey) wins over the global one; an unknown
     * property is "".
     */
    public synchronized String getPropertyValue(String sectionKey, String propertyKey) {
        String value = null;
        if (sectionKey != null && sectionKey.length() > 0) {
            value = settings.getProperty(sectionKey + "." + propertyKey);
        }
        if (value == null) {
            value = settings.getProperty(propertyKey, "");
        }
        return value.trim();
    }

    public String[] getPropertyValues(String sectionKey, String propertyKey) {
        return list(getPropertyValue(sectionKey, propertyKey));
    }

    public synchronized void SetLogInformation(ContainerLogInfo logSettings) {
        logInfos.put(logSettings.containerName, logSettings);
    }

    /**
     * The Control Service's own RSA key: the private key of /ServerSecurityInfo.xml, the file the
     * portal reads, so values encrypted for it stay readable after a restart.
     */
    private RSAPrivateCrtKey privateKey;

    private synchronized RSAPrivateCrtKey privateKey() throws UserException {
        if (privateKey == null) {
            try {
                privateKey = (RSAPrivateCrtKey) new SecurityInfoManager("/ServerSecurityInfo.xml").getPrvKey();
            } catch (Exception ex) {
                throw new UserException(data("No RSA key of the Control Service: " + ex));
            }
        }
        return privateKey;
    }

    public publicKey getPublicKey() throws UserException {
        try {
            return RSAHelper.getIDLPublicKey(RSAHelper.getRSAPublicKey(privateKey().getModulus(), privateKey().getPublicExponent()));
        } catch (GeneralSecurityException ex) {
            throw new UserException(data(ex.getMessage()));
        }
    }

    /** Text form (Base64) of data encrypted with getPublicKey's key, to be kept in settings. */
    public byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    /** Decrypts data in encode's form with the Control Service's key and encrypts it with clientKey. */
    public byte[] decrypt(byte[] data, publicKey clientKey) throws BadInputParamException, UserException {
        byte[] encrypted;
        try {
            encrypted = Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException ex) {
            throw new BadInputParamException(data("The data is not in the encoded form: " + ex.getMessage()));
        }
        try {
            byte[] plain = EncryptionHelper.decrypt(encrypted, privateKey());
            return EncryptionHelper.encrypt(plain, RSAHelper.getRSAPublicKey(
                    new BigInteger(clientKey.RSA_N, 16), new BigInteger(clientKey.RSA_E, 16)));
        } catch (KeyToolException ex) {
            throw new UserException(data(ex.getMessage()));
        } catch (GeneralSecurityException ex) {
            throw new BadInputParamException(data("Invalid client key: " + ex.getMessage()));
        }
    }

    /** Type codes of the configuration sections ControlServicePropertyReader reads. */
    private static final String[] SECTIONS = { "DATABASE_DETAILS", "LDAP", "NESTED", "AUTHENTICATION", "MAIL_SERVER" };
    private static final int STRING = 7;

    /**
     * The ControlServiceInfo that the portal hands out: config.SECTION.NAME=value settings become
     * the section SECTION (DATABASE_DETAILS, LDAP, NESTED, AUTHENTICATION or MAIL_SERVER) holding
     * the string property NAME, whatever instance, service, container or model is asked for.
     */
    final ControlServiceInfoPOA info = new ControlServiceInfoPOA() {
        public void ping() {
        }

        public ConfigNode getConfiguration(String implementationInstance, String serviceName, String containerName,
                String modelName, boolean recursive) {
            return configuration();
        }
    };

    /** The ControlServiceAdmin that the portal hands out; the interface has no operations. */
    final ControlServiceAdminPOA admin = new ControlServiceAdminPOA() {
    };

    private synchronized ConfigNode configuration() {
        List<ConfigProperty> sections = new ArrayList<ConfigProperty>();
        for (int type = 0; type < SECTIONS.length; type++) {
            String prefix = "config." + SECTIONS[type] + ".";
            List<ConfigProperty> props = new ArrayList<ConfigProperty>();
            for (String key : settings.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    props.add(property(key.substring(prefix.length()), STRING,
                            new String[] { settings.getProperty(key).trim() }, new ConfigProperty[0]));
                }
            }
            if (!props.isEmpty()) {
                sections.add(property(SECTIONS[type], 11 + type, new String[0], props.toArray(new ConfigProperty[0])));
            }
        }
        return new ConfigNode(sections.toArray(new ConfigProperty[0]));
    }

    private static ConfigProperty property(String name, int type, String[] values, ConfigProperty[] children) {
        return new ConfigProperty(name, values, "", type, new String[0], new String[0], false, false, false, false, false,
                children);
    }
}
