package sessionj.runtime.net;

import java.io.Closeable;
import java.io.IOException;

/**
 * Accepts sessions on a port.
 */
public interface SJServerSocket
{
    /** Waits for a connection and returns the session over it. */
    public SJAbstractSocket accept() throws IOException;

    /** Closes the listening socket; harmless when it is closed already. */
    public void close();

    /** What another thread uses to close the listening socket, so that a blocked accept() fails. */
    public Closeable getCloser();
}
