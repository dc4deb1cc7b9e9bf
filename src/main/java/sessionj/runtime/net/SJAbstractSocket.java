package sessionj.runtime.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * A session over a TCP connection, carried by object streams. The output stream is made and
 * flushed first, so that both ends of a connection can build their input streams.
 */
public class SJAbstractSocket implements SJSocket
{
    private final Socket socket;
    final ObjectOutputStream out;
    final ObjectInputStream in;

    SJAbstractSocket(Socket socket) throws IOException
    {
        this.socket = socket;
        socket.setTcpNoDelay(true);
        out = new ObjectOutputStream(socket.getOutputStream());
        out.flush();
        in = new ObjectInputStream(socket.getInputStream());
    }

    public void close() throws IOException
    {
        socket.close();
    }
}
