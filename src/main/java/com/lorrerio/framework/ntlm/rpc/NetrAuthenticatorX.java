package com.lorrerio.framework.ntlm.rpc;

public class NetrAuthenticatorX extends netlogon.NetrAuthenticator {

	public NetrAuthenticatorX( byte[] cred, int timestamp ) {
		// A null credential becomes 8 zero bytes, so there is always a fixed-size buffer to
		// encode.
		if( cred == null )
			cred = new byte[8];
		this.cred = cred;
		this.timestamp = timestamp;
	}
}
