/*
 * Serves serialized BinaryTree objects over TCP: each run accepts one connection, then a second,
 * and on each reads a boolean-prefixed sequence of trees, calls inc() on each and writes it back
 * until the client sends false. The constructor starts the serving thread, which also hands the
 * listening socket to a KillThread on port plus Kill.KILL_PORT_ADJUST. Any exception inside a run
 * ends the loop once that run's sockets are closed and its log line is printed.
 */
package benchmarks.benchmark1.d;

import benchmarks.BinaryTree;
import benchmarks.KillThread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Server
{
    private class ServerThread extends Thread
    {
        private boolean debug;
        private int port;
        
        public ServerThread(boolean debug, int port)
        {
            this.debug = debug;
            this.port = port;
        }
        
        public void run()
        {
            ServerSocket server = null;

            try {
                boolean running = true;
                server = new ServerSocket(port);

                // Started before the first accept, so it runs alongside the blocking accept calls.
                new KillThread(port + Kill.KILL_PORT_ADJUST, server).start();

                int run = 0;

                while(running) {
                    Socket connection = null;
                    ObjectInputStream istream = null;
                    ObjectOutputStream ostream = null;

                    try {
                        connection = server.accept();
                        // Disables Nagle batching so each small reply object is sent at once.
                        connection.setTcpNoDelay(true);

                        // ObjectInputStream's constructor blocks until it reads the peer's stream
                        // header, so the client must create its output stream first.
                        istream = new ObjectInputStream(connection.getInputStream());
                        ostream = new ObjectOutputStream(connection.getOutputStream());

                        // Each tree is preceded by true; a first false means zero trees on this
                        // connection.
                        boolean go = istream.readBoolean();

                        if (go) {
                            while (go) {
                                BinaryTree node = (BinaryTree) istream.readObject();

                                node.inc();
                                ostream.writeObject(node);

                                go = istream.readBoolean();
                            }
                        }

                        // The run's second client is accepted only after the first sends false,
                        // and follows the same protocol.
                        Socket connection2 = null;
                        ObjectInputStream istream2 = null;
                        ObjectOutputStream ostream2 = null;

                        try {
                            connection2 = server.accept();

                            connection2.setTcpNoDelay(true);

                            istream2 = new ObjectInputStream(connection2.getInputStream());
                            ostream2 = new ObjectOutputStream(connection2.getOutputStream());

                            go = istream2.readBoolean();

                            while (go) {
                                BinaryTree node = (BinaryTree) istream2.readObject();

                                node.inc();

                                ostream2.writeObject(node);
                                if (debug)
                                    node.println();

                                go = istream2.readBoolean();
                            }
                        } finally {
                            closeUp(connection2, istream2, ostream2);
                        }
                    } catch (Exception e) {
                        // Covers failures on either connection, such as accept failing on a closed
                        // socket; cleanup and the "Finished run" line still happen before the loop
                        // exits.
                        running = false;
                    } finally {
                        closeUp(connection, istream, ostream);
                    }

                    System.out.println("Finished run: "+run);
                    if (debug)
                        System.out.println();

                    run++;
                }
            } catch (Exception e) {
                // Reached mainly when binding the port fails, and ends the thread.
                throw new RuntimeException(e);
            } finally {
                if (server != null)
                {
                    try { server.close(); } catch (IOException e) {}
                }
            }
        }
    }
    
    /**
     * Flushes before closing so a buffered reply still reaches the client; null arguments stand
     * for streams that were never opened and are skipped.
     */
    private void closeUp(Socket connection, ObjectInputStream istream, ObjectOutputStream ostream) throws IOException
    {
        if (istream != null)
            istream.close();

        if (ostream != null)
        {
            ostream.flush();
            ostream.close();
        }

        if (connection != null)
            connection.close();
    }
    
    public Server(boolean debug, int port) throws Exception
    {
        new ServerThread(debug, port).start();
    }
    
    public static void main(String[] args)
    throws Exception
    {
        // Expects a debug flag then a port; fewer than two arguments throws before any socket
        // opens.
        boolean debug = Boolean.parseBoolean(args[0]);
        int port = Integer.parseInt(args[1]);
        
        new Server(debug, port);
    }
}
