/*
 * Stands in for a Windows domain controller (a sign-in service), so that the web app's NTLMFilter,
 * NtlmSecurityProvider and Netlogon run their own code against it.
 *
 * Serves the NETLOGON calls that Netlogon makes as DCE/RPC over TCP (ncacn_ip_tcp: Netlogon's
 * "bindport" setting; a domain controller's SMB named pipe is beyond a stand-in):
 * DsrEnumerateDomainTrusts (the one domain of this stand-in), NetrServerReqChallenge and
 * NetrServerAuthenticate2 (the machine account proves its password; strong session key), then
 * NetrLogonSamLogon over the sealed secure channel (Netlogon signature and RC4 sealing): checks
 * the user's NTLMv1/NTLM2/NTLMv2 response against the user's password and answers the user
 * session key, or STATUS_WRONG_PASSWORD / STATUS_NO_SUCH_USER.
 * Accounts: /standin/dc-users.properties (NAME=password; machine accounts end in $).
 *
 * java standin.dc.DomainController PORT
 */
package standin.dc;

import com.lorrerio.framework.ntlm.rpc.netlogon;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jcifs.dcerpc.UUID;
import jcifs.dcerpc.UnicodeString;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SID;
import jcifs.util.Encdec;
import jcifs.util.HMACT64;

public class DomainController {

    static final String NETBIOS_DOMAIN = "LORRERIO";
    static final String DNS_DOMAIN = "lorrerio.test";
    static final String DOMAIN_SID = "S-1-5-21-1004336348-1177238915-682003330";
    private static final int STATUS_NO_SUCH_USER = 0xC0000064;
    private static final int STATUS_WRONG_PASSWORD = 0xC000006A;
    private static final int STATUS_ACCESS_DENIED = 0xC0000022;
    private static final byte[] SIGNATURE = { 0x77, 0, 0x7a, 0, (byte) 0xff, (byte) 0xff, 0, 0 };
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties accounts = new Properties();
    private final ServerSocket server;

    public DomainController(int port) throws IOException {
        try (InputStream in = DomainController.class.getResourceAsStream("/standin/dc-users.properties")) {
            accounts.load(in);
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "dc-standin-conn").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "dc-standin");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** One association: a bind, then requests; its secure channel state lives as long as the connection. */
    private void serve(Socket socket) {
        Channel channel = new Channel();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] pdu = new byte[65536];
            while (true) {
                in.readFully(pdu, 0, 16);
                int length = Encdec.dec_uint16le(pdu, 8);
                in.readFully(pdu, 16, length - 16);
                if (pdu[2] == 11) {
                    channel = boundChannel(pdu, length, channel);
                }
                byte[] answer = pdu[2] == 11 ? bindAck(pdu) : response(pdu, length, channel);
                out.write(answer);
                out.flush();
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the client went away or sent what this stand-in does not read
        }
    }

    /** Per connection: challenges and the secure channel of the machine account. */
    private static class Channel {
        static final java.util.Map<String, Channel> BY_COMPUTER = new java.util.concurrent.ConcurrentHashMap<>();
        byte[] clientChallenge;
        byte[] serverChallenge;
        byte[] sessionKey;
        byte[] storedCredential;
        int sequence;
    }

    /**
     * A bind with an auth trailer opens the secure channel of the computer it names (NL_AUTH_MESSAGE:
     * type 0, flags 3, then the NUL-terminated domain and computer names); its sequence starts at 0.
     */
    private static Channel boundChannel(byte[] bind, int length, Channel current) {
        int authLength = Encdec.dec_uint16le(bind, 10);
        if (authLength == 0) {
            return current;
        }
        int p = length - authLength + 8;
        while (bind[p] != 0) {
            p++;
        }
        int start = ++p;
        while (bind[p] != 0) {
            p++;
        }
        Channel secured = Channel.BY_COMPUTER.get(new String(bind, start, p - start).toUpperCase());
        if (secured == null || secured.sessionKey == null) {
            return current;
        }
        secured.sequence = 0;
        return secured;
    }

    private byte[] bindAck(byte[] bind) {
        int authLength = Encdec.dec_uint16le(bind, 10);
        byte[] ack = new byte[24 + 4 + 4 + 24 + (authLength > 0 ? 8 + 12 : 0)];
        System.arraycopy(bind, 0, ack, 0, 16);
        ack[2] = 12;
        ack[3] = 3;
        Encdec.enc_uint16le((short) 4280, ack, 16);
        Encdec.enc_uint16le((short) 4280, ack, 18);
        Encdec.enc_uint32le(0x1234, ack, 20);
        Encdec.enc_uint16le((short) 0, ack, 24); // no secondary address
        ack[28] = 1; // one result: accepted, with NDR
        System.arraycopy(bind, 16 + 4 + 4 + 4 + 4 + 20, ack, 32 + 4, 20);
        if (authLength > 0) {
            int t = ack.length - 20;
            ack[t] = 68;
            ack[t + 1] = 6;
            Encdec.enc_uint32le(1, ack, t + 4);
            Encdec.enc_uint32le(1, ack, t + 8); // NL_AUTH_MESSAGE: negotiate response
        }
        Encdec.enc_uint16le((short) ack.length, ack, 8);
        Encdec.enc_uint16le((short) (authLength > 0 ? 12 : 0), ack, 10);
        return ack;
    }

    private byte[] response(byte[] pdu, int length, Channel channel) throws GeneralSecurityException, IOException {
        int authLength = Encdec.dec_uint16le(pdu, 10);
        int opnum = Encdec.dec_uint16le(pdu, 22);
        int stubEnd = length;
        if (authLength > 0) {
            stubEnd = length - authLength - 8;
            unseal(pdu, stubEnd, channel);
        }
        NdrBuffer in = new NdrBuffer(pdu, 24);
        byte[] out = new byte[8192];
        NdrBuffer o = new NdrBuffer(out, 24);
        switch (opnum) {
        case 0x28: {
            optionalString(in);
            netlogon.NetrTrustedDomain d = new netlogon.NetrTrustedDomain();
            d.netbios_domain_name = NETBIOS_DOMAIN;
            d.dns_domain_name = DNS_DOMAIN;
            d.flags = 0x8 | 0x20 | 0x2; // primary, native, direct outbound
            d.trust_type = 2;
            d.domain_sid = new SID(DOMAIN_SID);
            d.domain_guid = new UUID("6f5e9f4e-3c2a-4b1d-9e7f-1a2b3c4d5e6f");
            netlogon.NetrTrustedDomainArray array = new netlogon.NetrTrustedDomainArray();
            array.count = 1;
            array.domains = new netlogon.NetrTrustedDomain[] { d };
            array.encode(o);
            o.enc_ndr_long(0);
            break;
        }
        case 0x04: {
            optionalString(in);
            String computer = in.dec_ndr_string();
            channel.clientChallenge = bytes(in, 8);
            channel.serverChallenge = new byte[8];
            RANDOM.nextBytes(channel.serverChallenge);
            Channel.BY_COMPUTER.put(computer.toUpperCase(), channel);
            for (byte b : channel.serverChallenge) {
                o.enc_ndr_small(b);
            }
            o.enc_ndr_long(0);
            break;
        }
        case 0x0f: {
            optionalString(in);
            String account = in.dec_ndr_string();
            in.dec_ndr_short();
            String computer = in.dec_ndr_string();
            byte[] clientCredential = bytes(in, 8);
            int flags = in.dec_ndr_long();
            // the challenges may have been traded on another connection of the same computer
            Channel c = channel.serverChallenge != null ? channel : Channel.BY_COMPUTER.get(computer.toUpperCase());
            String password = account.endsWith("$") ? accounts.getProperty(account) : null;
            int status = STATUS_ACCESS_DENIED;
            byte[] serverCredential = new byte[8];
            if (c != null && password != null) {
                byte[] key = sessionKey(password, c.clientChallenge, c.serverChallenge);
                if (Arrays.equals(credential(key, c.clientChallenge), clientCredential)) {
                    status = 0;
                    serverCredential = credential(key, c.serverChallenge);
                    Channel secured = new Channel();
                    secured.sessionKey = key;
                    secured.storedCredential = clientCredential;
                    Channel.BY_COMPUTER.put(computer.toUpperCase(), secured);
                }
            }
            for (byte b : serverCredential) {
                o.enc_ndr_small(b);
            }
            o.enc_ndr_long(status == 0 ? flags & 0x00004004 : 0);
            o.enc_ndr_long(status);
            break;
        }
        case 0x02: {
            optionalString(in);
            String computer = in.dec_ndr_long() != 0 ? in.dec_ndr_string() : "";
            netlogon.NetrAuthenticator authenticator = new netlogon.NetrAuthenticator();
            if (in.dec_ndr_long() != 0) {
                in = in.deferred;
                authenticator.decode(in);
            }
            if (in.dec_ndr_long() != 0) {
                in = in.deferred;
                new netlogon.NetrAuthenticator().decode(in);
            }
            in.dec_ndr_short();
            in.dec_ndr_short();
            netlogon.NetrNetworkInfo info = new netlogon.NetrNetworkInfo();
            if (in.dec_ndr_long() != 0) {
                in = in.deferred;
                info.decode(in);
            }
            short validationLevel = (short) in.dec_ndr_short();
            netlogon.NetrAuthenticator ret = new netlogon.NetrAuthenticator();
            ret.cred = new byte[8];
            int status = STATUS_ACCESS_DENIED;
            netlogon.NetrValidationSamInfo sam = null;
            if (channel.sessionKey != null) {
                byte[] seed = add(channel.storedCredential, authenticator.timestamp);
                if (Arrays.equals(credential(channel.sessionKey, seed), authenticator.cred)) {
                    channel.storedCredential = add(seed, 1);
                    ret.cred = credential(channel.sessionKey, channel.storedCredential);
                    byte[] userKey = new byte[16];
                    status = check(info, userKey);
                    if (status == 0) {
                        sam = samInfo(info, rc4(channel.sessionKey, userKey));
                    }
                }
            }
            o.enc_ndr_referent(ret, 1);
            o = o.deferred;
            ret.encode(o);
            o.enc_ndr_short(validationLevel);
            o.enc_ndr_referent(sam, 1);
            if (sam != null) {
                o = o.deferred;
                sam.encode(o);
            }
            o.enc_ndr_small(1);
            o.enc_ndr_long(status);
            break;
        }
        default:
            return fault(pdu);
        }
        int stubLength = o.getLength();
        int end = 24 + stubLength;
        System.arraycopy(pdu, 0, out, 0, 16);
        out[2] = 2;
        out[3] = 3;
        Encdec.enc_uint32le(stubLength, out, 16);
        Encdec.enc_uint32le(0, out, 20);
        if (authLength > 0) {
            end = seal(out, end, channel);
        }
        Encdec.enc_uint16le((short) end, out, 8);
        Encdec.enc_uint16le((short) (authLength > 0 ? 32 : 0), out, 10);
        return Arrays.copyOf(out, end);
    }

    private static byte[] fault(byte[] pdu) {
        byte[] f = new byte[32];
        System.arraycopy(pdu, 0, f, 0, 16);
        f[2] = 3;
        f[3] = 3;
        Encdec.enc_uint16le((short) 32, f, 8);
        Encdec.enc_uint16le((short) 0, f, 10);
        Encdec.enc_uint32le(0x1c010002, f, 24); // nca_op_rng_error
        return f;
    }

    /** Checks the user's challenge response; on success fills the user session key. */
    private int check(netlogon.NetrNetworkInfo info, byte[] userKey) throws GeneralSecurityException {
        String user = text(info.identity_info.account_name);
        String domain = text(info.identity_info.domain_name);
        String password = user.endsWith("$") ? null : accounts.getProperty(user);
        if (password == null) {
            return STATUS_NO_SUCH_USER;
        }
        byte[] nt = info.nt.data == null ? new byte[0] : Arrays.copyOf(info.nt.data, info.nt.length);
        if (nt.length == 24) {
            if (!Arrays.equals(NtlmPasswordAuthentication.getNTLMResponse(password, info.challenge), nt)) {
                return STATUS_WRONG_PASSWORD;
            }
            jcifs.util.MD4 md4 = new jcifs.util.MD4();
            md4.update(NtlmPasswordAuthentication.nTOWFv1(password));
            System.arraycopy(md4.digest(), 0, userKey, 0, 16);
            return 0;
        }
        if (nt.length > 24) {
            byte[] key = NtlmPasswordAuthentication.nTOWFv2(domain, user, password);
            HMACT64 hmac = new HMACT64(key);
            hmac.update(info.challenge);
            hmac.update(nt, 16, nt.length - 16);
            byte[] proof = hmac.digest();
            if (!Arrays.equals(proof, Arrays.copyOf(nt, 16))) {
                return STATUS_WRONG_PASSWORD;
            }
            HMACT64 sk = new HMACT64(key);
            sk.update(proof);
            System.arraycopy(sk.digest(), 0, userKey, 0, 16);
            return 0;
        }
        return STATUS_WRONG_PASSWORD;
    }

    private static netlogon.NetrValidationSamInfo samInfo(netlogon.NetrNetworkInfo info, byte[] userKey) throws IOException {
        netlogon.NetrValidationSamInfo sam = new netlogon.NetrValidationSamInfo();
        sam.effective_name = new UnicodeString(text(info.identity_info.account_name), false);
        sam.full_name = new UnicodeString("", false);
        sam.logon_script = new UnicodeString("", false);
        sam.profile_path = new UnicodeString("", false);
        sam.home_directory = new UnicodeString("", false);
        sam.home_directory_drive = new UnicodeString("", false);
        sam.user_id = 1000 + Math.abs(text(info.identity_info.account_name).toLowerCase().hashCode() % 1000);
        sam.primary_group_id = 513;
        sam.group_count = 1;
        sam.group_ids = new netlogon.NetrGroupMembership[] { new netlogon.NetrGroupMembership() };
        sam.group_ids[0].relative_id = 513;
        sam.group_ids[0].attributes = 7;
        sam.user_session_key = userKey;
        sam.logon_server = new UnicodeString("DC", false);
        sam.logon_domain_name = new UnicodeString(NETBIOS_DOMAIN, false);
        sam.logon_domain_id = new SID(DOMAIN_SID);
        return sam;
    }

    private static String text(jcifs.dcerpc.rpc.unicode_string s) {
        if (s == null || s.buffer == null) {
            return "";
        }
        char[] chars = new char[s.length / 2];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) s.buffer[i];
        }
        return new String(chars);
    }

    private static void optionalString(NdrBuffer in) throws NdrException {
        if (in.dec_ndr_long() != 0) {
            in.dec_ndr_string();
        }
    }

    private static byte[] bytes(NdrBuffer in, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) in.dec_ndr_small();
        }
        return b;
    }

    // ---- Netlogon credentials and the secure channel's signing and sealing ----

    private static byte[] sessionKey(String password, byte[] clientChallenge, byte[] serverChallenge)
            throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(new byte[4]);
        md5.update(clientChallenge);
        md5.update(serverChallenge);
        Mac hmac = Mac.getInstance("HmacMD5");
        hmac.init(new SecretKeySpec(NtlmPasswordAuthentication.nTOWFv1(password), "HmacMD5"));
        return hmac.doFinal(md5.digest());
    }

    private static byte[] credential(byte[] key, byte[] input) throws GeneralSecurityException {
        return des(key, 7, des(key, 0, input));
    }

    private static byte[] des(byte[] key, int off, byte[] block) throws GeneralSecurityException {
        byte[] k = new byte[8];
        k[0] = (byte) ((key[off] & 0xff) >> 1);
        for (int i = 1; i < 7; i++) {
            k[i] = (byte) (((key[off + i - 1] & ((1 << i) - 1)) << (7 - i)) | ((key[off + i] & 0xff) >> (i + 1)));
        }
        k[7] = (byte) (key[off + 6] & 0x7f);
        for (int i = 0; i < 8; i++) {
            k[i] = (byte) (k[i] << 1);
        }
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
        return des.doFinal(block);
    }

    private static byte[] add(byte[] credential, int n) {
        byte[] sum = credential.clone();
        Encdec.enc_uint32le(Encdec.dec_uint32le(credential, 0) + n, sum, 0);
        return sum;
    }

    private static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher rc4 = Cipher.getInstance("RC4");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return rc4.doFinal(data);
    }

    private static byte[] hmac(byte[] key, byte[]... parts) {
        HMACT64 h = new HMACT64(key);
        for (byte[] p : parts) {
            h.update(p);
        }
        return h.digest();
    }

    private static byte[] checksum(byte[] key, byte[] confounder, byte[] data, int off, int len)
            throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(new byte[4]);
        md5.update(SIGNATURE);
        md5.update(confounder);
        md5.update(data, off, len);
        return Arrays.copyOf(hmac(key, md5.digest()), 8);
    }

    private static byte[] sealKey(byte[] key, byte[] sequence) {
        byte[] xor = new byte[16];
        for (int i = 0; i < key.length; i++) {
            xor[i] = (byte) (key[i] ^ 0xf0);
        }
        return hmac(hmac(xor, new byte[4]), Arrays.copyOf(sequence, 8));
    }

    private static byte[] sequenceKey(byte[] key, byte[] checksum) {
        return hmac(hmac(key, new byte[4]), checksum);
    }

    /** Opens a sealed request in place; the client's sequence number must be the expected one. */
    private static void unseal(byte[] pdu, int stubEnd, Channel channel) throws GeneralSecurityException {
        int t = stubEnd + 8;
        byte[] sequence = rc4(sequenceKey(channel.sessionKey, Arrays.copyOfRange(pdu, t + 16, t + 24)),
                Arrays.copyOfRange(pdu, t + 8, t + 16));
        byte[] expected = new byte[8];
        Encdec.enc_uint32be(channel.sequence, expected, 0);
        Encdec.enc_uint32le(0x80, expected, 4);
        if (!Arrays.equals(sequence, expected)) {
            throw new GeneralSecurityException("sequence number");
        }
        byte[] key = sealKey(channel.sessionKey, sequence);
        byte[] confounder = rc4(key, Arrays.copyOfRange(pdu, t + 24, t + 32));
        byte[] plain = rc4(key, Arrays.copyOfRange(pdu, 24, stubEnd));
        System.arraycopy(plain, 0, pdu, 24, plain.length);
        if (!Arrays.equals(checksum(channel.sessionKey, confounder, pdu, 24, stubEnd - 24),
                Arrays.copyOfRange(pdu, t + 16, t + 24))) {
            throw new GeneralSecurityException("checksum");
        }
        channel.sequence++;
    }

    /** Seals a response in place and appends its trailer; gives the new end. */
    private static int seal(byte[] out, int end, Channel channel) throws GeneralSecurityException {
        int pad = (4 - (end - 24) % 4) % 4;
        end += pad;
        byte[] sequence = new byte[8];
        Encdec.enc_uint32be(channel.sequence, sequence, 0);
        byte[] confounder = new byte[8];
        RANDOM.nextBytes(confounder);
        byte[] checksum = checksum(channel.sessionKey, confounder, out, 24, end - 24);
        byte[] key = sealKey(channel.sessionKey, sequence);
        byte[] sealed = rc4(key, Arrays.copyOfRange(out, 24, end));
        System.arraycopy(sealed, 0, out, 24, sealed.length);
        out[end] = 68;
        out[end + 1] = 6;
        out[end + 2] = (byte) pad;
        Encdec.enc_uint32le(1, out, end + 4);
        System.arraycopy(SIGNATURE, 0, out, end + 8, 8);
        System.arraycopy(rc4(sequenceKey(channel.sessionKey, checksum), sequence), 0, out, end + 16, 8);
        System.arraycopy(checksum, 0, out, end + 24, 8);
        System.arraycopy(rc4(key, confounder), 0, out, end + 32, 8);
        channel.sequence++;
        return end + 40;
    }

    public static void main(String[] args) throws Exception {
        DomainController dc = new DomainController(args.length > 0 ? Integer.parseInt(args[0]) : 1026);
        dc.start();
        System.out.println("Domain controller stand-in " + NETBIOS_DOMAIN + " on port " + dc.getPort());
        Thread.currentThread().join();
    }
}
