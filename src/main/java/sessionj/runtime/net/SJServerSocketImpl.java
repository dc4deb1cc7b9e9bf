/*
 * Lets a plain ServerSocket serve as an SJServerSocket. The static create method is the only way
 * in, and the protocol it is given goes unused. Each accept wraps the TCP socket in an
 * SJAbstractSocket.
 */
package sessionj.runtime.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;

import sessionj.runtime.SJProtocol;

public class SJServerSocketImpl implements SJServerSocket
{
    private final ServerSocket server;

    private SJServerSocketImpl(int port) throws IOException
    {
        server = new ServerSocket(port);
    }

    /** Listens on the port; the protocol is not checked against the peers. */
    public static SJServerSocket create(SJProtocol protocol, int port) throws IOException
    {
        return new SJServerSocketImpl(port);
    }

    public SJAbstractSocket accept() throws IOException
    {
        // This returns only after the peer's stream header arrives, because SJAbstractSocket
        // builds an ObjectInputStream, which reads that header.
        return new SJAbstractSocket(server.accept());
    }

    public void close()
    {
        try { server.close(); } catch (IOException e) {}
    }

    public Closeable getCloser()
    {
        return server;
    }
}
