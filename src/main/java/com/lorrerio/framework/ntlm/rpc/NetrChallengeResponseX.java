package com.lorrerio.framework.ntlm.rpc;

public class NetrChallengeResponseX extends netlogon.NetrChallengeResponse {

	public NetrChallengeResponseX( byte[] data ) {
		// Length and maximum length both equal the data length. A null array encodes as length 0.
		length = maximum_length = (short) ( data == null ? 0 : data.length );
		this.data = data;
	}
}
