/*
 * Runs as its own thread: run() binds the kill port, accepts one connection and closes it at once
 * without reading. Its finally block closes the given server even when binding or accepting fails,
 * so a kill listener that cannot start still stops the server.
 */
package benchmarks;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// Closes the main server socket as soon as a connection arrives on the kill port.
public class KillThread extends Thread
{
    private int port;
    private Closeable server;

    public KillThread(int port, Closeable serverSocket)
    {
        this.port = port;
        server = serverSocket;
    }

    public void run()
    {
        ServerSocket killServer = null;

        try {
            killServer = new ServerSocket(port);
            Socket connection = null;

            try {
                connection = killServer.accept();
            } finally {
                if (connection != null)
                    connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close errors are dropped here so that the kill socket is still closed below.
            try { server.close(); } catch (IOException e) {};
            if (killServer != null)  {
                try { killServer.close(); } catch (IOException e) {};
            }
        }
    }
}
