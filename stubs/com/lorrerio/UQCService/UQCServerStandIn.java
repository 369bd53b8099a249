package com.lorrerio.UQCService;

import com.lorrerio.Framework.ControlServiceSystem;
import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteContainerIntfHelper;
import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.Framework.ServiceID;
import com.lorrerio.clemenza.framework.container.ContainerHelper;
import com.lorrerio.clemenza.framework.util.orb.ORBHelper;
import com.lorrerio.common.exceptions.BadInputParamException;
import com.lorrerio.common.exceptions.ExcContextInfo;
import com.lorrerio.common.exceptions.ExceptionData;
import com.lorrerio.common.exceptions.ExceptionLevel;
import com.lorrerio.common.exceptions.StackTraceElement;
import com.lorrerio.standin.StandInContainer;

import java.io.File;

import org.omg.PortableServer.POA;

/**
 * Stand-in for the container of the UQC calculation server (an outside server) that serves the
 * UQCService. It registers with the Control Service under its location, so the Control Service
 * finds it by service id (the Control Service's settings must list UQCService for that location:
 * container.LOCATION.services=UQCService), and hands out UQube connections (UQubeStandIn) running
 * the scripts of its scripts directory. Only the calls the project makes are served.
 *
 * main(scriptsDirectory [location]) registers with the Control Service named by CTRLSVCINFO
 * (location UQC by default) and serves until stopped.
 */
public class UQCServerStandIn extends StandInContainer {

    private final File scriptsDirectory;

    public UQCServerStandIn(File scriptsDirectory, String location) {
        super(location);
        this.scriptsDirectory = scriptsDirectory;
    }

    public RemoteIntBase getRemoteConnectionToUserModel(GlobalContext globalCtx, int callerContainerId, ServiceID sid,
            String interfaceName, String interfaceVersion, String connParams) throws BadInputParamException {
        if (!"UQube".equals(interfaceName)) {
            throw new BadInputParamException(new ExceptionData("No interface " + interfaceName + " in " + location, 0,
                    ExceptionLevel.VIS_ERR, new ExcContextInfo[0], new StackTraceElement[0]));
        }
        UQubeStandIn cube = new UQubeStandIn(scriptsDirectory);
        cube.containerIdentifier(containerId);
        cube.containerLocation(location);
        try {
            return UQubeHelper.narrow(_poa().servant_to_reference(cube));
        } catch (org.omg.CORBA.UserException ex) {
            throw new org.omg.CORBA.INTERNAL(ex.toString());
        }
    }

    public void closeConnection(RemoteIntBase remoteConn) {
        POA poa = _poa();
        try {
            poa.deactivate_object(poa.reference_to_id(remoteConn));
        } catch (org.omg.CORBA.UserException ex) {
            throw new org.omg.CORBA.OBJECT_NOT_EXIST(ex.toString());
        }
    }

    public static void main(String[] args) throws Exception {
        UQCServerStandIn server = new UQCServerStandIn(new File(args[0]), args.length > 1 ? args[1] : "UQC");
        ORBHelper orb = ORBHelper.getInstance();
        POA poa = orb.getRootPOA();
        ControlServiceSystem controlService = ContainerHelper.getControlService();
        server.containerId = controlService.registerContainerInterfaces(
                RemoteContainerIntfHelper.narrow(poa.servant_to_reference(server)), null, server.location);
        System.out.println("UQC server " + server.location + " registered with the Control Service as container "
                + server.containerId);
        orb.getORBForContainer().run();
    }
}
