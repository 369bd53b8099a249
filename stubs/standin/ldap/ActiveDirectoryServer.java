/*
 * Stands in for the Active Directory server that LDAPInfoHelper (LDAP_SERVER_IP, LDAP_SERVER_NAME)
 * signs in to and searches: UnboundID's in-memory directory server, without schema, holding
 * /ldap/lorrerio-users.ldif (src/main/resources). Like Active Directory, it takes a simple bind by
 * account name: a bind name that is not a DN is the entry whose sAMAccountName it is.
 *
 * java standin.ldap.ActiveDirectoryServer PORT
 */
package standin.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldif.LDIFReader;

public class ActiveDirectoryServer extends InMemoryOperationInterceptor {

    static final String BASE_DN = "DC=lorrerio,DC=local";

    private InMemoryDirectoryServer server;

    /** Starts the server on the port (0: any free port, see getListenPort()). */
    public static InMemoryDirectoryServer start(int port) throws LDAPException {
        ActiveDirectoryServer accounts = new ActiveDirectoryServer();
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE_DN);
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
        config.addInMemoryOperationInterceptor(accounts);
        accounts.server = new InMemoryDirectoryServer(config);
        accounts.server.importFromLDIF(true, new LDIFReader(ActiveDirectoryServer.class.getResourceAsStream("/ldap/lorrerio-users.ldif")));
        accounts.server.startListening();
        return accounts.server;
    }

    @Override
    public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
        SimpleBindRequest bind = request.getRequest();
        String name = bind.getBindDN();
        if (!name.isEmpty() && !DN.isValidDN(name)) {
            SearchResultEntry account = server.searchForEntry(BASE_DN, SearchScope.SUB,
                    Filter.createEqualityFilter("sAMAccountName", name));
            if (account != null) {
                request.setRequest(new SimpleBindRequest(account.getDN(), bind.getPassword().getValue(), bind.getControls()));
            }
        }
    }

    public static void main(String[] args) throws LDAPException {
        InMemoryDirectoryServer server = start(Integer.parseInt(args[0]));
        System.out.println("LDAP stand-in listening on port " + server.getListenPort() + ", base " + BASE_DN);
    }
}
