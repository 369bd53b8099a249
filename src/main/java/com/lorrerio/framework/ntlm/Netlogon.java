package com.lorrerio.framework.ntlm;

import com.lorrerio.framework.ntlm.rpc.MsrpcNetrLogonSamLogon;
import com.lorrerio.framework.ntlm.rpc.MsrpcNetrServerAuthenticate;
import com.lorrerio.framework.ntlm.rpc.MsrpcNetrServerReqChallenge;
import com.lorrerio.framework.ntlm.rpc.DcerpcTcpHandle;
import com.lorrerio.framework.ntlm.rpc.NetrAuthenticatorX;
import com.lorrerio.framework.ntlm.rpc.SecureChannelDcerpcSecurityProvider;
import com.lorrerio.framework.ntlm.rpc.netlogon;
import com.lorrerio.framework.ntlm.util.ConfigurationProperty;
import com.lorrerio.framework.ntlm.util.Constant;
import com.lorrerio.framework.ntlm.util.DomainTrusts;
import com.lorrerio.framework.ntlm.util.HelperFunctionsClass;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.dcerpc.DcerpcBinding;
import jcifs.dcerpc.DcerpcException;
import jcifs.dcerpc.DcerpcHandle;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SID;
import jcifs.smb.SmbException;
import jcifs.util.Encdec;

/**
 * Talks to the domain controller named by the "bindhost" setting over its NETLOGON pipe, as the
 * machine account of the "serviceaccount" setting (password "servicePassword"): lists the domain
 * trusts, and checks NTLM responses of users through a Netlogon secure channel (strong key,
 * sealed), which is opened on first use and kept until disconnect(). With a "bindport" setting the
 * pipe is left aside and DCE/RPC goes over TCP to that port (ncacn_ip_tcp).
 */
public class Netlogon {

    static {
        DcerpcBinding.addInterface("netlogon", netlogon.getSyntax());
    }

    /** Secure channel of a workstation account. */
    private static final int NEGOTIATE_FLAGS = 0x600FFFFF;
    private static final int NEGOTIATE_STRONG_KEY = 0x00004000;
    private static final int NEGOTIATE_ARCFOUR = 0x00000004;
    /** Trusts in the forest and direct outbound trusts; the primary domain is among them. */
    private static final int TRUST_FLAGS = 0x3;
    private static final int DS_DOMAIN_PRIMARY = 0x8;
    private static final int NTLM2_SESSION_KEY_FLAG = 0x80000;
    private static final int VALIDATION_SAM_INFO = 2;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String bindHost;
    private final String computerName;
    private final String password;
    private final String bindPort;

    private HashMap domainTrusts;
    private DcerpcHandle secureChannel;
    private byte[] sessionKey;
    private byte[] storedCredential;
    private int negotiatedFlags;

    public Netlogon() {
        HelperFunctionsClass helper = HelperFunctionsClass.getInstance();
        bindHost = helper.getDomainHost(Constant.BINDHOST);
        computerName = helper.getServiceAccount(Constant.SERVICEACCOUNT);
        password = ConfigurationProperty.getInstance().getProperty(Constant.PASSWORD);
        bindPort = ConfigurationProperty.getInstance().getProperty("bindport");
    }

    /**
     * The domains the controller's domain trusts, each a map of netbios_name, dns_name, flags,
     * trust_type, domain.trust.attributes, SID and GUID; keyed by netbios name, and the primary
     * domain also under "~". Read once and kept.
     */
    public synchronized HashMap getDomainTrusts() throws DcerpcException, IOException {
        if (domainTrusts == null) {
            DcerpcHandle handle = handle(machineAuthentication(null));
            try {
                DomainTrusts msg = new DomainTrusts(serverName(), TRUST_FLAGS);
                handle.sendrecv(msg);
                if (msg.retval != 0) {
                    throw new DcerpcException("DsrEnumerateDomainTrusts failed: 0x" + Integer.toHexString(msg.retval));
                }
                HashMap trusts = new HashMap();
                netlogon.NetrTrustedDomain[] domains = msg.domains.domains == null
                        ? new netlogon.NetrTrustedDomain[0] : msg.domains.domains;
                for (int i = 0; i < domains.length; i++) {
                    netlogon.NetrTrustedDomain d = domains[i];
                    HashMap domain = new HashMap();
                    domain.put(Constant.NETBIOS_NAME, d.netbios_domain_name);
                    domain.put(Constant.DNS_NAME, d.dns_domain_name);
                    domain.put(Constant.FLAGS, Integer.valueOf(d.flags));
                    domain.put(Constant.TRUST_TYPE, Integer.valueOf(d.trust_type));
                    domain.put(Constant.DOMAINTRUSTATTRIBUTES, Integer.valueOf(d.trust_attributes));
                    domain.put(Constant.SID, d.domain_sid == null ? null : new SID(d.domain_sid, SID.SID_TYPE_DOMAIN, null, null, false).toString());
                    domain.put(Constant.GUID, d.domain_guid == null ? null : new jcifs.dcerpc.UUID(d.domain_guid).toString());
                    trusts.put(d.netbios_domain_name, domain);
                    if ((d.flags & DS_DOMAIN_PRIMARY) != 0 || (i == 0 && !trusts.containsKey("~"))) {
                        trusts.put("~", domain);
                    }
                }
                domainTrusts = trusts;
            } finally {
                handle.close();
            }
        }
        return domainTrusts;
    }

    /**
     * Checks the user's response to the server challenge with the domain controller. On success
     * the user session key (16 bytes) is written to userSessionKey; a refused logon throws
     * SmbException with its NT status.
     */
    public synchronized void validate(NtlmResponse response, byte[] userSessionKey)
            throws SmbException, DcerpcException, IOException {
        if (secureChannel == null) {
            openSecureChannel();
        }
        byte[] challenge = response.challenge;
        if (response.ntResponse.length == 24 && (response.flags & NTLM2_SESSION_KEY_FLAG) != 0) {
            // NTLM2 session response: the challenge answered is MD5(server challenge, client challenge).
            challenge = new byte[8];
            System.arraycopy(md5(response.sessionNonce), 0, challenge, 0, 8);
        }
        netlogon.NetrValidationSamInfo info = new netlogon.NetrValidationSamInfo();
        MsrpcNetrLogonSamLogon msg;
        byte[] expected;
        try {
            int timestamp = (int) (System.currentTimeMillis() / 1000L);
            byte[] seed = addToCredential(storedCredential, timestamp);
            NetrAuthenticatorX authenticator = new NetrAuthenticatorX(computeCredential(seed), timestamp);
            byte[] next = addToCredential(seed, 1);
            expected = computeCredential(next);
            storedCredential = next;
            msg = new MsrpcNetrLogonSamLogon(serverName(), computerName, authenticator,
                    response.domain, response.username, challenge, response.ntResponse, response.lmResponse,
                    VALIDATION_SAM_INFO, info);
            secureChannel.sendrecv(msg);
        } catch (GeneralSecurityException e) {
            throw new DcerpcException("Netlogon credential failure", e);
        } catch (IOException e) {
            // A broken channel is opened anew on the next call.
            disconnect();
            throw e;
        }
        if (!Arrays.equals(expected, msg.return_authenticator.cred)) {
            // The channel is out of step (or refused): it is opened anew on the next call.
            disconnect();
            if (msg.retval != 0) {
                throw new SmbException(msg.retval, false);
            }
            throw new DcerpcException("Netlogon secure channel: domain controller not authenticated");
        }
        if (msg.retval != 0) {
            throw new SmbException(msg.retval, false);
        }
        byte[] key = info.user_session_key == null ? new byte[16] : info.user_session_key.clone();
        // With RC4 negotiated the domain controller sends the key encrypted with the session key
        // (an all-zero key is sent as it is); otherwise the key comes in clear.
        if ((negotiatedFlags & NEGOTIATE_ARCFOUR) != 0 && !Arrays.equals(key, new byte[16])) {
            try {
                Cipher rc4 = Cipher.getInstance("RC4");
                rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "RC4"));
                key = rc4.doFinal(key);
            } catch (GeneralSecurityException e) {
                throw new DcerpcException("Cannot decrypt the user session key", e);
            }
        }
        System.arraycopy(key, 0, userSessionKey, 0, Math.min(16, userSessionKey.length));
    }

    /** Closes the secure channel, if open. */
    public synchronized void disconnect() {
        if (secureChannel != null) {
            try {
                secureChannel.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        secureChannel = null;
        sessionKey = null;
        storedCredential = null;
    }

    /**
     * Trades challenges, proves the machine account's password (NetrServerAuthenticate2), then binds
     * a second handle sealed with the session key.
     */
    private void openSecureChannel() throws DcerpcException, IOException {
        HashMap primary = (HashMap) getDomainTrusts().get("~");
        String domain = primary == null ? null : (String) primary.get(Constant.NETBIOS_NAME);
        String accountName = computerName + "$";
        byte[] clientChallenge = new byte[8];
        RANDOM.nextBytes(clientChallenge);
        DcerpcHandle handle = handle(machineAuthentication(domain));
        try {
            MsrpcNetrServerReqChallenge req = new MsrpcNetrServerReqChallenge(serverName(), computerName, clientChallenge);
            handle.sendrecv(req);
            if (req.retval != 0) {
                throw new SmbException(req.retval, false);
            }
            byte[] key = strongSessionKey(clientChallenge, req.server_challenge);
            sessionKey = key;
            byte[] clientCredential = computeCredential(clientChallenge);
            MsrpcNetrServerAuthenticate auth = new MsrpcNetrServerAuthenticate(serverName(), accountName, computerName,
                    clientCredential, NEGOTIATE_FLAGS);
            handle.sendrecv(auth);
            if (auth.retval != 0) {
                throw new SmbException(auth.retval, false);
            }
            if ((auth.negotiate_flags & NEGOTIATE_STRONG_KEY) == 0) {
                throw new DcerpcException("Domain controller does not offer strong keys");
            }
            if (!Arrays.equals(computeCredential(req.server_challenge), auth.server_credential)) {
                throw new DcerpcException("Netlogon secure channel: domain controller not authenticated");
            }
            storedCredential = clientCredential;
            negotiatedFlags = auth.negotiate_flags;
        } catch (GeneralSecurityException e) {
            sessionKey = null;
            throw new DcerpcException("Netlogon credential failure", e);
        } finally {
            handle.close();
        }
        HashMap properties = new HashMap();
        properties.put("domain.netbios.name", domain == null ? "" : domain);
        properties.put("localhost.netbios.name", computerName);
        properties.put("sessionKey", sessionKey);
        DcerpcHandle sealed = handle(machineAuthentication(domain));
        sealed.setDcerpcSecurityProvider(new SecureChannelDcerpcSecurityProvider(properties));
        secureChannel = sealed;
    }

    private DcerpcHandle handle(NtlmPasswordAuthentication auth) throws IOException {
        return bindPort == null ? DcerpcHandle.getHandle(binding(), auth) : new DcerpcTcpHandle(bindHost, Integer.parseInt(bindPort));
    }

    private String binding() {
        return "ncacn_np:" + bindHost + "[\\PIPE\\NETLOGON]";
    }

    private String serverName() {
        return "\\\\" + bindHost;
    }

    private NtlmPasswordAuthentication machineAuthentication(String domain) {
        return new NtlmPasswordAuthentication(domain, computerName + "$", password);
    }

    /** HMAC-MD5 keyed with the account's NT hash, over MD5(4 zero bytes, client and server challenges). */
    private byte[] strongSessionKey(byte[] clientChallenge, byte[] serverChallenge) throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(new byte[4]);
        md5.update(clientChallenge);
        md5.update(serverChallenge);
        Mac hmac = Mac.getInstance("HmacMD5");
        hmac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv1(password), "HmacMD5"));
        return hmac.doFinal(md5.digest());
    }

    /** The Netlogon credential of 8 input bytes: DES with session key bytes 0-6, then with bytes 7-13. */
    private byte[] computeCredential(byte[] input) throws GeneralSecurityException {
        return des(7, des(0, input));
    }

    private byte[] des(int keyOffset, byte[] block) throws GeneralSecurityException {
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(expandDesKey(sessionKey, keyOffset), "DES"));
        return des.doFinal(block);
    }

    /** Spreads 7 key bytes over the 8 bytes of a DES key (7 bits each, parity bit left 0). */
    private static byte[] expandDesKey(byte[] key, int off) {
        byte[] k = new byte[8];
        k[0] = (byte) ((key[off] & 0xff) >> 1);
        k[1] = (byte) (((key[off] & 0x01) << 6) | ((key[off + 1] & 0xff) >> 2));
        k[2] = (byte) (((key[off + 1] & 0x03) << 5) | ((key[off + 2] & 0xff) >> 3));
        k[3] = (byte) (((key[off + 2] & 0x07) << 4) | ((key[off + 3] & 0xff) >> 4));
        k[4] = (byte) (((key[off + 3] & 0x0f) << 3) | ((key[off + 4] & 0xff) >> 5));
        k[5] = (byte) (((key[off + 4] & 0x1f) << 2) | ((key[off + 5] & 0xff) >> 6));
        k[6] = (byte) (((key[off + 5] & 0x3f) << 1) | ((key[off + 6] & 0xff) >> 7));
        k[7] = (byte) (key[off + 6] & 0x7f);
        for (int i = 0; i < 8; i++) {
            k[i] = (byte) (k[i] << 1);
        }
        return k;
    }

    /** The credential with n added to its low 32 bits (little-endian). */
    private static byte[] addToCredential(byte[] credential, int n) {
        byte[] sum = credential.clone();
        Encdec.enc_uint32le(Encdec.dec_uint32le(credential, 0) + n, sum, 0);
        return sum;
    }

    private static byte[] md5(byte[] data) throws DcerpcException {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (GeneralSecurityException e) {
            throw new DcerpcException("MD5 not available", e);
        }
    }
}
