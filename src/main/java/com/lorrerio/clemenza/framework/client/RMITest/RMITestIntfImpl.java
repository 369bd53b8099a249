/*
 * Per-session connection bound to one DataModel. open and reopen behave alike: each appends its
 * string to the model and logs the size before and after, so the size grows by one per call.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.clemenza.framework.container.FRemoteConnBaseImpl;
import com.lorrerio.clemenza.framework.container.SessionIntf;
import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.UserException;

import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class  RMITestIntfImpl extends FRemoteConnBaseImpl implements RMITestIntf,Serializable {
		
	private DataModel modelObj;
	private static final Logger containerlg = LogHelper
	.getLogger(RMITestIntfImpl.class.getName());;
	@SuppressWarnings("deprecation")
	public RMITestIntfImpl(DataModel dm,SessionIntf parentObj) throws RemoteException {		
		// Links this connection to the session that created it.
		super(parentObj);
		modelObj =dm;
		LogHelper.debug(containerlg,"Remote Connection Created ..");
	}
	
	public void open(String s) throws RemoteException {
			LogHelper.debug(containerlg,"Opening test");
			LogHelper.debug(containerlg,"Size is before open ",modelObj.getSize());
			modelObj.addData(s);
			LogHelper.debug(containerlg,"Size is after open ", modelObj.getSize());
			
	}
	public void reopen(String s) throws RemoteException {
		LogHelper.debug(containerlg,"Re Opening test");
		LogHelper.debug(containerlg,"Size is before repoen", modelObj.getSize());
		modelObj.addData(s);	
		LogHelper.debug(containerlg,"Size is after reopen", modelObj.getSize());
		
	}
	
	/**
	 * Only logs; the strings added to the model stay there.
	 */
	public void doCleanupConnection() throws UserException {
		LogHelper.debug(containerlg,"RMI TEST INTF IMPL : cleanup ");
	}

}
