package com.lorrerio.framework.ntlm.rpc;

public class MsrpcNetrServerAuthenticate extends netlogon.NetrServerAuthenticate2 {

	public MsrpcNetrServerAuthenticate( String server_name,
										String account_name,
										String computer_name,
										byte[] client_credential,
										int negotiate_flags ) {
		// Secure channel type 2 is passed, and an empty 8-byte array receives the server
		// credential.
		super( server_name, account_name, (short) 2, computer_name,
				client_credential, new byte[8], negotiate_flags );
		// Packet type 0 with flags 0x03 marks a single-fragment request.
		ptype = 0;
		flags = 0x03;
	}
}
