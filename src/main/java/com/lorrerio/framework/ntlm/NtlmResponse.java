/*
 * Holds the client's answer from an NTLM Type 3 message and can recompute the answer expected for
 * a given password; two instances are equal when their NT responses match. The package-private
 * constructor stores what NtlmSecurityProvider collected. The public constructor takes that
 * received response and a password, then rebuilds the NT response by the v1, NTLM2 or v2 rules,
 * chosen from the received length and flags. When signing is negotiated it also derives a session
 * key and writes it into the received object.
 */
package com.lorrerio.framework.ntlm;

import java.util.Arrays;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.util.Encdec;
import jcifs.util.HMACT64;
import jcifs.util.MD4;

public class NtlmResponse {
	  String domain;
	  String username;
	  byte[] challenge;
	  byte[] sessionNonce;
	  byte[] targetInformation;
	  byte[] lmResponse;
	  byte[] ntResponse;
	  byte[] sessionKey = null;
	  int flags = 0;

	  NtlmResponse(String domain,
	      String username,
	      byte[] challenge,
	      byte[] sessionNonce,
	      byte[] targetInformation,
	      byte[] lmResponse,
	      byte[] ntResponse,
	      int flags ) {
	    this.domain = domain;
	    this.username = username;
	    this.challenge = challenge;
	    this.sessionNonce = sessionNonce;
	    this.targetInformation = targetInformation;
	    this.lmResponse = lmResponse;
	    this.ntResponse = ntResponse;
	    this.flags = flags;
	  }
	  
	  /**
	   * Walks the attribute pairs that start at offset 44 of a v2 response. Each pair is a
	   * little-endian 16-bit id and length followed by the value. Returns a copy of the first
	   * value with a matching id, or null if id 0 or a length that runs past the array end comes
	   * first.
	   */
	  private byte[] getAvPair(byte[] response, int id) {
	    byte[] ret = null;
	    int avId, avLen, ri = 44;
	    for(;;) {
	      avId = Encdec.dec_uint16le(response, ri ); ri += 2;
	      avLen = Encdec.dec_uint16le(response, ri ); ri += 2;
	      if( avId == 0 || ri + avLen > response.length ) {
	        break;
	      }
	      if( avId == id ) {
	        ret = new byte[avLen];
	        System.arraycopy(response, ri, ret, 0, avLen);
	        break;
	      }
	      ri += avLen;
	    }
	    return ret;
	  }
	  
	  public NtlmResponse(NtlmResponse r, String domain,
	      String username, 
	      char[] password,
	      byte[] targetInformation ) {
	    this.domain = domain;
	    this.username = username;
	    lmResponse = null;
	    flags = r.flags;
	    // A 24-byte NT response selects the v1 paths; any other length is parsed as a v2 response.
	    if(r.ntResponse.length == 24) { 

	      if(( flags & 0x80000 /*NegotiateNTLM2Key*/ ) == 0 ) {
	        ntResponse = NtlmPasswordAuthentication.getNTLMResponse(new String(password), r.challenge);
	      } else {
	        byte clientChallenge[] = new byte[8];
	        // In the NTLM2 path the client challenge is the first 8 bytes of the received LM
	        // response.
	        System.arraycopy(r.lmResponse, 0, clientChallenge, 0, 8);
	        byte responseKeyNT[] = NtlmPasswordAuthentication.nTOWFv1( new String(password) );
	        ntResponse = NtlmPasswordAuthentication.getNTLM2Response( responseKeyNT, r.challenge, clientChallenge );
	        if(( flags & 0x10 /*NegotiateSign*/) != 0 ) {
	          MD4 md4 = new MD4();
	          md4.update(responseKeyNT);
	          byte[] userSessionKey = md4.digest();
	          HMACT64 hmac = new HMACT64(userSessionKey);
	          hmac.update(r.sessionNonce);
	          sessionKey = hmac.digest();
	          r.sessionKey = sessionKey;
	        }
	      }
	    } else {

	      byte[] responseKeyNT = NtlmPasswordAuthentication.nTOWFv2( domain, username, new String( password ));
	      byte clientChallenge[] = new byte[8];
	      // The client challenge (bytes 32-39) and timestamp (bytes 24-31) are reused from the
	      // received response, so a correct password reproduces it exactly.
	      System.arraycopy(r.ntResponse, 32, clientChallenge, 0, 8);
	      long nanos1601 = Encdec.dec_uint64le(r.ntResponse, 24);
	      byte[] avRestrictions = getAvPair(r.ntResponse, 8);
	      // If the client sent an id-8 pair, it is inserted before the terminator. For example, 20
	      // bytes of target information and 48 of restrictions give 72 bytes: 16 copied, a 4-byte
	      // header, the 48 bytes, and 4 terminator bytes.
	      if(avRestrictions != null) {
	        //add the restrictions
	        byte targetInfoUM[] = new byte[ targetInformation.length + 4 + avRestrictions.length];
	        int ti = 0;
	        System.arraycopy(targetInformation, 0, targetInfoUM, ti, targetInformation.length - 4); 
	          //does not copy over 0,0
	        ti += targetInformation.length - 4;
	        Encdec.enc_uint16le((short)8, targetInfoUM, ti); ti+=2; //the id
	        Encdec.enc_uint16le((short)avRestrictions.length, targetInfoUM, ti); ti+=2;
	        System.arraycopy(avRestrictions, 0, targetInfoUM, ti, avRestrictions.length); ti+=avRestrictions.length;
	        Encdec.enc_uint32le(0, targetInfoUM, ti); ti +=4; //0,0
	        targetInformation = targetInfoUM;
	      }
	      ntResponse = NtlmPasswordAuthentication.getNTLMv2Response( responseKeyNT, r.challenge,
	          clientChallenge, nanos1601, targetInformation );

	      if(( flags & 0x10 /*NegotiateSign*/) != 0 ) {
	        HMACT64 hmac = new HMACT64(responseKeyNT);
	        hmac.update(ntResponse, 0, 16);
	        sessionKey = hmac.digest();
	        r.sessionKey = sessionKey;
	      }
	    }
	  }


	  public String getDomain() {
	    return domain;
	  }
	  public String getUsername() {
	    return username;
	  }
	  
	  /**
	   * Only the NT response bytes are compared; domain, user and flags are ignored.
	   */
	  @Override
	  public boolean equals( Object obj ) {
	    if( obj instanceof NtlmResponse ) {
	      NtlmResponse resp = (NtlmResponse)obj;
	  
	        if( resp.ntResponse.length != ntResponse.length ) {
	          return false;
	        }
	        return Arrays.equals( resp.ntResponse, ntResponse );
	    }
	    return false;
	  }
	
}
