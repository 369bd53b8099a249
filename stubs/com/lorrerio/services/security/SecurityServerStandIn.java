package com.lorrerio.services.security;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Security.SecurityAdmin;
import com.lorrerio.Security.SecurityAdminHelper;
import com.lorrerio.clemenza.framework.util.ConfigDefaults;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ExceptionConversionHelper;
import com.lorrerio.standin.StandInContainer;

import org.omg.CORBA.ORB;

/**
 * Stand-in for the container of the security server, the outside sign-in service: it registers
 * with the Control Service under its location (first argument, default SecurityServer; the Control
 * Service's settings must list service SecurityService and its model for that location) and hands
 * out the SecurityAdmin v1 interface of its SecurityAdminStandIn for any model of the
 * SecurityService, the way SecAdminConnectionPool asks for it. Java (RMI) connections and the
 * connection and user models are not offered.
 * Run: java -cp CLASSPATH com.lorrerio.services.security.SecurityServerStandIn [location]
 */
public class SecurityServerStandIn extends StandInContainer {
    private final SecurityAdmin securityAdmin;

    public SecurityServerStandIn(String location, SecurityAdmin securityAdmin) {
        super(location);
        this.securityAdmin = securityAdmin;
    }

    public static void main(String[] args) throws Exception {
        if (ConfigDefaults.COMPONENT_IN_USE == null) {
            ConfigDefaults.COMPONENT_IN_USE = System.getProperty("COMPONENT_IN_USE", "DEFAULT");
        }
        String location = args.length > 0 ? args[0] : "SecurityServer";
        ORBHelper orbHelper = ORBHelper.getInstance();
        ORB orb = orbHelper.getORBForContainer();
        orbHelper.getRootPOA().the_POAManager().activate();
        SecurityAdminStandIn admin = new SecurityAdminStandIn();
        orbHelper.activateObject(admin);
        SecurityServerStandIn container = new SecurityServerStandIn(location, SecurityAdminHelper.narrow(admin._this(orb)));
        orbHelper.activateObject(container);
        ControlServiceSystem controlService = orbHelper.getControlService();
        container.containerId = controlService.registerContainerInterfaces(container._this(orb), null, location);
        admin.containerIdentifier(container.containerId);
        admin.containerLocation(location);
        System.out.println("Security server stand-in registered as " + location + " (container " + container.containerId + ")");
        orb.run();
    }

    public void closeConnection(RemoteIntBase remoteConn) {
    }

    public RemoteIntBase getRemoteConnectionToSharedModel(GlobalContext globalCtx, int callerContainerId, String modelId,
            String interfaceName, String interfaceVersion, String connParams) throws BadInputParamException {
        if (!"SecurityAdmin".equals(interfaceName)) {
            throw ExceptionConversionHelper.convertToIdlException(
                    new com.lorrerio.framework.exceptions.BadInputParamException(23000199, interfaceName));
        }
        return securityAdmin;
    }
}
