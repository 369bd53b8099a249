/*
 * Session over a DataModel. It keeps the context's session key and the model cast back to
 * DataModel. Requests for local and remote connections return null, while doGetJRemoteConnection
 * builds a new RMITestIntfImpl on each call. Every such connection shares the one model, so data
 * added through any of them is seen by all.
 */
package com.lorrerio.clemenza.framework.client.RMITest;

import com.lorrerio.Framework.RemoteIntBase;
import com.lorrerio.clemenza.framework.concurrency.GlobalContextWrapper;
import com.lorrerio.clemenza.framework.container.ConnectionBaseIntf;
import com.lorrerio.clemenza.framework.container.FRemoteConn;
import com.lorrerio.clemenza.framework.container.LocalIntBase;
import com.lorrerio.clemenza.framework.container.ModelRootIntf;
import com.lorrerio.clemenza.framework.container.SessionBase;
import com.lorrerio.framework.exceptions.UserException;

import java.rmi.RemoteException;

class Session extends SessionBase {
		private int key;
		private DataModel dm;
		public Session(GlobalContextWrapper ctx,ModelRootIntf m)throws UserException{
			super(ctx,m);
			key = ctx.sessionKey;
			// The model must be a DataModel or this throws ClassCastException;
			// DataModel.doCreateSession passes itself.
			dm = (DataModel)m;
							
		}
		
		
		public LocalIntBase doGetLocalConnection(GlobalContextWrapper ctx, String connType,String obj,String str)throws UserException{
			return null;
		}
		protected RemoteIntBase doGetRemoteConnection( GlobalContextWrapper ctx,String localContainerId, String remoteContainerId, String connectionParams,int sessionKey) throws UserException{
			return null;
		}
		public void doCloseConnection(ConnectionBaseIntf conn){
			
		}
		
		public void doCleanupSession() throws UserException{
		}
		public FRemoteConn doGetJRemoteConnection(GlobalContextWrapper ctx, String conn, String ModelName, String GroupName)
		throws UserException {
			try {
				RMITestIntf testConnection =null;
				testConnection = new RMITestIntfImpl(dm,this);
				return testConnection; 
			} catch (RemoteException re) {
				// A RemoteException from building the connection is rethrown as UserException, the
				// only checked exception this method declares.
				throw new UserException("Error creating RMITestConn.",  re,  23000056, new Object[] {""});
			}
		}

}
