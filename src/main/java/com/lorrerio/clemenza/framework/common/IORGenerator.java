/*
 * Assembles an IOR string by writing hex digits directly: a fixed type id, then one IIOP profile
 * holding the resolved IP address, the port and a fixed object key. Multi-byte lengths go through
 * createHexLength, which lays them out low byte first, and the padding helpers fill gaps with 20
 * or 00 byte pairs. The resolved address is kept in a static field that the rest of the build
 * reads.
 */
package com.lorrerio.clemenza.framework.common;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.clemenza.framework.util.LorrerioPropertyLoader;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
* <P> IORGenerator builds a CORBA IOR string for the control service at a
* given host and port without using an ORB.</P>
*/

public class IORGenerator {

    private static final String	controlServiceID 			= "IDL:Framework/ControlServiceIntf:1.0";
    private static final boolean littleEndianByteOrder 		= true;
    private static final String iiop_version 				= "1.0";
    private static final String vb_padding 					= "20";
	private static final String null_padding 			 	= "00";
	private static String ipAddress;
    private String vb_objectKey;
    
	/** Logger. */
	private static final Logger containerlg = LogHelper.getLogger(IORGenerator.class.getName());
	
    /**
    * Generates an Interoperable Object Reference (IOR) for the control service
    * listening on the given host and port.
    *
    * @return String the IOR in hexadecimal form, prefixed with "IOR:".
    */

	public IORGenerator()
	{
		
	}
    public static String generateIOR(String hostname,int port) throws UnknownHostException {
    	if (port < 1024 || port > 65535) {
    		throw new RuntimeException("Bad Port Provided: " + port);
    	}
    	
    	try {
    		InetAddress iNetwork = InetAddress.getByName(hostname);
			ipAddress = iNetwork.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw e;
		}

    	StringBuffer ior = new StringBuffer(4096);
    	ior.append("IOR:");
        
    	// Object ID
        ior.append("01");
        orbPadBuffer(ior, (short)3);
        int typeIDLen = controlServiceID.length();
		// The length counts the null added below: the type id has 36 characters, so 37, hex 25, is
		// written as 25000000.
		ior.append(createHexLength(hexString(typeIDLen+1)));
		ior.append(hexString(controlServiceID));
        nullPadBuffer(ior, (short)1);
        orbPadBuffer(ior, (short)3);
        
        // Paramter evaluation
        ior.append(createHexLength(hexString(1)));
        nullPadBuffer(ior, (short)4);
        int adjustIP = 1;
        
    	// adjustIP is the null padding after the address text. The explicit cases match the
    	// default formula, which brings the address plus padding to a multiple of four and adds a
    	// full four when the length already is one, so 12 characters get 4.
    	switch(ipAddress.length())
    	{
    	case 9:	adjustIP = 3; break;
    	case 10: adjustIP = 2; break;
    	case 11: adjustIP = 1; break;
    	default: adjustIP = 4 - (ipAddress.length() % 4); break;
    	}
    	
    	int checkOffset = 8;		// Adding 0100 to IP length adds 8

    	// Profile length calculation
    	int profileLength = checkOffset + (ipAddress.length() + adjustIP) + 2 + 2 + 4 + (getObjectKey().length()/2);
        ior.append(createHexLength(hexString(profileLength)));

        // IIOP Profile
        ior.append("01");
        ior.append("0100");
        orbPadBuffer(ior, (short)1);

       ior.append(createHexLength(hexString(ipAddress.length() + adjustIP)));
        ior.append(hexString(ipAddress));
        nullPadBuffer(ior, (short)adjustIP);
        // Host Port
        String portString = createHexLength(hexString(port));
        // createHexLength gives eight digits, low byte first, so port 8080 (hex 1f90) becomes
        // 901f0000, and the first four digits hold the two port bytes.
        ior.append(portString.substring(0,4));
        orbPadBuffer(ior, (short)2);
        // Object Key
        ior.append(createHexLength(hexString(getObjectKey().length()/2)));
        ior.append(getObjectKey());

        return ior.toString();
    }


	private static String getObjectKey()
	{
		return "01504d43040000000d0000002f436f6e74726f6c5f506f61002020200e000000436f6e74726f6c4d616e61676572";
	}

	private static void setObjectKey(byte[] keyOctets)
	{
	}
	
	private static void orbPadBuffer(StringBuffer inbuff, short size)
	{
        for(short i=0; i<size; i++) {
        	inbuff.append(vb_padding);
        }
	}

	private static void nullPadBuffer(StringBuffer inbuff, short size)
	{
        for(short i=0; i<size; i++) {
        	inbuff.append(null_padding);
        }
	}
	
	//Utilities
	//////////////////////////////////////////////////////////////////////////
	

	private static String hexString(int decimal)
	{
		return Integer.toHexString(decimal);
	}

	private static String hexString(String str)
	{
		char c;
		int i;
		StringBuffer tempBuff = new StringBuffer(1024);
		for (i = 0; i < str.length(); i++)
		{
			c = str.charAt(i);
			// Each character becomes its hex code; the strings passed here are printable ASCII, so
			// each character yields two digits.
			tempBuff.append(Integer.toHexString(c));
		}
		return tempBuff.toString();
	}


	private static String createHexLength(String str)
	{
		char lengthStr[] = {'0','0','0','0','0','0','0','0',};
		int index=0;
		// Walks the hex digits from the right two at a time and fills the result from the left,
		// which reverses the byte order. An odd leading digit takes the second place of its pair,
		// so 1a2 becomes a2010000.
		for(int s = str.length(); s>0; s--) {
			if(s < 2) {
				lengthStr[index + 1] = str.charAt(s - 1);
				break;
			}
			char strg[] = str.substring(s-2, s).toCharArray();
			System.arraycopy(strg, 0, lengthStr, index, 2);
			s--;
			index = index + 2;
        }
		return new String(lengthStr);
	}

	public static void main(String[] args)
	{
		try
		{
			IORGenerator gen = new IORGenerator();
			// The Control Service's host and port: the first entry of CTRLSVCINFO
			String[] controlService = LorrerioPropertyLoader.getCachedProperty("SystemProperty", "CTRLSVCINFO").split(",")[0].split(":");
			LogHelper.debug(containerlg, gen.generateIOR(controlService[0], Integer.parseInt(controlService[1])));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
