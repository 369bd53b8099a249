package com.lorrerio.framework.ntlm.rpc;

import jcifs.dcerpc.UnicodeString;

public class NetrNetworkInfoX extends netlogon.NetrNetworkInfo {

	public NetrNetworkInfoX( String domain_name,
							String account_name,
							String workstation,
							byte[] challenge,
							byte[] ntResponse,
							byte[] lmResponse ) {
		identity_info = new netlogon.NetrIdentityInfo();
		identity_info.domain_name = new UnicodeString( domain_name, false );
		// Sets the fixed parameter control bits 0x820. The logon id is always zero.
		identity_info.parameter_control = 0x00000820;
		identity_info.logon_id_low = 0;
		identity_info.logon_id_high = 0;
		identity_info.account_name = new UnicodeString( account_name, false );
		// The caller supplies the workstation already prefixed with two backslashes.
		identity_info.workstation = new UnicodeString( workstation, false );
		this.challenge = challenge;
		nt = new NetrChallengeResponseX( ntResponse );
		lm = new NetrChallengeResponseX( lmResponse );
	}
}
