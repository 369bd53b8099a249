package com.lorrerio.clemenza.framework.commonobjects;

import com.lorrerio.Framework.GlobalContext;
import com.lorrerio.Framework.RemoteContainerIntf;

/*
 * RemoteContainerIntf and GlobalContext constitute a view of a unique connection between 
 * a Remote Container instance and a Global Context instance
 */
public class ContainerConnectionDetails 
{

	/**
	 * Both fields are public and start null, so callers must set them before use.
	 */
	public RemoteContainerIntf remoteContainerIntf;
	public GlobalContext globalContext;
	
	
	public ContainerConnectionDetails()
	{
	    remoteContainerIntf = null;
	    globalContext = null;
	}
}
