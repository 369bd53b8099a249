package com.lorrerio.framework.ntlm.util;

import com.lorrerio.framework.ntlm.rpc.netlogon;

/**
 * The caller's server name and flags go to the superclass together with a new trusted-domain
 * array.
 */
public class DomainTrusts extends netlogon.NetrDsEnumerateDomainTrusts {
    public DomainTrusts( String server_name, int flags ) {
        super( server_name,
                flags,
                new netlogon.NetrTrustedDomainArray() );
        ptype = 0;
        flags = 3;// IN_FOREST( 1 ) and DIRECT_OUTBOUND( 2 ) trusts
    }
}
