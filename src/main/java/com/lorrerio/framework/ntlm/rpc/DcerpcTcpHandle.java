package com.lorrerio.framework.ntlm.rpc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import jcifs.dcerpc.DcerpcHandle;
import jcifs.util.Encdec;

/**
 * DCE/RPC over TCP (ncacn_ip_tcp) to the NETLOGON interface of HOST:PORT: each fragment goes on
 * the stream as it is. Netlogon uses it when the "bindport" setting is given.
 */
public class DcerpcTcpHandle extends DcerpcHandle {

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public DcerpcTcpHandle(String host, int port) throws IOException {
        binding = parseBinding("ncacn_ip_tcp:" + host + "[\\PIPE\\NETLOGON]");
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    protected void doSendFragment(byte[] buf, int off, int length, boolean isDirect) throws IOException {
        out.write(buf, off, length);
        out.flush();
    }

    /** Reads one fragment: its length is in the header at offset 8. */
    protected void doReceiveFragment(byte[] buf, boolean isDirect) throws IOException {
        in.readFully(buf, 0, 16);
        int length = Encdec.dec_uint16le(buf, 8);
        in.readFully(buf, 16, length - 16);
    }

    public void close() throws IOException {
        state = 0;
        socket.close();
    }
}
