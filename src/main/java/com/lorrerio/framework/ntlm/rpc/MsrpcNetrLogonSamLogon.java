package com.lorrerio.framework.ntlm.rpc;

import jcifs.dcerpc.ndr.NdrObject;

public class MsrpcNetrLogonSamLogon extends netlogon.NetrLogonSamLogon {

	public MsrpcNetrLogonSamLogon( String logon_server,
									String computer_name,
									netlogon.NetrAuthenticator authenticator,
									String domain_name,
									String account_name,
									byte[] challenge,
									byte[] ntResponse,
									byte[] lmResponse,
									int validation_level,
									NdrObject validation ) {
		// Sends a null 8-byte return authenticator and logon level 2, with the network info
		// carrying the challenge and responses. A null domain name is passed as an empty string.
		super( logon_server, computer_name, authenticator,
				new NetrAuthenticatorX( null, 0 ),
				(short) 2,
				new NetrNetworkInfoX( domain_name == null ? "" : domain_name,
									account_name,
									"\\\\" + computer_name,
									challenge,
									ntResponse,
									lmResponse ),
				(short) validation_level, validation, (byte) 0 );
		// Packet type 0 with flags 0x03 marks this as a single-fragment request, which wrap signs
		// and seals.
		ptype = 0;
		flags = 0x03;
	}
}
