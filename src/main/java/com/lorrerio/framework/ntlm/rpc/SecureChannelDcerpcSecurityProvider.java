package com.lorrerio.framework.ntlm.rpc;

import com.lorrerio.framework.ntlm.util.ByteBuffer;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jcifs.dcerpc.DcerpcException;
import jcifs.dcerpc.DcerpcSecurityProvider;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.util.Encdec;
import jcifs.util.HMACT64;

/**
 * Properties come from the backing map, and getProperty throws for any missing key. The sequence
 * counter is shared by wrap and unwrap, so requests and responses must alternate strictly in
 * order.
 */
public class SecureChannelDcerpcSecurityProvider extends HashMap implements DcerpcSecurityProvider {

	public static final String WARNING_API_NOT_SUPPORTED = "EVEN IF DECLARED PUBLIC, CLASSES OR INTERFACES THAT ARE NOT DOCUMENTED ARE NOT SUPPORTED AND MAY CHANGE AT ANY TIME WITHOUT NOTICE.";
    static final SecureRandom RANDOM = new SecureRandom();
    static final byte[] SIGNATURE = { (byte) 0x77, 0, (byte) 0x7a, 0, (byte) 0xff, (byte) 0xff, 0, 0 };
    static final byte[] ZEROS = { 0, 0, 0, 0 };

    int _sequenceNumber;

    public SecureChannelDcerpcSecurityProvider( Map properties ) {
    	super( properties );
        _sequenceNumber = 0;
    }

    public Object getProperty( String name ) throws DcerpcException {
    	if( containsKey( name )) {
    		return get( name );
    	} else {
    		throw new DcerpcException( "Property not set or constructed: " + name );
    	}
    }

    /**
     * The MD5 input is 4 zero bytes, the 8-byte signature, the confounder, then the data. HMACT64
     * of that digest is keyed with the session key, and only its first 8 bytes are kept.
     */
    byte[] computeChecksum( byte[] sessionKey,
    		byte[] confounder,
    		byte[] data,
    		int off,
    		int len )
    				throws GeneralSecurityException {
    	MessageDigest md5 = MessageDigest.getInstance( "MD5" );
    	md5.update( ZEROS, 0, 4 );
    	md5.update( SIGNATURE, 0, 8 );
    	md5.update( confounder, 0, 8 );
    	md5.update( data, off, len );
    	HMACT64 hmac = new HMACT64( sessionKey );
    	hmac.update( md5.digest() );
    	byte[] checksum = new byte[8];
    	System.arraycopy( hmac.digest(), 0, checksum, 0, 8 );
    	return checksum;
    }

    /**
     * The key is HMACT64(HMACT64(sessionKey, zeros), checksum). It RC4-transforms the 8-byte
     * sequence number in place, so the checksum must be final before this is called.
     */
    void sequenceNumberCrypt( byte[] sessionKey,
    		int opmode,
    		byte[] checksum,
    		byte[] sequenceNumber )
    				throws GeneralSecurityException {
    		HMACT64 hmac = new HMACT64( sessionKey );
    		hmac.update( ZEROS );
    		hmac = new HMACT64( hmac.digest() );
    		hmac.update( checksum, 0, 8 );
    		byte[] sequenceKey = hmac.digest();
    		crypt( opmode, sequenceKey, sequenceNumber, 0, 8 );
    	}

    /**
     * The key is each session-key byte XOR 0xf0, and the result is HMACT64(HMACT64(xorKey, zeros),
     * sequenceNumber). A session key longer than 16 bytes overflows xorKey.
     */
    byte[] getEncryptionKey( byte[] sessionKey, byte[] sequenceNumber ) {
    	byte[] xorKey = new byte[16];
    	for( int ki = 0; ki < sessionKey.length; ki++ ) {
    		xorKey[ki] = (byte) ( sessionKey[ki] ^ (byte) 0xf0 );
    	}
    	HMACT64 hmac = new HMACT64( xorKey );
    	hmac.update( ZEROS );
    	hmac = new HMACT64( hmac.digest() );
    	hmac.update( sequenceNumber, 0, 8 );
    	return hmac.digest();
    }

    /**
     * A fresh RC4 cipher is created on every call, so each call starts at the start of the
     * keystream. The data is transformed in place.
     */
    void crypt( int opmode,
    		byte[] encryptionKey,
    		byte[] data,
    		int off,
    		int len ) throws GeneralSecurityException {
        Cipher rc4 = Cipher.getInstance( "RC4" );
        rc4.init( opmode, new SecretKeySpec( encryptionKey, "RC4" ));
        rc4.update( data, off, len, data, off );
    }

    public void wrap( NdrBuffer outgoing ) throws DcerpcException {
        try {
            // Offset 2 of the header holds the packet type.
            outgoing.setIndex( 2 );
            int ptype = outgoing.dec_ndr_small();
            outgoing.setIndex( outgoing.getLength() );

            // Pads the stub to 4 bytes. The pad count goes into the auth trailer.
            int auth_pad_length = outgoing.align( 4, (byte) 0 );

            ByteBuffer vdbb = new ByteBuffer( outgoing.getBuffer(), outgoing.getLength(), 0 );
            vdbb.setStart();
            // The trailer header holds auth type 68, level 6, the pad length, a reserved byte, and
            // context id 1.
            vdbb.encodeUint8( 68 );
            vdbb.encodeUint8( 6 );
            vdbb.encodeUint8( auth_pad_length );
            vdbb.encodeUint8( 0 );
            vdbb.encodeUint32le( 1 );

            // bind
            if( ptype == 11 ) {
                // The bind payload is flags 0 and 3, then the domain and host names, each
                // NUL-terminated. Lengths use String.length, so only single-byte characters encode
                // correctly.
                vdbb.encodeUint32le( 0 );
                vdbb.encodeUint32le( 3 );
                String netbiosDomain = (String) getProperty( "domain.netbios.name");
                String netbiosName = (String) getProperty( "localhost.netbios.name");
                vdbb.encodeBytes( netbiosDomain.getBytes(), 0, netbiosDomain.length() );
                vdbb.encodeUint8( 0 );
                vdbb.encodeBytes( netbiosName.getBytes(), 0, netbiosName.length() );
                vdbb.encodeUint8( 0 );
            // request
            } else if( ptype == 0 ) {
            	byte[] sessionKey = (byte[]) (byte[]) getProperty( "sessionKey" );
            	byte[] sequenceNumber = new byte[8];
            	byte[] confounder = new byte[8];
            	RANDOM.nextBytes( confounder );

                // The checksum covers the plaintext stub from offset 24, so it must run before
                // encryption.
                byte[] checksum = computeChecksum( sessionKey,
                		confounder,
                		outgoing.getBuffer(),
                		24,
                		outgoing.getLength() - 24 );

                // The counter goes in big-endian. The 0x80 word marks the sender as the client,
                // and unwrap expects 0 in this word instead.
                Encdec.enc_uint32be( _sequenceNumber, sequenceNumber, 0 );
                Encdec.enc_uint32le( 0x00000080, sequenceNumber, 4 );

                byte[] encryptionKey = getEncryptionKey( sessionKey, sequenceNumber );
            	// The confounder and the stub share one key, and each is encrypted from the start
            	// of its own keystream.
            	crypt( Cipher.ENCRYPT_MODE, encryptionKey, confounder, 0, 8 );
            	crypt( Cipher.ENCRYPT_MODE, encryptionKey, outgoing.getBuffer(), 24, outgoing.getLength() - 24 );

                // Runs after the checksum, because the checksum keys the sequence encryption.
                sequenceNumberCrypt( sessionKey, Cipher.ENCRYPT_MODE, checksum, sequenceNumber );

                // The trailer order is signature, sequence number, checksum, confounder. unwrap
                // reads it at offset 16 in the same order.
                vdbb.encodeBytes( SIGNATURE, 0, 8 );
                vdbb.encodeBytes( sequenceNumber, 0, 8 );
                vdbb.encodeBytes( checksum, 0, 8 );
                vdbb.encodeBytes( confounder, 0, 8 );

            	_sequenceNumber++;
            }

            // Subtracts the 8-byte trailer header. For a request this gives 32.
            int auth_length = vdbb.getLength() - 8;
            int frag_length = outgoing.getLength() + auth_length + 8;

            // Offset 8 holds the fragment length and then the auth length.
            outgoing.setIndex( 8 );
            outgoing.enc_ndr_short( frag_length);
            outgoing.enc_ndr_short( auth_length);

            outgoing.setIndex( outgoing.getLength() );
            outgoing.advance( auth_length + 8 );
        } catch( Exception e ) {
            throw new DcerpcException( "DCERPC Secure Channel wrap failure", e );
        }
    }

    public void unwrap( NdrBuffer incoming ) throws DcerpcException {
        try {
            incoming.setIndex( 2 );
            int ptype = incoming.dec_ndr_small();
            incoming.setIndex( 8 );
            int frag_length = incoming.dec_ndr_short();
            int auth_length = incoming.dec_ndr_short();
            // Strips the trailer header and auth data so frag_length covers only the header and
            // stub.
            frag_length -= auth_length + 8;

            // bind ack
            if( ptype == 12 ) {
                // nothing to do
            // response
            } else if( ptype == 2 ) {
                // need to do the decrypt and checksum guarantee
            	byte[] sessionKey = (byte[]) (byte[]) getProperty( "sessionKey" );
                // Views the auth trailer, which starts at frag_length.
                ByteBuffer vebb = new ByteBuffer( incoming.getBuffer(), frag_length, 8 + auth_length );
                vebb.setStart();
            	byte[] sequenceNumber = new byte[8];
            	byte[] checksum = new byte[8];
            	byte[] confounder = new byte[8];

            	// Skips the 8-byte trailer header and the 8-byte signature.
            	vebb.setIndex( 16 );
            	vebb.decodeBytes( sequenceNumber, 0, 8 );
            	vebb.decodeBytes( checksum, 0, 8 );
            	vebb.decodeBytes( confounder, 0, 8 );

            	byte[] sequenceNumberExpected = new byte[8];
            	// The expected value uses the same counter as the last request, but with the
            	// direction word 0.
            	Encdec.enc_uint32be( _sequenceNumber, sequenceNumberExpected, 0 );
            	Encdec.enc_uint32le( 0, sequenceNumberExpected, 4 );

            	// encrypt the expected sequence number
            	sequenceNumberCrypt( sessionKey, Cipher.ENCRYPT_MODE, checksum, sequenceNumberExpected );

            	// check that the received sequence number matches the expected one
            	if( !Arrays.equals( sequenceNumber, sequenceNumberExpected )) {
            		throw new DcerpcException( "SEC_E_MESSAGE_ALTERED: SequenceNumber failure" );
            	}

            	// decrypt the received sequence number
            	sequenceNumberCrypt( sessionKey, Cipher.DECRYPT_MODE, checksum, sequenceNumber );

            	// The key comes from the decrypted sequence number, which at this point equals the
            	// expected plaintext.
            	byte[] encryptionKey = getEncryptionKey( sessionKey, sequenceNumber );
            	crypt( Cipher.DECRYPT_MODE, encryptionKey, confounder, 0, 8 );
            	crypt( Cipher.DECRYPT_MODE, encryptionKey, incoming.getBuffer(), 24, frag_length - 24 );

                // The checksum is checked only after decryption, because it was computed over the
                // plaintext.
                byte[] checksumExpected = computeChecksum( sessionKey,
                		confounder,
                		incoming.getBuffer(),
                		24,
                		frag_length - 24 );

                if( !Arrays.equals( checksum, checksumExpected )) {
                    throw new DcerpcException( "SEC_E_MESSAGE_ALTERED: Checksum failure" );
                }

            	// The counter advances only after both checks pass.
            	_sequenceNumber++;
            }

            // Rewrites the header to drop the auth trailer so later stub decoding ignores it.
            incoming.setIndex( 8 );
            incoming.enc_ndr_short( frag_length );
            incoming.enc_ndr_short( 0 );
            incoming.setLength( frag_length );
        } catch( DcerpcException de ) {
            throw de;
        } catch( Exception e ) {
            throw new DcerpcException( "DCERPC Secure Channel unwrap failure", e );
        }
    }
}
