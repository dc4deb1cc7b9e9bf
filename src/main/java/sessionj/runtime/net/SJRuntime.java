package sessionj.runtime.net;

import java.io.IOException;
import java.net.Socket;

/**
 * The session operations that the servers call on their sockets.
 */
public class SJRuntime
{
    /** Reads the peer's choice: true for one more round, false to end the loop. */
    public static boolean insync(SJAbstractSocket s) throws IOException
    {
        return s.in.readBoolean();
    }

    public static Object receive(SJAbstractSocket s) throws IOException, ClassNotFoundException
    {
        return s.in.readObject();
    }

    /**
     * Takes a delegated session: reads the host and port where its other party waits, connects
     * there and returns the session over that connection. The type is not checked.
     */
    public static SJAbstractSocket receive(SJAbstractSocket s, String type)
        throws IOException, ClassNotFoundException
    {
        String host = (String) s.in.readObject();
        Integer port = (Integer) s.in.readObject();
        return new SJAbstractSocket(new Socket(host, port));
    }

    public static void pass(SJAbstractSocket s, Object o) throws IOException
    {
        s.out.writeObject(o);
        s.out.flush();
    }

    public static void close(SJSocket s) throws IOException
    {
        if (s != null)
            s.close();
    }

    public static void close(SJSocket[] sockets) throws IOException
    {
        for (SJSocket s : sockets)
            close(s);
    }
}
