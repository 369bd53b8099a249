package com.lorrerio.framework.ntlm.rpc;

public class MsrpcNetrServerReqChallenge extends netlogon.NetrServerReqChallenge {

	public MsrpcNetrServerReqChallenge( String server_name,
										String computer_name,
										byte[] client_challenge ) {
		// An empty 8-byte array receives the server challenge in the reply.
		super( server_name, computer_name, client_challenge, new byte[8] );
		// Packet type 0 with flags 0x03 marks a single-fragment request.
		ptype = 0;
		flags = 0x03;
	}
}
