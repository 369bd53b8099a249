/*
 * Runs the server side of an NTLM handshake over two calls to acceptSecutiryContext. The first
 * call parses a Type 1 message and returns a Type 2 challenge; the second parses the Type 3 answer
 * and checks it through Netlogon. Between calls the instance keeps the challenge, target
 * information and state, and resetState clears them. Netlogon connections are shared by all
 * instances in a static expiring map keyed by host and service account, and every shown use of
 * them runs under the static SYNCRONIZE lock.
 */
package com.lorrerio.framework.ntlm;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.ntlm.util.HelperFunctionsClass;
import com.lorrerio.framework.ntlm.util.SessionMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.HashMap;

import jcifs.dcerpc.DcerpcException;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.SmbException;
import jcifs.util.Encdec;

import org.apache.log4j.Logger;

public class NtlmSecurityProvider {
	
	private boolean isComplete = false;
	private int currentState = 0;
	private byte[] serverChallenge;
	private byte[] targetInformation;
	private static final Object SYNCRONIZE = new Object();
	/**
	 * PERIOD and EXPIRATION are passed to NetLogOnMap as its period and expiration.
	 */
	private static final long PERIOD = 1800L;
	private static final long EXPIRATION = 7200L;
	private String accountName;
	private String domainName;
	
	 private static final Logger lg = LogHelper.getLogger(NtlmSecurityProvider.class);
	 /**
	  * Created on first use in getNetLogOnInstance and shared by all instances after that.
	  */
	 private static NetLogOnMap<String, Netlogon> netLogOnMap = null;
	 
	 
	 class NetLogOnMap<K, V> extends SessionMap<K, V>{
		 public NetLogOnMap(long expiration, long period) {
			super("NtlmSecurityProvider: netlogonInstances", expiration, period);
		}
		
		 /**
		  * Disconnects a Netlogon value when SessionMap disposes of it; values of other types are
		  * left alone.
		  */
		 @Override
		protected void dispose(V v) {
			if(v instanceof Netlogon){
				final Netlogon nl = (Netlogon)v;
				nl.disconnect(); 
			}
		}
	 
	 }
	 
	public void dispose(){
		//if some logic is to be implemented before the object dies .
	}
	 
    public byte[] acceptSecutiryContext(byte[] authorizationHeader) throws DcerpcException, IOException, SmbException{
    	try {
    		
    	
    	// Starts from the configured flags, which each message then narrows by AND with the flags
    	// the client sent.
    	int flags = HelperFunctionsClass.getInstance().getFlag();
    	
    	
    	switch(currentState){
    		case 0:
    			{    				
    				LogHelper.debug(lg,"Processing Type 1 Message");
    				final Type1Message type1Msg = new Type1Message(authorizationHeader);
    				flags = flags & type1Msg.getFlags();
    				domainName = type1Msg.getSuppliedDomain();
    				LogHelper.debug(lg,"Domain Name: "+domainName);
    				String workStationName = type1Msg.getSuppliedWorkstation();
    				LogHelper.debug(lg,"Workstation Name: "+workStationName);
    				
    				final SecureRandom secureRandom = new SecureRandom();
    				serverChallenge = new byte[8];
    				secureRandom.nextBytes(serverChallenge);
    				// Domain details come from the trust map entry under "~", not from the client;
    				// the domain taken from the Type 1 message is overwritten.
    				final HashMap domainNameMap = getDomain(null);
    				domainName = (String)domainNameMap.get("netbios_name");
    				workStationName  = InetAddress.getLocalHost().getHostName();
    				final String dnsDomain = (String)domainNameMap.get("dns_name");
    				
    				 // If bit 0x80000 survives, bit 0x800000 is added, and that bit makes the code
    				 // below attach target information; otherwise bit 0x2000000 is cleared,
    				 // because -1 ^ 0x2000000 has every bit set except that one.
    				 if((flags & 0x80000) != 0)
    		            flags |= 0x800000;
    		        else
    		            flags &= -1 ^ 0x2000000;
    				 LogHelper.debug(lg,"Creating Type 2 Message");
    				final Type2Message msg2 = new Type2Message(flags, serverChallenge, dnsDomain);
    				
    				if((flags & 0x800000) == 0)
    		            msg2.setTargetInformation(null);
    		        else{
    		        	LogHelper.debug(lg,"Setting target information in Type 2 Message");
    		        	String netbiosName = (String)domainNameMap.get("netbios_name");
    		        	String localNetbiosName = HelperFunctionsClass.getInstance().getServiceAccount("serviceaccount");
    		        	// getTargetInformation also stores the bytes in the targetInformation
    		        	// field, which the Type 3 step passes to NtlmResponse; when this branch is
    		        	// skipped, that field stays null.
    		        	msg2.setTargetInformation(getTargetInformation(netbiosName, localNetbiosName, dnsDomain, workStationName));
    		        }  		        
    				authorizationHeader = msg2.toByteArray();
    		        
    				// The next call is expected to carry the Type 3 message.
    				currentState = 1;
    				break;
    			}
    			
    		case 1:
    		{ 
    			LogHelper.debug(lg,"Processing Type 3 Message");
    			final Type3Message msg3 = new Type3Message(authorizationHeader);
    			flags = flags & msg3.getFlags();
    			accountName = msg3.getUser();
    			LogHelper.debug(lg,"User: "+accountName);
    			String workstation = msg3.getWorkstation();
    			LogHelper.debug(lg,"Workstation: "+workstation);
    			domainName = msg3.getDomain();
    			LogHelper.debug(lg,"Domain Name: "+domainName);
    			
    			final byte[] sessionNonce = new byte[16];
    			// The nonce is the 8 challenge bytes followed by the first 8 LM response bytes, 16
    			// in all; NtlmResponse uses it when deriving an NTLM2 signing key.
    			System.arraycopy(serverChallenge, 0, sessionNonce, 0, 8);
    			System.arraycopy(msg3.getLMResponse(), 0, sessionNonce, 8, 8);
    			final NtlmResponse ntlmResponse = new NtlmResponse(domainName, accountName, serverChallenge, sessionNonce, targetInformation, msg3.getLMResponse(), msg3.getNTResponse(), flags);
    			
    			LogHelper.debug(lg,"Authenticating User");
    			// Case 1 has no break, so after the check it falls into default, which only
    			// breaks.
    			checkAuthentication(ntlmResponse);				
    			
    			
    		}
    		default:
    			break;
    	
    	
    	}
    	
    	}catch(DcerpcException dceRpc){
    		throw dceRpc;
    	}catch(IOException ioe){
    		throw ioe;
    	}
    	// After step 0 this returns the Type 2 message; after step 1 it returns the Type 3 bytes
    	// it was given.
    	return authorizationHeader;
    }
  
    public boolean isComplete(){
    	return isComplete;
    }

    private HashMap getDomain(final String domainName) throws DcerpcException, IOException{
    	HashMap tempMap = null;
		synchronized(SYNCRONIZE){
			final Netlogon netLogon = getNetLogOnInstance();
			tempMap = netLogon.getDomainTrusts();
			// With a null domain only the trust entry under "~" is returned; any other argument
			// returns the whole map.
			if(domainName == null){
				tempMap = (HashMap)tempMap.get("~");
			}

		}

    	return tempMap;
    }
    
    private Netlogon getNetLogOnInstance(){
    	Netlogon netLogon = null;
    	String netLogOnId = "";
		String hostName = HelperFunctionsClass.getInstance().getDomainHost("bindhost");
		String serviceAccount = HelperFunctionsClass.getInstance().getServiceAccount("serviceaccount");
		// One Netlogon is kept for each bind host and service account pair, e.g. under the key
		// "host1/svc"; a missing entry is created and stored.
		netLogOnId = hostName + "/" + serviceAccount;
    	if(netLogOnMap == null){
    		netLogOnMap = new NetLogOnMap<String, Netlogon>(EXPIRATION, PERIOD);
    	}	
    	netLogon = netLogOnMap.get(netLogOnId);
		if(netLogon == null){
			netLogon = new Netlogon();
			netLogOnMap.put(netLogOnId,netLogon);
		}
    	return netLogon;
    }
    
    public void resetState(){
    	currentState = 0;
    	isComplete = false;
    	serverChallenge = null;
    	targetInformation = null;
    	accountName = "";
    	domainName = "";
    }
    
    public byte[] getServerChallenge(){
    	//return the challenge set at server for challenge response authentication
    	return serverChallenge;
    }
    
    public String getUserDetail(){
    	String accName_domain = "";
    	// An empty domain yields just the account name; otherwise, including a null domain, the
    	// result is account@domain, e.g. "user1@DOMAIN1".
    	if(domainName != null && domainName.length() == 0){
    		accName_domain = accountName;
    	}else{
    		accName_domain = accountName+"@"+domainName;
    	}    	
    	
    	return accName_domain;
    }
  
    private byte[] getTargetInformation(String domainNetbiosName, String localNetBiosName, String domainDnsName, String localDnsName){
    	// Entries are chained in this order: domain NetBIOS (type 2), local NetBIOS (1), domain
    	// DNS (4), local DNS (3), then a terminator.
    	NtlmsspListElem addressList = new NtlmsspListElem(2, domainNetbiosName,
    			new NtlmsspListElem(1, localNetBiosName,
    					new NtlmsspListElem(4, domainDnsName,
    							new NtlmsspListElem(3, localDnsName,
    									new NtlmsspListElem(0, "", null)))));
    	try {
    		targetInformation = addressList.toByteArray(0);
    		return targetInformation;
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return null;
    	}    	   	    	
    }
	static class NtlmsspListElem {
		int type;
		String name;
		NtlmsspListElem next;
		NtlmsspListElem(int type, String name, NtlmsspListElem next) {
			this.type = type;
			this.name = name;
			this.next = next;
		}
		/**
		 * Builds the bytes recursively. Each element passes on its offset plus 4 header bytes plus
		 * its UTF-16LE name; the tail allocates the whole array, and each level fills in its own
		 * header and name on the way back. For the names "AB" and "C" the sizes are 8, 6 and a
		 * 4-byte terminator, 18 bytes in total.
		 */
		byte[] toByteArray(int off) throws UnsupportedEncodingException {
			byte[] data;
			byte ret[];
			if(next == null) {
				// The tail always writes type 0 and length 0, whatever type it was built with.
				type = 0;
				data = new byte[0];
				ret = new byte[off + 4];
			} else {
				data = name.getBytes("UnicodeLittleUnmarked");
				ret = next.toByteArray(off + 4 + data.length);
			}
			Encdec.enc_uint16le((short) (type), ret, off);
			Encdec.enc_uint16le((short) data.length, ret, off + 2);
			System.arraycopy(data, 0, ret, off + 4, data.length);
			return ret;
		}
	}


	private void checkAuthentication(final Object credential) throws SmbException, DcerpcException, IOException{
		if(credential instanceof NtlmResponse){
			synchronized(SYNCRONIZE){
				final NtlmResponse resp = (NtlmResponse) credential;
				// The 16-byte buffer passed to validate replaces the response's session key. Only
				// if validate returns normally is the exchange marked complete, and the state goes
				// back to 0 for a new handshake.
				final byte addtnlArray[] = new byte[16];
				final Netlogon netLogon = getNetLogOnInstance();
				netLogon.validate(resp,addtnlArray);
				resp.sessionKey = addtnlArray;
				isComplete = true;
				currentState = 0;
			}
			
		}
	}

}
