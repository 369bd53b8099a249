package com.lorrerio.framework.ntlm.rpc;

import jcifs.dcerpc.DcerpcMessage;
import jcifs.dcerpc.rpc;
import jcifs.dcerpc.ndr.NdrBuffer;
import jcifs.dcerpc.ndr.NdrException;
import jcifs.dcerpc.ndr.NdrObject;

/**
 * Stubs of the Netlogon remote protocol (netlogon.idl) in the form of jcifs' midlc output: the
 * calls that open a secure channel, log a network user on through it and list the domain trusts,
 * with the structures they carry, encoded and decoded as NDR.
 */
public class netlogon {

    public static String getSyntax() {
        return "12345678-1234-abcd-ef00-01234567cffb:1.0";
    }

    /** NETLOGON_AUTHENTICATOR: a credential and the time it was made. */
    public static class NetrAuthenticator extends NdrObject {

        public byte[] cred;
        public int timestamp;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            int _creds = 8;
            int _credi = _dst.index;
            _dst.advance(1 * _creds);
            _dst.enc_ndr_long(timestamp);

            _dst = _dst.derive(_credi);
            for (int _i = 0; _i < _creds; _i++) {
                _dst.enc_ndr_small(cred[_i]);
            }
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            int _creds = 8;
            int _credi = _src.index;
            _src.advance(1 * _creds);
            timestamp = (int) _src.dec_ndr_long();

            if (cred == null) {
                cred = new byte[_creds];
            }
            _src = _src.derive(_credi);
            for (int _i = 0; _i < _creds; _i++) {
                cred[_i] = (byte) _src.dec_ndr_small();
            }
        }
    }

    /** STRING: a counted byte string, here an LM or NT challenge response. */
    public static class NetrChallengeResponse extends NdrObject {

        public short length;
        public short maximum_length;
        public byte[] data;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            _dst.enc_ndr_short(length);
            _dst.enc_ndr_short(maximum_length);
            _dst.enc_ndr_referent(data, 1);

            encodeBytesDeferred(_dst, data, length, maximum_length);
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            length = (short) _src.dec_ndr_short();
            maximum_length = (short) _src.dec_ndr_short();
            int _datap = _src.dec_ndr_long();

            data = decodeBytesDeferred(_src, _datap);
        }
    }

    /** NETLOGON_LOGON_IDENTITY_INFO: who logs on, from which workstation, in which domain. */
    public static class NetrIdentityInfo extends NdrObject {

        public rpc.unicode_string domain_name;
        public int parameter_control;
        public int logon_id_low;
        public int logon_id_high;
        public rpc.unicode_string account_name;
        public rpc.unicode_string workstation;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            encodeFixed(_dst);
            encodeDeferred(_dst);
        }

        void encodeFixed(NdrBuffer _dst) {
            encodeUnicodeStringFixed(_dst, domain_name);
            _dst.enc_ndr_long(parameter_control);
            _dst.enc_ndr_long(logon_id_low);
            _dst.enc_ndr_long(logon_id_high);
            encodeUnicodeStringFixed(_dst, account_name);
            encodeUnicodeStringFixed(_dst, workstation);
        }

        void encodeDeferred(NdrBuffer _dst) {
            encodeUnicodeStringDeferred(_dst, domain_name);
            encodeUnicodeStringDeferred(_dst, account_name);
            encodeUnicodeStringDeferred(_dst, workstation);
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            if (domain_name == null) {
                domain_name = new rpc.unicode_string();
            }
            int _domain_namep = decodeUnicodeStringFixed(_src, domain_name);
            parameter_control = (int) _src.dec_ndr_long();
            logon_id_low = (int) _src.dec_ndr_long();
            logon_id_high = (int) _src.dec_ndr_long();
            if (account_name == null) {
                account_name = new rpc.unicode_string();
            }
            int _account_namep = decodeUnicodeStringFixed(_src, account_name);
            if (workstation == null) {
                workstation = new rpc.unicode_string();
            }
            int _workstationp = decodeUnicodeStringFixed(_src, workstation);

            decodeUnicodeStringDeferred(_src, domain_name, _domain_namep);
            decodeUnicodeStringDeferred(_src, account_name, _account_namep);
            decodeUnicodeStringDeferred(_src, workstation, _workstationp);
        }
    }

    /** NETLOGON_NETWORK_INFO: a network logon, the server challenge and the client's responses. */
    public static class NetrNetworkInfo extends NdrObject {

        public NetrIdentityInfo identity_info;
        public byte[] challenge;
        public NetrChallengeResponse nt;
        public NetrChallengeResponse lm;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            identity_info.encodeFixed(_dst);
            int _challenges = 8;
            int _challengei = _dst.index;
            _dst.advance(1 * _challenges);
            _dst.enc_ndr_short(nt.length);
            _dst.enc_ndr_short(nt.maximum_length);
            _dst.enc_ndr_referent(nt.data, 1);
            _dst.enc_ndr_short(lm.length);
            _dst.enc_ndr_short(lm.maximum_length);
            _dst.enc_ndr_referent(lm.data, 1);

            identity_info.encodeDeferred(_dst);
            NdrBuffer _challengeb = _dst.derive(_challengei);
            for (int _i = 0; _i < _challenges; _i++) {
                _challengeb.enc_ndr_small(challenge[_i]);
            }
            encodeBytesDeferred(_dst, nt.data, nt.length, nt.maximum_length);
            encodeBytesDeferred(_dst, lm.data, lm.length, lm.maximum_length);
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            identity_info = new NetrIdentityInfo();
            NetrIdentityInfo id = identity_info;
            id.domain_name = new rpc.unicode_string();
            int _domain_namep = decodeUnicodeStringFixed(_src, id.domain_name);
            id.parameter_control = (int) _src.dec_ndr_long();
            id.logon_id_low = (int) _src.dec_ndr_long();
            id.logon_id_high = (int) _src.dec_ndr_long();
            id.account_name = new rpc.unicode_string();
            int _account_namep = decodeUnicodeStringFixed(_src, id.account_name);
            id.workstation = new rpc.unicode_string();
            int _workstationp = decodeUnicodeStringFixed(_src, id.workstation);
            int _challenges = 8;
            int _challengei = _src.index;
            _src.advance(1 * _challenges);
            nt = new NetrChallengeResponse();
            nt.length = (short) _src.dec_ndr_short();
            nt.maximum_length = (short) _src.dec_ndr_short();
            int _ntp = _src.dec_ndr_long();
            lm = new NetrChallengeResponse();
            lm.length = (short) _src.dec_ndr_short();
            lm.maximum_length = (short) _src.dec_ndr_short();
            int _lmp = _src.dec_ndr_long();

            decodeUnicodeStringDeferred(_src, id.domain_name, _domain_namep);
            decodeUnicodeStringDeferred(_src, id.account_name, _account_namep);
            decodeUnicodeStringDeferred(_src, id.workstation, _workstationp);
            challenge = new byte[_challenges];
            NdrBuffer _challengeb = _src.derive(_challengei);
            for (int _i = 0; _i < _challenges; _i++) {
                challenge[_i] = (byte) _challengeb.dec_ndr_small();
            }
            nt.data = decodeBytesDeferred(_src, _ntp);
            lm.data = decodeBytesDeferred(_src, _lmp);
        }
    }

    /** GROUP_MEMBERSHIP: a group of the user and the attributes of that membership. */
    public static class NetrGroupMembership extends NdrObject {

        public int relative_id;
        public int attributes;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            _dst.enc_ndr_long(relative_id);
            _dst.enc_ndr_long(attributes);
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            relative_id = (int) _src.dec_ndr_long();
            attributes = (int) _src.dec_ndr_long();
        }
    }

    /** NETLOGON_VALIDATION_SAM_INFO (validation level 2): what the domain knows of a logged on user. */
    public static class NetrValidationSamInfo extends NdrObject {

        public long logon_time;
        public long logoff_time;
        public long kickoff_time;
        public long password_last_set;
        public long password_can_change;
        public long password_must_change;
        public rpc.unicode_string effective_name;
        public rpc.unicode_string full_name;
        public rpc.unicode_string logon_script;
        public rpc.unicode_string profile_path;
        public rpc.unicode_string home_directory;
        public rpc.unicode_string home_directory_drive;
        public short logon_count;
        public short bad_password_count;
        public int user_id;
        public int primary_group_id;
        public int group_count;
        public NetrGroupMembership[] group_ids;
        public int user_flags;
        public byte[] user_session_key;
        public rpc.unicode_string logon_server;
        public rpc.unicode_string logon_domain_name;
        public rpc.sid_t logon_domain_id;
        public int[] expansion_room;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            encodeOldLargeInteger(_dst, logon_time);
            encodeOldLargeInteger(_dst, logoff_time);
            encodeOldLargeInteger(_dst, kickoff_time);
            encodeOldLargeInteger(_dst, password_last_set);
            encodeOldLargeInteger(_dst, password_can_change);
            encodeOldLargeInteger(_dst, password_must_change);
            encodeUnicodeStringFixed(_dst, effective_name);
            encodeUnicodeStringFixed(_dst, full_name);
            encodeUnicodeStringFixed(_dst, logon_script);
            encodeUnicodeStringFixed(_dst, profile_path);
            encodeUnicodeStringFixed(_dst, home_directory);
            encodeUnicodeStringFixed(_dst, home_directory_drive);
            _dst.enc_ndr_short(logon_count);
            _dst.enc_ndr_short(bad_password_count);
            _dst.enc_ndr_long(user_id);
            _dst.enc_ndr_long(primary_group_id);
            _dst.enc_ndr_long(group_count);
            _dst.enc_ndr_referent(group_ids, 1);
            _dst.enc_ndr_long(user_flags);
            int _user_session_keys = 16;
            int _user_session_keyi = _dst.index;
            _dst.advance(1 * _user_session_keys);
            encodeUnicodeStringFixed(_dst, logon_server);
            encodeUnicodeStringFixed(_dst, logon_domain_name);
            _dst.enc_ndr_referent(logon_domain_id, 1);
            int _expansion_rooms = 10;
            int _expansion_roomi = _dst.index;
            _dst.advance(4 * _expansion_rooms);

            encodeUnicodeStringDeferred(_dst, effective_name);
            encodeUnicodeStringDeferred(_dst, full_name);
            encodeUnicodeStringDeferred(_dst, logon_script);
            encodeUnicodeStringDeferred(_dst, profile_path);
            encodeUnicodeStringDeferred(_dst, home_directory);
            encodeUnicodeStringDeferred(_dst, home_directory_drive);
            if (group_ids != null) {
                NdrBuffer _b = _dst.deferred;
                int _group_idss = group_count;
                _b.enc_ndr_long(_group_idss);
                int _group_idsi = _b.index;
                _b.advance(8 * _group_idss);
                _b = _b.derive(_group_idsi);
                for (int _i = 0; _i < _group_idss; _i++) {
                    group_ids[_i].encode(_b);
                }
            }
            NdrBuffer _keyb = _dst.derive(_user_session_keyi);
            for (int _i = 0; _i < _user_session_keys; _i++) {
                _keyb.enc_ndr_small(user_session_key[_i]);
            }
            encodeUnicodeStringDeferred(_dst, logon_server);
            encodeUnicodeStringDeferred(_dst, logon_domain_name);
            if (logon_domain_id != null) {
                logon_domain_id.encode(_dst.deferred);
            }
            NdrBuffer _roomb = _dst.derive(_expansion_roomi);
            for (int _i = 0; _i < _expansion_rooms; _i++) {
                _roomb.enc_ndr_long(expansion_room == null ? 0 : expansion_room[_i]);
            }
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            logon_time = decodeOldLargeInteger(_src);
            logoff_time = decodeOldLargeInteger(_src);
            kickoff_time = decodeOldLargeInteger(_src);
            password_last_set = decodeOldLargeInteger(_src);
            password_can_change = decodeOldLargeInteger(_src);
            password_must_change = decodeOldLargeInteger(_src);
            effective_name = new rpc.unicode_string();
            int _effective_namep = decodeUnicodeStringFixed(_src, effective_name);
            full_name = new rpc.unicode_string();
            int _full_namep = decodeUnicodeStringFixed(_src, full_name);
            logon_script = new rpc.unicode_string();
            int _logon_scriptp = decodeUnicodeStringFixed(_src, logon_script);
            profile_path = new rpc.unicode_string();
            int _profile_pathp = decodeUnicodeStringFixed(_src, profile_path);
            home_directory = new rpc.unicode_string();
            int _home_directoryp = decodeUnicodeStringFixed(_src, home_directory);
            home_directory_drive = new rpc.unicode_string();
            int _home_directory_drivep = decodeUnicodeStringFixed(_src, home_directory_drive);
            logon_count = (short) _src.dec_ndr_short();
            bad_password_count = (short) _src.dec_ndr_short();
            user_id = (int) _src.dec_ndr_long();
            primary_group_id = (int) _src.dec_ndr_long();
            group_count = (int) _src.dec_ndr_long();
            int _group_idsp = _src.dec_ndr_long();
            user_flags = (int) _src.dec_ndr_long();
            int _user_session_keys = 16;
            int _user_session_keyi = _src.index;
            _src.advance(1 * _user_session_keys);
            logon_server = new rpc.unicode_string();
            int _logon_serverp = decodeUnicodeStringFixed(_src, logon_server);
            logon_domain_name = new rpc.unicode_string();
            int _logon_domain_namep = decodeUnicodeStringFixed(_src, logon_domain_name);
            int _logon_domain_idp = _src.dec_ndr_long();
            int _expansion_rooms = 10;
            int _expansion_roomi = _src.index;
            _src.advance(4 * _expansion_rooms);

            decodeUnicodeStringDeferred(_src, effective_name, _effective_namep);
            decodeUnicodeStringDeferred(_src, full_name, _full_namep);
            decodeUnicodeStringDeferred(_src, logon_script, _logon_scriptp);
            decodeUnicodeStringDeferred(_src, profile_path, _profile_pathp);
            decodeUnicodeStringDeferred(_src, home_directory, _home_directoryp);
            decodeUnicodeStringDeferred(_src, home_directory_drive, _home_directory_drivep);
            if (_group_idsp != 0) {
                NdrBuffer _b = _src.deferred;
                int _group_idss = _b.dec_ndr_long();
                int _group_idsi = _b.index;
                _b.advance(8 * _group_idss);
                if (_group_idss < 0 || _group_idss > 0xFFFF) throw new NdrException(NdrException.INVALID_CONFORMANCE);
                group_ids = new NetrGroupMembership[_group_idss];
                _b = _b.derive(_group_idsi);
                for (int _i = 0; _i < _group_idss; _i++) {
                    group_ids[_i] = new NetrGroupMembership();
                    group_ids[_i].decode(_b);
                }
            }
            user_session_key = new byte[_user_session_keys];
            NdrBuffer _keyb = _src.derive(_user_session_keyi);
            for (int _i = 0; _i < _user_session_keys; _i++) {
                user_session_key[_i] = (byte) _keyb.dec_ndr_small();
            }
            decodeUnicodeStringDeferred(_src, logon_server, _logon_serverp);
            decodeUnicodeStringDeferred(_src, logon_domain_name, _logon_domain_namep);
            if (_logon_domain_idp != 0) {
                logon_domain_id = new rpc.sid_t();
                logon_domain_id.decode(_src.deferred);
            }
            expansion_room = new int[_expansion_rooms];
            NdrBuffer _roomb = _src.derive(_expansion_roomi);
            for (int _i = 0; _i < _expansion_rooms; _i++) {
                expansion_room[_i] = _roomb.dec_ndr_long();
            }
        }
    }

    /** DS_DOMAIN_TRUSTSW: one domain the server's domain trusts or is trusted by. */
    public static class NetrTrustedDomain extends NdrObject {

        public String netbios_domain_name;
        public String dns_domain_name;
        public int flags;
        public int parent_index;
        public int trust_type;
        public int trust_attributes;
        public rpc.sid_t domain_sid;
        public rpc.uuid_t domain_guid;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            _dst.enc_ndr_referent(netbios_domain_name, 1);
            _dst.enc_ndr_referent(dns_domain_name, 1);
            _dst.enc_ndr_long(flags);
            _dst.enc_ndr_long(parent_index);
            _dst.enc_ndr_long(trust_type);
            _dst.enc_ndr_long(trust_attributes);
            _dst.enc_ndr_referent(domain_sid, 1);
            _dst.enc_ndr_long(domain_guid.time_low);
            _dst.enc_ndr_short(domain_guid.time_mid);
            _dst.enc_ndr_short(domain_guid.time_hi_and_version);
            _dst.enc_ndr_small(domain_guid.clock_seq_hi_and_reserved);
            _dst.enc_ndr_small(domain_guid.clock_seq_low);
            for (int _i = 0; _i < 6; _i++) {
                _dst.enc_ndr_small(domain_guid.node[_i]);
            }

            if (netbios_domain_name != null) {
                _dst.deferred.enc_ndr_string(netbios_domain_name);
            }
            if (dns_domain_name != null) {
                _dst.deferred.enc_ndr_string(dns_domain_name);
            }
            if (domain_sid != null) {
                domain_sid.encode(_dst.deferred);
            }
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            int _netbios_domain_namep = _src.dec_ndr_long();
            int _dns_domain_namep = _src.dec_ndr_long();
            flags = (int) _src.dec_ndr_long();
            parent_index = (int) _src.dec_ndr_long();
            trust_type = (int) _src.dec_ndr_long();
            trust_attributes = (int) _src.dec_ndr_long();
            int _domain_sidp = _src.dec_ndr_long();
            domain_guid = new rpc.uuid_t();
            domain_guid.time_low = (int) _src.dec_ndr_long();
            domain_guid.time_mid = (short) _src.dec_ndr_short();
            domain_guid.time_hi_and_version = (short) _src.dec_ndr_short();
            domain_guid.clock_seq_hi_and_reserved = (byte) _src.dec_ndr_small();
            domain_guid.clock_seq_low = (byte) _src.dec_ndr_small();
            domain_guid.node = new byte[6];
            for (int _i = 0; _i < 6; _i++) {
                domain_guid.node[_i] = (byte) _src.dec_ndr_small();
            }

            if (_netbios_domain_namep != 0) {
                netbios_domain_name = _src.deferred.dec_ndr_string();
            }
            if (_dns_domain_namep != 0) {
                dns_domain_name = _src.deferred.dec_ndr_string();
            }
            if (_domain_sidp != 0) {
                domain_sid = new rpc.sid_t();
                domain_sid.decode(_src.deferred);
            }
        }
    }

    /** NETLOGON_TRUSTED_DOMAIN_ARRAY. */
    public static class NetrTrustedDomainArray extends NdrObject {

        public int count;
        public NetrTrustedDomain[] domains;

        public void encode(NdrBuffer _dst) throws NdrException {
            _dst.align(4);
            _dst.enc_ndr_long(count);
            _dst.enc_ndr_referent(domains, 1);

            if (domains != null) {
                _dst = _dst.deferred;
                int _domainss = count;
                _dst.enc_ndr_long(_domainss);
                int _domainsi = _dst.index;
                _dst.advance(44 * _domainss);

                _dst = _dst.derive(_domainsi);
                for (int _i = 0; _i < _domainss; _i++) {
                    domains[_i].encode(_dst);
                }
            }
        }

        public void decode(NdrBuffer _src) throws NdrException {
            _src.align(4);
            count = (int) _src.dec_ndr_long();
            int _domainsp = _src.dec_ndr_long();

            if (_domainsp != 0) {
                _src = _src.deferred;
                int _domainss = _src.dec_ndr_long();
                int _domainsi = _src.index;
                _src.advance(44 * _domainss);

                if (domains == null) {
                    if (_domainss < 0 || _domainss > 0xFFFF) throw new NdrException(NdrException.INVALID_CONFORMANCE);
                    domains = new NetrTrustedDomain[_domainss];
                }
                _src = _src.derive(_domainsi);
                for (int _i = 0; _i < _domainss; _i++) {
                    if (domains[_i] == null) {
                        domains[_i] = new NetrTrustedDomain();
                    }
                    domains[_i].decode(_src);
                }
            }
        }
    }

    /** NetrLogonSamLogon (opnum 2): checks a user's logon through the secure channel. */
    public static class NetrLogonSamLogon extends DcerpcMessage {

        public int getOpnum() {
            return 0x02;
        }

        public int retval;
        public String logon_server;
        public String computer_name;
        public NetrAuthenticator authenticator;
        public NetrAuthenticator return_authenticator;
        public short logon_level;
        public NdrObject logon_info;
        public short validation_level;
        public NdrObject validation;
        public byte authoritative;

        public NetrLogonSamLogon(String logon_server,
                    String computer_name,
                    NetrAuthenticator authenticator,
                    NetrAuthenticator return_authenticator,
                    short logon_level,
                    NdrObject logon_info,
                    short validation_level,
                    NdrObject validation,
                    byte authoritative) {
            this.logon_server = logon_server;
            this.computer_name = computer_name;
            this.authenticator = authenticator;
            this.return_authenticator = return_authenticator;
            this.logon_level = logon_level;
            this.logon_info = logon_info;
            this.validation_level = validation_level;
            this.validation = validation;
            this.authoritative = authoritative;
        }

        public void encode_in(NdrBuffer _dst) throws NdrException {
            _dst.enc_ndr_referent(logon_server, 1);
            if (logon_server != null) {
                _dst.enc_ndr_string(logon_server);
            }
            _dst.enc_ndr_referent(computer_name, 1);
            if (computer_name != null) {
                _dst.enc_ndr_string(computer_name);
            }
            _dst.enc_ndr_referent(authenticator, 1);
            if (authenticator != null) {
                _dst = _dst.deferred;
                authenticator.encode(_dst);
            }
            _dst.enc_ndr_referent(return_authenticator, 1);
            if (return_authenticator != null) {
                _dst = _dst.deferred;
                return_authenticator.encode(_dst);
            }
            _dst.enc_ndr_short(logon_level);
            _dst.enc_ndr_short(logon_level);
            _dst.enc_ndr_referent(logon_info, 1);
            if (logon_info != null) {
                _dst = _dst.deferred;
                logon_info.encode(_dst);
            }
            _dst.enc_ndr_short(validation_level);
        }

        public void decode_out(NdrBuffer _src) throws NdrException {
            int _return_authenticatorp = _src.dec_ndr_long();
            if (_return_authenticatorp != 0) {
                if (return_authenticator == null) {
                    return_authenticator = new NetrAuthenticator();
                }
                _src = _src.deferred;
                return_authenticator.decode(_src);
            }
            _src.dec_ndr_short();
            int _validationp = _src.dec_ndr_long();
            if (_validationp != 0) {
                if (validation == null) {
                    validation = new NetrValidationSamInfo();
                }
                _src = _src.deferred;
                validation.decode(_src);
            }
            authoritative = (byte) _src.dec_ndr_small();
            retval = (int) _src.dec_ndr_long();
        }
    }

    /** NetrServerReqChallenge (opnum 4): trades client and server challenges. */
    public static class NetrServerReqChallenge extends DcerpcMessage {

        public int getOpnum() {
            return 0x04;
        }

        public int retval;
        public String primary_name;
        public String computer_name;
        public byte[] client_challenge;
        public byte[] server_challenge;

        public NetrServerReqChallenge(String primary_name,
                    String computer_name,
                    byte[] client_challenge,
                    byte[] server_challenge) {
            this.primary_name = primary_name;
            this.computer_name = computer_name;
            this.client_challenge = client_challenge;
            this.server_challenge = server_challenge;
        }

        public void encode_in(NdrBuffer _dst) throws NdrException {
            _dst.enc_ndr_referent(primary_name, 1);
            if (primary_name != null) {
                _dst.enc_ndr_string(primary_name);
            }
            _dst.enc_ndr_string(computer_name);
            for (int _i = 0; _i < 8; _i++) {
                _dst.enc_ndr_small(client_challenge[_i]);
            }
        }

        public void decode_out(NdrBuffer _src) throws NdrException {
            for (int _i = 0; _i < 8; _i++) {
                server_challenge[_i] = (byte) _src.dec_ndr_small();
            }
            retval = (int) _src.dec_ndr_long();
        }
    }

    /** NetrServerAuthenticate2 (opnum 15): proves both sides know the account's secret. */
    public static class NetrServerAuthenticate2 extends DcerpcMessage {

        public int getOpnum() {
            return 0x0f;
        }

        public int retval;
        public String primary_name;
        public String account_name;
        public short secure_channel_type;
        public String computer_name;
        public byte[] client_credential;
        public byte[] server_credential;
        public int negotiate_flags;

        public NetrServerAuthenticate2(String primary_name,
                    String account_name,
                    short secure_channel_type,
                    String computer_name,
                    byte[] client_credential,
                    byte[] server_credential,
                    int negotiate_flags) {
            this.primary_name = primary_name;
            this.account_name = account_name;
            this.secure_channel_type = secure_channel_type;
            this.computer_name = computer_name;
            this.client_credential = client_credential;
            this.server_credential = server_credential;
            this.negotiate_flags = negotiate_flags;
        }

        public void encode_in(NdrBuffer _dst) throws NdrException {
            _dst.enc_ndr_referent(primary_name, 1);
            if (primary_name != null) {
                _dst.enc_ndr_string(primary_name);
            }
            _dst.enc_ndr_string(account_name);
            _dst.enc_ndr_short(secure_channel_type);
            _dst.enc_ndr_string(computer_name);
            for (int _i = 0; _i < 8; _i++) {
                _dst.enc_ndr_small(client_credential[_i]);
            }
            _dst.enc_ndr_long(negotiate_flags);
        }

        public void decode_out(NdrBuffer _src) throws NdrException {
            for (int _i = 0; _i < 8; _i++) {
                server_credential[_i] = (byte) _src.dec_ndr_small();
            }
            negotiate_flags = (int) _src.dec_ndr_long();
            retval = (int) _src.dec_ndr_long();
        }
    }

    /** DsrEnumerateDomainTrusts (opnum 40): the domains the server's domain trusts. */
    public static class NetrDsEnumerateDomainTrusts extends DcerpcMessage {

        public int getOpnum() {
            return 0x28;
        }

        public int retval;
        public String server_name;
        public int flags;
        public NetrTrustedDomainArray domains;

        public NetrDsEnumerateDomainTrusts(String server_name,
                    int flags,
                    NetrTrustedDomainArray domains) {
            this.server_name = server_name;
            this.flags = flags;
            this.domains = domains;
        }

        public void encode_in(NdrBuffer _dst) throws NdrException {
            _dst.enc_ndr_referent(server_name, 1);
            if (server_name != null) {
                _dst.enc_ndr_string(server_name);
            }
            _dst.enc_ndr_long(flags);
        }

        public void decode_out(NdrBuffer _src) throws NdrException {
            domains.decode(_src);
            retval = (int) _src.dec_ndr_long();
        }
    }

    /* The fixed part of an embedded unicode_string: lengths and the buffer's referent. */
    static void encodeUnicodeStringFixed(NdrBuffer _dst, rpc.unicode_string s) {
        _dst.enc_ndr_short(s.length);
        _dst.enc_ndr_short(s.maximum_length);
        _dst.enc_ndr_referent(s.buffer, 1);
    }

    /* The deferred part of an embedded unicode_string: its characters. */
    static void encodeUnicodeStringDeferred(NdrBuffer _dst, rpc.unicode_string s) {
        if (s.buffer != null) {
            _dst = _dst.deferred;
            int _bufferl = s.length / 2;
            int _buffers = s.maximum_length / 2;
            _dst.enc_ndr_long(_buffers);
            _dst.enc_ndr_long(0);
            _dst.enc_ndr_long(_bufferl);
            int _bufferi = _dst.index;
            _dst.advance(2 * _bufferl);
            _dst = _dst.derive(_bufferi);
            for (int _i = 0; _i < _bufferl; _i++) {
                _dst.enc_ndr_short(s.buffer[_i]);
            }
        }
    }

    static int decodeUnicodeStringFixed(NdrBuffer _src, rpc.unicode_string s) {
        s.length = (short) _src.dec_ndr_short();
        s.maximum_length = (short) _src.dec_ndr_short();
        return _src.dec_ndr_long();
    }

    static void decodeUnicodeStringDeferred(NdrBuffer _src, rpc.unicode_string s, int referent) throws NdrException {
        if (referent != 0) {
            _src = _src.deferred;
            int _buffers = _src.dec_ndr_long();
            _src.dec_ndr_long();
            int _bufferl = _src.dec_ndr_long();
            int _bufferi = _src.index;
            _src.advance(2 * _bufferl);
            if (_buffers < 0 || _buffers > 0xFFFF || _bufferl > _buffers) {
                throw new NdrException(NdrException.INVALID_CONFORMANCE);
            }
            s.buffer = new short[_buffers];
            _src = _src.derive(_bufferi);
            for (int _i = 0; _i < _bufferl; _i++) {
                s.buffer[_i] = (short) _src.dec_ndr_short();
            }
        }
    }

    /* The deferred part of a STRING: max count, offset, actual count, then the bytes. */
    static void encodeBytesDeferred(NdrBuffer _dst, byte[] data, int length, int maximum_length) {
        if (data != null) {
            _dst = _dst.deferred;
            _dst.enc_ndr_long(maximum_length);
            _dst.enc_ndr_long(0);
            _dst.enc_ndr_long(length);
            int _datai = _dst.index;
            _dst.advance(length);
            _dst = _dst.derive(_datai);
            for (int _i = 0; _i < length; _i++) {
                _dst.enc_ndr_small(data[_i]);
            }
        }
    }

    static byte[] decodeBytesDeferred(NdrBuffer _src, int referent) throws NdrException {
        if (referent == 0) {
            return null;
        }
        _src = _src.deferred;
        int _datas = _src.dec_ndr_long();
        _src.dec_ndr_long();
        int _datal = _src.dec_ndr_long();
        int _datai = _src.index;
        _src.advance(_datal);
        if (_datas < 0 || _datas > 0xFFFF || _datal > _datas) {
            throw new NdrException(NdrException.INVALID_CONFORMANCE);
        }
        byte[] data = new byte[_datas];
        _src = _src.derive(_datai);
        for (int _i = 0; _i < _datal; _i++) {
            data[_i] = (byte) _src.dec_ndr_small();
        }
        return data;
    }

    /* OLD_LARGE_INTEGER: low then high 32 bits, 4-byte aligned. */
    static void encodeOldLargeInteger(NdrBuffer _dst, long value) {
        _dst.enc_ndr_long((int) value);
        _dst.enc_ndr_long((int) (value >>> 32));
    }

    static long decodeOldLargeInteger(NdrBuffer _src) {
        long low = _src.dec_ndr_long() & 0xFFFFFFFFL;
        long high = _src.dec_ndr_long();
        return (high << 32) | low;
    }
}
